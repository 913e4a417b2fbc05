/*
 * Multiplies all argument values left to right with DataValue.mul, starting from the first value,
 * and returns the product in a single-value buffer.
 */
package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * Product data product compuation function 
 */
public class Product implements Function
{

	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	@Override
	public DataBuffer evaluate(DataBuffer[] arguments) throws InvalidDataException
	{
		// Convert arguments to array
		DataValue[] array = Functions.toArray(arguments);

		if (array == null)
		{
			throw new NullDataException("Null arguments.");
		}

		// multiply all
		DataValue product = array[0];

		for (int i = 1; i < array.length; i++)
		{
			// Each step replaces product with the result of mul, e.g. values 2, 3, 4 give 2*3=6,
			// then 6*4=24.
			product = (DataValue) product.mul(array[i]);
		}
		// With a single value the loop does not run, and that value itself is returned.
		return new SimpleDataBuffer(product);
	}
}
