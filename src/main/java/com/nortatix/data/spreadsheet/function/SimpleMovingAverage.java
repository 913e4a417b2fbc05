package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NumberValue;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.ListDataBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple moving average over a vector. Last input has a special 
 * meaning: this is the period length of the average, i.e. 
 * the sampling frequency is not used in this calculation !
 */
public class SimpleMovingAverage extends Average 
{
	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	public DataBuffer evaluate(DataBuffer[] arguments)
		throws InvalidDataException 
	{
		// The last value is the period length and is not part of the data.
		DataValue[] input = Functions.toArray(arguments);
		
		// Sanity check
		if(input==null || input.length < 2)
			throw new InvalidDataException(
				"Invalid number of arguments: " +
				(input!=null ? input.length : 0));		
		
		try
		{			
			// See how many averages can be calculated
			final int numSamples = 
				((NumberValue)input[input.length-1]).intValue();
			// There must be at least as many data values as the period, so period 3 needs 3 data
			// values plus the period.
			if(numSamples >= input.length)
				throw new InvalidDataException(
					"Too few samples for calculating average of " +
					numSamples + " DataValues from input of " + 
					(input.length-1) + "DataValues");
			// Number of windows: 5 data values with period 3 give 6 - 3 = 3 results.
			final int numResults = input.length-numSamples;
			List results = new ArrayList(numResults);
			
			// Start from the beginning
			DataValue average = null;
			final DataValue divider = input[input.length-1];
			for(int i=0; i<numResults; i++)
			{
				// First one gets calculated directly and
				// other averages calculated from previous average 
				// and difference as follows:
				//            new sample- old sample
				// new_avg = old_avg + --------------
				//                      period_length
				if(average == null)
				{
					// Only the first window is averaged in full; each later one is updated from
					// the previous average.
					average = average(input,0,numSamples);
					results.add(average);
				}
				else
				{
					// Window i covers i to i+numSamples-1, so the entering value is added and the
					// leaving one subtracted. With period 3 over 1, 2, 3, 4 this gives 2, then 2 +
					// (4 - 1) / 3 = 3.
					DataValue diff = 
						input[i+numSamples-1].sub(
							input[i-1]);
					diff = diff.div(divider);
					average = average.add(diff);
					results.add(average);
				}
			}
			
			return new ListDataBuffer(results);
		}
		catch(InvalidDataException ex)
		{
			// Validation failures are rethrown unchanged instead of being wrapped by the generic
			// handler below.
			throw ex;
		}
		catch(ClassCastException ex)
		{
			// A non-numeric period shows up as ClassCastException.
			throw new InvalidDataException(
				"Period length not a number: " +
				input[input.length-1]);
		}		
		catch(Exception ex)
		{
			ex.printStackTrace();
			throw new InvalidDataException(
				"Unable to calculate " + 
				((NumberValue)input[input.length-1]).intValue() +
				"-unit pediod moving average over " +
				"data vector of " +
				(input.length-1) + " units.");
		}		
	}	
}
