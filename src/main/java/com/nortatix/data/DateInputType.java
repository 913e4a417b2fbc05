package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * This implements an input date data type.
 */
public class DateInputType extends DateType {

  /*
   * Parameters
   */
  public static final String TYPENAME = "IDATE";


    /**
     * Constructs an empty date type.
     */
    public DateInputType() {
	// By default the style is MEDIUM with no zone, so formatting is done in GMT.
	super(TYPENAME, null, null, null, null, null, null, DateFormat.MEDIUM, null);
    }

    /**
     * Constructs a date type from given object.
     */
    public DateInputType(DateInputType dit) {
	super(dit);
    }

    /**
     * Constructs a date type using the given information.
     *
     * @param name the name of this type.
     */
    public DateInputType(String name) {
	this(name, null, null);
    }


    /**
     * Constructs a date type using the given information.
     *
     * @param name the name of this type.
     * @param label the label for display use.
     * @param format the data format.
     */
  public DateInputType (String name, String label, String format) {
      // The format details start empty and are then filled in by setFormat.
      super (TYPENAME, name, label, null, null, null, null, DateFormat.MEDIUM,
             null);
      // This parses zone, style, pattern and locale from one string. A null format leaves MEDIUM
      // style and no zone.
      setFormat(format);
  }

    /**
     * Constructs a date type using the given information.
     *
     * @param name the name of this type.
     * @param label the label for display use.
     * @param properties a map of user defined properties.
     * @param locale a Locale implementation for the date formatter.
     * @param pattern a SimpleDateFormat pattern string.
     * @param value a sample value.
     * @param style one of the predefined date format types
     * from DateFormat.
     * @param timeZone one of the predefined time zones.
     */
    public DateInputType(String name, String label, Map properties,
			 Locale locale, String pattern, Object value, int style,
			 TimeZone timeZone) {
	this(TYPENAME, name, label, properties, locale, pattern, value, style,
	     timeZone);
    }

    /**
     * Constructs a date type from given inputs
    */
    protected DateInputType(String typeName, String name, String label,
			    Map properties,
                            Locale locale, String pattern, Object value,
                            int style, TimeZone tz) {
	super(typeName, name, label, properties, locale, pattern, value,
	      style, tz);
    }
    
    /**
     * Converts the given date value to its string value
     */
    public String stringValue(Date d) {
	// This ignores the type's formatter and always prints the JDBC date escape form yyyy-mm-dd.
	// java.sql.Date.toString uses the JVM default zone for this.
	if (d == null) return "";
	return new java.sql.Date(d.getTime()).toString();
    }
    

    /**
     * Duplicates this DateInputType.
     */
    public Dupable dup() {
	return new DateInputType(this);
    }

}
