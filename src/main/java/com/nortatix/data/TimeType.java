/*
 * Time-of-day data type built on TimestampType, sharing its locale, pattern, style and time zone
 * settings but formatting with a time-only DateFormat and mapping to SQL TIME. Reading from a
 * ResultSet or CallableStatement yields TimeData values bound to this type. strip clears the date
 * parts of a Calendar, which TimeData uses to compare bounds by clock time only. The shared
 * DEFAULT instance is the type that TimeData's no-argument constructor uses.
 */
package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimeType extends TimestampType
{
  public static final String TYPENAME= "TIME";
  public static final TimeType DEFAULT= new TimeType();


  // ============================================================
  public TimeType()
  { super(TYPENAME, null, null, null, null, null, null, DateFormat.MEDIUM,
	  null);
  }				// constructor


  public TimeType(TimeType copy)
  { super(copy);
  }				// constructor


  public TimeType(String prompt)
  { this(prompt, null, null);
  }				// constructor


  public TimeType(String prompt, String hint, String format)
  { super(TYPENAME, prompt, hint, null, null, null, null, DateFormat.MEDIUM,
	  null);
    setFormat(format);
  }				// constructor


  protected TimeType(String name, String prompt, String hint,
		     Map metaData, Locale locale, String pattern,
		     Object value, int style, TimeZone zone)
  { super(name, prompt, hint, metaData, locale, pattern, value, style, zone);
  }				// constructor


  public TimeType(String prompt, String hint, Map metaData,
		  Locale locale, String pattern, Object value, int style,
		  TimeZone zone)
  { this(TYPENAME, prompt, hint, metaData, locale, pattern, value, style,
	 zone);
  }				// constructor


  // ============================================================
  public void strip(Calendar calendar)
  { calendar.clear(Calendar.DAY_OF_MONTH);
    calendar.clear(Calendar.DATE);
    calendar.clear(Calendar.DAY_OF_WEEK);
    calendar.clear(Calendar.DAY_OF_WEEK_IN_MONTH);
    calendar.clear(Calendar.DAY_OF_YEAR);

    calendar.clear(Calendar.ERA);
    calendar.clear(Calendar.MONTH);
    calendar.clear(Calendar.WEEK_OF_MONTH);
    calendar.clear(Calendar.WEEK_OF_YEAR);
    calendar.clear(Calendar.YEAR);
  }				// strip


  // ============================================================
  public Dupable dup()
  { return new TimeType(this);
  }				// dup


  // ============================================================
  protected Format createFormatter()
  { DateFormat result= null;
    // Without a locale the JVM default locale is used; the style applies in both cases.
    if (M_locale != null)
      result= DateFormat.getTimeInstance(M_style, M_locale);
    else
      result= DateFormat.getTimeInstance(M_style);
    // The formatter renders in the type's time zone instead of the JVM default.
    result.setTimeZone(getTimeZone());
    // A non-empty pattern replaces the style's pattern, but only when the factory returned a
    // SimpleDateFormat; otherwise the pattern has no effect.
    if (M_pattern != null && M_pattern.length() > 0 &&
	result instanceof SimpleDateFormat)
      ((SimpleDateFormat)result).applyPattern(M_pattern);
    return result;
  }				// createFormatter


  // ============================================================
  public boolean equals(Object object)		// override
  { return this == object || super.equals(object) &&
	   object instanceof TimeType;
  }				// equals


  // ============================================================
  public String stringValue(Date time)
  { String result= "";
    // Long.MIN_VALUE marks a null time, as does a null Date, and both give an empty string;
    // without a formatter, the value falls back to the HH:MM:SS text of java.sql.Time.
    if (time != null && time.getTime() != Long.MIN_VALUE)
    { Format dateFormat= getFormatter();
      result= dateFormat != null ? dateFormat.format(time) :
			 new Time(time.getTime()).toString();
    }
    return result;
  }				// stringValue


  // ============================================================
  public int getSQLCode()
  { return Types.TIME;
  }				// getSQLCode


  /**
   * JDBC returns null for SQL NULL, which the TimeData constructor turns into Long.MIN_VALUE.
   */
  public DataValue toData(CallableStatement statement, int position)
   throws InvalidDataException, SQLException
  { return new TimeData(this, statement.getTime(position));
  }				// toData


  public DataValue toData(ResultSet rs, int column)
      throws InvalidDataException, SQLException
  { return new TimeData(this, rs.getTime(column));
  }				// toData
}				// class TimeType
