/*
 * Computes the square root of the Variance result, reusing the buffer the superclass returns and
 * replacing its only value.
 */
package com.nortatix.data.spreadsheet.function;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DoubleData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NumberValue;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * StandardDeviation function calculates the standard deviation, or +/- `error'
 * from the center mean value (average). 
 */
public class StandardDeviation extends Variance 
{
	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	public DataBuffer evaluate(DataBuffer[] arguments)
		throws InvalidDataException
	{	
		try
		{	
			// The cast relies on Variance.evaluate returning a SimpleDataBuffer, which the shown
			// Variance code does.
			SimpleDataBuffer variance = 
				(SimpleDataBuffer)super.evaluate(arguments);
			NumberValue value = 
				(NumberValue)variance.getData(0);
			// The value is replaced in place, e.g. a variance of 4 becomes DoubleData 2.0.
			variance.setData(
				new DoubleData(
					Math.sqrt(value.doubleValue())));
			return variance;		
		}
		catch(InvalidIndexException ex)
		{
			// Index errors from getData or setData are reported as InvalidDataException, while
			// Variance's own exceptions pass through unchanged.
			throw new InvalidDataException(
				"StandardDeviation:evaluate:Invalid arguments:" + 
				ex.getMessage());
		}	
	}
}
