package com.nortatix.data.source;

import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;
import com.nortatix.data.stream.IteratorDataStream;

import java.util.ArrayList;
import java.util.List;

/**
 * This class takes an incoming input DataSource and reads all its data into memory
 * on the first call to getStream() or getType().
 * Subsequent streams are served from the stored data; refresh() reads
 * the input again.
 */
public class MemoryBufferDataSource implements DataSource, DataSourceConstants
{
    public final static boolean DEBUG=false;
    public DataSource dataSourceIn=null;
    private boolean hasInternalStateBeenInitialized;
    private Type dataTypeIn;
    private List inTuples=null;
    private boolean hasBeenClosed;

    public MemoryBufferDataSource(DataSource inDataSource)
    {
        hasBeenClosed=false;
        hasInternalStateBeenInitialized=false;
        dataSourceIn=inDataSource;
    }
    
    /**
     * Closes the input source but keeps the buffered tuples, so streams already handed out can
     * still be read.
     */
    public boolean close()
    {
        // don't close several times
        if(hasBeenClosed==false)
        {
            if(dataSourceIn!=null)
            {
                dataSourceIn.close();
            }
            dataSourceIn=null;
            hasBeenClosed=true;
        }
        return true;
    }

    public void refresh() throws InvalidDataException
    {
        if(hasBeenClosed==true)
        {
            throw new InvalidDataException ("MemoryBufferDataSource:refresh:This data source has already been closed.");
        }

        // Resetting the flag makes getStream read the whole input again, replacing the buffered
        // list and type. The stream it returns is dropped, and a failed reload closes this source.
        hasInternalStateBeenInitialized=false;
        getStream();
    }


    public Type getType() throws InvalidDataException
    {
        if(hasBeenClosed==true)
        {
            throw new InvalidDataException("MemoryBufferDataSource:getType:This data source has already been closed.");
        }
    
        try
        {
            if(hasInternalStateBeenInitialized==false)
            {
                getStream();
            }
        }
        catch(InvalidDataException ide)
        {
            // since we will not give out the user a datastream
            // nobody else will close it.
            close();
            throw ide;
        }
        // Set while the input is read; it stays null if the input gave no stream.
        return dataTypeIn;
    }

    private void initializeInternalState()  throws InvalidDataException
    {
        // reads all data of the input data source into memory
        inTuples=this.createList(dataSourceIn);
    }

    public DataStream getStream() throws InvalidDataException
    {
        if(hasBeenClosed==true)
        {
            throw new InvalidDataException("MemoryBufferDataSource:getStream:This data source has already been closed.");
        }
    
        try
        {
            if(hasInternalStateBeenInitialized==false)
            {
                initializeInternalState();
                hasInternalStateBeenInitialized=true;
            }
        }
        catch(InvalidDataException e)
        {
            hasInternalStateBeenInitialized=false;
            // it has not be given out to anyone so close it
            // right away.
            close();
            throw e;
        }
        // Every call gets a new stream over the same list, so streams do not share a read
        // position.
        return new MemoryBufferDataStream(inTuples,dataTypeIn);
    }
     
    public String toString(String id ,String dataName)
    {
        StringBuffer sb=new StringBuffer();
            
        sb.append("<memoryBuffer/>");
            
        return sb.toString();
    }

    /**
     * Reads the input stream to its end, and every value must be a TupleData. A null stream gives
     * an empty list and leaves dataTypeIn unchanged.
     */
    private List createList(DataSource dSource) throws InvalidDataException
    {
        List resultList=new java.util.ArrayList();
        int index = 0; // number of tuples read
        DataStream inDataStream=dSource.getStream();

        if(inDataStream!=null)
        {
            try
            {
                dataTypeIn=inDataStream.getType();

                while(inDataStream.hasNext()==true)
                {
                    TupleData incomingRawTuple=(TupleData)inDataStream.next();
                    resultList.add(incomingRawTuple);
                    index++;
                }
            }
            finally
            {
                inDataStream.close();
            }
        }
        return resultList;
    }



    /**
    * A data stream that iterates over the buffered tuples.
    */
    public class MemoryBufferDataStream extends IteratorDataStream
    {
        public final boolean DEBUG=false;
        private Type type;
        private List data;
        private boolean hasStreamBeenClosed;
    
        public MemoryBufferDataStream(List inputData,Type inputType) throws InvalidDataException
        {
            super(inputType);
            hasStreamBeenClosed=false;
    
            try
            {
                type=inputType;
                data=inputData;
                // Primes the look-ahead by converting the first element now, so a bad first value
                // fails in the constructor rather than on the first read.
                M_iterator=data.iterator();
                if(M_iterator.hasNext()==true)
                {
                    M_hasNext=true;
                    Object o=M_iterator.next();
                    if(o!=null)
                    {
                        M_nextData=getDataValue(o);
                    }
                    else
                    {
                        M_nextData=null;
                    }
                }
                else
                {
                    M_hasNext=false;
                    M_nextData=null;
                }
            }
            catch(InvalidDataException ide)
            {
                // typically if the underlying data would
                // not be correct. 
                
                // Closes stream and after this will not be used since the
                // datastream is not getting out.
                close();
                throw ide;
            }
        }
        public boolean close()
        {
            // don't close several times
            if(hasStreamBeenClosed==false)
            {
                // super.close() runs only once, however often close is called.
                super.close();
                hasStreamBeenClosed=true;
            }
            return true;
        }
    }
}
