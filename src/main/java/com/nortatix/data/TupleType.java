/*
 * Describes a fixed-length tuple of component types, where each slot holds a Type or null, and
 * builds TupleData values for it. Components come from explicit Type arguments, from a TupleFormat
 * parsed out of a pattern, or from JDBC result-set metadata. String keys map to IndexLabel entries
 * that pair a component with its position. Lookups go by key, by position, by data name or by
 * closest type, and an optional boolean array lets repeated lookups claim distinct slots, which
 * getTypeIndexMap and toData use to match components between two tuple types. Conversion to values
 * delegates to each component, and the formatter is built from the pattern together with the
 * additional values.
 */
package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.IndexLabel;
import com.nortatix.core.Strings;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Keeps M_types and M_keys in step: each key's IndexLabel holds the component object and its
 * position, and setType updates both together.
 */
public class TupleType extends FormatType
{
	/**
	 * Type name given to the superclass by every public constructor except the copy constructor,
	 * which takes the name from the copied type.
	 */
	public static final String TYPENAME = "TUPLE";

	/**
	 * Types of this tuple's components
	 */
	private Type[] M_types;

	/**
	 * Keys of this tuple
	 */
	protected Map M_keys;

	/**
	 * Values that are added to the normal object-field-values using
	 * the format pattern.
	 */
	protected Map M_additionalValues;

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(TupleType type)
	{
		// Base fields come from the superclass copy; the key map is then rebuilt so that a lookup
		// by key on the copy returns the copy's own component, not the original's.
		super((FormatType)type);

		M_keys = new TreeMap();

		// Only a shallow copy of additional values is performed
		M_additionalValues = type.M_additionalValues;

		// The copy has the same number of slots as the original, so every label index taken from
		// the original stays valid.
		M_types = new Type[type.M_types.length];

		// The original's keys are kept, each label referring to this tuple's own copy of the
		// component. Null slots stay null.
		Map keys = new HashMap();
		for (int i = 0; i < M_types.length; i++)
		{
			if (type.M_types[i] == null)
				continue;

			// Perform a deep copy otherwise
			M_types[i] = (Type)type.M_types[i].dup();
		}
		// Keys are re-created from their stored positions rather than copied. For example, key
		// "price" at index 2 becomes a new IndexLabel over the copied component in slot 2, and
		// over null if that slot is empty.
		for (Object key : type.M_keys.keySet())
		{
			int index = ((IndexLabel)type.M_keys.get(key)).getIndex();
			M_keys.put(key, new IndexLabel(M_types[index], index));
		}
	}

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(String name,
									 String id,
									 String format)
	throws NoSuchTypeException
	{
		// The cast assumes the formatter built from this pattern is a TupleFormat, which
		// createFormatter produces for a non-null pattern.
		super(TYPENAME, name, id, null, null, format, null);

		M_keys = new TreeMap();

		TupleFormat tupleFormat = (TupleFormat)getFormatter();
		int size = tupleFormat.size();
		M_types = new Type[size];

		// Each component takes its position from the format; only components the format gives a
		// key for can be found by getIndex or getType(String).
		for (int i = 0; i < size; i++)
		{
			M_types[i] = tupleFormat.getType(i);
			String key = tupleFormat.getKey(i);
			if (key != null)
		    M_keys.put(key, new IndexLabel(M_types[i], i));
		}
	}

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(String name,
									 String id,
									 MessageFormat format)
	throws NoSuchTypeException
	{
		// Only the pattern text of the MessageFormat is used; its locale is not passed on.
		this(name, id, format.toPattern());
	}

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(String name,
									 String id,
									 int size)
	{
		// Creates a tuple of size empty slots with no keys and no pattern; slots are filled later
		// through setType, which also registers their keys.
		super(TYPENAME, name, id, null, null, null, null);
		M_keys = new TreeMap();
		M_types = new Type[size];
	}

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(String name,
									 String id,
									 Type type)
	{
		// Single-component tuple keyed by the component's ID; a component with a null ID is stored
		// but cannot be found by key.
		super(TYPENAME, name, id, null, null, null, null);
		M_keys = new TreeMap();
		M_types = new Type[1];
		M_types[0] = type;
		String typeId = type.getID();
		if (typeId != null)
			M_keys.put(typeId, new IndexLabel(type, 0));
	}

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(String name,
									 String id,
									 Type type1,
									 Type type2)
	{
		// If both components share an ID, the second put replaces the first, so the key resolves
		// to index 1.
		super(TYPENAME, name, id, null, null, null, null);
		M_keys = new TreeMap();
		M_types = new Type[2];
		M_types[0] = type1;
		M_types[1] = type2;
		String type1Id = type1.getID();
		String type2Id = type2.getID();
		if (type1Id != null)
			M_keys.put(type1Id, new IndexLabel(type1, 0));
		if (type2Id != null)
			M_keys.put(type2Id, new IndexLabel(type2, 1));
	}

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(String name,
									 String id,
									 Type type1,
									 Type type2,
									 Type type3)
	{
		// Keys are entered in argument order, so when IDs are shared the later component's label
		// wins.
		super(TYPENAME, name, id, null, null, null, null);
		M_keys = new TreeMap();
		M_types = new Type[3];
		M_types[0] = type1;
		M_types[1] = type2;
		M_types[2] = type3;
		String type1Id = type1.getID();
		String type2Id = type2.getID();
		String type3Id = type3.getID();
		if (type1Id != null)
			M_keys.put(type1Id, new IndexLabel(type1, 0));
		if (type2Id != null)
			M_keys.put(type2Id, new IndexLabel(type2, 1));
		if (type3Id != null)
			M_keys.put(type3Id, new IndexLabel(type3, 2));
	}

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(ResultSet rs, String[] names)
	throws SQLException
	{
		// Only the result set's metadata is read; no rows are consumed.
		this(rs.getMetaData(), names);
	}

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(ResultSet rs, Map names)
	throws SQLException
	{
		this(rs.getMetaData(), names);
	}

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(ResultSetMetaData rsmd, String[] names)
	throws SQLException
	{
		// Builds one component per result column, keyed by the lower-cased column name. The names
		// array, indexed from zero by column position, may override the data name; when it is not
		// null it needs at least as many entries as there are columns.
		super(TYPENAME, null, null, null, null, null, null);
		M_keys = new TreeMap();

		try
		{
			// Find meta data about the types and initialize associated fields,
			// arrays, etc...
			M_types = new Type[rsmd.getColumnCount()];
			for (int i = 0; i < M_types.length; i++)
			{
				// Get the key-name for the selected column
				int col = i + 1;
				// JDBC columns are numbered from 1, so column col fills slot col - 1.
				String columnName = rsmd.getColumnName(col);
				if (columnName == null)
					throw new SQLException("TupleType:<init>:column " + col +
																 ": Null column name");
				// A column reported as CUSTOMER_ID gets key customer_id. If two columns have the
				// same lower-cased name, the later put replaces the earlier, so the key points to
				// the last such column.
				String id = columnName.toLowerCase();

				// Use column name, unless provided with an override name
				String name = null;
				// names[i] may itself be null, in which case the id is also used as the data name.
				if (names != null)
					name = names[i];
				if (name == null)
					name = id;

				// Get the name and type
				Type t = M_types[i] = Type.create(rsmd.getColumnType(col),
																					name, id, null);

				// Keep track of the ID
				M_keys.put(id, new IndexLabel(t, i));
			}
		}
		catch (NoSuchTypeException e)
		{
			// Raised when Type.create has no type for a column's SQL type code; the message
			// carries the text of the original exception.
			throw new SQLException("TupleType:<init>:No such type:" +
														 Strings.toString(e));
		}
	}

