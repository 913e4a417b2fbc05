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
 * Type for double-precision values carried by DoubleData and mapped to SQL DOUBLE.
 */
public class DoubleType extends SimpleNumberType {
	//--------------------------------------------------------------------------
	//	Construction
	//--------------------------------------------------------------------------

	public DoubleType() {
		super(TYPENAME, null, null, null, null, null, null);
	}


	/** The inheritance based copy constructor. */
	public DoubleType(DoubleType doubleType) {
		super(doubleType);
	}

	//--------------------------------------------------------------------------
	/** 
	 *	Constructs a double number for a value with the given name. 
	 *@param name what the data represents
	 */	
	public DoubleType(String name) {
		this(name, null, null);
	}
	
	/** 
	 *	Constructs a double number for a value with the given name. 
	 *@param name what the data represents
	 *@param id the identifying name
	 *@param format the value formatting string
	 *@see FormatDecoder#AMPERSAND_DECODER
	 *@see FormatDecoder#HTML_DECODER
	 *@see FormatDecoder#INTERPRETER_DECODER
	 */	
	public DoubleType(String name, String id, String format) {
		super(TYPENAME, name, id, null, null, null, null);
		setFormat(format);
	}
	
	/** 
	 *	Constructs a double number for a value with the given name.
	 *@param name what the data represents
	 *@param id the identifying name
     *@param metaData optional meta data, null for no meta data
     *@param locale the locale that defines the display data formats
     *@param pattern format pattern 
     *@param defaultValue default value, null for none
	 */	
	public DoubleType(String name, String id, Map metaData, Locale locale, 
                     String pattern, Object defaultValue) {

		this(TYPENAME, name, id, metaData, locale, pattern, defaultValue);
	}

	//--------------------------------------------------------------------------
	/** 
	 *	Constructs a double number for a value with the given name.
	 *@param typeName name of data type
	 *@param name what the data represents
	 *@param id the identifying name
     *@param metaData optional meta data, null for no meta data
     *@param locale the locale that defines the display data formats
     *@param pattern format pattern 
     *@param defaultValue default value, null for none
	 */	
	protected DoubleType(String typeName, String name, String id, 
                         Map metaData, Locale locale, String pattern, 
                         Object defaultValue) {

        super(typeName, name, id, metaData, locale, pattern, defaultValue);
	}

	//==========================================================================
	//	Operations
	//==========================================================================

	public Dupable dup() {
		return new DoubleType(this);
	}

	//--------------------------------------------------------------------------
	/** Tests for the same definition. */
	public boolean equals(Object val) {
		if (this == val) {
			return true;
		}			
		// Instances of DoubleType subclasses also pass, so this only requires the other side to be
		// at least a DoubleType.
		return super.equals(val) && val instanceof DoubleType;	
	}

	//==========================================================================
	//	Conversion Services
	//==========================================================================

	/**
	 * Decodes the externalized string value.
	 * @param value the string representation of the internal state,
	 *						null for the default
	 * @param status may be null
	 * @exception InvalidDataException if unable to decode the given string value
	 */
	public double decode(String value, ParsePosition status) 
		throws InvalidDataException {

		return doubleValue(value, status);
	}

	//--------------------------------------------------------------------------
	/**
	 * Encodes the internal value. Handles a clean 'null' value.
	 * @param value the value in internal representation to encode
	 * @exception InvalidDataException if unable to encode the given value
	 */
	public String encode(double value) 
		throws InvalidDataException {
	
		return stringValue(value);
	}

	//--------------------------------------------------------------------------
	//	Mapping Database types
	//--------------------------------------------------------------------------

	/**
	 * Gets the JDBC SQL code value for double floating point number.
	 * @see java.sql.Types
	 */
	public int getSQLCode() { 
		return Types.DOUBLE; 
	}

	//--------------------------------------------------------------------------
	/**
	 *	Gets the class of the internal data values.
	 *@return  the data values class.
	 */
	public Class getValueClass() {
		// The class is loaded on first use and cached in a static field. Concurrent first calls
		// may each load it, but they all store the same Class object.
		return doubleClass == null 			
			? (doubleClass = loadClass("java.lang.Double"))
			: doubleClass;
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

		// getDouble returns 0 for SQL NULL, so wasNull is checked to keep the null value.
		double value = cstmt.getDouble(index);
		return cstmt.wasNull() ? new DoubleData(this, (Number)null) : new DoubleData(this, value);
	}

	//--------------------------------------------------------------------------
	/**
	 *	Converts the typewrapper object to external value. 
	 *@exception InvalidDataException if unable to decode the given value
	 */
	public DataValue toData(Object value) 
		throws InvalidDataException {
			
		if (value instanceof Number) {
			// The Number is passed to DoubleData as is.
			return new DoubleData(this, (Number)value);
		} else if (value != null) {
			// Any other object is parsed from its toString() form with no parse position.
			return toData(value.toString(), null);
		}
		
		// The null literal binds to the Number constructor, since a double parameter cannot take
		// null, so null is passed on as the value.
		return new DoubleData(this, null); 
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
			
		return new DoubleData(this, value, status);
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
		double value = rs.getDouble(index);
		return rs.wasNull() ? new DoubleData(this, (Number)null) : new DoubleData(this, value);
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

	static Class doubleClass;

	/** The data type name for this class. */
	public static final String TYPENAME = "DOUBLE";

	/** Uninitialized double number type instance. */
	public static final DoubleType DEFAULT = new DoubleType();
}
