package com.nortatix.data.spreadsheet;

import com.nortatix.data.InvalidDataException;
import com.nortatix.data.stream.DataBuffer;

/**
 * Cursor lookup functions. These functions has the ability
 * to access data before and after the current datum.
 */
public interface CLFunction extends Function  { 

  /**
   * @param cursorData <code>DataBuffer[]</code> data buffers, first element (index 0) 
   * contains the current cursor node data.
   * @param cursorLine <code>CLFunction</code> cursor line objects, first element
   * (index 0) contains the current cursor line object.  This parameter allows 
   * access of the data before or after the current cursor data.<BR>
   * [-last, -last-1, ..., -3, -2, -1, current]
   * 
   * @return <code>DataBuffer</code> data.
   * @exception <code>InvalidDataException</code> on argument error.
   */
  public DataBuffer evaluate(DataBuffer[] cursorData, CLFunction cursorLine)
    throws InvalidDataException;

} // End of CLFunction.
