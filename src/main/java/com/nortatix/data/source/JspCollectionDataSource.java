package com.nortatix.data.source;

import com.nortatix.data.AutoType;
import com.nortatix.data.DataValue;
import com.nortatix.data.DoubleType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TextType;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.VoidType;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;
import com.nortatix.data.stream.XMLDataStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Presents collections held in objectMap as a data source. Each column type's objectsource
 * metadata names the map key that supplies that column's values.
 */
public class JspCollectionDataSource implements DataSource, DataSourceConstants
{
    public final static boolean DEBUG=true;
    private DataStream  ownStream=null;
    private boolean hasBeenClosed;

    protected Map objectMap=null;
    
    private List typesList;
    private String collectionSource;

    public JspCollectionDataSource(List types,String collSource,Map objMap)
    {
        hasBeenClosed=false;
        typesList=types;
        collectionSource=collSource;
        objectMap=objMap;
    }


    /**
     * After close, getType and getStream throw. Repeated calls do nothing and still return true.
     */
    public boolean close()
    {
        // don't close several times
        if(hasBeenClosed==false)
        {
            typesList=null;
            collectionSource=null;
            ownStream=null;
            objectMap=null;
            
            hasBeenClosed=true;
        }
        return true;
    }


    public Type getType() throws InvalidDataException
    {
        if(hasBeenClosed==true)
        {
            throw new InvalidDataException("JspCollectionDataSource:getType:This data source has already been closed.");
        }

        // A stream is created once for getType. If that fails, the source is closed, since no
        // stream reached the caller to close it.
        if(ownStream==null)
        {
            try
            {
                ownStream=getStream();
            }
            catch(InvalidDataException e)
            {
                close();
                throw e;
            }
       }
       return ownStream.getType();
    }
    
    public DataStream getStream() throws InvalidDataException
    {
        if(hasBeenClosed==true)
        {
            throw new InvalidDataException("JspCollectionDataSource:getStream:This data source has already been closed.");
        }
        
        // Every call builds a fresh stream with new iterators over the same collections, and it
        // drops the stream kept for getType, so getType builds its own again.
        CollectionDataStream returnStream=null;
        returnStream=new CollectionDataStream(
            typesList,collectionSource,objectMap);
        returnStream.init();
        ownStream=null;

        return returnStream;
    }
     

    /**
     * The arguments are not used; the result is always the same empty element.
     */
    public String toString(String id ,String dataName)
    {
        StringBuffer sb=new StringBuffer();
            
        sb.append("<collection/>");
            
        return sb.toString();
    }

/**
 * A data stream whose columns are read from the collections in the object map,
 * one collection per column, each row taking the next element of every collection.
 */
public class CollectionDataStream implements XMLDataStream
{
    public final static boolean DEBUG=false;

    /**
     * The map of objects
     */
    protected Map objectMap=null;

    protected String collectionSource;

    /**
     * One iterator per column
     */
    protected List columnIterators;

    /**
     * Will contain the first data value of the datastream
     */
    protected DataValue firstDataValue=null;

    /**
     * If the next call to next should return the first data value if there
     * is any...
     */
    protected boolean preparedData=false;


    protected long currentIndex=-1;

    protected long maxIndex=-1;

    protected Object currentMetaData=null;

    /**
     * Signals that we are in a type-determining state...
     */
    protected boolean determiningType=false;
    
    private boolean hasColumnIteratorsBeenInitialized=false;

    private Type M_type=null;
    private Type M_dataSourceTupleType=null;
    private List typesList;
    private List linearTypesList;
    private TypeMangler typeMangler;

    private boolean hasStreamBeenClosed;

    public boolean close()
    {
        // don't close several times
        if(hasStreamBeenClosed==false)
        {
            // This is an empty list rather than null, so loops over the columns after close find
            // none and do not fail.
            columnIterators=new java.util.ArrayList();
            M_type=null;
            M_dataSourceTupleType=null;
            typesList=null;
            linearTypesList=null;

            typeMangler=null;
            
            hasStreamBeenClosed=true;
        }
        return true;
    }

    
    public void init()
    {
    }

    /**
     * Builds one iterator per entry of linearTypesList, in the same order, so column i of every
     * row comes from iterator i. linearTypesList must already be set.
     */
    private void initializeColumnIterators()
    {
        columnIterators=new java.util.ArrayList();
        // make one empty iterator to use if needed;
        List emptyList=new java.util.ArrayList();

        for(int i=0;i<linearTypesList.size();i++)
        {
            Type currentType=(Type)linearTypesList.get(i);
            // String concatenation turns a missing metadata value into the text "null", which is
            // then looked up like any other key.
            String currentName=
                (""+currentType.getMetaData().get("objectsource"));

            Object currObject=objectMap.get(currentName);
            if(currObject==null)
            {
                // A missing entry, or one that is not a Collection, gives a column with no values,
                // and that column reads as null in every row. One empty list serves all such
                // columns, since each iterator() call returns its own iterator.
                columnIterators.add(emptyList.iterator());
            }
            else
            {
                if(currObject instanceof Collection)
                {
                    columnIterators.add(((Collection)currObject).iterator());
                }
                else
                {// if not null and not a collection just add
                    // an empty iterator
                    columnIterators.add(emptyList.iterator());
                }
            }
        }
        hasColumnIteratorsBeenInitialized=true;
    }


