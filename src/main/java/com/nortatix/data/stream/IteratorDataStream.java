package com.nortatix.data.stream;

import com.nortatix.data.AutoType;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.VoidData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A wrapper for a <code>DataStream</code> around an <code>Iterator</code> which is used
 * when the data may be of unknown types.
 * 
 * @see Data
 * @see DataStream
 * @see DataValue
 * @see Iterator
 * @see Type
 */
public class IteratorDataStream
    extends VoidData
    implements DataStream
{
    /** This is the data value to return next. */
    protected DataValue M_nextData;
    /** Tells where this cursor is within the stream. */
    protected long M_index = INITIAL_INDEX;
    /** The <code>Iterator</code> that backs this <code>DataStream</code>. */
    protected Iterator M_iterator;
    /** Used to indicate that the stream has a next. */
    protected boolean M_hasNext;

    /** Place holder for meta data */
    protected Object M_metaData;
    
    /**
     * Creates an <code>IteratorDataStream</code> around an existing <code>Collection</code>.
     * The first position within the stream will be {@link #INITIAL_INDEX}.
     * 
     * @param collection The elements to use in this stream.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public IteratorDataStream(
        Collection collection
    )
      throws InvalidDataException
    {
        // This passes a null type, unlike the Iterator constructor, which supplies a new AutoType.
        this(collection, null);
    }
    
    /**
     * Creates an <code>IteratorDataStream</code> around an existing <code>Collection</code>.
     * The first position within the stream will be {@link #INITIAL_INDEX}.
     * 
     * @param collection The elements to use in this stream.
     * @param type The type of data to expect during iteration.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public IteratorDataStream(
        Collection collection,
        Type type
    )
      throws InvalidDataException
    {
        // A null collection throws NullPointerException here.
        this(collection.iterator(), type);
    }
    
    /**
     * Creates an <code>IteratorDataStream</code> around an existing <code>Iterator</code>.
     * The first position within the stream will be {@link #INITIAL_INDEX}.
     * 
     * @param iterator The iterator to use in this stream.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public IteratorDataStream(
        Iterator iterator
    )
      throws InvalidDataException
    {
	this(iterator, new AutoType());
    }
    
    /**
     * Creates an <code>IteratorDataStream</code> around an existing <code>Iterator</code>.  The
     * first position within the stream will be {@link #INITIAL_INDEX}, but the next value will be
     * computed.
     * 
     * @param iterator The elements to use in this stream.
     * @param type The type of data to expect during iteration.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public IteratorDataStream(
        Iterator iterator,
        Type type
    )
     throws InvalidDataException
    {
	super(type);
        // init reads and converts the first element ahead, so conversion errors for it are thrown
        // from the constructor.
        init(iterator);
    }
    
    /**
     * This leaves no iterator set, so hasNext is false and next throws until a subclass calls
     * init.
     */
    protected
    IteratorDataStream(
        Type type
    )
    {
        super(type);
    }
    
    /**
     * Closes this <code>DataStream</code>.
     * 
     * @return Always <code>true</code>.
     */
    public boolean close(
    )
    {
        // After close, hasNext is false and next throws InvalidDataException because the iterator
        // is gone.
        M_hasNext = false;
        M_iterator = null;
        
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
        return M_hasNext;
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
        DataValue data = M_nextData;

        // This check comes before the index moves, so a call on a closed or uninitialised stream
        // leaves the index unchanged.
        if (M_iterator == null) throw new InvalidDataException("IteratorDataStream:next:" +
                                                               "No iterator");

	++M_index;
        if (M_iterator.hasNext())
        {
            Object object = M_iterator.next();
            // Null elements skip conversion and come back as null while hasNext stays true. For
            // example, [a, null, b] yields three values, the middle one null.
            if (object != null)
                M_nextData = getDataValue(object);
            else
                M_nextData = null;
        }
        else
        {
            // Past the end, next returns null and the index keeps growing.
            M_hasNext = false;
            M_nextData = null;
        }

        return data;
    }

    public String toString() {
    	StringBuffer sb = new StringBuffer();
        // The values read are handed back to the stream, so it still yields them.
        List read = new ArrayList();
        long index = M_index;
        try {
            // Values are joined with no separator, and a conversion error is logged and ends the
            // text early, with the stream used up.
            while (hasNext()) {
            	Object o = next();
            	read.add(o);
            	if (o != null) {
            		sb.append(o.toString());
            	}
            	else {
            		sb.append(o);
            	}
            }
            if (M_iterator != null) {
                init(read.listIterator());
                M_index = index;
            }
        }
        catch(Exception exc) {
          System.err.println("IteratorDataStream:toString()" + exc.getMessage());
        }

        return(sb.toString());
    }
    
    protected void
    init(
        Iterator iterator
    )
      throws InvalidDataException
    {
        // Resetting the index lets a subclass call init again to restart over a new iterator. A
        // null iterator gives an empty stream.
        M_index = INITIAL_INDEX;
        M_iterator = iterator;
        if ((M_iterator != null) && M_iterator.hasNext())
        {
            M_hasNext = true;
            Object object = iterator.next();
            if (object != null)
                M_nextData = getDataValue(object);
            else
                M_nextData = null;
        }
        else
        {
            M_hasNext = false;
            M_nextData = null;
        }
    }
}
