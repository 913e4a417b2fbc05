package com.nortatix.data.stream;

import com.nortatix.core.Strings;
import com.nortatix.data.AutoType;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NoSuchTypeException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.VoidData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A wrapper for a <code>DataSource</code> around a <code>Collection</code>.  This
 * class is useful when you already have a <code>Collection</code> of items that you
 * want to treat as a <code>DataSource</code>.
 *
 * @see DataSource
 * @see DataValue
 * @see Type
 */
public class CollectionDataSource
    extends VoidData
    implements DataSource
{
    /** The <code>Collection</code> of objects that backs this <code>DataSource</code>. */
    protected Collection M_collection;

    /**
     * Creates a <code>CollectionDataSource</code> around a brand new, empty <code>Collection</code>.
     * Use this constructor when you plan to add all of the elements afterward.
     */
    public CollectionDataSource(
    )
    {
	// No type is passed up here, so the type is whatever the superclass no-argument constructor
	// sets. The ArrayList keeps insertion order, so streams return elements in the order addAll
	// added them.
	M_collection = new ArrayList();
    }

    /**
     * Creates a <code>CollectionDataSource</code> around an existing <code>Collection</code> from
     * an array of objects.  The <code>Type</code> assigned to the new <code>DataSource</code>
     * is a new <code>AutoType</code>.
     */
    public CollectionDataSource(
        Object[] collection
    )
      throws InvalidDataException
    {
        // Arrays.asList gives a fixed-size list backed by the array. Changes to the array show
        // through, and addAll on this source throws UnsupportedOperationException. A null array
        // throws NullPointerException.
        this(Arrays.asList(collection));
    }

    /**
     * Creates a <code>CollectionDataSource</code> around an existing <code>Collection</code> from
     * an array of objects.
     */
    public CollectionDataSource(
        Object[] collection,
        Type     type
    )
    {
        this(Arrays.asList(collection), type);
    }

    /**
     * Creates a <code>CollectionDataSource</code> around an existing <code>Collection</code>.  It
     * assigns a new <code>AutoType</code> to this <code>DataSource</code>.  The
     * <code>Collection</code> may have <code>DataValue</code>s or non <code>DataValue</code>s.
     *
     * @param collection The collection of objects or data values.
     *
     * @throws InvalidDataException When the data source cannot be created.
     */
    public CollectionDataSource(
	Collection collection
	)
      throws InvalidDataException
    {
	super(new AutoType());
	// The collection is kept by reference, not copied, so later changes to it are seen by every
	// stream created afterward.
	M_collection = collection;
    }

    /**
     * Creates a <code>CollectionDataSource</code> around an existing <code>Collection</code> with
     * the given <code>Type</code>.  The <code>Collection</code> may have <code>DataValue</code>s
     * or non <code>DataValue</code>s.
     */
    public CollectionDataSource(
	Collection collection,
	Type type
	)
    {
	super(type);
	M_collection = collection;
    }
    
    /**
     * Closes this <code>DataSource</code>.
     *
     * @return Always <code>true</code>.
     */
    public boolean close(
    )
    {
	// There is nothing to release; the collection stays usable and getStream still works after
	// close.
	return true;
    }

    /**
     * Returns a <code>DataStream</code> over the backing <code>Collection</code>, using the
     * <code>Type</code> of this <code>DataSource</code>.
     */
    public DataStream getStream(
    )
      throws InvalidDataException
    {
        // Each call starts a fresh stream over the current contents. IteratorDataStream converts
        // the first element while it is being built, so a conversion failure in that element is
        // thrown from here rather than from next().
        return new IteratorDataStream(M_collection, (getType()));
    }

    /**
     * Returns this <code>DataSource</code> as an XML-like element.  The first parameter tells
     * how to treat the contents of a <code>TupleType</code> and the second names the object.
     * This method is useful when creating a <code>DataTree</code> out of a <code>DataSource</code>.
     *
     * @param id The identification to use on a <code>TupleType</code>.
     * @param dataName The name.
     *
     * @return The XML-like element.
     */
    public String toString(
        String id,
        String dataName
    )
    {
        // The result is an empty string when the type cannot be determined.
        StringBuffer xml      = new StringBuffer();
        Type         type     = null;

        try
        {
            type = getType();
        }
        catch (InvalidDataException ide)
        {
            System.err.println("CollectionDataSource:toString():Warning! Type " +
                               "determination failed!" + ide);
        }

        if (type != null)
        {
            if (type instanceof TupleType)
            {
                try
                {
                    // The id picks one tuple column. An unknown id throws NoSuchTypeException,
                    // which is handled below by returning an empty string.
                    int   i        = ((TupleType)type).getIndex(id);
                    Type  currType = ((TupleType)type).getType(i);

                    xml.append(currType.xmlStart());

                    // append information for the DataValue meta data contained in this type
                    Map currMetaData = currType.getMetaData();

                    if (currMetaData != null)
                    {
                        Iterator it = currMetaData.keySet().iterator();

                        while (it.hasNext())
                        {
                            String aKey = (String)it.next();

                            // Each remaining meta entry becomes an empty meta element carrying
                            // name and value attributes. Null keys and the keys "name" and "group"
                            // are left out.
                            if ((aKey != null) && !aKey.equals("name") &&
                                !aKey.equals("group"))
                            {
                                xml.append("<meta");
                                xml.append(Strings.toXML("name",  aKey));
                                xml.append(Strings.toXML("value", currMetaData.get(aKey)));
                                xml.append("/>");
                            }
                        }
                    }

                    try
                    {
                        DataValue matchedData;
                        TupleData td;
                        Iterator  it = getCollection().iterator();

                        while (it.hasNext())
                        {
                            // Each element is converted through the whole tuple type and only
                            // column i is kept. The cast requires toData on a TupleType to yield
                            // TupleData.
                            td = (TupleData)type.toData(it.next());

                            matchedData = td.getValue(i);

                            // A missing column value is handed on as null instead of skipping the
                            // row, so every element produces an entry.
                            xml.append(Strings.toXML(((matchedData != null) ?
                                                      matchedData.toXML() : null), false));
                        }
                    }
                    catch (InvalidDataException e)
                    {
                        // A conversion failure stops the loop. The error text goes into the output
                        // itself, and the closing tag is still appended after it.
                        xml.append("CollectionDataSource:toString(/2):InvalidDataException:" +
                                   Strings.toString(e));
                    }

                    xml.append(currType.xmlEnd());
                }
                catch (NoSuchTypeException nste)
                {
                    // For an unknown column the failure is logged, and anything already appended,
                    // including the start tag, is dropped so the result is empty.
                    System.err.println("CollectionDataSource:toString(" + id + ", " +
                                       dataName + "):NoSuchTypeException:" +
                                       Strings.toString(nste));

                    // Return the blank value...
                    xml = new StringBuffer();
                }
            }
            else
            {
                // not a tuple buffer, so do same thing but without a Type match
                xml.append(type.xmlStart());

                // The meta handling is the same as in the tuple branch, but each element is
                // converted as a whole value instead of a single column.
                Map currMetaData = type.getMetaData();

                if (currMetaData != null)
                {
                    Iterator it = currMetaData.keySet().iterator();

                    while (it.hasNext())
                    {
                        String aKey = (String)it.next();

                        if ((aKey != null) && !aKey.equals("name") &&
                            !aKey.equals("group"))
                        {
                            xml.append("<meta");
                            xml.append(Strings.toXML("name",  aKey));
                            xml.append(Strings.toXML("value", currMetaData.get(aKey)));
                            xml.append("/>");
                        }
                    }
                }

                try
                {
                    DataValue data;
                    Iterator  it = getCollection().iterator();

                    while (it.hasNext())
                    {
                        data = type.toData(it.next());
                    
                        xml.append(Strings.toXML(((data != null) ?
                                                  data.toXML() : null), false));
                    }
                }
                catch (InvalidDataException e)
                {
                    xml.append("CollectionDataSource:toString/2:InvalidDataException:" +
                               Strings.toString(e));
                }

                xml.append(type.xmlEnd());
            }
        }

	// The result is empty when the type lookup failed, or when the column id was unknown.
	return xml.toString();
    }

    /**
     * Returns this <code>DataSource</code> as an XML-like element.  This method is useful when
     * creating a <code>DataTree</code> out of a <code>DataSource</code>.
     *
     * @return The XML-like element.
     */
    public String toString(
    )
    {
	StringBuffer buf  = new StringBuffer();
	Type         type = null;

        try
        {
            type = getType();
        }
        catch (Exception exc)
        {
            System.err.println("CollectionDaraSource:toString():" +
                               "Warning! Type determination failed!" + exc);
        }

        if (type != null)
        {
            buf.append(type.xmlStart());

            Map metaData = type.getMetaData();

            // append information for the DataValue meta data contained in this type
            if (metaData != null)
            {
                Iterator it = metaData.keySet().iterator();

                while (it.hasNext())
                {
                    String aKey = (String)it.next();

                    // Unlike the two-argument form, only null keys are skipped here; "name" and
                    // "group" are written too.
                    if (aKey != null)
                    {
                        buf.append("<meta");
                        buf.append(Strings.toXML("name",  aKey));
                        buf.append(Strings.toXML("value", metaData.get(aKey)));
                        buf.append("/>");
                    }
                }
            }

            try
            {
                Iterator i = getCollection().iterator();

                while (i.hasNext())
                {
                    buf.append(Strings.toXML(type.toData(i.next()).toXML(), false));
                }
            }
            catch (InvalidDataException e)
            {
                buf.append("CollectionDataSource:toString:InvalidDataException:" +
                           Strings.toString(e));
            }

            buf.append(type.xmlEnd());
        }
        else
        {
            // DataValue elements are rendered through their own toXML. Any other object is passed
            // to Strings.toXML with true.
            Iterator i = getCollection().iterator();

            while (i.hasNext())
            {
                Object obj = i.next();

                if (obj instanceof DataValue)
                    buf.append(Strings.toXML(((DataValue)obj).toXML(), false));
                else
                    buf.append(Strings.toXML(obj, true));
            }
        }

	return buf.toString();
    }

    /**
     * Returns the <code>Collection</code> that backs this data source.
     */
    public Collection getCollection()
    {
        // This returns the live backing collection, not a copy. Additions made through it are seen
        // by later streams and toString calls.
        return M_collection;
    }

    /**
     * Sets the <code>Type</code> for this <code>DataSource</code>.
     */
    public void setType(
        Type type
    )
    {
        // This replaces the type used by later getStream and toString calls. Streams that already
        // exist keep the type object they were given.
        M_type = type;
    }
    
    /**
     * Adds the contents of a <code>DataStream</code> to the <code>Collection</code> of this
     * <code>DataSource</code>.
     *
     * @param stream The data stream from which to pull data.
     */
    public void addAll(
        DataStream stream
    )
      throws InvalidDataException
    {
        while (stream.hasNext())
        {
            // Values are stored as the DataValue objects the stream returns, nulls included. If
            // next() throws, the values added before the failure stay in the collection.
            M_collection.add(stream.next());
        }
    }
}
