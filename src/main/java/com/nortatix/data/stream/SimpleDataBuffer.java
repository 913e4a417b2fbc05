/*
 * Holds one DataValue as a buffer of size one, whose streams yield that value a single time
 * regardless of direction. setData replaces the value, and equality and hashing follow the held
 * value.
 */
package com.nortatix.data.stream;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

/** 
 * SimpleDataBuffer.
 */

public class SimpleDataBuffer 
    implements DataBuffer
{
  
    // Protected members.
  
    protected DataValue value;
  
    // Construction.
  
    public SimpleDataBuffer (DataValue value) 
    {
	super();
	this.value = value;
    }
  
    // Accessors.
  
    public Type getType () 
	throws InvalidDataException 
    {
	return value.getType();
    }
  
    public DataValue getData (int index) 
	throws InvalidIndexException  
    {
	// Index 0 is the only valid position.
	if (index != 0) {
	    throw new InvalidIndexException
		("SimpleDataBuffer:getData:Invalid index:" + index + " (!= 0)");
	}
	return value;
    }
  
    public int getSize () 
    {  
	return 1; 
    }
  
    public DataStream getStream (boolean reversed) 
	throws InvalidDataException 
    {
	return getStream(); // reversed or not, it makes no difference.
    }
  
    public boolean close()
    {
        return true;
    }

    public DataStream getStream () 
	throws InvalidDataException 
    {
	// Each call returns a new stream with its own read flag, so several streams over the same
	// buffer can each read the value once; a second next on one stream throws.
	return new DataStream() {
		boolean hasNext = true;
		Object metaData = null;
	    
		public long getIndex () {
		    // Return '-1' while the single value has not yet been read.
		    return (hasNext() ? -1 : 0);
		}
	    
		// Metadata set on a stream stays with that stream only.
		public Object getMetaData () { 
		    return metaData; 
		}
	    
		public boolean hasNext () { 
		    return hasNext; 
		}
	    
		public DataValue next () 
		    throws InvalidDataException 
		{
		    if (hasNext) {
			hasNext = false;
			return value;
		    }
		    throw new InvalidDataException("Stream empty.");
		}
	    
		public void setMetaData (Object metaData) { 
		    this.metaData = metaData; 
		}
	    
		public boolean close() { return true; }

                public Type getType () throws InvalidDataException
                { 
		    // The type is read from the held value at call time, so a later setData changes it.
		    return value.getType(); 
		}
	    };
    }
  
    public String toString (String format, String title) 
    {
	return toString();
    }  

  
    // Miscellaneous.
  
    public boolean equals (Object value) {
	// Two buffers are equal when their held values are equal; other objects never are.
	if (value instanceof SimpleDataBuffer) {
	    return (this.value.equals(((SimpleDataBuffer) value).value));
	}
        return false;
    }
  
    public int hashCode () 
    {
	return this.value.hashCode();
    }
  
    public String toString () 
    {
	return "( " + value + " )";
    }

    // Update methods
  
    public void setData (DataValue value)
    {
        this.value = value;
    }
}
