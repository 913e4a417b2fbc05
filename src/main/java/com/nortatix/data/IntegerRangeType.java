package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.text.ParsePosition;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Integer type object that checks that the value is within a range.
 * <p>The format of this type is like <code>[lower][":"][upper]</code> where lower and upper
 * are to be interpreted as ints. The colon is not mandatory (but must present if upper is). Either lower or upper may
 * be omitted so that the range is open upwards or downwards.</p>
 */
public class IntegerRangeType extends IntegerType
{

/**
 * Type name.
 */
public static final String TYPENAME="INTRANGE";

/**
 * A null bound leaves the range open on that side; with both null, any int is accepted.
 */
private Integer M_lower;
private Integer M_upper;

/**
 * Cunstructs a a type object without name or id.
 * <p>&nbsp;
 */
public IntegerRangeType()
{
     super(TYPENAME, null, null, null, null, null, null);
}

/**
 * Copy Constructor
 */
public IntegerRangeType(IntegerRangeType irt)
{
     super(irt);
     // Integer is immutable, so sharing the bounds with the source is enough.
     M_lower = irt.M_lower;
     M_upper = irt.M_upper;
}

/**
 * Cunstructs a type object with a data name.
 * <p>&nbsp;
 *
 * @param dataName
 */
public IntegerRangeType(String dataName)
{
     this(dataName, null, null);
}

/**
 * Cunstructs a type object.
 * <p>&nbsp;
 *
 * @param dataName
 * @param id the unique id of this type
 * @param format range format [lower][":"][upper]
 */
public IntegerRangeType(String dataName, String id, String format)
{
     super(TYPENAME, dataName, id, null, null, null, null);
     // Uses this class's setFormat, so the format string is read as a range, not as
     // pattern;locale.
     setFormat(format);
}

/**
 * Cunstructs a type object.
 * <p>&nbsp;
 *
 * @param dataName
 * @param id the unique id
 * @param metaData meta data holding this, can be null
 * @param locale to use for parsing and formatting, can be null
 * @param lower
 * @param upper
 */
public IntegerRangeType(String dataName,
                      String id,
                      Map metaData,
                      Locale locale,
                      String pattern,
                      Object sample,
                      Integer lower, Integer upper)
{
     this(TYPENAME,
          dataName,
          id,
          metaData,
          locale,
          pattern,
          sample,lower,upper);
}

/**
 * Cunstructs a type object.
 * <p>&nbsp;
 *
 * @param typeName the subtype's unique type name
 * @param dataName
 * @param id       the unique id
 * @param metaData meta metaData this type represents
 * @param locale
 * @param lower
 * @param upper
 * @param pattern
 * @param sample
 */
protected IntegerRangeType(String typeName, String dataName, String id, Map metaData, Locale locale,
                      String pattern, Object sample,
                      Integer lower, Integer upper)
{
     super(typeName, dataName, id, metaData, locale, pattern, sample);
     M_lower = lower;
     M_upper = upper;
}

/**
 * Duplicates this object
 *
 * @return new object
 */
public Dupable dup()
{
     return new IntegerRangeType(this);
}

/**
 * Checks that the given value is within the range
 *
 * @param value value to check
 * @return value
 * @exception InvalidDataException if the value is outside the range
 */
public int check(int value) throws InvalidDataException
{
     // Both bounds are inclusive. With 1:10, the values 1 and 10 pass and 11 throws, with the
     // value alone as the message.
     if((M_lower!=null && value<M_lower.intValue()) ||
        (M_upper!=null && value>M_upper.intValue()))
     {
          throw new InvalidDataException((new Integer(value)).toString());
     }
     else
     {
          return value;
     }
}

/**
 * Constructs a int from a string that could be formatted bu the internal
 * <code>Format</code>object.
 * The returned in has been checked before it returns.
 *
 * @param string string to format
 * @param status status of the parse operation
 * @return the created int
 * @exception InvalidDataException if an error occurs
 */
public int intValue(String string, ParsePosition status)
  throws InvalidDataException
{
     // The range is checked after parsing here and before formatting in stringValue.
     return check(super.intValue(string,status));
}

/**
 * Gets a string that will format as the given value
 *
 * @param value value to format
 * @return formatted value
 * @exception InvalidDataException if an error occurs
 */
public String stringValue(int value)
        throws InvalidDataException
{
     return super.stringValue(check(value));
}

/**
 * Gets the range format used by this type.
 * <p>&nbsp;
 *
 * @return lower:upper
 */
public String getFormat()
{
     String format;

     // Example: bounds 1 and 10 give "1:10", only 1 gives "1", only 10 gives ":10", and neither
     // gives null.
     if(M_lower!=null)
     {
          format=""+M_lower;
          if(M_upper!=null) format+=":"+M_upper;
     }
     else
     {
          format=(M_upper!=null) ? ":"+M_upper : null;
     }

     return format;
}

/**
 * Sets the format.
 * Invalid numbers are ignored.
 * <p>&nbsp;
 *
 * @param format the value to set
 */
public void setFormat(String format)
{
     // Both bounds are reset first, so a null format leaves the range open.
     M_lower=null;
     M_upper=null;
     if(format!=null)
     {
          // Delimiters come back as tokens, so "5:10" yields "5", ":", "10". Every token after a
          // colon sets the upper bound; "1:2:3" ends with upper bound 3.
          StringTokenizer t=new StringTokenizer(format,":",true);
          boolean lower=true;
          // A non-integer token silently stops parsing. Bounds already read stay, so "5:x" keeps
          // lower bound 5 and no upper bound.
          try
          {
               while(t.hasMoreTokens())
               {
                    String token = t.nextToken();
                    if(token.equals(":")) lower=false;
                    else if(lower) {M_lower = new Integer(token);}
                    else {M_upper = new Integer(token);}
               }
          }
          catch(Exception e) {;}
     }
}

}
