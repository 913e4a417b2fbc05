package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * 
 * CumulativeCount
 * 
 * Calulates the cumulative count of DataValues. 
 * Example: '1, 1, 1' counts as '1, 2, 3.'
 * 
 * Cumulative count starts at zero.
 * 
 * @see Function
 */
public class CumulativeCount implements Function {
  // Member vars.
  protected DataValue M_count;

  /**
   * @see Function
   */
  public DataBuffer evaluate(DataBuffer[] arguments)
    throws InvalidDataException {
    return(evaluate(Functions.toArray(arguments)));
  } // End of evaluate(...).

  /**
   * Adds the number of given values to the running count.
   */
  protected DataBuffer evaluate(DataValue[] arguments)
    throws InvalidDataException {
    // M_count persists across calls, so each instance keeps one running count.
    IntegerData argumentCount = null;
    if(arguments == null || arguments.length == 0) 
      argumentCount = new IntegerData(0);
    else
      argumentCount = new IntegerData(arguments.length);
    // Calls with 3, 0 and 2 values return 3, 3 and 5.
    if(M_count == null)
      M_count = argumentCount;
    else
      M_count = M_count.add(argumentCount);
    if(((Number)M_count).intValue() < 0)
      throw new NullDataException("No data for counting.");
    // Returns a duplicate rather than the running M_count itself.
    return(new SimpleDataBuffer((DataValue)M_count.dup()));
  } // End of evaluate(DataValue[]).

} // End of CumulativeCount.
