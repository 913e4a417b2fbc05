package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;

import java.awt.Color;
import java.net.URL;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * This class is used for colors.
 *
 * @see com.nortatix.graphics.data.ColorData
 */

public class ColorType extends PaintType
{
/**
 * Name of the type.
 */

	public static final String TYPENAME = "COLOR";

/**
 * Table with the named colors.
 */

	private static Hashtable COLORS;

/**
 * Separator character between color components.
 */

	private static final int SEPARATOR = '-';

/**
 * Character marking the alfa component as a percentage.
 */

	private static final int ALFAINPERCENTS = '%';

/**
 * Colors class.
 */

	private static Class CLASS;

/**
 * Create an empty color data type. 
 */

	public ColorType()
	{
		super(TYPENAME,null,null,null,null);
		return;
	}

/**
 * Create a copy of the given color data type.
 *
 * @param ct	Color data type to be copied.
 */

	public ColorType(ColorType ct)
	{
		super(ct);
		return;
	}

/**
 * Create a color data type.
 *
 * @param dataName	Name for the dataset.
 */

	public ColorType(String dataName)
	{
		this(dataName,null,null);
		return;
	}

/**
 * Create a color data type.
 *
 * @param dataName	Name for the dataset.
 * @param id		Unique identifier.
 * @param format	Format.
 */

	public ColorType(String dataName,String id,String format)
	{
		this(TYPENAME,dataName,id,null,null);
		setFormat(format);
		return;
	}

/**
 * Create a color data type.
 *
 * @param dataName	Name for the dataset.
 * @param id		Unique identifier.
 * @param metaData	A table with some extra user-defined information.
 * @param context	Dataset Context
 */

	public ColorType(String dataName,String id,Map metaData,URL context)
	{
		this(TYPENAME,dataName,id,metaData,context);
		return;
	}

/**
 * Create a color data type.
 *
 * @param typeName	Name of the data type.
 * @param dataName	Name for the dataset.
 * @param id		Unique identifier.
 * @param metaData	A table with some extra user-defined information.
 * @param context	Dataset Context
 */

	protected ColorType(String typeName,String dataName,String id,
						Map metaData,URL context)
	{
		super(typeName,dataName,id,metaData,context);
		return;
	}

/**
 * Get a copy of this object.
 *
 * @return Copy of this object.
 */

	public Dupable dup()
	{
		return new ColorType(this);
	}

/**
 * Compare this object with the given object for equality.
 *
 * @param o An object to be compared to this object.
 * @return True if both objects are equal, otherwise false.
 * @see com.nortatix.data.DataType#equals(Object)
 */

	public boolean equals(Object o)
	{
		return(super.equals(o) && (o instanceof ColorType));
	}

/**
 * Create a color from the given string.
 *
 * @param s Color as a string.
 * @return Color.
 */

	public static Color createColor(String s)
		throws InvalidDataException
	{
		return createColor(s,null);
	}

/**
 * Create a color from the given string.
 *
 * @param s Color as a string.
 * @param p Parse position.
 * @return Color.
 */

	public static Color createColor(String s,ParsePosition p)
		throws InvalidDataException
	{
		Color c;			// New color
		int s1,s2,s3,s4,s5,s6,s7;	// Separator indexes

		// Any non-null ParsePosition is rejected with an Error rather than InvalidDataException,
		// so callers must pass null.
		if (p!=null)
			throw new Error("ColorType:createColor:"
								+"ParsePosition not supported");
		if ((s==null) || (s.length()==0))
			throw new NullDataException("ColorType:createColor:"
								+"Invalid empty color");
		// Named colours are keyed in lower case, so the lookup ignores case. The table must
		// already exist, since the lock is taken on it.
		synchronized(COLORS)
		{
			c=(Color)(COLORS.get(s.toLowerCase()));
		}
		if (c==null)
			try
			{
				// Accepted forms are r-g-b, r-g-b-a and r-g-b-a% with decimal components, such as
				// "255-0-0" or "0-0-255-50%". A missing dash makes substring throw, which sends
				// the string to the Color.decode fallback below. Text after '%' is ignored.
				s1=s.indexOf(SEPARATOR);
				s2=s1+1;
				s3=s.indexOf(SEPARATOR,s2);
				s4=s3+1;
				s5=s.indexOf(SEPARATOR,s4);
				String r=s.substring(0,s1);
				String g=s.substring(s2,s3);
				if (s5<0)
				{
					String b=s.substring(s4);
					c=new Color(Integer.parseInt(r),
								Integer.parseInt(g),
								Integer.parseInt(b));
				}
				else
				{
					String b=s.substring(s4,s5);
					s6=s5+1;
					s7=s.indexOf(ALFAINPERCENTS,s6);
					if (s7<0)
					{
						String a=s.substring(s6);
						c=new Color(Integer.parseInt(r),
							Integer.parseInt(g),
							Integer.parseInt(b),
							Integer.parseInt(a));
					}	
					else
					{
						String a=s.substring(s6,s7);
						int alfa;	// New alfa

						// Percent alpha uses integer arithmetic: 50% gives 127 and 100% gives 255.
						// Any component outside 0..255 makes Color throw, and the string falls
						// through to Color.decode.
						alfa=255*Integer.parseInt(a)/100;
						c=new Color(Integer.parseInt(r),
								Integer.parseInt(g),
								Integer.parseInt(b),alfa);
					}
				}
			}
			catch (Exception e)
			{
				try
				{
					// Second chance for hex, octal or decimal RGB forms such as "#ff0000" or
					// "0xff0000". If this also fails, the whole original string is reported as
					// invalid.
					c=Color.decode(s);
				}
				catch(Exception f)
				{
					throw new InvalidDataException("ColorType:"
									+"createColor:"
									+"Invalid color:"
									+s);
				}
			}
		return c;	
	}

/**
 * Convert a color to a string.
 *
 * @param color Color to be converted.
 * @return Color stored as a string.
 */

