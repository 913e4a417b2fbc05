package com.nortatix.data.stream;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

import java.util.Enumeration;

/**
 * A <code>DataStream</code> around a <code>Enumeration</code> assuming that the
 * data elements within the enumeration are compatible types.  Each element is
 * converted to a <code>DataValue</code> by the <code>Type</code> of this stream.
 * 
 * @see DataStream
 * @see EnumeratorDataStream
 * @see Enumeration
 * @see Type
 */
public class EnumeratorTypeStream
    extends EnumeratorDataStream
{
    /**
     * Creates an <code>EnumeratorTypeStream</code> around an existing <code>Enumeration</code>.
     * The first position within the stream will be {@link #INITIAL_INDEX}.
     * 
     * @param enumerator The elements to use in this stream.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public EnumeratorTypeStream(
        Enumeration enumerator
    )
      throws InvalidDataException
    {
	// The superclass supplies a new AutoType as the type that getDataValue converts with.
	super(enumerator);
    }
    
    /**
     * Creates an <code>EnumeratorTypeStream</code> around an existing <code>Enumeration</code>.
     * The first position within the stream will be {@link #INITIAL_INDEX}.  The <code>Type</code>
     * is used to convert each object into a <code>DataValue</code>
     * 
     * @param enumerator The elements to use in this stream.
     * @param type The type of data to expect during iteration.
     * 
     * @exception InvalidDataException When the object cannot be represented by its type.
     */
    public EnumeratorTypeStream(
        Enumeration enumerator,
        Type        type
    )
      throws InvalidDataException
    {
	super(enumerator, type);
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
        // This overrides the conversion used by the superclass read-ahead, so it already runs
        // inside the superclass constructor for the first element. Because of that, it may only
        // rely on M_type, which is set by then.
        return (M_type.toData(object));
    }
}
