package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;

/**
 * Long integer object
 */
public class LongData extends SimpleNumberValue implements Dupable
{

/**
 * Constructs a data object with a default <code>LongType</code> and a zero value.
 * <p>
 * &nbsp;
 */
public LongData()
{
     // The default value is 0 under the shared LongType.DEFAULT.
     this(LongType.DEFAULT, 0);
}


/**
 * Copy constructor
 */
public LongData(LongData data)
{
     // Passes copyValue as false; dup() below uses this constructor.
     super(data,false);
}

/**
 * Copy constructor
 */
public LongData(LongData data, boolean copyValue)
{
     super(data,copyValue);
}

/**
 * Constructs a data object with the given value.
 * The data type is DEFAULT.
 * <p>&nbsp;
 *
 * @param value the value
 */
public LongData(Number value) 
{
     super(LongType.DEFAULT, value);
}

/**
 * Constructs a data object with the given value.
 * The data type is DEFAULT.
 * <p>&nbsp;
 *
 * @param value the value
 */
public LongData(long value) 
{
     this(LongType.DEFAULT,value);
}


/**
 * Constructs a LongData object with a zero value and a <code>NumberType</code> instance.
 * <p>&nbsp;
 *
 * @param type type
 */
public LongData(NumberType type)
{
     this(type,0);
}

/**
 * Constructs a LongData object with the given value and a <code>NumberType</code> instance.
 *
 * <p>&nbsp;</p>
 * @param type type
 * @param value the value
 */
public LongData(NumberType type, Number value) 
{
     super(type, value);
}

/**
 * Constructs a Long data object with the given value and a <code>NumberType</code> instance.
 *
 * <p>&nbsp;</p>
 * @param type type
 * @param value the value
 */
public LongData(NumberType type, long value) 
{
     super(type, new Long(value));
}

/**
 * Constructs a data object with the given type and value.
 *
 * <p>&nbsp;</p>
 * @param type type of this data object.
 * @param value the parseable value.
 * @param status status of the parse operation.
 * @exception InvalidDataException if any of the parameters are invalid
 */
public LongData(LongType type, String value, ParsePosition status) 
    throws InvalidDataException
{
    super(type);
    // Dispatched to the runtime class's setValue override.
    setValue(value, status);
}

/**
 * Gets the absolute value of this object.
 * Should not change this object.
 * <b>Warning:</b>This and the returned object should not be threadsafe.
 * <p>&nbsp;
 * @return the absolute value
 * @exception InvalidDataException if an error occurs 
 */
public DataValue abs() throws InvalidDataException 
{
     if(isNull()) return (DataValue)dup();
     else 
     {
          long value = M_value.longValue();
          // Keeps the type as a NumberType, so any NumberType this object was built with is kept.
          // Long.MIN_VALUE has no positive counterpart, so its absolute
          // value stays Long.MIN_VALUE.
          return new LongData((NumberType)getType(),(value<0) ? -value : value);
     }
}

/**
 * Negates this object.
 * Should not change this object.
 * <b>Warning:</b>This and the returned object should not be threadsafe.
 * <p>&nbsp;
 * @return -this
 * @exception InvalidDataException if an error occurs 
 */
public DataValue negate() throws InvalidDataException 
{
     if(isNull()) return (DataValue)dup();
     else 
     {
          long value = M_value.longValue();
          // Same cast as abs. Negating Long.MIN_VALUE yields Long.MIN_VALUE.
          return new LongData((NumberType)getType(),-value);
     }
}

/**
 * Sets M_value by parsing a string.
 *
 * @param vString the string that contains the value like 12345 , string that
 * can be parsed by the type parser.
 * @param status
 * @exception InvalidDataException if an error occurs.
 */
public void setValue(String vString, ParsePosition status)
        throws InvalidDataException
{
	// Requires a SimpleNumberType; any other type throws ClassCastException.
	setValue(((SimpleNumberType)M_type).numberValue(vString, status));
}

/**
 * Sets the data into the <code>PreparedStatement</code> at the given index.
 *
 * @param statement the <code>PreparedStatement</code>
 * @param index the index
 * @exception SQLException if an error occurs when setting data into the statement
 */
public void toStatement(PreparedStatement statement, int index)
        throws SQLException
{
     if(M_value!=null)
     {
          statement.setLong(index,M_value.longValue());
     }
     else
     {
          // A null value is bound as SQL NULL with Types.INTEGER.
          statement.setNull(index,Types.INTEGER);
     }
}

/**
 * Gets object instance of this object
 *
 * @return object
 */
public Dupable dup()
{
     // Uses the one-argument copy constructor, which passes copyValue as false, unlike
     // IntegerData.dup().
     return new LongData(this);
}

/**
 * Set the double value
 */
public void setValue(double value) throws InvalidDataException 
{
     // Long.MAX_VALUE converts to the double 2^63, so exactly 2^63 passes this check and the cast
     // clamps it to Long.MAX_VALUE. NaN passes and is stored as 0, and fractions truncate toward
     // zero.
     if(value>Long.MAX_VALUE || value<Long.MIN_VALUE)
     {
          throw new InvalidDataException("LongData:setValue:double value '"+
               value+"' can not be represented as long");
     }
     else
     {
          M_value = new Long((long)value);
     }

}

/**
 * Set the value
 */
public void setValue(long value) throws InvalidDataException 
{
     M_value = new Long(value);
}

/**
 * Set the Number
 */
public void setValue(Number value) throws InvalidDataException 
{
     // A Long is kept as is. Other Numbers go through longValue(), so 2.7 becomes 2.
     if(value instanceof Long)
     {
          M_value = value;
     }
     else if(value!=null)
     {
          M_value = new Long(value.longValue());
     }
     else
     {
     	M_value = null;
     }
}

}
