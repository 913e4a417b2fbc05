package com.nortatix.data.stream;

import com.nortatix.data.Data;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;

/**
 * A dynamic way to access {@link DataValue} type objects.  This interface allows
 * looping over many DataValue(s).
 * 
 * @see Data
 * @see DataBuffer
 * @see DataValue
 * @see Type
 */
public interface DataStream 
    extends Data
{
    /**
     * The index of a stream before its first element has been retrieved.
     */
    public final static long INITIAL_INDEX = -1;
    
    /**
     * Closes this <code>DataStream</code>.
     * 
     * @return The success of the closure.
     */
    public abstract boolean close(
    );

    /**
     * Returns the index within the stream of the last retrieved element.
     * 
     * @return The position that this stream holds data at or {@link #INITIAL_INDEX} when it is
     * holding data before the first actual element in the stream.
     */
    public abstract long getIndex(
    );

    /**
     * Checks to see if there is another data item in this data stream.
     * 
     * @return <code>true</code> when there is at least one more item of data that can be retrieved
     * from this stream.
     */
    public abstract boolean hasNext(
    );

    /**
     * Returns the next data item from this data stream.  This method will advance to the next data
     * after it has been retrieved.
     * 
     * @return The next item within this data stream.
     * 
     * @exception InvalidDataException When the source is no longer accessible.
     */
    public abstract DataValue next(
    )
      throws InvalidDataException;
}
