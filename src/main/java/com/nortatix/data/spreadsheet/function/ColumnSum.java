package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * 
 * ColumnSum
 * 
 * Calulates the sum of DataValues in a column of data.
 * 
 * @see Function
 */
public class ColumnSum implements Function {

  /**
   * @see Function
   */
  public DataBuffer evaluate(DataBuffer[] arguments)
    throws InvalidDataException {
    // toArray gives null for no values, which the next call rejects.
    return(evaluate(Functions.toArray(arguments)));
  } // End of evaluate(DataBuffer[]).

  /**
   * Sums the given values.
   * @exception <code>NullDataException</code> on null or empty array.
   */
  protected DataBuffer evaluate(DataValue[] arguments)
    throws InvalidDataException {
    if(arguments == null || arguments.length == 0) 
      throw new NullDataException("No data for summing.");
    else
      return(new SimpleDataBuffer(sum(arguments, 0, arguments.length)));
  } // End of evaluate(DataValue[]).

  /**
   * Sums <CODE>numSamples</CODE> values starting at <CODE>offset</CODE>,
   * skipping null entries after the first.
   */
  public static DataValue sum(DataValue[] input, int offset, int numSamples) 
    throws InvalidDataException {
    // Any null entry met while the sum is still null leaves it null, and later nulls are skipped.
    // So null, 2, 3 gives 5, and all nulls give null.
    DataValue sum = null;
    // The caller must keep offset + numSamples within input.length.
    int end = offset + numSamples;
    for(int i = offset; i < end; i++)
      if(sum == null)
	sum = input[i];
      else if(input[i] != null)
	sum = sum.add(input[i]);
    return(sum);
  } // End of sum(DataValue[], int, int).

} // End of ColumnSum.