	//=================================================================
	//--TupleType
	//=================================================================
	public TupleType(ResultSetMetaData rsmd, Map names)
	throws SQLException
	{
		// Same as the array form, except that overrides are looked up in names by column name. For
		// example, an entry "cust_id" to "Customer" renames only that column.
		super(TYPENAME, null, null, null, null, null, null);
		M_keys = new TreeMap();

		try
		{
			// Find meta data about the types and initialize associated fields,
			// arrays, etc...
			M_types = new Type[rsmd.getColumnCount()];
			for (int i = 0; i < M_types.length; i++)
			{
				// Get the key-name for the selected column
				int col = i + 1;
				String columnName = rsmd.getColumnName(col);
				if (columnName == null)
					throw new SQLException("TupleType:<init>:column " + col +
																 ": Null column name");
				String id = columnName.toLowerCase();

				// Use column name, unless provided with an override name
				String name = null;
				// The lookup uses the lower-cased id, so map entries match only under lower-case
				// keys.
				if (names != null)
					name = (String)names.get(id);
				if (name == null)
					name = id;

				// Get the name and type
				Type t = M_types[i] = Type.create(rsmd.getColumnType(col),
																					name, id, null);

				// Keep track of the ID
				M_keys.put(id, new IndexLabel(t, i));
			}
		}
		catch (NoSuchTypeException e)
		{
			throw new SQLException("TupleType:<init>:No such type:" +
														 Strings.toString(e));
		}
	}

