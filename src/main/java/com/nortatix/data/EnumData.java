package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.text.ParsePosition;

//==============================================================================

/** Base class for discrete machine values translated to descriptive text, such
 *  as state values.
 */
public class EnumData extends FloatData {
	//--------------------------------------------------------------------------
	//	Construction
	//--------------------------------------------------------------------------

	/** The inheritance based copy constructor. */
	public EnumData(EnumData enumData) { 
		super(enumData, false); 
	}

	/** The inheritance based copy constructor. */
	public EnumData(EnumData enumData, boolean clone) { 
		super(enumData, clone);
	} 

	/**
	 * Constructs a zero index value of the given enumeration type.
	 * @param type the state type of the value
	 */
   	public EnumData(EnumType type) {
		// Index 0 is used without checking whether the type defines a value for it.
		this(type, 0);
	}

	/**
	 * Constructs a value of the given enumeration type.
	 * @param type the state type of the value
	 * @param value the initial value, may be null
	 */ 
	public EnumData(EnumType type, Number value) {
		super(type, value);	   
	}

	/**
	 * Constructs a value of the given enumeration type.
	 * @param type the state type of the value
	 * @param index the value integer index
	 */ 
	public EnumData(EnumType type, float index) {
		super(type, index);	   
    }

	/**
	 * Constructs a value of the given enumeration type.
	 * @param type the state type of the value
	 * @param index the value integer index
	 */ 
	public EnumData(EnumType type, int index) {
		// The index is stored as a float, so ints above 2^24 round: 16777217 becomes 16777216.
		this(type, (float)index);
	}

	//--------------------------------------------------------------------------
	/**
	 * Constructs a value of the given enumeration type and external string value.
	 * @param type the state type of the value
	 * @param value the string representation of the value
	 * @param status may be null
	 * @exception InvalidDataException if unable to decode the given string value
	 */ 
	public EnumData(EnumType type, String value, ParsePosition status) 
		throws InvalidDataException {

		super(type);
		// setValue runs after super(type), so the type used for parsing is already in place.
		setValue(value, status);
	}

	//==========================================================================
	//	Cloneable Interface
	//==========================================================================

	/**
	 * Creates a deep copy.
	 * @return the cloned copy
	 */
	public Dupable dup() {
		return new EnumData(this, true);
	}
}
