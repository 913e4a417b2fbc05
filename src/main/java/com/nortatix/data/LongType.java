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
 * Long integer type object
 */
public class LongType extends SimpleNumberType
{

/**
 * Default Long type
 */
public static final LongType DEFAULT = new LongType();

/**
 * Type name.
 */
public static final String TYPENAME="LONG";


/**
 * Cunstructs the default Long type object
 * <p>&nbsp;
 */
public LongType()
{
     // TYPENAME is a compile-time constant, so it is already set when the static DEFAULT is built
     // here. DEFAULT is shared by every LongData created without a type, so changing its format or
     // locale affects them all.
     super(TYPENAME, null, null, null, null, null, null);
}

/**
 * Copy Constructor
 */
public LongType(LongType it)
{
     super(it);
}


/**
 * Cunstructs a type object with a data name.
 * <p>&nbsp;
 *
 * @param dataName
 */
public LongType(String dataName)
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
public LongType(String dataName, String id, String format)
{
	super(TYPENAME, dataName, id, null, null, null, null);
     setFormat(format);
}

/**
 * Cunstructs a Long type object.
 * <p>&nbsp;
 *
 * @param dataName
 * @param id the unique id of this type
 * @param metaData meta data holding this, can be null
 * @param locale to use for parsing and formatting, can be null
 * @param pattern
 * @param sample
 */
public LongType(String dataName,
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
protected LongType(String typeName, String dataName, String id, Map metaData, Locale locale,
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
     return new LongType(this);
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
     else if (o instanceof LongType)
     {
          // On top of super.equals, only another LongType or subclass matches. An IntegerType with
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
static Class longClass=null;

/**
 * Returns the class of the data value.
 *
 * <p>&nbsp;</p>
 * @return java.lang.Long
 */
public Class getValueClass()
{
     // Cached in LongType's own static field, separate from the classes cached by FormatType and
     // IntegerType.
     return (LongType.longClass==null) ? (LongType.longClass=LongType.classForName("java.lang.Long")) : LongType.longClass;
}

/**
 * Constructs a LongData object from a CallableStatement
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
     // getLong returns 0 for SQL NULL, so wasNull decides whether a null value is returned.
     long value = statement.getLong(index);
     return statement.wasNull() ? new LongData(this, (Number)null) : new LongData(this, value);
}

/**
 * Constructs a LongData object from the given value.
 * <p>&nbsp;</p>
 *
 * @param object Long
 * @return the created Data object
 * @exception InvalidDataException if it was not possible to construct a Data object from the given value
 */
public DataValue toData(Object object) throws InvalidDataException 
{
     // A Number is used directly. Any other non-null object is parsed from its toString() with no
     // ParsePosition, and null gives a null-valued LongData.
     if(object instanceof Number) return new LongData(this, (Number)object);
     else if(object!=null) return toData(object.toString(),null);
     else return new LongData(this, null);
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
     // Parsing goes through LongData.setValue and so through the type's numberValue, not
     // longValue.
     return new LongData(this, vString, status);
}

/**
 * Constructs a LongData object from a ResultSet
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
     // getLong returns 0 for SQL NULL, so wasNull decides whether a null value is returned.
     long value = set.getLong(index);
     return set.wasNull() ? new LongData(this, (Number)null) : new LongData(this, value);
}

/**
 * Constructs a long value from a string that could be formatted bu the internal
 * <code>Format</code>object (assuming there is one).
 * ParsePosition is used to return the position where an error occurred (if
 * there were any). Indexes starts at 0.
 *
 * @param string string to format
 * @param status status of the parse operation
 * @return the created long
 * @exception InvalidDataException if an error occurs
 */
public long decode(String string, ParsePosition status)
  throws InvalidDataException
{
    // Delegates to longValue, so any subclass override takes effect.
    return longValue(string, status);
}

/**
 * Formats using the internal <code>Format</code> (assuming there is one).
 *
 * @param value value to format
 * @return string formatted string representation of the data value
 * @exception InvalidDataException if an error occurs
 */
public String encode(long value) throws InvalidDataException
{
    // Delegates to stringValue, so any subclass override takes effect.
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
