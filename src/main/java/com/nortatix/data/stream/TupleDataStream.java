package com.nortatix.data.stream;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NoSuchTypeException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TuplePatternType;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.VoidData;

/**
 * <p>
 * The TupleDataStream wraps the input stream to provide type resolvance
 * between a data stream type and a tuple stream type. In addition this
 * stream can use a TypeIndexMap to reorder the data attributes into
 * indexed or accessor ordering.
 * </p>
 */
public class TupleDataStream extends VoidData implements DataStream
{
    protected TupleData M_data;
    protected long M_index = -1l;
    protected int[] M_map;
    protected Object M_metaData;
    protected DataStream M_stream;
    protected boolean M_tuplify;
    private boolean hasStreamBeenClosed = false;


    public TupleDataStream (DataStream stream)
        throws InvalidDataException
    {
        super (stream.getType());
        M_stream = stream;
        resolveType (null);
        resolveNext();
    }


    public TupleDataStream (DataStream stream, TupleType type)
        throws InvalidDataException
    {
        this (stream, type, null);
    }


    public TupleDataStream (DataStream stream,
                            TupleType type,
                            int[] map)
        throws InvalidDataException
    {
        super (type);
        M_stream = stream;
        resolveType (map);
        resolveNext();
    }





    // === INTERVENTION API
    /**
     * <p>
     * Hooks into this implementation of the data stream
     * simply need to override this interface to provide
     * the desired behaviour.  The super method should
     * typically be the first called.
     * </p>
     */
    public boolean close()
    {
        boolean wasSuccess = true;
               
        if (!hasStreamBeenClosed) {
            if ( M_stream != null ) {
                wasSuccess = M_stream.close();
                M_stream = null;
            }
            hasStreamBeenClosed = true;
        }
              
        return wasSuccess;
    }








    // === DataStream INTERFACE ===
    public long getIndex()
    {
        return M_index;
    }


    public boolean hasNext()
    {
        if (hasStreamBeenClosed)
            return false;
        return M_data != null;
    }


    public DataValue next()
        throws InvalidDataException
    {
        if (hasStreamBeenClosed)
            throw new InvalidDataException ("TupleDataStream:next:This"+
                                            " data stream has already been closed.");
        DataValue data = M_data;
        ++M_index;
        resolveNext();
        return data;
    }






    // === PRIVATE API
    private final void resolveNext()
        throws InvalidDataException
    {
        if ( M_stream.hasNext() )
            if ( M_tuplify ) {
                M_data = new TupleData ((TupleType) M_type);
                M_data.setValue (M_map[0], M_stream.next());
            }
            else
                M_data = ((TupleType) M_type).rearrange ((TupleData) M_stream.next(), M_map);
        else
            M_data = null;
    }


    private final void resolveType (int[] map)
        throws InvalidDataException
    {
        // NOTE. This handle all use cases at once.
        Type type = M_stream.getType();
        
        // BEST CASE. The attributes of each type align.
        if ( type instanceof TupleType ) {
            M_tuplify = false;
            
            // CASE 1: Just resolve the mapping.
            if ( map != null )
                M_map = map;

            // CASE 2:  Get the map using the input type.
            else
                M_map = ((TupleType) M_type).getTypeIndexMap ((TupleType) type);

            // QUIET PROBLEM.
            // Fix the type with the map.
            // This ensures that the data contructor won't bomb.
            if ( M_type instanceof TuplePatternType )
                M_type = ((TuplePatternType) M_type).create (M_map);
        }
        // GOOD CASE. The stream type aligns with the first attribute.
        // We'll have to construct the result.
        else
            try {
                M_tuplify = true;
                // CASE 1: Just resolve the map.
                if ( map != null )
                    M_map = map;

                // CASE 2: Make a simple map using the first attribute.
                else {
                    M_map = new int [1];
                    M_map[0] = ((TupleType) M_type).getTypeIndex (type);
                }

                // QUIET ASTONISHER
                // Make a temporary type whose struct is congruent with
                // the input stream data type.
                String dataName = type.getDataName(); 
                M_type = new TupleType (dataName, null, type);
            }
            catch (NoSuchTypeException e) {
                close();
                throw new InvalidDataException ("TuplaDataStream:resolveType:"+
                                                "Unable to map stream type '"+
                                                type+"' to tuple stream type '"+
                                                M_type+"'"+e);
            }
    }	//	resolveType
}	//	TupleDataStream
