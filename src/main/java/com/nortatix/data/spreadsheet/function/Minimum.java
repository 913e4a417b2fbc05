/*
 * Returns the smallest argument value in a single-value buffer: Functions.toSet merges all
 * arguments into a sorted set, and its first element is taken.
 */
package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

import java.util.SortedSet;

/**
 * Minimum data minimum compuation function 
 */
public class Minimum implements Function
{

	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	@Override
	public DataBuffer evaluate(DataBuffer[] arguments) throws InvalidDataException
	{

		// Convert arguments to sorted set
		SortedSet tree = Functions.toSet(arguments);

		// An empty set means no values were supplied. first() would throw NoSuchElementException,
		// so a NullDataException is raised instead.
		if (tree.isEmpty())
		{
			throw new NullDataException("Null arguments.");
		}

		// return first
		DataValue min = (DataValue) tree.first();
		return new SimpleDataBuffer(min);
	}
}
