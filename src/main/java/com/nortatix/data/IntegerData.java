package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;

/**
 * Integer object
 */
public class IntegerData extends SimpleNumberValue implements Dupable
{

/**
 * Constructs a new instance of this class.
 * <p>&nbsp;
 *
 */
public IntegerData()
{
     // The default value is 0, not null, under the shared IntegerType.DEFAULT.
     this(IntegerType.DEFAULT,0);
}


/**
 * Copy constructor
 */
public IntegerData(IntegerData data)
{
     // Passes copyValue as false, unlike dup(), which passes true.
     super(data,false);
}

/**
 * Copy constructor
 */
public IntegerData(IntegerData data, boolean copyValue)
{
     super(data,copyValue);
}

/**
 * Constructs a data object with the given value.
 * The data type is DEFAULT.
 * <p>&nbsp;</p>
 *
 * @param value the value
 */
public IntegerData(Number value)
{
     super(IntegerType.DEFAULT, value);
}

/**
 * Constructs a data object with the given value.
 * The data type is DEFAULT.
 * <p>&nbsp;</p>
 *
 * @param value the value
 */
public IntegerData(int value)
{
     this(IntegerType.DEFAULT, value);
}


/**
 * Constructs a zero valued data object with the given type.
 *
 * <p>&nbsp;</p>
 * @param type type
 */
public IntegerData(NumberType type)
{
     this(type,0);
}

/**
 * Constructs a data object with the given type and value.
 *
 * <p>&nbsp;</p>
 * @param type type
 * @param value the value
 */
public IntegerData(NumberType type, Number value)
{
     super(type, value);
}

/**
 * Constructs a data object with the given type and value.
 *
 * <p>&nbsp;</p>
 * @param type type
 * @param value the value
 */
public IntegerData(NumberType type, int value)
{
     super(type, new Integer(value));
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
public IntegerData(NumberType type, String value, ParsePosition status)
    throws InvalidDataException
{
    super(type);
    // setValue(String, ParsePosition) is dispatched to the runtime class, so a subclass override
    // runs here.
    setValue(value, status);
}

/**
 * Gets the absolute value of this object.
 * Should not change this object.
 * <b>Warning:</b>This and the returned object should not be threadsafe.
 * <p>&nbsp;</p>
 * @return the absolute value
 * @exception InvalidDataException if an error occurs
 */
public DataValue abs() throws InvalidDataException
{
     // A null value returns a copy of this, not this. Math.abs(Integer.MIN_VALUE) is still
     // Integer.MIN_VALUE, since 2147483648 does not fit in an int.
     return isNull() ? (DataValue)dup() : getType().toData(new Integer(Math.abs(M_value.intValue())));
}

/**
 * Negates this object.
 * Should not change this object.
 * <b>Warning:</b>This and the returned object should not be threadsafe.
 * <p>&nbsp;</p>
 * @return -this
 * @exception InvalidDataException if an error occurs
 */
public DataValue negate() throws InvalidDataException
{
     // Going through getType().toData keeps this type on the result. Negating Integer.MIN_VALUE
     // yields Integer.MIN_VALUE.
     return isNull() ? (DataValue)dup() : getType().toData(new Integer(-M_value.intValue()));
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
	// Casts the type to SimpleNumberType; a type of any other class throws ClassCastException
	// here.
	setValue(((SimpleNumberType)M_type).numberValue(vString, status));
}

/**
 * Sets the data into the <code>PreparedStatement</code> at the given index.
 *
 * @param statement the <code>PreparedStatement</code>
 * @param index the index
 * @exception SQLException if an occurs when setting data into the statement
 */
public void toStatement(PreparedStatement statement, int index)
        throws SQLException
{
     if(M_value!=null)
     {
          statement.setInt(index,M_value.intValue());
     }
     else
     {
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
     return new IntegerData(this, true);
}

/**
 * Set the double value
 */
public void setValue(double value) throws InvalidDataException
{
     // The range check comes before the cast, and the cast truncates toward zero: 3.9 becomes 3
     // and -3.9 becomes -3. NaN fails both comparisons and is stored as 0.
     if(value>Integer.MAX_VALUE || value<Integer.MIN_VALUE)
     {
          throw new InvalidDataException("IntegerData:setValue:double value '"+
               value+"' can not be represented as int");
     }
     else
     {
          M_value = new Integer((int)value);
     }

}

/**
 * Set the int value
 */
public void setValue(int value) throws InvalidDataException
{
	M_value = new Integer(value);
}

/**
 * Set the long value
 */
public void setValue(long value) throws InvalidDataException
{
     // Checked first because the cast would wrap: 2147483648L would become -2147483648.
     if(value>Integer.MAX_VALUE || value<Integer.MIN_VALUE)
     {
          throw new InvalidDataException("IntegerData:setValue:long value '"+
               value+"' can not be represented as int");
     }
     else
     {
          M_value = new Integer((int)value);
     }
}

/**
 * Set the Number value
 */
public void setValue(Number value) throws InvalidDataException
{
     // An Integer is kept as is. Other Numbers go through intValue(), so 2.7 becomes 2 and a Long
     // of 4294967297 becomes 1.
     if(value instanceof Integer)
     {
          M_value = value;
     }
     else if(value!=null)
     {
          M_value = new Integer(value.intValue());
     }
     else
     {
     	M_value = null;
     }
}

}
