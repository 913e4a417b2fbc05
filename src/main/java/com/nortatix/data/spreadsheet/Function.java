package com.nortatix.data.spreadsheet;

import com.nortatix.data.InvalidDataException;
import com.nortatix.data.stream.DataBuffer;

/**
 * Spreadsheet function method signature.
 */
public interface Function {

  /**
   * Function arguments were passed into the function 
   * as data buffers.
   * @param arguments <code>DataBuffer[]</code> data buffers.
   * @return <code>DataBuffer</code> data.
   * @exception <code>InvalidDataException</code> on argument error.
   */
  public DataBuffer evaluate(DataBuffer[] arguments)
    throws InvalidDataException;

} // End of Function.
