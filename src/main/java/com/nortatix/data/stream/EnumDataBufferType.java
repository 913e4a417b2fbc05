package com.nortatix.data.stream;

import com.nortatix.core.Dupable;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.DataValue;
import com.nortatix.data.EnumType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

import java.util.Locale;
import java.util.Map;

/**
 * A way to store the data of an enumerated type in a buffer instead of lists of data.
 * The enumerated values are looked up in the <code>DataBuffer</code> by index.
 * 
 * @see DataBuffer
 * @see EnumType
 */
public class EnumDataBufferType
    extends EnumType
{
    /** The type name of this type. */
    public static final String TYPENAME = "ENUMDATABUFFER";
    
    /** A way to retrieve the data on the fly. */
    protected DataBuffer M_dataBuffer;
    /** The data type for this buffer of data. */
    protected Type M_dataType;

    /**
     * Creates a clone of another <code>EnumDataBufferType</code>.
     */
    public EnumDataBufferType(
        EnumDataBufferType edbt
    )
    {
        super(edbt);
        // The copy shares the same buffer object as the original; only the data type is
        // duplicated.
        M_dataBuffer = (edbt.M_dataBuffer != null) ? (DataBuffer)edbt.M_dataBuffer : null;
        // M_dataType is non-null exactly when M_dataBuffer is, as the full constructor sets them.
        // That is why testing the buffer is enough before calling dup.
        M_dataType = (M_dataBuffer != null) ? (Type)edbt.M_dataType.dup() : null;
    }

    /**
     * Creates an <code>EnumDataBufferType</code> with minimal information with no meta data and
     * no default locale.
     */
    public EnumDataBufferType(
	String     dataName,
	String     id,
        DataBuffer dataBuffer
    )
      throws InvalidDataException
    {
	this(TYPENAME, dataName, id, null, null, null, null, dataBuffer);
    }

    /**
     * Creates an <code>EnumDataBufferType</code> with full type information.  The data type is
     * a duplicate of the type of the given <code>DataBuffer</code>.
     */
    protected EnumDataBufferType(
	String     typeName,
	String     dataName,
	String     id,
	Map        metaData,
	Locale     locale,
	String     displaySpec,
	Object     defaultValue,
        DataBuffer dataBuffer
    )
      throws InvalidDataException
    {
	super(typeName, dataName, id, metaData, locale, displaySpec, defaultValue);

        M_dataBuffer = dataBuffer;
        // The buffer's type is duplicated, so setFormat on this enum type changes only this copy
        // and not the buffer's own type.
        M_dataType = (M_dataBuffer != null) ?
            (Type)((M_dataBuffer.getType()).dup()) : null;
    }

    /**
     * Duplicates this object.
     */
    public Dupable dup()
    {
	return new EnumDataBufferType(this);
    }
    
    /**
     * Returns the <code>DataValue</code> represented by this enumerated value.
     */
    public DataValue enumValue(
        int e
    )
      throws NotFoundException
    {
        try
        {
            // The argument e is used directly as the buffer index. Every failure, including a null
            // buffer or an index out of range, is rethrown as NotFoundException with only the
            // cause's message.
            return (M_dataType.toData(M_dataBuffer.getData(e)));
        }
        catch(Exception exc)
        {
            throw new NotFoundException("EnumDataBufferType:enumValue:Failed to access element '" + e + "':" + exc.getMessage());
        }
    }

    /**
     * Returns how this data should be formatted.
     * 
     * @return The format of the data type, or <code>null</code> when there is none.
     */
    public String getFormat(
    )
    {
        // Returns null when there is no buffer.
        return (M_dataType != null) ? M_dataType.getFormat() : null;
    }

    /**
     * Sets the format of the data type, when there is one.
     * 
     * @param format The format to use.
     */
    public void setFormat(
        String format
    )
    {
        if (M_dataType != null) M_dataType.setFormat(format);
    }
}
