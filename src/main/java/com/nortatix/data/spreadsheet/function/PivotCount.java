package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.spreadsheet.CLFunction;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * Pivot count has no execution logic itself, 
 * it simply collects and aggregates all pivot counts up 
 * to later levels. 
 */
public class PivotCount implements CLFunction
{
	/**
	 * Current count passed in
	 */
	protected DataValue M_count;

	/**
	 * Default constructor
	 */
	public PivotCount()
	{
		// Counting starts at zero, so the first evaluate returns 1.
		this.M_count = new IntegerData(0);
	}

	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	@Override
	public DataBuffer evaluate(DataBuffer[] arguments) throws InvalidDataException
	{
		// Argument values are never inspected; each call counts one more row.
		return evaluate(Functions.toArray(arguments));
	}

	/**
	 * @see CLFunction#evaluate(DataBuffer[],CLFunction)
	 */
	@Override
	public DataBuffer evaluate(DataBuffer[] arguments, CLFunction function) throws InvalidDataException
	{
		return evaluate(Functions.toArray(arguments), function);
	}

	/**
	 * The count lives in this instance and grows by one per call.
	 */
	protected DataBuffer evaluate(DataValue[] arguments) throws InvalidDataException
	{
		// Increment count
		this.M_count = (DataValue) this.M_count.add(new IntegerData(1));

		// Return dup() so that the returned value is not
		// affected by later changes to the count
		return new SimpleDataBuffer((DataValue) this.M_count.dup());
	}

	/**
	 * Adds the other counter's total to this one, so 3 and 5 give 8; the other counter is not
	 * changed.
	 */
	protected DataBuffer evaluate(DataValue[] arguments, Function function) throws InvalidDataException
	{
		// Merging reads the other object's M_count, so only another PivotCount is accepted.
		if (!(function instanceof PivotCount))
		{
			throw new InvalidDataException("Pivot count support evaluation with another pivot count functions!");
		}

		// Add count
		this.M_count = (DataValue) this.M_count.add(((PivotCount) function).M_count);

		// Return dup() so that the returned value is not
		// affected by later changes to the count
		return new SimpleDataBuffer((DataValue) this.M_count.dup());
	}
}
