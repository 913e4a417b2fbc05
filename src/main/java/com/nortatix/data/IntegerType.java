package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Map;

/**
 * Integer type object
 */
public class IntegerType extends SimpleNumberType
{

/**
 * Default Integer type
 */
public static final IntegerType DEFAULT = new IntegerType();

/**
 * Type name.
 */
public static final String TYPENAME="INT";


/**
 * Cunstructs the default Integer type object
 * <p>&nbsp;
 */
public IntegerType()
{
     // TYPENAME is a compile-time constant, so it is already set when the static DEFAULT is built
     // by this constructor. DEFAULT is shared by every IntegerData created without a type, so
     // changing its format or locale affects them all.
     super(TYPENAME, null, null, null, null, null, null);
}

/**
 * Copy Constructor
 */
public IntegerType(IntegerType it)
{
     super(it);
}


/**
 * Cunstructs a type object with a data name.
 * <p>&nbsp;
 *
 * @param dataName
 */
public IntegerType(String dataName)
{
	this(dataName, null, null);
}

/**
 * Cunstructs a type object.
 * <p>&nbsp;
 *
 * @param dataName
 * @param id the unique id of this type
 * @param format format that can be parsed to a number format plus locale
 */
public IntegerType(String dataName, String id, String format)
{
	super(TYPENAME, dataName, id, null, null, null, null);
     setFormat(format);
}

/**
 * Cunstructs a Integer type object.
 * <p>&nbsp;
 *
 * @param dataName
 * @param id the unique id of this type
 * @param metaData meta data holding this, can be null
 * @param locale to use for parsing and formatting, can be null
 * @param pattern
 * @param sample
 */
public IntegerType(String dataName,
                   String id,
                   Map metaData,
                   Locale locale,
                   String pattern,
                   Object sample)
{
     this(TYPENAME, dataName, id, metaData, locale, pattern, sample);
}

/**
 * Cunstructs a type object.
 * <p>&nbsp;
 *
 * @param typeName the subtype's unique type name.
 * @param dataName
 * @param id       the unique id.
 * @param metaData meta metaData this type represents.
 * @param locale
 * @param pattern
 * @param sample
 */
protected IntegerType(String typeName, String dataName, String id, Map metaData, Locale locale,
                      String pattern, Object sample)
{
     super(typeName, dataName, id, metaData, locale, pattern, sample);
}

/**
 * Duplicates this object
 *
 * @return new object
 */
public Dupable dup()
{
     return new IntegerType(this);
}

/**
 * Compares this data type to the given object.
 * <p>&nbsp;
 *
 * @param  o object to compare to this
 * @return true if o is equals to this, otherwise false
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
     else if (o instanceof IntegerType)
     {
          // On top of super.equals, only another IntegerType or subclass matches. A LongType with
          // the same pattern and locale is therefore not equal.
          return true;
     }
     else
     {
          return false;
     }
}

/**
 * Gets the Java sql code of the type
 *
 * @return java.sql.Types.INTEGER
 */
public int getSQLCode()
{
     return Types.INTEGER;
}

/**
 * Cached class of the data value.
 */
static Class integerClass=null;

/**
 * Returns the class of the data value.
 *
 * <p>&nbsp;</p>
 * @return java.lang.Integer
 */
public Class getValueClass()
{
     // Cached in IntegerType's own static field, separate from the Number class cached by
     // FormatType.
     return (IntegerType.integerClass==null) ? (IntegerType.integerClass=IntegerType.classForName("java.lang.Integer")) : IntegerType.integerClass;
}

/**
 * Constructs a IntegerData object from a CallableStatement
 * <p>&nbsp;</p>
 *
 * @param statement to retrieve value from
 * @param index of column to retrieve value from
 * @return the created Data object
 * @exception InvalidDataException if it was not possible to construct a Data object from the given value
 * @exception SQLException if an error occurres when querying the statement
 */
public DataValue toData(CallableStatement statement, int index)
        throws InvalidDataException, SQLException
{
     // getInt returns 0 for SQL NULL, so wasNull decides whether a null value is returned.
     int value = statement.getInt(index);
     return statement.wasNull() ? new IntegerData(this, (Number)null) : new IntegerData(this, value);
}

/**
 * Constructs a IntegerData object from the given value.
 * <p>&nbsp;</p>
 *
 * @param object Integer
 * @return the created Data object
 * @exception InvalidDataException if it was not possible to construct a Data object from the given value
 */
public DataValue toData(Object object) throws InvalidDataException
{
     // A Number is used directly. Any other non-null object is parsed from its toString() with no
     // ParsePosition, and null gives a null-valued IntegerData.
     if(object instanceof Number) return new IntegerData(this, (Number)object);
     else if(object!=null) return toData(object.toString(),null);
     else return new IntegerData(this, null);
}

/**
 * Constructs a value object with the given value
 * <p>&nbsp;
 *
 * @param vString the value in a string. Like 12345
 * @param status status of the parse operation, can be null
 * @return the created value
 * @exception InvalidDataException if the value could not be parsed
 */
public DataValue toData(String vString, ParsePosition status) throws InvalidDataException
{
     // Parsing goes through IntegerData.setValue and so through the type's numberValue, not
     // intValue.
     return new IntegerData(this, vString, status);
}

/**
 * Constructs a IntegerData object from a ResultSet
 * <p>&nbsp;</p>
 *
 * @param set to retrieve value from
 * @param index column to retrieve value from
 * @return the created Data object
 * @exception InvalidDataException if it was not possible to construct a Data object from the given value
 * @exception SQLException if an error occurres when querying the result set
 */
public DataValue toData(ResultSet set, int index)
        throws InvalidDataException, SQLException
{
     // getInt returns 0 for SQL NULL, so wasNull decides whether a null value is returned.
     int value = set.getInt(index);
     return set.wasNull() ? new IntegerData(this, (Number)null) : new IntegerData(this, value);
}

/**
 * Constructs a int value from a string that could be formatted bu the internal
 * <code>Format</code>object (assuming there is one).
 * ParsePosition is used to return the position where an error occurred (if
 * there were any). Indexes starts at 0.
 *
 * @param string string to format
 * @param status status of the parse operation
 * @return the created int
 * @exception InvalidDataException if an error occurs
 */
public int decode(String string, ParsePosition status)
  throws InvalidDataException
{
    // Delegates to intValue, so subclass overrides apply, such as IntegerRangeType's range check.
    return intValue(string, status);
}

/**
 * Formats using the internal <code>Format</code> (assuming there is one).
 *
 * @param value value to format
 * @return string formatted string representation of the data value
 * @exception InvalidDataException if an error occurs
 */
public String encode(int value) throws InvalidDataException
{
    // Delegates to stringValue, so subclass overrides apply here too.
    return stringValue(value);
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
          // Unchecked Error, so callers need no throws clause.
          throw new NoClassDefFoundError(e.getMessage());
     }
}

}
