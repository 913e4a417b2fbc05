package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.graphics.RenderAttributes;

import java.awt.Composite;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;

/**
* This class implements the rendering attributes of a chart background.
*/
public class BackRenderAttributes extends RenderAttributes {
	public BackRenderAttributes() {
		super(NROFSETS, null, DEFAULTS);
	}

	// RenderAttributes sets.
	public static final int DEFAULTS = 0;

	/**
	 * Only two sets exist, DEFAULTS (0) and BACK (1), counted by NROFSETS.
	 */
	public static final int BACK = 1;

	public static final int NROFSETS = 2;

	/**
	* BackRenderAttributes copy constructor.
	*
	* 			 @param ra reference to the source BackRenderAttributes
	*/
	public BackRenderAttributes(BackRenderAttributes ra) {
		super(ra);
	}

	/**
	* BackRenderAttributes constructor with defaults.
	*
	* 			 @param ra reference to the source BackRenderAttributes
	* 			 @param defaults BackRenderAttributes, i.e. the defaults
	*/
	public BackRenderAttributes(BackRenderAttributes ra, BackRenderAttributes defaults) {
		super(ra, defaults);
	}

	/**
	* BackRenderAttributes constructor with parameters.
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
	public BackRenderAttributes(java.awt.Paint color, java.awt.Paint paint, java.awt.Stroke stroke, java.awt.Shape shape, java.awt.Font font, int aligment, java.awt.Composite composite, RenderAttributes defaults) {
		super(NROFSETS, defaults, DEFAULTS, color, paint, stroke, shape, font, aligment, composite);
	}

	/**
	* Duplicate this attributes object.
	* 			 @return Dupable
	*/
	public Dupable dup() {
		// Going through the copy constructor keeps the runtime type for callers that cast the
		// result.
		return new BackRenderAttributes(this);
	}

	/**
	* Returns a string representation of this background's render attributes.
	* 			 @return String
	*/
	public String toString() {
		StringBuffer xml = new StringBuffer();
		xml.append(toString(DEFAULTS, null));
		xml.append(toString(BACK, "back"));
		// Three output forms. With no attributes and no defaults the result is an empty string.
		// With no attributes but with defaults, the defaults are nested in an area element.
		// Otherwise the attributes go inside the opening tag, and the element either wraps the
		// defaults or closes itself.
		if (xml.length() == 0) {
			if (M_defaults != null) {
				return "<area>" + M_defaults + "</area>";
			}
			else {
				return "";
			}
		}
		if (M_defaults != null) {
			return "<area" + xml + ">" + M_defaults + "</area>";
		}
		return "<area" + xml + "/>";
	}
}
