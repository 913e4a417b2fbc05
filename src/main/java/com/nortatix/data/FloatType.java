package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Map;

//==============================================================================

public class FloatType extends SimpleNumberType {
	//--------------------------------------------------------------------------
	//	Construction
	//--------------------------------------------------------------------------

	public FloatType() {
		// Builds the unnamed instance used for DEFAULT, with no id, metadata, locale, pattern or
		// default value.
		super(TYPENAME, null, null, null, null, null, null);
	}


	/** The inheritance based copy constructor. */
	public FloatType(FloatType floatType) {
		super(floatType);
	}

	//--------------------------------------------------------------------------
	/** 
	 *	Constructs a float number for a value with the given name. 
	 *@param name what the data represents
	 */	
	public FloatType(String name) {
		this(name, null, null);
	}
	
	/** 
	 *	Constructs a float number for a value with the given name. 
	 *@param name what the data represents
	 *@param id the identifying name
	 *@param format the value formatting string
	 *@see FormatDecoder#AMPERSAND_DECODER
	 *@see FormatDecoder#HTML_DECODER
	 *@see FormatDecoder#INTERPRETER_DECODER
	 */	
	public FloatType(String name, String id, String format) {
		super(TYPENAME, name, id, null, null, null, null);
		setFormat(format);
	}
	
	/** 
	 *	Constructs a float number for a value with the given name.
	 *@param name what the data represents
	 *@param id the identifying name
     *@param metaData optional meta data, null for no meta data
     *@param locale the locale that defines the display data formats
     *@param pattern format pattern 
     *@param defaultValue default value, null for none
	 */	
	public FloatType(String name, String id, Map metaData, Locale locale, 
	                 String pattern, Object defaultValue) {

		this(TYPENAME, name, id, metaData, locale, pattern, defaultValue);
	}
	
	//--------------------------------------------------------------------------
	/** 
	 *	Constructs a float number for a value with the given name.
	 *@param typeName name of data type
	 *@param name what the data represents
	 *@param id the identifying name
     *@param metaData optional meta data, null for no meta data
     *@param locale the locale that defines the display data formats
     *@param pattern format pattern 
     *@param defaultValue default value, null for none
	 */	
	protected FloatType(String typeName, String name, String id, 
	                    Map metaData, Locale locale, String pattern, 
	                    Object defaultValue) {

        super(typeName, name, id, metaData, locale, pattern, defaultValue);
	}
	
	//==========================================================================
	//	Operations
	//==========================================================================

	public Dupable dup() {
		return new FloatType(this);
	}
	
	//--------------------------------------------------------------------------
	/** Tests for the same definition. */
	public boolean equals(Object val) {
		if (this == val) {
			return true;
		}			
		// Instances of FloatType subclasses, EnumType among them, also pass, so this only requires
		// the other side to be at least a FloatType.
		return super.equals(val) && val instanceof FloatType;	
	}

	//--------------------------------------------------------------------------
	//	Mapping Database types
	//--------------------------------------------------------------------------

	/**
	 * Gets the JDBC SQL code value for float floating point number.
	 * @see java.sql.Types
	 */
	public int getSQLCode() { 
		return Types.FLOAT; 
	}
	
	//--------------------------------------------------------------------------
	/**
	 *	Gets the class of the internal data values.
	 *@return  the data values class.
	 */
	public Class getValueClass() {
		// Loaded on first use and cached in a static field; concurrent first calls store the same
		// Class object.
		return floatClass == null 			
			? (floatClass = loadClass("java.lang.Float"))
			: floatClass;
	}

	//--------------------------------------------------------------------------
	/**
	 *  Converts value retrieved from a JDBC CallableStatement to internal value.
	 *@param cstmt source from which to extract the value
	 *@param index cell position from where to extract the value
     *@exception SQLException  if problems accessing the result set.
     *@exception InvalidDataException if unable to create a data value
	 */
	public DataValue toData(CallableStatement cstmt, int index) 
        throws InvalidDataException, SQLException {

		// getFloat returns 0 for SQL NULL, so wasNull is checked to keep the null value.
		float value = cstmt.getFloat(index);
		return cstmt.wasNull() ? new FloatData(this, (Number)null) : new FloatData(this, value);
	}

	//--------------------------------------------------------------------------
	/**
	 *	Converts the typewrapper object to external value. 
	 *@exception InvalidDataException if unable to decode the given value
	 */
	public DataValue toData(Object value) 
		throws InvalidDataException {
			
		if (value instanceof Number) {
			// The Number is passed to FloatData as is.
			return new FloatData(this, (Number)value);
		}
		else if (value != null) {
			// Any other object is parsed from its toString() form with no parse position.
			return toData(value.toString(), null);
		}
		
		// The null literal binds to the Number constructor, since a float parameter cannot take
		// null.
		return new FloatData(this, null); 
	}

	//--------------------------------------------------------------------------
	/**
	 *	Converts the typewrapper object to external value. 
	 *@param value the string representation of the value
	 *@param status may be null 
	 *@exception InvalidDataException if unable to decode the given value
	 */
	public DataValue toData(String value, ParsePosition status) 
		throws InvalidDataException {
			
		// Parsing happens inside the FloatData constructor, so a bad string surfaces from there as
		// InvalidDataException.
		return new FloatData(this, value, status);
	}

	//--------------------------------------------------------------------------
	/**
	 *  Converts value retrieved from a JDBC ResultSet to internal value.
	 *@param rs source from which to extract the value
	 *@param index cell position from where to extract the value
     *@exception SQLException  if problems accessing the result set.
     *@exception InvalidDataException if unable to create a data value
	 */
	public DataValue toData(ResultSet rs, int index) 
        throws InvalidDataException, SQLException {

		// Same as the CallableStatement form: SQL NULL reads as a null value.
		float value = rs.getFloat(index);
		return rs.wasNull() ? new FloatData(this, (Number)null) : new FloatData(this, value);
	}

	//==========================================================================
	//	Utility
	//==========================================================================

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Rethrown as an unchecked Error that carries the original message.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	//==========================================================================
	//	Constants
	//==========================================================================

	static Class floatClass;

	/** The data type name for this class. */
	public static final String TYPENAME = "FLOAT";

	/** Unintitialized float type. */
	public static final FloatType DEFAULT = new FloatType();
}
