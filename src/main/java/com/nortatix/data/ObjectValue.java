/*
 * Holds one Serializable object and shows it as a read-only style Blob by serializing it once into
 * a cached byte array. Every Blob read, search and write first calls serialize(), then works on
 * that cache. free() drops the cache so the next access rebuilds it from the object. toStatement()
 * sends the serialized bytes as a binary stream, or sets SQL null when there is no object.
 */
package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.DupNotSupportedError;
import com.nortatix.core.Dupable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParsePosition;

/**	The ObjectValue class holds a serializable object value and
	exposes its serialized form as a Blob.
*/

public
class ObjectValue extends GenericValue implements Blob {

	/**
	 * The held object; null makes isNull() true and leaves serialize() doing nothing.
	 */
	protected Serializable	M_value;

	/**
	 * Cache of the object's serialized bytes, built once by serialize() and reused until free()
	 * clears it.
	 */
	protected byte[] M_serialized = null;
	

	/**	Constructor.
	*/
	public
	ObjectValue()
	{
		super(ObjectType.DEFAULT);
		M_value = null;
	}

	/**	Constructor.
	*/
	public
	ObjectValue(ObjectValue o, boolean deep)
	{
		super(o, deep);
		if (deep)
		{
			// A deep copy needs a Dupable object; a null stays null, and any other object throws
			// DupNotSupportedError.
			if (o.M_value instanceof Dupable)
				M_value = (Serializable)((Dupable)o.M_value).dup();
			else
				if (o.M_value != null)
					throw new DupNotSupportedError(
						o.M_value+" is not Dupable.");
		}
		else
			M_value = o.M_value;
	}

	/**	Constructor.
	*/
	protected
	ObjectValue(Type t)
	{
		super(t);
	}

	/**	Constructor.
	*/
	public
	ObjectValue(Type t, Serializable v)
	{
		super(t);
		M_value = v;
	}

	
	// java.sql.Blob methods

	public InputStream
	getBinaryStream()
	throws SQLException
	{
		try
		{
			// Builds the cache first if needed, so the stream reads bytes that match the current
			// object.
			serialize();
			return new ByteArrayInputStream(M_serialized);
		}
		catch (IOException e)
		{
			throw new SQLException(M_value
			+" serialization failed: "+e);
		}
	}

	public byte[]
	getBytes(long pos, int length)
	throws SQLException
	{
		try
		{
			serialize();
			// pos is 1-based and the length is capped at the bytes left: with 10 bytes, pos 3 and
			// length 20, min(20, 10-3+1) gives 8 bytes copied from index 2.
			byte[] result=new byte[
				(int)Math.min(length,M_serialized.length-pos+1)
			];
			System.arraycopy(M_serialized,(int)pos-1,result,0,result.length);
			return result;
		}
		catch (IOException e)
		{
			throw new SQLException(M_value
			+" serialization failed: "+e);
		}
	}

	public long
	length()
	throws SQLException
	{
		try
		{
			serialize();
			return M_serialized.length;
		}
		catch (IOException e)
		{
			throw new SQLException(M_value
			+" serialization failed: "+e);
		}
	}

	public long
	position(byte[] pattern, long start)
	throws SQLException
	{
		try
		{
			serialize();
		}
		catch (IOException e)
		{
			throw new SQLException(M_value
			+" serialization failed: "+e);
		}
		// A start past the end, or a null or empty pattern, means no match.
		if (start>M_serialized.length || pattern==null || pattern.length==0)
			return -1;
		// Reads from zero-based index start-1 to the end of the data.
		ByteArrayInputStream is
			= new ByteArrayInputStream(M_serialized,(int)start-1
			,M_serialized.length-(int)start+1);
		boolean found=false;

		try
		{
			// Positions are 1-based and counted from the start of the blob.
			for (int current=-1,startPosition=(int)start-1;(current=is.read())!=-1;)
			{
				// startPosition becomes the 1-based position of the byte just read, so with start
				// 1 the first byte is position 1.
				startPosition++;
				if (current!=(pattern[0]&0xff))
					continue;
				if (pattern.length==1)
				{
					is.close();
					return startPosition;
				}
				// The mark sits just after the first matched byte, so a failed partial match
				// resumes the scan from there.
				is.mark(pattern.length);
				for (int i=1; i<pattern.length; i++)
				{
					current=is.read();
					// The data ended partway through the pattern, so no later match can fit.
					if (current==-1)
					{
						is.close();
						return -1;
					}
					if (current!=(pattern[i]&0xff))
					{
						is.reset();
						break;
					}
					if (i==pattern.length-1)
						found=true;
				}
				if (found)
				{
					is.close();
					return startPosition;
				}
			}
			is.close();
			return -1;
		}
		catch (IOException e)
		{
			throw new SQLException(
			"IOException while searching the pattern: "+e);
		}
	}

