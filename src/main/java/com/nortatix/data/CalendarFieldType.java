package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.text.DateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * A type for representing time lengths.
 */

public class CalendarFieldType extends DateFormatType
{
  /** The default instance. */
  public static final CalendarFieldType DEFAULT = new CalendarFieldType();
  /** The default type name. */
  public static final String TYPENAME = "CALENDARFIELD";


  /** Construct default <code>CalendarFieldType</code>. */
  public CalendarFieldType()
  {
    // The default uses no data name, locale, pattern or time zone, and the MEDIUM client style.
    super(TYPENAME,null,null,null,null,null,null,DateFormat.MEDIUM,null);
  }

  /** Copy constructor. */
  public CalendarFieldType(CalendarFieldType ct)
  {
    super(ct);
  }

  public CalendarFieldType(String dataName)
  {
    super(TYPENAME,dataName,null,null,null,null,null,DateFormat.MEDIUM,null);
  }

  /**
   * @param dataName column or field name
   * @param id localization identifier
   * @param format client format
   */
  public CalendarFieldType(String dataName, String id, String format)
  {
    super(TYPENAME,dataName,id,null,null,null,null,DateFormat.MEDIUM,null);
    // Applied after super so the client format replaces the defaults set there.
    setFormat(format);
  }

  /**
   * @param dataName column or field name
   * @param id localization identifier
   * @param meta property map
   * @param locale localization locale
   * @param pattern format string for time stamps
   * @param rx sample value
   * @param tz time zone
   */
  public CalendarFieldType(String dataName, String id, Map meta, Locale locale,
                      String pattern, Object rx, int clientStyle, TimeZone tz)
  {
    this(TYPENAME,dataName,id,meta,locale,pattern,rx,clientStyle,tz);
  }

  /**
   * @param typeName type name
   * @param dataName column or field name
   * @param id localization identifier
   * @param meta property map
   * @param locale localization locale
   * @param pattern format string for time stamps
   * @param rx sample value
   * @param tz time zone
   */
  protected CalendarFieldType(String typeName, String dataName, String id, Map meta, Locale locale,
                      String pattern, Object rx, int clientStyle, TimeZone tz)
  {
    super(typeName,dataName,id,meta,locale,pattern,rx,clientStyle,tz);
  }

  /** Duplication method. */
  public Dupable dup()
  {
    return new CalendarFieldType(this);
  }


  public boolean equals(Object o)
  {
    if(this == o)
      return true;
    // A plain DateFormatType with the same settings is never equal to this type. The inherited
    // hashCode stays consistent because equality here implies super equality.
    return super.equals(o) &&
        o instanceof CalendarFieldType;
  }

  /** Return neutral element for addition. */
  public DataValue zero()
  {
    // A zero length of 0 MILLISECOND, which CalendarFieldData.add treats as the identity.
    return new CalendarFieldData(this);
  }

}
