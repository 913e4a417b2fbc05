package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.graphics.Scalable;

import java.awt.Font;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParsePosition;

/**
 * This class contains font data objects.
 *
 * @see com.nortatix.graphics.data.FontType
 */

public class FontData extends Font implements DataValue,Dupable,Scalable
{
/**
 * Font type.
 */

	protected FontType M_type;

/**
 * Is this font scalable?
 */

	protected Boolean M_scalable;

/**
 * Create a copy of a data object.
 *
 * @param data	Data object to be duplicated.
 * @param dup	True to duplicate also the type.
 */

	public FontData(FontData data,boolean dup)
	{
		// When dup is true the type is duplicated; otherwise it is shared. The delegated
		// constructor turns a null M_scalable into TRUE through isScalable, so the flag is copied
		// again to keep null.
		this(dup?(FontType)data.M_type.dup():data.M_type,data);
		M_scalable=data.M_scalable;
		return;
	}

/**
 * Initialize from the given information.
 *
 * @param type	Font type.
 * @param font	Java font.
 */

	public FontData(FontType type,Font font)
	{
		// Only the attributes are copied, so font must not be null. For a font that isn't
		// Scalable, M_scalable stays null and isScalable reports true.
		super(font.getAttributes());
		M_type=type;
		if (font instanceof Scalable)
			M_scalable=new Boolean(((Scalable)font).isScalable());
		return;
	}

/**
 * Initialize from the given information.
 *
 * @param type		Font type.
 * @param font		Java font.
 * @param scalable	Scalability flag.
 */

	public FontData(FontType type,Font font,Boolean scalable)
	{
		this(type,font);
		M_scalable=scalable;
		return;
	}

/**
 * Initialize from the given information.
 *
 * @param type	Font type.
 * @param s	String representing the font parameters.
 * @param p	Parse position. May be null.
 * @param f	Font with default values to use in case they are not
 *		present in string. May be null in case not all of them
 *		are present in the string.
 */

	public FontData(FontType type,String s,ParsePosition p,Font f)
		throws InvalidDataException
	{
		// Only the parsed font's attributes are kept; M_scalable is left null here.
		super(FontType.createFont(s,p,f).getAttributes());
		M_type=type;
		return;
	}

/**
 * Compares this object with the specified object for order.
 *
 * If these font data are of different sizes, this font data is considered
 * to be less or greater than the specified font data, dependently on
 * which one of them is smaller than theother. If these font data are of
 * same size but the specified one has no name, this object is considered
 * to be greater than the specified object. If these font data have same
 * size and name, this object is considered to be greater than the
 * specified object if it has more style flags than theother, and less
 * if it has less flags. Otherwise both are considered the same.
 *
 * @param o Object to be compared.
 * @return	A negative integer, zero, or a positive integer as this
 * object is less than, equal to, or greater than the specified
 * font.
 *
 */

	public int compareTo(Object o)
	{
		// An argument that is not a FontData fails this cast with ClassCastException. A null one
		// passes the cast and sorts below this object.
		FontData fd=(FontData)(o);	// Font data cast

		if (fd==null)
			return 1;
/**
 * Compare sizes.
 */

		float s1=getSize2D();		// My font size
		float s2=fd.getSize2D();	// Other font size

		// Order is size first, then style, but style only counts when the names are equal: equal
		// sizes with different names give 0. Styles compare as AWT bits, so plain 0 < bold 1 <
		// italic 2 < bold-italic 3.
		if (s1==s2)
		{
/**
 * Same sizes, compare names.
 */

			if (fd.getName()==null)
				return 1;
			else
			if (getName().compareTo(fd.getName())==0)
			{
/**
 * Same names, compare style flags.
 */
				int c1=getStyle();	// My font style
				int c2=fd.getStyle();	// Other font style

				if (c1>c2)
					return 1;
				else
				if (c1<c2)
					return -1;
			}
/**
 * These font data are considered the same.
 */
			return 0;
		}
		else
		if (s1>s2)
			return 1;
		else
			return -1;
	}

/**
 * Get the font type.
 *
 * @return Font type.
 */

	public Type getType()
		throws InvalidDataException
	{
		return M_type;	
	}

/**
 * Returns true if this data is null.
 *
 * @return	Returns false.
 */

	public boolean isNull()
	{
		return false;	
	}

/**
 * Get the absolute value of this font, i.e. get a copy of this font data.
 *
 * @return Absolute value (A copy of this data).
 */

	public DataValue abs()
		throws InvalidDataException
	{
		// Fonts have no sign, so abs and negate both return a full copy that includes a duplicated
		// type.
		return (DataValue)(dup());
	}

/**
 * Adding fonts is not supported yet.
 *
 */