    public CollectionDataStream(List types,String collSource,Map objects)
    {
        hasStreamBeenClosed=false;
        typesList=types;
        collectionSource=collSource;
        objectMap=objects;
        // The mangler must exist before the iterators are built, because the iterators follow the
        // order of its flattened type list.
        typeMangler=new TypeMangler(types);
        linearTypesList=typeMangler.getTypes();
        initializeColumnIterators();
    }
    
    public Type getType() throws InvalidDataException 
    {
        if(hasStreamBeenClosed==true)
        {
            throw new InvalidDataException("JspCollectionDataStream:getType:This data stream has already been closed.");
        }

        // The first row is read to learn the column types. preparedData then makes the next call
        // to next() return that same row, so no row is lost.
        if(M_type==null)
        {
            determiningType=true;
            try
            {
                // read the first row, which determines the type
                firstDataValue=next();
            }
            catch(Exception e)
            {
                if(e instanceof InvalidDataException)
                {
                    throw (InvalidDataException)e;
                }
                else
                {
                    throw new InvalidDataException("JspCollectionDataStream:getType:Failed to acces data."+e);
                }
            }

            // With no rows at all, next() returns null before determineType runs. The type
            // therefore stays unset, null is returned, and a later call tries again.
            if(firstDataValue!=null)
            {
                preparedData=true;
            }
        }
        // return the grouped type, not the main type which wraps it
        return M_dataSourceTupleType;
   }

    public long getIndex()
    {
        if(preparedData==true)
        {
            return currentIndex-1;
        }
        else
        {
            return currentIndex;
        }
    }
    public boolean hasNext() 
    {
        if(hasStreamBeenClosed==true)
        {
            return false;
        }
        // A row that getType read ahead but has not yet handed out counts as unread data.
        if(preparedData==true)
        {
            return true;
        }
        // There is unread data as long as any column iterator has a next element
        boolean stillUnreadData=false;

        // Rows continue until the longest collection is used up, and shorter columns then give
        // null. Setting i to the size ends the loop at the first column that still has data.
        for(int i=0;i<columnIterators.size();i++)
        {
            Iterator currentIterator=(Iterator)columnIterators.get(i);
            if(currentIterator.hasNext()==true)
            {
                stillUnreadData=true;
                i=columnIterators.size();
            }
        }

        return stillUnreadData;
    }
    
    private List initialValues=null;
    public DataValue next() throws InvalidDataException 
    {
        try
        {
            // Hands out the row getType read ahead, without advancing currentIndex a second time.
            if(preparedData==true)
            {
                preparedData=false;
                return firstDataValue;
            }

            if(this.hasNext()==false)
            {
                return null;
            }
        
            currentIndex++;
           
            // determineType consumes the first element of every column to choose the types and
            // keeps those elements in initialValues. This row is then filled from them, so no
            // element is skipped or read twice.
            if(M_type==null)
            {
                determineType();
            }

            // The type to use must be re-created of the original type as it will be incorporated
            // into the return DataValue.
            TupleType tupleType=(TupleType)M_type.dup();
        
            TupleData tuple = new TupleData(tupleType);
        
            // if we have initial values then use them instead of going for next
            // on the iterators, other than that the process is identical
            for(int i=0;i<columnIterators.size();i++)
            {
                Object currentValue=null;
                if(initialValues!=null)
                {
                    currentValue=initialValues.get(i);
                }
                else
                {
                    Iterator currentIterator=(Iterator)columnIterators.get(i);
                    if(currentIterator.hasNext()==true)
                    {
                        currentValue=currentIterator.next();
                    }
                    else
                    {
                        currentValue=null;
                    }
                }

                try
                {
                    tuple.setValue(i,currentValue);
                }
                catch (InvalidDataException d)
                {
                    // A value the column type rejects becomes null, so the rest of the row is
                    // still filled.
                    tuple.setValue(i,null);
                }
            }
        
            // set the initial values to null well after we're done using them
            initialValues=null;

            // The flat tuple is regrouped to match the grouped type that getType returns.
            TupleData returnTupleData=typeMangler.groupTuple(tuple);
        
            return returnTupleData;
        }
        catch(Exception e)
        {
            System.err.println(""+e);
            e.printStackTrace();
            
            // InvalidDataException passes through unchanged; any other failure is wrapped, so
            // callers handle only one exception type.
            if(e instanceof InvalidDataException)
            {
                throw (InvalidDataException)e;
            }
            else
            {
                throw new InvalidDataException("JspCollectionDataStream:next:Failed to acces data."+e);
            }
        }
    }