	public long
	position(Blob pattern, long start)
	throws SQLException
	{
		try
		{
			serialize();
		}
		catch (IOException e)
		{
			throw new SQLException(M_value
			+" serialization failed: "+e);
		}
		if (start>M_serialized.length)
			return -1;
		try
		{
			InputStream is=pattern.getBinaryStream();
			// This branch depends on reset() rewinding the pattern stream so that each new
			// candidate is compared from the pattern's first byte.
			if (is.markSupported())
			{
				for (int current, i=(int)start-1; i<M_serialized.length; i++)
				{
					current=is.read();
					if (current==-1)
					{
						is.close();
						return -1;
					}
					if (current==(M_serialized[i]&0xff))
					{
						for (int j=i+1; ; j++)
						{
							current=is.read();
							if (current==-1)
							{
								is.close();
								// The pattern stream ran out with every byte matched, so the match
								// begins at 1-based position i+1.
								return i+1;
							}
							if (j>=M_serialized.length || current!=(M_serialized[j]&0xff))
							{
								is.reset();
								break;
							}
						}
					}
					else
						is.reset();
				}
				is.close();
				return -1;
			}
			else
			{
				// When the pattern stream can't reset, the whole pattern is read as bytes and the
				// byte-array search is used.
				is.close();
				return position(
					pattern.getBytes(1,(int)pattern.length()),start
				);
			}
		}
		catch (IOException e)
		{
			throw new SQLException(
			"IOException while searching the pattern: "+e);
		}
	}

	public OutputStream
	setBinaryStream(long pos)
	throws SQLException
	{
		throw new SQLException(
		"ObjectValue:setBinaryStream:Not yet supported");
	}

	public int
	setBytes(long pos, byte[] bytes)
	throws SQLException
	{
		return setBytes(pos,bytes,0,bytes.length);
	}

	public int
	setBytes(long pos, byte[] bytes, int offset, int len)
	throws SQLException
	{
		try
		{
			serialize();
		}
		catch (IOException e)
		{
			throw new SQLException(M_value
			+" serialization failed: "+e);
		}
		// Writes into the cached bytes at 1-based pos; M_value itself is not changed.
		System.arraycopy(bytes,offset,M_serialized,(int)pos-1,len);
		return len;
	}

	public void
	truncate(long len)
	throws SQLException
	{
		throw new SQLException(
		"ObjectValue:truncate:Not yet supported");
	}

	public InputStream
	getBinaryStream(long pos, long length)
	throws SQLException
	{
		return new ByteArrayInputStream(getBytes(pos,(int)length));
	}

	/**	Drops the serialized form; it is rebuilt on next use.
	*/
	public void
	free()
	{
		M_serialized = null;
	}


	/**	Comparator.
	*/
	public int
	compareTo(Object o)
	{
		try
		{
			// Orders values only by their types; an argument that is not an ObjectValue causes a
			// ClassCastException.
			return Compare.compareTo(getType(),((ObjectValue)o).getType());
		}
		catch (InvalidDataException e)
		{
			throw new NullPointerException(""+e);
		}
	}

	/**	Test if the fields contained in the ObjectValue are null.
	*/
	public boolean
	isNull()
	{
		return M_value == null;
	}

	/**	Set the value from a string.
	*/
	public void
	setValue(String newValue, ParsePosition pp)
	throws InvalidDataException
	{
		throw new InvalidDataException(
		"ObjectValue: setValue no supported yet");
	}

	/** Load the ObjectValue into a statement param.

		The value is given as a stream along with the length
		of its serialized data, or as a null.
	*/
	public void
	toStatement(PreparedStatement st, int n)
	throws SQLException
	{
		if (M_value != null)
		{
			try
			{
				// Passes the serialized length as an int, together with a fresh stream over the
				// cache.
				st.setBinaryStream(n, getBinaryStream(), (int)length());
			}
			catch (Exception e)
			{
				throw new SQLException(
				"ObjectValue:toStatement:"+e.getMessage());
			}
		}
		else
		{
			try
			{
				st.setNull(n, getType().getSQLCode());
			}
			catch (Exception e)
			{
				// A failure to set null is only printed as a warning and is not thrown.
				System.err.println(
				"ObjectValue:toStatement():Warning:"+e);
			}
		}
	}

	/**	Create a deep copy of this object.
	*/
	public Dupable	dup()
	{
		return new ObjectValue(this, true);
	}

	/**	Set the serialized value from the in memory M_value.
	*/
	private void
	serialize()
	throws IOException
	{
		// The cache is built only when there is an object and no cache yet, so repeated Blob calls
		// serialize once.
		if ((M_value!=null) && (M_serialized==null))
		{
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			ObjectOutputStream oos=new ObjectOutputStream(baos);
			oos.writeObject(M_value);
			oos.flush();
			// The bytes are taken after flush() so that all written data is in the array.
			M_serialized=baos.toByteArray();
			oos.close();
		}
	}
}