	//=================================================================
	//--TupleType
	//=================================================================
protected TupleType(String thetypeName,
										String thedataName,
										String theID,
										Map theMetaData,
										Locale thelocale,
										String thepattern,
										Object thesample,
										Type[] thetypes,
										Map temps)
	{
		// The given array and key map are stored as they are and stay shared with the caller, so
		// each key's IndexLabel index must match the array position of its component.
		super(thetypeName, thedataName, theID, theMetaData, thelocale,
					thepattern, thesample);
		M_types = thetypes;
		M_keys = temps;
	}

	//=================================================================
	//--dup
	//=================================================================
	public Dupable dup()
	{
		// The result is built by the copy constructor.
		return new TupleType(this);
	}

	//===============================================================
	//--createFormatter
	//===============================================================
	protected Format createFormatter()
	{
		// Without a pattern there is no formatter; otherwise the additional values held at this
		// moment are handed to it.
		return M_pattern != null ?
		                new TupleFormat(M_pattern, M_locale, M_additionalValues) :
										null;
	}

	//===============================================================
	//--equals
	//===============================================================
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;

		// The superclass check comes first. The component lists must then match in length and
		// pairwise in order, so (A,B) and (B,A) differ; keys and additional values are not
		// compared.
		if (!super.equals(obj) || !(obj instanceof TupleType))
			return false;

		TupleType type = (TupleType)obj;

