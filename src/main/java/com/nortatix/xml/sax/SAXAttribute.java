/*
 * Holds one XML attribute's local name, value, type and namespace URI, checked at construction;
 * only the value can change later. Instances sort by local name and print either raw or
 * entity-encoded as XML.
 */
package com.nortatix.xml.sax;

import com.nortatix.core.Compare;
import com.nortatix.xml.CharacterEntity;
import com.nortatix.xml.XMLStrings;

import org.xml.sax.SAXException;

/**
 * An instance of this class is used hold an XML attribute.
 */
public class SAXAttribute implements Comparable
{
    public SAXAttribute(String localName,
                        String value,
                        String type,
                        String uri)
        throws
        SAXException
    {
        super();
        // A null URI means no namespace, but an empty URI is refused, so the qualified name never
        // starts with a bare colon.
        if (!XMLStrings.isName(localName))
        {
            throw new SAXException("SAXAttribute:<init>:Not an XML name:"+localName);
        }
        else if ((uri!=null) && (uri.length()==0))
        {
            throw new SAXException("SAXAttribute:<init>:Invalid empty URI");
        }
        M_localName = localName;
        M_value = value;
        M_type = type;
        M_uri = uri;
    }
    public String getLocalName()
    {
        return M_localName;
    }
    public String getQualifiedName()
    {
        // For URI "ns" and local name "id" this gives "ns:id"; SAXAttributes keys its index on it,
        // so same-named attributes with different URIs stay apart.
        return ((M_uri!=null) ? (M_uri+":") : "")+M_localName;
    }
    public String getType()
    {
        return M_type;
    }
    public String getURI()
    {
        return M_uri;
    }
    public String getValue()
    {
        return M_value;
    }
    public void setValue(String value)
    {
        M_value = value;
    }
    public int compareTo(Object o)
    {
        // Only local names are compared, so the URI is ignored; any argument that is not a
        // SAXAttribute is compared as a null name.
        return Compare.compare(M_localName,(o instanceof SAXAttribute) ? ((SAXAttribute)o).getLocalName() : null);
    }
    public String toString()
    {
        StringBuffer buffer = new StringBuffer(" ");
        if (M_localName!=null)
        {
            buffer.append(M_localName);
        }
        if (M_value!=null)
        {
            buffer.append("='"+M_value+"'");
        }
        return buffer.toString();
    }
    public String toXML()
    {
        StringBuffer buffer = new StringBuffer(" ");
        if (M_localName!=null)
        {
            buffer.append(M_localName);
        }
        if (M_value!=null)
        {
            // The value sits inside single quotes, so any apostrophe left after
            // CharacterEntity.encode becomes &apos;.
            buffer.append("='"+CharacterEntity.encode(M_value).replace("'","&apos;")+"'");
        }
        return buffer.toString();
    }
    protected String M_localName;
    protected String M_uri;
    protected String M_type;
    protected String M_value;
}
