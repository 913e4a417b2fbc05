package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * A RowBarFactory is a BarFactory that draws horizontal bars grouped into rows
 * within bins.
 */

public class RowBarFactory
extends BarFactory
{

	public RowBarFactory()
	{
	}

	public RowBarFactory(BarFactory factory)
	{
		super(factory);
	}


	/**
	 * Returns the category axis number.  In the case of a row bar factory,
	 * the category axis will be axis #1.
	 * @return 1 (yval axis)
	 */
	
	protected int getCategoryAxis()
	{
		return 1;
	}
	
	
	/**
	 * Returns the value axis number.  In the case of a row bar factory,
	 * the value axis will be axis #0.
	 * @return 0 (xval axis)
	 */

	protected int getValueAxis()
	{
		return 0;
	}


	/**
	 * Draws a bar, along with its border if specified.
	 * @param g Graphics context
	 * @param color Border color
	 * @param paint Fill pattern (if null fills with color)
	 * @param group Bar's group
	 * @param bar Bar within group
	 * @param zero Base position on the vertical (category) axis
	 * @param groupWidth Width of group; 1 or width of a bar
	 * @param barWidth Width of a bar
	 * @param gapWidth Gap width to offset from the group 
	 * @param borderWidth Width of the bar's border
	 * @param beginValue Value at start of bar
	 * @param endValue Value at end of bar
	 * @param dx Horizontal offset of the bar
	 * @param dy Vertical offset of the bar
	 */

	protected void drawBar(
		Graphics2D g,
		Paint color,
		Paint[] paint,
		int group,
		int bar,
		float zero,
		float groupWidth,
		float barWidth,
		float gapWidth,
		float borderWidth,
		float beginValue,
		float endValue,
		float dx, float dy)
	{
		float base = zero;
		float x1 = beginValue;
		// The -0.5 centres the group on its category position. With zero 0, group 2, groupWidth
		// 30, bar 1, barWidth 10 and gapWidth 2, the bar spans y 57 to 67.
		float y1 = base + (group - 0.5F) * groupWidth + bar * barWidth + gapWidth;
		float x2 = endValue;
		float y2 = y1 + barWidth;
		float w = x2 - x1;

		// Draw the bar

		drawBar(g, paint, x1, y1, x2, y2, dx, dy);

		// Draw the outline if necessary

		float x1shear = x1 + dx;
		float y1shear = y1 + dy;
		float x2shear = x2 + dx;
		float y2shear = y2 + dy;


		float b2 = borderWidth/2;
		// For a bar running leftwards w is negative, so the horizontal inset flips sign to stay
		// inside the bar.
		float bx = b2 * ((w < 0) ? -1 : 1);
		float by = b2;


		// The outline is drawn after the fill, so it sits on top of it.
		if (borderWidth > 0) {

			// Inset the outline by half the border width

			float x1in = x1shear + bx;
			float y1in = y1shear + by;
			float x2in = x2shear - bx;
			float y2in = y2shear - by;

			GeneralPath path = new GeneralPath();
		   g.setPaint(color);
			   
			// Only a bar longer than its border gets an inset outline. A shorter bar gets a single
			// line at its far end instead, clipped to the bar so the stroke cannot spill past it.
			if (Math.abs(w) > borderWidth) {
				path.moveTo(x1in, y1in);
				path.lineTo(x2in, y1in);
				path.lineTo(x2in, y2in);
				path.lineTo(x1in, y2in);
			   g.draw(path);
			}
			else {
				float x = (x1shear + w) - bx;
				path.moveTo(x, y1in);
				path.lineTo(x, y2in);

			   Shape clip = g.getClip();

			   g.clip(new Rectangle2D.Float(Math.min(x1shear, x2shear), y1shear, Math.abs(w), barWidth));
				g.draw(path);
			   // Restores the caller's clip, which the call above narrowed.
			   g.setClip(clip);
			}
		}
	}


	/**
	 * Draws a bar's label according to the current font and color.
	 * @param g Graphics context
	 * @param color Label drawing color
	 * @param paint Label background fill pattern (if null fills with color)
	 * @param font Label font
	 * @param label Label to display
	 * @param metrics Axes metrics
	 * @param group Bar's group
	 * @param bar Bar within group
	 * @param groupWidth Width of group; 1 or width of a bar
	 * @param barWidth Width of a bar
	 * @param gapWidth Gap width to offset from the group 
	 * @param beginValue Value at start of bar
	 * @param endValue Value at end of bar
	 * @param alignment Label alignment
	 * @param padding Padding around the label
	 */
	
	protected void drawValue(
		Graphics2D g,
		Paint color,
		Paint paint,
		Font font,
		String label,
		AxisFactory.AxisMetrics metrics,
		int group,
		int bar,
		float groupWidth,
		float barWidth,
		float gapWidth,
		float beginValue,
		float endValue,
		int alignment,
		float padding)
	{
		if (label == null)
			return;
		float[] rotSize = metrics.getRotSize();
		float base = rotSize[1];
		float innerWidth;
		float x;
		float y = base + group*groupWidth + bar*barWidth + gapWidth + padding;

		Rectangle2D bounds = font.getStringBounds(label, FRC);
		float coreWidth = metrics.getCoreSize()[0];
		
		// Bit 0x80 places the label past the end of the bar, to its left for a bar running
		// leftwards. It is then pulled back so it ends within the core width and starts no earlier
		// than rotSize[0].
		if ((alignment & 0x80) != 0) {
			
			innerWidth = (float) bounds.getWidth();
			x = endValue + rotSize[0];
			if (endValue < beginValue) {
				x -= innerWidth + padding;
			}
			else {
				x += padding;
			}
			
			// Keep string from going past the core width
			
			float endX = x + innerWidth;
			if (endX > coreWidth) {
				x -= (endX - coreWidth);
			}

			// Keep the string inside the core
			
			if (x < rotSize[0])
				x = rotSize[0];
		}
		else {
			
			float x2;
			if (endValue < beginValue) {
				x = endValue + rotSize[0] + padding;
				x2 = beginValue + rotSize[0] - padding;
			}
			else {
				x = beginValue + rotSize[0] + padding;
				x2 = endValue + rotSize[0] - padding;
			}

			innerWidth = x2 - x;
			
			// Inside the bar, a label with none of the low four alignment bits set gets 2 added.
			if ((alignment & 0xf) == 0)
				alignment |= 2;
		}

		// Keep a minimum width

		if (innerWidth < 1) {
			// A bar shorter than twice the padding would otherwise give a zero or negative width.
			innerWidth = 1;
		}

		// The label height is the bar width less the padding on both sides and one more unit.
		drawLabel(g, color, paint, font, label, alignment, alignment, innerWidth, (barWidth - (2*padding) - 1), 0, x, y, metrics.getXOrient(), metrics.getYOrient());
	}


	public Dupable dup()
	{
		return new RowBarFactory(this);
	}
}
