package com.nortatix.data;

import com.nortatix.core.Dupable;
import com.nortatix.text.stream.XMLUnicodeEncoder;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;

/**
 * A data element representing a calendar field value.
 */

public class CalendarFieldData extends Date
  implements DataValue<Date>
{
  /** Type element. */
  protected DateFormatType M_type;
  /** The calendar field value. */
  protected CalendarField M_field;


  public CalendarFieldData()
  {
    super(0);
    M_type = CalendarFieldType.DEFAULT;
    M_field = new CalendarField();
  }

  public CalendarFieldData(CalendarFieldData cfd, boolean deep)
  {
    // A null source takes the current time but leaves the type and field null, so the copy is a
    // null element.
    super((cfd != null)? cfd.getTime(): new java.util.Date().getTime());
    if (cfd != null)
    {
      M_type = (cfd.M_type != null && deep)
        ? (DateFormatType)cfd.M_type.dup()
        : cfd.M_type;
      M_field = (cfd.M_field != null && deep)
        ? (CalendarField)cfd.M_field.dup()
        : cfd.M_field;
    }
  }

  public CalendarFieldData(DateFormatType type)
  {
    this(type,new CalendarField());
  }

  public CalendarFieldData(DateFormatType type, String s, ParsePosition pp)
    throws InvalidDataException
  {
    this(type,CalendarFields.fieldValue(s,pp));
  }

  public CalendarFieldData(DateFormatType type, int[] f)
  {
    // f[0] is the field code and f[1] is its value.
    this(type,new CalendarField(f[0],f[1]));
  }

  public CalendarFieldData(DateFormatType type, CalendarFieldData cfd)
  {
    this(type,cfd.getField());
  }

  public CalendarFieldData(DateFormatType type, CalendarField cf)
  {
    // The Date millis come from a calendar built from the field. The field itself is stored
    // without copying.
    super(DateFormatType.createCalendar(cf).getTime().getTime());
    M_type = type;
    M_field = cf;
  }

  public int compareTo(Date o)
  {
    return TimestampData.compareTo(this,o);
  }

  public Type getType()
    throws InvalidDataException
  {
    return M_type;
  }

  /** Is the element undefined? */
  public boolean isNull()
  {
    return M_field == null;
  }

  /** Return the absolute value of the element. */
  public DataValue abs()
    throws InvalidDataException
  {
    if (isNull())
      return (DataValue)dup();
    return new CalendarFieldData(M_type,M_field.abs());
  }

  /** Return the sum of the element with "obj". */
  public DataValue add(DataValue obj)
    throws InvalidDataException
  {
    // CalendarData and CalendarFieldData are both Dates, so they must be tested before the general
    // Date branch or they would take it.
    if (obj instanceof CalendarData)
    {
      CalendarData cd = (CalendarData)obj;
      return cd.add(this);
    }
    if (obj instanceof CalendarFieldData)
    {
      CalendarFieldData cfd = (CalendarFieldData)obj;
      // A null field acts as the identity, and two null fields give a null element. The result
      // always wraps a copy of the non-null field.
      if (cfd.M_field == null)
        if (M_field == null)
          return new CalendarFieldData((DateFormatType)getType(),(CalendarField)null);
        else
        {
          CalendarField cf = (CalendarField)M_field.dup();
          return new CalendarFieldData(M_type,cf);
        }
      if (M_field == null)
      {
        CalendarField cf = (CalendarField)cfd.M_field.dup();
        return new CalendarFieldData(M_type,cf);
      }
      int k = cfd.M_field.getCode();
      int v = cfd.M_field.getValue();
      // A zero-valued operand returns this element's field, which is shared, not copied.
      if (v == 0)
        return new CalendarFieldData(M_type,M_field);
      // Fields with the same code add their values, so 3 MINUTE plus 5 MINUTE gives 8 MINUTE.
      // Different codes are applied to a calendar, and the result is calendar data.
      if (k == M_field.getCode())
      {
        CalendarField s = new CalendarField(k,M_field.getValue()+v);
        return new CalendarFieldData(M_type,s);
      }
      CalendarData cd = new CalendarData(M_type,M_field);
      return cd.add(obj);
    }
    if (obj instanceof Date)
    {
      Date d = (Date)obj;
      // A Date at epoch millis 0 is treated as a zero length.
      if (d.getTime() == 0)
        return new CalendarFieldData(M_type,M_field);
      CalendarData cd = new CalendarData(M_type,M_field);
      return cd.add(obj);
    }
    // A null operand, or one whose value is null, returns a copy. Any other type is rejected.
    if (obj != null && !obj.isNull())
      throw new InvalidDataException("CalendarFieldData:add:Unable"+
                                     " to add '"+obj+
                                     "' to '"+this+"'");
    return (DataValue)dup();
  }

  /**
   * Return the smallest value which is bigger or equal than
   * the first one at the given precision.
   * @param obj precision value
   */
  public DataValue ceil(DataValue obj)
    throws InvalidDataException
  {
    if (isNull())
      return (DataValue)dup();
    throw new InvalidDataException("CalendarFieldData"+
                                   ":ceil:Not implemented");
  }

  /**
   * Return a value representing the relative position of this
   * value between the two endpoints.
   * @param min lower endpoint
   * @param max upper endpoint
   */
  public double deinterpolate(DataValue min, DataValue max)
    throws InvalidDataException
  {
    throw new InvalidDataException("CalendarFieldData"+
                                   ":deinterpolate:Not implemented");
  }

  /** Return the quotient of the element divided by "obj". */
  public DataValue div(DataValue obj)
    throws InvalidDataException
  {
    double dbl=0;

    if (obj instanceof Number)
      dbl = ((Number)obj).doubleValue();
    else {
      throw new InvalidDataException("Dividing CalendarFieldData with non-number: " + obj);
    }

    // The Number check above runs first, so non-numbers are rejected before this zero test, which
    // compares against the operand type's own zero.
    if (obj.equals(obj.getType().zero()))
      throw new InvalidDataException("Division by zero.");
    
    if (isNull())
      return (DataValue)dup();
    CalendarField s = (CalendarField)M_field.dup();
    // The value is truncated toward zero: 7 DATE divided by 2.0 gives 3.
    int result = (int)(s.getValue()/dbl);
    s.setValue(result);
    return new CalendarFieldData((DateFormatType)getType(),s);
  }

  /**
   * Return the greatest value which is smaller or equal than
   * the first one at the given precision value.
   * @param obj precision value
   */
  public DataValue floor(DataValue obj)
    throws InvalidDataException
  {
    if (isNull())
      return (DataValue)dup();
    throw new InvalidDataException("CalendarFieldData"+
                                   ":floor:Not implemented");
  }

  /** The format string for the field type. */
  public String getFormat()
  {
    throw new Error("CalendarFieldData:getFormat:Not implemented");
  }

  /** Retrieve the calendar field. */
  public CalendarField getField()
  {
    return M_field;
  }

  /**
   * Return an object whose relative position between the two
   * endpoints is f.
   * @param f position (between 0 and 1)
   * @param max upper bound
   */
  public DataValue interpolate(double f, DataValue max)
    throws InvalidDataException
  {
    throw new InvalidDataException("CalendarFieldData"+
                                   ":interpolate:Not implemented");
  }

  /** Return the greatest of this value and "obj". */
  public DataValue max(DataValue obj)
    throws InvalidDataException
  {
    throw new InvalidDataException("CalendarFieldData:max:Not implemented");
  }

  /** Return the least of this value and "obj". */
  public DataValue min(DataValue obj)
    throws InvalidDataException
  {
    throw new InvalidDataException("CalendarFieldData:min:Not implemented");
  }

  /** Return the product of the element multiplied by "obj". */
  public DataValue mul(DataValue obj)
    throws InvalidDataException
  {


    double dbl=0;
    if (obj instanceof Number)
      dbl = ((Number)obj).doubleValue();
    else {
      throw new InvalidDataException("Multiplying CalendarFieldData with non-number: " + obj);
    }
    if (isNull())
      return (DataValue)dup();
    System.err.print("CalendarFieldData:mul:"+M_field+" * "+dbl+" = ");
    CalendarField s = (CalendarField)M_field.dup();
    int result = (int)(s.getValue()*dbl);
    s.setValue(result);
    System.err.println(s);
    return new CalendarFieldData((DateFormatType)getType(),s);
  }

  /** Return a negative value element. */
  public DataValue negate()
    throws InvalidDataException
  {
    if (isNull())
      return (DataValue)dup();
    return new CalendarFieldData(M_type,M_field.negate());
  }

  /**
   * Configure the element from the parsing of the given string.
   * @param s value string
   * @param pp parsing status object
   */
  public void setValue(String s, ParsePosition pp)
    throws InvalidDataException
  {
    throw new InvalidDataException("CalendarFieldData"+
                                   ":setValue:Not implemented");
  }


  /** Return the difference of the element minus "obj". */
  public DataValue sub(DataValue obj)
    throws InvalidDataException
  {
    if (obj instanceof CalendarData)
    {
      CalendarData cd = new CalendarData((DateFormatType)getType(),M_field);
      return cd.sub(obj);
    }
    if (obj instanceof CalendarFieldData)
    {
      CalendarFieldData cfd = (CalendarFieldData)obj;
      if (cfd.M_field == null)
        if (M_field == null)
          return new CalendarFieldData((DateFormatType)getType(),(CalendarField)null);
        else
        {
          CalendarField cf = (CalendarField)M_field.dup();
          return new CalendarFieldData((DateFormatType)getType(),cf);
        }
      if (M_field == null)
      {
        // With a null field here, the result is the negated operand: null minus 4 SECOND gives -4
        // SECOND.
        CalendarField cf = new CalendarField(cfd.M_field.getCode(),-cfd.M_field.getValue());
        return new CalendarFieldData((DateFormatType)getType(),cf);
      }
      int k = cfd.M_field.getCode();
      int v = cfd.M_field.getValue();
      if (v == 0)
        return new CalendarFieldData((DateFormatType)getType(),M_field);
      if (k == M_field.getCode())
      {
        // 10 SECOND minus 4 SECOND gives 6 SECOND.
        CalendarField s = new CalendarField(k,M_field.getValue()-v);
        return new CalendarFieldData((DateFormatType)getType(),s);
      }
      CalendarData cd = new CalendarData((DateFormatType)getType(),M_field);
      return cd.sub(obj);
    }
    if (obj instanceof Date)
    {
      Date d = (Date)obj;
      if (d.getTime() == 0)
        return new CalendarFieldData((DateFormatType)getType(),M_field);
      CalendarData cd = new CalendarData((DateFormatType)getType(),M_field);
      return cd.sub(obj);
    }
    if (obj != null && !obj.isNull())
      throw new InvalidDataException("CalendarFieldData:sub:Unable"+
                                     " to substract '"+obj+
                                     "' from '"+this+"'");
    return (DataValue)dup();
  }

  /**
   * Add this element to a <code>PreparedStatement</code> at
   * position "i".
   * @param stmt prepared statement
   * @param i position to configure
   */
  public void toStatement(PreparedStatement stmt, int i)
    throws SQLException
  {
    throw new SQLException("CalendarFieldData:toStatement:Not implemented");
  }

  /** XML representation of this object. */
  public String toXML()
  {
    return XMLUnicodeEncoder.encode(toString(),false);
  }

  /**
   * Return a copy of this element.
   * @param min reference object
   * @param n number of  conversion steps
   */
  public DataValue unit(DataValue min, double n)
    throws InvalidDataException
  {
    // Returns a copy whatever the arguments are.
    return (DataValue)dup();
  }


  /**
   * The time is rebuilt from the field on each call rather than read from the stored Date millis,
   * so it always follows the field. A null element, which has no field, gives the stored millis.
   */
  public long getTime()
  {
    if (M_field == null)
      return super.getTime();
    DateFormatType type = M_type;
    Calendar c = DateFormatType.createCalendar(M_field);
    return c.getTime().getTime();
  }

  /**
   * Configure the element with a date specification.
   * @param l milliseconds from the epoch
   */
  public void setTime(long l)
  {
    super.setTime(l);
    // Only the field picked by CalendarFields.getLast is kept, with its value in that calendar.
    // The other fields of the time are dropped.
    Calendar c = M_type.createCalendar(new Date(l));
    int field = CalendarFields.getLast(c);
    int value = c.get(field);
    M_field = new CalendarField(field,value);
  }

  /**
   * Dupable method.
   * @see com.nortatix.core.Dupable#dup
   */
  public Dupable dup()
  {
    return new CalendarFieldData(this,true);
  }

  /**
   * String representation of the field.
   * @return String
   */
  public String toString()
  {
    // "-" marks a null element.
    return (M_field != null)? M_field.toString(): "-";
  }

  /** Modify the field. */
  public void setField(CalendarField cf)
  {
    M_field = cf;
  }

  /** Modify the field value. */
  public void setValue(int value)
  {
    // This is a no-op for a null field. Because fields may be shared with other elements, the
    // change is seen by all of them and also changes getTime.
    if (M_field != null)
      M_field.setValue(value);
  }

}
