package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;

//==============================================================================

public class FloatData 
	extends SimpleNumberValue {

	//==========================================================================
	//	Construction
	//==========================================================================

	public FloatData() { 
		this(FloatType.DEFAULT, 0.0f); 
	}

	/** The inheritance based copy constructor. */
	public FloatData(FloatData floatData) { 
		super(floatData, false); 
	}

	/** The inheritance based copy constructor. */
	public FloatData(FloatData floatData, boolean clone) { 
		super(floatData, clone);
	}

	/**
	 *	Creates a new data value of given type and value. 
	 *@param value new value, not null
	 */ 
	public FloatData(Number value) {
		super(FloatType.DEFAULT, value);
	}

	public FloatData(float value) {
		this(FloatType.DEFAULT, value);
	}

	//--------------------------------------------------------------------------
	/**
	 * Constructs a value of the given number type.
	 * @param type the number type of the value
	 */ 
	public FloatData(NumberType type) {
		this(type, 0.0f);
	}

	/**
	 *	Creates a new data value of given type and value. 
	 *@param type representation of the value, not null
	 *@param value new value, not null
	 */ 
	public FloatData(NumberType type, Number value) {	
		super(type, value);
	}

	/**
	 *	Creates a new data value of given type and value. 
	 *@param type representation of the value, not null
	 *@param value new value, not null
	 */ 
	public FloatData(NumberType type, float value) {
		super(type, new Float(value));				
	}

	//--------------------------------------------------------------------------
	/**
	 * Constructs a value of the given float type and external string value.
	 * @param type the float type of the value
	 * @param value the string representation of the value
	 * @param status may be null
	 * @exception InvalidDataException if unable to decode the given string value
	 */ 
	public FloatData(FloatType type, String value, ParsePosition status) 
		throws InvalidDataException {

		super(type);
		// Parsing runs after super(type), because setValue casts and reads M_type.
		setValue(value, status);
	}

	//==========================================================================
	//	Operations
	//==========================================================================

	/** {@inheritDoc} */
	public DataValue abs() 
		throws InvalidDataException { 

		if (isNull()) {
			return (DataValue)dup();
		}

		// Same sign handling as in DoubleData: -0.0f and NaN come back unchanged.
		float value = M_value.floatValue();

		return new FloatData(
			(NumberType)getType(), (value<0 ? -value : value)
		); 
	} 

	//--------------------------------------------------------------------------
	/**
	 * Gets the format used to present the internal value.
	 * @return the format
	 */ 
	public String getFormat() { 
		return getFormat(doubleValue()); 
	}

	//--------------------------------------------------------------------------
	/** {@inheritDoc} */
	public DataValue negate()
		throws InvalidDataException { 

		if(isNull()) {
			return (DataValue)dup();
		}

		float value = M_value.floatValue();

		return new FloatData((NumberType)getType(), -value); 
	}

	//--------------------------------------------------------------------------
	/**
	 * Sets the value by converting from an external value string.
	 * @param value the value string to convert
	 * @param status may be null
	 * @exception InvalidDataException if unable to convert or synchronize the 
	 *                                 given value
	 * @see Type#toData(String,java.text.ParsePosition)
	 */ 
	public void setValue(String value, ParsePosition status) 
		throws InvalidDataException { 
		
		// The cast requires the type to be a SimpleNumberType. The parse result is converted to a
		// Float by setValue(Number).
		setValue(((SimpleNumberType)M_type).numberValue(value, status));
	}

	//--------------------------------------------------------------------------
	/** {@inheritDoc} */
	public void toStatement(PreparedStatement stmt, int index) 
		throws SQLException {

		if(M_value != null) {
			stmt.setFloat(index, M_value.floatValue());
		} else {
			// A null value is written as SQL NULL with type FLOAT.
			stmt.setNull(index, Types.FLOAT);
		}
	}

	//==========================================================================
	//  Cloneable Interface
	//==========================================================================

	/**
	 * Creates a deep copy.
	 * @return the cloned copy
	 */
	public Dupable dup() {
		return new FloatData(this, true);
	}

	//==========================================================================
	//  Mutable Interface
	//==========================================================================


	//--------------------------------------------------------------------------
	/**
	 * Sets the internal float value.
	 * @param value the unsynchronized internal float value
	 * @exception InvalidDataException if unable to convert the given value
	 */
	public void setValue(float value) 
		throws InvalidDataException { 

		M_value = new Float(value);
	}

	//--------------------------------------------------------------------------
	public void setValue(double value) 
		throws InvalidDataException { 

		// Rejects magnitudes above Float.MAX_VALUE, including both infinities. NaN passes because
		// every comparison with it is false. Tiny values are not rejected and may round to zero:
		// 1e-50 becomes 0.0f.
		if (value > (double)Float.MAX_VALUE || 
		    value < -(double)Float.MAX_VALUE) {

			throw new InvalidDataException("FloatData:setValue:double value '"+
			                               value+
			                               "' can not be represented as float");
		}

		M_value = new Float((float)value);
	}

	//--------------------------------------------------------------------------
	public void setValue(long value) 
		throws InvalidDataException { 

		// Longs above 2^24 lose precision: 16777217 becomes 16777216.0f.
		M_value = new Float(value);
	}

	//--------------------------------------------------------------------------
	/**
	 * Sets the internal value without synchronization.
	 * @param value the unsynchronized internal float value
	 * @exception InvalidDataException if unable to convert the given value
	 */
	public void setValue(Number value) 
		throws InvalidDataException { 

		if (value instanceof Float) {
			// A Float is kept as the same instance; null clears the value.
			M_value = value;
		} else if (value != null) {
			// No range check here: a Double of 1e39 becomes Float infinity instead of raising
			// InvalidDataException.
			M_value = new Float(value.floatValue());
		} else {
			M_value = null;
		}
	}
}
