package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Data elements for <code>DateFormatType</code> objects.
 */

public class CalendarData extends TimestampData
{
  /** Internal calendar. */
  protected Calendar M_calendar;


  /** Create a null element for NOW. */
  public CalendarData()
  {
    super();
    // The calendar is created after super so that the type and time set there are available to
    // createCalendar.
    M_calendar = M_type.createCalendar(this);
  }

  public CalendarData(CalendarData cd, boolean deep)
  {
    super(cd,deep);
    // A shallow copy shares the source calendar, while a deep copy clones it. A null source leaves
    // the calendar null, which isNull reports.
    M_calendar = (cd != null)
      ? (cd.M_calendar != null && deep
         ? (Calendar)cd.M_calendar.clone()
         : cd.M_calendar)
      : null;
  }

  /**
   * Construct a null element of the given type.
   * @param type date type
   */
  public CalendarData(DateFormatType type)
  {
    super(type);
    M_calendar = M_type.createCalendar(this);
  }

  /**
   * Create a new object from the given calendar.
   * @param c calendar
   */
  public CalendarData(Calendar c)
  {
    this(CalendarType.DEFAULT,c);
  }

  /**
   * @param cf calendar field
   */
  public CalendarData(CalendarField cf)
  {
    this(CalendarType.DEFAULT,cf);
  }

  /**
   * @param cf1 lower bound
   * @param cf2 upper bound
   */
  public CalendarData(CalendarField cf1, CalendarField cf2)
  {
    this(CalendarType.DEFAULT,cf1,cf2);
  }

  /**
   * @param type date type
   * @param cf calendar field
   */
  public CalendarData(DateFormatType type, CalendarField cf)
  {
    this(type,DateFormatType.createCalendar(cf));
  }

  /**
   * @param type date type
   * @param cf1 lower bound
   * @param cf2 upper bound
   */
  public CalendarData(DateFormatType type, CalendarField cf1, CalendarField cf2)
  {
    this(type,DateFormatType.createCalendar(cf1,cf2));
  }

  /**
   * Construct an object from its string representation.
   * @param type date type
   * @param s string representation
   * @param pp parsing status object
   */
  public CalendarData(DateFormatType type, String s, ParsePosition pp)
    throws InvalidDataException
  {
    super(type,s,pp);
    M_calendar = M_type.createCalendar(this);
  }

  /**
   * Create a new object from the given calendar.
   * @param type date type
   * @param c calendar
   */
  public CalendarData(DateFormatType type, Calendar c)
  {
    // The given calendar is stored without copying, so later changes to it through either
    // reference affect this element.
    super(type,c.getTime().getTime());
    M_calendar = c;
  }

  /**
   * Create a new object from the given calendar data, copying
   * the calendar before storing.
   * @param type date type
   * @param cd calendar data
   */
  public CalendarData(DateFormatType type, CalendarData cd)
  {
    super(type,cd.getTime());
    // Unlike the Calendar constructor, this one clones, so the two elements never share a
    // calendar.
    M_calendar = (Calendar)cd.M_calendar.clone();
  }

  /**
   * @param type date type
   * @param cfd calendar field data
   */
  public CalendarData(DateFormatType type, CalendarFieldData cfd)
  {
    this(type,DateFormatType.createCalendar(cfd.getField()));
  }

  /**
   * Construct from a Date object with the specified type.
   * @param type date type
   * @param d date object
   */
  public CalendarData(DateFormatType type, Date d)
  {
    super(type,d);
    M_calendar = M_type.createCalendar(this);
  }

  /**
   * Construct an object with the time elapsed from the
   * reference time (midnight, January 1, 1970 UTC).
   * @param type date type
   * @param l milliseconds since reference time
   */
  public CalendarData(DateFormatType type, long l)
  {
    super(type,l);
    M_calendar = M_type.createCalendar(this);
  }

  /**
   * Add to a calendar field.
   * @param field field code
   * @param delta value to add
   * @see Calendar#add
   */
  public void add(int field, int delta)
  {
    M_calendar.add(field,delta);
    // Uses super.setTime so the Date millis follow the calendar without pushing the time back into
    // the calendar again.
    super.setTime(M_calendar.getTime().getTime());
  }

  /**
   * Retrieve the value of a calendar field from the representation.
   * @param field field code
   */
  public int get(int field)
  {
    return M_calendar.get(field);
  }

  public int getActualMaximum(int field)
  {
    return M_calendar.getActualMaximum(field);
  }

  public int getActualMinimum(int field)
  {
    return M_calendar.getActualMinimum(field);
  }

  public int getGreatestMinimum(int field)
  {
    return M_calendar.getGreatestMinimum(field);
  }

  public int getLeastMaximum(int field)
  {
    return M_calendar.getLeastMaximum(field);
  }

  public int getMaximum(int field)
  {
    return M_calendar.getMaximum(field);
  }

  public int getMinimum(int field)
  {
    return M_calendar.getMinimum(field);
  }

    /**
   * Roll up/down a calendar field.
   * @param field field code
   * @param delta value to add
   * @see Calendar#roll
   */
  public void roll(int field, int delta)
  {
    // Roll changes one field without carrying into larger ones, unlike add. Rolling MONTH +1 from
    // December gives January of the same year.
    M_calendar.roll(field,delta);
    super.setTime(M_calendar.getTime().getTime());
  }

  public void setTimeZone(TimeZone tz)
  {
    // Changes only the zone used for field values. The instant and the Date millis stay the same.
    M_calendar.setTimeZone(tz);
  }

  public boolean isNull()
  {
    return M_calendar == null;
  }

  public void setTime(long l)
  {
    // The Date part must be updated first because the calendar reads its time from this object.
    super.setTime(l);
    M_calendar.setTime(this);
  }

  public Dupable dup()
  {
    return new CalendarData(this,true);
  }

  public Calendar getCalendar()
  {
    return M_calendar;
  }

  /**
   * Return the smallest value which is bigger or equal than
   * the value at the given precision.
   * @param targetValue precision value
   */
  public DataValue ceil(Date targetValue)
    throws InvalidDataException
  {
    // Works on a clone so this element is not modified.
    Calendar c = createCalendar();
    CalendarFields.ceil(c,M_type.createCalendar(targetValue));
    return M_type.toData(c);
  }

  /**
   * Obtain a detached copy of the calendar representation.
   */
  public Calendar createCalendar()
  {
    return (Calendar)M_calendar.clone();
  }

  /**
   * Normalize the element by eliminating values under the given
   * precision.
   * @param targetValue precision value
   */
  public DataValue floor(Date targetValue)
    throws InvalidDataException
  {
    // Works on a clone so this element is not modified.
    Calendar c = (Calendar)M_calendar.clone();
    CalendarFields.floor(c,M_type.createCalendar(targetValue));
    return M_type.toData(c);
  }

}
