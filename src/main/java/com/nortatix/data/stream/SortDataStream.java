/*
 * Streams the values of a source buffer in the order of its list, priming the first value. Any
 * buffer that is not a ListDataBuffer is first copied into one through its stream.
 */
package com.nortatix.data.stream;

import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

import java.util.List;

/**
 * SortDataStream.
 */

public 
class SortDataStream
  extends IteratorDataStream 
{
  
  /**
   * Constructor.  
   * @param sourceDataBuffer DataBuffer.  
   */

  public 
  SortDataStream (DataBuffer sourceDataBuffer) 
    throws InvalidDataException 
  {
    
    super((Type)null);
    // A null source gives an empty stream whose type stays null.
    if (sourceDataBuffer == null) {
      M_hasNext = false;
      M_nextData = null;
    }
    else {
      M_type = sourceDataBuffer.getType();
      if (sourceDataBuffer instanceof ListDataBuffer == false) {
        sourceDataBuffer = new ListDataBuffer(sourceDataBuffer.getStream()); 
      }
      List v = ((ListDataBuffer)sourceDataBuffer).getList();
      M_iterator = v.iterator();        
       
      if (M_iterator.hasNext()) {
        M_hasNext = true;
        // A null list element is held as a null next value instead of ending the stream.
        Object a = M_iterator.next();
        if (a != null) {
          M_nextData = getDataValue(a);
        }
        else {
          M_nextData = null;
        }
      }
      else {
        M_hasNext = false;
        M_nextData = null;
      }
    }
  }
}