		if (M_types.length != type.M_types.length)
			return false;
		for (int i = 0; i < M_types.length; i++)
			if (!Compare.equals(M_types[i], type.M_types[i]))
				return false;
		return true;
	}

	//===============================================================
	//--hashCode
	//===============================================================
	public int hashCode()
	{
		// Summing ignores order, so (A,B) and (B,A) hash alike even though equals tells them
		// apart.
		int hash = 0;
		for (int i = 0; i < M_types.length; i++)
			hash += Compare.hashCode(M_types[i]);
		return super.hashCode() + hash;
	}

	//===============================================================
	//--toString
	//===============================================================
	public String toString()
	{
		// Renders "(" + base text + ",(" + component texts + "))", leaving null slots blank: a
		// first component with text a and a null second slot give "(base,(a,))".
		StringBuffer buffer = new StringBuffer();
		buffer.append("(");
		buffer.append(super.toString());

		buffer.append(",(");
		if (M_types.length > 0)
		{
			if (M_types[0] != null)
				buffer.append(M_types[0].toString());
			for (int i = 1; i < M_types.length; i++)
			{
				buffer.append(",");
				if (M_types[i] != null)
					buffer.append(M_types[i].toString());
			}
		}
		buffer.append("))");

		return buffer.toString();
	}

	//=================================================================
	//--containsKey
	//=================================================================
	public boolean containsKey(String id)
	{
		// Only keyed components are found; a component that was stored without a key, such as one
		// with a null ID, gives false.
		return M_keys.containsKey(id);
	}

	//===============================================================
	//--getAdditionalValues
	//===============================================================
	public Map getAdditionalValues()
	{
		// The map itself is returned, not a copy.
		return M_additionalValues;
	}

	//===============================================================
	//--getMaxDepth
	//===============================================================
	public int getMaxDepth()
	{
		// A tuple without nested tuples has depth 1, and each nesting level adds one along the
		// deepest branch: a tuple holding a tuple that holds another tuple gives 3.
		int maxDepth = 1;

		for (int i = 0; i < M_types.length; i++)
		{
			if (!(M_types[i] instanceof TupleType))
				continue;

			TupleType type = (TupleType)M_types[i];

			int depth = type.getMaxDepth() + 1;
			if (depth > maxDepth)
				maxDepth = depth;
		}

		return maxDepth;
	}

	//=================================================================
	//--getId
	//=================================================================
	public String getId(int id)
	throws NoSuchTypeException
	{
		return getID(id);
	}

	//=================================================================
	//--getID
	//=================================================================
	public String getID(int index)
	throws NoSuchTypeException
	{
		try
		{
			// Any failure, whether an index out of range or a null slot, is reported as
			// NoSuchTypeException.
			return M_types[index].getID();
		}
		catch (Exception e)
		{
			throw new NoSuchTypeException("TupleType:getID:Invalid index:" +
																		index);
		}
	}
	//=================================================================
	//--getIndex
	//=================================================================
	public int getIndex(String id)
	throws NoSuchTypeException
	{
		// Resolves through the key map, so the index returned is the one stored in the label,
		// which setType keeps current.
		IndexLabel label = (IndexLabel)M_keys.get(id);
		if (label == null)
			throw new NoSuchTypeException("TupleType:getIndex:Invalid id:" + id);
		return label.getIndex();
	}

	//=================================================================
	//--getSize
	//=================================================================
	public int getSize()
	{
		// Counts all slots, including null ones.
		return M_types.length;
	}

	//=================================================================
	//--getType
	//=================================================================
	public Type getType(int index)
	{
		try
		{
			// An out-of-range index yields null, the same as an empty slot, instead of an
			// exception.
			return M_types[index];
		}
		catch (Exception e)
		{
			return null;
		}
	}

	//=================================================================
	//--getType
	//=================================================================
	public Type getType(String id)
	throws NoSuchTypeException
	{
		IndexLabel label = (IndexLabel)M_keys.get(id);
		if (label == null)
			throw new NoSuchTypeException("TupleType:getType:Invalid id:" + id);
		// Returns the component held in the label, which is the object stored at that key's
		// position.
		return (Type)label.getObject();
	}

	//=================================================================
	//--getTypeIndex
	//=================================================================
	public int getTypeIndex(String type)
	throws NoSuchTypeException
	{
		// Passes no ignore array, so the first match is returned and nothing is marked.
		return getTypeIndex(type, null);
	}

	//=================================================================
	//--getTypeIndex
	//=================================================================
	public int getTypeIndex(Type type)
	throws NoSuchTypeException
	{
		return getTypeIndex(type, null);
	}

	//=================================================================
	//--getTypeIndex
	//=================================================================
	public int getTypeIndex(String name, boolean[] ignore)
	throws NoSuchTypeException
	{
		// Finds the first slot, in index order, whose data name equals name and that ignore has
		// not claimed, then marks it so the next call with the same array moves on. With names
		// (a,b,a), two calls for "a" give 0 and then 2, and a third throws. A non-null ignore
		// needs an entry for each slot.
		if (name != null)
		{
			for (int i = 0; i < M_types.length; i++)
			{
				if (ignore != null && ignore[i])
					continue;

				Type type = M_types[i];
				if (type != null)
				{
					String typeName = type.getDataName();
					if (typeName != null && typeName.equals(name))
					{
						if (ignore != null)
							ignore[i] = true;
						return i;
					}
				}
			}
		}

		throw new NoSuchTypeException("TupleType:getTypeIndex:No unallocated " +
																	"types with name:" + name);
	}

	//=================================================================
	//--getTypeIndexes
	//=================================================================
	public int[] getTypeIndexes(String name)
	{
		return getTypeIndexes(name, null);
	}

	//=================================================================
	//--getTypeIndexes
	//=================================================================
	public int[] getTypeIndexes(String name, boolean[] ignore)
	{
		// Like getTypeIndex, but collects and marks every free match; it returns an empty array
		// instead of throwing when nothing matches or name is null.
		List indexes = new ArrayList();
		if (name != null)
		{
			for (int i = 0; i < M_types.length; i++)
			{
				if (ignore != null && ignore[i])
					continue;

				Type type = M_types[i];
				if (type != null)
				{
					String typeName = type.getDataName();
					if (typeName != null && typeName.equals(name))
					{
						indexes.add(new Integer(i));
						if (ignore != null)
							ignore[i] = true;
					}
				}
			}
		}

		// Copies the boxed list into an int array in ascending index order.
		int[] map = new int[indexes.size()];
		for (int i = 0; i < map.length; i++)
			map[i] = ((Integer)indexes.get(i)).intValue();
		return map;
	}

	//=================================================================
	//--getTypeIndex
	//=================================================================
	public int getTypeIndex(Type template, boolean[] ignore)
	throws NoSuchTypeException
	{
		// Works in two passes. The first looks for a free component equal to the template. Only if
		// none is found does the second pick the free component with the highest getCompatibility
		// score for the template's value class.
		if (template == null)
			throw new NoSuchTypeException("TupleType:getTypeIndex:Invalid null " +
																		"type");

		for (int i = 0; i < M_types.length; i++)
		{
			if (ignore != null && ignore[i])
				continue;

			if (M_types[i] == null)
				continue;

			Type type = M_types[i];
			if (type != null && type.equals(template))
			{
				if (ignore != null)
					ignore[i] = true;
				return i;
			}
		}

		// Only a score above 0 is accepted, and a later slot wins only with a strictly higher
		// score, so ties go to the lower index. Scores of 0.5 at slot 1 and 0.8 at slot 3 pick 3;
		// 0.8 at both pick 1.
		int index = -1;
		float compat = 0.0f;

		for (int i = 0; i < M_types.length; i++)
		{
			if (ignore != null && ignore[i])
				continue;

			if (M_types[i] == null)
				continue;

			Type type = M_types[i];
			if (type == null)
				continue;

			float t = type.getCompatibility(template.getValueClass());
			if (t > compat)
			{
				index = i;
				compat = t;
			}
		}

		// The chosen slot is claimed in ignore, just as in the exact-match pass.
		if (index >= 0)
		{
			if (ignore != null)
				ignore[index] = true;
			return index;
		}

		throw new NoSuchTypeException("TupleType:getTypeIndex:No unallocated " +
																	"type mathing:" + template);
	}
	//===============================================================
	//--getTypeIndexMap
	//===============================================================
	public int[] getTypeIndexMap(TupleType type)
	{
		// For each slot of this tuple, finds the slot of type with the same data name. The shared
		// ignore array lets each slot of type be used at most once, and unmatched or null slots
		// get -1. For example, this (a,b,a) against type (a,a) gives [0,-1,1], a map suited to
		// rearrange.
		int[] map = new int[M_types.length];
		if (type != null)
		{
			boolean[] ignore = new boolean[type.getSize()];
			for (int i = 0; i < map.length; i++)
			{
				if (M_types[i] == null)
				{
					map[i] = -1;
					continue;
				}

				Type t = M_types[i];
				if (t == null)
					continue;

				try
				{
					map[i] = type.getTypeIndex(t.getDataName(),
																		 ignore);
				}
				catch (NoSuchTypeException e)
				{
					map[i] = -1;
				}
			}
		}
		else
		{
			// With no other tuple, every slot is unmatched.
			for (int i = 0; i < map.length; i++)
				map[i] = -1;
		}

		return map;
	}

	//===============================================================
	//--isNumber
	//===============================================================
	public boolean isNumber(int index)
	{
		// The index must be in range; an out-of-range index throws here, unlike getType(int).
		return (M_types[index] != null) &&
					 (M_types[index] instanceof NumberType);
	}

	//=================================================================
	//--keySet
	//=================================================================
	public Set keySet()
	{
		// Live view of the TreeMap's keys in sorted order, so it reflects later setType calls.
		return M_keys.keySet();
	}

	//=================================================================
	//--rearrange
	//=================================================================
	public TupleData rearrange(TupleData data,
												 		 int[] map)
	throws InvalidDataException
	{
		// map[i] names the slot of data that feeds slot i of the result, and negative entries
		// leave slot i as new TupleData(this) made it. With map [2,-1,0], slot 0 gets data's slot
		// 2, slot 1 is left untouched and slot 2 gets data's slot 0. map must not be longer than
		// this tuple.
		TupleData value = new TupleData(this);

		for (int i = 0; i < map.length; i++)
		{
			if (map[i] < 0)
				continue;

			value.setValue(i, data.getValue(map[i]));
		}

		return value;
	}


	//===============================================================
	//--setAdditionalValues
	//===============================================================
	public void setAdditionalValues(Map values)
	{
		// The field is set first so that a formatter built later picks the values up through
		// createFormatter; a formatter that already exists is updated in place.
		M_additionalValues = values;
		Format format = getFormatter();
		if (format instanceof TupleFormat)
			((TupleFormat)format).setAdditionalValues(values);
	}

	//=================================================================
	//--setType
	//=================================================================
	public void setType(int index, Type type)
	{
		// Both IDs are read before anything changes: id1 belongs to the component being replaced
		// and id2 to the new one.
		String id1 = M_types[index] != null ? M_types[index].getID() : null;
		String id2 = type != null ? type.getID() : null;

		// An ID maps to one slot, so any other slot already holding id2 is emptied. With slots (x,
		// y) keyed "x" to 0 and "y" to 1, setType(0, z) where z's ID is "y" empties slot 1, puts z
		// in slot 0, drops key "x" and maps "y" to 0.
		if (id2 != null)
		{
			IndexLabel label = (IndexLabel)M_keys.get(id2);
			if (label != null)
				M_types[label.getIndex()] = null;
		}

		M_types[index] = type;

		// Removal comes before the put, so when the old and new IDs are equal the key ends up
		// pointing at the new component.
		if (id1 != null)
			M_keys.remove(id1);
		if (id2 != null)
			M_keys.put(id2, new IndexLabel(type, index));
	}

	//*********************************************************
	//Type methods
	//*********************************************************

	//=================================================================
	//--getFormat
	//=================================================================
	public String getFormat()
	{
		return M_pattern;
	}

	//===============================================================
	//--getSQLCode
	//===============================================================
	public int getSQLCode()
	{
		// Tuples are reported to JDBC as an SQL ARRAY.
		return Types.ARRAY;
	}

	//===============================================================
	//--getValueClass
	//===============================================================
	public Class getValueClass()
	{
		return TupleData.class;
	}

	//===============================================================
	//--setFormat
	//===============================================================
	public void setFormat(String format)
	{
		// Resetting the locale and clearing the formatter drops the one built from the old
		// pattern; components and keys are left as they are.
		M_pattern = format;
		M_locale = null;

		clearFormatter();
	}

	//===============================================================
	//--toData
	//===============================================================
	public DataValue toData(CallableStatement st,
													int columnIndex)
	throws InvalidDataException, SQLException
	{
		// columnIndex is 1-based, so column n is read by the component in slot n - 1, which
		// receives the same column index. A column past the end of the tuple or a null slot gives
		// null.
		int index = columnIndex - 1;
		// Do NOT allow base access if dumb input data
		if (index < M_types.length &&
				M_types[index] != null)
		{
			Type t = getType(index);
			return t != null ? t.toData(st, columnIndex) : null;
		}
		return null;
	}

	//===============================================================
	//--toData
	//===============================================================
	public DataValue toData(Object obj)
	throws InvalidDataException
	{
		TupleData data;
		// A TupleData of an equal type is returned as is. One of another type is copied into a new
		// tuple slot by slot, matching components by data name through a shared ignore array so
		// that each source slot feeds at most one target. For example, this (a,b) from a source of
		// (b,a,c) takes slot 0 from source slot 1 and slot 1 from source slot 0; unmatched slots
		// keep their initial value.
		if (obj instanceof TupleData)
		{
			TupleData old = (TupleData)obj;
			TupleType type = (TupleType)old.getType();
			if (type.equals(this))
				data = old;
			else
			{
				data = new TupleData(this);
				boolean[] ignore = new boolean[type.getSize()];
				for (int i = 0; i < M_types.length; i++)
				{
					if (M_types[i] == null)
						continue;

					try
					{
						Type t = M_types[i];
						int k = type.getTypeIndex(t.getDataName(), ignore);
						data.setValue(i, old.getValue(k));
					}
					catch (NoSuchTypeException e)
					{
					}
				}
			}
		}
		else if (obj != null)
		{
			// Any other non-null object is parsed from its toString text, with no parse position.
			data = (TupleData)toData(obj.toString(), null);
		}
		else
		{
			// null yields a tuple with every slot at its initial value.
			data = new TupleData(this);
		}
		return data;
	}

	//===============================================================
	//--toData
	//===============================================================
	public DataValue toData(String data,
													ParsePosition status)
	throws InvalidDataException
	{
		// Parsing is done by the TupleData constructor for this type.
		return new TupleData(this, data, status);
	}

	//===============================================================
	//--toData
	//===============================================================
	public DataValue toData(ResultSet rs,
													int columnIndex)
	throws InvalidDataException, SQLException
	{
		// Picks the slot the same way as the CallableStatement form and delegates to that
		// component with the result set.
		int index = columnIndex - 1;
		// Do NOT allow base access if dumb input data
		if (index < M_types.length &&
				M_types[index] != null)
		{
			Type t = getType(index);
			return t != null ? t.toData(rs, columnIndex) : null;
		}
		return null;
	}

	//===============================================================
	//--zero
	//===============================================================
	public DataValue zero()
	{
		try
		{
			 // Builds a tuple whose non-null slots each hold their component's zero, while null
			 // slots keep their initial value. An InvalidDataException raised here is rethrown as
			 // an Error, so callers need not declare it.
			 TupleData value = new TupleData(this);
			 for (int i = 0; i < M_types.length; i++)
			 {
					 if (M_types[i] != null)
					 value.setValue(i, M_types[i].zero());
			 }
			 return value;
		}
		catch (InvalidDataException e)
		{
			 throw new Error("TupleType:one:Tuple type '" + this +
			 								 "' cause InvalidDataException:" +
											 Strings.toString(e));
		}
	}
}