	public static String toString(Color color)
	{
		// Alpha is dropped and a null colour gives "#000000". Each component becomes two lowercase
		// hex digits, so (0,10,255) gives "#000aff".
		int rgb;		// RGB value
		String red,green,blue;	// Red, green, blue components

/**
 * Return the RGB value.
 */

		rgb=(color!=null)?color.getRGB():0;
/**
 * Get the red-green-blue components.
 */

		red=Integer.toString((rgb>>16)&0xff,16);
		green=Integer.toString((rgb>>8)&0xff,16);
		blue=Integer.toString(rgb&0xff,16);
/**
 * Add missing pads.
 */

		if (red.length()==1)
			red="0"+red;
		if (green.length()==1)
			green="0"+green;
		if (blue.length()==1)
			blue="0"+blue;
/**
 * Return the string.
 */

		return "#"+red+green+blue;
	}

/**
 * Return basic colors.
 */

	public static Hashtable getColors()
	{
		// Returns the shared table itself, not a copy. Changes made through it affect later
		// createColor lookups, and createColor synchronizes on it when reading.
		return COLORS;
	}

/**
 * Get the value class for this type.
 *
 * @return Color class.
 */

	public Class getValueClass()
	{
		return CLASS;
	}

/**
 * Get a color that represents one. Not implemented.
 */

	public DataValue one()
	{		
		throw new Error("ColorType:one:Unimplemented");
	}

/**
 * From a string representing a valid following this dataset type 
 * format,
 * get a data object.
 *
 * @param value The string representing a value for this data type.
 * @param status Parsing position in the string. May be null if processing
 * starts in the string's beginning.
 * @return A data object with the result.
 * @see com.nortatix.graphics.data.ColorData
 */

	public DataValue toData(String value,ParsePosition status)
		throws InvalidDataException
	{
		return new ColorData(this,value,status);
	}

/**
 * From a given value, get a data object.
 *
 * @param value The object representing a value for this data type.
 * @return A data object with the result.
 * @see com.nortatix.graphics.data.ColorData
 */

	public DataValue toData(Object value)
		throws InvalidDataException
	{
		// Numbers go to ColorData's int constructor. Any other object is parsed from its toString
		// text, the same as toData(String,ParsePosition) with a null position.
		if (value==null)
			throw new NullDataException("ColorType:toData:"
							+"Null value");
		else
		if (value instanceof Color)
			return new ColorData(this,(Color)value);
		else
		if (value instanceof Number)
			return new ColorData(this,((Number)value).intValue());
		else
			return toData(value.toString(),null);
	}

/**
 * Get a color that represents zero. Not implemented.
 */

	public DataValue zero()
	{		
		throw new Error("ColorType:zero:Unimplemented");
	}

/**
 * Static initializer.
 */

	static
	{
/**
 * Initializations.
 */

		try
		{
			// COLORS is created first because createColor, which locks on it, is called from the
			// loop below. If the bundle is missing, the table stays empty and only the numeric and
			// decoded forms work.
			COLORS=new Hashtable();
			CLASS=Class.forName("java.awt.Color");

/**
 * Get the resource bundle for colors.
 */

			ResourceBundle colors;		// Resource bundle

			// Colour names come from the bundle for the default locale at class-load time.
			colors=ResourceBundle.getBundle("com.nortatix.graphics.data.colors",
										Locale.getDefault());
/**
 * Enumerate colors.
 */

			Enumeration e;			// Enumeration of colors

			for(e=colors.getKeys();e.hasMoreElements();)
			{
				String color,value;	// Color name and value

				color=(String)(e.nextElement());
				value=colors.getString(color);
				try
				{
					// Keys are lowercased to match the lookup in createColor, so keys that differ
					// only in case overwrite each other. A bad entry is reported and skipped
					// without stopping the rest.
					COLORS.put(color.toLowerCase(),
								createColor(value,null));
				}
				catch (Exception ex)
				{
					System.err.println("ColorType:static "
								+"initializer:"
								+"Invalid color '"+color
								+"':"+Strings
								.toString(ex));
				}
			}
		}
		catch (Exception e)
		{
			System.err.println("ColorType:static initializer:");
			e.printStackTrace();
		}
	}
}
