package com.nortatix.graphics.chart;

import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.data.GradientData;
import com.nortatix.graphics.data.PaintData;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;

/**
*  CSSTableRenderer is an abstract table renderer that builds CSS
*  style definitions for the table cells being rendered.
*/

public abstract class CSSTableRenderer extends AbstractTableRenderer
{
	/**
	*  Formats a single CSS property. It's up to the CSSTableRenderer
	*  derivative to define what the resulting text looks like.
	*  @param attribute the name of the CSS property
	*  @param defaultValue the value of the CSS property
	*  @return the formatted CSS property
	*/
	
	protected abstract String getProperty(String attribute, String defaultValue);

	/**
	*  Gets a CSS border definition for an attribute assuming paint
	*  and a stroke are available to describe the border.
	*  @param attr the CSS border attribute to set
	*  @param p the paint to use 
	*  @param bkg the background of the area
	*  @param s the stroke to get the width information from
	*  @return the necessary CSS border attribute to render the style
	*/
	
	protected String getCSSBorder(String attr, Paint p, Paint bkg, Stroke s)
	{
		// Starts empty so a null or zero-width stroke adds no border property, while a background
		// can still be appended below.
		String border = "";
		
		if(s != null) {
			float swidth = RenderAttributes.getStrokeWidth(s);
			if(swidth > 0) {
				// For example, a width of 1.5 with a pure red paint gives the value "1.5pt solid
				// #ff0000".
				border = getProperty(attr, swidth + "pt solid " + getCSSColor(p));
			}
		}
	
		// The background does not depend on the stroke, so with no usable stroke the result may
		// hold only background-color.
		if(bkg != null)
			border += getProperty("background-color", getCSSColor(bkg));
		return(border);
	}
	
	/**
	*  Gets a CSS border definition for a table given stroke attributes.
	*  @param p the color to use
	*  @param bkg the background of the area
	*  @param s the stroke to use
	*  @return the necessary CSS table border attribute
	*/
	
	protected String getCSSBorder(Paint p, Paint bkg, Stroke s)
	{
		// Sets all four sides at once through the plain "border" property.
		return(getCSSBorder("border", p, bkg, s));
	}
	
	/**
	*  Gets a CSS border definition for a cell given an orientation.
	*  @param p the color to use
	*  @param bkg the background of the area
	*  @param s the stroke to use
	*  @param horiz true if it a horizontal border
	*  @param backright true for the bottom border if horizontal,
	*  or the right border if vertical
	*  @return the necessary CSS cell border attribute
	*/
	
	protected String getCSSBorder(Paint p, Paint bkg, Stroke s, boolean horiz,
		boolean backright)
	{
		String attr = "border-";
		
		// Builds one of border-top, border-bottom, border-left or border-right.
		if(horiz) attr += (backright ? "bottom" : "top");
		else attr += (backright ? "right" : "left");
		return(getCSSBorder(attr, p, bkg, s));
	}
	
	/**
	*  Gets a CSS color based off of a Paint. CSS only supports
	*  solid colors, so if the paint is not <code>Color</code>,
	*  we'll have to fake the appearance. If we have a GradientData,
	*  the first color should suffice, but in case it's something
	*  else we default to black.
	*  @param p the paint that needs a representation
	*  @return the corresponding CSS color definition
	*/
	
	protected static String getCSSColor(Paint p)
	{
		// GradientData uses its first color and PaintData is unwrapped and resolved again; any
		// other paint, including null, gives "black".
		if(p instanceof Color) return(getCSSColor((Color)p));
		else if(p instanceof GradientData)
			return(getCSSColor(((GradientData)p).getColor1()));
		else if(p instanceof PaintData)
			return(getCSSColor(((PaintData)p).getPaint()));
		return("black");
	}
	
	/**
	*  Gets a CSS color spec for a specific Color.
	*  CSS color definitions look a lot like HTML colors.
	*  @param c the color to use
	*  @return the CSS color definition
	*/
	
