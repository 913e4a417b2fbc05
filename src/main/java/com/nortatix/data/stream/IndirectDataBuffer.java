package com.nortatix.data.stream;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

/**
 * Implements the read-only methods of <code>DataBuffer</code> by forwarding them to
 * another <code>DataBuffer</code>.  Extensions of this class implement data
 * access and streaming.
 *
 * @see Type
 * @see DataBuffer
 */
public abstract class 
IndirectDataBuffer
    implements DataBuffer
{
    /** A way to reference the data through a proxy approach. */
    protected DataBuffer M_dataBuffer;
    
    /**
     * Creates an <code>IndirectDataBuffer</code> around an existing <code>DataBuffer</code>.
     *
     * @param dataBuffer The buffer used to retrieve the data elements.
     */
    protected IndirectDataBuffer (
	DataBuffer dataBuffer
    )
    {
	// The wrapped buffer is held, not copied. If it is null, every forwarded call throws
	// NullPointerException.
	M_dataBuffer = dataBuffer;
    }
    
    /**
     * Closes this <code>DataBuffer</code>.
     *
     * @return Always <code>true</code>.
     */
    public boolean close(
    )
    {
	// Closing this wrapper does not close the wrapped buffer.
	return true;
    }
    
    /**
     * Returns the type of the underlying buffer.
     * 
     * @return The type of the underlying buffer.
     * 
     * @exception InvalidDataException When the underlying buffer cannot determine its type.
     */
    public Type getType(
    )
      throws InvalidDataException
    {
	return M_dataBuffer.getType();
    }
 
    /**
     * Returns the data item at the specified index within the list.
     *
     * @param index The position within the buffer that is parsed.
     *
     * @return The data item at the index position within the list.
     *
     * @exception InvalidIndexException When the index is out of bounds.
     */
    public abstract DataValue getData(
	int index
    )
      throws InvalidIndexException;

    /**
     * Returns the size of the DataBuffer.
     */
    public int getSize(
    )
    {
        return M_dataBuffer.getSize();
    }
    
    /**
     * Retrieves a data stream interface from within this object.
     *
     * @param dedup <code>True</code> to guarantee that there are no duplicates.
     *
     * @return Stream interface for this <code>IndirectDataBuffer</code>.
     */
    public abstract DataStream getStream(
        boolean dedup
    )
      throws InvalidDataException;

    /**
     * Retrieves a data stream interface from within this object.
     */
    public DataStream getStream()
      throws InvalidDataException
    {
        // The no-argument stream never removes duplicates.
        return getStream(false);
    }
    
    /**
     * Returns an XML-like representation of this DataBuffer.  This method is useful when creating
     * a DataTree out of a DataBuffer.
     *
     * @param id The identification to use when there is a Tuple type.
     * @param dataName The name of this buffer.
     *
     * @return XML-like representation of this DataSource.
     */
    public String toString(
        String id,
        String dataName
    )
    {
	return M_dataBuffer.toString(id, dataName);
    }
    
    public boolean equals(Object obj) {
    	if (obj instanceof IndirectDataBuffer) {
    		// Equality follows the wrapped buffer only. Two wrappers of different subclasses
    		// around the same buffer compare equal, even if their getData results differ.
    		return M_dataBuffer.equals(((IndirectDataBuffer)obj).M_dataBuffer);
    	}
    	
    	return false;
    }
    
    public int hashCode() {
    	// The hash follows the same single field as equals, which keeps the two consistent.
    	return M_dataBuffer.hashCode();
    }
    
    public String toString() {
    	return M_dataBuffer.toString();
    }
}
