/*
 * Raises the first argument value to the power of the second. Functions.toList flattens the
 * argument buffers, both values are read as doubles, and the result is wrapped as DoubleData in a
 * single-value buffer.
 */
package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DoubleData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NumberValue;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

import java.util.List;

/**
 * Power function which raises x to power y 
 */
public class Power implements Function 
{
	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	public DataBuffer evaluate(DataBuffer[] arguments)
		throws InvalidDataException 
	{
		// Convert arguments to arrays
		List list = Functions.toList(arguments);
		
		// The count is of values after conversion, not of buffers.
		if(list.size() != 2)
			throw new InvalidDataException(
				"Invalid number of arguments: " +
				list.size());
		
		try
		{
			double a = 
				((NumberValue)list.get(0)).doubleValue();				
			double b = 
				((NumberValue)list.get(1)).doubleValue();
			// Math.pow follows IEEE rules, so a negative base with a non-integer exponent, such as
			// pow(-8, 0.5), gives NaN.
			return new SimpleDataBuffer(new DoubleData(Math.pow(a,b))); 		
		}
		catch(ClassCastException ex)
		{
			// A non-number in either position surfaces as ClassCastException from the cast and is
			// reported as InvalidDataException.
			throw new InvalidDataException(
				"Not a number: " + ex.getMessage());
		}
	}	
}
