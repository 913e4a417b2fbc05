package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.InvalidParameterException;
import com.nortatix.core.LocaleParser;
import com.nortatix.core.Strings;

import java.text.Format;
import java.util.Locale;
import java.util.Map;

/**
 * Abstract superclass for data types that have a format that maps to a
 * <code>java.text.Format</code>.
 * @see java.text.Format
 */
public abstract class FormatType extends LocaleType {

	/**
	 * Transient, so serialization leaves it out. getFormatter rebuilds a null formatter from the
	 * current pattern, locale and sample.
	 */
	private transient Format M_formatter;
	/**
	 * Pattern that specifies the format of the data.
	 * Syntax depends on the subclass.
	 */
	protected String M_pattern;
	/**
	 * Sample that indicates what to format.
	 * Class depends on the subclass.
	 */
	protected Object M_sample;

/**
 * Copy constructor.
 */
protected FormatType(FormatType ft)
{
     super(ft);
     // A Dupable formatter is copied with dup() and any other with Format.clone(). A null
     // formatter stays null and is built lazily later.
     if(ft.M_formatter == null || !(ft.M_formatter instanceof Dupable))
     {
          M_formatter = (ft.M_formatter != null) ?
               (Format)(ft.M_formatter.clone()) : null;
     }
     else
     {
          Dupable formatterCopy = (Dupable)ft.M_formatter;
          M_formatter = (Format)(formatterCopy.dup());
     }
     M_pattern = ft.M_pattern;
     M_sample = ft.M_sample;
}

/**
 * Constructs a data type.
 * The type is unique by id also within subclasses.
 * <p>
 * &nbsp;
 *
 * @param typeName the unique type name
 * @param dataName
 * @param id       the unique id
 * @param metaData meta data this type belongs to
 * @param locale   locale for formatting/parsing
 * @param pattern
 * @param sample
 */
protected FormatType(String typeName, String dataName, String id, Map metaData, Locale locale, String pattern, Object sample)
{
     super(typeName, dataName, id, metaData, locale);
     M_pattern         = pattern;
     M_sample          = sample;
}

/**
 * Sets the locale used for parsing and formatting.
 *
 * @param locale The locale to set
 */
public void setLocale(Locale locale)
{
     super.setLocale(locale);
     // The cached formatter was built for the old locale, so it is dropped and rebuilt on next
     // use.
     clearFormatter();
}

/**
 * Compares this data type to the given object.
 * <p>&nbsp;
 *
 * @param o object to compare to this
 * @return true if o represents the same type, pattern and sample as this, otherwise false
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
     else if (o instanceof FormatType)
     {
          FormatType ft = (FormatType)o;

          // The locale was already compared by super.equals. Here only the pattern and the sample
          // are added.
          return Compare.equals(M_pattern,ft.M_pattern) &&
                 Compare.equals(M_sample,ft.M_sample);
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
     // Sums the same fields that equals compares, so types that are equal also hash alike.
     return super.hashCode() +
            Compare.hashCode(M_pattern) +
            Compare.hashCode(M_sample);
}

/**
 * Creates formatting object based on pattern and locale.
 *
 * @return Format
 */
protected abstract Format createFormatter();

/**
 * Clears the current formatter so that it must be regenerated
 */
public void clearFormatter()
{
     M_formatter = null;
}

/**
 * Gets the formatter (<code>java.text.Format</code>) used
 * to format values of this type.
 * The formatter is created lazily and shared by all users of this type.
 * <p>&nbsp;
 *
 * @return the format
 */
public Format getFormatter()
{
     // Every setter that affects formatting nulls this cache, and the next call here recreates it.
     if (M_formatter == null)
     {
          M_formatter = createFormatter();
     }
     return M_formatter;
}

/**
 * Returns the pattern.
 *
 * @return String
 */
public String getPattern()
{
     return M_pattern;
}

/**
 * Returns the sample object for this type.
 * It might be used to specify the format.
 *
 * @return Object
 */
public Object getSample()
{
     return M_sample;
}

/**
 * Sets format and locale.
 <pre>
 <strong>Precondition:</strong>
    none
 <strong>Postcondition:</strong>
    getPattern() == pattern
    getLocale() == locale
 <strong>Exceptions:</strong>
    none
 </pre>
 * @param locale to use
 * @param pattern to use
 */
public void setFormat(Locale locale, String pattern)
{
     // Calls super.setLocale directly and clears the formatter once here, rather than going
     // through this class's setLocale.
     super.setLocale(locale);
     M_pattern = pattern;
     clearFormatter();
}

/**
 * Sets the pattern.
 *
 * @param pattern the value to set
 */
public void setPattern(String pattern)
{
     M_pattern = pattern;
     clearFormatter();
}

/**
 * Sets the sample.
 *
 * @param sample the value to set
 */
public void setSample(Object sample)
{
     M_sample = sample;
     // createFormatter may use the sample, so a new sample invalidates the cached formatter.
     clearFormatter();
}

/**
 * Gets [pattern][";"][locale].
 * If only one of them is set, that one is returned alone.
 * If both are null or empty null is returned.
 * <p>&nbsp;
 *
 * @return gets the format of this object
 */
public String getFormat()
{
     String pattern = getPattern();
     String locale  = super.getFormat();
     String format;

     // Null and empty strings both count as unset. Example: pattern "#,##0" with locale en_US
     // gives "#,##0;en_US"; the locale alone gives "en_US".
     if ((pattern == null) || (pattern.length() <= 0))
     {
          if ((locale == null) || (locale.length() <= 0))
          {
               format = null;
          }
          else
          {
               format = locale;
          }
     }
     else
     {
          if ((locale == null) || (locale.length() <= 0))
          {
               format = pattern;
          }
          else
          {
               format = new StringBuffer().append(pattern).append(";").append(locale).toString();
          }
     }
     return format;
}

/**
 * Sets the format of this object.
 * Syntax should be:
 * <pre>[pattern][";"][locale]</pre>
 * The pattern syntax is specific to the subclass.
 * If each subclass should pick the pattern and/or the locale its relevant.<br/>
 * Syntax:[pattern][";"][locale].<br/>
 * The subclass should use the pattern parameter of this super method.
 * <p>&nbsp;
 *
 * @param format the value to set
 */
public void setFormat(String format)
{
     // Null or empty input clears both the pattern and the locale.
     if ((format == null) || (format.length() == 0))
     {
          setFormat(null, null);
     }
     else
     {
          String pattern;
          String localeString;
          // Only the first semicolon splits; everything after it becomes the locale string.
          int firstSemiColon = format.indexOf(";");
          if (firstSemiColon >= 0)
          {
               pattern = format.substring(0, firstSemiColon);
               localeString = format.substring(firstSemiColon + 1);
          }
          else
          {
               pattern = format;
               localeString = null;
          }

          // Without a semicolon the whole string is first tried as a locale, which clears the
          // pattern. If LocaleParser rejects it, it becomes the pattern and the locale is cleared.
          if (localeString == null)
          {
               try
               {
                    setFormat(LocaleParser.createLocale(pattern), null);
               }
               catch (InvalidParameterException e)
               {
                    setFormat(null, pattern);
               }
          }
          else
          {
               try
               {
                    // The normal order is pattern;locale. If the part after the semicolon is not a
                    // locale, the reversed order locale;pattern is tried, as in "en_US;#,##0".
                    setFormat(LocaleParser.createLocale(localeString), pattern);
               }
               catch (InvalidParameterException e)
               {
                    try
                    {
                         setFormat(LocaleParser.createLocale(pattern), localeString);
                    }
                    catch (InvalidParameterException ex)
                    {
                         // Both orders failed. The error goes to standard error, and pattern and
                         // locale are reset instead of an exception being thrown.
                         System.err.println("FormatType:setFormat:Invalid spesification (ignored):Expected 'pattern;locale' but got '" + format + "':" + Strings.toString(e));
                         setFormat(null, null);
                    }
               }
          }
     }
}

/**
 * Cached class of the value held by this type.
 */
static Class numberClass=null;

/**
 * Get the class of the value held by this class.
 *
 * <p>&nbsp;</p>
 *
 * @return java.lang.Class
 */
public Class getValueClass()
{
     // Lazily cached in a static field that is shared by FormatType and by every subclass that
     // does not override this method.
     return (FormatType.numberClass==null) ? (FormatType.numberClass=FormatType.classForName("java.lang.Number")) : FormatType.numberClass;
}

/**
 * ClassLoader helper
 */
static Class classForName(String className)
{
     try
     {
          return Class.forName(className);
     }
     catch(ClassNotFoundException e)
     {
          // Rethrown as an unchecked Error, so getValueClass needs no throws clause.
          throw new NoClassDefFoundError(e.getMessage());
     }
}

}
