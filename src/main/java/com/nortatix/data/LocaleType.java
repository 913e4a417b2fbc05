package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.LocaleParser;

import java.util.Locale;
import java.util.Map;

/**
 * Abstract parent class for types that use a <code>java.util.Locale</code>.
 *
 * @see java.util.Locale
 */
public abstract class LocaleType extends Type
{

/**
 * Default locale is US.
 */
public static final Locale DEFAULT_LOCALE=Locale.US;
/**
 * Locale for formatting.
 */
protected Locale M_locale;


/**
 * Copy constructor.
 */
protected LocaleType(LocaleType lt)
{
     super(lt);
     // The copy gets its own cloned Locale. A null locale stays null.
     M_locale      = (lt.M_locale!=null)      ? (Locale)(lt.M_locale.clone()) : null;
}

/**
 * Constructs a data type.
 * <p>&nbsp;</p>
 * @param typeName unique type name
 * @param dataName
 * @param id unique id
 * @param metaData meta data this type represents.
 * @param locale
 */
protected LocaleType(String typeName, String dataName, String id, Map metaData, Locale locale)
{
     super(typeName, dataName, id, metaData);
     // Stored as given. Null means no locale, and getFormat then returns null.
     M_locale          = locale;
}

/**
 * Compares this data type to the given object.
 * <p>&nbsp;</p>
 * @param  o object to compare to this
 * @return true if the o represents the same type as this, otherwise false
 */
public boolean equals(Object o)
{
     if (this == o)
     {
          return true;
     }
     else if (!super.equals(o))
     {
          return false;
     }
     else if (o instanceof LocaleType)
     {
          LocaleType type = (LocaleType)o;

          // Locales are compared null-aware through Compare, after the fields checked by
          // super.equals.
          return Compare.equals(M_locale,type.M_locale);
     }
     else
     {
          return false;
     }
}

/**
 * Computes the hashCode for this object.
 *
 * Must maintain the following contract:
 * <p>(o1 instanceof Compare) && (o1.equals(o2)) =>
 * ((Compare)o2).hashCode() == o1.hashCode(),</p>
 * <p>(o2 instanceof Compare) && (((Compare)o2).hashCode() == o1.hashCode()) == false =>
 * o1.equals(o2) == false.</p>
 *
 * @return the hash code for this object
 * @see #equals(Object)
 */
public int hashCode()
{
     // Adds the locale hash to the superclass hash, matching what equals compares.
     return super.hashCode() +
            Compare.hashCode(M_locale);
}

/**
 * Gets the format of this object.
 * This implementation returns the locale as string.
 * Subclasses should override this method to return both the locale and some other format.
 * Of other formats are used (used to parse and format based on patterns), then
 * subclasses should use the format parameter of this super method.<br/>
 * <p>&nbsp;</p>
 * @return locale parsable string, or null if there is no locale
 */
public String getFormat()
{
	// Uses Locale.toString form, e.g. en_US for Locale.US.
	return (M_locale != null) ? M_locale.toString() : null;
}

/**
 * Sets the format of this object.
 * This implementation expects a parsable locale string.
 * Subclasses should override this method to set both the locale and some other format.
 * If each subclass should pick the format and/or the locale its relevant.<br/>
 * Subclasses should pick the format and locale from the format string,
 * and call this super method with the locale string.<br/>
 * <b>Warning! This is a destructive operation.</b>
 * <p>&nbsp;</p>
 * @param format locale parsable string
 */
public void setFormat(String format)
{
	// Goes through setLocale(String) and then setLocale(Locale), which subclasses override.
	// FormatType relies on this to drop its cached formatter.
	setLocale(format);
}

/**
 * Returns the locale used for parsing and formatting values for this type.
 * Might return null.
 * <p>&nbsp;</p>
 * @return the M_locale
 */
public Locale getLocale()
{
	return M_locale;
}

/**
 * Sets the locale used for parsing and formatting.
 *
 * @param locale The locale to set
 */
public void setLocale(Locale locale)
{
     M_locale = locale;
}

/**
 * Sets the locale used for parsing and formatting.
 * Gets the locale by parsing the given string.
 * <p>&nbsp;</p>
 * @param  localeString a string parsable to a locale
 */
public void setLocale(String localeString)
{
     Locale locale;
     try
     {
          // Any exception, including a string LocaleParser rejects, leaves the locale null. A bad
          // string therefore clears the locale instead of keeping the old one.
          locale = LocaleParser.createLocale(localeString);
     }
     catch (Exception e)
     {
          locale = null;
     }
     setLocale(locale);
}

}
