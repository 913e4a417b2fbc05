package com.nortatix.data.stream;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;

/**
 * A fundamental data structure interface that supports indexing of the data.
 *
 * @see Data
 * @see Type
 */
public interface DataBuffer
    extends DataSource
{
    /**
     * Get the data associated with a given index.
     *
     * @param index The index within the <code>DataBuffer</code> to retrieve.
     *
     * @return The <code>DataValue</code> stored at that index.
     *
     * @exception InvalidIndexException When the index is not a valid index.
     */
    public abstract DataValue getData(
	int index
	)
      throws InvalidIndexException;

    /**
     * Retrieves the size of this <code>DataBuffer</code>.
     *
     * @return The number of data items stored in this buffer.
     */
    public abstract int getSize(
    );

    /**
     * Retrieves a the <code>DataStream</code> interface for this object.
     *
     * @param dedup <code>true</code> removes any repeated elements.
     *
     * @return A stream interface for this <code>DataBuffer</code>.
     *
     * @throws InvalidDataException When the stream cannot be created.
     */
    public abstract DataStream getStream(
	boolean dedup
	)
      throws InvalidDataException;
}
