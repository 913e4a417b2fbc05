/*
 * Wraps a typed data source that holds either a one-pass DataStream or a random-access DataBuffer,
 * and can turn the first into the second. Stream-only sources hand their stream out once through
 * getStream(); after that, getBuffer() or getStream() work only if a buffer exists. getBuffer()
 * reads the stream into a ListDataBuffer on first use and caches it. A shared closed flag makes
 * close() run only once, and after it every accessor that checks the flag throws. Most failures
 * close the source before rethrowing, so a failed call leaves it unusable.
 */
package com.nortatix.data.stream;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.Type;
import com.nortatix.data.VoidData;

/**
 * <p>
 * Class for managing dual use of resouces
 * where the resource either <code>isBuffered()</code>
 * and supports the <code>getBuffer()</code>
 * API, or it supports a single interation through
 * <code>getStream()</code>.
 * </p>
 */
public class StreamDataSource extends VoidData implements DataBuffer
{
    /**
     * Random-access form of the data; null until buffered, and null again after close().
     */
    protected DataBuffer M_buffer;
    /**
     * One-pass form of the data; set to null once handed out by getStream() or once its contents
     * are read into the buffer.
     */
    protected DataStream M_stream;
    /**
     * Set only by close(); accessors check it before touching either field.
     */
    private boolean hasBeenClosed = false;


    protected StreamDataSource (StreamDataSource sds)
        throws InvalidDataException
    {
        // If sds was never buffered, the getBuffer() call below reads its stream fully into a
        // buffer, so the new source and sds then share that buffer rather than a stream.
        super (sds, false);
        if (sds != null){
            M_buffer = sds.getBuffer();
            M_stream = null;
        }
    }


    public StreamDataSource (DataStream stream)
        throws InvalidDataException
    {
        super (stream.getType());
        M_buffer = null;
        M_stream = stream;
    }


    /**
     * When buffer is true the stream is read to its end right away, and the source never keeps a
     * stream.
     */
    public StreamDataSource (DataStream stream, boolean buffer)
        throws InvalidDataException
    {
        super (stream.getType());
        try{
            if (buffer){
                M_buffer = new ListDataBuffer (stream);
                M_stream = null;
            }
            else{
                M_buffer = null;
                M_stream = stream;
            }
        }
        catch (com.nortatix.data.InvalidDataException ide){
            // Neither field has been set yet here, so close() only marks the source closed before
            // the error is passed on.
            close();
            throw ide;
        }
    }


    public StreamDataSource (DataBuffer buffer)
        throws InvalidDataException
    {
        super (buffer.getType());
        M_buffer = buffer;
        M_stream = null;
    }


    /**
     * <p>
     * Returns the buffered value at the given index,
     * or <strong>null</strong> if this source is not buffered.
     * </p>
     */
    public com.nortatix.data.DataValue getData (int index)
        throws InvalidIndexException
    {
        if (hasBeenClosed)
            throw new InvalidIndexException ("StreamDataSource:getData:"+
                                            "This data source has already been closed.");
        // An unbuffered source returns null rather than reading its stream, so its one pass is
        // left intact.
        if ( M_buffer != null )
            return M_buffer.getData (index);
        return null;
    }

    public int getSize ()
    {
        // Returns -1 both for a stream-only source and after close(), since close() clears the
        // buffer.
        if (M_buffer != null)
            return M_buffer.getSize();
        return -1;
    }

    /**
     * <p>
     * Returns a stream over the buffered data.
     * Throws an exception, and closes this source,
     * if it is not buffered. Also throws an exception
     * if this source has already been closed.
     * </p>
     */
    public DataStream getStream (boolean reversed)
        throws InvalidDataException
    {
        if (hasBeenClosed)
            throw new InvalidDataException ("StreamDataSource:getStream:This"+
                                            " data source has already been closed.");
        // Unlike getStream(), this ignores any pending stream and always needs a buffer.
        try{
            if (M_buffer == null){
                close();
                throw new NullDataException ("StreamDataSource:getStream:"+
                                             "No stream");
            }
            return M_buffer.getStream (reversed);
        }
        catch (InvalidDataException ide){
            close();
            throw ide;
        }
    }








    // === ACCESSABLE INTERFACE ===
    public boolean close()
    {
        // The stream result is ANDed with the buffer result below, so one failed close makes the
        // whole call report false; a second call does nothing and returns true.
        boolean wasSuccess = true;
               
        if (!hasBeenClosed) {
            if (M_stream != null) {
                wasSuccess = M_stream.close();
                M_stream = null;
            }
            if (M_buffer != null) {
                wasSuccess &= M_buffer.close();
                M_buffer = null;
            }
            hasBeenClosed = true;
        }
              
        return wasSuccess;
    }

