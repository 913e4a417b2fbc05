package com.nortatix.data.spreadsheet.function;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.ListDataBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * CandlestickColor
 * 
 * Given open and close data, perform rules to determine the types
 * of candlestick colors to apply (1/2 the candlestick, either top or bottom).
 * 
 */
public class CandlestickColor implements Function {
// 
// PUBLIC METHODS.
//

  /**
   * Function arguments were passed into the function 
   * as data buffers.
   * @param arguments <code>DataBuffer[]</code> data buffers,
   * [0] open, [1] close, [2] hollow color, [3] filled color.
   * @return <code>DataBuffer</code> data.
   * @exception <code>InvalidDataException</code> on argument error.
   */
  public DataBuffer evaluate(DataBuffer[] arguments)
    throws InvalidDataException {
    // At least the open and close buffers are required. The colour buffers are optional.
    if(arguments.length < 2) 
      throw new InvalidDataException("CandlestickColor:evaluate:Too few arguments:" + 
				     "open and close required at least.");
    // Default colours, used when the colour arguments are absent.
    String hollowColor = "white";
    String filledColor = "black";
    try {
      // Only the first value of each colour buffer is used.
      if(arguments.length > 2) hollowColor = arguments[HOLLOW].getData(0).toString();
      if(arguments.length > 3) filledColor = arguments[FILLED].getData(0).toString();
    } catch(InvalidIndexException ex) {
      throw new InvalidDataException("CandlestickColor:evaluate:Invalid arguments:" + 
				     ex.getMessage());
    }
    int values =  arguments[OPEN].getSize();
    // Rows are paired by index, so open and close must have the same length.
    if(values != arguments[CLOSE].getSize())
      throw new InvalidDataException("CandlestickColor:evaluate:Arguments " +
				     "open (0) and close (1) have different size.");
    List list = new ArrayList();
    try {
      for(int i = 0; i < values; i++) {
	// When open is below close the colour is hollow. When open is equal to or above close it is
	// filled.
	if(arguments[OPEN].getData(i).compareTo(arguments[CLOSE].getData(i)) < 0)
	  list.add(hollowColor);
	else
	  list.add(filledColor);
      }
    } catch(InvalidIndexException ex) {
      throw new InvalidDataException("CandlestickColor:evaluate:Invalid arguments:" + 
				     ex.getMessage());
    }
    // One colour per row, in the order of the open buffer.
    return(new ListDataBuffer(list));
  } // End of evaluate(...).

// 
// MEMBER VARS.
//
  static final int OPEN = 0;
  static final int CLOSE = 1;
  static final int HOLLOW = 2;
  static final int FILLED = 3;
}
