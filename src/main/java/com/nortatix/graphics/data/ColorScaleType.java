package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.data.Deinterpolator;
import com.nortatix.data.InvalidDataException;

import java.awt.Color;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Map;

/**
 * This class is used for data that needs to be converted to a color
 * scale.
 *
 * @see com.nortatix.graphics.data.ColorData
 */

public class ColorScaleType extends PaintType
{
/**
 * Name of the type.
 */

	public static final String TYPENAME = "COLORSCALE";

/**
 * Start color
 */

	protected Color M_color1;

/**
 * End color
 */

	protected Color M_color2;

/**
 * Flag that indicates if values outside the range should cycle back
 * through the scale instead of being clamped.
 */

	protected boolean M_cyclic;

/**
 * Deinterpolator data
 */

	protected Deinterpolator M_deinterpolator;

/**
 * Create an empty color scale data type.
 */

	public ColorScaleType()
	{
		// Nothing else is set, so the deinterpolator and both colours stay null; getColor,
		// setValue and toData throw NullPointerException until they are supplied.
		super(TYPENAME,null,null,null,null);
	}

/**
 * Create a copy of the given color scale data type.
 *
 * @param cst Color scale data type to be copied.
 */

	public ColorScaleType(ColorScaleType cst)
	{
		super(cst);
		// Colours are immutable and shared. The deinterpolator carries the current value, so it is
		// duplicated to keep the copy's toData calls from moving the original. The source must
		// already hold a deinterpolator.
		M_color1=cst.M_color1;
		M_color2=cst.M_color2;
		M_cyclic=cst.M_cyclic;
		M_deinterpolator=(Deinterpolator)(cst
				.M_deinterpolator.dup());
		return;
	}

/**
 * Create a color scale data type.
 *
 * @param dataName	Name for the dataset.
 * @param id		Unique identifier.
 * @param format	Format.
 */

	public ColorScaleType(String dataName,String id,String format)
	{
		super(TYPENAME,dataName,id,null,null);
		// Like the empty constructor, this leaves the deinterpolator and both colours null.
		setFormat(format);
		return;
	}

/**
 * Create a color scale data type out of the given information. The
 * maximum value should be translated to color2 if it's greater
 * or equal than maximum.
 *
 * @param dataName	Name for the dataset.
 * @param id		Unique identifier.
 * @param metaData	A table with some extra user-defined information.
 * @param context	Dataset Context
 * @param min		Lower value.
 * @param max		Greater value.
 * @param color1	Lower color.
 * @param color2	Greater color.
 * @param cyclic	True to translate values above maximum to color1.
 */

	public ColorScaleType(String dataName,String id,Map metaData,
				URL context,
				Object min,Object max,Color color1,
				Color color2,boolean cyclic)
	{
		this(TYPENAME,dataName,id,metaData,context,min,max,color1,
					color2,cyclic);
		return;
	}

/**
 * Create a color scale data type out of the given information. The
 * maximum value should be translated to color2 if it's greater
 * or equal than maximum.
 *
 * @param typeName	Name of the data type.
 * @param dataName	Name for the dataset.
 * @param id		Unique identifier.
 * @param metaData	A table with some extra user-defined information.
 * @param context	Dataset Context
 * @param min		Lower value.
 * @param max		Grater value.
 * @param color1	Lower color.
 * @param color2	Greater color.
 * @param cyclic	True to translate values above maximum to color1.
 */

	protected ColorScaleType(String typeName,String dataName,
				String id,Map metaData,URL context,
				Object min,Object max,Color color1,
				Color color2,boolean cyclic)
	{
		super(typeName,dataName,id,metaData,context);
		M_deinterpolator=new Deinterpolator(min,max);
		M_color1=color1;
		M_color2=color2;
		M_cyclic=cyclic;
		return;
	}

/**
 * Get a copy of this object.
 *
 * @return Copy of this object.
 */

	public Dupable dup()
	{
		return new ColorScaleType(this);
	}

/**
 * Get the color value.
 *
 * @return Color.
 */

