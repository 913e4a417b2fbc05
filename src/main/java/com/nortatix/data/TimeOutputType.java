/*
 * Time type registered under the name OTIME that reuses TimeType's formatting and database mapping
 * and adds timeValue for reading text. Its public constructors default to the medium DateFormat
 * style, and those taking a format string apply it after construction.
 */
package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimeOutputType extends TimeType
{
  public static final String TYPENAME= "OTIME";


  // ============================================================
  public TimeOutputType()
  { super(TYPENAME, null, null, null, null, null, null, DateFormat.MEDIUM, null);
  }				// constructor


  public TimeOutputType(TimeOutputType copy)
  { super(copy);
  }				// constructor


  public TimeOutputType(String prompt)
  { this(prompt, null, null);
  }				// constructor


  public TimeOutputType(String prompt, String hint, String format)
  { super(TimeOutputType.TYPENAME, prompt, hint, null, null, null, null,
	  DateFormat.MEDIUM, null);
    setFormat(format);
  }				// constructor


  protected TimeOutputType(String name, String prompt, String hint,
			   Map metaData, Locale locale, String pattern,
			   Object value, int style, TimeZone zone)
  { super(name, prompt, hint, metaData,
	  locale, pattern, value, style, zone);
  }				// constructor


  public TimeOutputType(String prompt, String hint, Map metaData,
			Locale locale, String pattern, Object value, int style,
			TimeZone zone)
  { this(TimeOutputType.TYPENAME, prompt, hint, metaData, locale, pattern,
	 value, style, zone);
  }				// constructor


  // ============================================================
  public Date timeValue(String text) throws NullDataException
  { if (text == null || text.length() == 0)
      throw new NullDataException("null");
    // Null and empty text are both reported as missing data, not as a parse error.
    Date result= null;
    // A plain time in HH:MM:SS form is tried first; any failure falls back to a full date-and-time
    // form, and if that also fails, its IllegalArgumentException passes out of this method.
    try				// time (HH:MM:SS)
    { result= Time.valueOf(text);
    }
    catch (Exception fail)		// specific time (YYYY-MM-DD HH:MM:SS)
    { result= Timestamp.valueOf(text);
    }
    return result;
  }				// timeValue


  // ============================================================
  public Dupable dup()
  { return new TimeOutputType(this);
  }				// dup
}				// class TimeOutputType
