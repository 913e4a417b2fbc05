/*
 * Represents a gradient paint as two colours, an alignment code, an orientation code, a cyclic
 * flag and an alpha. A value can be built from text parsed by PaintParameters, from explicit
 * colours, or from an existing GradientPaint. When painting, createContext turns those codes and
 * the user-space bounds into two end points and delegates to a java.awt.GradientPaint. compareTo
 * orders values field by field, and equals relies on it.
 */
package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.CompareGraphics;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Paint;
import java.awt.PaintContext;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.text.ParsePosition;

public class GradientData extends PaintData

{
	
	// Constants
	// ---------------------------------------------------------------------------------------
	
	
	private static final int X1 = 0;
	private static final int X2 = 1;
	private static final int Y1 = 2;
	private static final int Y2 = 3;
	
	// Data Members
	// ---------------------------------------------------------------------------------------
	
	private int     M_alignment;
	private float   M_alpha;
	private Color   M_color1;
	private Color   M_color2;
	private boolean M_cyclic;
	/**
	 * May hold -1. createContext then replaces it with a value chosen from the alignment the first
	 * time it paints.
	 */
	private int     M_orientation;
	
	
	// Construction
	// ---------------------------------------------------------------------------------------
	

	public GradientData(GradientData data, boolean deep)
	{
		super(data, deep);
		// The deep flag reaches only the parent. The fields here are copied by reference.
		M_alignment   = data.M_alignment;
		M_alpha       = data.M_alpha;
		M_color1      = data.M_color1;
		M_color2      = data.M_color2;
		M_cyclic      = data.M_cyclic;
		M_orientation = data.M_orientation;
	}
	
	public GradientData(PaintType type, String value) throws InvalidDataException
	{
		this(type, value, null);
	}
	
	public GradientData(PaintType type, String value, ParsePosition status)
		throws InvalidDataException
	{
		super(type, null);
		// Every field comes from the parsed parameters. The creation string is the parser's own
		// text, so toString returns that text rather than rebuilding it.
		PaintParameters pp = new PaintParameters(value, status, null);
		M_alignment   = pp.getAlignment();
		M_alpha       = pp.getAlpha();
		M_color1      = pp.getColor1();
		M_color2      = pp.getColor2();
		M_cyclic      = pp.isCyclic();
		M_orientation = pp.getOrientation();
		M_creationString = pp.toString();
	}
	
	
	public GradientData(PaintType type, Color color, int aligment, int orientation, boolean cyclic, float alpha)
	{
		// The second colour is derived as a darker version of the first.
		this(type, color, ColorData.darkerPaint(color), aligment, orientation, cyclic, alpha);
	}

	
	public GradientData(PaintType type, Color color, float scale, int aligment, int orientation, boolean cyclic, float alpha)
	{
		this(type, color, ColorData.darkerPaint(color, scale), aligment, orientation, cyclic, alpha);
	}
	
	
	public GradientData(PaintType type, Color color1, Color color2, int aligment, int orientation, boolean cyclic, float alpha)
	{
		super(type, null);
	
		M_color1      = color1;
		M_color2      = color2;
		M_alignment   = aligment;
		M_orientation = orientation;
		M_cyclic      = cyclic;
		M_alpha       = alpha;
	}
	
	
	public GradientData(PaintType type, GradientPaint paint)
	{
		super(type, null);
		Color  c1 = paint.getColor1();
		Color  c2 = paint.getColor2();
		Point2D p1 = paint.getPoint1();
		Point2D p2 = paint.getPoint2();

		// The codes are recovered from the two end points. Alpha is the mean of the two colour
		// alphas, and the creation string is kept when the paint is itself a PaintValue.
		M_alignment   = getAlignment(p1, p2);
		M_alpha       = getAlpha(c1, c2);
		M_color1      = c1;
		M_color2      = c2;
		M_cyclic      = paint.isCyclic();
		M_orientation = getOrientation(p1, p2);
		
		if (paint instanceof PaintValue)
			M_creationString = ((PaintValue)paint).getCreationString();
	}
	
	
	// Implementation
	// ---------------------------------------------------------------------------------------
		