	public DataValue getColor()
	{
		double s;				// Current value
		int r1,g1,b1,a1;			// Color 1
		int r2,g2,b2,a2;			// Color 2
		int r,g,b,a;				// New color

		// Reads the value left by the last setValue or toData and uses it as a fraction of the
		// scale: 0.0 gives color1 and 1.0 gives color2.
		s=M_deinterpolator.doubleValue();
		// NaN is replaced by the deinterpolator's maximum value before any folding or clamping.
		if (Double.isNaN(s))
			s=M_deinterpolator.getMaxValue();
		// Cyclic scales fold values outside 0..1 back into it. Otherwise values are clamped, so
		// anything above 1.0 gives color2 and anything below 0.0 gives color1.
		if (M_cyclic)
		{
			if (s<0.0)
			{
				double n;		// Integer divisor

				// For -0.25, ceil gives -0.0 and s becomes 0.25; -0.0 equals 0.0, so it stays
				// 0.25. For -1.25, s becomes 0.25 and the remainder is -1, so it flips to 0.75.
				n=Math.ceil(s);
				s=n-s;
				if (Math.IEEEremainder(n,2.0)!=0.0)
					s=1.0-s;
			}
			else
			if (s>1.0)
			{
				double n;		// Integer divisor

				// Only the fractional part is kept, reversed when the IEEE remainder of the whole
				// part by 2 is nonzero: 1.25 becomes 0.75 and 2.25 stays 0.25.
				n=Math.floor(s);
				s-=n;
				if (Math.IEEEremainder(n,2.0)!=0.0)
					s=1.0-s;
			}
		}
		else
		if (s<0.0)
			s=0.0;
		else
		if (s>1.0)
			s=1.0;
		r1=M_color1.getRed();
		g1=M_color1.getGreen();
		b1=M_color1.getBlue();
		a1=M_color1.getAlpha();
		r2=M_color2.getRed();
		g2=M_color2.getGreen();
		b2=M_color2.getBlue();
		a2=M_color2.getAlpha();
		// Each channel, alpha included, is interpolated and truncated toward zero: red from 0 to
		// 255 at s=0.5 gives 127. With s in 0..1 each channel stays between its two endpoints.
		r=r1+(int)((r2-r1)*s);
		g=g1+(int)((g2-g1)*s);
		b=b1+(int)((b2-b1)*s);
		a=a1+(int)((a2-a1)*s);
		return (DataValue)(new ColorData(this,
								new Color(r,g,b,a)));
	}

/**
 * Set the color scale data type value to the given raw value. The internal
 * characteristics of the raw value are not checked whatsoever so make it
 * sure it makes sense under the context of this data type.
 *
 * @param value		Raw value.
 */

	public void setValue(DataValue value)
	{
		M_deinterpolator.setValue(value);
		return;
	}

/**
 * Get a new data object initialized from the given string. The string
 * must represent a valid numeric value. The data object type depends on
 * the internal characteristics of the using data type.
 *
 * @param data		String. May be null.
 * @param status	Parse status. May be null.
 */

	public DataValue toData(String data,ParsePosition status)
				throws InvalidDataException
	{
		// Each toData overwrites this instance's deinterpolator before reading it back, so the
		// colour reflects only the latest input given to this instance.
		M_deinterpolator.setValue(data,status);
		return getColor();
	}

/**
 * Get a new data object initialized from the given value. The value
 * must internally represent a valid value. The data object type
 * depends on the internal characteristics of the using data type.
 *
 * @param value		The value.
 */

	public DataValue toData(Object value)
		throws InvalidDataException
	{
		M_deinterpolator.setValue(value);
		return getColor();
	}

/**
 * Get a data object out of the given callable statement in which the
 * value of the given column can accept these values.
 *
 * @param call	Callable statement. May be null.
 * @param n		Column number.
 */

	public DataValue toData(CallableStatement call,int n)
		throws InvalidDataException,SQLException
	{
		M_deinterpolator.setValue(call,n);
		return getColor();
	}

/**
 * Get a data object out of the given result set row in which the
 * value of the given column can accept these values.
 *
 * @param set		Result set. May be null.
 * @param n		Column number.
 */

	public DataValue toData(ResultSet set,int n)
		throws InvalidDataException,SQLException
	{
		M_deinterpolator.setValue(set,n);
		return getColor();
	}
}
