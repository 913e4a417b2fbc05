package com.nortatix.data;

import com.nortatix.core.Strings;
import com.nortatix.text.BetterDecimalFormat;

import java.text.Format;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Map;

/**
 * SimpleNumberType is a simple number type. No unit is defined here,
 * numbers abstracted by this type are just dimensionless.
 */
public abstract class SimpleNumberType extends FormatType implements NumberType
{
  /**
   * Duplicates given number type.
   */
  protected SimpleNumberType(SimpleNumberType snt)
  { super(snt); }

  /**
   * Initialize dimension-less number type.
   *
   * @param typeName      Name of the type.
   * @param dataName      Name of the data.
   * @param id            Identifier for this type.
   * @param metaData      Meta data.
   * @param locale        Locale to use for type.
   * @param pattern       Format pattern to use (see {@link java.text.DecimalFormat}).
   * @param sample        A sample number used for format.
   */
  protected SimpleNumberType(String typeName, String dataName, String id, Map metaData, Locale locale, String pattern, Object sample)
  {
    super(typeName,dataName,id,metaData,locale,pattern,sample); 
  }

  /**
   * Creates a number formatter instance. Uses a BetterDecimalFormat if a non-empty
   * pattern has been specified in constructor. Otherwise a NumberFormat for
   * M_locale is used, if M_locale is set.
   *
   * @return Null iff format remains undefined.
   */
  protected Format createFormatter()
  {
    NumberFormat format;

    if (M_pattern != null && M_pattern.length() > 0)
    {
      // The default locale is only used together with a pattern. With neither pattern nor locale
      // this returns null, and callers fall back on their own defaults.
      Locale locale = M_locale != null ? M_locale : DEFAULT_LOCALE;

      format = new BetterDecimalFormat(locale,M_pattern);

      // The sample's magnitude picks an exponent hint that is always a multiple of 3.
      if (M_sample != null && M_sample instanceof Number)
      {
        double scale = Math.abs(((Number)M_sample).doubleValue());
        double log10 = Math.log(scale)/Math.log(10.0);

        // The int cast below truncates toward zero; shifting negative logarithms down by 2 lets
        // small samples reach a negative multiple of 3. Example: sample 0.002 gives log10 -2.70,
        // shifted -4.70, /3 = -1.57, truncated -1, hint -3. Sample 12345 gives 4.09, /3 = 1.36,
        // hint 3. Sample 0.5 gives hint 0.
        if (log10 < 0.0) log10 -= 2;

        int exp = 3*(int)(log10/3.0);

        // A zero sample has no magnitude, so it gives no hint.
        if (scale > 0.0) ((BetterDecimalFormat)format).setExponentHint(exp);
      }
    }
    else if (M_locale != null)
    {
      format = NumberFormat.getInstance(M_locale);
    }
    else format = null;

    return format;
  }

  /**
   * Returns a byte obtained by parsing a Number contained in given
   * string using this type's Format. See {@link #numberValue(String,java.text.ParsePosition)}.
   */
  public byte byteValue(String value, ParsePosition status) throws InvalidDataException
  { return nonNullNumberValue(value,status).byteValue(); }

  /**
   * Returns a double obtained by parsing a Number contained in given
   * string using this type's Format. See {@link #numberValue(String,java.text.ParsePosition)}.
   */
  public double doubleValue(String value, ParsePosition status) throws InvalidDataException
  { return nonNullNumberValue(value,status).doubleValue(); }

  /**
   * Returns a float obtained by parsing a Number contained in given
   * string using this type's Format. See {@link #numberValue(String,java.text.ParsePosition)}.
   */
  public float floatValue(String value, ParsePosition status) throws InvalidDataException
  { return nonNullNumberValue(value,status).floatValue(); }

  /**
   * Returns an integer obtained by parsing a Number contained in given
   * string using this type's Format. See {@link #numberValue(String,java.text.ParsePosition)}.
   */
  public int intValue(String value, ParsePosition status) throws InvalidDataException
  { return nonNullNumberValue(value,status).intValue(); }

  /**
   * Returns a long integer obtained by parsing a Number contained in given
   * string using this type's Format. See {@link #numberValue(String,java.text.ParsePosition)}.
   */
  public long longValue(String value, ParsePosition status) throws InvalidDataException
  { return nonNullNumberValue(value,status).longValue(); }

