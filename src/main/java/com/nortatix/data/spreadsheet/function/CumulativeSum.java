/*
 * Keeps a running sum across calls: each call sums its own arguments with the inherited array
 * evaluate, adds that to the total held in M_sum and returns a duplicate of the total.
 */
package com.nortatix.data.spreadsheet.function;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

/**
 * 
 * CumulativeSum
 * 
 * Calulates the cumulative sum of DataValues. 
 * 
 * @see Function
 */
public class CumulativeSum extends Sum {
  // Member vars.
  protected DataValue M_sum;

  /**
   * @see Function
   */
  public DataBuffer evaluate(DataBuffer[] arguments)
    throws InvalidDataException {
    DataBuffer dataBuffer = evaluate(Functions.toArray(arguments));
    DataValue argumentSum = null;
    try {
      // An index failure on slot 0 means no sum came back, so it is reported as missing data.
      argumentSum = dataBuffer.getData(0);
    } catch(InvalidIndexException iie) {
      throw new NullDataException("No data for summing.");
    }
    // The first call seeds the total; later calls add the old total and the new sum through the
    // same inherited summing.
    if(M_sum == null) {
      M_sum = argumentSum;
    } else {
      DataValue[] newArguments = new DataValue[2];
      newArguments[0] = M_sum;
      newArguments[1] = argumentSum;
      try {
	M_sum = evaluate(newArguments).getData(0);
      } catch(InvalidIndexException iie) {
	throw new NullDataException("No data for summing.");
      }
    }
    return(new SimpleDataBuffer((DataValue)M_sum.dup()));
  } // End of evaluate(DataBuffer[]).

} // End of CumulativeSum.
