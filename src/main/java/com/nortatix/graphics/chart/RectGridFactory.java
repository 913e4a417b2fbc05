package com.nortatix.graphics.chart;

import com.nortatix.core.DupNotSupportedError;
import com.nortatix.core.Dupable;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A RectGridFactory provides a rectangular grid for a region of a two-dimentional space.
 * The grid's cells are rectangles arranged as a series of columns and rows, each
 * cell centered at its column and row position within the drawing area.
 */

public class RectGridFactory
extends GridFactory
{

	/**
	 * Creates a simple RectGridFactory
	 */
	public RectGridFactory()
	{
	}
	
	/**
	 * Duplicates the specified grid factory
	 * @param factory
	 */
	public RectGridFactory(GridFactory factory)
	{
		super(factory);
	}
	
	/**
	 * Returns a duplicate of the grid factory.  As a generic Dupable, a
	 * grid factory's specific type cannot be exposed in the method's signature.
	 * Therefore is necessary to cast the dup to the type being duped.
	 * @return A duplicate of this GridFactory
	 */
	public Dupable dup() throws DupNotSupportedError
	{
		return new RectGridFactory(this);
	}


	/**
	 * Makes a rectangular cell that fits within the grid.
	 * @param drawingArea
	 * @param steps
	 * @param level
	 * @return  Returns a grid-based rectangle bounded in the drawing area
	 */
	protected Shape createCellShape(Rectangle2D drawingArea, int[] steps, int level)
	{
		// Make the width and height of the rect a percentage of the drawing area
		return createRectangle(drawingArea.getWidth() / steps[0], drawingArea.getHeight() / steps[1]);
	}

	/**
	 * Gets a point from the grid that is center in the grid's specified cell.
	 * @param x
	 * @param y
	 * @param drawingArea
	 * @param steps
	 * @param level
	 * @return Returns a point that falls in the grid at cell position
	 * {x, y} and is bounded by the drawingArea
	 */
	protected Point2D getCellPoint(int x, int y, Rectangle2D drawingArea, int[] steps, int level)
	{
		// Centres the point in cell (x, y). For an area at x 10 with width 200 and steps[0] of 4,
		// column 1 gives 10 + 200 * 1.5 / 4 = 85. steps must be positive.
		return new Point2D.Double(
			drawingArea.getX() + drawingArea.getWidth() * (x+0.5) / steps[0],
			drawingArea.getY() + drawingArea.getHeight() * (y+0.5) / steps[1]);
	}


	/**
	 * Creates a rectangle centered on the origin
	 * @param width
	 * @param height
	 * @return Returns a rectangle of the given size centered on the origin
	 */
	public static Shape createRectangle(double width, double height)
	{
		// Putting the top-left corner at minus half the size centres the rectangle on the origin,
		// so it can be moved straight to a point from getCellPoint. A 50 by 20 rectangle spans -25
		// to 25 and -10 to 10.
		return new Rectangle2D.Double(width / -2, height / -2, width, height);
	}
}
