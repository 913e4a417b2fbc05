package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**	The RelativeTimestampType class represents relative timestamp types
	which normalize themselves to a Double value: the number of
	milliseconds since the configured zero reference time value,
	divided by a scale unit value, so that timestamps can be
	expressed in other units like seconds, hours or days.
*/

public
class RelativeTimestampType extends TimestampType implements NumberType
{
	/**	Type name.
	*/
	static final public String TYPENAME = "RELATIVESTAMP";

	/**	Constant: normalization scale factor.
	*/
	private double	M_scale = 1.0;

	/**	Constant: zero value.
	*/
	private long	M_zero = 0;

	/**	Constructor.
	*/
	public
	RelativeTimestampType()
	{
		super(TYPENAME, null, null, null, null, null, null, 2, null);
	}

	public
	RelativeTimestampType(RelativeTimestampType copy)
	{
		super(copy);
		M_scale = copy.M_scale;
		M_zero = copy.M_zero;
	}

	/**	Constructor.
	*/
	public
	RelativeTimestampType(String n)
	{
		this(n, null, null);
	}

	/**	Constructor.
	*/
	public
	RelativeTimestampType(String n, String c, String p)
	{
		super(TYPENAME, n, c, null, null, null, null, 2, null);
		setFormat(p);
	}

	/**	Constructor.
	*/
	public
	RelativeTimestampType(
		String dn, String c, Map m, Locale l, int ds, TimeZone tz
		, long zero
		, double scale
	)
	{
		super(TYPENAME, dn, c, m, l, null, null, ds, tz);
		M_zero = zero;
		M_scale = scale;
	}

	/**	Constructor.
	*/
	public
	RelativeTimestampType(
		String dn, String c, Locale l, String p, Object s
		, int ds, TimeZone tz
		, long zero
		, double scale
	)
	{
		this(
			TYPENAME, dn, c, null, l, p, s, ds, tz, zero, scale
		);
	}

	/**	Constructor.
	*/
	protected
	RelativeTimestampType(
		String tn, String dn, String c, Map m, Locale l, String p, Object s
		, int ds, TimeZone tz
		, long zero
		, double scale
	)
	{
		super(tn, dn, c, m, l, p, s, ds, tz);
		M_zero = zero;
		M_scale = scale;
	}

	/**	Create a deep copy of this type.
	*/
	public Dupable
	dup()
	{
		return new RelativeTimestampType(this);
	}

	/**	Convert a String to a byte.
	*/
	public byte
	byteValue(String str, ParsePosition pp)
	throws InvalidDataException
	{
		throw new InvalidDataException(
			"RelativeTimestampType:byteValue:Not supported"
		);
	}

	/**	Convert a String to a double.
	*/
	public double
	doubleValue(String str, ParsePosition pp)
	throws InvalidDataException
	{
		return doubleValue(dateValue(str, pp));
	}

	/**	Convert a String to a float.
	*/
	public float
	floatValue(String str, ParsePosition pp)
	throws InvalidDataException
	{
		return (float)doubleValue(str, pp);
	}


	/**	Convert a String to an int.
	*/
	public int
	intValue(String str, ParsePosition pp)
	throws InvalidDataException
	{
		throw new InvalidDataException(
			"RelativeTimestampType:intValue:Not supported"
		);
	}

	/**	Convert a String to a long.
	*/
	public long
	longValue(String str, ParsePosition pp)
	throws InvalidDataException
	{
		return dateValue(str, pp).getTime()-M_zero;
	}

	/**	Convert a String to a Number.
	*/
	public Number
	numberValue(String str, ParsePosition pp)
	throws InvalidDataException
	{
		return str != null
			? new Double(doubleValue(str, pp))
			: null;
	}

	/**	Convert a String to a short.
	*/
	public short
	shortValue(String str, ParsePosition pp)
	throws InvalidDataException
	{
		throw new InvalidDataException(
			"RelativeTimestampType:shortValue:Not supported"
		);
	}

	/**	Convert a byte to a String.
	*/
	public String
	stringValue(byte b)
	{ return stringValue((long)b); }

	/**	Convert a double to a String.
	*/
	public String
	stringValue(double d)
	{ return stringValue(dateValue(d)); }