	protected static String getCSSColor(Color c)
	{
		// Setting the alpha bits makes toHexString always return 8 digits, so substring(2) drops
		// the alpha pair and keeps leading zeros. For example, Color(0, 0, 255) gives "ff0000ff"
		// and then "#0000ff".
		return("#" + Integer.toHexString(c.getRGB() | 0xff000000).substring(2));
	}
	
	/**
	*  Gets a CSS style string based off of the given relevant parameters.
	*  This method takes the different components of a table cell and
	*  produces a CSS style string representation from this information.
	*  @param p the Paint for the text
	*  @param bkg the Paint for the background
	*  @param f the Font to use
	*  @param justification the justification of the cell
	*  @param gap say if you want the cell to have a bit more padding
	*  @return the CSS style attribute that would represent this state
	*/

	protected String getCSSStyle(Paint p, Paint bkg, Font f, int justification,
		Number gap)
	{
		StringBuffer b = new StringBuffer();
		
		if(p != null)
			b.append(getProperty("color", getCSSColor(p)));
		if(bkg != null)
			b.append(getProperty("background-color", getCSSColor(bkg)));
		if(f != null) {
			b.append(getProperty("font-family", f.getFamily()));
			// The point size is passed as a bare integer; no unit is added here.
			b.append(getProperty("font-size", "" + f.getSize()));
		}
		int just = RenderAttributes.getHorizontal(justification);
		// 0 means no horizontal justification, so no text-align is written. 1 maps to left, 2 to
		// right, and any other value to center.
		if(just != 0) {
			String jstr;
			switch(just) {
				case 1:
				jstr = "left";
				break;
				case 2:
				jstr = "right";
				break;
				default:
				jstr = "center";
			}
			b.append(getProperty("text-align", jstr));
		}
		just = RenderAttributes.getVertical(justification);
		// The same applies vertically: 4 maps to top, 8 to bottom, and any other non-zero value to
		// middle.
		if(just != 0) {
			String jstr;
			switch(just) {
				case 4:
				jstr = "top";
				break;
				case 8:
				jstr = "bottom";
				break;
				default:
				jstr = "middle";
			}
			b.append(getProperty("vertical-align", jstr));
		}
		if(gap != null)
			b.append(getProperty("padding", "" + (gap.intValue() / 2) + "%"));
		return(b.toString());
	}
	
	/**
	*  Gets a CSS style string based off of the given relevant parameters.
	*  This version allows border definitions as well.
	*  @param p the Paint for the text
	*  @param bkg the Paint for the background
	*  @param f the Font to use
	*  @param justification the justification of the cell
	*  @param gap say if you want the cell to have a bit more padding
	*  @param p1 the Paint to use for the first border
	*  @param s1 the Stroke to use for the first border (style + thickness)
	*  @param horiz1 true if the first border is horizontal
	*  @param backright1 true for the bottom border if horizontal,
	*  or the right border if vertical
	*  @param p2 the Paint to use for the second border
	*  @param s2 the Stroke to use for the second border (style + thickness)
	*  @param horiz2 true if the second border is horizontal
	*  @param backright2 true for the bottom border if horizontal,
	*  or the right border if vertical
	*  @return the CSS style attribute that would represent this state
	*/

	protected String getCSSStyle(Paint p, Paint bkg, Font f, int justification,
		Number gap, Paint p1, Stroke s1, boolean horiz1, boolean backright1,
		Paint p2, Stroke s2, boolean horiz2, boolean backright2)
	{
		StringBuffer b = new StringBuffer(getCSSStyle(p, bkg, f, justification,
			gap));
		// The border backgrounds are null so background-color is not emitted again; getCSSStyle
		// has already written it.
		b.append(getCSSBorder(p1, null, s1, horiz1, backright1));
		b.append(getCSSBorder(p2, null, s2, horiz2, backright2));
		return(b.toString());
	}
}
