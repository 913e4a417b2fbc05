package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Timestamp definition in {@link DateFormatType} format whose timestamp
 * values are parsed from the JDBC {@link Timestamp} format.
 */
public class TimestampOutputType extends TimestampType
{
	/**
	 * Name of this type: "OTIMESTAMP".
	 */
	public static final String TYPENAME = "OTIMESTAMP";

	/**
	 * Empty constructor with default names.
	 */
	public TimestampOutputType()
	{
		super(
			TimestampOutputType.TYPENAME,  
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
	public TimestampOutputType(TimestampOutputType t)
	{
		super(t);
	}

	/**
	 * Constructor with a specific name.
	 */
	public TimestampOutputType(String name)
	{
		this(name, null, null);
	}
	/**
	 * Constructor with a specific name, id and format.
	 */
	public TimestampOutputType(String name, String id, String format)
	{
		super(
			TimestampOutputType.TYPENAME,  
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
	public TimestampOutputType(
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
			TimestampOutputType.TYPENAME,  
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
	protected TimestampOutputType(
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
		return new TimestampOutputType(this);
	}

	public Date timestampValue(String value)
		throws InvalidDataException
	{
		// Null and empty text are rejected before parsing.
		if (value == null || value.length()==0) throw new NullDataException("null");
		// Text must be in the JDBC form yyyy-[m]m-[d]d hh:mm:ss[.f...]. It is read in the JVM
		// default zone, and other forms throw IllegalArgumentException.
		return Timestamp.valueOf(value);
	}
}
