/*
 * Represents the value of the void type: it is always null, equal in order to any instance of its
 * own class, and written out as SQL NULL or "<null/>". Most unary operations return a fresh deep
 * copy of this value. Binary operations mostly follow the other operand: add, max and min yield
 * that operand, sub negates it, and mul and div return its type's zero.
 */
package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;

public class VoidValue extends VoidData implements DataValue {
	//
	// PUBLIC CONSTRUCTORS
	//
	public VoidValue() {
		super(VoidType.DEFAULT);
	}
	public VoidValue(VoidValue value,boolean deep) {
		super(value,deep);
	}
	protected VoidValue(Type type) {
		super(type);
	}
	//
	// PUBLIC METHODS
	//
	// Comparable
	public int compareTo(Object o) {
		// Gives 0 for null or for another instance of the same class and -1 for anything else, so
		// a void value sorts before values of other kinds.
		return (o != null && !o.getClass().equals(getClass())) ? -1 : 0;
	}
	public boolean isNull() {
		return true;
	}
	// DataValue
	public DataValue abs() throws InvalidDataException {
		return (VoidValue)dup();
	}
	public DataValue add(DataValue value) throws InvalidDataException {
		// A null operand makes add return a copy of this value; otherwise adding to void returns a
		// copy of the operand.
		if (value == null)
			value = this;
		return (DataValue)value.dup();
	}
	public DataValue ceil(DataValue precision) throws InvalidDataException {
		return (VoidValue)dup();
	}
	public double deinterpolate(DataValue min,DataValue max) 
		throws InvalidDataException {
		return Double.NaN;
	}
	public DataValue div(DataValue value) throws InvalidDataException {
		if (value == null) 
			throw new InvalidDataException("VoidValue:div:Division by null.");
		// The divisor's own type supplies the zero to test against, and also the result when the
		// division goes ahead.
		if (value.equals(value.getType().zero()))
			throw new InvalidDataException("VoidValue:div:Division by zero.");
		return value.getType().zero();
	}
	public DataValue floor(DataValue precision) throws InvalidDataException {
		return (VoidValue)dup();
	}
	public String getFormat() {
		try {
			return getType().getFormat();
		} catch (Exception e) {
			System.err.println("VoidValue:getFormat:Failed to determine " +
				"type:" + e);
		}
		// Falls back to an empty string when the type lookup fails.
		return "";
	}
	public DataValue interpolate(double value,DataValue max) 
		throws InvalidDataException {
		return (VoidValue)dup();
	}
	public DataValue max(DataValue value) throws InvalidDataException {
		return value == null ? this : value;
	}
	public DataValue min(DataValue value) throws  InvalidDataException {
		return value == null ? this : value;
	}
	public DataValue mul(DataValue value) throws InvalidDataException {
		if (value == null) 
			throw new InvalidDataException("VoidValue:mul:Multiplication by" +
				" null.");
		return value.getType().zero();
	}
	public DataValue negate() throws InvalidDataException {
		return (VoidValue)dup();
	}
	public void setValue(String value,ParsePosition status) 
		throws InvalidDataException {
	}
	public DataValue sub(DataValue value) throws InvalidDataException {
		if (value == null)
			value = this;
		// Subtracting b from void gives -b; a null operand gives this value negated, which is
		// again a copy of itself.
		return value.negate();
	}
	public void toStatement(PreparedStatement statement,int i) 
		throws SQLException {
		statement.setNull(i,Types.NULL);
	}
	public String toXML() {
		return "<null/>";
	}

	public DataValue unit(DataValue value,double maxSteps) 
		throws InvalidDataException {
		return (VoidValue)dup();
	}

	public Dupable dup() {
		// The copy is deep, so the type is duplicated as well.
		return new VoidValue(this,true);
	}
}
