package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

import java.util.SortedSet;

/**
 * 
 * Maximum
 * 
 * Finds the max of DataValue's in a set of a DataBuffers.
 * 
 */
public class Maximum implements Function {
// 
// PUBLIC METHODS.
//

  /**
   * @param arguments <code>DataBuffer[]</code>
   * @return <code>DataBuffer</code>
   */
  public DataBuffer evaluate(DataBuffer[] arguments)
    throws InvalidDataException {
    // The set excludes values with isNull() true, so input that is entirely null counts as empty.
    SortedSet tree = Functions.toSet(arguments);
    if(tree.isEmpty())
      throw new NullDataException("Null arguments.");
    // The largest value by natural ordering.
    DataValue max = (DataValue)tree.last();
    return(new SimpleDataBuffer(max));
  } // End of evaluate(...).

} // End of Maximum.
