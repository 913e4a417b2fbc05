package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.util.Calendar;

/**
 * A calendar field value to be applied to a date.
 */

public class CalendarField
  implements Dupable
{
  /** The calendar field code. */
  protected int M_code;
  /** The calendar field value. */
  protected int M_value;


  /** Default constructor. */
  public CalendarField()
  {
    this(Calendar.MILLISECOND,0);
  }

  /** Copy constructor. */
  public CalendarField(CalendarField cf)
  {
    // A null source yields the default, 0 milliseconds.
    if (cf != null)
    {
      M_code = cf.M_code;
      M_value = cf.M_value;
    }
    else
    {
      M_code = Calendar.MILLISECOND;
      M_value = 0;
    }
  }

  /**
   * @param code field code
   * @param value field value
   */
  public CalendarField(int code, int value)
  {
    M_code = code;
    M_value = value;
  }

  /**
   * @param code field code
   * @param c calendar
   */
  public CalendarField(int code, Calendar c)
  {
    M_code = code;
    M_value = c.get(code);
  }

  /**
   * Dupable method.
   * @see com.nortatix.core.Dupable#dup
   */
  public Dupable dup()
  {
    return new CalendarField(this);
  }

  /**
   * String representation of the field.
   * @return String
   */
  public String toString()
  {
    // The output is the value followed by the pattern suffix for the code.
    return M_value + CalendarFields.getPattern(M_code);
  }

  /** Return an absolute value field. */
  public CalendarField abs()
  {
    // Integer.MIN_VALUE has no positive int, so its absolute value stays negative.
    return new CalendarField(M_code,(M_value<0)?-M_value:M_value);
  }

  /** Retrieve the calendar field code. */
  public int getCode()
  {
    return M_code;
  }

  /** Retrieve the calendar field value. */
  public int getValue()
  {
    return M_value;
  }

  /** Return a negative value field. */
  public CalendarField negate()
  {
    return new CalendarField(M_code,-M_value);
  }

  /** Return a normalized field for use with CalendarFieldData. */
  public CalendarField normalize()
  {
    // The sign is split off so that buckets apply to the magnitude and are then restored. -45
    // MINUTE becomes -10.
    int s,v;
    if (M_value < 0)
    {
      s = -1;
      v = -M_value;
    }
    else
    {
      s = 1;
      v = M_value;
    }
    switch (M_code)
    {
      case Calendar.YEAR:
        // YEAR keeps the leading power of ten: 250 becomes 100 and 9 becomes 1. For 0, log gives
        // -Infinity and the result stays 0.
        v = (int)(Math.pow(10,(int)Math.floor(Math.log(v)/Math.log(10)))+0.5);
        break;
      case Calendar.MONTH:
        // Other codes keep their value unchanged. For the listed codes a value of 0 normalizes to
        // 1.
        v = (v < 6)? 1: 3;
        break;
      case Calendar.WEEK_OF_YEAR:
        v = (v < 10)? 1: ((v < 40)? 4: 8);
        break;
      case Calendar.DATE:
        v = (v < 10)? 1: 7;
        break;
      case Calendar.HOUR_OF_DAY:
        v = (v < 6)? 1: ((v < 12)? 2: 3);
        break;
      case Calendar.MINUTE:
      case Calendar.SECOND:
        v = (v < 10)? 1: ((v < 30)? 5: 10);
        break;
      case Calendar.MILLISECOND:
        v = (v < 10)? 1: ((v < 100)? 10: 100);
        break;
    }
    return new CalendarField(M_code,s*v);
  }

  /** Modify the field code and value. */
  public void set(int code, int value)
  {
    M_code = code;
    M_value = value;
  }

  /** Modify the field value. */
  public void setValue(int value)
  {
    M_value = value;
  }

}
