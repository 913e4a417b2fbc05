package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Index;
import com.nortatix.core.InvalidParameterException;
import com.nortatix.core.LocaleParser;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * This is the base type of all date format types.
 */

public abstract class DateFormatType
extends FormatType
{

  /*
   * Constants
   */
  public static final TimeZone GMT = new SimpleTimeZone (0, "GMT");
  /**
   * This is read once when the class loads, so later changes to the JVM default zone are not seen
   * here.
   */
  public static final TimeZone LOCAL = TimeZone.getDefault();

  /*
   * Fields
   */
  protected int M_style;
  /**
   * The zone may be null. getTimeZone and createCalendar then use GMT.
   */
  protected TimeZone M_timeZone;
  
  // Keyword/code constants:  the keywords should be strings and alphabetically
  // ordered and the codes should be integer codes corresponding to the
  // keywords.  The ordering and numerical code values have the following
  // meaning to the SimpleDateFormat:
  //    MEDIUM
  //    DEFAULT:  these values represent the date-time format styles that
  //    SHORT:    should be translated to the approriate SimpleDateFormat
  //    LONG:	  style constants.
  //    FULL:
  //
  // NOTE: the SimpleDateFormat styles are defined as:
  //
  //  public final static int DEFAULT = 2;
  //  public final static int FULL = 0;
  //  public final static int LONG = 1;
  //  public final static int MEDIUM = 2;
  //  public final static int SHORT = 3;
  //
  private static final String[] KEYWORDS = {
    "default", "full", "long", "medium", "short"
  };

  /**
   * Entry i is the code for KEYWORDS[i], so both arrays must change together. "default" and
   * "medium" share code 2.
   */
  private static final int[] KEYCODES = {
    DateFormat.DEFAULT,
    DateFormat.FULL,
    DateFormat.LONG,
    DateFormat.MEDIUM,
    DateFormat.SHORT
  };
  private static final Index STYLES = new Index(KEYWORDS, KEYCODES);
  
  /**
   * Constructs a copy of the given date format type.
   */
  protected DateFormatType (DateFormatType dft)
  {
    super (dft);
    M_style = dft.M_style;
    // The zone is cloned because TimeZone is mutable. Changing the copy's zone then cannot change
    // this one.
    M_timeZone = (dft.M_timeZone != null) ?
      (TimeZone)dft.M_timeZone.clone() : null;
  }


  /**
   * Constructs a date type using the given information.
   *
   * @param typeName the name of this type.
   * @param name the name of the underlying data value.
   * @param label a user specific name to identify this type.
   * @param properties a map of user defined properties.
   * @param locale a Locale implementation for the underlying
   * date formatter.
   * @param pattern a SimpleDateFormat pattern string.
   * @param style one of the predefined date format types
   * from DateFormat.
   * @param timeZone one of the predefined time zones.
   */
  protected DateFormatType (String typeName, String name, String label,
                            Map properties,
                            Locale locale, String pattern,
                            Object value, int style, TimeZone timeZone)
  {
    super (typeName, name, label, properties, locale, pattern, value);
    M_style = style;
    M_timeZone = timeZone;
  }


  /**
   * Creates and returns a DateFormat.
   */
  protected Format createFormatter ()
  {
    DateFormat df;
    // One style is used for both the date part and the time part.
    if (M_locale != null)
      df = DateFormat.getDateTimeInstance (M_style, M_style, M_locale);
    else
      df = DateFormat.getDateTimeInstance (M_style, M_style);
    // A type without a zone formats in GMT, not in the JVM default zone.
    df.setTimeZone(getTimeZone());
    // A non-empty pattern replaces the style, but only when the factory returned a
    // SimpleDateFormat.
    if (M_pattern != null && M_pattern.length() > 0 &&
	df instanceof SimpleDateFormat)
      ((SimpleDateFormat)df).applyPattern (M_pattern);
    return df;
  }


  /**
   * Indicates if two date format types are equal.
   * This method implements the Object.equals ()
   * method
   * @param o an object to compare.
   */
  public boolean equals (Object o)
  {
    if (this == o)
    {
      return true;
    }
    if (super.equals (o) && (o instanceof DateFormatType))
    {
      DateFormatType dft = (DateFormatType) o;
      // Style and zone are added to the base comparison. hashCode uses the same fields, so the two
      // stay consistent.
      return ((M_style == dft.M_style) &&
	Compare.equals (M_timeZone, dft.M_timeZone));
    }
    return false;
  }


  public int hashCode ()
  {
    return super.hashCode() + M_style + Compare.hashCode (M_timeZone);
  }


  /**
   * Creates a time zone using the given offset value
   */
  private static TimeZone toTimeZone(String offset) {
    // The text is a raw offset in milliseconds, the same number getFormat writes. "+3600000" gives
    // offset 3600000 with ID "GMT +3600000". Text that is not numeric, or is empty, throws, and
    // setFormat treats that as no zone.
    char c = offset.charAt(0);
    String sign = (c == '+')? offset.substring(1): offset;
    return new SimpleTimeZone((Integer.parseInt(sign)),
      "GMT "+offset);
  }


  /**
   * This method creates a calendar in this instance's time zone
   * without a date.
   * @return the created calendar, null as no date is given.
   */
  public Calendar createCalendar ()
  {
    return createCalendar (null, M_timeZone);
  }


  /**
   * This method create and returns a calendar from this
   * instance's fields.
   * @param date, the given date.
   * @return the created calendar, or null if date is null.
   */
  public Calendar createCalendar (Date date)
  {
    return createCalendar (date, M_timeZone);
  }


  /**
   * This method create and returns a calendar from the
   * given time stamp and a time zone.
   * @param date, the given date.
   * @param tz, the time zone of created calendar.
   * @return the created calendar, or null if date is null.
   */
  public Calendar createCalendar (Date date, TimeZone tz)
  {
    return createCalendar (date, tz, getLocale());
  }


  /**
   * This method create and returns a calendar from the
   * given time stamp and a time zone.
   * @param date, the given date.
   * @param tz, the time zone of created calendar.
   * @param locale, the local implementation to use.
   * @return the created calendar, or null if date is null.
   */
  public static Calendar createCalendar (Date date, TimeZone tz, Locale locale)
  {
    if (date == null)
    {
      return null;
    }
    // A null zone falls back to GMT, as getTimeZone does.
    if (tz == null)
    {
      tz = GMT;
    }
    Calendar calendar =
      (locale != null ?
       Calendar.getInstance (tz, locale) : Calendar.getInstance (tz));
    calendar.setTime (date);
    return calendar;
  }


  /**
   * This method creates a GMT Calendar from the very beginning of the
   *  time to a given time field.
   * @param field, the final time field.
   * @return the created calendar.
   */
  public static Calendar createCalendar (CalendarField field)
  {
    // The result is the epoch in GMT moved by the field's amount, so it describes a length of time
    // counted from zero.
    Calendar c = createCalendar (new Date (0), GMT, null);
    c.add (field.getCode(), field.getValue());
    return c;
  }


  /**
   * This method creates a GMT Calendar from the very beginning of the
   * time to the end of the given duration.
   * @param offset, a given alendar field.
   * @param duration a given calendar field.
   * @return the created calendar.
   */
  public static Calendar createCalendar (CalendarField offset,
                                         CalendarField duration)
  {
    Calendar c = createCalendar (offset);
    // The duration is added after the offset has been applied, so the result ends where the
    // duration ends.
    c.add (duration.getCode(), duration.getValue());
    return c;
  }


  /**
   * Parses a date string according to the date-time specifications
   * of this object and returns a Date object.
   *
   * @param sv a string with possibly date information.
   * @param p ParsePosition object. If null method
   * starts from begining and p is not updated.
   */
  public Date dateValue (String sv, ParsePosition p)
    throws InvalidDataException
  {
    return CalendarFields.dateValue (sv, p, getFormatter());
  }


  /**
   * Returns the last field supported by the given time value.
   * @param v a DataValue that has time information in it.
   * @return the time field in given time that is most specific.
   */
  public CalendarFieldData getLast(DataValue v) 
    throws InvalidDataException {
    CalendarField cf = null;
    // The most specific types are tested first because these values can also be Dates. A
    // TimestampData uses its own type's zone, while a plain Date uses this type's zone.
    if (v instanceof CalendarData) {
      CalendarData cd = (CalendarData)v;
      Calendar c = cd.getCalendar();
      cf = new CalendarField(CalendarFields.getLast(c), c);
    } else if (v instanceof CalendarFieldData) {
      CalendarFieldData cfd = (CalendarFieldData)v;
      cf = cfd.getField();
    } else if (v instanceof TimestampData) {
      TimestampData td = (TimestampData)v;
      DateFormatType dft = (DateFormatType)td.getType();
      Calendar c = dft.createCalendar(td);
      cf = new CalendarField(CalendarFields.getLast(c), c);
    } else if (v instanceof Date) {
      Date d = (Date)v;
      Calendar c = createCalendar(d);
      cf = new CalendarField(CalendarFields.getLast(c), c);
    } else {
      throw new InvalidDataException
	("DateFormatType:getLast:Can't resolve the last time field of " +
	 "'" + v + "'");
    }
    return new CalendarFieldData(this, cf);
  }


  /**
   * Returns the date format style.
   * @return a integer value specifying the style.
   * See DateFormat.getDateTimeInstance
   */
  public int getStyle()
  {
    return M_style;
  }


  /**
   * Returns the time zone of this time type.
   */
  public TimeZone getTimeZone()
  {
    // GMT is the single fallback used by formatters and calendars when no zone is set.
    return M_timeZone != null ? M_timeZone : GMT;
  }


  /**
   * Sets the date format style.
   * @param a integer value specifying the style.
   * See DateFormat.getDateTimeInstance
   */
  public void setStyle (int style)
  {
    M_style = style;
  }


  /**
   * Sets the time zone of this time type
   * @param timeZone the TimeZone instance 
   * used by this type
   */
  public void setTimeZone (TimeZone timeZone)
  {
    M_timeZone = timeZone;
  }


  /**
   * Returns a time string using this type's format
   *
   * @param date a date value
   */
  public String stringValue (Date date)
  {

    // Long.MIN_VALUE is the stored form of a null date, so it prints as empty.
    if ((date == null) || (date.getTime() == Long.MIN_VALUE))
    {
      return "";
    }

    Format formatter = getFormatter();
    String dateString;
    if (formatter != null) {
      dateString =  formatter.format (date);
    }
    else {
      // Without a formatter the output uses the JDBC timestamp escape form.
      dateString = new Timestamp (date.getTime()).toString();
    }
    return dateString;
  }


  /**
   * This method performs time truncation. Subclasses
   * need to reimplement this method.
   * @param calendar Calendar value to use.
   */
  public void strip (Calendar calendar) {
  }

  /**
   * Converts the given date (in milliseconds) to DataValue object.
   */
  public DataValue toData (long date)
  {
    return toData (new Date (date));
  }


  /**
   * Converts the given date to DataValue object.
   */
  public DataValue toData (Date date)
  {
    // A null-valued TimestampData is kept as a null timestamp instead of being classified below.
    if (date instanceof TimestampData &&
	date.getTime() == Long.MIN_VALUE)
    {
      return new TimestampData (this, date);
    }
    else if (date instanceof CalendarFieldData)
    {
      return new CalendarFieldData (this, (CalendarFieldData) date);
    }
    else if (date instanceof CalendarData)
    {
      Calendar c =  ((CalendarData) date).getCalendar();
      strip (c);
      return new CalendarData (this, c);
    }
    else if (date == null)
    {
      // The cast selects the copy constructor and gives a null timestamp.
      return new TimestampData (this, (TimestampData) null);
    }
    // Stripping runs before classification, so the fields a subclass removes decide whether the
    // result is a date, a time or a full timestamp.
    Calendar calendar = createCalendar (date);
    strip (calendar);
    CalendarFields fields = new CalendarFields (calendar);
    // The stripped instant is used, not the caller's original value.
    date = calendar.getTime();
    if (fields.isDate())
    {
      return new DateData (this, date);
    }
    else if (fields.isTime())
    {
      return new TimeData (this, date);
    }
    else
    {
      return new TimestampData (this, date);
    }
  }


  /**
   * This method returns the format signature of this time data object.
   */
  public String getFormat ()
  {
    // The result has the form "zone;style;base", and each part is present only when it applies.
    // For example, a zone of 3600000 with SHORT style gives "+3600000;short" ahead of the base
    // format.
    String format = super.getFormat();
    String pattern = getPattern();
    if (pattern == null) {
      String token = null;
      try {
	// A style code with no keyword just leaves the keyword out.
	token = STYLES.index(M_style).toString();
	if (format != null && format.length() > 0) {
	  format = token + ";" + format;
	} else {
	  format = token;
	}
      }
      catch (Exception ex) {
	// not important
      }
    }
    if (M_timeZone != null) {
      int i = M_timeZone.getRawOffset();
      // Negative offsets keep their own minus sign, and zero is written as "0".
      String tz = (i > 0)? "+" + i: ""+i;
      if (format != null && format.length() > 0) {
	format = tz + ";" + format;
      } else {
	format = tz;
      }
    }
    return format;
  }


  /**
   * Sets the format signature of this time data object.
   * The signature is composed of style or timezone and locale spec.
   */
  public void setFormat (String format)
  {
    // The parts are read in order: an optional zone, then a style keyword or a pattern, then a
    // locale. Anything left out falls back to MEDIUM, no zone, no locale and no pattern.
    int style = DateFormat.MEDIUM;
    String token;
    TimeZone tz = null; 
    Locale locale = null;
    String pattern = null;

    if (format != null)
    {
      int p = format.indexOf (";");
      if (p >= 0)
      {
        token = format.substring (0, p);
        format = format.substring (p + 1);
      }
      else
      {
        token = format;
        format = null;
      }
      try {
	// If the first part parses as an offset it is used up and the next part is read. Otherwise the
	// same part is tried again as a style.
	tz = toTimeZone (token);
	p = (format != null) ? format.indexOf (";") : -1;
	if (p >= 0)
	{
	  token = format.substring (0, p);
	  format = format.substring (p + 1);
	}
	else
	{
	  token = format;
	  format = null;
	}
      }
      catch (Exception ex) {
        // not a time zone
      }
      if (token != null)
      try {
	// A known keyword sets the style, and any remaining text is tried as a locale.
	style = STYLES.index (token);
	try {
	  locale = LocaleParser.createLocale (format);
	}
	catch (Exception ex) {
	  // ok
	}
      }
      catch (Exception ex) {
	// try to find the locale token
	if (format != null) {
	  try {
	    locale = LocaleParser.createLocale (format);
	    pattern = token;
	  }
	  catch (Exception ex2) {
	    // OK
	  }
	} else {
	  try {
	    // A lone part that is not a style is tried as a locale and otherwise kept as a pattern.
	    locale = LocaleParser.createLocale (token);
	  }
	  catch (InvalidParameterException ipv) {
	    // maybe its a pattern
	    pattern = token;
	  }
	}
      }
    }
    // All fields are replaced on every call, so a part left out resets to its default.
    M_style = style;
    M_timeZone = tz;
    setFormat (locale, pattern);
  }


  /**
   * Returns the class of the underlying data values.
   */
  static Class dateClass;
  public Class getValueClass()
  {
    // The class is looked up once and cached in a static field shared by all instances.
    return ((dateClass == null) ?
	    (dateClass = classForName ("java.util.Date")) : dateClass);
  }

  /**
   * Converts and returns an Object to DataValue object.
   */
  public DataValue toData (Object value) throws InvalidDataException {
    // Calendar-based values are tested before Calendar and Date. Other objects are parsed from
    // their text with this type's formatter.
    if (value instanceof CalendarData)
    {
      return new CalendarData (this, (CalendarData) value);
    }
    else if (value instanceof CalendarFieldData)
    {
      return new CalendarFieldData (this, (CalendarFieldData) value);
    }
    else if (value instanceof Calendar)
    {
      return new CalendarData (this, (Calendar) value);
    }
    else if (value instanceof Date)
    {
      return toData ((Date) value);
    }
    else if (value != null)
    {
      return toData (value.toString(), null);
    }
    else
    {
      return new TimestampData (this, (TimestampData) null);
    }
  }


  /**
   * Converts and returns a string to DataValue object.
   */
  public DataValue toData (String date, ParsePosition pp)
    throws InvalidDataException
  {
    // Parsed dates go through the same stripping and classification as Date input.
    return toData (dateValue (date, pp));
  }

    /**
     * Returns the class with the given name.
     */
    static Class classForName(String cn) {
	try {
	    return Class.forName (cn);
	}
	catch (ClassNotFoundException cnfe) {
	    throw new NoClassDefFoundError (cnfe.getMessage());
	}
    }
}
