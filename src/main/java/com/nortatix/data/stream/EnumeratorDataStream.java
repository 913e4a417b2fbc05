package com.nortatix.data.stream;

import com.nortatix.data.AutoType;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.VoidData;

import java.util.Enumeration;

/**
 * A wrapper for a <code>DataStream</code> around an <code>Enumeration</code>.  This
 * class is useful when you already have an <code>Enumeration</code> of items that you
 * want to treat as a <code>DataStream</code>.
 * 
 * @see DataStream
 * @see DataValue
 * @see Enumeration
 * @see Type
 */
public class EnumeratorDataStream
    extends VoidData
    implements DataStream
{
    /** The data value of this stream */
    protected DataValue M_data;
    /** Tells where this cursor is within the stream. */
    protected long M_index = INITIAL_INDEX;
    /** The <code>Enumeration</code> that backs this <code>DataStream</code>. */
    protected Enumeration M_enumerator;
    /** When the <code>Enumeration</code> has more data avaiable. */
    protected boolean M_next;

    /** Place holder for meta data */
    protected Object M_metaData;
    
    /**
     * Creates an <code>EnumeratorDataStream</code> around an existing <code>Enumeration</code>.
     * The first position within the stream will be {@link #INITIAL_INDEX}.
     * 
     * @param enumerator The elements to use in this stream.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public EnumeratorDataStream(
        Enumeration enumerator
    )
      throws InvalidDataException
    {
	this(enumerator, new AutoType());
    }
    
    /**
     * Creates an <code>EnumeratorDataStream</code> around an existing <code>Enumeration</code>.
     * The first position within the stream will be {@link #INITIAL_INDEX}.
     * 
     * @param enumerator The elements to use in this stream.
     * @param type The type of data to expect during iteration.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public EnumeratorDataStream(
        Enumeration enumerator,
        Type        type
    )
      throws InvalidDataException
    {
	super(type);
	M_enumerator = enumerator;
        if (M_enumerator.hasMoreElements())
        {
            M_next = true;
            // The first element is read ahead and converted here, so a conversion error is thrown
            // from the constructor. From here on, M_data always holds the value the next call of
            // next() returns.
            M_data = getDataValue(M_enumerator.nextElement());
        }
        else
        {
            M_next = false;
            M_data = null;
        }
    }
    
    /**
     * Closes this <code>DataStream</code>.
     * 
     * @return Always <code>true</code>.
     */
    public boolean close(
    )
    {
	return true;
    }
    
    /**
     * Returns the current index within the stream.
     * 
     * @return The index of the last retrieved element or {@link #INITIAL_INDEX} before the first element.
     */
    public long getIndex(
    )
    {
        return M_index;
    }
    
    /**
     * Checks to see if there is another data item in this data stream.
     * 
     * @return <code>true</code> when there is at least one more item of data that can be retrieved
     * from this stream.
     */
    public boolean hasNext(
    )
    {
	return M_next;
    }    
    
    /**
     * Returns the next data item from this data stream.  This method will advance to the next data
     * after it has been retrieved.
     * 
     * @return The next item within this data stream.
     * 
     * @exception InvalidDataException When the data cannot be returned for any reason.
     */
    public DataValue next(
    )
      throws InvalidDataException
    {
        // The method returns the value fetched on the previous step, then fetches the following
        // one. M_index then names the returned element, 0 for the first.
        DataValue data = M_data;

	// For example, with two elements, the first next() returns element 0 and hasNext stays true.
	// The second returns element 1 and sets M_next to false.
	++M_index;
        if (M_enumerator.hasMoreElements())
        {
            // If this conversion throws, the index has already advanced and the pending value is
            // not returned.
            M_data = getDataValue(M_enumerator.nextElement());
        }
        else
        {
            M_next = false;
            // After the end, further calls return null and keep increasing the index.
            M_data = null;
        }

        return data;
    }
}
