package com.nortatix.data.stream;

import com.nortatix.data.Data;
import com.nortatix.data.InvalidDataException;

/**
 * Interface that creates a uniform access point for data objects that can be read
 * as a stream of data.
 *
 * @see DataBuffer
 * @see DataValue
 * @see Type
 */
public interface DataSource
    extends Data
{
    /**
     * Closes this <code>DataSource</code>.
     *
     * @return The success of the closure.
     */
    public abstract boolean close(
    );
    
    /** 
     * Retrieves a <code>DataStream</code> from this object.
     * 
     * @return The stream interface for this <code>DataSource</code>.
     */
    public abstract DataStream getStream(
    )
      throws InvalidDataException;
    
    /** 
     * Retrieves a string representation of this <code>DataSource</code>.
     */
    public abstract String toString(
        String id,
        String dataName
    );
}
