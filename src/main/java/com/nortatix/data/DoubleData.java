package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;

/**
 * A number value held as a Double; other Number types are converted when set through setValue.
 */
public class DoubleData
	extends SimpleNumberValue 
	implements Dupable {

	//==========================================================================
	//	Construction
	//==========================================================================

	public DoubleData() { 
		this(DoubleType.DEFAULT, 0.0); 
	}

	/** The inheritance based copy constructor. */
	public DoubleData(DoubleData doubleData) { 
		// Copies with the clone flag false; dup() passes true.
		super(doubleData, false); 
	}

	/** The inheritance based copy constructor. */
	public DoubleData(DoubleData doubleData, boolean clone) { 
		super(doubleData, clone);
	}

	/**
	 *	Creates a new data value of given type and value. 
	 *@param value new value, not null
	 */ 
	public DoubleData(Number value) {
		super(DoubleType.DEFAULT, value);
	}

	public DoubleData(double value) {
		this(DoubleType.DEFAULT, value);
	}

	//--------------------------------------------------------------------------
	/**
	 * Constructs a value of the given number type.
	 * @param type the number type of the value
	 */ 
	public DoubleData(NumberType type) {
		this(type, 0.0);
	}


	/**
	 *	Creates a new data value of given type and value. 
	 *@param type representation of the value, not null
	 *@param value new value, not null
	 */ 
	public DoubleData(NumberType type, Number value) {	
		super(type, value);
	}

	/**
	 *	Creates a new data value of given type and value. 
	 *@param type representation of the value, not null
	 *@param value new value, not null
	 */ 
	public DoubleData(NumberType type, double value) {
		super(type, new Double(value));
	}

	//--------------------------------------------------------------------------
	/**
	 * Constructs a value of the given number type and external string value.
	 * @param type the number type of the value
	 * @param value the string representation of the value
	 * @param status may be null
	 * @exception InvalidDataException if unable to decode the given string value
	 */ 
	public DoubleData(NumberType type, String value, ParsePosition status) 
		throws InvalidDataException {

		super(type);
		// Parsing runs after super(type), because setValue reads M_type.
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

		double value = M_value.doubleValue();

		// -0.0 stays -0.0 and NaN stays NaN, since both fail the value<0 test.
		return new DoubleData(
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

		double value = M_value.doubleValue();

		return new DoubleData((NumberType)getType(), -value); 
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
		
		// The parse result goes through setValue(Number), so a non-Double result is converted to a
		// Double.
		setValue(M_type.numberValue(value, status));
	}

	//--------------------------------------------------------------------------
	/** {@inheritDoc} */
	public void toStatement(PreparedStatement stmt, int index) 
		throws SQLException {

		if(M_value != null) {
			stmt.setDouble(index, M_value.doubleValue());
		} else {
			// A null value is written as SQL NULL with type DOUBLE.
			stmt.setNull(index, Types.DOUBLE);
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
		return new DoubleData(this, true);
	}

	//==========================================================================
	//  Mutable Interface
	//==========================================================================


	//--------------------------------------------------------------------------
	/**
	 * Sets the internal double float value.
	 * @param value the unsynchronized internal double float value
	 * @exception InvalidDataException if unable to convert the given value
	 */
	public void setValue(double value) 
		throws InvalidDataException { 

		M_value = new Double(value);
	}

	//--------------------------------------------------------------------------
	public void setValue(long value) 
		throws InvalidDataException { 

		// Longs above 2^53 lose precision: 9007199254740993 is stored as 9007199254740992.0.
		M_value = new Double(value);
	}

	//--------------------------------------------------------------------------
	/**
	 * Sets the internal value without synchronization.
	 * @param value the unsynchronized internal double float value
	 * @exception InvalidDataException if unable to convert the given value
	 */
	public void setValue(Number value) 
		throws InvalidDataException { 

		if (value instanceof Double) {
			// A Double is kept as the same instance; null clears the value.
			M_value = value;
		} else if (value != null) {
			M_value = new Double(value.doubleValue());
		} else {
			M_value = null;
		}
	}
}
