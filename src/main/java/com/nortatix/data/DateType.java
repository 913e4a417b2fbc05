package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

//==============================================================================

public class DateType extends TimestampType {
    //--------------------------------------------------------------------------
    //  Construction
    //--------------------------------------------------------------------------
    public DateType() {
        // Uses the MEDIUM date style and leaves name, id, metadata, locale, pattern, default and
        // time zone null. TYPENAME is a compile-time constant, so it already reads "DATE" when
        // DEFAULT below is built during class initialization, even though it is declared after
        // DEFAULT.
        super(TYPENAME, null, null, null, null, null, null, DateFormat.MEDIUM,
              null);
    }

    /**
     *  The inheritance based copy constructor.
     */
    public DateType(DateType dateType) {
        super(dateType);
    }

    //--------------------------------------------------------------------------
    /**
     *  Constructs a data type for a value with the given name.
     *@param name what the data represents
     */
    public DateType(String name) {
        this(name, null, null);
    }

    /**
     *  Constructs a data type for a value with the given name.
     *@param name what the data represents
     *@param id the identifying name
     *@param format the value formatting string
     *@see com.nortatix.core.FormatDecoder#AMPERSAND_DECODER
     *@see com.nortatix.core.FormatDecoder#HTML_DECODER
     *@see com.nortatix.core.FormatDecoder#INTERPRETER_DECODER
     */
    public DateType(String name, String id, String format) {
        super(TYPENAME, name, id, null, null, null, null, DateFormat.MEDIUM,
              null);
        setFormat(format);
    }

    /**
     *  Constructs a data type for a value with the given name.
     *@param name what the data represents
     *@param id the identifying name
     *@param metaData optional meta data, null for no meta data
     *@param locale the locale that defines the display data formats
     *@param pattern date format pattern
     *@param defaultValue default value, null for none
     *@param style the style of date (format) to use
     *@param timeZone time zone to adjust values to, null for default
     *@see java.util.Date
     */
    public DateType(String name, String id, Map metaData, Locale locale,
                    String pattern, Object defaultValue, int style,
                    TimeZone timeZone) {
        this(TYPENAME, name, id, metaData, locale, pattern, defaultValue,
             style, timeZone);
    }

    /**
     *  Constructs a data type for a value with the given name.
     *@param typeName name of data type
     *@param name what the data represents
     *@param id the identifying name
     *@param metaData optional meta data, null for no meta data
     *@param locale the locale that defines the display data formats
     *@param pattern date format pattern
     *@param defaultValue default value, null for none
     *@param style the style of date (format) to use
     *@param timeZone time zone to adjust values to, null for default
     *@see java.util.Date
     */
    protected DateType(String typeName, String name, String id, Map metaData,
                       Locale locale, String pattern, Object defaultValue,
                       int style, TimeZone timeZone) {
        super(typeName, name, id, metaData, locale, pattern, defaultValue,
              style, timeZone);
    }

    /**
     * Adjusts the given calendar to the stripped date only value. All time
     * fields are cleared.
     * @param stamp the date/time to adjust (changed) to date (only)
     */
    public void strip(Calendar stamp) {
        // Both the 12-hour and the 24-hour field are cleared, so the hour cannot be rebuilt from
        // either one when the calendar recomputes its time. Date fields, the time zone and any
        // field not listed here keep their values.
        stamp.clear(Calendar.AM_PM);
        stamp.clear(Calendar.HOUR);
        stamp.clear(Calendar.HOUR_OF_DAY);
        stamp.clear(Calendar.MILLISECOND);
        stamp.clear(Calendar.MINUTE);
        stamp.clear(Calendar.SECOND);
    }

    //--------------------------------------------------------------------------
    //  Operations
    //--------------------------------------------------------------------------

    /** Creates a replica of this data type. */
    public Dupable dup() {
        return new DateType(this);
    }

    /**
     * Constructs the format object. A simple date/time format object is
     * initialized to the given locale and style, then applies the
     * default pattern.  This method may be overriden by sub-classes
     * that need a different format.
     * @see java.util.Calendar
     */
    protected Format createFormatter() {
        DateFormat ret = null;

        if (M_locale != null) {
            // This is a date-only instance: the style sets the length of the date text, and no
            // time part is produced.
            ret = DateFormat.getDateInstance(M_style, M_locale);
        } else {
            ret = DateFormat.getDateInstance(M_style);
        }
        // The zone is set on every new formatter, so output follows whatever getTimeZone() returns
        // rather than the formatter's own default.
        ret.setTimeZone(getTimeZone());
        // A non-empty pattern replaces the style's pattern entirely. A null or empty pattern, or a
        // locale whose factory returns something other than a SimpleDateFormat, keeps the
        // style-based format.
        if (M_pattern != null && M_pattern.length() > 0 &&
            ret instanceof SimpleDateFormat) {

            ((SimpleDateFormat)ret).applyPattern(M_pattern);
        }

        return ret;
    }

    /** Tests for the same definition. */
    public boolean equals(Object val) {
        if (this == val) {
            return true;
        }
        // Instances of DateType subclasses also pass the instanceof test, so this only requires
        // the other side to be at least a DateType.
        return super.equals(val) && val instanceof DateType;
    }

    /**
     * Gets the  display value.
     * @return the string representation for this value, may be empty
     */
    public String stringValue(Date value) {

        // Long.MIN_VALUE is treated the same as null and shown as an empty string.
        if (value == null || value.getTime() == Long.MIN_VALUE) {
            return "";
        }
        String ret = null;
        Format format = getFormatter();

        if (format != null) {
            ret = format.format(value);
        } else {
            // With no formatter, java.sql.Date gives the yyyy-mm-dd form, computed in the JVM
            // default time zone.
            ret = new java.sql.Date(value.getTime()).toString();
        }

        return ret;
    }

    //--------------------------------------------------------------------------
    //  Mapping Database types
    //--------------------------------------------------------------------------

    /**
     * Gets the JDBC SQL code value for date.
     * @see java.sql.Types
     */
    public int getSQLCode() {
        return Types.DATE;
    }

    //--------------------------------------------------------------------------
    /**
     *  Converts value retrieved from a JDBC CallableStatement to internal value.
     *@param rs source from which to extract the value
     *@param index cell position from where to extract the value
     *@exception SQLException  if problems accessing the result set.
     *@exception InvalidDataException if unable to create a data value
     */
    public DataValue toData(CallableStatement rs, int index)
        throws InvalidDataException, SQLException {

        // getDate returns null for SQL NULL, and that null is passed to DateData unchanged.
        return new DateData(this, rs.getDate(index));
    }

    /**
     *  Converts value retrieved from a JDBC ResultSet to internal value.
     *@param rs source from which to extract the value
     *@param index cell position from where to extract the value
     *@exception SQLException  if problems accessing the result set.
     *@exception InvalidDataException if unable to create a data value
     */
    public DataValue toData(ResultSet rs, int index)
        throws InvalidDataException, SQLException {

        // SQL NULL arrives here as null, the same as in the CallableStatement form.
        return new DateData(this, rs.getDate(index));
    }

    //--------------------------------------------------------------------------
    //  Constants
    //--------------------------------------------------------------------------

    /** Unitialized date type instance. */
    public static final DateType DEFAULT = new DateType();

    /** The data type name for this class. */
    public static final String TYPENAME = "DATE";

}
