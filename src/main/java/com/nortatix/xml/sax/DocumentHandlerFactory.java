package com.nortatix.xml.sax;

import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;

/**
 * A class implementing the DocumentHandlerFactory interface is a class
 * that can generate instances org.xml.sax.DocumentHandler or
 * org.xml.sax.ContentHandler used for parsing XML documents.  Of course,
 * for best performance, the DocumentHandlerFactory should generate
 * a new instance of the DocumentHandler or ContentHandler.
 * @see org.xml.sax.DocumentHandler
 * @see org.xml.sax.ContentHandler
 * @see com.nortatix.xml.sax.MultiDocumentHandler
 */
public interface DocumentHandlerFactory
{
    /**
     * Creates a ContentHandler for parsing an XML document.
     * @return the ContentHandler to use for parsing the document.
     */
    public ContentHandler createContentHandler(); 
    /**
     * Creates a DocumentHandler for parsing an XML document.
     * @return the DocumentHandler to use for parsing the document.
     */
    public DocumentHandler createDocumentHandler();  
}
