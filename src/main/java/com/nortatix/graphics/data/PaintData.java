/*
 * Provides the shared base for paint values that wrap an optional java.awt.Paint and remember the
 * text they were created from. Painting and transparency are delegated to the wrapped paint.
 * toString and serialization go through PaintParameters whenever no creation string is held.
 * Arithmetic is rejected, and the lighten and darken operations return this object unchanged.
 */
package com.nortatix.graphics.data;

import com.nortatix.core.Compare;
import com.nortatix.data.DataValue;
import com.nortatix.data.GenericValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.BetterPaint;

import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.io.ObjectStreamException;

public abstract class PaintData extends GenericValue implements PaintValue

{
	
	
	// Data Members
	// ---------------------------------------------------------------------------------------
	
	protected Paint  M_paint;
	/**
	 * When set, this is the text returned by toString. It is passed along when one paint value is
	 * built from another.
	 */
	protected String M_creationString;
	
	
	// Construction
	// ---------------------------------------------------------------------------------------
	

	public PaintData(PaintData data, boolean deep)
	{
		super(data, deep);
		M_paint          = data.M_paint;
		M_creationString = data.M_creationString;
	}
	
	public PaintData(PaintType type, Paint paint)
	{
		super(type);
		M_paint = paint;
		// The creation string is kept only when the wrapped paint is itself a PaintValue.
		if (paint instanceof PaintValue)
			M_creationString = ((PaintValue)paint).getCreationString();
	}
	
	
	// Implementation
	// ---------------------------------------------------------------------------------------
	
	
	public boolean isNull()
	{
		return M_paint == null;
	}
	
	
	public DataValue add(DataValue value) throws InvalidDataException
	{
		// All four arithmetic operations always throw.
		throw new InvalidDataException("PaintData:add: not supported yet");
	}
	
	
	public DataValue div(DataValue value) throws InvalidDataException
	{
		throw new InvalidDataException("PaintData:div: not supported yet");
	}
	
	
	public DataValue mul(DataValue value) throws InvalidDataException
	{
		throw new InvalidDataException("PaintData:mul: not supported yet");
	}
	
	
	public DataValue sub(DataValue value) throws InvalidDataException
	{
		throw new InvalidDataException("PaintData:sub: not supported yet");
	}
	
	
	public boolean equals(Object o)
	{
		if (this == o)
			return true;
		if (super.equals(o) && (o instanceof PaintData))
		{
			PaintData data = (PaintData)o;
			// After parent equality, the wrapped paints are compared through Compare.equals.
			// hashCode combines the same two parts, so equal values hash alike.
			return Compare.equals(M_paint, data.M_paint);
		}
		return false;
	}
	
	
	public int hashCode()
	{
		return super.hashCode() + Compare.hashCode(M_paint);
	}
	
	
	public String toString()
	{
		if (M_creationString != null)
			return M_creationString;
		return new PaintParameters(this).toString();
	}
	
	
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints)
	{
		// This fails when M_paint is null, so any subclass that passes null to this constructor
		// must override it, as GradientData does.
		return M_paint.createContext(cm, deviceBounds, userBounds, xform, hints);
	}
	
	
	public Paint brighterPaint()
	{
		return this;
	}
	
	
	public Paint darkerPaint()
	{
		return this;
	}
	
	
	protected Object writeReplace() throws ObjectStreamException
	{
		// Java serialization writes a PaintParameters in place of this object.
		return new PaintParameters(this);
	}
	
	
	// Properties
	// ---------------------------------------------------------------------------------------
	
	
	public String getCreationString()
	{
		return M_creationString;
	}
	
	
	public BetterPaint next()
	{
		return this;
	}
	
	
	public void setCreationString(String creationString)
	{
		M_creationString = creationString;
	}
	
	
	public Paint getPaint()
	{
		return M_paint;
	}
	
	
public int getTransparency()
	{
		// With no wrapped paint, the value reports TRANSLUCENT.
		return M_paint != null ? M_paint.getTransparency() : Transparency.TRANSLUCENT;
	}
	
				
}
