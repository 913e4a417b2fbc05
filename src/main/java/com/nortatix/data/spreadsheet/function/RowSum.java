package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.ListDataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * RowSum sums each row of tuple data and returns the row sums 
 */
public class RowSum implements Function 
{	
	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	public DataBuffer evaluate(DataBuffer[] arguments)
		throws InvalidDataException 
	{
		return evaluate(
			Functions.toArray(arguments));			
	}
	
	/**
	 * Sums the rows of the given values
	 */
	protected DataBuffer evaluate(DataValue[] arguments)
		throws InvalidDataException
	{
		if(arguments==null || arguments.length==0)
			throw new NullDataException("No data for summing.");
		
		// sum replaces each tuple in the array with its row sum in place; values that are not
		// tuples stay unchanged.
		sum(arguments,0,arguments.length);
		// A single result is returned as a plain value, and several as a list.
		if(arguments.length > 1)
			return new ListDataBuffer(arguments);
		else
			return new SimpleDataBuffer(arguments[0]);		
	}

	/**
	 * Sums on row basis
	 */
	public static void sum(final DataValue[] input, int offset,
		final int numSamples) throws InvalidDataException
	{
		// Replace each row with its sum
		final int end = offset + numSamples;
		// Only indices from offset to offset+numSamples-1 are touched.
		for(int i=offset; i<end; i++)
		{
			// Row data so get values
			if(input[i] instanceof TupleData)
			{
				TupleData row = (TupleData)input[i];
				DataValue rowSum = null;
				for(int j=0; j<row.size(); j++)
				{
					DataValue term = row.getValue(j);
					// The first term starts the sum even when it is null; later null terms are
					// skipped.
					if(rowSum == null)
						rowSum = term;
					else
					{
						if(term != null)
							rowSum = rowSum.add(term);
						
					}
				}
				// A tuple with no values leaves null in its slot.
				input[i] = rowSum;
			}
		}		
	}	
}
