package com.nortatix.data.stream;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * A lazy list data buffer is a ListDataBuffer that only prepares the internal list
 * when its content is needed. The main use is to define the target for an
 * as-of-now empty data stream and fill in the result when it is computed.
 * <p>
 * Lazy initialization. A ListDataBuffer that loads its contents from an associated
 * DataSource on demand.
 * <p>
 * By default, the internal content is not instantiated until the an attempt
 * is made to retrieve data from the list.
 */
public class LazyListDataBuffer extends ListDataBuffer {

    /**
     * Debug flag for getting more information about the LazyList data buffer
     */
    public final boolean DEBUG = false;

    /**
     * The data source that fills the list on first access. It is set to
     * <code>null</code> once it has been read.
     */
    protected DataSource M_dataSource;

    /**
     * The list is instantiated when the user for the first time tries to access
     * data from the list.
     * @param props_data_source Data source that will populate this buffer.
     */
    public LazyListDataBuffer(DataSource props_data_source) {
        // A null collection marks the buffer as not yet loaded; see notInitialized.
        super((Type)null,(List)null);
        M_dataSource = props_data_source;
    }

    /**
     * The type resolution is lazy.
     * @throws InvalidDataException If the type cannot be evaluted using
     * the given input stream.
     */
    public Type getType() throws InvalidDataException {
        try {
            // Asking for the type loads the whole source, since the type comes from the source's
            // stream.
            if (notInitialized()) init();
        }
        catch (InvalidDataException ide) {
            ide.printStackTrace();
            throw ide;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            throw new InvalidDataException("LazyListDataBuffer:getType:Check logs for stack trace." + ex);
        }
        return super.getType();
    }

    /**
     * @return A ListIteratorDataStream that uses the identifiers of the buffer.
     * @throws InvalidDataException If resolving the stream fails to resolve
     * the type of the stream or if stream cannot be initialized from a lazy
     * data source.
     */
    public DataStream getStream() throws InvalidDataException {
        // Delegates so that lazy loading happens in one place.
        return getStream(false);
    }

    /**
     * Return the XML content of this buffer.
     * @return The XML string representation of the underlying list.
     */
    public String toString(String id,String dataType) {
        return super.toString(id,dataType);
    }

    /** Returns a data element corresponding to the index position
     * in the list.
     */
    public DataValue getData(int index) throws InvalidIndexException {
        try {
            if (notInitialized()) init();
        }
        catch (InvalidDataException ide) {
            throw (InvalidIndexException) new
            InvalidIndexException("LazyListDataBuffer:getData:Lazy initialization failed:"
                + ide.getMessage());
        }
        return super.getData(index);
    }

    /**
     * This just qualifies the ListDataBuffer method by forcing
     * List initialization before trying to estimate its size.
     */
    public int getSize() {
        try {
            // init assigns M_collection only after reading the source, so after a failure the buffer
            // stays unloaded and a later call tries again.
            if (notInitialized()) init();
        }
        catch (InvalidDataException ide) {
            // If lazy initialization fails nothing is kept, so the size is zero.
            return 0;
        }
        return super.getSize();
    }

    /**
     * Creates a DataStream that iterates through a LazyList-based data buffer.
     * LazyListDataBuffer forces initialization of the internal list (if it
     * is not already initialized) and returns an iterator.
     *
     * @param reversed iterates through the list in a reverse order.
     * @return A stream that iterates through the content of the
     * list implementing DataBuffer.
     * @throws InvalidDataException If resolving the stream fails to resolve
     * the type of the stream or if stream cannot be initialized from a lazy
     * data source.
     */
    public DataStream getStream(boolean reversed) throws InvalidDataException {
        // Initialize the list if it is not initialized
        if (notInitialized()) init();
        // super.getStream calls getType, which is already resolved at this point.
        return super.getStream(reversed);
    }

    /**
     * Initializes the underlying list structure using the data source
     * given at construction.
     * @throws InvalidDataException
     */
    protected void init() throws InvalidDataException {

        //Create a final result set to contain all the results
        //from this operation
        List collection = new ArrayList();

        // The data source reference is cleared only once the list is complete,
        // so a failed attempt can be repeated on a later access.
        DataSource data_source = M_dataSource;

        //make a data stream from the input data source
        DataStream ids = data_source.getStream();
        // On a null type the buffer stays unloaded.
        M_type = ids.getType();
        if (M_type == null) {
            throw new InvalidDataException("LazyListDataBuffer:init:Input data type is null. Problems in accessing data? Input data source class is " + data_source.getClass().getName());
        }

        // While there are values in the stream iterate and collect 'data values'
        while (ids.hasNext()) {

            // next stream value
            DataValue id = (DataValue) ids.next();

            // add the value to the list
            collection.add(id);
        }

        // The data stream has been read; set the reference to null to avoid double iteration.
        M_collection = collection;
        M_dataSource = null;
    }

    /**
     * Checks if the underlying list is set to <code>null</code>.
     * @return <code>true</code> if the list structure is not initialized.
     */
    public boolean notInitialized() {
        return M_collection == null;
    }
}
