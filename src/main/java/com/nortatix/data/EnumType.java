package com.nortatix.data;

import com.nortatix.core.NotFoundException;

import java.sql.Types;
import java.util.Locale;
import java.util.Map;

//==============================================================================

public abstract class EnumType extends FloatType {
	//--------------------------------------------------------------------------
	//	Construction
	//--------------------------------------------------------------------------

	/** The inheritance based copy constructor. */
	public EnumType(EnumType enumType) { 
		super(enumType); 
	}

	//--------------------------------------------------------------------------
	/**
	 * Constructs a data type for a numeric value with the given type name 
	 * in the default format.
	 * @param typeName name of data type
	 * @param name what the data represents
	 * @param id the identifying name
     * @param metaData optional meta data, null for no meta data
     * @param locale the locale that defines the display data formats
     * @param pattern format pattern 
     * @param defaultValue default value, null for none
 	 *@see NumberFormat#getNumberInstance()
	 */
	protected EnumType(String typeName, String name, String id, 
		               Map metaData, Locale locale, String pattern, 
		               Object defaultValue) {

        super(typeName, name, id, metaData, locale, pattern, defaultValue);
	}

    //--------------------------------------------------------------------------
	//	Operations
	//--------------------------------------------------------------------------

	//--------------------------------------------------------------------------
	/**
	 * Gets the display value.
	 * @return the string representation for this value, may be null if this is 
	 *		   the representation of the value 'empty'
	 * @exception InvalidDataException if unable to translate the byte representation to string
	 */
	public String stringValue(byte value) 
		throws InvalidDataException {
			
		return stringValue((int)value);
	}

	//--------------------------------------------------------------------------
	/**
	 * Gets the display value.
	 * @return the string representation for this value, may be null if this is 
	 *		   the representation of the value 'empty'
	 * @exception InvalidDataException if unable to translate the double float representation to string
	 */
	public String stringValue(double value) 
		throws InvalidDataException {
	
		// Truncates toward zero before the lookup: 2.9 selects index 2, -0.5 selects index 0, and
		// NaN selects 0.
		return stringValue((int)value);
	}
	
	//--------------------------------------------------------------------------
	/**
	 * Gets the display value.
	 * @return the string representation for this value, may be empty
	 * @exception InvalidDataException if unable to translate the float
	 *									representation to string
	 */
	public String stringValue(float value) 
		throws InvalidDataException {
		
		return stringValue((int)value);
	}
	
	//--------------------------------------------------------------------------
	/**
	 * Gets the display value.
	 * @return the string representation for this value, may be editable on demand
	 * @exception InvalidDataException if unable to translate the integer representation to string
	 */
	public String stringValue(int value) 
		throws InvalidDataException {

		try {
			// Every numeric overload ends here. A missing index becomes InvalidDataException, and
			// the display text is the found value's toString().
			return enumValue(value).toString();
		} catch(NotFoundException e) {
			throw new InvalidDataException("EnumType:stringValue:No value "+
			                               "assosiated to index '"+value+"':"+
			                               e.getMessage());
		}
	}

	//--------------------------------------------------------------------------
	/**
	 * Gets the display value.
	 * @return the string representation for this value, may be empty
	 * @exception InvalidDataException if unable to translate the long integer 
	 *                                 representation to string
	 */
	public String stringValue(long value) 
		throws InvalidDataException {
	
		// Values outside the int range wrap: 4294967297L selects index 1.
		return stringValue((int)value);
	}
  
	//--------------------------------------------------------------------------
	/**
	 * Gets the display value.
	 * @return the string representation for this value, may be editable on demand
	 * @exception InvalidDataException if unable to translate the short representation to string
	 */
	public String stringValue(short value) 
		throws InvalidDataException {
			
		return stringValue((int)value);
	}

	//--------------------------------------------------------------------------
	/**
	 * Gets the display value.
	 * @return the string representation for this value, may be editable on demand
	 * @exception InvalidDataException if unable to translate the integer representation to string
	 */
	public String stringValue(Number value) 
		throws InvalidDataException { 
	
		// value must not be null; its intValue() picks the index.
		return stringValue(value.intValue());
	}

	//--------------------------------------------------------------------------
	//	Enumeration Services
	//--------------------------------------------------------------------------

	/**
	 * Gets the value corresponding to an index.
	 * @param index the index of the value
	 * @exception NotFoundException if no value assosiated with the given index
	 */
	public abstract DataValue enumValue(int index) throws NotFoundException;
	
	//--------------------------------------------------------------------------
	/**
	 * Gets the value corresponding to an index.
	 * @param index the index of the value
	 * @param deflt default value to return on not found condition, null for
	 *              no default
	 */
	public DataValue enumValue(int index, DataValue deflt) {

		try {
			// Only NotFoundException is mapped to the default; unchecked exceptions from enumValue
			// still propagate.
			return enumValue(index);
		} catch(NotFoundException e) {
			return deflt;
		}
	}

	//--------------------------------------------------------------------------
	//	Meta data services
	//--------------------------------------------------------------------------

	//--------------------------------------------------------------------------
	/**
	 * Gets value compatiblity factor. This is a zero (0) value if not
	 * possible to assign and 1/2 for compatible.
	 * @param type the type to check if compatible
	 * @return the factor value
	 */
	public float getCompatibility(Class type) {
		// Never reports full compatibility: an assignable class scores 0.5 and anything else
		// scores 0.
		return getValueClass().isAssignableFrom(type) ? 0.5f : 0.0f;
	}
	
	//--------------------------------------------------------------------------
	//	Mapping Database types
	//--------------------------------------------------------------------------

	/**
	 * Gets the JDBC SQL code value for an enumeration value, as an integer 
	 * index.
	 * @see java.sql.Types
	 */
	public int getSQLCode() { 
		// The index is exchanged with the database as a small integer.
		return Types.SMALLINT; 
	}

	//--------------------------------------------------------------------------
	/**
   * Gets the class of the internal data values.
   * @return the data values class.
   */
  public Class getValueClass() {
		// Reports Integer as the value class, although this type extends FloatType;
		// getCompatibility compares against this class.
		return integerClass == null 			
			? (integerClass = loadClass("java.lang.Integer"))
			: integerClass;
  }
 
	//--------------------------------------------------------------------------
	//	Utility
	//--------------------------------------------------------------------------

	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	//--------------------------------------------------------------------------
	//	Constants
	//--------------------------------------------------------------------------

	static Class integerClass;

	/** The data type name for this class. */
	public static final String TYPENAME = "ENUM";
}
