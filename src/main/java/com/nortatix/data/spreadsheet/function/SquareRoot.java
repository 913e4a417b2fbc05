/*
 * Returns the square root of its single numeric argument as DoubleData in a single-value buffer.
 * Null and non-number values are turned into the library's data exceptions.
 */
package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.DoubleData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.NumberValue;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * Square root function calculates x^0.5 ^ is ("caret" operator) 
 */
public class SquareRoot implements Function 
{
	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	public DataBuffer evaluate(DataBuffer[] arguments)
		throws InvalidDataException 
	{
		DataValue[] input = Functions.toArray(arguments);
		
		// Sanity check
		if(input==null)
			throw new NullDataException("Null arguments.");
		// Exactly one value is accepted after flattening, so two values in one buffer are
		// rejected.
		if(input.length != 1)
			throw new InvalidDataException(
				"Invalid number of arguments: " +
				input.length + ". Must be 1.");
		
		try
		{
			double a = 
				((NumberValue)input[0]).doubleValue();				
			// Math.sqrt of a negative number yields NaN rather than an exception.
			return new SimpleDataBuffer(new DoubleData(Math.sqrt(a))); 
		}
		catch(NullPointerException ex)
		{
			// A null element makes the doubleValue call throw NullPointerException, which is
			// reported as NullDataException.
			throw new NullDataException("Null value");			
		}		
		catch(ClassCastException ex)
		{
			throw new InvalidDataException(
				"Not a number: " + ex.getMessage());
		}		
	}	
}