    /**
     * Runs once, on the first row. For each column it consumes the first element, builds a
     * concrete type from the declared one, and gives that type an ID that is unique within the
     * tuple.
     */
    protected TupleType determineType() throws Exception
    {
        initialValues=new ArrayList();
        List testTypes=new ArrayList();

        // these are per definition tuple types that we're working on...
        TupleType tupleType=new TupleType(null,null,columnIterators.size());
        for(int i=0;i<columnIterators.size();i++)
        {
            Type currentType=(Type)linearTypesList.get(i);

            String columnID=currentType.getID();
            if(columnID==null)
            {
                // Example: the third column without an ID is named column2.
                columnID="column"+i;
            }

            Type tempType=null;

            // get the first value.
            Object currentValue=null;
            Iterator currIterator=(Iterator)columnIterators.get(i);
            if(currIterator.hasNext()==true)
            {
                currentValue=currIterator.next();
            }
            // set it to be placed in initialValues
            // (see next())
            initialValues.add(currentValue);

            try
            {   
                // create an new type based on the old incoming type, 
                // but also check for a few things
                String typeString=currentType.getDataName();
                if(typeString==null)
                {
                    // make the type carry the datatype 'value' or 'label'
                    try
                    {
                        // Without a data name, a Number as the first value makes the column value.
                        // Anything else makes it label, including the null from an empty column.
                        if(currentValue==null)
                        {
                            typeString="label";
                        }
                        else if(currentValue instanceof Number)
                        {
                            typeString="value";
                        }
                        else
                        {
                            typeString="label";
                        }
                    }
                    catch (Exception d)
                    {
                        typeString="label";
                    }
                }

                // The EXCEPTIONAL cases when we dont have an incoming type
                boolean isDataTypeNull=false;
                if(currentType instanceof VoidType)
                {
                    isDataTypeNull=true;
                }

                // A declared type keeps its type name, lowercased for Type.create; only the data
                // name and the ID come from here.
                if(isDataTypeNull==false)
                {
                    String dataType=currentType.getTypeName();
                    dataType=dataType.toLowerCase();
                    tempType=Type.create(dataType,typeString,columnID,(String)null);

                }
                else
                {
                    // if there was no type at all then create one from the data name
                    if("label".equals(typeString))
                    {
                        tempType=new TextType(typeString,columnID,null);
                    }
                    else if("value".equals(typeString))
                    {
                        tempType=new DoubleType(typeString,columnID,null);
                    }
                    else
                    {
                        // Reached when the column declared a data name other than label or value.
                        tempType=new AutoType(typeString,columnID,null);
                    }
                }
            }
            catch(Exception d)
            {
                d.printStackTrace();
                // type creation failed, close the stream
                close();
        
                if(d instanceof InvalidDataException)
                {
                    throw (InvalidDataException)d;
                }
                else
                {
                    throw new InvalidDataException("JspCollectionDataStream:determineType:Type determination failed."+d);
                }
            }
            // make sure the incoming format is actually put on the type, 
            // for ultra-safety we do it for all incoming types
            String formatString=currentType.getFormat();
            tempType.setFormat(formatString);
            
            // The metadata is copied so the objectsource key stays on the new type.
            tempType.setMetaData(currentType.getMetaData());


            Type newType=(Type)tempType.dup();
            // The ID may already have been used, so make sure it's unique
            try
            {
                tupleType.getType(newType.getID());
                // if we got here the id was not unique, so we make it unique
                newType.setID(TypeMangler.bufferID(tupleType,newType));
            }
            catch (Exception g)
            {
                // the id is unique, so do nothing
            }

            // The tuple holds a copy, while linearTypesList below receives tempType itself.
            tupleType.setType(i,newType);

            // to be able to keep track of the types between
            // this type determination and the ones made above
            // in the constructor, the ones on the linearTypesList
            // must be updated as well...
            linearTypesList.remove(i);
            linearTypesList.add(i,tempType);
        } // End for
        
        // Always make sure the typeMangler gets the results of a type check.
        M_type=tupleType;
        // The mangler must receive the determined types before the grouped type is taken from it,
        // since getType returns that grouped type.
        typeMangler.setTypes(linearTypesList);
        M_dataSourceTupleType=typeMangler.getGroupTupleType();
        
        
        return tupleType;
    }

    /**
     * Writes each key and its value to standard error; an empty map prints one notice line.
     */
    public void printMap(Map map)
    {
        Iterator iterator;
        Set keys=map.keySet();
        
        if((keys==null)||(keys.size()==0))
        {
            System.err.println("Map is empty!");
        }
        else
        {
            iterator=keys.iterator();
            Object key;
            while(iterator.hasNext()==true)
            {
                key=iterator.next();
                System.err.println(""+key+"->"+map.get(key));
            }
        }
    }
    
}
}
