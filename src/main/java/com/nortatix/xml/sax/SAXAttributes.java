package com.nortatix.xml.sax;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;

import java.util.ArrayList;
import java.util.Iterator;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * An instance of this class acts as a list of attributes in an XML element.
 */
public class SAXAttributes extends ArrayList implements Attributes,
                                                        AttributeList
{
    /**
     * Constructs an empty list of XML attributes.
     */
    public SAXAttributes()
    {
        super();
    }
    /**
     * Constructs a list of XML attributes initialized from a SAX 1 AttributeList.
     * @param atts the SAX 1 attribute list.
     * @exception org.xml.sax.SAXException on errors.
     */
    public SAXAttributes(AttributeList atts) 
        throws 
        SAXException
    {
        super();
        if (atts!=null)
        {
            // SAX 1 names become local names with no URI, and each must pass the name check in
            // SAXAttribute.
            int n,
                maxn = atts.getLength();
            for (n=0;n<maxn;n++)
            {
                add(atts.getName(n),
                    atts.getValue(n),
                    atts.getType(n));
            }
        }
    }
    /**
     * Constructs a list of XML attributes initialized from a SAX 2 Attributes.
     * @param atts the SAX 2 attribute list.
     * @exception org.xml.sax.SAXException on errors.
     */
    public SAXAttributes(Attributes atts) 
        throws 
        SAXException
    {
        super();
        if (atts!=null)
        {
            int n,
                maxn = atts.getLength();
            String ns,
                   nu,
                   name;
            for (n=0;n<maxn;n++)
            {
                nu = Strings.nullify(atts.getLocalName(n));
                ns = Strings.nullify(atts.getURI(n));                                            
                // The local name is used only when both the URI and the local name are present,
                // and otherwise the qName. The index key then becomes "uri:local" rather than the
                // prefixed form.
                name = (ns!=null) && (nu!=null) ? nu : atts.getQName(n);
                add(name,
                    atts.getValue(n),
                    atts.getType(n),
                    ns);
            }
        }
    }
    public String getName(int index)
    {
        return getQName(index);
    }
    public int getIndex(String qName)
    {
        try
        {
            // This returns -1 for a name that is absent and for any other lookup failure.
            return M_index.index(qName);
        }
        catch (Exception ex)
        {
            return -1;
        }
    }
    public int getIndex(String uri,
                        String localPart)
    {
        // The key is built the same way as SAXAttribute.getQualifiedName. For example, "urn:x" and
        // "id" give "urn:x:id", and an empty URI gives "id".
        return getIndex(createQName(localPart,uri));
    }
    public int getLength()
    {
        return size();
    }
    public String getLocalName(int index)
    {
        return ((SAXAttribute)(get(index))).getLocalName();
    }
    public String getQName(int index)
    {
        try
        {
            // This returns the index key, in "uri:local" form for namespaced attributes, or null
            // when there is none.
            return M_index.index(index).toString();
        }
        catch (Exception ex)
        {
            return null;
        }
    }
    public String getType(int index)
    {
        // A negative index from a missed name lookup yields null.
        if (index<0)
        {
            return null;
        }
        String result = ((SAXAttribute)(get(index))).getType();
        // An unset type reports "CDATA", the SAX default.
        return ((result!=null) ? result : "CDATA");
    }
    public String getType(String qName)
    {
        return getType(getIndex(qName));
    }
    public String getType(String uri,
                          String localName)
    {
        return getType(getIndex(uri,localName));
    }
    public String getURI(int index)
    {
        return ((SAXAttribute)(get(index))).getURI();
    }
    public String getValue(int index)
    {
        // A negative index from a missed name lookup yields null.
        if (index>=0)
        {
            return ((SAXAttribute)(get(index))).getValue();
        }
        return null;
    }
    public String getValue(String qName)
    {
        return getValue(getIndex(qName));
    }
    public String getValue(String uri,
                           String localName)
    {
        return getValue(getIndex(uri,localName));
    }
    public boolean add(Object o)
    {
        // A duplicate qualified name is refused with false rather than replaced. The stored
        // position is the size before appending, which keeps the index in step with the list. Any
        // object other than a SAXAttribute throws.
        if (o instanceof SAXAttribute)
        {
            SAXAttribute attribute = (SAXAttribute)o;
            synchronized (this)
            {
                String name;
                name = attribute.getQualifiedName();
                if (M_index.contains(name))
                {
                    return false;
                }
                M_index.put(name,size());
                return super.add(o);
            }
        }
        throw new ClassCastException("SAXAttributes:add:Not a SAX attribute:"+o);
    }
    /**
     * Determines if this contains an attribute based on the attribute's qualified name.
     * @param qualifiedName the qualified name of the attribute.
     * @return true if an attribute with the qualified name is contained, false otherwise.
     * @exception NullPointerException if the qualifiedName is null.
     */
    public boolean contains(Object qualifiedName)
    {
        // The match is made by the argument's string form against qualified names, not by element
        // equality.
        return M_index.contains(qualifiedName.toString());
    }
    /**
     * Removes an attribute from the list.
     * @param o the SAXAttribute object to remove.
     * @return true if the attribute was removed, false otherwise.
     */
    public boolean remove(Object o)
    {
        // This returns false when no attribute with that qualified name is stored.
        if (o instanceof SAXAttribute)
        {
            SAXAttribute attribute = (SAXAttribute)o;
            synchronized (this)
            {
                int i;
                String name;
                name = attribute.getQualifiedName();
                try
                {
                    i = M_index.index(name);
                    M_index.remove(name);
                    super.remove(i);
                    return true;
                }
                catch (NotFoundException ex)
                {
                }
            }
            return false;
        }
        throw new ClassCastException("SAXAttributes:remove:Not a SAX attribute:"+o);
    }
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        Iterator i = iterator();
        SAXAttribute attribute;
        while (i.hasNext())
        {
            attribute = (SAXAttribute)(i.next());
            result.append(" ");
            result.append(attribute.getLocalName());
            result.append("='");
            result.append(attribute.getValue());
            result.append("'");
        }
        return result.toString();
    }
    /**
     * Adds an attribute to the the list.
     * @param localName the local name of the attribute.
     * @param value the value of the attribute.
     * @exception org.xml.sax.SAXException on errors.
     * @return true if the attribute was added successfully, false otherwise.
     */
    public boolean add(String localName,
                       String value)
        throws
        SAXException
    {
        return add(localName,value,null,null);
    }
    /**
     * Adds an attribute to the the list.
     * @param localName the local name of the attribute.
     * @param value the value of the attribute.
     * @param type the type of the attribute.
     * @exception org.xml.sax.SAXException on errors.
     * @return true if the attribute was added successfully, false otherwise.
     */
    public boolean add(String localName,
                       String value,
                       String type)
        throws
        SAXException
    {
        return add(localName,value,type,null);
    }
    /**
     * Adds an attribute to the the list.
     * @param localName the local name of the attribute.
     * @param value the value of the attribute.
     * @param type the type of the attribute.
     * @param uri the namespace URI of the attribute.
     * @exception org.xml.sax.SAXException on errors.
     * @return true if the attribute was added successfully, false otherwise.
     */
    public boolean add(String localName,
                       String value,
                       String type,
                       String uri)
        throws 
        SAXException
    {
        return add(new SAXAttribute(localName,value,type,uri));
    }
    /**
     * Sets an attribute in the the list.
     * @param o the SAXAttribute object to set.
     */
    public void set(Object o)
    {
        // Replacing works by removing and then adding, so the attribute moves to the end of the
        // list.
        remove(o);
        add(o);
    }
    /**
     * Sets an attribute in the the list.
     * @param localName the local name of the attribute.
     * @param value the value of the attribute.
     * @exception org.xml.sax.SAXException on errors.
     */
    public void set(String localName,
                    String value)
        throws
        SAXException
    {
        set(localName,value,null,null);
    }
    /**
     * Sets an attribute in the the list.
     * @param localName the local name of the attribute.
     * @param value the value of the attribute.
     * @param type the type of the attribute.
     * @exception org.xml.sax.SAXException on errors.
     */
    public void set(String localName,
                    String value,
                    String type)
        throws
        SAXException
    {
        set(localName,value,type,null);
    }
    /**
     * Sets an attribute in the the list.
     * @param localName the local name of the attribute.
     * @param value the value of the attribute.
     * @param type the type of the attribute.
     * @param uri the namespace URI of the attribute.
     * @exception org.xml.sax.SAXException on errors.
     */
    public void set(String localName,
                    String value,
                    String type,
                    String uri)
        throws 
        SAXException
    {
        set(new SAXAttribute(localName,value,type,uri));
    }
    public static String createQName(String localName,
                                     String namespaceURI)
    {
        // For example, ("id", "urn:x") gives "urn:x:id", while a null or empty URI gives "id".
        return ((namespaceURI!=null) && (namespaceURI.length()>0)) ? (namespaceURI+":"+localName) : localName;
    }
    /**
     * This maps each qualified name to its list position and has to change together with the list.
     */
    protected Index M_index = new Index();
}
