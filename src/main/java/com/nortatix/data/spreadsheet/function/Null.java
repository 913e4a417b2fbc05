package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.NumberValue;
import com.nortatix.data.VoidType;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.ListDataBuffer;

import java.util.List;

/**
 * Null function which does not execute anything and 
 * produces a buffer of n empty values where n 
 * is specified as the first data value 
 */
public class Null implements Function
{

	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	@Override
	public DataBuffer evaluate(DataBuffer[] arguments) throws InvalidDataException
	{
		// Convert arguments to array
		List array = Functions.toList(arguments);

		// The count must be the first value, so an empty list has nothing to read.
		if (array.isEmpty())
		{
			throw new NullDataException("No arguments");
		}

		// Get periods
		int count;
		try
		{
			// Only the first value is read and the rest are ignored; a non-number becomes
			// InvalidDataException.
			NumberValue countValue = (NumberValue) array.get(0);
			count = countValue.intValue();
		}
		catch (Exception e)
		{
			throw new InvalidDataException("Invalid argument");
		}

		// A new Object array starts with every slot null, so a count of 3 gives three empty
		// void-typed values.
		return new ListDataBuffer(new Object[count],new VoidType());
	}
}