	public DataValue add(DataValue d)
		throws InvalidDataException
	{
		throw new InvalidDataException("FontData:add: "
				+"adding fonts is not supported yet");
	}

/**
 * This operation is not supported.
 *
 */

	public DataValue ceil(DataValue precision)
	{
/**
 * Unimplemented.
 */

		throw new Error("FontData:ceil:Operation not supported");
	}

/**
 * This operation is not supported.
 *
 */

	public double deinterpolate(DataValue min,DataValue max)
		throws InvalidDataException
	{
		throw new InvalidDataException("FontData:deinterpolate:"
						+"Operation not supported");
	}

/**
 * Dividing fonts is not supported yet.
 *
 */

	public DataValue div(DataValue d)
		throws InvalidDataException
	{
		throw new InvalidDataException("FontData:div: "
				+"dividing fonts is not supported yet");
	}

/**
 * This operation is not supported.
 *
 */

	public DataValue floor(DataValue precision)
	{
/**
 * Unimplemented.
 */

		throw new Error("FontData:floor:Operation not supported");
	}

/**
 * Get the format for this font data.
 *
 * @return Format.
 */

	public String getFormat()
	{
		return M_type.getFormat();
	}

/**
 * This operation is not supported.
 *
 */

	public DataValue interpolate(double d,DataValue precision)
		throws InvalidDataException
	{
		throw new InvalidDataException("FontData:interpolate:"
						+"Operation not supported");
	}

/**
 * Get this font data if it's greater or equal than the given value.
 *
 * @param d	Object.
 * @return Font data or d.
 */

	public DataValue max(DataValue d)
		throws InvalidDataException
	{
		// Ties keep this object, as in min. Anything that is not a FontData, null included, is
		// rejected.
		if (d instanceof FontData)
			return (compareTo(d)<0)?d:this;
		else
			throw new InvalidDataException("FontData:max:'"+d
						+"' is not a font data");
	}

/**
 * Get this font data if it's less or equal than the given value.
 *
 * @param d	Object.
 * @return Font data or d.
 */

	public DataValue min(DataValue d)
		throws InvalidDataException
	{
		if (d instanceof FontData)
			return (compareTo(d)<=0)?this:d;
		else
			throw new InvalidDataException("FontData:min:'"+d
						+"' is not a font data");
	}

/**
 * Multiplying fonts is not supported yet.
 *
 */

	public DataValue mul(DataValue d)
		throws InvalidDataException
	{
		throw new InvalidDataException("FontData:mul: "
				+"multiplying fonts is not supported yet");
	}

/**
 * Get a copy of this font data.
 *
 * @return A copy of this data.
 */

	public DataValue negate()
		throws InvalidDataException
	{
		return (DataValue)(dup());
	}

/**
 * This data's string is immutable.
 *
 * @param s	String.
 * @param p	Parse position.
 */

	public void setValue(String s,ParsePosition p)
		throws InvalidDataException
	{
		throw new InvalidDataException("FontData:setValue:"
						+"FontData objects are immutable");
	}

/**
 * Subtracting fonts is not supported yet.
 *
 */

	public DataValue sub(DataValue d)
		throws InvalidDataException
	{
		throw new InvalidDataException("FontData:sub: "
				+"substracting fonts is not supported yet");
	}

/**
 * Store this value on the given statement.
 *
 * @param st		Prepared SQL statement.
 * @param index		Parameter index in the statement.
 * @exception		SQLException if a database access error
 * or a data access error occurs.
 */

	public void toStatement(PreparedStatement st,int index)
		throws SQLException
	{
		// Stores the FontParameters text form, which toXML also returns. For a 12-point bold font
		// named Serif this is "Serif-12.0-bold", provided the encoder leaves the name unchanged.
		st.setString(index,toString());
		return;
	}

/**
 * Get the XML representation of this data object.
 *
 * @return	String representation of this font data.
 */

	public String toXML()
	{
		return toString();
	}

/**
 * This operation is not supported.
 *
 */

	public DataValue unit(DataValue precision,double gap)
	{
/**
 * Unimplemented.
 */

		throw new Error("FontData:unit:Operation not supported");
	}

/**
 * Get a copy of this object.
 *
 * @return Copy of this object.
 */

	public Dupable dup()
	{
		// The type is duplicated too, so the copy never shares it with this object.
		return new FontData(this,true);
	}

/**
 * Get a String representation of this object.
 *
 * @return Description of this object.
 */

	public String toString()
	{
		return new FontParameters(this).toString();
	}

/**
 * Returns scalability flag.
 *
 * @return		True if it is scalable.
 */

	public boolean isScalable()
	{
		// A null flag means scalable. Only an explicit FALSE, such as the one set by the exact
		// keyword, turns it off.
		return(M_scalable!=null?M_scalable.booleanValue():true);
	}
}
