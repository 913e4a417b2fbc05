package com.nortatix.data.spreadsheet.function;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;

import java.util.Collections;
import java.util.List;

/**
 * Finds median of all DataValues in a set of DataBuffers.
 * Median is defined as the middle value of a sorted list of
 * values.
 * 
 */
public class Median implements Function {
// 
// PUBLIC METHODS.
//

  /**
   * @param arguments <code>DataBuffer[]</code> null values are permitted and
   * and ignored.
   * @return <code>DataBuffer</code> length is 1.
   * @exception <code>NullDataException</code> no <CODE>arguments</CODE> given or empty 
   * set.
   */
  public DataBuffer evaluate(DataBuffer[] arguments)
    throws InvalidDataException {
    if(arguments == null)
      throw new NullDataException("Null arguments.");
    // Unlike toSet, this keeps duplicates and values with isNull() true. Only null entries are
    // skipped.
    List list = Functions.toList(arguments);
    // Sort the values and take the middle element.
    int size = list.size();
    if(size == 0) 
      throw new NullDataException("No data values");
    Collections.sort(list);
    // An even size takes the lower middle value with no averaging. Size 4 gives index 1, and size
    // 5 gives index 2.
    DataValue median = (DataValue)list.get((size-1)/2);
    return(new SimpleDataBuffer(median));
  } // End of evaluate(...).

} // End of Median.
