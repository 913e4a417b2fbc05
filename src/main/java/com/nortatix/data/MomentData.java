package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.text.ParsePosition;
import java.util.Date;

/**	The MomentData class represents a value of the {@link MomentType} type.

	A null Date is stored as Long.MIN_VALUE milliseconds.

@see TimestampData
*/

public
class MomentData extends TimestampData {

	public
	MomentData()
	{
		super(MomentType.DEFAULT);
	}

	public
	MomentData(MomentData source, boolean copy)
	{
		super(source, copy);
	}

	public
	MomentData(DateFormatType t)
	{
		super(t);
	}

	public
	MomentData(DateFormatType t, Date v)
	{
		this(t, (v != null) ? v.getTime() : Long.MIN_VALUE);
	}

	public
	MomentData(DateFormatType t, long v)
	{
		super(t, v);
	}

	public
	MomentData(DateFormatType t, String v, ParsePosition po)
	throws InvalidDataException
	{
		super(t);
		setValue(v, po);
	}

	public Dupable	dup()
	{
		return new MomentData(this, true);
	}
}
