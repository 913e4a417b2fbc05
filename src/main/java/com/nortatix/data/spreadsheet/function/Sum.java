package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * Sum sums given data
 */
public class Sum implements Function 
{	
	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	public DataBuffer evaluate(DataBuffer[] arguments)
		throws InvalidDataException 
	{
		// All argument buffers are flattened into one array, and every value takes part in the
		// sum.
		return evaluate(
			Functions.toArray(arguments));			
	}
	
	/**
	 * Sums the given values
	 */
	protected DataBuffer evaluate(DataValue[] arguments)
		throws InvalidDataException 
	{
		if(arguments==null || arguments.length==0)
			throw new NullDataException("No data for summing.");
		
		// Rows are summed first, so each tuple in arguments is overwritten with its row sum in
		// place before the columns are added.
		return new SimpleDataBuffer(
			sum(arguments,0,arguments.length));
	}

	/**
	 * Sums on both column and row basis
	 */
	public static DataValue sum(final DataValue[] input, int offset,
		final int numSamples) throws InvalidDataException
	{
		// Do rows
		RowSum.sum(input,offset,numSamples);
		
		// Do columns and return result
		return ColumnSum.sum(input,offset,numSamples);
	}	
}
