/*
 * Wraps its one argument buffer in a ReversedDataBuffer and returns that wrapper.
 */
package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.InvalidDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.ReversedDataBuffer;

/**
 * Reverse data buffer 
 */
public class Reverse implements Function 
{
	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	public DataBuffer evaluate(DataBuffer[] arguments)
		throws InvalidDataException 
	{
		// Sanity check
		if(arguments==null || (arguments.length > 0 && arguments[0]==null))
			throw new InvalidDataException("Null data buffer.");
		
		// This runs after the null check, so reading arguments.length cannot fail here. An empty
		// array passes the null check and is rejected here, as are two or more buffers.
		if(arguments.length != 1)
			throw new InvalidDataException(
				"Invalid number of arguments: " + 
				arguments.length);			

		// Return reversed buffer
		return new ReversedDataBuffer(arguments[0]);						
	}
}
