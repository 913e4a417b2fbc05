package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Timestamp definition in {@link DateFormatType} format whose string
 * values use the JDBC {@link Timestamp} format.
 */
public class TimestampInputType extends TimestampType
{
	/**
	 * Name of this type: "ITIMESTAMP".
	 */
	public static final String TYPENAME = "ITIMESTAMP";

	/**
	 * Empty constructor with default names.
	 */
	public TimestampInputType()
	{
		// Uses the ITIMESTAMP type name with the default style and no locale, pattern or zone.
		super(
			TimestampInputType.TYPENAME,  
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
	public TimestampInputType(TimestampInputType t)
	{
		super(t);
	}

	/**
	 * Constructor with a specific name.
	 */
	public TimestampInputType(String name)
	{
		this(name, null, null);
	}
	/**
	 * Constructor with a specific name, id and format.
	 */
	public TimestampInputType(String name, String id, String format)
	{
		super(
			TimestampInputType.TYPENAME,  
			name,
			id,
			null, 
			null, 
			null, 
			null, 
			DateFormat.DEFAULT, 
			null
		);
		// The format is applied after the super constructor has set the other fields.
		setFormat(format);
	}

	/**
	 * Constructor with a single set of metadata used as code values.
	 */
	public TimestampInputType(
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
		// Passes this class's type name, so the public constructors never use TIMESTAMP.
		this(
			TimestampInputType.TYPENAME,  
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
	protected TimestampInputType(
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
		return new TimestampInputType(this);
	}

	public String stringValue(Date value)
	{
		// Uses the JDBC escape format (yyyy-mm-dd hh:mm:ss.fffffffff) in the JVM default zone, so
		// the type's locale, zone and pattern are ignored.
		if (value == null) return "";
		return new Timestamp(value.getTime()).toString();
	}
}
