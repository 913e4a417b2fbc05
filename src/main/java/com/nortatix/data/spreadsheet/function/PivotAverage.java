package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.spreadsheet.CLFunction;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * Internal class used to keep a running average together with the
 * number of values it has been calculated from in pivot calculation.
 */
public class PivotAverage implements CLFunction
{
	/**
	 * Current count passed in
	 */
	protected DataValue M_count;

	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	@Override
	public DataBuffer evaluate(DataBuffer[] arguments) throws InvalidDataException
	{
		// Exactly two buffers are needed, and the second one must be present.
		if (arguments.length != 2)
		{
			throw new InvalidDataException("PivotAverage assumes exactly two arguments." + arguments.length);
		}
		if (arguments[1] == null)
		{
			throw new InvalidDataException("Second argument must not be null.");
		}
		return evaluate(Functions.toArray(arguments));
	}

	/**
	 * @see CLFunction#evaluate(DataBuffer[],CLFunction)
	 */
	@Override
	public DataBuffer evaluate(DataBuffer[] arguments, CLFunction function) throws InvalidDataException
	{
		if (arguments.length != 2)
		{
			throw new InvalidDataException("PivotAverage assumes exactly two arguments." + arguments.length);
		}
		if (arguments[1] == null)
		{
			throw new InvalidDataException("Second argument must not be null.");
		}

		// Merging reads the other object's M_count, so only another PivotAverage can be combined
		// with this one.
		if (!(function instanceof PivotAverage))
		{
			throw new InvalidDataException("Evaluates only with another PivotAverage function.");
		}

		return evaluate(Functions.toArray(arguments), function);
	}

	/**
	 * calculate current count with average for a NEW input
	 */
	protected DataBuffer evaluate(DataValue[] arguments) throws InvalidDataException
	{
		DataValue arg1 = null;

		DataValue arg2 = null;

		IntegerData argumentCount = null;
		// With one value the earlier average counts as zero; with two, the first is the running
		// average and the second is the new sample.
		if (arguments.length == 1)
		{
			arg1 = new IntegerData(0);
			arg2 = arguments[0];
		}
		else if (arguments.length == 2)
		{
			arg1 = arguments[0];
			arg2 = arguments[1];
		}
		else throw new InvalidDataException("PivotAverage assumes exactly two arguments." + arguments.length);

		// if M_count has not been set yet, reset it to 0
		if (this.M_count == null) this.M_count = new IntegerData(0);

		// The count before this sample weights the old average. Every call advances this object's
		// count, so each running average needs its own instance.
		DataValue currentCount = (DataValue) this.M_count.dup();

		// move the M_count to next representation
		this.M_count = (DataValue) this.M_count.add(new IntegerData(1));
		DataValue nextCount = (DataValue) this.M_count.dup();

		// Running average (avg * n + x) / (n + 1): average 4 over 3 values plus a new 8 gives (12
		// + 8) / 4 = 5.
		return new SimpleDataBuffer((DataValue) arg1.mul(currentCount).add(arg2).div(nextCount).dup());
	}

	/**
	 * calculate current count with average for an aggregated
	 * input, weighting both averages by the counts of this and
	 * the given PivotAverage object
	 */
	protected DataBuffer evaluate(DataValue[] arguments, Function function) throws InvalidDataException
	{
		DataValue arg1 = null;

		DataValue arg2 = null;

		IntegerData argumentCount = null;
		if (arguments.length == 1)
		{
			arg1 = new IntegerData(0);
			arg2 = arguments[0];
		}
		else if (arguments.length == 2)
		{
			arg1 = arguments[0];
			arg2 = arguments[1];
		}
		else throw new InvalidDataException("PivotAverage assumes exactly two arguments." + arguments.length);

		// if M_count has not been set yet, reset it to 0
		if (this.M_count == null) this.M_count = new IntegerData(0);

		// n1 and n2 are the counts behind this average and the other one; M_count then becomes
		// their total.
		DataValue n1 = (DataValue) this.M_count.dup();
		DataValue n2 = (DataValue) ((PivotAverage) function).M_count.dup();

		// Add together the n's 
		this.M_count = (DataValue) this.M_count.add(n2);

		DataValue nextCount = (DataValue) this.M_count.dup();

		// Weighted merge (a1*n1 + a2*n2) / (n1+n2): 2 over 3 values and 6 over 1 value give (6 +
		// 6) / 4 = 3.
		return new SimpleDataBuffer((DataValue) arg1.mul(n1).add(arg2.mul(n2)).div(this.M_count).dup());
	}
}
