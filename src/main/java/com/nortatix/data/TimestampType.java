package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Date and time definition in {@link DateFormatType} format, as
 * defined by Java {@link java.sql.Timestamp}.
 */
public class TimestampType extends DateFormatType
{
	/**
	 * Default timestamp type.
	 */
	public static final TimestampType DEFAULT = new TimestampType();

	/**
	 * Name of this type: "TIMESTAMP".
	 */
	public static final String TYPENAME = "TIMESTAMP";

	/**
	 * Empty constructor with default names.
	 */
	public TimestampType()
	{
		// TYPENAME is a compile-time constant, so it is already set while DEFAULT, declared first,
		// is being built.
		super(
			TYPENAME,  
			null,
			null,
			null, 
			null, 
			null, 
			null, 
			DateFormat.DEFAULT, 
			null
		);
	}

	/**
	 * Copy constructor.
	 */
	public TimestampType(DateFormatType t)
	{
		super(t);
	}

	/**
	 * Constructor with a specific name.
	 */
	public TimestampType(String name)
	{
		this(name, null, null);
	}
	/**
	 * Constructor with a specific name, id and format.
	 */
	public TimestampType(String name, String id, String format)
	{
		super(
			TYPENAME,  
			name,
			id,
			null, 
			null, 
			null, 
			null, 
			DateFormat.DEFAULT, 
			null
		);
		setFormat(format);
	}

	/**
	 * Constructor with a single set of metadata used as code values.
	 */
	public TimestampType(
		String name, 
		String id, 
		Map meta, 
		Locale loc, 
		String pat, 
		Object sample, 
		int timeStyle, 
		TimeZone tz
	)
	{
		this(
			TYPENAME,  
			name,
			id,
			meta, 
			loc, 
			pat, 
			sample, 
			timeStyle, 
			tz
		);
	}
	/**
	 * Constructor with a specific type name.
	 */
	protected TimestampType(
		String typeName,  
		String name,
		String id,
		Map meta, 
		Locale loc, 
		String pat, 
		Object sample, 
		int timeStyle, 
		TimeZone tz
	)
	{
		super(
			typeName,  
			name,
			id,
			meta, 
			loc, 
			pat, 
			sample, 
			timeStyle, 
			tz
		);
	}

	/**
	 * Returns a duplicate object.
	 */
	public Dupable dup()
	{
		return new TimestampType(this);
	}

	/**
	 * Returns <code>true</code> if this object is equal to the argument.
	 * Equality is defined as in {@link DateFormatType#equals(Object)}.
	 */
	public boolean equals( Object type )
	{
		if ( this == type ) return true;

		// The input and output subclasses also pass the instanceof test.
		return super.equals( type ) && ( type instanceof TimestampType );
	}

	public int getSQLCode()
	{
		return Types.TIMESTAMP;
	}
	public DataValue toData(CallableStatement results, int position)
		throws InvalidDataException, SQLException
	{
		// SQL NULL comes back as a null Timestamp, which the constructor stores as NaT.
		return new TimestampData(this, results.getTimestamp(position));
	}
	public DataValue toData(ResultSet results, int position)
		throws InvalidDataException, SQLException
	{
		// SQL NULL comes back as a null Timestamp, which the constructor stores as NaT.
		return new TimestampData(this, results.getTimestamp(position));
	}

	public DataValue zero()
	{
		// Zero is the epoch instant, not NaT, so isNull() is false for it.
		return new TimestampData(this, 0L);
	}
}
