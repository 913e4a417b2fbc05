package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.ListDataBuffer;

import java.util.List;

/**
 * Range function returns a range buffer from given arguments. 
 */
public class Range implements Function {
	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	public DataBuffer evaluate(DataBuffer[] arguments)
			throws InvalidDataException {

		// Convert input into a list
		List array = Functions.toList(arguments);

		// Empty input is rejected instead of producing an empty buffer.
		if (array.isEmpty()) {
			throw new NullDataException("No data.");
		}

		// The values gathered from all argument buffers become one list buffer.
		return new ListDataBuffer(array);
	}
}
