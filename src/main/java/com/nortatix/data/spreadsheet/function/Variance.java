package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * Calculates the variance of set of data by summing the squared
 * deviations from the center value (mean). Dividing the sum
 * by the sample size minus one (n-1) results with sample variance.
 */
public class Variance implements Function 
{	
	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	public DataBuffer evaluate(DataBuffer[] arguments)
		throws InvalidDataException 
	{
		// Convert arguments to array
		DataValue[] input = Functions.toArray(arguments);		
		if(input==null)
			throw new NullDataException("No data.");
		// At least two values are needed because the sum is divided by n-1.
		if(input.length < 2)
			throw new InvalidDataException("Too few samples: " + input.length);

		// Get average
		DataValue average = Average.average(input,0,input.length);
		// The sum starts from the zero of the first value's type.
		DataValue sum = input[0].getType().zero();
		for(int i=0; i<input.length; i++)
		{
			// Squaring makes the order of subtraction irrelevant. For 1, 2, 3 the mean is 2, the
			// squares add to 1 + 0 + 1 = 2, and dividing by 2 gives 1.
			DataValue diff = (DataValue)average.sub(input[i]);
			sum = (DataValue)sum.add(diff.mul(diff));
		}
		
		// Return result
		return new SimpleDataBuffer(
			(DataValue)sum.div(
				new IntegerData(input.length-1)));
	}	
}
