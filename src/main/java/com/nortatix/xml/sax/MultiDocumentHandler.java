package com.nortatix.xml.sax;

import com.nortatix.core.StringLabel;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class handles SAX parsing of an XML document with multiple sub-documents
 * grouped by a single parent document. An example would be a set of
 * message documents contained within a message sequence.  To parse the
 * documents, you add the types of documents to be parsed and a
 * DocumentHandlerFactory used to create an instance of the
 * org.xml.sax.DocumentHandler or org.xml.sax.ContentHandler to parse
 * the sub-documents with.  A MultiDocumentHandler is not intended to
 * be a thread-safe class even though it implements the
 * org.xml.sax.DocumentHandler and org.xml.sax.ContentHandler interfaces
 * since the state variables are internal.  To use this class, you
 * would implement this class on an object that you would pass to a
 * SAXParser.parse(URL, DocumentHandler) method invoke.
 * begin:
 * MultiDocumentHandler handler = new MultiDocumentHandler();
 * handler.addDocumentHandlerFactory("system_a:group_tag",factory);
 * ...
 * SAXParser parser = ...;
 * parser.parse(document_url,handler);
 * ...
 * Iterator i = handler.getDocumentHandlers("system_a:group_tag");
 * while(i.hasNext())
 * {
 *     org.xml.sax.DocumentHandler child = (org.xml.sax.DocumentHandler)(i.next());
 *     if (child instanceof SystemAHandler)
 *     {
 *         ...
 *     }
 * }
 * end:
 * @see com.nortatix.xml.sax.DocumentHandlerFactory
 * @see org.xml.sax.ContentHandler
 */