	public int compareTo(Object o)
	{
		// A null or non-gradient argument sorts below this value. Otherwise the keys are checked
		// in order: colour1, colour2, alignment, orientation, alpha, cyclic.
		if (o == null)
			return 1;
		if ((o instanceof GradientData) == false)
			return 1;
		GradientData gradient = (GradientData)o;
		
		switch (CompareGraphics.compareTo(M_color1, gradient.M_color1))
		{
			case  0 :
				break;
			case  1 :
				return 1;
			// Any result from CompareGraphics other than 0 or 1 counts as less-than.
			default :
				return -1;
		}
		
		switch (CompareGraphics.compareTo(M_color2, gradient.M_color2))
		{
			case  0 :
				break;
			case  1 :
				return 1;
			default :
				return -1;
		}
		
		if (M_alignment == gradient.M_alignment)
		{
			if (M_orientation == gradient.M_orientation)
			{
				if (M_alpha == gradient.M_alpha)
					return CompareGraphics.compareTo(M_cyclic, gradient.M_cyclic);
				if (M_alpha > gradient.M_alpha)
					return 1;
				return -1;
			}
			else if (M_orientation > gradient.M_orientation)
				return 1;
			return -1;
		}
		else if (M_alignment > gradient.M_alignment)
			return 1;
		return -1;
	}
	
	
	public void setValue(String value, ParsePosition status) throws InvalidDataException
	{
		// Parsing happens before any assignment, so a parse failure leaves this value unchanged.
		PaintParameters pp = new PaintParameters(value, status, null);
		M_alignment   = pp.getAlignment();
		M_alpha       = pp.getAlpha();
		M_color1      = pp.getColor1();
		M_color2      = pp.getColor2();
		M_cyclic      = pp.isCyclic();
		M_orientation = pp.getOrientation();
		M_creationString = pp.toString();
	}
	
	
	public Dupable dup()
	{
		return new GradientData(this, true);
	}
	
	
	public boolean equals(Object o)
	{
		return super.equals(o) && (o instanceof GradientData) && compareTo(o)==0;
	}
	
	
	public String toString()
	{
		// With no creation string, the text is rebuilt from the fields, and the remaining
		// parameter slots are left as null or -1.
		if (M_creationString != null)
			return M_creationString;
		
		return PaintParameters.toString(M_color1, M_color2, null,
			M_alignment, M_orientation, null, M_cyclic, M_alpha, null, null, -1, null);
	}

	
	public PaintContext createContext(ColorModel cm, Rectangle deviceBounds, Rectangle2D userBounds, AffineTransform xform, RenderingHints hints)
	{
		// Orientation must match alignment if not specifically set
		
		if (M_orientation == -1)
		{
			switch (M_alignment)
			{
				case 0 :
				case 1 :
					M_orientation = 6;
					break;
				case 3 :
				case 4 :
					M_orientation = 5;
					break;
				default :
					break;
			}
		}
		
		// Get user space location and dimensions adjusting for sign
		
		float x = (float)userBounds.getX();
		float y = (float)userBounds.getY();
		float w = (float)userBounds.getWidth();
		float h = (float)userBounds.getHeight();
		// A negative scale flips the box so the gradient keeps its edges after mirroring. For
		// example, x=10 and w=20 become x=30 and w=-20.
		if (xform.getScaleX() < 0.0)
		{
			x += w;
			w *= -1.0F;
		}
		if (xform.getScaleY() < 0.0)
		{
			y += h;
			h *= -1.0F;
		}
		
		// Determine the coordinates			

		float[] p;
		// Code 6 uses vertical. Code 7 picks descending for alignments 1 and 4, and ascending
		// otherwise. Code 8 is ascending and code 9 is descending. Everything else, including 5
		// and -1, uses horizontal.
		switch (M_orientation)
		{
			case 6 :
				p = vertical(x, y, w, h);
				break;
			case 7 :
				switch (M_alignment)
				{
					case 1 :
					case 4 :
						p = descending(x, y, w, h);
						break;
					default :
						p = ascending(x, y, w, h);
						break;
				}
				break;
			case 8 :
				p = ascending(x, y, w, h);
				break;
			case 9 :
				p = descending(x, y, w, h);
				break;
			default :
				p = horizontal(x, y, w, h);
				break;
		}
		
		// Combine transparency with alpha
		
		Color color1 = new Color(ColorData.getRGBA(M_color1, M_alpha, true), true);
		Color color2 = new Color(ColorData.getRGBA(M_color2, M_alpha, true), true);

		// Create the gradient
		
		GradientPaint gp = new GradientPaint(p[X1], p[Y1], color1, p[X2], p[Y2], color2, M_cyclic);
		return gp.createContext(cm, deviceBounds, userBounds, xform, hints);
	}
	
	
	public Paint brighterPaint()
	{
		try
		{
		// Both colours are brightened and every other field is carried over. An
		// InvalidDataException yields null.
		return new GradientData((PaintType)getType(), ColorData.brighterPaint(M_color1),
			ColorData.brighterPaint(M_color2), M_alignment, M_orientation, M_cyclic, M_alpha);
		}
		catch (InvalidDataException e)
		{
			return null;
		}
	}
	
	
	public Paint darkerPaint()
	{
		try
		{
		return new GradientData((PaintType)getType(), ColorData.darkerPaint(M_color1),
			ColorData.darkerPaint(M_color2), M_alignment, M_orientation, M_cyclic, M_alpha);
		}
		catch (InvalidDataException e)
		{
			return null;
		}
	}
	

