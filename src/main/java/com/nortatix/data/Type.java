package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Index;
import com.nortatix.core.Strings;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Abstract class and base class for all data types.
 * This class establishes a general interface and provides a type
 * creation mechanism through its static methods.
 * Each Java datatype class must provide two constructors (and optionally set methods
 * for the various attributes).  One must have zero arguments and the other must accept
 * the three attributes below as arguments, in this order:
 * <p><b>Type Constructor Arguments</b>
 * <pre>
 * java.lang.String dataName
 * java.lang.String id
 * java.lang.String format
 * </pre>
 *
 * @see Data
 * @see TupleType
 *
 */

public abstract class Type extends Format implements Comparator, Dupable {
/** Name for metadata dealing with pretty names */
public final static String METADATA_NAME			= "name";
/** Name for metadata dealing with logical groupings */
public final static String METADATA_GROUP			= "group";
/** Name for metadata to hold parent in tuple type nests */
public final static String METADATA_PARENT			= "parent";
/** Name for metadata to associate subchannels to a channel */
public final static String METADATA_SUBCHANNELS		= "subChannels";

/** Data name of this type */
private String M_dataName;
/** Id (tracking code) */
private String M_id;
/**
 * Null until set. setMetaData(key, value) creates it on demand.
 */
private Map M_metaData;
/** Type name */
private String M_typeName;

public static final String TYPENAME = "TEXT";
/** Java string class */
private static final Class STRING = new String().getClass();
/**
 * XOPEN type names and their type codes, in matching order.
 */
private static final String[] XOPENKEYS = {
	"array",
	"bigint",
	"binary",
	"bit",
	"blob",
	"char",
	"clob",
	"date",		// 91
	"decimal",
	"distinct",
	"double",
	"float",
	"integer",
	"java_object",
	"longvarbinary",
	"longvarchar",
	"null",
	"numeric",
	"other",
	"real",
	"ref",
	"smallint",
	"struct",
	"time",		// 92
	"timestamp",// 93
	"tinyint",
	"varbinary",
	"varchar",
};
/**
 * Must list the same number of codes as XOPENKEYS and in the same order, because entries are
 * paired by position.
 */
private static final int[] XOPENCODES = {
	Types.ARRAY,
	Types.BIGINT,
	Types.BINARY,
	Types.BIT,
	Types.BLOB,
	Types.CHAR,
	Types.CLOB,
	Types.DATE,
	Types.DECIMAL,
	Types.DISTINCT,
	Types.DOUBLE,
	Types.FLOAT,
	Types.INTEGER,
	Types.JAVA_OBJECT,
	Types.LONGVARBINARY,
	Types.LONGVARCHAR,
	Types.NULL,
	Types.NUMERIC,
	Types.OTHER,
	Types.REAL,
	Types.REF,
	Types.SMALLINT,
	Types.STRUCT,
	Types.TIME,
	Types.TIMESTAMP,
	Types.TINYINT,
	Types.VARBINARY,
	Types.VARCHAR,
};
/** Index of XOPEN type names to type codes */
private static final Index XOPENINDEX = new Index(XOPENKEYS, XOPENCODES);
/**
 * Prototype types keyed by upper-cased type name. A later register with the same name replaces the
 * earlier one.
 */
private static final Hashtable TYPENAMES = new Hashtable();
/**
 * Maps XOPEN type codes to type classes. Stays null when the sqltypes bundle is absent.
 */
private static Hashtable SQLS = null;

// Initialize types from configuration file
static {
	// Failures are printed rather than thrown, so the class still loads; any type not registered
	// before the failure cannot be found by name.
	try {
		String bundleName = "com.nortatix.data.types";
		ResourceBundle types = ResourceBundle.getBundle(bundleName, Locale.getDefault());

		// Read type class names
		Enumeration keys = types.getKeys();
		// Each key of the types bundle is a type class name; its value is ignored. A class that
		// fails to load or instantiate is skipped without any message.
		while (keys.hasMoreElements()) {
			String typeClass = (String)keys.nextElement();
			try {
				Type type = (Type)Class.forName(typeClass).newInstance();
				register(type);
			} catch (Exception e) {
			}
		}

		// Initialize general mappings
		try {
			// A missing sqltypes bundle is ignored and leaves SQLS null; create(Integer, ...) then
			// throws NoSuchTypeException.
			bundleName = "com.nortatix.data.sqltypes";
			ResourceBundle sqls = ResourceBundle.getBundle(bundleName, Locale.getDefault());
			SQLS = new Hashtable();

			Enumeration keys2 = sqls.getKeys();
			while (keys2.hasMoreElements()) {
				String sqlName = (String)keys2.nextElement();
				String sqlData = sqls.getString(sqlName);

				// Names are lower-cased to match XOPENKEYS, so the bundle may use any case. A bad
				// name or class is logged and skipped, and the other entries still load.
				try {
					SQLS.put(
						new Integer(XOPENINDEX.index(sqlName.toLowerCase())),
						Class.forName(sqlData));
				} catch (Exception e) {
					System.err.println("Type:static initializer:Invalid sql type name '" +
						sqlName + "' or class '" + sqlData + "' in '" + bundleName + "':" +
						Strings.toString(e));
				}
			}
		} catch (MissingResourceException e) {}
	} catch (Exception e) {
		e.printStackTrace();
	}
}
/**
 * Creates a copy of a type, duplicating its metadata.
 * @param type The type to copy.
 */

protected Type(Type type) {
	// Copy constructor: the metadata gets a new map. Dupable keys and values are duplicated, and
	// all others are shared with the source.
	M_typeName	= type.M_typeName;
	M_dataName	= type.M_dataName;
	M_id		= type.M_id;

	if (type.M_metaData != null) {
		M_metaData = new HashMap();

		for (Iterator i = type.M_metaData.keySet().iterator(); i.hasNext(); ) {
			Object key = i.next();
			Object value = type.M_metaData.get(key);

			if (key instanceof Dupable)
				key = ((Dupable)key).dup();
			if (value instanceof Dupable)
				value = ((Dupable)value).dup();

			M_metaData.put(key, value);
		}
	}
}
/**
 * Creates a type instance.
 * @param typeName Type name.
 * @param dataName Data name.
 * @param id Identifier (tracking code).
 * @param metaData Metadata.
 */

protected Type(String typeName, String dataName, String id, Map metaData) {
	// The metadata map is kept by reference, so later changes by the caller show through.
	M_typeName	= typeName;
	M_dataName	= dataName;
	M_id		= id;
	M_metaData	= metaData;
}
/**
 * Returns the actual Java class for the Data that is backed by this type.
 */

public abstract Class getValueClass ();
/**
 * Parses a textual data and return the corresponding Data object.
 * @param scan The data as a string.
 * @param pos The scanning position.
 * @exception InvalidDataException If the data does not conform to the type specs.
 */

public abstract DataValue toData (String scan, ParsePosition pos)
	throws InvalidDataException;
/**
 * Returns the zero instance of this type.
 */

public abstract DataValue zero();
/**
 * Compares its two arguments for order.
 * Translates the source objects if they are not <code>DataValue</code> instances.
 * Throws a <code>ClassCastException</code> if types are incompatible.
 */

public int compare (Object a, Object b) {
	// Non-DataValue arguments are converted first. A conversion failure becomes
	// ClassCastException, the exception a Comparator is expected to throw.
	try {
		if (!(a instanceof DataValue))
			a = toData(a);
		if (!(b instanceof DataValue))
			b = toData(b);
	} catch (Exception e) {
		throw new ClassCastException("Type:compare:" + Strings.toString(e));
	}

	// Tries a's ordering first; otherwise b's ordering is negated so the result still reads as a
	// against b.
	if (a instanceof Comparable)
		return ((Comparable)a).compareTo(b);
	else if (b instanceof Comparable)
		return -((Comparable)b).compareTo(a);
	else
		throw new ClassCastException("Type:compare:'" + this +
				"' is unable to compare '" + a + "' and '" + b + "'");
}
/**
 * Generates a copy of this type.
 */

public abstract Dupable dup();
/**
 * Formats an object to produce a string.
 * @param source The object for which to format a string.
 * @param append Where the text is to be appended.
 * @param field On input: an optional alignment field;
 * on output: the offsets of the alignment field in the formatted text.
 * @exception IllegalArgumentException if the string data was invalid.
 */

public StringBuffer format (Object source, StringBuffer append, FieldPosition field) {
	try {
		// A null source or buffer appends nothing and returns the buffer unchanged, which may be
		// null.
		if (source != null && append != null) {
			String out = toData(source).toString();

			// Only the end index moves: with begin 4 and output "abc", the end becomes 7.
			if (field != null)
				field.setEndIndex(field.getBeginIndex() + out.length());

			append.append(out);
		}

		return append;
	} catch (Exception e) {
		throw new IllegalArgumentException("Type:format:While formatting '" +
				source + "':" + e.getMessage());
	}
}
/**
 * Parses text from a string to produce an object.
 * @param source The source string for parsing.
 * @param status Its initial values are the parse start position and return the end position.
 * @return Parsed value or null if parsing failed.
 */

public Object parseObject (String source, ParsePosition status) {
	try {
		return toData(source, status);
	} catch (InvalidDataException e) {
		// Format.parseObject signals failure with null; the error index of status is not set here.
		return null;
	}
}
/**
 * Compares id and data name.
 */

public boolean equals (Object o) {
	// Only id and data name are compared. Type name, class and metadata are ignored, and hashCode
	// follows the same rule.
	if (o != null && o instanceof Type) {
		Type t = (Type)o;
		return Compare.equals(M_id,		t.M_id)
			&& Compare.equals(M_dataName,	t.M_dataName);
	}

	return false;
}
/**
 * Hash code from id and data name.
 */

public int hashCode()		{ return Compare.hashCode(M_id) + Compare.hashCode(M_dataName); }

/**
 * xmlStart embeds this text inside the column tag, so changing it changes that tag.
 */
public String toString () {
	StringBuffer xml = new StringBuffer();

	xml.append(Strings.toXML("id",			getID()));
	xml.append(Strings.toXML("type",		getDataName()));
	xml.append(Strings.toXML("dataType",	getTypeName()));
	xml.append(Strings.toXML("dataFormat",	getFormat()));

	if (M_metaData != null) {
		xml.append(Strings.toXML(METADATA_NAME,		M_metaData.get(METADATA_NAME)));
		xml.append(Strings.toXML(METADATA_GROUP,	M_metaData.get(METADATA_GROUP)));
	}

	return xml.toString();
}
/**
 * Checks and standardizes a data.
 * @param in The input value.
 * @return The standardized value.
 * @exception InvalidDataException On error.
 */

public String check (String in) throws InvalidDataException { return toData(in, null).toString(); }
/**
 * Checks and standardizes an array of data.
 * @param in The input array.
 * @return The standardized array.
 * @exception InvalidDataException On error.
 */

public String[] check (String[] in) throws InvalidDataException {
	// Works in place: the caller's array is overwritten and returned.
	for (int n = 0; n < in.length; ++ n)
		in[n] = toData(in[n], null).toString();

	return in;
}
/**
 * Returns the ceiling of the data value.
 * @param origin Zero of the data interpolation.
 * @param increment Increment value.
 * @param value Data to ceil.
 * @return origin + ceil[(value - origin) / increment] * increment
 */

public static DataValue ceil (DataValue origin, DataValue increment, DataValue value)
	throws InvalidDataException
{
	// The step value becomes origin + increment, so deinterpolate measures value in steps. Origin
	// 0, increment 5, value 12 gives 2.4, ceil 3, result 15; floor gives 10.
	DataValue nextValue = origin.add(increment);
	return origin.interpolate(
		Math.ceil(value.deinterpolate(origin, nextValue)),
		nextValue);
}
/**
 * Create a matching data type from an object instance.
 * @param object Subject object.
 * @exception InvalidDataException On error.
 */

public static Type create (Object object) throws InvalidDataException {
	// A Data object yields its own type instance, not a copy.
	if (object == null)
		throw new NullDataException("Type:create:Null object");
	else if (object instanceof Data)
		return ((Data)object).getType();

	try {
		return create(object.getClass(), null, null, null);
	} catch (NoSuchTypeException e) {
		throw new InvalidDataException("Type:create:No type for '" + object +
			"':" + Strings.toString(e));
	}
}
/**
 * Creates a type instance of the appropriated sub-class matching the XOPEN code.
 * @param sqlType XOPEN type code.
 * @param dataName Data name.
 * @param id Identifier (tracking code).
 * @param format Format specs.
 * @exception NoSuchTypeException If no type matches the code or it cannot be instantiated.
 */

public static Type create (int sqlType, String dataName, String id, String format) throws NoSuchTypeException {
	return create(new Integer(sqlType), dataName, id, format);
}
/**
 * Creates a type instance of the appropriated sub-class matching the XOPEN code.
 * @param sqlType XOPEN type code.
 * @param dataName Data name.
 * @param id Identifier (tracking code).
 * @param format Format specs.
 * @exception NoSuchTypeException If no type matches the code or it cannot be instantiated.
 */

public static Type create (Integer sqlType, String dataName, String id, String format) throws NoSuchTypeException {
	if (SQLS == null)
		throw new NoSuchTypeException("Type:create:SQL mappings not defined:missing 'sqlstypes.properties'?");

	Class type = (Class)SQLS.get(sqlType);
	if (type == null)
		throw new NoSuchTypeException("Type:create:XOPEN SQL type code '" + sqlType + "'");

	try {
		// Needs the public (String dataName, String id, String format) constructor that every type
		// class must provide.
		Class[] types = new Class[3];
		types[0] = com.nortatix.data.Type.STRING;
		types[1] = com.nortatix.data.Type.STRING;
		types[2] = com.nortatix.data.Type.STRING;
		Object[] values = new Object[3];
		values[0] = dataName;
		values[1] = id;
		values[2] = format;

		// Any reflection failure, including an exception thrown by the constructor, becomes
		// NoSuchTypeException.
		return (Type)type.getConstructor(types).newInstance(values);
	} catch (Exception e) {
		throw new NoSuchTypeException("Type:create:Type instantation failed: " +
				Strings.toString(e));
	}
}
/**
 * Returns the type best hosting a given java class.
 * @param clazz The class of values to host by the type.
 * @return A matching type.
 * @throws NoSuchTypeException On error.
 */

public static Type create (Class clazz, String name, String id, String format) throws NoSuchTypeException {
	// The score starts at 0 and must be strictly beaten, so a type scoring 0 never matches. On a
	// tie the first type met wins, and Hashtable iteration order is unspecified.
	float score = 0;
	Type match = null;

	for (Iterator i = TYPENAMES.values().iterator(); i.hasNext(); ) {
		Type t = (Type)i.next();

		float cm = t.getCompatibility(clazz);
		if (cm > score) {
			score = cm;
			match = t;
		}
	}

	if (match == null)
		throw new NoSuchTypeException("Type:create:" + clazz.getName());

	// Returns a copy, so the registered prototype keeps its attributes.
	return match.dup(name, id, format);
}
/**
 * Creates a default type instance of the appropriated sub-class matching the given type name.
 * @param typename Name.
 * @param name Data name.
 * @param id Identifier (tracking code).
 * @param format Format specs.
 * @exception NoSuchTypeException If no type is registered under the type name.
 */

public static Type create (String typename, String name, String id, String format)
	throws NoSuchTypeException
{
	// Lookup is case-insensitive through upper-casing. A null name throws NullPointerException.
	Type type = (Type)TYPENAMES.get(typename.toUpperCase());
	if (type == null)
		throw new NoSuchTypeException(typename);

	return type.dup(name, id, format);
}
/**
 * Clones this instance to a new one with different name, id, and/or specs.
 * @param name New data name.
 * @param id New identifier (tracking code).
 * @param format New format.
 * @return An instance with specified attributes.
 */

public Type dup (String name, String id, String format) {
	// The base setFormat does nothing, so the format sticks only in subclasses that override it.
	Type newType = (Type)dup();
	newType.setDataName(name);
	newType.setID(id);
	newType.setFormat(format);

	return newType;
}
/**
 * Returns the floor of the data value.
 * @param origin Zero of the data interpolation.
 * @param increment Increment value.
 * @param value Data to floor.
 * @return origin + floor[(value - origin) / increment] * increment
 */

public static DataValue floor (DataValue origin, DataValue increment, DataValue value)
	throws InvalidDataException
{
	DataValue nextValue = origin.add(increment);
	return origin.interpolate(
		Math.floor(value.deinterpolate(origin, nextValue)),
		nextValue);
}
/**
 * Returns the compatibility score of this type with a Java class.
 * @param c The class to test with.
 */

public float getCompatibility (Class c) {
	// Scores 1 when c is the value class or a subclass of it, otherwise 0.
	return (getValueClass().isAssignableFrom(c)) ? 1 : 0;
}
/**
 * Returns the data name of this type (if available).
 */

public String getDataName ()	{ return M_dataName; }
/**
 * Returns the ID of this type (if available).
 */

public String getId ()			{ return getID(); }
/**
 * Returns the ID of this type (if available).
 */

public String getID ()		{ return M_id; }
/**
 * Format convenience function.  Returns null.
 */

public String getFormat () 					{ return null; }
/**
 * Returns this type's metadata
 */

public Map getMetaData () {
	// Returns the live map, not a copy.
	return M_metaData;
}
/**
 * Gets an individual type's metadata
 * @param key Metadata key
 * @return Metadata value
 */

public Object getMetaData (Object key) {
	return (M_metaData != null) ? M_metaData.get(key) : null;
}
/**
 * Returns the parsing/formatting specifications.
 */

public String getSpecs() {
	return getFormat();
}
/**
 * Returns the SQL type name of this type.
 */

public String getSQLName () {
	return SQLMappings.getSQLName(this, null);
}
/**
 * Returns the SQL type name of this type for a given DBMS.
 * @param dbms Type name standard, specific DBMS, or null if unknown/loose combination.
 */

public String getSQLName (String dbms) {
	return SQLMappings.getSQLName(this, dbms);
}
/**
 * Returns the SQL type code of this type.
 */

public int getSQLCode () {
	// Default code; register(CallableStatement, int) uses it for out parameters.
	return Types.VARCHAR;
}
/**
 * Returns the type name of this instance.
 * @return The type name of this instance.
 */

public String getTypeName () {
	return M_typeName;
}
/**
 * Convenience NULL testing function.
 */

public static boolean isNull (SerializableData sd)	{
	return sd == null || sd.isNull();
}
/**
 * Registers a type for external referencing through its type name.
 */

public static void register (Type type) {
	// Stored under the upper-cased type name; a null type name throws NullPointerException.
	TYPENAMES.put(type.getTypeName().toUpperCase(), type);
}
public void register (CallableStatement call, int column) throws SQLException {
	call.registerOutParameter(column, getSQLCode());
}
/**
 * Sets the data name of this type.
 * @param name The data name.
 */

public void setDataName (String name)		{ M_dataName = name; }
/**
 * Sets the ID of this type.
 * @param id The new id.
 */

public void setId (String id)				{ setID(id); }
/**
 * Sets the ID of this type.
 * @param id The new id.
 */

public void setID (String id)			{ M_id = id; }
/**
 * Sets a specific parsing/formatting specifications.
 * Do nothing.
 * @param scanFormat The new specs.
 */

public void setFormat (String scanFormat) {
	// Do nothing
}
/**
 * Sets this type's metadata
 * @param metaData Metadata to set
 */

public void setMetaData (Map metaData) {
	M_metaData = metaData;
}
/**
 * Sets an individual metadata item
 * @param key Metadata key
 * @param value Metadata value
 */

public void setMetaData (Object key, Object value) {
	// Created lazily so types without metadata carry no map.
	if (M_metaData == null)
		M_metaData = new HashMap();

	M_metaData.put(key, value);
}
/**
 * Sets a specific parsing/formatting specifications.
 * @param specs The new specs.
 */

public void setSpecs (String specs) {
	setFormat(specs);
}
/**
 * Converts an object to a <code>DataValue</code> instance.
 * @param object An Object matching the underlying data/type class.
 * @exception InvalidDataException If the object does not match the supported java types.
 */

public DataValue toData (Object object) throws InvalidDataException {
	// A DataValue is reused only if its type equals this one by id and data name; otherwise it is
	// reparsed from its string form. Null gives a VoidValue of this type.
	if (object instanceof DataValue && equals(((DataValue)object).getType()))
		return (DataValue)object;
	else if (object != null)
		return toData(object.toString(), null);
	else
		return new VoidValue(this);
}
public DataValue toData (CallableStatement call, int column) throws InvalidDataException, SQLException {
	// An SQL NULL reaches toData as a null string.
	return toData(call.getString(column), null);
}
public DataValue toData (ResultSet rs, int column) throws InvalidDataException, SQLException {
	return toData(rs.getString(column), null);
}
/**
 * Converts data to XML.
 * @param d The data.
 * @return The XML form, or null for null data.
 */

public static String toXML (DataValue d) {
	return (d != null) ? d.toXML() : null;
}



/**
 * Closes the tag opened by xmlStart.
 */
public String xmlEnd() {
	return "</column>";
}
/**
 * Returns the opening column tag carrying this type's attributes.
 */

public String xmlStart() {
	return "<column" + toString() + ">";
}

}
