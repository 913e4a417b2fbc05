package com.nortatix.core;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Miscellaneous {@link Locale} parsing methods.
 */

public class LocaleParser {

  /**
   * Locales which are currently installed.
   */

  public static Set LOCALES = new HashSet();


  static {
    // Filled once at class load. On failure the error is printed and the set keeps whatever was
    // added, so createLocale rejects every locale missing from it.
    try {
      Locale[] locales = Locale.getAvailableLocales();
      for (int n = 0; n < locales.length; ++n)
        LOCALES.add(locales[n]);
      }
    catch (Exception e) {
      System.err.println("LocaleParser:static initializer:");
      e.printStackTrace();
      }
    }


  // Locale methods.


  /**
   * Returns the installed locale for the given formatted locale value, or
   * <code>null</code> if <code>locale</code> is <code>null</code>.<br>
   *@param locale  Arguments in the format <code>ll_CC_VARIANT</code>,
   *(equivalent to <code>[language][_ [country][_[variant]]]</code>).
   *@throws InvalidParameterException if <code>locale</code> is empty or no
   *matching locale is installed.
   */

  public static Locale createLocale(String locale)
     throws InvalidParameterException {
    // Splits by position: "en_US_WIN" gives "en", "US", "WIN", and "en" gives a language only. The
    // empty string throws from parseLanguage, which runs first.
    return createLocale(parseLanguage(locale), parseCountry(locale),
                        parseVariant(locale));
  }


  /**
   * Returns the result of an attempt to instantiate a {@link Locale} object
   * with the given constituents, or returns <code>null</code> if all elements
   * are <code>null</code>.<br>
   *@param language <i>ISO 639</i> 2-character language code.
   *@param country <i>ISO 3166</i> 2-character country code.
   *@param variant Locale variant.
   *@return Identified {@link java.util.Locale Locale} object.<br>
   *@throws InvalidParameterException if no matching locale is installed.<br>
   */

  public static Locale createLocale(
      String language, String country, String variant)
      throws InvalidParameterException {
    Locale locale;
    if (language == null)
      if (country == null)
        if (variant == null)
          return null;
        else
          locale = new Locale("", "", variant);
      else
        if (variant == null)
          locale = new Locale("", country);
        else
          locale = new Locale("", country, variant);
    else {
      if (country == null)
        country = "";
      if (variant == null)
        locale = new Locale(language, country);
      else
        locale = new Locale(language, country, variant);
    }
    // Locked on the set itself; code changing LOCALES must hold the same lock for this check to
    // hold.
    synchronized(LOCALES) {
      if (! LOCALES.contains(locale))
        throw new InvalidParameterException(
          "LocaleParser:CreateLocale:No locale with language '" + language
          + "', country '" + country + "' and variant '" + variant
          + "' installed");
    }
    return locale;
  }


  /**
   * Returns the value of the [country] parameter from a formatted locale value.
   *@param locale The formatted locale value from which the [country] parameter
   *is to be obtained.<br> 
   *@return String value of the country component.<br> 
   */

  public static String parseCountry(String locale) {
    // Country is fixed at characters 3 and 4, e.g. "en_US" gives "US"; shorter strings give null.
    return 
      locale == null || locale.length() < 5 ? null : locale.substring(3, 5);
  }


  /**
   * Returns the language parameter from the given {@link Locale}
   * specification.<br>
   *@param locale Formatted locale identifier.<br>
   *@return Language value.<br>
   */

  public static String parseLanguage(String locale)
     throws InvalidParameterException {
    // Lengths 1, 3 and 4 have no language, and parseVariant takes the whole string. Length 2 or 5
    // and over gives the first two characters.
    if (locale == null)
      return null;
    else
      switch (locale.length())
        {
        case 0:
          throw new InvalidParameterException(
            "LocaleParser:ParseLanguage:Empty locale");
        case 1:
        case 4:
        case 3:
          return "";
        default:
          return locale.substring(0, 2);
        }
  }


  /**
   * Returns a {@link Map} of tuples of properties grouped by individual
   * {@link Locale} specifications.<br>
   *@param configRef Configuration information from which the {@link Locale}
   *tuples are sought.<br>
   *@param keyLocalePrefix Tuple key prefix, followed by a separator character
   *and the {@link Locale} key.<br>
   *@param type Tuple type following the locale in the key, after a period
   *('.'); the rest of the key after the next period names the property.<br>
   *@return Properties tuples as described above.<br>
   */

   public static Map parseProperties(
     Properties configRef, String keyLocalePrefix, String type) {
     // The key layout is prefix, one unchecked separator, locale, '.', type, '.', name. With
     // prefix "font", "font_en_US.style.size" gives locale en_US, type "style", name "size". Keys
     // with an empty or uninstalled locale are skipped silently.
     Map result = new HashMap();
     int
     indexPeriod,
     indexPeriod1,
     length = keyLocalePrefix.length();
     for (
       Enumeration enumeration = configRef.propertyNames();
       enumeration.hasMoreElements();) {
       String key = (String)enumeration.nextElement();
       if (key.startsWith(keyLocalePrefix)) {
         indexPeriod = key.indexOf('.', length + 1);
         if (indexPeriod >= 0) {
           String language = key.substring(length + 1, indexPeriod);
           try {
             Locale localeTest = LocaleParser.createLocale(language);
             indexPeriod1 = key.indexOf('.', indexPeriod + 1);
             if (indexPeriod1 >= 0) {
               String group = key.substring(indexPeriod + 1, indexPeriod1);
               if (group.equals(type)) {
                  String name = key.substring(indexPeriod1 + 1);
                  String value = configRef.getProperty(key);
                  Properties properties = (Properties)result.get(localeTest);
                  if (properties == null) {
                     properties = new Properties();
                     // Each group also gets a "locale" entry; a property named "locale" replaces
                     // it.
                     properties.put("locale", localeTest.toString());
                     result.put(localeTest, properties);
                  }
                  properties.setProperty(name, value);
               }
             }
           }
           catch (InvalidParameterException ipe) {}
         }
       }
     }
     return result;
   }


  /**
   * Returns the variant parameter from the given {@link Locale}
   * specification.<br>
   *@param locale Formatted locale identifier.<br>
   *@return Variant value.<br>
   */

  public static String parseVariant(String locale) {
    // Lengths 0, 2 and 5 carry no variant; 1, 3 and 4 are all variant. Beyond 6, separators at 2
    // and 5 put the variant at 6: "en_US_WIN" gives "WIN".
    if (locale == null)
      return null;
    else
      switch (locale.length())
        {
        case 0:
        case 2:
        case 5:
          return null;
        case 1:
        case 4:
        case 3:
          return locale;
        case 6:
          return locale.substring(3);
        default:
          return
            locale.charAt(2) == locale.charAt(5)
            ? locale.substring(6) : locale.substring(3);
        }
  }

}