    // === DataValue INTERFACE ===

    public DataStream getStream()
        throws InvalidDataException
    {
        // Each call prefers the pending stream. For a stream-only source, the first call returns
        // that stream and clears the field. The second finds neither field set, closes the source
        // and throws.
        if (hasBeenClosed)
            throw new InvalidDataException ("StreamDataSource:getStream:This"+
                                            " data source has already been closed.");

        try{
            if ( M_stream != null ) {
                DataStream stream = M_stream;
                M_stream = null;
                return stream;
            }

            // Note the buffered case.
            if ( M_buffer == null ) {
                close();
                throw new NullDataException ("StreamDataSource:getStream:"+
                                             "No stream");
            }

            return M_buffer.getStream();
        } catch (InvalidDataException e) {
            close();
            throw e;
        }
    }

    public String toString()
    {
        if (hasBeenClosed) {
            return "<streamDataSource>closed.</streamDataSource>";
        }else {
            String string = null;
            // Only a buffered source is listed, because iterating a stream-only source would use
            // up its single pass; such a source prints its type instead.
            if ( isBuffered() )
                try {
                    StringBuffer buffer = new StringBuffer();
                    // Each element gets a leading space, so elements 1 and 2 print as "( 1 2)" and
                    // an empty buffer prints "()".
                    buffer.append ("(");
                    // If this call fails, getStream() has already closed the source.
                    DataStream stream = getStream();
                    if ( stream.hasNext() ){
                        while ( stream.hasNext() ) {
                            buffer.append (" ");
                            Object next = stream.next();
                            if ( next != null )
                                buffer.append (next.toString());
                            else
                                buffer.append (next);
                        }
                    }
                    buffer.append (")");
                    string = buffer.toString();
                }
                catch (InvalidDataException e) {
                    System.err.println ("Warnig! Invalid dataException."+e);
                    string = "<empty>Type determination failed.</empty>";
                }
            else
                try {
                    string = getType().toString();
                }
                catch (InvalidDataException ide) {
                    System.err.println ("Warnig! Invalid Data Exception."+ide);
                    string = "<empty>Type determination failed.</empty>";
                }
            return string;
        }
    }


    public DataBuffer getBuffer()
        throws InvalidDataException
    {
        if (hasBeenClosed)
            throw new InvalidDataException ("StreamDataSource:getBuffer:"+
                                            "This data source has already been closed.");
        
        try{
            // Building the buffer takes the pending stream through getStream(), so after this call
            // the source keeps only the buffer, which later calls reuse.
            if ( M_buffer == null )
                M_buffer = new ListDataBuffer (getStream());
            return M_buffer;
        }
        catch (InvalidDataException ide){
            close();
            throw ide;
        }
    }


    public DataBuffer getBuffer (Type type)
        throws InvalidDataException
    {
        if (hasBeenClosed)
            throw new InvalidDataException ("StreamDataSource:getBuffer:This"+
                                            " data source has already been closed.");
        try{
            // When the buffer's type differs, a new buffer is built in the requested type. It
            // takes the pending stream if one is set, otherwise the current buffer's stream, and
            // then replaces the current buffer.
            if ( M_buffer == null || !M_buffer.getType().equals(type) )
                M_buffer = new ListDataBuffer (type, getStream());
            return M_buffer;
        }
        catch (InvalidDataException ide){
            close();
            throw ide;
        }
    }


    /**
     * <p>
     * Tells whether this source currently holds a buffer.
     * </p>
     */
    public boolean isBuffered()
    {
        return M_buffer != null; 
    }


    /**
     * <p>
     * The setBuffer operation should be used with caution.
     * If the <strong>buffer</strong> and the streams data
     * types must conform or corrupted results will occur.
     * In general, setBuffer should only be used by derivatives
     * whom know what they are doing.
     * </p>
     */
    public void setBuffer (DataBuffer buffer)
    {
        // Does not check the closed flag and leaves any pending stream in place, so both fields
        // may be set at once.
        M_buffer = buffer;
    }


    public void setStream (DataStream stream)
    {
        // Does not clear the buffer. With both fields set, getStream() returns this stream first.
        M_stream = stream;
    }


    // === TRANSCENDABLE INTERFACE ===
    public String toString(String id,String dataName)
    {
        // Both arguments are ignored; the output matches toString().
        return toString();
    }
}	//	StreamDataSource