	// Properties
	// ---------------------------------------------------------------------------------------
	
	
	public int getAlignment()
	{
		return M_alignment;
	}
	
	
	public static int getAlignment(Point2D p1, Point2D p2)
	{
		float x1 = (float)p1.getX();
		float y1 = (float)p1.getY();
		float x2 = (float)p2.getX();
		float y2 = (float)p2.getY();
		
		int alignment;
		
		// The result is 0 only when x rises and y strictly changes, and 1 in every other case.
		// (0,0) to (10,10) gives 0, but (0,5) to (10,5) gives 1 because y is equal.
		if (x1 < x2 && y1 < y2)
			alignment = 0;
		else if (x1 < x2 && y1 > y2)
			alignment = 0;
		else if (x1 > x2 && y1 > y2)
			alignment = 1;
		else
			alignment = 1;
		
		return alignment;
	}
	
	
	public float getAlpha()
	{
		return M_alpha;
	}
	
	
	public static float getAlpha(Color c1, Color c2)
	{
		// This averages the two alphas on a 0 to 1 scale. For example, alphas of 255 and 0 give
		// 255/510 = 0.5.
		return (c1.getAlpha() + c2.getAlpha()) / 510.0F;
	}
	
	
	public Color getColor1()
	{
		return M_color1;
	}

	
	public Color getColor2()
	{
		return M_color2;
	}

	
	public int getOrientation()
	{
		return M_orientation;
	}
	
	
	// Classifies the direction from p1 to p2 as mostly vertical, mostly horizontal or diagonal
	public static int getOrientation(Point2D p1, Point2D p2)
	{
		float x1 = (float)p1.getX();
		float y1 = (float)p1.getY();
		float x2 = (float)p2.getX();
		float y2 = (float)p2.getY();
		
		int orientation;
		float dx, dy;
		
		// In each quadrant, a side less than half the other picks 6 or 5, and otherwise 8 or 9.
		// (0,0) to (10,30) gives 6 because 10 < 15, while (0,0) to (10,12) gives 8. Points that
		// share an x or y value fall into the final branch, where dx can be negative: (0,0) to
		// (10,0) gives dx=-10, dy=0, and so 6.
		if (x1 < x2 && y1 < y2)
		{
			dx = x2 - x1;
			dy = y2 - y1;
			if (dx < dy/2.0F)
				orientation = 6;
			else if (dy < dx/2.0F)
				orientation = 5;
			else
				orientation = 8;
		}
		else if (x1 < x2 && y1 > y2)
		{
			dx = x2 - x1;
			dy = y1 - y2;
			if (dx < dy/2.0F)
				orientation = 6;
			else if (dy < dx/2.0F)
				orientation = 5;
			else
				orientation = 9;
		}
		else if (x1 > x2 && y1 > y2)
		{
			dx = x1 - x2;
			dy = y1 - y2;
			if (dx < dy/2.0F)
				orientation = 6;
			else if (dy < dx/2.0F)
				orientation = 5;
			else
				orientation = 8;
		}
		else 
		{
			dx = x1 - x2;
			dy = y2 - y1;
			if (dx < dy/2.0F)
				orientation = 6;
			else if (dy < dx/2.0F)
				orientation = 5;
			else
				orientation = 9;
		}
		
		return orientation;
	}

	
	public boolean isCyclic()
	{
		return M_cyclic;
	}
	
	
	/**
	 * Starts at the box's top-left corner and moves along the diagonal by a share of h²/(w²+h²).
	 * With x=y=0 and w=h=10, alignments 0, 1, 3 and 4 give p1=(0,0) and p2=(5,5). Any other
	 * alignment swaps the two points.
	 */
	private float[] ascending(float x, float y, float w, float h)
	{
		float[] p = new float[4];
		float   w2 = w * w;
		float   h2 = h * h;
		
		switch (M_alignment)
		{
			case 0 :
			case 1 :
			case 3 :
			case 4 :
				p[X2] = x;
				p[Y2] = y + h;
				p[X1] = p[X2];
				p[Y1] = p[Y2] - h;
				p[X2] += w * h2 / (w2 + h2);
				p[Y2] -= h * h2 / (w2 + h2);
				break;
			default :
				p[X1] = x;
				p[Y1] = y + h;
				p[X2] = p[X1];
				p[Y2] = p[Y1] - h;
				p[X1] += w * h2 / (w2 + h2);
				p[Y1] -= h * h2 / (w2 + h2);
				break;
		}

		return p;
	}
	
	
	/**
	 * Starts at the bottom-left corner, (x, y+h). With x=y=0 and w=h=10, alignments 0, 1, 3 and 4
	 * give p1=(0,10) and p2=(5,5). Any other alignment gives p1=(5,5) and p2=(0,10).
	 */
	private float[] descending(float x, float y, float w, float h)
	{
		float[] p = new float[4];
		float   w2 = w * w;
		float   h2 = h * h;
		
		switch (M_alignment)
		{
			case 0 :
			case 1 :
			case 3 :
			case 4 :
				p[X2] = x;
				p[Y2] = y;
				p[X1] = p[X2];
				p[Y1] = p[Y2] + h;
				p[X2] += w * h2 / (w2 + h2);
				p[Y2] += h * h2 / (w2 + h2);
				break;
			default :
				p[X1] = x;
				p[Y1] = y;
				p[X2] = p[X1];
				p[Y2] = p[Y1] + h;
				p[X1] += w * h2 / (w2 + h2);
				p[Y1] += h * h2 / (w2 + h2);
				break;
		}

		return p;
	}
	
	
	private float[] horizontal(float x, float y, float w, float h)
	{
		float[] p = new float[4];
		float   w2 = w * w;
		float   h2 = h * h;
		
		// Both points share x, so the colours change along y only. Alignments 0 and 4 run bottom
		// to top, and 1 and 3 run top to bottom. Any other alignment starts halfway down.
		p[X1] = x;
		p[X2] = x;
		switch (M_alignment)
		{
			case 0 :
			case 4 :
				p[Y1] = y + h;
				p[Y2] = y;
				break;
			case 1 :
			case 3 :
				p[Y1] = y;
				p[Y2] = y + h;
				break;
			default :
				p[Y1] = y + h / 2.0F;
				p[Y2] = y + h;
				break;
		}
		
		return p;
	}

	
	private float[] vertical(float x, float y, float w, float h)
	{
		float[] p = new float[4];
		float   w2 = w * w;
		float   h2 = h * h;
		
		// Both points share y, so the colours change along x only. Alignments 0 and 3 run left to
		// right, and 1 and 4 run right to left. Any other alignment starts at the horizontal
		// midpoint.
		p[Y1] = y;
		p[Y2] = y;
		switch (M_alignment)
		{
			case 0 :
			case 3 :
				p[X1] = x;
				p[X2] = x + w;
				break;
			case 1 :
			case 4 :
				p[X1] = x + w;
				p[X2] = x;
				break;
			default :
				p[X1] = x + w / 2.0F;
				p[X2] = x + w;
				break;
		}
		
		return p;
	}

	
	public int getTransparency()
	{
		// This looks only at the two colours' own alpha, so the paint is opaque only when both are
		// 255.
		return M_color1.getAlpha()==255 && M_color2.getAlpha()==255 ? Transparency.OPAQUE :
			Transparency.TRANSLUCENT;
	}
	

}
