package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.NumberValue;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

import java.util.Collections;
import java.util.List;

/**
 * Quartile function returns the desired quartile (first, second or third)
 * value in the vector.
 */
public class Quartile implements Function
{

	/**
	 * @see Function#evaluate(DataBuffer[])
	 */
	@Override
	public DataBuffer evaluate(DataBuffer[] arguments) throws InvalidDataException
	{
		// Convert arguments to Array
		List array = Functions.toList(arguments);

		if (array.isEmpty())
		{
			throw new NullDataException("Null arguments.");
		}

		// Last value is the order of the quartile
		int quartile = 0;
		try
		{
			// The last value is the quartile number. It is removed so that only the data values
			// get sorted.
			quartile = ((NumberValue) array.get(array.size() - 1)).intValue();
			array.remove(array.size() - 1);
		}
		catch (Exception ex)
		{
			throw new InvalidDataException(
				"Order of quartile must be number: " +
				array.get(array.size() - 1));
		}

		// Check quartile
		switch (quartile)
		{
			// Only 1, 2 and 3 are accepted; anything else is invalid.
			case 1 :
			case 2:
			case 3 :
			{
				// all ok
				break;
			}
			default :
			{
				throw new InvalidDataException(
					"Invalid quartile: " + quartile);
			}
		}
		int size = array.size();
		// At least three data values must remain once the quartile number is removed.
		if (size < 3)
		{
			throw new NullDataException("Not enough data values");
		}

		// Sort array
		Collections.sort(array);

		// Median of even number of samples is the average of the middle two terms
		DataValue quartileValue = null;
		switch (quartile)
		{
			case 1 :
			{
				// Quartiles 1 and 3 pick a single sorted element without interpolation; with 8
				// values they are index 2 and index 6.
				int quartileIndex = size / 4;
				quartileValue = (DataValue) array.get(quartileIndex);
				break;
			}
			case 2 :
			{
				// Median
				int median = size / 2;
				// For an even count the median averages the two middle values, so 1, 2, 3, 4 gives
				// (3 + 2) / 2.
				if (size % 2 == 0)
				{
					DataValue t1 = (DataValue) array.get(median);
					DataValue t2 = (DataValue) array.get(median - 1);
					quartileValue = (DataValue) t1.add(t2).div(new IntegerData(2));
				}
				else
				{
					quartileValue = (DataValue) array.get(median);
				}
				break;
			}
			case 3 :
			{
				int quartileIndex = (3 * size) / 4;
				quartileValue = (DataValue) array.get(quartileIndex);
				break;
			}
		}

		return new SimpleDataBuffer(quartileValue);
	}
}
