package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.data.ShapeType;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * CandlestickFactory is a specialized ChartFactory that displays the Open, High, Low,
 * and Close values of a bar as a candlestick.
 */

public class CandlestickFactory extends StockChartFactory
{
	public CandlestickFactory()
	{
	}

	/**
	* This allows you to create a custom Factory based on an existing one.
	*/

	public CandlestickFactory(BarFactory bf)
	{
		super(bf);
	}

	/**
	* Returns a new CandlestickFactory with the same settings
	*/

	public Dupable dup()
	{
		return(new CandlestickFactory(this));
	}

	/**
	* Returns the candlestick shape, or the superclass legend shape
	* if the candlestick shape cannot be created.
	*/

	public Shape getLegendShape()
	{
		try {
			// Falls back to the superclass shape when the shape type rejects "candlestick".
			return(ShapeType.createShape("candlestick"));
		} catch(InvalidDataException ide) {
			return(super.getLegendShape());
		}
	}

	/**
	* Renders one candlestick: a box between the open and close values
	* and lines from the box to the high and low values.
	*
	* @param g the Graphics context
	* @param border the paint of the outline and lines
	* @param inside the paint of the box
	* @param startGroup the group index
	* @param endGroup the bar index within the group
	* @param x the starting x offset
	* @param gwidth the width of a group
	* @param width the width of a bar
	* @param gapSize the gap in pixels from the left of the bar
	* @param borderWidth the width of the border of a bar in pixels
	* @param open the open value position
	* @param high the high value position
	* @param low the low value position
	* @param close the close value position
	* @throws InvalidDataException if the open or close value is missing
	*/

	protected void drawOHLCBar(Graphics2D g, Paint border, Paint inside,
		int startGroup, int endGroup, float x, float gwidth, float width,
		float gapSize, float borderWidth, float open, float high, float low,
		float close) throws InvalidDataException
	{
		// Only open and close are checked, because the box cannot be built without both.
		if(Float.isNaN(open) || Float.isNaN(close))
			throw new InvalidDataException("CandlestickFactory:" +
				"Wrong number of data memembers:4 grouped channels " +
				"needed:Open High Low Close");

		// The box between open and close

		float left = x + ((float)startGroup - 0.5f) * gwidth +
			endGroup * width + gapSize;
		// The rectangle starts at the smaller of open and close and spans their difference, so its
		// height is never negative whichever value is larger. The left edge, for x=10,
		// startGroup=2, gwidth=40, endGroup=1, width=12 and gapSize=4, is 10 + 1.5*40 + 12 + 4 =
		// 86.
		float top = (open > close) ? open : close;
		float bot = (open < close) ? open : close;
		float ypos = bot;
		// If open equals close, the height is 0 and the box collapses to a line.
		float h = (float)Math.abs(open - close);
		// The box is narrowed by borderWidth and shifted right by half of it, so the outline stays
		// inside the bar slot.
		float w = width - borderWidth;
		Rectangle2D r = new Rectangle2D.Float(left + borderWidth / 2,
			ypos, w, h);
		g.setPaint(inside);
		g.fill(r);
		g.setPaint(border);
		g.draw(r);

		// The wicks run down the bar's center; in the example above, 86 + 12/2 = 92.
		left = left + width / 2;

		// From High to Top, and from Low to Bot

		Line2D line1 = new Line2D.Float(left, high, left, top);
		Line2D line2 = new Line2D.Float(left, low, left, bot);
		g.draw(line1);
		g.draw(line2);
	}
}
