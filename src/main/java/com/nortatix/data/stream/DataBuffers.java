package com.nortatix.data.stream;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * A collection of {@code DataBuffer} manipulations.
 * 
 * @see DataBuffer
 */
public class DataBuffers
{
    /**
     * Creates an array of {@code ListDataBuffer}s that contain all of the
     * elements of the original buffer, keyed by column.
     * 
     * @param buffer Contains the data for the new buffers.
     * 
     * @return One buffer per column.
     * 
     * @throws InvalidDataException When the data of the buffer cannot be read.
     */
    public static DataBuffer[] toListBuffers(
        DataBuffer buffer
    )
      throws InvalidDataException
    {
        // A null buffer yields an empty array, because toLists returns no lists for it.
        List[] lists = toLists(buffer);
        DataBuffer[] buffers = new DataBuffer[lists.length];
        
        for (int i = 0;i < lists.length; ++i)
        {
            Type bufferType = buffer.getType();
            if (bufferType instanceof TupleType) {
            	// Each list gets its own column type from the tuple. A non-tuple buffer yields one
            	// list that carries the buffer's own type.
            	bufferType = ((TupleType)bufferType).getType(i);
            }
        	buffers[i] = new ListDataBuffer(bufferType, lists[i]);
        }
        
        return buffers;
    }
    
    /**
     * This method converts a data buffer with a <code>TupleType</code> to many
     * lists, one per column.  The lists returned only contain the data from the original buffers.
     * 
     * @param buffer The buffer to convert into many.
     * 
     * @return An empty array when the buffer is null.
     */
    public static List[] toLists(
        DataBuffer buffer
    )
      throws InvalidDataException
    {
        if (buffer == null) {
            return new List[0];
        }
    	Type type = buffer.getType();
    	List[] buffers = null;
    	
    	if (type instanceof TupleType) {
    		TupleType tupleType = (TupleType)type;
    		buffers = new List[tupleType.getSize()];
    		
    		for (int i = 0;i < buffers.length; ++i) {
    			buffers[i] = new ArrayList();
    		}
    		
            // The whole stream is read, and each tuple adds one value to every column list, so all
            // lists end up the same length. For example, 3 rows of a 2-column tuple give 2 lists
            // of 3 values each.
            DataStream stream = buffer.getStream();
            TupleData tuple;
    		
    		while (stream.hasNext()) {
    			// The cast requires every element of a TupleType buffer to be TupleData. A null
    			// element throws NullPointerException at getValue.
    			tuple = (TupleData)stream.next();
    			
    			for (int i = 0;i < buffers.length; ++i) {
    				buffers[i].add(tuple.getValue(i));
    			}
    		}
    	}
    	else {
    		buffers = new List[] { new ArrayList() };
            DataStream stream = buffer.getStream();
                
            while (stream.hasNext()) {
                buffers[0].add(stream.next());
            }
    	}

    	return buffers;
    }
    
    /**
     * This method converts a data buffer with a <code>TupleType</code> to many data
     * buffers.
     * 
     * @param buffer The buffer to convert into many.
     */
    public static DataBuffer[] toProxyBuffers(
        DataBuffer buffer
    )
      throws InvalidDataException,
             InvalidIndexException
    {
    	// A null buffer throws NullPointerException here, unlike toLists, which returns an empty
    	// array.
    	Type type = buffer.getType();
    	DataBuffer[] buffers = null;
    	
    	if (type instanceof TupleType) {
    		int size = ((TupleType)type).getSize();
    		buffers = new DataBuffer[size];
    		
    		for (int i = 0;i < size; ++i) {
    			// No data is copied; each column buffer reads from the original buffer.
    			buffers[i] = new ProxyDataBuffer(buffer, i);
    		}
    	}
    	else {
    		buffers = new DataBuffer[1];
    		buffers[0] = buffer;
    	}
        
    	return buffers;
    }
    
    /**
     * This method copies a <code>DataBuffer</code>'s actual data into a list for
     * use with a <code>ListDataBuffer</code>, leaving out null values.
     */
    public static DataBuffer removeNulls(
        DataBuffer buffer
    )
      throws InvalidDataException
    {
        List list = new ArrayList();
        
        if (buffer != null) {
            DataStream stream = buffer.getStream();
            
            while (stream.hasNext()) {
                DataValue value = stream.next();
                // Both Java nulls and values whose isNull() is true are dropped. A null buffer
                // gives an empty ListDataBuffer.
                if (value != null && !value.isNull()) {
                    list.add(value);
                }
            }
        }
        
        return new ListDataBuffer(list);
    }
}