  /**
   * Returns a number parsed from parameter, starting at the index of status,
   * using this type's format (or a default number format if none is defined).
   * If parsing fails, the head of the string is trimmed and parsing is retried.
   *
   * @return Null iff the string is null or start index is at or after the end of the string.
   * @throws InvalidDataException If the string can't be parsed.
   */
  public Number numberValue(String stringValue, ParsePosition status) throws InvalidDataException
  {
    if (stringValue == null) return null;

    // Parsing starts at the status index, or at 0 without a status.
    int index = status != null ? status.getIndex() : 0;
    int length = stringValue.length();

    // An empty remainder gives null rather than an exception.
    if (length <= index) return null;

    // Format

    Format format = getFormatter();

    if (format == null) format = NumberFormat.getNumberInstance(DEFAULT_LOCALE);

    // Created only after the start index is read; the parse below advances it.
    if (status == null) status = new ParsePosition(0);

    // Parse number

    Number result;

    try
    {
      // A failing parse may return null or throw; both lead to the retry. A format producing a
      // non-Number also ends there through the cast.
      result = (Number)format.parseObject(stringValue,status);

      // Trailing characters are tolerated: "12abc" yields 12 with a warning, not an error.
      if (result != null && status.getIndex() != length)
      { System.err.println(
          "SimpleNumberType:numberValue:Warning:Interpreted only "+
          (status.getIndex()-index)+" first characters from '"+stringValue.substring(index)+"', "+
          "and got '"+result+"' (wrong locale?)"); }
    }
    catch (Exception e)
    { result = null; }

    // If failed, trim head of string and retry

    if (result == null)
    {
      // The retry parses the same string from the position trimHead returns. The warnings still
      // count characters from the original start index.
      status = Strings.trimHead(stringValue,status);

      try
      {
        result = (Number)format.parseObject(stringValue,status);

        // Sends a null retry result into the catch block so it is reported as
        // InvalidDataException.
        if (result == null) throw new Exception();

        if (status.getIndex() != length)
        { System.err.println(
          "SimpleNumberType:numberValue:Warning:Interpreted only "+
          (status.getIndex()-index)+" first characters from '"+stringValue.substring(index)+"', "+
          "and got '"+result+"' (wrong locale?)"); }
      }
      catch (Exception e)
      {
        // Records where the retry stopped as the error index for the caller.
        if (status != null)
        { status.setErrorIndex(status.getIndex()); }

        throw new InvalidDataException(
          "SimpleNumberType:numberValue:Unable to parse '"+stringValue+
          "' ("+status+") with format '"+getFormat()+"':"+Strings.toString(e));
      }
    }

    return result;
  }

  /**
   * Returns a short integer obtained by parsing a Number contained in given
   * string using this type's Format. See {@link #numberValue(String,java.text.ParsePosition)}.
   */
  public short shortValue(String value, ParsePosition status) throws InvalidDataException
  { return nonNullNumberValue(value,status).shortValue(); }

  /**
   * Returns the number that numberValue parses, and refuses the null that an empty remainder
   * gives, for the primitive parsers above.
   */
  private Number nonNullNumberValue(String value, ParsePosition status) throws InvalidDataException
  {
    Number number = numberValue(value,status);
    if (number == null)
      throw new InvalidDataException("SimpleNumberType:numberValue:No number in '"+value+"'");
    return number;
  }

  /**
   * Returns given byte as a String formated using a Byte
   * constructed with parameter and this type's Format.
   * Fails if the type's Format is invalid.
   */
  public String stringValue(byte value) throws InvalidDataException
  {
    Format format = getFormatter();
    // Without a formatter, plain toString output is used; every stringValue overload below has the
    // same fallback.
    return (format != null) ? format.format(new Byte(value)) : new Byte(value).toString();
  }

  /**
   * Returns given double as a String formated using a Double
   * constructed with parameter and this type's Format.
   * Fails if the type's Format is invalid.
   */
  public String stringValue(double value) throws InvalidDataException
  {
    Format format = getFormatter();
    return (format != null) ? format.format(new Double(value)) : new Double(value).toString();
  }

  /**
   * Returns given float as a String formated using a Float
   * constructed with parameter and this type's Format.
   * Fails if the type's Format is invalid.
   */
  public String stringValue(float value) throws InvalidDataException
  {
    Format format = getFormatter();
    return (format != null) ? format.format(new Float(value)) : new Float(value).toString();
  }

  /**
   * Returns given integer as a String formated using a Integer
   * constructed with parameter and this type's Format.
   * Fails if the type's Format is invalid.
   */
  public String stringValue(int value) throws InvalidDataException
  {
    Format format = getFormatter();
    return (format != null) ? format.format(new Integer(value)) : new Integer(value).toString();
  }

  /**
   * Returns given long as a String formated using a Long
   * constructed with parameter and this type's Format.
   * Fails if the type's Format is invalid.
   */
  public String stringValue(long value) throws InvalidDataException
  {
    Format format = getFormatter();
    return (format != null) ? format.format(new Long(value)) : new Long(value).toString();
  }

  /**
   * Returns given short as a String formated using a Short
   * constructed with parameter and this type's Format.
   * Fails if the type's Format is invalid.
   */
  public String stringValue(short value) throws InvalidDataException
  {
    Format format = getFormatter();
    return (format != null) ? format.format(new Short(value)) : new Short(value).toString();
  }

  /**
   * Returns given Number as a String formated using this type's Format.
   * Fails if the type's Format is invalid.
   */
  public String stringValue(Number value) throws InvalidDataException
  {
    Format format = getFormatter();
    return (format != null) ? format.format(value) : value.toString();
  }

  /**
   * Returns parameter unchanged.
   */
  public byte byteValue(byte value)
  { return value; }

  /**
   * Returns parameter unchanged.
   */
  public double doubleValue(double value)
  { return value; }

  /**
   * Returns parameter unchanged.
   */
  public float floatValue(float value)
  { return value; }

  /**
   * Returns parameter unchanged.
   */
  public int intValue(int value)
  { return value; }

  /**
   * Returns parameter unchanged.
   */
  public long longValue(long value)
  { return value; }

  /**
   * Returns parameter unchanged.
   */
  public short shortValue(short value)
  { return value; }

  /**
   * Returns a DoubleData.
   */
  public DataValue zero()
  { return new DoubleData(this); }
}