public class MultiDocumentHandler implements ContentHandler,
                                             DocumentHandler
{
    /**
     * Constructs an empty MultiDocumentHandler.
     */
    public MultiDocumentHandler()
    {
        // Any failure while building the parser is swallowed, which leaves both M_xmlReader and
        // M_parser null.
        try
        {
            /* 
            * See if the XMLReader implementation is available.
            */
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // External general and parameter entities and external DTD loading are switched off,
            // so a parse never fetches outside content. The empty entity resolver set in parse
            // covers parsers that ignore these features.
            setParserFeature(spf,"http://xml.org/sax/features/external-general-entities",false);
            setParserFeature(spf,"http://xml.org/sax/features/external-parameter-entities",false);
            setParserFeature(spf,"http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
            SAXParser sp = spf.newSAXParser();
            try
            {            
                // The choice made here is fixed for the instance. With an XMLReader, pushHandler
                // asks factories for ContentHandlers, and otherwise for DocumentHandlers.
                M_xmlReader = sp.getXMLReader();
            }
            catch(Exception ex)
            {
                /* 
                * The SAX 2 parser not available so used SAX 1 level.
                */
                M_parser = sp.getParser();
            }
        }
        catch(Exception ex)
        {
        }
    }
    /**
     * A factory that does not recognise a feature name throws. That is ignored so the remaining
     * features and parser creation still go ahead.
     */
    private static void setParserFeature(SAXParserFactory spf,
                                         String name,
                                         boolean value)
    {
        try
        {
            spf.setFeature(name,value);
        }
        catch(Exception ex)
        {
        }
    }
    /**
     * Every external entity, including a DTD, resolves to empty input instead of being read.
     */
    private static EntityResolver createEmptyEntityResolver()
    {
        return new EntityResolver()
        {
            public InputSource resolveEntity(String publicId,
                                             String systemId)
            {
                // Each call returns a fresh reader, because an InputSource reader is consumed by
                // one read.
                return new InputSource(new StringReader(""));
            }
        };
    }
    /**
     * Each element's toString() is used as the name. With URI "a" and name "msg" the qualified
     * name is "a:msg", but the key actually stored is "msg", as the four-argument form shows.
     */
    public void addDocumentHandlerFactory(String  URI,
                                          Collection names,
                                          DocumentHandlerFactory dhf)
    {
        if (names!=null)
        {
            Iterator i = names.iterator();
            String name;
            while (i.hasNext())
            {
                name = i.next().toString();
                addDocumentHandlerFactory(URI,
                                          name,
                                          ((URI!=null) && (URI.length()>0)) ? URI + ":" + name : name,
                                          dhf);
            }
        }
    }
    /**
     * This is the keying rule used everywhere here. With a non-empty URI and local name the key is
     * the local name alone, so the namespace is not part of the key. Otherwise the key is the
     * qualified name. A later registration under the same key replaces the earlier one. A null
     * factory removes the key, and when both names are empty nothing happens.
     */
    public void addDocumentHandlerFactory(String  URI,
                                          String  localName,
                                          String  qualifiedName,
                                          DocumentHandlerFactory dhf)
    {
        if (dhf!=null)
        {
            if ((URI!=null) && (URI.length()>0) && (localName!=null) && (localName.length()>0))
            {
                M_knownDocumentFactories.put(localName,dhf);
            }
            else if ((qualifiedName!=null) && (qualifiedName.length()>0))
            {
                M_knownDocumentFactories.put(qualifiedName,dhf);
            }
        }
        else
        {
            if ((URI!=null) && (URI.length()>0) && (localName!=null) && (localName.length()>0))
            {
                M_knownDocumentFactories.remove(localName);
            }
            else if ((qualifiedName!=null) && (qualifiedName.length()>0))
            {
                M_knownDocumentFactories.remove(qualifiedName);
            }
        }
    }
    public void addDocumentHandlerFactory(String  URI,
                                          String  localNames[],
                                          DocumentHandlerFactory dhf)
    {
        if (localNames!=null)
        {
            for (int i=0;i<localNames.length;i++)
            {
                addDocumentHandlerFactory(URI,
                                          localNames[i],
                                          ((URI!=null) && (URI.length()>0)) ? URI + ":" + localNames[i] : localNames[i],
                                          dhf);
            }
        }
    }
    /**
     * These shorter forms register without a namespace, so the plain name is the key.
     */
    public void addDocumentHandlerFactory(Collection names,
                                          DocumentHandlerFactory dhf)
    {
        addDocumentHandlerFactory(null,names,dhf);
    }  
    public void addDocumentHandlerFactory(String name,
                                          DocumentHandlerFactory dhf)
    {
        addDocumentHandlerFactory(null,name,name,dhf);
    }
    public void addDocumentHandlerFactory(String names[],
                                          DocumentHandlerFactory dhf)
    {
        addDocumentHandlerFactory(null,names,dhf);
    }
    /**
     * Handles a logical end element.
     * @param namespaceURI the namespace URI of the element.
     * @param localName the name of the element.
     * @param qualifiedName the qualified name of the element.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void endElement(String namespaceURI,
                           String localName,
                           String qualifiedName)
        throws
        SAXException
    {
        // The child receives its own closing tag before it is popped, so it sees a complete root
        // element. This branch and the SAX 1 branch resolve the name by the same rule as
        // startElement, so an end tag matches the tag its handler was pushed under.
        if (M_currentContentHandler!=null)
        {
            M_currentContentHandler.endElement(namespaceURI,localName,qualifiedName);
            if ((namespaceURI!=null) && (namespaceURI.length()>0) &&
                (localName!=null) && (localName.length()>0))
            {
                if (localName.equals(M_currentDocumentTag))
                {
                    popHandler();
                }
            }
            else if ((qualifiedName!=null) && (qualifiedName.length()>0) && qualifiedName.equals(M_currentDocumentTag))
            {
                popHandler();
            }
        }
        else if (M_currentDocumentHandler!=null)
        {
            // Change no-namespace elements for compatibility with SAX 1 parsers.
            String name = "";
            if ((namespaceURI!=null) && (namespaceURI.length()>0) &&
                (localName!=null) && (localName.length()>0))
            {
                name = localName;
            }
            else if ((qualifiedName!=null) && (qualifiedName.length()>0))
            {
                name = qualifiedName;
            }
            M_currentDocumentHandler.endElement(name);
            if (name.equals(M_currentDocumentTag))
            {
                popHandler();
            }
        }
    }
    /**
     * Handles a logival end prefix mapping.
     * @param prefix the prefix mapping.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void endPrefixMapping(String prefix)
        throws
        SAXException
    {
        // Prefix mappings and skipped entities have no SAX 1 counterpart, so only a ContentHandler
        // receives them.
        if (M_currentContentHandler!=null)
        {
            M_currentContentHandler.endPrefixMapping(prefix);
        }
    }
    /**
     * Handles a logical skipped entity processing.
     * @param name the entity name.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void skippedEntity(String name)
        throws
        SAXException
    {
        if (M_currentContentHandler!=null)
        {
            M_currentContentHandler.skippedEntity(name);
        }
    }
    /**
     * Handles a logical start element.
     * @param namespaceURI the namespace URI of the element.
     * @param localName the name of the element.
     * @param qualifiedName the qualified name of the element.
     * @param atts the attribute list of the element.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void startElement(String namespaceURI,
                             String localName,
                             String qualifiedName,
                             Attributes atts)
        throws
        SAXException
    {        
        // A known tag starts a new sub-document even inside another one. The enclosing handler
        // gets no events until the inner one is popped. The push happens before forwarding, so the
        // new handler's first element is its own root tag.
        DocumentHandlerFactory dhf = null;
        if ((namespaceURI!=null) && (namespaceURI.length()>0) &&
            (localName!=null) && (localName.length()>0)) {
            dhf = (DocumentHandlerFactory)(M_knownDocumentFactories.get(localName));
            if (dhf!=null)
            {
                pushHandler(localName,dhf);
            }
        }
        else if ((qualifiedName!=null) && (qualifiedName.length()>0))
        {
            dhf = (DocumentHandlerFactory)(M_knownDocumentFactories.get(qualifiedName));
            if (dhf!=null)
            {
                pushHandler(qualifiedName,dhf);
            }
        }
        // Outside any sub-document, events are dropped. This applies here and in the other
        // forwarding methods.
        if (M_currentContentHandler!=null)
        {
            M_currentContentHandler.startElement(namespaceURI,localName,qualifiedName,atts);
        }
        else if (M_currentDocumentHandler!=null)
        {
            String name = "";
            if ((namespaceURI!=null) && (namespaceURI.length()>0) &&
                (localName!=null) && (localName.length()>0))
            {
                name = localName;
            }
            else if ((qualifiedName!=null) && (qualifiedName.length()>0))
            {
                name = qualifiedName;
            }
            // SAX 1 handlers get a converted attribute list. Its constructor can throw
            // SAXException for names that fail its name check.
            M_currentDocumentHandler.startElement(name,new SAXAttributes(atts));
        }
    }
    /**
     * Handles a logical startp prefix mapping.
     * @param prefix the prefix.
     * @param uri the URI to map the prefix to.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void startPrefixMapping(String prefix,
                                   String uri)
        throws
        SAXException
    {
        if (M_currentContentHandler!=null)
        {
            M_currentContentHandler.startPrefixMapping(prefix,uri);
        }
    }
    /**
     * Handles a logical document characters.
     * @param ch the characters.
     * @param start the start of the characters.
     * @param length the length of the characters.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void characters(char[] ch,
                           int start,
                           int length)
        throws
        SAXException
    {
        if (M_currentContentHandler!=null)
        {
            M_currentContentHandler.characters(ch,start,length);
        }
        else if (M_currentDocumentHandler!=null)
        {
            M_currentDocumentHandler.characters(ch,start,length);
        }
    }
    /**
     * Handles a logical document end.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void endDocument()
        throws
        SAXException
    {        
        // Sub-documents still open at the end are popped, so every handler gets endDocument and is
        // recorded. M_finishedDocumentHandlers is kept so results can be read after the parse.
        while (!M_currentDocumentHandlers.isEmpty())
        {
            popHandler();
        }
        M_currentContentHandler = null;
        M_currentDocumentHandler = null;
        // The stack is null until the next startDocument. startDocument must therefore run before
        // any element reaches pushHandler.
        M_currentDocumentHandlers = null;
        M_currentDocumentTag = null;
    }
    /**
     * Handles a logical document whitespace ignore.
     * @param ch the characters.
     * @param start the start of the characters.
     * @param length the length of the characters.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void ignorableWhitespace(char[] ch,
                                    int start,
                                    int length)
        throws
        SAXException
    {
        if (M_currentContentHandler!=null)
        {
            M_currentContentHandler.ignorableWhitespace(ch,start,length);
        }
        else if (M_currentDocumentHandler!=null)
        {
            M_currentDocumentHandler.ignorableWhitespace(ch,start,length);
        }
    }
    /**
     * Handles a logical document processing instruction.
     * @param target the processing instruction target.
     * @param data the processing instruction data.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void processingInstruction(String target,
                                      String data)
        throws
        SAXException
    {
        if (M_currentContentHandler!=null)
        {
            M_currentContentHandler.processingInstruction(target,data);
        }
        else if (M_currentDocumentHandler!=null)
        {
            M_currentDocumentHandler.processingInstruction(target,data);
        }
    }
    /**
     * Sets the document locator.
     * @param locator the document locator
     */
    public void setDocumentLocator(Locator locator)
    {
        // SAX delivers the locator before startDocument. At that point no sub-document handler is
        // normally current, so the locator usually reaches no handler.
        if (M_currentContentHandler!=null)
        {
            M_currentContentHandler.setDocumentLocator(locator);
        }
        else if (M_currentDocumentHandler!=null)
        {
            M_currentDocumentHandler.setDocumentLocator(locator);
        }
    }
    /**
     * Handles a logical document start.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void startDocument()
        throws
        SAXException
    {
        // Results of a previous parse are discarded here, not at endDocument.
        M_currentContentHandler = null;
        M_currentDocumentHandler = null;
        M_currentDocumentHandlers = new Stack();
        M_currentDocumentTag = null;
        M_finishedDocumentHandlers = new HashMap();
    }
    /**
     * Handles an logical end element.
     * @param name the name of the element end.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void endElement(String name)
        throws
        SAXException
    {
        // A SAX 1 name goes in as both local and qualified name with no URI, so lookups fall back
        // to the qualified name.
        endElement(null,name,name);
    }
    /**
     * Handles a logical start element.
     * @param name the name of the element.
     * @param atts the attribute list of the element.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    public void startElement(String name,
                             AttributeList atts)
        throws
        SAXException
    {
        startElement(null,name,name,new SAXAttributes(atts));
    }   
    
    /**
     * Ends the current sub-document, records its handler under its tag
     * and makes the enclosing sub-document's handler current.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    protected void popHandler()
        throws
        SAXException
    {
        // This does nothing when no handler is current. Handlers are appended to their tag's list
        // in the order they finish, so an inner sub-document is listed before an outer one with
        // the same tag.
        if ((M_currentContentHandler!=null) || (M_currentDocumentHandler!=null))
        {
            if (M_currentContentHandler!=null)
            {
                M_currentContentHandler.endDocument();
                M_currentDocumentHandlers.pop();            
                List handlers = (List)(M_finishedDocumentHandlers.get(M_currentDocumentTag));
                if (handlers==null)
                {
                    handlers = new ArrayList();
                    M_finishedDocumentHandlers.put(M_currentDocumentTag,handlers);
                }
                handlers.add(M_currentContentHandler);
            }
            else if (M_currentDocumentHandler!=null)
            {
                M_currentDocumentHandler.endDocument();
                M_currentDocumentHandlers.pop();            
                List handlers = (List)(M_finishedDocumentHandlers.get(M_currentDocumentTag));
                if (handlers==null)
                {
                    handlers = new ArrayList();
                    M_finishedDocumentHandlers.put(M_currentDocumentTag,handlers);
                }
                handlers.add(M_currentDocumentHandler);
            }
            // Restore the enclosing sub-document from the top of the stack, or clear the state
            // once the outermost one has finished.
            if (M_currentDocumentHandlers.isEmpty())
            {
                M_currentContentHandler = null;
                M_currentDocumentHandler = null;
                M_currentDocumentTag = null;
            }
            else
            {
                StringLabel current = (StringLabel)(M_currentDocumentHandlers.peek());
                M_currentDocumentTag = current.getString();
                Object nextHandler = current.getObject();
                // Every handler on the stack is of the kind chosen at construction, so only one of
                // the two current fields is ever set.
                if ((M_xmlReader==null) && (nextHandler instanceof DocumentHandler))
                {
                    M_currentDocumentHandler = (DocumentHandler)nextHandler;
                }
                else if (nextHandler instanceof ContentHandler)
                {
                    M_currentContentHandler = (ContentHandler)nextHandler;
                }
            }

        }
    }
    
    /**
     * Starts a new sub-document with a handler created by the factory.
     * @param tag the tag of the sub-document.
     * @param dhf the factory creating the handler.
     * @exception org.xml.sax.SAXException on XML parsing errors.
     */
    protected void pushHandler(String tag,
                               DocumentHandlerFactory dhf)
        throws
        SAXException
    {
        // The new handler gets startDocument before it is made current. It therefore sees
        // startDocument before its root startElement.
        if (M_xmlReader!=null)
        {
            ContentHandler handler = dhf.createContentHandler();
            handler.startDocument();
            M_currentDocumentHandlers.push(new StringLabel(handler,tag));
            M_currentContentHandler = handler;
            M_currentDocumentTag = tag;
        }
        else
        {
            DocumentHandler handler = dhf.createDocumentHandler();
            handler.startDocument();
            M_currentDocumentHandlers.push(new StringLabel(handler,tag));
            M_currentDocumentHandler = handler;
            M_currentDocumentTag = tag;
        }
    }

    /**
     * Returns an iterator over the finished document handlers of a tag.
     * @return an iterator over the document handlers found for the tag.
     */
    public Iterator getDocumentHandlers(String URI,
                                        String localName,
                                        String qualifiedName)
    {
        // The lookup uses the same keying rule as registration. It never returns null and gives an
        // empty iterator for an unknown tag. The iterator reads the stored list directly.
        List handlers = null;
        if ((URI!=null) && (URI.length()>0) && (localName!=null) && (localName.length()>0))
        {
            handlers = (List)(M_finishedDocumentHandlers.get(localName));
        }
        else if ((qualifiedName!=null) && (qualifiedName.length()>0))
        {
            handlers = (List)(M_finishedDocumentHandlers.get(qualifiedName));
        }
        return ((handlers==null) ? (new ArrayList().iterator()) : handlers.iterator());
    }
    public Iterator getDocumentHandlers(String name)
    {
        return getDocumentHandlers(null,name,name);
    }
    public Iterator getTags()
    {
        // The result lists only tags that had at least one finished sub-document in the last
        // parse.
        return M_finishedDocumentHandlers.keySet().iterator();
    }
    public void parse(Reader reader)
        throws 
        SAXException, 
        IOException
    {
        // This object and the empty resolver are installed on every call, in place of whatever
        // handler and resolver the reader held before.
        if (M_xmlReader!=null)
        {            
            M_xmlReader.setContentHandler(this);
            M_xmlReader.setEntityResolver(createEmptyEntityResolver());
            M_xmlReader.parse(new InputSource(reader));
        }
        else
        {
            M_parser.setDocumentHandler(this);
            M_parser.setEntityResolver(createEmptyEntityResolver());
            M_parser.parse(new InputSource(reader));
        }
    }
    public void removeDocumentHandlerFactory(String  URI,
                                            Collection names)
    {
        if (names!=null)
        {
            Iterator i = names.iterator();
            String name;
            while (i.hasNext())
            {
                name = i.next().toString();
                removeDocumentHandlerFactory(URI,
                                             name,
                                             ((URI!=null) && (URI.length()>0)) ? URI + ":" + name : name);
            }
        }
    }
    public void removeDocumentHandlerFactory(String  URI,
                                             String  localName,
                                             String  qualifiedName)
    {        
        if ((URI!=null) && (URI.length()>0) && (localName!=null) && (localName.length()>0))
        {
            M_knownDocumentFactories.remove(localName);
        }
        else if ((qualifiedName!=null) && (qualifiedName.length()>0))
        {
            M_knownDocumentFactories.remove(qualifiedName);
        }
        
    }
    public void removeDocumentHandlerFactory(String  URI,
                                             String  names[])
    {
        if (names!=null)
        {
            for (int i=0;i<names.length;i++)
            {
                removeDocumentHandlerFactory(URI,
                                             names[i],
                                             ((URI!=null) && (URI.length()>0)) ? URI + ":" + names[i] : names[i]);
            }
        }
    }
    public void removeDocumentHandlerFactory(Collection names)
    {
        removeDocumentHandlerFactory(null,names);
    }
    /**
     * Every key mapped to an equal factory is removed. Stored values are never null, so a null
     * argument removes nothing.
     */
    public void removeDocumentHandlerFactory(DocumentHandlerFactory dhf)
    {
        try
        {
            Iterator iter = M_knownDocumentFactories.entrySet().iterator();
            while (iter.hasNext())
            {
                Map.Entry entry = (Map.Entry)(iter.next());
                if (entry.getValue().equals(dhf))
                {
                    iter.remove();
                }
            }
        }
        catch (Exception ex)
        {
        }
    }
    public void removeDocumentHandlerFactory(String name)
    {
        removeDocumentHandlerFactory(null,name,name);
    }
    public void removeDocumentHandlerFactory(String names[])
    {
        removeDocumentHandlerFactory(null,names);
    }
    // members
    protected Parser M_parser;
    /**
     * The transient fields below hold per-parse state that is reset by startDocument and
     * endDocument.
     */
    protected XMLReader M_xmlReader;
    protected Map M_finishedDocumentHandlers = new HashMap();
    protected Map M_knownDocumentFactories = new HashMap();
    protected transient ContentHandler M_currentContentHandler;
    protected transient DocumentHandler M_currentDocumentHandler;
    protected transient Stack M_currentDocumentHandlers;
    protected transient String M_currentDocumentTag;
}
