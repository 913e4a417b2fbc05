/*
 * Defines a data type whose values are java.awt.Font objects. A static table of named fonts is
 * filled once, at class load, from a resource bundle. The static createFont looks a string up in
 * that table without regard to case, and otherwise parses it through FontParameters. toData wraps
 * a Font, or the text of any other object, in FontData bound to this type.
 */
package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.Type;

import java.awt.Font;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class FontType extends Type

{
	
	// Constants
	// ---------------------------------------------------------------------------------------
	
    public final static FontType DEFAULT = new FontType();
    public final static String TYPENAME = "FONT";
    
    
    // Data Members
    // ---------------------------------------------------------------------------------------

    
    private static Hashtable FONTS = new Hashtable();
	private final static int  SEPARATOR = '-';
	/**
	 * Filled by the static block and returned by getValueClass.
	 */
	private static Class      CLASS;
    
    
    // Construction
    // ---------------------------------------------------------------------------------------
    
    
    static
	{
		// Each bundle entry is parsed with createFont and stored under its lower-cased key, which
		// makes later lookups case-insensitive. A bad entry is printed to stderr and skipped. A
		// failure before the loop leaves the table empty.
		try
		{
			CLASS = Class.forName("java.awt.Font");
			ResourceBundle fonts = ResourceBundle.getBundle("com.nortatix.graphics.data.fonts", Locale.getDefault());
			for (Enumeration e = fonts.getKeys(); e.hasMoreElements();)
			{
				String fontName = (String)e.nextElement();
				String fontData = fonts.getString(fontName);
				try
				{
					FONTS.put(fontName.toLowerCase(), FontType.createFont(fontData, null, null));
				}
				catch (Exception exception)
				{
					System.err.println("FontType:static initializer:Invalid font '" + fontName + "':" +
						Strings.toString(exception));
				}
			}
		}
		catch (Exception e)
		{
			System.err.println(Strings.toString(e));
		}
	}

	
	public FontType()
	{
		super(TYPENAME, null, null, null);
	}

	public FontType(FontType ct)
	{
		super(ct);
	}
	
	public FontType(String dataName)
	{
		this(TYPENAME, dataName, null, null);
	}
	
	public FontType(String dataName, String id)
	{
		this(TYPENAME, dataName, id, null);
	}
	
	
	public FontType(String dataName, String id, String format)
	{
		super(TYPENAME, dataName, id, null);
		// The format is applied after the parent is built, because the super call passes no
		// format.
		setFormat(format);
	}

    public FontType(String dataName, String id, Map metaData)
	{
		this(TYPENAME, dataName, id, metaData);
	}
	
	protected FontType(String typeName, String dataName, String id, Map metaData)
	{
		super(typeName, dataName, id, metaData);
	}
	
	
	// Implementation
	// ---------------------------------------------------------------------------------------
	
	
	public Dupable dup()
	{
		return new FontType(this);
	}


	public boolean equals(Object o)
	{
		// Parent equality must hold, and the other object must also be a FontType.
		return super.equals(o) && (o instanceof FontType);
	}
	
	
	public static Font createFont(String format) throws InvalidDataException
	{
		return createFont(format, null, null);
	}
	
	
	/**
	 * A null value returns null. Any non-null status throws an Error, so only null is accepted. A
	 * registry hit returns the shared Font and ignores defaults: "Title" matches a key "TITLE"
	 * because both are lower-cased. Only on a miss is the text parsed, with defaults passed to
	 * FontParameters.
	 */
	public static Font createFont(String value, ParsePosition status, Font defaults)
		throws InvalidDataException
	{
		if (value == null)
			return null;
		if (status != null)
			throw new Error("FontType:createFont:ParsePosition not supported");
		Font font;
		synchronized(FONTS)
		{
			font = (Font)FONTS.get(value.toLowerCase());
		}
		if (font == null)
			font = new FontParameters(value, status).toFont(defaults);
			
	    return font;
	}
	
	
	public static Hashtable getFonts()
	{
		return FONTS;
	}
	
	
    public Class getValueClass()
	{
		return CLASS;
	}
	
	
	public DataValue one()
	{
		// Fonts have no unit value, so asking for one is a hard Error rather than an
		// InvalidDataException.
		throw new Error("FontType:one:Unimplemented");
	}
	
	
    public DataValue toData(String value, ParsePosition status) throws InvalidDataException
	{
		return new FontData(this, value, status, null);
	}
	
	
	public DataValue toData(Object value) throws InvalidDataException
	{
		// A null value throws. A Font is wrapped directly without parsing. Any other object is
		// converted to its string form and parsed as text.
		if (value == null)
			throw new NullDataException("FontType:toData");
		
		if (value instanceof Font)
			return new FontData(this, (Font)value);
		
		return toData(value.toString(), null);
	}

	
	public DataValue zero()
	{
		throw new Error("FontType:zero:Unimplemented");
	}

	
}
