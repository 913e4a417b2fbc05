/*
 * Exposes one member of the tuple values held by another buffer as a buffer of its own. A negative
 * member index passes everything through unchanged, while a non-negative index selects that member
 * from each TupleData in getType, getData and the streams from getStream. When the wrapped buffer
 * is a JoinedDataBuffer, a non-negative index instead picks that joined buffer outright, and the
 * proxy then passes it through with NONE. The inner ProxyDataStream reads from the outer buffer's
 * M_dataBuffer and M_memberIndex.
 */
package com.nortatix.data.stream;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;

/**
 * ProxyDataBuffer is a buffer which acts as a proxy for data from a tuple 
 * buffer.  The data value returned by the getData() and getStream() methods 
 * are the value of a single member of a tuple data value.
 */

public
class ProxyDataBuffer
  extends IndirectDataBuffer
{

  // Public constants



  public final static int NONE = -1;

  
  // Protected members

    
  protected int M_memberIndex;

  
  // Constructor

  
  public 
  ProxyDataBuffer (DataBuffer dataBuffer, int memberIndex) 
    throws InvalidIndexException
  {
    
    super(dataBuffer);

    // For a joined buffer the index chooses one of its buffers, not a tuple member; index 1 on a
    // join of three buffers proxies the second buffer in full.
    if (memberIndex >=0 && dataBuffer instanceof JoinedDataBuffer) {
      M_memberIndex = NONE;
      DataBuffer[] dataBuffers = ((JoinedDataBuffer)dataBuffer).getBuffers();
      try {
        M_dataBuffer = dataBuffers[memberIndex];
      }
      catch (NullPointerException ex) {
        throw new InvalidIndexException("ProxyDataBuffer:<init>:" +
          "Target joined data buffer contains no buffers"); 
      }
      catch (ArrayIndexOutOfBoundsException ex) {
        throw new InvalidIndexException("ProxyDataBuffer:<init>:" +
          "Invalid member index '" + memberIndex  + "' " 
           + "(valid range is [0-" + dataBuffers.length + "]");
      }
    }
    else {
      M_memberIndex = memberIndex;
    }

  }
  
  // Accessors

    public Type 
  getType ()
      throws InvalidDataException
  {
    Type type = super.getType();
    if (M_memberIndex < 0) {
      return type;
    } 
    else {
      return ((TupleType)type).getType(M_memberIndex);
    }
  }
  
  public DataValue 
  getData (int index)
    throws InvalidIndexException
  {
    if (M_memberIndex < 0) {
      return M_dataBuffer.getData(index);
    } 
    else {
      DataValue dataValue = M_dataBuffer.getData(index);
      // Values that are not TupleData surface as an index error naming the value found.
      try {
        return ((TupleData)dataValue).getValue(M_memberIndex);
      }
      catch (ClassCastException ex) {
        throw new InvalidIndexException("ProxyDataBuffer:getData:" +
          "Source data buffer does not contain multi column data, but: " +
          dataValue);
      }
    }
  }
  
  public DataStream 
  getStream (boolean reversed)
    throws InvalidDataException
  {
    if (M_memberIndex < 0) {
      return M_dataBuffer.getStream(reversed);
    } 
    else {
      return new ProxyDataStream(reversed);
    }
  }
  
  public DataStream 
  getStream () 
    throws InvalidDataException 
  {
    return getStream(false);
  }

  /**
   * Formats the whole source buffer, not only the selected member.
   */
  public String 
  toString (String format, String title)
  {
    return M_dataBuffer.toString(format, title); 
  }

  public class ProxyDataStream
    implements DataStream
  {
    protected DataStream M_dataStream;
    protected boolean M_reversed;

    public 
    ProxyDataStream (boolean reversed) 
      throws InvalidDataException
    {
      super();
      M_reversed = reversed;
      M_dataStream = M_dataBuffer.getStream(M_reversed);
    }

    /**
     * Skips the first index values of the source stream and stops early if it runs out; index 3 on
     * a two-value stream leaves it empty.
     */
    public 
    ProxyDataStream (boolean reversed, long index) 
      throws InvalidDataException
    {
      this(reversed);
      while (index-- > 0) { 
        if (hasNext()) { 
          next();
        }
        else { 
          break;
        }
      }
      
    }

    public boolean 
    close ()
    {
      // Closing this stream closes the source stream and reports its result.
      return M_dataStream.close();
    }

    public Type 
    getType () 
      throws InvalidDataException
    {
      Type type = M_dataStream.getType();
      if (M_memberIndex < 0) {
        return type;
      } 
      else {
        return ((TupleType)type).getType(M_memberIndex);
      }
    }

    /**
     * The index comes straight from the source stream, since each source value yields exactly one
     * value here.
     */
    public long 
    getIndex ()
    {
      return M_dataStream.getIndex();
    }

    /**
     * Metadata is neither kept nor passed on: getMetaData always returns null and setMetaData
     * ignores its argument.
     */
    public Object 
    getMetaData ()
    {
      return null;
    }

    public boolean 
    hasNext ()
    {
      return M_dataStream.hasNext();
    }

    public DataValue 
    next () 
      throws InvalidDataException
    {
      // Each call reads one source tuple and returns only the selected member.
      DataValue dataValue = M_dataStream.next();
      try {
        return ((TupleData)dataValue).getValue(M_memberIndex);
      }
      catch (ClassCastException ex) {
        throw new InvalidDataException 
          ("ProxyDataStream:next:" + 
           "Source data stream does not contain multi column data, but '" +
           dataValue.getType() + "' values");
      }
    }

    public void 
    setMetaData (Object metaData)
    {
      // ignore
    }

  }

}
