/*
 * Describes the empty data type, whose values are VoidValue instances that carry no content. Each
 * toData overload ignores its input, whether an object, text or a JDBC column, and returns either
 * null or a new VoidValue depending on the preserveNulls flag. zero always returns a VoidValue.
 * isVoidType tests for this exact class and caches the Class object in a static field.
 */
package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Map;

public class VoidType extends Type {
	public final static VoidType DEFAULT = new VoidType();
	public static final String TYPENAME = "VOID";

	static Class voidTypeClass;
	//
	// PROTECTED FIELD SPACE
	//
	protected boolean M_preserveNulls;
	//
	// PUBLIC CONSTRUCTORS
	//
	public VoidType() {
		super(TYPENAME,null,null,null);
	}
	public VoidType(VoidType o) {
		super(o);
		// The flag is copied here, separately from the fields the superclass constructor handles.
		if (o != null)
			M_preserveNulls = o.M_preserveNulls;
	}
	/**
	 * The format argument is not stored, and preserveNulls stays false.
	 */
	public VoidType(String dataName,String id,String format) {
		super(TYPENAME,dataName,id,null);
	}
	public VoidType(String dataName,String id,Map metaData,
		boolean preserveNulls) {
		this(TYPENAME,dataName,id,metaData,preserveNulls);
	}
	//
	// PROTECTED CONSTRUCTORS
	//
	protected VoidType(String typeName,String dataName,String id,Map metaData,
		boolean preserveNulls) {
		super(typeName,dataName,id,metaData);
		M_preserveNulls = preserveNulls;
	}
	//
	// PUBLIC METHODS
	//
	public Dupable dup() {
		return new VoidType(this);
	}
	public static boolean isVoidType(Type type) {	
		// The check requires an exact class match, so a subclass of VoidType gives false.
		return type != null && type.getClass().equals(voidTypeClass == null ?
			(voidTypeClass = loadClass("com.nortatix.data.VoidType")) :
				voidTypeClass);
	}
	public boolean preserveNulls() {
		return M_preserveNulls;
	}
	public void preserveNulls(boolean preserveNulls) {
		M_preserveNulls = preserveNulls;
	}
	public Class getValueClass() {
		return void.class;
	}
	public DataValue toData(CallableStatement statement,int col) 
		throws InvalidDataException,SQLException {
		// With preserveNulls set, the column is never read and the caller gets null instead of a
		// void value.
		return M_preserveNulls ? null : new VoidValue(this);
	}
	public DataValue toData(Object o) 
		throws InvalidDataException {
		return  M_preserveNulls ? null : new VoidValue(this);
	}
	public DataValue toData(String value,ParsePosition status) 
		throws InvalidDataException {
		return  M_preserveNulls ? null : new VoidValue(this);
	}
	public DataValue toData(ResultSet resultSet,int col) 
		throws InvalidDataException,SQLException {
		return M_preserveNulls ? null : new VoidValue(this);
	}
	public DataValue zero() {
		return new VoidValue(this);
	}
	//
	// CLASS METHODS
	//
	static Class loadClass(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
