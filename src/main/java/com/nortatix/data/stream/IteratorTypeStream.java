package com.nortatix.data.stream;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

import java.util.Collection;
import java.util.Iterator;

/**
 * A <code>DataStream</code> around a <code>Collection</code> or <code>Iterator</code> assuming
 * that the data elements are compatible types.  Each element is converted to a
 * <code>DataValue</code> by the <code>Type</code> of this stream.
 * 
 * @see DataStream
 * @see IteratorDataStream
 * @see Iterator
 * @see Type
 */
public class IteratorTypeStream
    extends IteratorDataStream
{
    /**
     * Creates an <code>IteratorTypeStream</code> around an existing <code>Collection</code>
     * without a <code>Type</code>.
     * 
     * @param collection The elements to use in this stream.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public IteratorTypeStream(
        Collection collection
    )
      throws InvalidDataException
    {
        super(collection.iterator());
    }
    
    /**
     * Creates an <code>IteratorTypeStream</code> around an existing <code>Collection</code>.
     * 
     * @param collection The elements to use in this stream.
     * @param type The type of data to expect during iteration.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public IteratorTypeStream(
        Collection collection,
        Type type
    )
      throws InvalidDataException
    {
        super(collection, type);
    }
    
    /**
     * Creates an <code>IteratorTypeStream</code> around an existing <code>Iterator</code>.  The
     * <code>Type</code> assigned to the new <code>DataStream</code> is a new <code>AutoType</code>.
     * 
     * @param iterator The elements to use in this stream.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public IteratorTypeStream(
        Iterator iterator
    )
      throws InvalidDataException
    {
        // The superclass supplies a new AutoType for this constructor.
        super(iterator);
    }
    
    /**
     * Creates an <code>IteratorTypeStream</code> around an existing <code>Iterator</code>.
     * 
     * @param iterator The elements to use in this stream.
     * @param type The type of data to expect during iteration.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public IteratorTypeStream(
        Iterator iterator,
        Type     type
    )
      throws InvalidDataException
    {
        super(iterator, type);
    }
    
    /**
     * Converts an <code>Object</code> into a <code>DataValue</code> according the internal type.
     * 
     * @param object The object to convert.
     * 
     * @return A data type that corresponds with the expected internal type.
     * 
     * @throws InvalidDataException When the object cannot become a <code>DataValue</code>.
     */
    protected DataValue getDataValue(
        Object object
    )
      throws InvalidDataException
    {
        // This is called from the superclass init, so the first element is converted before this
        // subclass's constructor body runs. Null elements never reach here because the superclass
        // checks for them first. Every other element goes through M_type without any fallback.
        return (M_type.toData(object));
    }
}
