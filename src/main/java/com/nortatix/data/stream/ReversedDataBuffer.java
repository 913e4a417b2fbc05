/*
 * Presents a wrapped buffer in reverse order by mapping indexes and flipping the stream direction.
 */
package com.nortatix.data.stream;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;

/** 
 * ReversedDataBuffer provides a way to reverse the order of a list.
 * @see ListDataBuffer 
 */

public class ReversedDataBuffer 
    extends IndirectDataBuffer
{
    // Constructor.  
  
    public ReversedDataBuffer (DataBuffer buffer) 
    {
	super(buffer);
    }
  
    // Accessors.
  
    public DataValue getData (int index) 
	throws InvalidIndexException 
    {
	if (index < 0  || index >= getSize()) {
	    throw new InvalidIndexException
		("ReversedDataBuffer:getData:Invalid index:" + index);
	}
	// Mirrors the index: with size 5, index 0 reads row 4 and index 4 reads row 0.
	int row = getSize()-index-1;
	return M_dataBuffer.getData(row);
    }

    public DataStream getStream (boolean reversed) 
	throws InvalidDataException 
    {
	// A forward request reads the source backwards, and the other way round.
	return M_dataBuffer.getStream(!reversed);
    }
}
