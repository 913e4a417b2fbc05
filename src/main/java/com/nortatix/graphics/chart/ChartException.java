package com.nortatix.graphics.chart;

/**
 * Thrown when a chart cannot be built from its data and attributes.
 */
public class ChartException extends Exception
{
	/**
	 * Constructs an exception with the given message.
	 *
	 * @param message the exception message
	 */
	public ChartException(String message)
	{
		super(message);
	}
}
