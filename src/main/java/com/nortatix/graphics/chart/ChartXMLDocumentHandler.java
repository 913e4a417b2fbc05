/*
 * Parses chart XML into per-tag handler objects and builds a Chart from the first of them. The
 * constructor registers one factory for "data" elements and one for "attributes" elements with the
 * inherited multi-document handler. parse configures whichever SAX2 reader or SAX1 parser the base
 * class holds, makes this object the content handler and reads the stream. getBuffers and
 * getAttributes then look up handlers by those same tag names, and createChart joins the first
 * buffer and the first attributes through ChartFactory.
 */
package com.nortatix.graphics.chart;

import com.nortatix.data.InvalidDataException;
import com.nortatix.xml.sax.MultiDocumentHandler;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;

public class ChartXMLDocumentHandler extends MultiDocumentHandler implements ErrorHandler
{
   /**
    * These tag names serve both as the registration keys in the constructor and as the lookup keys
    * in getBuffers and getAttributes, so they must match.
    */
   private static final String DATATAG = "data";
   private static final String ATTRIBUTETAG = "attributes";

   /**
    * Stored by the constructor and used by the one-argument parse; when it is null, parse falls
    * back to this object as the error handler.
    */
   protected ErrorHandler M_errorHandler = null;

   public ChartXMLDocumentHandler()
   {
      this((URL) null);
   }
   public ChartXMLDocumentHandler(URL context, Map extAttributes)
   {
      this(context, extAttributes, null);
   }
   public ChartXMLDocumentHandler(URL context)
   {
      this(context, (Map)null);
   }
   public ChartXMLDocumentHandler(URL context, Reader reader) throws IOException
   {
      this(context, reader, null);
   }
   /**
    * Parses right away, so a successful constructor call leaves the buffers and attributes ready
    * to read; no external attributes map can be given on this path.
    */
   public ChartXMLDocumentHandler(URL context, Reader reader, ErrorHandler errorHandler) throws IOException
   {
      this(context, (Map)null, errorHandler);
      this.parse(reader);
   }
   public ChartXMLDocumentHandler(URL context, Map extAttributes, ErrorHandler errorHandler)
   {
      ChartXMLDataBufferFactory bufferFactory = new ChartXMLDataBufferFactory(context);
      // A null map is passed straight through when a constructor without a map was used.
      bufferFactory.setAttributesMap(extAttributes);
      this.addDocumentHandlerFactory(null, DATATAG, DATATAG, bufferFactory);
      ChartXMLAttributesFactory attributesFactory = ChartXMLAttributesFactory.createInstance();
      attributesFactory.setURLContext(context);
      this.addDocumentHandlerFactory(null, ATTRIBUTETAG, ATTRIBUTETAG, attributesFactory);
      // Stored last; when the Reader constructor chains here, it runs before that constructor
      // calls parse, so parse can see it.
      M_errorHandler = errorHandler;
   }
   /**
    ** Methods from ErrorHandler.
    **/
   public void error(SAXParseException exception) throws SAXException
   {
      // Rethrowing from all three callbacks, warning included, makes any reported problem stop the
      // parse; parse then wraps it in an IOException.
      SAXParseException spe = exception;
      throw spe;
   }
   public void fatalError(SAXParseException exception) throws SAXException
   {
      SAXParseException spe = exception;
      throw spe;
   }
   public void warning(SAXParseException exception) throws SAXException
   {
      SAXParseException spe = exception;
      throw spe;
   }
   /**
    ** Return the Iterator of ChartXMLAttributes parsed from the XML data.
    **/
   public Iterator getAttributes()
   {
      return this.getDocumentHandlers(ATTRIBUTETAG);
   }
   /**
    ** Return the Iterator of ChartXMLDataBuffer parsed from the XML data.
    **/
   public Iterator getBuffers()
   {
      return this.getDocumentHandlers(DATATAG);
   }
   /**
    ** Return the first DataBuffer in the Iterator.
    **/
   public ChartXMLDataBuffer getFirstDataBuffer()
   {
      Iterator iter = this.getBuffers();
      // Gives null when no data element was handled, so callers must check the result.
      if (iter.hasNext())
      {
         return (ChartXMLDataBuffer) iter.next();
      }
      return null;
   }
   /**
    ** Return the first ChartXMLAttributes in the Iterator.
    **/
   public ChartXMLAttributes getFirstAttributes()
   {
      Iterator iter = this.getAttributes();
      if (iter.hasNext())
      {
         return (ChartXMLAttributes) iter.next();
      }
      return null;
   }
   public Chart createChart() throws ChartException
   {
      // All nulls mean no chart type or content type override, while null width and height are
      // still passed to the attribute setters.
      return this.createChart(null, null, null, null);
   }
   public Chart createChart(Number width, Number height, String chartType, String contentType) throws ChartException
   {
      try
      {
         ChartXMLAttributes chartAttributes = this.getFirstAttributes();
         // The given size and any overrides are written into the first attributes object, so these
         // changes persist on the handler returned by getFirstAttributes.
         chartAttributes.setWidth(width, true);
         chartAttributes.setHeight(height, true);
         if (chartType != null)
         {
            chartAttributes.setChartType(chartType);
         }
         if (contentType != null)
         {
            chartAttributes.setContentType(contentType);
         }
         ChartXMLDataBuffer dataBuffer = this.getFirstDataBuffer();
         ChartData chartData = new ChartData(dataBuffer);
         ChartFactory factory = ChartFactory.getFactory();
         return factory.createChart(chartData, chartAttributes);
      }
      catch (InvalidDataException ide)
      {
         // Only InvalidDataException is turned into a ChartException here; other runtime failures
         // pass through unchanged.
         throw new ChartException("ChartXMLDocumentHandler:creatChart:" + ide);
      }
   }
   /**
    ** Override for the parse method of the MultiDocumentHandler and set an 
    **   M_errorHandler that was passed into the constructor.
    **/
   public void parse(Reader reader) throws IOException
   {
      // Routes through the two-argument form so that the constructor's handler, or this object
      // when that is null, receives parse errors.
      this.parse(reader, M_errorHandler);
   }
   public void parse(Reader reader, ErrorHandler errorHandler) throws IOException
   {
      try
      {
         // The SAX2 reader is tried first; the SAX1 parser is used only when the reader field is
         // null.
         if (M_xmlReader != null)
         {
            // do not resolve external general or parameter entities or external DTDs:
            try
            {
               M_xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            }
            catch (SAXNotRecognizedException egnre)
            {
               // it's okay to ignore this.
            }
            catch (SAXNotSupportedException egnse)
            {
               // it's okay to ignore this too.
            }
            try
            {
               M_xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (SAXNotRecognizedException epnre)
            {
               // it's okay to ignore this.
            }
            catch (SAXNotSupportedException epnse)
            {
               // it's okay to ignore this too.
            }
            try
            {
               M_xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            }
            catch (SAXNotRecognizedException ednre)
            {
               // it's okay to ignore this.
            }
            catch (SAXNotSupportedException ednse)
            {
               // it's okay to ignore this too.
            }
            // Every entity the parser asks for resolves to an empty document, so no external
            // content is read even when a feature above cannot be switched off.
            M_xmlReader.setEntityResolver(createEntityResolver());
            // turn on DTD/XML Schema validation:
            try
            {
               // If the schema feature is refused, the general validation and namespace features
               // below are skipped as well, but parsing still continues without them.
               M_xmlReader.setFeature("http://apache.org/xml/features/validation/schema", true);
               try
               {
                  M_xmlReader.setFeature("http://apache.org/xml/features/validation/dynamic", true);
               }
               catch (SAXNotRecognizedException saxnre)
               {
                  // it's okay to ignore this.
               }
               catch (SAXNotSupportedException saxnse)
               {
                  // it's okay to ignore this too.
               }
               M_xmlReader.setFeature("http://xml.org/sax/features/validation", true);
               M_xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
            }
            catch (SAXNotRecognizedException nre)
            {
               // if this is thrown then the remaining features are not set.
            }
            catch (SAXNotSupportedException nse)
            {
               // if this is thrown then the remaining features are not set.
            }
            // This must be set on every call, since the reader could have been given another
            // content handler between parses.
            M_xmlReader.setContentHandler(this);
            if (errorHandler != null)
            {
               M_xmlReader.setErrorHandler(errorHandler);
            }
            else  // make sure that this handler gets the errors.
            {
               M_xmlReader.setErrorHandler(this);
            }
            M_xmlReader.parse(new InputSource(reader));
         }
         else if (M_parser != null)
         {
            M_parser.setDocumentHandler(this);
            M_parser.setEntityResolver(createEntityResolver());
            if (errorHandler != null)
            {
               M_parser.setErrorHandler(errorHandler);
            }
            else  // make sure that this handler gets the errors.
            {
               M_parser.setErrorHandler(this);
            }
            M_parser.parse(new InputSource(reader));
         }
         else  // no Parser at all available.
         {
            // Thrown inside the try so it reaches the caller as an IOException like any other
            // failure.
            throw new SAXException("Neither SAX2 compliant XMLReader nor SAX1 compliant Parser was available for parsing.");
         }         
      }
      catch (Exception e)
      {
         // Every failure, including a SAXParseException rethrown by the error callbacks, is
         // printed and then rethrown as an IOException that carries only its text.
         e.printStackTrace();
         throw new IOException(e.toString());
      }
   }
   private static EntityResolver createEntityResolver()
   {
      return new EntityResolver()
      {
         public InputSource resolveEntity(String publicId, String systemId)
         {
            // A fresh empty reader is created for each call, because an InputSource wrapping a
            // Reader can be consumed only once.
            return new InputSource(new StringReader(""));
         }
      };
   }
}
