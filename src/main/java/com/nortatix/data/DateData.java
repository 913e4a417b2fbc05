package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Date;

/**
 * The representation of a date, a day, month and year;
 * the internal date value encapsulated by this class has
 * all time properties set to 0.
 */
public class DateData extends TimestampData
{

  /**
   * Constructs an empty date object with the
   * default date type.
   */
  public DateData ()
  {
    super (DateType.DEFAULT);
  }


  /**
   * Constructs a date object with the given data.
   *
   * @param dd the date data to be used.
   * @param d deep copy, if true.
   */
  public DateData (DateData dd, boolean d)
  {
    super (dd, d);
  }


  /**
   * Constructs an empty date object with the given date
   * format type.
   *
   * @param type date format type.
   */
  public DateData (DateFormatType type)
  {
    super (type);
  }


  /**
   * Constructs a date object with the given time-stamp
   * and type.
   * @param type the date format type to be associated with the created date.
   * @param stamp initial the time stamp that will be used by this object. 
   */
  public DateData (DateFormatType type, Date stamp)
  {
    // A null date is stored as Long.MIN_VALUE, the same value that stringValue prints as "".
    this (type, (stamp != null) ? stamp.getTime() : Long.MIN_VALUE);
  }


  /**
   * Constructs a date object with the given time-stamp
   * in milliseconds and type.
   * Note: The time stamp is bounded by the resolution of the given date
   * format type.  That is, the time elements are masked by the time
   * resolution (to zero).
   * 
   * @param type the type to be associated with the created date.
   * @param time the initial value of this date.
   */
  public DateData (DateFormatType type, long time)
  {
    // The value goes through initTime with this type before storage, just as setTime does.
    // Constructed values and values set later therefore follow the same rule.
    super (type, initTime (type, time));
  }


  /**
   * Constructs an empty date object with the given date
   * format type and sets the value of the internal time-stamp
   * using the given text value.
   * @param type the type to be associated with the created date.
   * @param stringValue initial text value to be parsed using
   * the given type specifications.
   * @param pp ParsePosition object. If null method
   * starts from begining and pp is not updated.
   */
  public DateData (DateFormatType type, String stringValue, ParsePosition pp)
    throws InvalidDataException
  {
    // The type is set first because setValue parses with that type's rules.
    super (type);
    setValue (stringValue, pp);
  }


  /**
   * This method converts a date to prepared statement parameter.
   *
   * @param st prepared statement.
   * @param i parameter position/index.
   * @exception SQLException thrown by setting any of the PreparedStatement
   * parameters..
   */
  public void 
  toStatement (PreparedStatement st, int i) throws SQLException
  {
    // The value is bound as a java.sql.Date, and a null value as SQL NULL of type DATE.
    if (!isNull())
      st.setDate (i, new java.sql.Date (getTime()));
    else
      st.setNull (i, java.sql.Types.DATE);
  }


  /**
   * This method sets time-stamp using the given value. Note that,
   * the non-date components of the given value is ignored.
   * @param value the value in milliseconds to initialize the time-stamp.
   */
  public void setTime (long value) {
    // Later values are passed through initTime with the current type, so they keep the same form
    // as constructor values.
    super.setTime (initTime (M_type, value));
  }
  

    /**
     * Duplicates this DateData.
     */
    public Dupable dup ()
    {
	// The copy is always deep.
	return new DateData (this, true);
    }
}
