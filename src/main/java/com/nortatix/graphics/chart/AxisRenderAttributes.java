package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.graphics.RenderAttributes;

import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
* This class implements the rendering attributes of a chart axis.
*/
public class AxisRenderAttributes extends RenderAttributes {
	public AxisRenderAttributes() {
		super(NROFSETS, null, DEFAULTS);
	}

	// RenderAttributes sets.
	public static final int DEFAULTS = 0;

	/**
	 * Set indexes run from DEFAULTS (0) to BACK (6), and NROFSETS is their count. Adding a set
	 * means raising NROFSETS, because every constructor passes it to the superclass.
	 */
	public static final int LINE = 1;

	public static final int GRID = 2;

	public static final int LABEL = 3;

	public static final int TIC = 4;

	public static final int TITLE = 5;

	public static final int BACK = 6;

	public static final int NROFSETS = 7;

	/**
	* AxisRenderAttributes copy constructor.
	*
	* 			 @param ra reference to the source AxisRenderAttributes
	*/
	public AxisRenderAttributes(AxisRenderAttributes ra) {
		super(ra);
	}

	/**
	* AxisRenderAttributes constructor with defaults.
	*
	* 			 @param ra reference to the source AxisRenderAttributes
	* 			 @param defaults AxisRenderAttributes, i.e. the defaults
	*/
	public AxisRenderAttributes(AxisRenderAttributes ra, AxisRenderAttributes defaults) {
		super(ra, defaults);
	}

	/**
	* AxisRenderAttributes constructor with parameters.
	*
	* 			 @param color the color default
	* 			 @param paint the Paint default
	* 			 @param stroke the Stroke default
	* 			 @param shape the Shape default
	* 			 @param font the Font default
	* 			 @param aligment the aligment
	* 			 @param composite the composite
	* 			 @param defaults RenderAttributes
	*/
	public AxisRenderAttributes(java.awt.Paint color, java.awt.Paint paint, java.awt.Stroke stroke, java.awt.Shape shape, java.awt.Font font, int aligment, java.awt.Composite composite, RenderAttributes defaults) {
		super(NROFSETS, defaults, DEFAULTS, color, paint, stroke, shape, font, aligment, composite);
	}

	/**
	* AxisRenderAttributes constructor.
	*
	* 			 @param colors the color defaults
	* 			 @param paints the Paint defaults
	* 			 @param strokes the Stroke defaults
	* 			 @param shapes the Shape defaults
	* 			 @param fonts the Font defaults
	* 			 @param aligments the aligment defaults
	* 			 @param composites the Composite defaults
	* 			 @param defaults RenderAttributes with defaults
	*/
	public AxisRenderAttributes(java.awt.Paint[] colors, java.awt.Paint[] paints, java.awt.Stroke[] strokes, java.awt.Shape[] shapes, java.awt.Font[] fonts, int[] aligments, java.awt.Composite[] composites, RenderAttributes defaults) {
		super(NROFSETS, defaults, DEFAULTS, colors, paints, strokes, shapes, fonts, aligments, composites);
	}

	/**
	* Duplicate this attributes object.
	* 			 @return Dupable
	*/
	public Dupable dup() {
		// Going through the copy constructor keeps the runtime type AxisRenderAttributes.
		// AxisAttributes casts the result of dup to that type.
		return new AxisRenderAttributes(this);
	}

	/**
	* Returns a string representation of this axis's render attributes.
	* 			 @return String
	*/
	public String toString() {
		// The line set is written under the name "axis", and DEFAULTS is written with no name.
		// Output order differs from index order, with back coming before grid.
		return toString(DEFAULTS, null) + toString(LINE, "axis") + toString(BACK, "back") + toString(GRID, "grid") + toString(LABEL, "label") + toString(TIC, "tic") + toString(TITLE, "title");
	}
}