	/**	Convert a float to a String.
	*/
	public String
	stringValue(float f)
	{ return stringValue((double)f); }

	/**	Convert a int to a String.
	*/
	public String
	stringValue(int i)
	{ return stringValue((long)i); }

	/**	Convert a long to a String.
	*/
	public String
	stringValue(long l)
	{ return stringValue(dateValue(l)); }

	/**	Convert a short to a String.
	*/
	public String
	stringValue(short s)
	{ return stringValue((long)s); }

	/**	Convert a Number to a String.
	*/
	public String
	stringValue(Number n)
	{ return stringValue(n.doubleValue()); }

	// Semantic conversions.

	/**	Semantic conversion of a byte value.
	*/
	public byte
	byteValue(byte b)
	{ return b; }

	/**	Semantic conversion of a double value.
	*/
	public double
	doubleValue(double d)
	{ return d; }

	/**	Semantic conversion of a float value.
	*/
	public float
	floatValue(float f)
	{ return f; }

	/**	Semantic conversion of an int value.
	*/
	public int
	intValue(int i)
	{ return i; }

	/**	Semantic conversion of a long value.
	*/
	public long
	longValue(long l)
	{ return l; }

	/**	Semantic conversion of a short value.
	*/
	public short
	shortValue(short s)
	{
		return s;
	}

	/**	Comparison.
	*/
	public boolean	equals(Object other)
	{
		if ((this == other))
			return true;
		else
			if (!super.equals(other) || !(other instanceof RelativeTimestampType))
				return false;

		RelativeTimestampType type = (RelativeTimestampType)other;
		return M_scale == type.M_scale
			&& M_zero == type.M_zero;
	}

	/**	Hash method.
	*/
	public int
	hashCode()
	{
		return super.hashCode() + (int)M_scale + (int)M_zero;
	}

	/**	Type checker.
	*/
	public String
	check(String s)
	throws InvalidDataException
	{
		try { return stringValue(dateValue(s, null)); }
		catch (InvalidDataException e) {
			try { return stringValue(Double.parseDouble(s)); }
			catch (NumberFormatException ne) {
				throw new InvalidDataException(
					"RelativeTimestampType:check:Invalid value:"+s
				);
			}
		}
	}

	/**	Data type code in java.sql.Types
	*/
	public int	getSQLCode()
	{
		return Types.DOUBLE;
	}

	/**	Data value input.
	*/
	public DataValue
	toData(CallableStatement st, int index)
	throws InvalidDataException, SQLException
	{
		double d = st.getDouble(index);
		return st.wasNull()
			? new DoubleData(this, null)
			: new DoubleData(this, d);
	}

	public DataValue
	toData(Object value)
	throws InvalidDataException
	{
		if (value instanceof NumberValue)
			return new DoubleData(this,((NumberValue)value).doubleValue());
		if (value instanceof Number)
			return new DoubleData(this,((Number)value).doubleValue());
		if (value instanceof java.util.Date)
			return new DoubleData(this,doubleValue((java.util.Date)value));
		return (value != null)
			? toData(value.toString(), null)
			: new DoubleData(this, null);
	}

	public DataValue
	toData(String value, ParsePosition pp)
	throws InvalidDataException
	{
		return new DoubleData(this, value, pp);
	}

	public DataValue
	toData(ResultSet rs, int n)
	throws InvalidDataException, SQLException
	{
		double d = rs.getDouble(n);
		return rs.wasNull()
			? new DoubleData(this, null)
			: new DoubleData(this, d);
	}

	/**	Runtime value convenience method.
	*/
	public java.util.Date 
	dateValue(double d)
	{
		return dateValue((long)(d*M_scale));
	}

	/**	Runtime value convenience method.
	*/
	public java.util.Date 
	dateValue(long l)
	{
		return new java.util.Date(l+M_zero);
	}

	/**	Runtime value convenience method.
	*/
	public double
	doubleValue(java.util.Date d)
	{
		return doubleValue(longValue(d));
	}

	/**	Runtime value convenience method.
	*/
	public double
	doubleValue(long l)
	{
		return (double)l/M_scale;
	}

	/**	Runtime value convenience method.
	*/
	public long
	longValue(java.util.Date d)
	{
		return d.getTime()-M_zero;
	}
}
