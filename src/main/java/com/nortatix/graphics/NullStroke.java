package com.nortatix.graphics;

import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;

/**
 * A <code>Stroke</code> which always produces an empty stroked shape.
 */
public class NullStroke implements Comparable, Stroke
{
	/**
	 * Null path
	 */
	public static final GeneralPath NULL = new GeneralPath();
	
	public NullStroke() { }

	/**
	 * @return 0 if the other object is a <code>NullStroke</code>, 1 otherwise.
	 */
	public int compareTo(Object o)
	{
		// All NullStrokes compare equal; any other object, or null, makes this compare greater.
		if(o==null || !(o instanceof NullStroke)) return 1;
		return 0;
	}

	public boolean equals(Object o)
	{
		return (o instanceof NullStroke);
	}

	public int hashCode()
	{
		return NullStroke.class.hashCode();
	}

	/**
	 * @return zero always.
	 */
	public String toString()
	{
		return "0";
	}
	

	/**
	 * Creates a null shape
	 * @param shape ignored
	 * @return the shared empty path <code>NULL</code>
	 */
	public Shape createStrokedShape(Shape shape)
	{
		// Every call returns the same shared path, so callers must not add to it.
		return NULL;
	}

}
