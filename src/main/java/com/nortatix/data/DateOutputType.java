package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * This implements an output date data type.
 */
public class DateOutputType extends DateType {

  /*
   * Parameters
   */
  public static final String TAG = "ODATE";

    /**
     * Constructs an empty date type.
     */
    public DateOutputType() {
	// All constructors use the type name "DATE".
	super("DATE", null, null, null, null, null, null, DateFormat.MEDIUM, null);
    }

    /**
     * Constructs an date output type from given type
     */
    public DateOutputType(DateOutputType dot) {
	super(dot);
    }

    /**
     * Constructs a date type using the given information.
     *
     * @param name the name of this type.
     */
    public DateOutputType(String name) {
	this(name, null, null);
    }


    /**
     * Constructs a date type using the given information.
     *
     * @param name the name of this type.
     * @param label the label for display use.
     * @param format the data format.
     */
  public DateOutputType (String name, String label, String format) {
      // The format details start empty and are then filled in by setFormat from the one format
      // string.
      super ("DATE", name, label, null, null, null, null, DateFormat.MEDIUM,
             null);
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
    public DateOutputType(String name, String label, Map properties,
			 Locale locale, String pattern, Object value, int style,
			 TimeZone timeZone) {
	this("DATE", name, label, properties, locale, pattern, value, style,
	     timeZone);
    }

    /**
     * Constructs a date type from given inputs
    */
    protected DateOutputType(String typeName, String name, String label,
			     Map properties,
                            Locale locale, String pattern, Object value,
                            int style, TimeZone tz) {
	super(typeName, name, label, properties, locale, pattern, value,
	      style, tz);
    }


    /**
     * Converts the given date string to java.sql.Date object
     */
    public Date dateValue(String dv) throws NullDataException {
	// A missing or empty string is reported as NullDataException, not as a parse failure.
	if (dv == null || dv.length() == 0) {
	    throw new NullDataException("null");
	}
	Date d = null;
	try {
	    // The JDBC date escape form yyyy-[m]m-[d]d is tried first. If it fails, the timestamp form
	    // with hh:mm:ss is tried.
	    d = java.sql.Date.valueOf(dv);
	}
	catch (Exception ex) {
	    // If this fails as well, the IllegalArgumentException from Timestamp.valueOf reaches the
	    // caller unchecked.
	    d = Timestamp.valueOf(dv);
	}
	return d;
    }

    /**
     * Duplicates this DateOutputType.
     */
    public Dupable dup() {
	return new DateOutputType(this);
    }

}
