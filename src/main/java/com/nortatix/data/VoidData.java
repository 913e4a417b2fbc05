/*
 * Base for data whose only state is a type reference. Equality and the hash depend on that type
 * alone. getDataValue turns arbitrary objects into DataValues through the type's toData.
 */
package com.nortatix.data;

import com.nortatix.core.Compare;

public abstract class VoidData implements Data {
	//
	// PROTECTED FIELDS
	//
	protected Type M_type;
	//
	// PROTECTED CONSTRUCTORS
	//
	protected VoidData() {
	}
	protected VoidData(VoidData o,boolean deep) {
		// The copy shares the source's type unless deep is set, in which case the type is
		// duplicated; a null source or a null type gives a null type.
		M_type = o == null ? null : 
			o.M_type == null ? null :
			deep ? (Type)o.M_type.dup() : o.M_type;
	}
	protected VoidData(Type type) {
		M_type = type;
	}
	//
	// PUBLIC METHODS
	//
	public Type getType() throws InvalidDataException {
		return M_type;
	}
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || !(o instanceof VoidData))
			return false;
		VoidData vdata = (VoidData)o;
		return Compare.equals(M_type,vdata.M_type);
	}
	public int hashCode() {
		return Compare.hashCode(M_type);
	}
	public String toString() {
		return null;
	}
	//
	// PROTECTED METHODS
	//
	protected DataValue getDataValue(Object value) 
		throws InvalidDataException {
		if (value instanceof DataValue)
			return (DataValue)value;
		// With no type, only null can get through, and it yields null; any other value has no way
		// to be converted.
		if (M_type == null) {
			if (value != null)
				throw new InvalidDataException("VoidData:getDataValue:" +
					"Can't convert '" + value + "' to a data value:" +
					"null type");
			return null;
		}													
		return M_type.toData(value);
	}
	public void setType(Type type) {
		M_type = type;
	}
}
