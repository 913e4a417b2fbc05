package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * The ColumnBarFactory is used to create vertical oriented BarShapes.
 *
 **/
public class ColumnBarFactory extends BarFactory
{
	/**
	 * ColumnBarFactory constructor.
	 */
	public ColumnBarFactory()
	{
		super();
	}
	/**
	 * ColumnBarFactory constructor.
	 *
	 * @param factory the BarFactory to copy
	 */
	public ColumnBarFactory(BarFactory factory)
	{
		super(factory);
	}
	/**
	 * Get the category axis.
	 *
	 * @return 0
	 */
	protected int getCategoryAxis()
	{
		return 0; // Column oriented variable
	}
	/**
	 * Get the value axis.
	 *
	 * @return 1
	 */
	protected int getValueAxis()
	{
		return 1; // Column oriented variable
	}
	/**
	 * Draw the specified bar.
	 *
	 * @param g the graphics.
	 * @param bkPaint border paint.
	 * @param colors array of paint by bar.
	 * @param group the group.
	 * @param bar the bar.
	 * @param origin the zero point.
	 * @param groupWidth the width of a group.
	 * @param barWidth the width of a bar.
	 * @param gapWidth the width of a gap.
	 * @param borderWidth the width of the border.
	 * @param beginValue the begining value.
	 * @param endValue the ending value.
	 * @param dx the shear x factor.
	 * @param dy the shear y factor.
	 */
	protected void drawBar(Graphics2D g, Paint bkPaint, Paint[] colors, int group, int bar, float origin, float groupWidth, float barWidth, float gapWidth, float borderWidth, float beginValue, float endValue, float dx, float dy)
	{
		// Groups are centred on origin + group * groupWidth. E.g. origin 0, group 2, groupWidth
		// 40, bar 1, barWidth 10, gapWidth 5: 0 + 1.5*40 + 10 + 5 = 75, so the bar spans 75..85.
		float beginCat = origin + (group - 0.5F) * groupWidth + bar * barWidth + gapWidth;
		float beginVal = beginValue;
		float endCat = beginCat + barWidth;
		float endVal = endValue;
		// The sign gives the bar's direction along the value axis. It picks the inset direction
		// and the border style below.
		float deltaVal = endVal - beginVal;
		//
		// Fill the bar.
		//
		this.drawBar(g, colors, beginCat, beginVal, endCat, endVal, dx, dy);
		//
		// Get ready to draw the border.
		//
		beginCat += dx;
		// The border uses coordinates shifted by the shear offsets; the fill above received the
		// unshifted ones.
		beginVal += dy;
		endCat += dx;
		endVal += dy;

		float halfBorder = borderWidth * 0.5F;
		float roundCatDelta = halfBorder;
		// Edges move inward by half the border width, and the value inset follows deltaVal's sign
		// so it points into the bar. E.g. borderWidth 2, bar 100 to 60: bv 99, ev 61.
		float roundValDelta = halfBorder * (deltaVal < 0 ? -1 : 1);

		if (borderWidth > 0)
		{
			float bc = beginCat + roundCatDelta;
			float bv = beginVal + roundValDelta;
			float ec = endCat - roundCatDelta;
			float ev = endVal - roundValDelta;
			GeneralPath path = new GeneralPath();

			g.setPaint(bkPaint);
			// A bar no taller than its border gets a single line instead of an outline.
			if (Math.abs(deltaVal) > borderWidth)
			{
				//
				// Draw complete border around bar.
				//
				path.moveTo(bc, bv);
				path.lineTo(bc, ev);
				path.lineTo(ec, ev);
				path.lineTo(ec, bv);
				// The path is left open, so the edge at beginValue is not drawn.
				g.draw(path);
			}
			else
			{
				//
				// Draw center line of border for the bar.
				//
				float centerVal = beginVal + deltaVal - roundValDelta;

				// The line sits half a border width inside the end edge.
				path.moveTo(bc, centerVal);
				path.lineTo(ec, centerVal);
				//
				// Must clip outer edge of the line.
				//
				Shape clip = g.getClip();

				g.clip(new Rectangle2D.Float(beginCat, Math.min(beginVal, endVal), barWidth, Math.abs(deltaVal)));
				g.draw(path);
				// Restoring the saved clip keeps later drawing unaffected by the bar rectangle.
				g.setClip(clip);
			}
		}
	}
	/**
	 * Draw the label at the specified value.
	 *
	 * @param g the graphics.
	 * @param textPaint the paint to use for drawing text.
	 * @param numPaint the paint passed on to drawLabel with the text paint.
	 * @param font the font used to draw the text.
	 * @param text the text to draw.
	 * @param vam the AxisMetrics used in the container.
	 * @param group the group.
	 * @param bar the bar.
	 * @param groupWidth the width of a group.
	 * @param barWidth the width of a bar.
	 * @param gapWidth the width of a gap.
	 * @param beginValue the begining value.
	 * @param endValue the ending value.
	 * @param alignment the anchor of the text when drawing a label.
	 * @param paddingFactor the padding to add to the bar.
	 */
	protected void drawValue(Graphics2D g, Paint textPaint, Paint numPaint, Font font, String text, AxisFactory.AxisMetrics vam, int group, int bar, float groupWidth, float barWidth, float gapWidth, float beginValue, float endValue, int alignment, float paddingFactor)
	{

		float[] rotSize = vam.getRotSize();
		// Unlike drawBar there is no half-group shift; the offset starts at rotSize[0].
		float left = rotSize[0] + group * groupWidth + bar * barWidth + gapWidth + paddingFactor;
		float top, wide, high = Math.abs(endValue - beginValue);

		// Bit 0x80 places the label outside the bar, past its end value.
		if ((alignment & 0x80) != 0)
		{

			high = g.getFontMetrics(font).getHeight();
			top = endValue + rotSize[1];
			top = ((endValue < beginValue)?(top - high - paddingFactor):(top + paddingFactor));

			float bottom = top + high;  // most bottom pixel row used for text.
			float baseline = vam.getCoreSize()[1];  // pixel location of baseline.

			// Text reaching past the core height is pulled back up to end there; the check below
			// then keeps it from starting above rotSize[1].
			if (bottom > baseline)  // if when text drawn it would be on the x axis (i.e., plot it at the baseline).
			{
				top -= (bottom - baseline);
			}
			if (top < rotSize[1])  // dont start above graph top.
			{
				top = rotSize[1];
			}
			wide = barWidth - 2 * paddingFactor;
		}
		else
		{
			wide = barWidth - 2 * paddingFactor;
			high -= 2 * paddingFactor;
			// An inside label gets the bar height minus padding on both sides and one more pixel.
			high--;  // one less so that text wont touch the bar edges.

			if (endValue < beginValue)
			{
				top = endValue + rotSize[1] + paddingFactor;
			}
			else
			{
				top = beginValue + rotSize[1] + paddingFactor;
			}
			// With none of the low four alignment bits set, 4 is used.
			if ((alignment & 0xf) == 0)
			{
				alignment |= 4;
			}
		}
		// Keeps height at least 1. E.g. bar height 3, padding 2: 3 - 4 - 1 = -2, so 1 is used.
		if (high < 1)
		{
			high = 1;
		}

		this.drawLabel(g, textPaint, numPaint, font, text, alignment, alignment, wide, high, 0, left, top, vam.getXOrient(), vam.getYOrient());
	}
	/**
	 * Return a copy of this.
	 *
	 * @return a copy of this
	 */
	public Dupable dup()
	{
		// Copies through the BarFactory copy constructor, so the copy stays column oriented.
		return new ColumnBarFactory(this);
	}
}
