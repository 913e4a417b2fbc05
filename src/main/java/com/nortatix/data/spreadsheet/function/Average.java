package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * 
 * Average
 * 
 * Calulates the average of DataValues.
 * 
 * @see Function
 */
public class Average extends Sum {
  /**
   * @see Function
   */
  public DataBuffer evaluate(DataBuffer[] arguments)
    throws InvalidDataException {
    // toArray returns null when there are no values, and evaluate(DataValue[]) turns that into a
    // NullDataException.
    DataValue[] array = Functions.toArray(arguments);
    return(evaluate(array));
  } // End of evaluate(...).

  /**
   * @param arguments <code>DataValue[]</code> data.
   * @return <code>DataBuffer</code>
   * @exception <code>NullDataException</code> on null or empty list
   * @exception <code>InvalidDataException</code>
   */
  public DataBuffer evaluate(DataValue[] arguments)
    throws InvalidDataException {
    // An empty input would otherwise divide by zero samples.
    if(arguments == null || arguments.length == 0) 
      throw new NullDataException("No data for average.");
    else 
      return(new SimpleDataBuffer(average(arguments, 0, arguments.length)));
  } // End of evaluate(...).

  /**
   * @return <code>DataValue</code>
   */
  public static DataValue average(DataValue input[], int offset, int numSamples) 
    throws InvalidDataException {
    // Divides by numSamples. For example, 2, 4 and 6 give 12 / 3 = 4.
    return(sum(input, offset, numSamples).div(new IntegerData(numSamples)));
  } // End of average(...).
} // End of Average.
