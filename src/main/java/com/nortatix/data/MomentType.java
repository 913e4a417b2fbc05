package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**	The MomentType class represents a moment type.

@see TimestampType
*/

public
class MomentType extends TimestampType {

	/**	The default type instance.
	*/
	public static final MomentType DEFAULT = new MomentType();

	/**	Type name.
	*/
	static final public String TYPENAME = "MOMENT";

	/**	Constructor.
	*/
	public
	MomentType()
	{
		super(TYPENAME, null, null, null, null, null, null, 2, null);
	}

	/**	Constructor.
	*/
	public
	MomentType(MomentType t)
	{
		super(t);
	}

	/**	Constructor.
	*/
	public
	MomentType(String n)
	{
		this(n, null, null);
	}

	/**	Constructor.
	*/
	public
	MomentType(String n, String c, String p)
	{
		super(TYPENAME, n, c, null, null, null, null, 2, null);
		setFormat(p);
	}

	/**	Constructor.
	*/
	public
	MomentType(
		String n,
		String c,
		Map m,
		Locale l,
		String p,
		Object s,
		int dateStyle,
		TimeZone tz)
	{
		this(TYPENAME, n, c, m, l, p, s, dateStyle, tz);
	}

	/**	Constructor.
	*/
	protected
	MomentType(
		String tn,
		String n,
		String c,
		Map m,
		Locale l,
		String p,
		Object s,
		int dateStyle,
		TimeZone tz)
	{
		super(tn, n, c, m, l, p, s, dateStyle, tz);
	}

	/**	Create a deep copy of this object.
	*/
	public Dupable dup()
	{
		return new MomentType(this);
	}

	/**	Equality.
	*/
	public
	boolean equals(Object other)
	{
		if (this == other)
			return true;
		return super.equals(other) && other instanceof MomentType;
	}

	/**	Moment value from a CallableStatement.
	*/
	public
	DataValue	toData(CallableStatement cs, int n)
	throws InvalidDataException, SQLException
	{
		return new MomentData(this, cs.getTimestamp(n));
	}

	/**	Moment value from a ResultSet.
	*/
	public
	DataValue	toData(ResultSet rs, int f)
	throws InvalidDataException, SQLException
	{
		return new MomentData(this, rs.getTimestamp(f));
	}
}
