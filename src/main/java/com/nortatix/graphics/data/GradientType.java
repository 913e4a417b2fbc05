/*
 * Defines the data type for gradient values. Text, whether passed in directly or read from a JDBC
 * column, is parsed into a GradientData. toData also copies an existing GradientData and converts
 * a java.awt.GradientPaint.
 */
package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;

import java.awt.GradientPaint;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Map;

public class GradientType extends PaintType

{
		
	// Constants
	// ---------------------------------------------------------------------------------------
	
	public final static String TYPENAME = "GRADIENT";
	
	
	// Construction
	// ---------------------------------------------------------------------------------------
	
	
	public GradientType()
	{
		super(TYPENAME, null, null, null, null);
	}

	public GradientType(GradientType gt)
	{
		super(gt);
	}

	public GradientType(String dataName)
	{
		this(dataName, (String)null, (String)null);
	}
	
	
	public GradientType(String dataName, String id, String format)
	{
		super(TYPENAME, dataName, id, null, null);
		// The format is set after construction, because the super call receives none.
		setFormat(format);
	}

    public GradientType(String dataName, String id, Map metaData, URL context)
	{
		this(TYPENAME, dataName, id, metaData, context);
	}
	
	protected GradientType(String typeName, String dataName, String id, Map metaData, URL context)
	{
		super(typeName, dataName, id, metaData, context);
	}
	
	
	// Implementation
	// ---------------------------------------------------------------------------------------
	

	public Dupable dup()
	{
		return new GradientType(this);
	}
	
	
	public DataValue toData(String data, ParsePosition status) throws InvalidDataException
	{
		return new GradientData(this, data, status);
	}
	
	
	public DataValue toData(Object value) throws InvalidDataException
	{
		// A null value throws. A GradientData is copied shallowly, and a GradientPaint has its
		// codes read from its end points. Anything else is parsed from its string form.
		if (value == null)
			throw new NullDataException("GradientType:toData");
		
		if (value instanceof GradientData)
			return new GradientData((GradientData)value, false);
		if (value instanceof GradientPaint)
			return new GradientData(this, (GradientPaint)value);

		return toData(value.toString(), null);
	}
	
	
	public DataValue toData(CallableStatement call, int column) throws SQLException
	{
		try
		{
			// The column is read as text and parsed. A parse failure is rethrown as an
			// SQLException that carries the original message.
			return new GradientData(this, call.getString(column), null);
		}
		catch (InvalidDataException e)
		{
			throw new SQLException("GradientType:toData:Invalid data:" + Strings.toString(e));
		}
	}
	
	
	public DataValue toData(ResultSet set, int column) throws SQLException
	{
		try
		{
			return new GradientData(this, set.getString(column), null);
		}
		catch (InvalidDataException e)
		{
			throw new SQLException("GradientType:toData:Invalid data:" + Strings.toString(e));
		}
	}
	
	
}


// End of File
