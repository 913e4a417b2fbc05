/*
 * Builds chart attribute settings from an XML document by acting as its own SAX handler. The
 * Reader constructor parses the input, and the parser calls back into startElement, characters and
 * endElement, which look the element name up in TAGS and dispatch to one start or end method per
 * element. Start methods read attributes into render attributes, axes, markers, legends and paint
 * or shape scales, and end methods attach what was built to the enclosing plot, axes or chart.
 * Transient fields, stacks and flags carry the state of open series and renderings between
 * callbacks, and startDocument must run first because it creates those stacks. The result can be
 * written back as XML and copied shallowly or deeply.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.core.Index;
import com.nortatix.core.InvalidParameterException;
import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;
import com.nortatix.core.Wrapper;
import com.nortatix.data.DoubleType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.SimpleNumberValue;
import com.nortatix.data.Type;
import com.nortatix.graphics.BoxModelAttributes;
import com.nortatix.graphics.PaintScale;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.ShapeScale;
import com.nortatix.graphics.data.FontType;
import com.nortatix.graphics.data.PaintType;
import com.nortatix.graphics.data.ShapeType;
import com.nortatix.graphics.data.StrokeType;
import com.nortatix.util.Units;
import com.nortatix.xml.sax.SAXAttributes;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Implements both the SAX 2 ContentHandler and the SAX 1 DocumentHandler so that either kind of
 * parser can drive it. The SAX 1 entry points near the middle of the class wrap their arguments
 * and forward to the SAX 2 methods, so all parsing logic lives in one place.
 */
public class ChartXMLAttributes extends ChartObjectAttributes implements ContentHandler, DocumentHandler
{
  /******************************************
   * Index constants into TAGS              *
   ******************************************/

  // Root tags
  public static final int ATTRIBUTES      =  0;

  /**
   * Element names with start or end handlers. Each constant is the position of its name in TAGS,
   * so the int returned by INDEXES.index can be switched on directly against these constants.
   */
  public static final int IMAGE           =  1;
  public static final int AREA            =  2;
  public static final int PLOT            =  3;
  public static final int RENDERING       =  4;
  public static final int AXES            =  5;
  public static final int AXIS            =  6;
  public static final int MARKER          =  7;
  public static final int LEGEND          =  8;

  // Attribute names
  public static final int WIDTH           =  9;
  /**
   * From here on the constants mostly name attributes, though some, such as annotation, attr,
   * text, series and the scale and point names further down, are elements too. Each value must
   * equal the position of its spelling in TAGS, or the switches will match the wrong name.
   */
  public static final int HEIGHT          = 10;
  public static final int RESOLUTION      = 11;
  public static final int CONTENTTYPE     = 12;
  public static final int IMAGEPARAMS     = 13;
  public static final int ANTIALIASMODE   = 14;
  public static final int ALIGNMENT       = 15;
  public static final int COLOR           = 16;
  public static final int FONT            = 17;
  public static final int PAINT           = 18;
  public static final int SHAPE           = 19;
  public static final int STROKE          = 20;
  public static final int POINTCOLOR      = 21;
  public static final int POINTPAINT      = 22;
  public static final int POINTSHAPE      = 23;
  public static final int POINTSTROKE     = 24;
  public static final int LINECOLOR       = 25;
  public static final int LINEPAINT       = 26;
  public static final int LINESTROKE      = 27;
  public static final int OPPOSITE        = 28;
  public static final int REVERSED        = 29;
  public static final int SILENT          = 30;
  public static final int POSITION        = 31;
  public static final int GRIDCOLOR       = 32;
  public static final int GRIDLINES       = 33;
  public static final int GRIDSTROKE      = 34;
  public static final int GAP             = 35;
  public static final int OFFSET          = 36;
  public static final int AXISALIGNMENT   = 37;
  public static final int AXISCOLOR       = 38;
  public static final int AXISFONT        = 39;
  public static final int AXISSHAPE       = 40;
  public static final int AXISSTROKE      = 41;
  public static final int TITLEALIGNMENT  = 42;
  public static final int TITLECOLOR      = 43;
  public static final int TITLEFONT       = 44;
  public static final int TITLEOFFSET     = 45;
  public static final int TITLEPAINT      = 46;
  public static final int TITLEROTATION   = 47;
  public static final int TITLETEXT       = 48;
  public static final int LABELALIGNMENT  = 49;
  public static final int LABELCOLOR      = 50;
  public static final int LABELFONT       = 51;
  public static final int LABELFORMAT     = 52;
  public static final int LABELOFFSET     = 53;
  public static final int LABELPAINT      = 54;
  public static final int LABELROTATION   = 55;
  public static final int LABELSTROKE     = 56;
  public static final int LABELTEXT       = 57;
  public static final int TICCOLOR        = 58;
  public static final int TICSTROKE       = 59;
  public static final int BACKCOLOR       = 60;
  public static final int BACKFONT        = 61;
  public static final int BACKPAINT       = 62;
  public static final int BACKSHAPE       = 63;
  public static final int BACKSTROKE      = 64;
  public static final int ID              = 65;
  public static final int GROUP           = 66;
  public static final int DATAGROUP       = 67;
  public static final int ANGLE           = 68;
  public static final int MIN             = 69;
  public static final int MAX             = 70;
  public static final int STEP            = 71;
  public static final int CHARTTYPE       = 72;
  public static final int LOCALE          = 73;
  public static final int URLCONTEXT      = 74;
  public static final int DATAFORMAT      = 75;
  public static final int VALUEFORMAT     = 76;
  public static final int CUMULATIVE      = 77;
  public static final int HIDDEN          = 78;
  public static final int MINSIZE         = 79;
  public static final int MAXSIZE         = 80;
  public static final int MINCOLOR        = 81;
  public static final int MAXCOLOR        = 82;
  public static final int MINPAINT        = 83;
  public static final int MAXPAINT        = 84;
  public static final int ENCLOSE         = 85;
  public static final int VALUECOLOR      = 86;
  public static final int VALUEFONT       = 87;
  public static final int VALUEPAINT      = 88;
  public static final int VALUEALIGNMENT  = 89;
  public static final int VALUESTROKE     = 90;
  public static final int MARKEROFFSET    = 91;
  public static final int MARGIN          = 92;
  public static final int LIGHTING        = 93;
  public static final int DIRECTIONAL     = 94;
  public static final int LINESMOOTHNESS  = 95;
  public static final int ANNOTATION      = 96;
  public static final int ATTR            = 97;
  public static final int NAME            = 98;
  public static final int VALUE           = 99;
  public static final int TEXT            = 100;
  public static final int HREF            = 101;
  public static final int MULTISERIESMODE = 102;
  public static final int NAMESPACE       = 103;
  public static final int VIEWPORT        = 104;
  public static final int SERIES          = 105;
  public static final int SUBCHARTTYPE    = 106;
  public static final int LIGHTCOLOR      = 107;
  public static final int LEGENDALIGNMENT = 108;
  public static final int LEGENDTYPE      = 109;
  public static final int PAINTSCALE      = 110;
  public static final int PAINTPOINT      = 111;
  public static final int INTERPOLATIONMODE      = 112;
  public static final int COLORSCALE      = 113;
  public static final int COLORPOINT      = 114;
  public static final int SHAPESCALE      = 115;
  public static final int SHAPEPOINT      = 116;
  public static final int MINSHAPE        = 117;
  public static final int LEGENDFORMAT    = 118;
  public static final int LINEALIGNMENT   = 119;
  public static final int ORIENTATION     = 120;
  public static final int POSITIONTYPE    = 121;

  /**
   * Position i holds the spelling of the name whose constant is i. INDEXES is built from this
   * array, and code such as TAGS[MARGIN], TAGS[POSITION] or TAGS[CUMULATIVE] reads attribute names
   * straight from it, so inserting or moving an entry shifts every constant after it. Those direct
   * reads pass this exact mixed-case spelling to AttributeList.getValue.
   */
  protected static final String[] TAGS =
  {
    "attributes",
    // The following must not be reordered
    "image",
    "area",
    "plot",
    "rendering",
    "axes",
    "axis",
    "marker",
    "legend",
    "width",
    "height",
    "resolution",
    "contentType",
    "imageParams",
    "antiAliasMode",
    "alignment",
    "color",
    "font",
    "paint",
    "shape",
    "stroke",
    "pointColor",
    "pointPaint",
    "pointShape",
    "pointStroke",
    "lineColor",
    "linePaint",
    "lineStroke",
    "opposite",
    "reversed",
    "silent",
    "position",
    "gridColor",
    "gridLines",
    "gridStroke",
    "gap",
    "offset",
    "axisAlignment",
    "axisColor",
    "axisFont",
    "axisShape",
    "axisStroke",
    "titleAlignment",
    "titleColor",
    "titleFont",
    "titleOffset",
    "titlePaint",
    "titleRotation",
    "titleText",
    "labelAlignment",
    "labelColor",
    "labelFont",
    "labelFormat",
    "labelOffset",
    "labelPaint",
    "labelRotation",
    "labelStroke",
    "labelText",
    "ticColor",
    "ticStroke",
    "backColor",
    "backFont",
    "backPaint",
    "backShape",
    "backStroke",
    "id",
    "group",
    "dataGroup",
    "angle",
    "min",
    "max",
    "step",
    "chartType",
    "locale",
    "urlContext",
    "dataFormat",
    "valueFormat",
    "cumulative",
    "hidden",
    "minSize",
    "maxSize",
    "minColor",
    "maxColor",
    "minPaint",
    "maxPaint",
    "enclose",
    "valueColor",
    "valueFont",
    "valuePaint",
    "valueAlignment",
    "valueStroke",
    "markerOffset",
    "margin",
    "lighting",
    "directional",
    "lineSmoothness",
    "annotation",
    "attr",
    "name",
    "value",
    "text",
    "href",
    "multiseriesMode",
    "namespace",
    "viewport",
    "series",
    "subChartType",
    "lightColor",
    "legendAlignment",
    "legendType",
    "paintScale",
    "paintPoint",
    "interpolationMode",
    "colorScale",
    "colorPoint",
    "shapeScale",
    "shapePoint",
    "minShape",
    "legendFormat",
    "lineAlignment",
    "orientation",
    "positionType"

  };

  /**
   * Name-to-position lookup over TAGS. Every dispatcher lowercases the element or attribute name
   * before calling index. A name with no entry surfaces as NotFoundException, which each caller
   * catches, so unknown elements and attributes do not stop the parse.
   */
  private static final Index INDEXES = new Index(TAGS, 0, true);

  /**
   * getDim uses the position of a character in this string as the dimension number: x gives 0, y
   * gives 1, z gives 2.
   */
  private static final String XYZ = "xyz";
  /**
   * Position of the border bounding boxes
   */
  public static final String TOP = "Top";
  /**
   * These side names are appended to the area name and come before the property suffix in
   * getBoxModelAttributes; for example, "margin" + RIGHT + "" gives the attribute name
   * marginRight.
   */
  public static final String RIGHT = "Right";
  public static final String BOTTOM = "Bottom";
  public static final String LEFT = "Left";

  /**
   * Owned by this instance and recreated by startDocument. startAttributes calls setFormat with the
   * document's locale, and that changes how numbers are read for the rest of that parse.
   */
  private transient DoubleType M_doubleType = new DoubleType();

  // Chart type as given in the XML
  private String M_xmlChartType;

  public static final boolean DEBUG = false;

  /**
   * Produces an empty instance whose settings are filled in later by subclass code or by a parse;
   * no URL context is set here.
   */
  protected ChartXMLAttributes()
  {
    super();
  }

  /**
   * The context stored here is the one that later calls pass as getURLContext() to
   * PaintType.createPaint and PaintType.createColor when paint values are read.
   */
  ChartXMLAttributes(URL context)
  {
    super();
    setURLContext(context);
  }

  /**
   * Copy constructor used by clone with deep set to false and by dup with deep set to true; the
   * deep flag only reaches the superclass copy. The XML chart type string is shared, which is
   * harmless because strings are immutable. None of the transient parser state is copied, so a
   * copy starts with no open element.
   */
  protected ChartXMLAttributes(ChartXMLAttributes ca, boolean deep)
  {
    super(ca, deep);
    M_xmlChartType = ca.M_xmlChartType;
  }

  /**
   * Parses the whole document during construction. The context is set first so that paint values
   * met during the parse see it. Any failure, whether from parser setup, the SAX parse itself or a
   * SAXException thrown by a handler below, is rethrown as an IOException whose message is the
   * cause's toString, so callers do not receive the original exception type.
   */
  public ChartXMLAttributes(Reader reader, URL context) throws IOException
  {
    super();
    try
    {
      setURLContext(context);
      // A new factory is created for each parse, so the feature settings below apply only to this
      // document.
      SAXParserFactory spf = SAXParserFactory.newInstance();
      try
      {
        // External general and parameter entities are switched off so the document does not load
        // outside content during the parse. A parser that rejects these feature names throws, and
        // the catch lets parsing continue without them.
        spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
        spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (Exception fe)
      {
        ; // Features not supported by this parser
      }
      SAXParser sp = spf.newSAXParser();
      XMLReader xmlReader = null;
      Parser parser = null;
      try
      {
        // The SAX 2 reader is preferred. Only when getXMLReader throws SAXException does the code
        // use the SAX 1 parser, which calls the DocumentHandler methods instead of the
        // ContentHandler ones.
        xmlReader = sp.getXMLReader();
      }
      catch (SAXException saxe)
      {
        // Fall back to the SAX 1 parser
        parser = sp.getParser();
      }
      // Exactly one of xmlReader and parser is non-null at this point. Each path registers this
      // object as the handler, so every callback during the parse lands in the methods below.
      if (xmlReader != null)
      {
        xmlReader.setContentHandler(this);
        xmlReader.parse(new InputSource(reader));
      }
      else
      {
        parser.setDocumentHandler(this);
        parser.parse(new InputSource(reader));
      }

    }
    catch (Exception e)
    {
      throw new IOException(e.toString());
    }
  }

  /**
   * Shallow copy through the copy constructor, which returns this class rather than the
   * superclass.
   */
  public Object clone()
  {
    return new ChartXMLAttributes(this, false);
  }

  /**
   * Deep counterpart of clone, using the same copy constructor with deep set to true.
   */
  public Dupable dup()
  {
    return new ChartXMLAttributes(this, true);
  }

  /**
   * Shared closing handler for both SAX versions. The name is the local name when both a namespace
   * URI and a local name are present, and the qualified name otherwise, which is what the SAX 1
   * bridge supplies in both slots. Only elements that built state at their start have a case here;
   * others, such as image or legend, need nothing at close. Every exception, including a
   * NotFoundException for an unknown element name, is printed and swallowed, so a failure while
   * closing an element never stops the parse.
   */
  public void endElement(String namespaceURI, String localName, String qualifiedName) throws org.xml.sax.SAXException
  {
    String name = "";
    if (namespaceURI != null && namespaceURI.length()>0 && localName != null && localName.length()>0)
      name = localName;
    else if (qualifiedName != null && qualifiedName.length()>0)
      name = qualifiedName;
    try
    {
      switch (INDEXES.index(name.toLowerCase()))
      {
        case ATTRIBUTES:
          endAttributes();
          break;
        case AXES:
          endAxes();
          break;
        case AXIS:
          endAxis();
          break;
        case PLOT:
          endPlot();
          break;
        case RENDERING:
          endRendering();
          break;
        case SERIES:
          endSeries();
          break;
        // A text element closes into the buffer chosen at its start, because startElement made the
        // same series-or-rendering test. The flags cannot change between the two calls, since a
        // text element holds no nested series or rendering.
        case TEXT:
          if (!insideSeries && !insideRendering)
            endPlotText();
          else
            endText();
          break;
        case COLORSCALE:
          endColorScale();
          break;
        case PAINTSCALE:
          endPaintScale();
          break;
        case SHAPESCALE:
          endShapeScale();
          break;
      }
    }
    catch (Exception nfe)
    {
      nfe.printStackTrace();
    }
  }

  public void endPrefixMapping(String prefix) throws org.xml.sax.SAXException {}

  public void skippedEntity(String name) throws org.xml.sax.SAXException {}

  public void setDocumentLocator(org.xml.sax.Locator locator) {}

  /**
   * No-op hook for the directional element; a subclass can override it to read that element's
   * attributes.
   */
  protected void startDirectional(AttributeList attributeList) throws SAXException {}

  /**
   * Resets per-parse state before any element arrives. It clears the open axes and axis, creates
   * the four stacks fresh, empties the inherited axes list, and makes a new number type so a
   * locale from an earlier document no longer applies. The rendering and series handlers push onto
   * and pop from these stacks, so they depend on this method having run first.
   */
  public void startDocument() throws org.xml.sax.SAXException
  {
    M_currentAxes = null;
    M_currentAxis = null;
    M_propertiesStack = new Stack();
    M_seriesPropertiesStack = new Stack();
    M_renderingStack = new Stack();
    M_seriesStack    = new Stack();
    M_axes.clear();
    M_doubleType = new DoubleType();
  }

  /**
   * Shared opening handler for both SAX versions. The SAX 2 attributes are wrapped as a SAX 1
   * AttributeList so each start method takes a single attribute type. Only the NotFoundException
   * from the name lookup is caught here; a SAXException raised by a start method, for example for
   * a missing mandatory attribute, propagates to the parser and ends the parse.
   */
  public void startElement(String namespaceURI, String localName, String qualifiedName,
                           Attributes atts) throws org.xml.sax.SAXException
  {
    String name = "";
    if (namespaceURI != null && namespaceURI.length()>0 && localName != null && localName.length()>0)
      name = localName;
    else if (qualifiedName != null && qualifiedName.length()>0)
      name = qualifiedName;
    AttributeList attributeList = new SAXAttributes(atts);
    try
    {
      switch (INDEXES.index(name.toLowerCase()))
      {
        case ATTRIBUTES:
          startAttributes(attributeList);
          break;
        case IMAGE:
          startImage(attributeList);
          break;
        case AREA:
          startArea(attributeList);
          break;
        case PLOT:
          startPlot(attributeList);
          break;
        case RENDERING:
          startRendering(attributeList);
          break;
        case AXES:
          startAxes(attributeList);
          break;
        case AXIS:
          startAxis(attributeList);
          break;
        case MARKER:
          startMarker(attributeList);
          break;
        case LEGEND:
          startLegend(attributeList);
          break;
        case LIGHTING:
          startLighting(attributeList);
          break;
        case DIRECTIONAL:
          startDirectional(attributeList);
          break;
        case SERIES:
          startSeries(attributeList);
          break;
        // attr, annotation and text serve both the plot and the series or rendering levels.
        // Outside any series or rendering they go to the plot's own properties; inside either one
        // they go to the innermost series or rendering. For example, an attr with name k directly
        // under plot is stored in the plot properties, while the same attr inside a series is
        // stored in that series' properties.
        case ATTR:
          if (!insideSeries && !insideRendering)
            startPlotAttr(attributeList);
          else
            startAttr(attributeList);
          break;
        case ANNOTATION:
          if (!insideSeries && !insideRendering)
            startPlotAnnotation(attributeList);
          else
            startAnnotation(attributeList);
          break;
        case TEXT:
          if (!insideSeries && !insideRendering)
            startPlotText(attributeList);
          else
            startText(attributeList);
          break;
        case COLORSCALE:
          startColorScale(attributeList);
          break;
        case COLORPOINT:
          startColorPoint(attributeList);
          break;
        case PAINTSCALE:
          startPaintScale(attributeList);
          break;
        case PAINTPOINT:
          startPaintPoint(attributeList);
          break;
        case SHAPESCALE:
          startShapeScale(attributeList);
          break;
        case SHAPEPOINT:
          startShapePoint(attributeList);
          break;
      }
    }
    catch (NotFoundException nfe)
    {
      ; // Let it pass
    }
  }

  public void startPrefixMapping(String prefix, String uri) throws org.xml.sax.SAXException {}

  // All characters passed by this API may not be reported in a single invocation of this method.
  // When a block of character has interleaved markup, the SAX parser must separate the characters
  // into contiguous blocks by sending multiple calls to this method.
  public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException
  {
    try
    {
      // Text is routed by the same flags startElement used for the text element. A buffer is
      // non-null only between a text element's start and its end, so character data found anywhere
      // else, such as whitespace between elements, is dropped.
      if (!insideSeries && !insideRendering)
      {
        if (M_currentPlotBuffer != null)
          M_currentPlotBuffer.append(ch, start, length);
      }
      else
      {
        if (M_currentBuffer != null)
          M_currentBuffer.append(ch, start, length);
      }
    }
    catch (Throwable th)
    {
      // Any failure is printed and rethrown as a SAXException. That ends the parse and reaches the
      // Reader constructor as an IOException.
      th.printStackTrace();
      throw new SAXException(Strings.toString(th));
    }
  }

  /**
   * Releases the properties and rendering stacks; startDocument creates new ones before the next
   * parse.
   */
  public void endDocument() throws org.xml.sax.SAXException
  {
    M_propertiesStack = null;
    M_renderingStack = null;
  }

  public void ignorableWhitespace(char[] ch, int start, int length) throws org.xml.sax.SAXException {}

  // SAX 1 DocumentHandler interface
  public void processingInstruction(String target, String data) throws org.xml.sax.SAXException {}

  /**
   * SAX 1 supplies only one name, so it is passed as both the local and the qualified name with a
   * null namespace; endElement then takes the qualified-name branch.
   */
  public void endElement(String name) throws SAXException
  {
    endElement(null, name, name);
  }

  /**
   * Wraps the SAX 1 list into the SAX 2 view that startElement expects, and startElement wraps it
   * back into an AttributeList.
   */
  public void startElement(String name, AttributeList attributeList) throws SAXException
  {
    startElement(null, name, name, new SAXAttributes(attributeList));
  }


  /********* ATTRIBUTES ***********/


  protected void endAttributes() throws SAXException
  {
    // Runs when the root element closes. If no series gave the plot any channel attributes, the
    // top-level renderings collected in M_renderingChannelAttributes become the plot's channels
    // instead; if the plot already has channels, the collected renderings are not used. For
    // example, a document with two top-level renderings and no series gives the plot those two
    // channels.
    PlotRenderAttributes plot = getPlot();
    Map channelAttributes     = plot.getChannelAttributes();
    if ((channelAttributes == null || channelAttributes.keySet().size()==0) && M_renderingChannelAttributes != null)
    {
      for (int i=0; i<M_renderingChannelAttributes.size(); i++)
        plot.addChannelAttributes((ChannelAttributes)M_renderingChannelAttributes.get(i));
    }
    // setDefaults runs on each axes' plot only after the chart plot's channels are settled, so
    // every call sees the channels added just above.
    Iterator i = (getAxes()).iterator();
    while (i.hasNext())
    {
      ChartAxes axes = (ChartAxes)i.next();
      axes.getPlot().setDefaults(plot);
    }
    // Cleared so that renderings from this document are not reused by a later parse.
    M_renderingChannelAttributes = null;
  }


  /** print Plot and axes' channel attributes for debugging*/
  public static void printChannelAttributes(ChartXMLAttributes atts)
  {
    System.err.println("\n");
    try
    {
      // Prints the chart plot's channels first, then the channels of each axes' plot under a
      // numbered heading starting at Axes0, all to standard error. Any exception met while walking
      // them is printed rather than thrown.
      System.err.println("<plot> <series> : ");
      subPrintCA(atts.getPlot().getChannelAttributes(),"");
      int index = 0;
      Iterator i = (atts.getAxes()).iterator();
      while (i.hasNext())
      {
        System.err.println("Axes"+index);
        ChartAxes axes = (ChartAxes)i.next();
        subPrintCA(axes.getPlot().getChannelAttributes(),"");
        index++;
      }
    }
    catch (Exception e)
    {
      System.err.println(""+e);
      e.printStackTrace();
    }
    System.err.println("\n");
  }

  /**
   * Prints each channel together with the ID of its defaults, then recurses into its sub-channels
   * with two more dashes of indent. A top-level channel prints with no prefix, its sub-channels
   * with "--", and theirs with "----". Sub-channels are re-keyed by ID into a map for the
   * recursive call, so when two sibling sub-channels share an ID, only the later one is printed.
   */
  public static void subPrintCA(Map channelAttributes, String padding)
  {
    if (channelAttributes == null || channelAttributes.keySet().size()==0)
      return;


    Iterator keySetIterator = channelAttributes.keySet().iterator();
    while(keySetIterator.hasNext()){
      Object nextKey = keySetIterator.next();
      ChannelAttributes nextAttribute = (ChannelAttributes)channelAttributes.get(nextKey);
      // Stays empty when a channel has no defaults; the printed defaults object then shows as
      // null.
      String defaultsID = "";
      if (nextAttribute.getDefaults() != null)
        defaultsID = nextAttribute.getDefaults().getID();
      System.err.println(padding+nextKey+":"+nextAttribute+"\n(defaults to "+defaultsID+":"+nextAttribute.getDefaults()+")\n");
      ChannelAttributes[] caArray = nextAttribute.getSubChannels();
      if (caArray != null)
      {
        HashMap caMap = new HashMap();
        for (int i=0; i<caArray.length; i++)
          caMap.put(caArray[i].getID(), caArray[i]);
        subPrintCA(caMap,"--"+padding);
      }
    }
  }

  protected void endAxes() throws SAXException
  {
    // Clearing the open axes lets a following axes element start, and it makes later plot and
    // series elements attach to the chart's own plot again.
    M_currentAxes = null;
  }

  protected void endAxis() throws SAXException
  {
    // Clearing the open axis lets a following axis element start; a marker placed after this point
    // is refused until another axis opens.
    M_currentAxis = null;
  }

  protected void endColorScale() throws SAXException
  {
    // A scale inside an open series or rendering belongs to that element's render attributes;
    // otherwise it goes to the plot's render attributes. Nulling the field afterwards is what
    // allows the next colorScale, because startColorScale rejects a scale that is still open.
    if (M_currentRenderAttributes != null)
      ((PlotRenderAttributes)M_currentRenderAttributes).setColorScale(M_currentColorScale);
    else
      ((PlotRenderAttributes)M_currentPlotRenderAttributes).setColorScale(M_currentColorScale);
    M_currentColorScale = null;
  }

  protected void endPaintScale() throws SAXException
  {
    // Uses the same target choice as endColorScale, applied to the paint scale.
    if (M_currentRenderAttributes != null)
      ((PlotRenderAttributes)M_currentRenderAttributes).setPaintScale(M_currentPaintScale);
    else
      ((PlotRenderAttributes)M_currentPlotRenderAttributes).setPaintScale(M_currentPaintScale);
    M_currentPaintScale = null;
  }

  protected void endPlot() throws SAXException
  {
    // Hands the plot-level attr, annotation and text properties to the plot's render attributes.
    // It then clears the plot state, so that attr, annotation and text found outside a plot no
    // longer land in these properties.
    try
    {
      ((DataRenderAttributes)M_currentPlotRenderAttributes).setAnnotationAttributes(M_currentPlotProperties);
      M_currentPlotRenderAttributes = null;
      M_currentPlotProperties = null;
      insidePlot = false;
    }
    catch(Exception e)
    {
      System.err.println("end plot exception");
      e.printStackTrace();
      System.err.println(""+e);
    }
  }

  /**
   * Closes a rendering by turning its saved id, group, name, flags, render attributes and
   * collected sub-channels into one ChannelAttributes. Trace for a rendering a containing a
   * rendering b: closing b finds a on the stack, so b becomes a's first sub-channel and a's state
   * is restored. Closing a then finds the stack empty, so a, now holding b, is stored as a
   * top-level rendering channel and all rendering state is cleared.
   */
  protected void endRendering() throws SAXException
  {
    ((DataRenderAttributes)M_currentRenderAttributes).setAnnotationAttributes(M_currentProperties);
    // The list of nested channels becomes an array only when it is non-empty, so a rendering
    // without nested renderings passes null sub-channels rather than an empty array.
    ChannelAttributes[] subChannelAttributes = null;
    if (M_renderingSubChannels!=null && M_renderingSubChannels.size()>0)
    {
      int maxi = M_renderingSubChannels.size();
      subChannelAttributes = new ChannelAttributes[maxi];
      for (int i=0; i<maxi; i++)
        subChannelAttributes[i] = (ChannelAttributes) M_renderingSubChannels.get(i);
    }

    ChannelAttributes channelAttributes = new ChannelAttributes(M_renderingDataId,
      M_renderingDataGroup,M_renderingDataName,
      (PlotRenderAttributes)M_currentRenderAttributes,
      M_renderingDataCumulative, M_renderingDataHidden,subChannelAttributes,
      null,null);
    // An empty stack means this was the outermost rendering. Its channel is kept until the root
    // element closes, where endAttributes may hand it to the plot.
    if (M_renderingStack.empty())
    {
      // Store data channel attributes
      if (M_renderingChannelAttributes == null)
        M_renderingChannelAttributes = new ArrayList();
      M_renderingChannelAttributes.add(channelAttributes);

      M_renderingDataId = null;
      M_renderingDataGroup = null;
      M_renderingDataName = null;
      M_renderingDataCumulative = null;
      M_renderingDataHidden = null;
      M_currentRenderAttributes = null;
      M_renderingSubChannels = null;
      M_currentProperties = null;
    }
    else
    {
      // A non-empty stack means an enclosing rendering is still open. Its state, saved by
      // startRendering, is restored, and this channel is appended to its sub-channel list, which
      // is created here if it had none. The enclosing rendering's properties come back from
      // M_propertiesStack, which startRendering pushes in step with the holder.
      RenderingDataHolder renderingDataHolder =  (RenderingDataHolder) M_renderingStack.pop();
      M_renderingDataId = renderingDataHolder.getID();
      M_renderingDataGroup = renderingDataHolder.getGroup();
      M_renderingDataName = renderingDataHolder.getName();
      M_currentRenderAttributes = renderingDataHolder.getRender();
      M_renderingDataCumulative = renderingDataHolder.isCumulative();
      M_renderingDataHidden = renderingDataHolder.isHidden();
      M_renderingSubChannels = renderingDataHolder.getSubChannels();
      if (M_renderingSubChannels == null)
        M_renderingSubChannels = new ArrayList();
      M_renderingSubChannels.add(channelAttributes);
      M_currentProperties = (Properties)((Wrapper)M_propertiesStack.pop()).getObject();
    }
    // Stays set while an enclosing rendering is still open.
    insideRendering = M_renderingDataId != null;
  }


  /**
   * Follows the same nesting scheme as endRendering, but uses the series stack and series fields.
   * The outermost series is added at once as a channel of the open axes' plot, or of the chart
   * plot when no axes is open, and nested series become sub-channels of their parent. Any
   * exception inside is printed and swallowed, after which insideSeries is recomputed from
   * whatever series id remains.
   */
  protected void endSeries() throws SAXException
  {
    try
    {
      ((DataRenderAttributes)M_currentRenderAttributes).setAnnotationAttributes(M_currentProperties);
      ChannelAttributes[] subChannelAttributes = null;
      if (M_seriesSubChannels!=null && M_seriesSubChannels.size()>0)
      {
        int maxi = M_seriesSubChannels.size();
        subChannelAttributes = new ChannelAttributes[maxi];
        for (int i=0; i<maxi; i++)
          subChannelAttributes[i] = (ChannelAttributes) M_seriesSubChannels.get(i);
      }
      ChannelAttributes channelAttributes = new ChannelAttributes(M_seriesDataId,
        M_seriesDataGroup,M_seriesDataName,
        (PlotRenderAttributes)M_currentRenderAttributes,
        M_seriesDataCumulative, M_seriesDataHidden,subChannelAttributes,
        null,null);
      if (M_seriesStack.empty())
      {
        // Store data channel attributes
        if (M_currentAxes == null)
          getPlot().addChannelAttributes(channelAttributes);
        else
          M_currentAxes.getPlot().addChannelAttributes(channelAttributes);

        M_seriesDataId = null;
        M_seriesDataGroup = null;
        M_seriesDataName = null;
        M_seriesDataCumulative = null;
        M_seriesDataHidden = null;
        M_currentRenderAttributes = null;
        M_seriesSubChannels = null;
        M_currentProperties = null;
      }
      else
      {
        SeriesDataHolder seriesDataHolder =  (SeriesDataHolder) M_seriesStack.pop();
        M_seriesDataId = seriesDataHolder.getID();
        M_seriesDataGroup = seriesDataHolder.getGroup();
        M_seriesDataName = seriesDataHolder.getName();
        M_currentRenderAttributes = seriesDataHolder.getRender();
        M_seriesDataCumulative = seriesDataHolder.isCumulative();
        M_seriesDataHidden = seriesDataHolder.isHidden();
        M_seriesSubChannels = seriesDataHolder.getSubChannels();
        if (M_seriesSubChannels == null)
          M_seriesSubChannels = new ArrayList();
        M_seriesSubChannels.add(channelAttributes);
        // The enclosing series' properties are popped from the series properties stack, not the
        // rendering one, so series and rendering nesting never disturb each other.
        M_currentProperties = (Properties)((Wrapper)M_seriesPropertiesStack.pop()).getObject();
      }
    }
    catch (Exception e)
    {
      System.err.println(""+e);
      e.printStackTrace();
    }
    // Stays set while an enclosing series is still open, as in endRendering.
    insideSeries = M_seriesDataId != null;
  }

  protected void endShapeScale() throws SAXException
  {
    if (M_currentRenderAttributes != null)
      ((PlotRenderAttributes)M_currentRenderAttributes).setShapeScale(M_currentShapeScale);
    else
      ((PlotRenderAttributes)M_currentPlotRenderAttributes).setShapeScale(M_currentShapeScale);
    M_currentShapeScale = null;
  }

  /**
   * The collected text becomes the alt property, and also the title unless an attr element already
   * set one. For example, an attr with name title and value T plus the text Sales gives alt Sales
   * and title T, whichever of the two comes first; without the attr, both alt and title are Sales.
   */
  protected void endText() throws SAXException
  {
    if (M_currentProperties != null && M_currentBuffer != null)
    {
      M_currentProperties.setProperty("alt", M_currentBuffer.toString());
      if (M_currentProperties.getProperty("title") == null)
        M_currentProperties.setProperty("title", M_currentBuffer.toString());
    }
    // The buffer is cleared even when no properties exist, so characters after this point are
    // dropped until the next text element.
    M_currentBuffer = null;
  }

  /**
   * Plot-level twin of endText: it writes to the plot properties and clears the plot buffer.
   */
  protected void endPlotText() throws SAXException
  {
    if (M_currentPlotProperties != null && M_currentPlotBuffer != null)
    {
      M_currentPlotProperties.setProperty("alt", M_currentPlotBuffer.toString());
      if (M_currentPlotProperties.getProperty("title") == null)
        M_currentPlotProperties.setProperty("title", M_currentPlotBuffer.toString());
    }
    M_currentPlotBuffer = null;
  }

  /**
   * Reads the background drawing settings of the area element. Each plain name and its
   * back-prefixed alias set the same variable, so when both appear, the later one in the attribute
   * list wins; color followed by backColor keeps the backColor value. A value that fails to parse
   * is reported and left null, and unknown names are skipped silently. Alignment is always passed
   * as 0.
   */
  protected BackRenderAttributes getBackRenderAttributes(AttributeList attributeList)
  {
    Font font = null;
    Paint color = null;
    Paint paint = null;
    Shape shape = null;
    Stroke stroke = null;

    for (int i=0 ; i<attributeList.getLength() ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case COLOR:
          case BACKCOLOR:
            color = PaintType.createPaint(value, null, getURLContext());
            break;
          case FONT:
          case BACKFONT:
            font = FontType.createFont(value, null, null);
            break;
          case PAINT:
          case BACKPAINT:
            paint = PaintType.createPaint(value, null, getURLContext());
            break;
          case SHAPE:
          case BACKSHAPE:
            shape = ShapeType.createShape(value);
            break;
          case STROKE:
          case BACKSTROKE:
            stroke = StrokeType.createStroke(value);
            break;
        }
      }
      catch (NotFoundException nfe)
      {
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:getBackRenderAttributes:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
    BackRenderAttributes bra =
      new BackRenderAttributes(color, paint, stroke, shape, font, 0, null, null);
    return bra;
  }

  /**
   * Builds four side values from a shorthand attribute named after the area and from per-side
   * attributes named area + side + property. The shorthand is split on spaces and tabs, at most
   * four tokens are read, and the token count picks the setValues overload. Per-side attributes
   * are applied afterwards and so override the shorthand: with area margin and an empty property,
   * margin "5 10" plus marginLeft "2" calls setValues(5, 10) and then sets LEFT to 2.
   */
  protected BoxModelAttributes getBoxModelAttributes(String area, String property, Type dataType, AttributeList attributeList)
  {
    // A null property means no suffix, so the side names become, for example, marginTop.
    if (property == null)
      property = "";

    BoxModelAttributes bma = new BoxModelAttributes(area);

    // Search for the general value
    String shorthand = attributeList.getValue(area);
    if (shorthand!=null)
    {
      StringTokenizer tok = new StringTokenizer(shorthand, "  \t");
      int cnt = 0;
      Object[] values = new Object[4];

      // Tokens beyond the fourth are ignored. With no tokens, cnt stays 0 and no case applies, so
      // the shorthand sets nothing. A token that parseData cannot read still takes its slot,
      // holding null.
      while (tok.hasMoreTokens() && cnt<4)
      {
        String curr = tok.nextToken();
        if (curr !=null)
        {
          values[cnt] = parseData(curr, dataType);
          cnt++;
        }
      }

      switch (cnt)
      {
        case 1:
          bma.setValues(values[0]);
          break;
        case 2:
          bma.setValues(values[0], values[1]);
          break;
        case 3:
          bma.setValues(values[0], values[1], values[2]);
          break;
        case 4:
          bma.setValues(values[0], values[1], values[2], values[3]);
          break;
      }
    }

    // Search for the top value
    String val = attributeList.getValue(area + TOP + property);
    if (val != null)
      bma.setValue(BoxModelAttributes.TOP, parseData(val, dataType));

    // Search for the right value
    val = attributeList.getValue(area + RIGHT + property);
    if (val != null)
      bma.setValue(BoxModelAttributes.RIGHT, parseData(val, dataType));

    // Search for the bottom value
    val = attributeList.getValue(area + BOTTOM + property);
    if (val!=null)
      bma.setValue(BoxModelAttributes.BOTTOM, parseData(val, dataType));

    // Search for the left value
    val = attributeList.getValue(area + LEFT + property);
    if (val != null)
      bma.setValue(BoxModelAttributes.LEFT, parseData(val, dataType));

    return bma;
  }

  /**
   * Accepts either a number or an axis letter. A string that parses as an int is returned
   * unchanged and without a range check, so "5" and "-1" both pass through. Otherwise only the
   * first character is looked up in XYZ, ignoring case, so "y", "Y" and "yAxis" all give 1 and "z"
   * gives 2. Anything else, including an empty string or null, ends in InvalidParameterException.
   */
  protected static int getDim(String dimValue) throws InvalidParameterException
  {
    try
    {
      return Integer.parseInt(dimValue);
    }
    catch (Exception e)
    {
      // try character value
      try
      {
        char dimChar = Character.toLowerCase(dimValue.charAt(0));
        int dim = XYZ.indexOf(dimChar);
        if (dim < 0 )
          throw new Exception();
        return dim;
      }
      catch (Exception e2)
      {
      }

      // It wasn't a number or a character
      throw new InvalidParameterException("ChartXMLAttributes:getDim:" +
                                          "Invalid dimension value:" + dimValue);
    }
  }

  /**
   * Collects the legend element's attributes into a LegendRenderAttributes and a LegendAttributes.
   * Numeric values go through M_doubleType, so they are read in the locale set by the root
   * element. Names that are in TAGS but have no case here, such as margin, pass silently. Names
   * not in TAGS, such as marginTop, are reported on standard error like bad values, but
   * getBoxModelAttributes still reads them afterwards.
   */
  protected LegendAttributes getLegendAttributes(AttributeList attributeList)
  {
    Number width = null;
    Number height = null;
    Boolean hidden = null;
    Font font = null;
    Font labelFont = null;
    Number gap = null;
    Paint backColor = null;
    Paint backPaint = null;
    Paint color = null;
    Paint labelColor = null;
    Number labelOffset = null;
    Paint labelPaint = null;
    Paint paint = null;
    Stroke backStroke = null;
    Stroke stroke = null;
    // Alignment and orientation stay 0 when their attributes are absent, and that 0 is passed on
    // unchanged.
    int legendAlignment = 0;
    int orientation = 0;
    String legendType = null;

    for (int i=0 ; i<attributeList.getLength() ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case HIDDEN:
            // Boolean's string constructor yields true only for "true" in any letter case, so
            // hidden="yes" means false.
            hidden = new Boolean(value);
            break;
          case WIDTH:
            width = ((SimpleNumberValue)M_doubleType.toData(value, null)).numberValue();
            break;
          case HEIGHT:
            height = ((SimpleNumberValue)M_doubleType.toData(value, null)).numberValue();
            break;
          case COLOR:
            color = PaintType.createPaint(value, null, getURLContext());
            break;
          case FONT:
            font = FontType.createFont(value, null, null);
            break;
          case PAINT:
            paint = PaintType.createPaint(value, null, getURLContext());
            break;
          case STROKE:
            stroke = StrokeType.createStroke(value);
            break;
          case GAP:
            gap = ((SimpleNumberValue)M_doubleType.toData(value, null)).numberValue();
            break;
          case LEGENDTYPE:
            legendType = value;
            break;
          case BACKCOLOR:
            backColor = PaintType.createPaint(value, null, getURLContext());
            break;
          case BACKPAINT:
            backPaint = PaintType.createPaint(value, null, getURLContext());
            break;
          case BACKSTROKE:
            backStroke = StrokeType.createStroke(value);
            break;
          case ORIENTATION:
            // Orientation is converted with the same toAlignment helper as the alignment
            // attributes, so it accepts the same words.
            orientation = RenderAttributes.toAlignment(value);
            break;
          case LABELCOLOR:
            labelColor = PaintType.createPaint(value, null, getURLContext());
            break;
          case LABELFONT:
            labelFont = FontType.createFont(value, null, null);
            break;
          case LABELOFFSET:
            labelOffset = ((SimpleNumberValue)M_doubleType.toData(value, null)).numberValue();
            break;
          case LABELPAINT:
            labelPaint = PaintType.createPaint(value, null, getURLContext());
            break;
          case LEGENDALIGNMENT:
            legendAlignment = RenderAttributes.toAlignment(value);
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        System.err.println("ChartXMLAttributes:getLegendAttributes:" + nfe);
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:getLegendAttributes:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
    // Beyond the base settings, slot 1 holds the background color, paint and stroke, slot 2 the
    // label color, font and paint, and slot 3 the legend alignment. Null values are passed to
    // these setters as they are.
    LegendRenderAttributes lra = new LegendRenderAttributes(color, paint, stroke, null, font, 0, null, null);
    lra.setColor(1, backColor);
    lra.setPaint(1, backPaint);
    lra.setStroke(1, backStroke);
    lra.setColor(2, labelColor);
    lra.setFont(2, labelFont);
    lra.setPaint(2, labelPaint);
    lra.setAlignment(3, legendAlignment);

    // The margin is read from margin and from marginTop, marginRight, marginBottom and marginLeft,
    // using the same locale-aware number type.
    BoxModelAttributes bma = getBoxModelAttributes(TAGS[MARGIN], "", M_doubleType, attributeList);
    LegendAttributes la = new LegendAttributes(legendType, lra, gap, bma, hidden, orientation, labelOffset);
    la.setWidth(width);
    la.setHeight(height);
    return la;
  }

  /**
   * Shared reader for plot, series and rendering elements. Each attribute name fills one local
   * variable. After the loop the base settings go to the constructor, and the point, line, value
   * and background groups go to slots 1, 2, 3 and 4. Unknown names are skipped silently, and a
   * value that fails to parse is reported and left at its default.
   */
  protected PlotRenderAttributes getPlotRenderAttributes(AttributeList attributeList)
  {
    Boolean enclose = null;
    Color maxColor = null;
    Color maxPaint = null;
    Color minColor = null;
    Color minPaint = null;
    Float maxSize = null;
    Float minSize = null;
    Font font = null;
    Font valueFont = null;
    Integer lineSmoothness = null;
    Paint backColor = null;
    Paint backPaint = null;
    Paint color = null;
    Paint lineColor = null;
    Paint linePaint = null;
    Paint paint = null;
    Paint pointColor = null;
    Paint pointPaint = null;
    Paint valueColor = null;
    Paint valuePaint = null;
    Shape pointShape = null;
    Shape shape = null;
    String dataFormat = null;
    String valueFormat = null;
    Stroke backStroke = null;
    Stroke lineStroke = null;
    Stroke pointStroke = null;
    Stroke stroke = null;
    Stroke valueStroke = null;
    int alignment = 0;
    int lineAlignment = 0;
    int valueAlignment = 0;

    for (int i=0 ; i<attributeList.getLength() ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case ALIGNMENT:
            alignment = RenderAttributes.toAlignment(value);
            break;
          case COLOR:
            color = PaintType.createPaint(value, null, getURLContext());
            break;
          case FONT:
            font = FontType.createFont(value, null, null);
            break;
          case PAINT:
            paint = PaintType.createPaint(value, null, getURLContext());
            break;
          case SHAPE:
            shape = ShapeType.createShape(value);
            break;
          case STROKE:
            stroke = StrokeType.createStroke(value);
            break;
          case POINTCOLOR:
            pointColor = PaintType.createPaint(value, null, getURLContext());
            break;
          case POINTPAINT:
            pointPaint = PaintType.createPaint(value, null, getURLContext());
            break;
          case POINTSHAPE:
            pointShape = ShapeType.createShape(value);
            break;
          case POINTSTROKE:
            pointStroke = StrokeType.createStroke(value);
            break;
          case LINECOLOR:
            lineColor = PaintType.createPaint(value, null, getURLContext());
            break;
          case LINEPAINT:
            linePaint = PaintType.createPaint(value, null, getURLContext());
            break;
          case LINESTROKE:
            lineStroke = StrokeType.createStroke(value);
            break;
          case BACKCOLOR:
            backColor = PaintType.createPaint(value, null, getURLContext());
            break;
          case BACKPAINT:
            backPaint = PaintType.createPaint(value, null, getURLContext());
            break;
          case BACKSTROKE:
            backStroke = StrokeType.createStroke(value);
            break;
          case DATAFORMAT:
            dataFormat = value;
            break;
          case VALUEFORMAT:
            valueFormat = value;
            break;
          // minSize and maxSize use Float's own parser rather than M_doubleType, so they need a
          // dot as decimal separator whatever locale the root element set; "1,5" fails here and is
          // reported.
          case MINSIZE:
            minSize = new Float(value);
            break;
          case MAXSIZE:
            maxSize = new Float(value);
            break;
          // The min and max colors and paints go through createColor and are held as Color, not as
          // a general Paint.
          case MINCOLOR:
            minColor = PaintType.createColor(value, null, getURLContext());
            break;
          case MAXCOLOR:
            maxColor = PaintType.createColor(value, null, getURLContext());
            break;
          case MINPAINT:
            minPaint = PaintType.createColor(value, null, getURLContext());
            break;
          case MAXPAINT:
            maxPaint = PaintType.createColor(value, null, getURLContext());
            break;
          case ENCLOSE:
            enclose = new Boolean(value);
            break;
          case VALUECOLOR:
            valueColor = PaintType.createPaint(value, null, getURLContext());
            break;
          case VALUEFONT:
            valueFont = FontType.createFont(value, null, null);
            break;
          case VALUEPAINT:
            valuePaint = PaintType.createPaint(value, null, getURLContext());
            break;
          case VALUEALIGNMENT:
            valueAlignment = RenderAttributes.toAlignment(value);
            break;
          case VALUESTROKE:
            valueStroke = StrokeType.createStroke(value);
            break;
          case LINEALIGNMENT:
            lineAlignment = RenderAttributes.toAlignment(value);
            break;
          // A smoothness value that is not an integer, such as "2.5", is turned into null here
          // rather than reaching the outer handler, so it is not reported.
          case LINESMOOTHNESS:
            try
            {
              String valueStr = "" + value;
              int tempInt = Integer.parseInt(valueStr);
              lineSmoothness = new Integer(tempInt);
            }
            catch (Exception ee)
            {
              lineSmoothness = null;
            }
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:getPlotRenderAttributes:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
    PlotRenderAttributes plot =
        new PlotRenderAttributes(color, paint, stroke, shape, font, alignment, null, null, null, dataFormat, valueFormat, minColor,maxColor, minPaint, maxPaint, minSize,maxSize, enclose );
    // Most slot setters run only for non-null values, so an absent attribute leaves whatever the
    // constructor put in that slot.
    if (backColor != null)
      plot.setColor(4, backColor);
    if (backPaint != null)
      plot.setPaint(4, backPaint);
    if (backStroke != null)
      plot.setStroke(4, backStroke);
    if (pointColor != null)
      plot.setColor(1, pointColor);
    if (pointPaint != null)
      plot.setPaint(1, pointPaint);
    if (pointShape != null)
      plot.setShape(1, pointShape);
    if (pointStroke != null)
      plot.setStroke(1, pointStroke);
    if (lineColor != null)
      plot.setColor(2, lineColor);
    if (lineSmoothness != null)
      plot.setLineSmoothness(lineSmoothness);
    // Line alignment is set whether or not the attribute was given, so an absent lineAlignment
    // writes 0 to slot 2.
    plot.setAlignment(2, lineAlignment);
    if (linePaint != null)
      plot.setPaint(2, linePaint);
    if (lineStroke != null)
      plot.setStroke(2, lineStroke);
    if (valueColor != null)
      plot.setColor(3, valueColor);
    if (valueFont != null)
      plot.setFont(3, valueFont);
    if (valuePaint != null)
      plot.setPaint(3, valuePaint);
    // Value alignment is written only when non-zero, so 0 cannot be set explicitly for slot 3.
    if (valueAlignment != 0)
      plot.setAlignment(3, valueAlignment);
    if (valueStroke != null)
      plot.setStroke(3, valueStroke);

    return plot;
  }

  /**
   * Only href is kept from an annotation. It is stored in the properties of the innermost series
   * or rendering, which are created on first use and later attached by endSeries or endRendering;
   * other attribute names are ignored.
   */
  protected void startAnnotation(AttributeList attributeList) throws SAXException
  {
    if (M_currentProperties == null)
      M_currentProperties = new Properties();
    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case HREF :
            M_currentProperties.setProperty("href", value);
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startAnnotation:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
        e.printStackTrace();
      }
    }
  }


  /**
   * Adds one name/value pair to the properties of the innermost series or rendering. A missing
   * name throws a SAXException that ends the parse, and a missing or blank value is stored as an
   * empty string.
   */
  protected void startAttr(AttributeList attributeList) throws SAXException
  {
    String attrName = null;
    String attrValue = null;

    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case NAME:
            attrName = value;
            break;
          case VALUE:
            attrValue = value;
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startAttr:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
        e.printStackTrace();
      }
    }
    if (attrName == null || attrName.length() == 0 || attrName.trim().length() == 0)
      throw new SAXException("ChartXMLAttributes: name is a mandatory field for attr.");
    if (attrValue == null || attrValue.trim().length() == 0)
      attrValue = "";
    if (M_currentProperties == null)
      M_currentProperties = new Properties();
    // The names href and alt are skipped in any letter case, because those keys are filled by
    // annotation and text elements. For example, name "ALT" is dropped, while name "Title" is
    // stored as Title.
    if (!"href".equals(attrName.toLowerCase()) && !"alt".equals(attrName.toLowerCase()))
      M_currentProperties.setProperty(attrName, attrValue);
  }


  protected void startAttributes(AttributeList attributeList) throws SAXException
  {
    // Reads the chart-wide settings from the root element. The chart type is kept both as written,
    // for getXMLChartType and for writing back, and through setChartType. A value that fails, such
    // as a malformed URL, is printed and skipped.
    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case ID:
            M_id = value;
            break;
          case CHARTTYPE:
            M_xmlChartType = value;
            setChartType(value);
            break;
          case LOCALE:
            setLocale(value);
            // The locale also reconfigures this instance's M_doubleType. Numeric attributes that come
            // later in the document are read in that locale; values already parsed are not
            // changed.
            M_doubleType.setFormat(value);
            break;
          case URLCONTEXT:
            setURLContext(new URL(value));
            break;
          case MULTISERIESMODE:
            setMultiSeriesMode(new Boolean(value));
            break;
          case NAMESPACE:
            setNamespace(value);
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startAttributes:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
        e.printStackTrace();
      }
    }
  }


  /**
   * The area element carries only background settings, which getBackRenderAttributes reads.
   */
  protected void startArea(AttributeList attributeList) throws SAXException
  {
    setBack(getBackRenderAttributes(attributeList));
  }

  /**
   * Opens one axes group. It is added to the chart's axes list before its attributes are read, and
   * it receives later axis, plot and series elements until it closes. Render slots follow one
   * layout for both axes and axis: 1 axis line, 2 grid, 3 labels, 4 tics, 5 title, 6 background. A
   * value that fails is reported and skipped, and the axes stays in the list.
   */
  protected void startAxes(AttributeList attributeList) throws SAXException
  {
    // Nesting is refused; the exception propagates out of startElement and ends the parse.
    if (M_currentAxes != null)
      throw new SAXException("ChartXMLAttributes:Invalid nested axes");

    M_currentAxes = new ChartAxes();
    M_axes.add(M_currentAxes);
    AxisRenderAttributes render = M_currentAxes.getRender();

    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case COLOR:
            render.setColor(PaintType.createPaint(value, null, getURLContext()));
            break;
          case FONT:
            render.setFont(FontType.createFont(value, null, null));
            break;
          case PAINT:
            render.setPaint(PaintType.createPaint(value, null, getURLContext()));
            break;
          case SHAPE:
            render.setShape(ShapeType.createShape(value));
            break;
          case STROKE:
            render.setStroke(StrokeType.createStroke(value));
            break;
          case OPPOSITE:
            M_currentAxes.setOpposite(new Boolean(value));
            break;
          case REVERSED:
            M_currentAxes.setReversed(new Boolean(value));
            break;
          case SILENT:
            M_currentAxes.setSilent(new Boolean(value));
            break;
          case GRIDCOLOR:
            render.setColor(2, PaintType.createPaint(value, null, getURLContext()));
            break;
          case GRIDLINES:
            M_currentAxes.setGridLines(new Boolean(value));
            break;
          case GRIDSTROKE:
            render.setStroke(2, StrokeType.createStroke(value));
            break;
          case GAP:
            // Gap, offsets and rotations are read with M_doubleType, so they follow the locale
            // given on the root element; rotations are then passed through Units.degToRad.
            M_currentAxes.setGap(M_doubleType.floatValue(value, null));
            break;
          case POSITION:
            M_currentAxes.setPositionStringValue(value);
            break;
          case AXISALIGNMENT:
            render.setAlignment(1, value);
            break;
          case AXISCOLOR:
            render.setColor(1, PaintType.createPaint(value, null, getURLContext()));
            break;
          case AXISFONT:
            render.setFont(1, FontType.createFont(value, null, null));
            break;
          case AXISSHAPE:
            render.setShape(1, ShapeType.createShape(value));
            break;
          case AXISSTROKE:
            render.setStroke(1, StrokeType.createStroke(value));
            break;
          case TICCOLOR:
            render.setColor(4, PaintType.createPaint(value, null, getURLContext()));
            break;
          case TICSTROKE:
            render.setStroke(4, StrokeType.createStroke(value));
            break;
          case BACKCOLOR:
            render.setColor(6, PaintType.createPaint(value, null, getURLContext()));
            break;
          case BACKPAINT:
            render.setPaint(6, PaintType.createPaint(value, null, getURLContext()));
            break;
          case BACKSTROKE:
            render.setStroke(6, StrokeType.createStroke(value));
            break;
          case TITLEALIGNMENT:
            render.setAlignment(5, value);
            break;
          case TITLECOLOR:
            render.setColor(5, PaintType.createPaint(value, null, getURLContext()));
            break;
          case TITLEFONT:
            render.setFont(5, FontType.createFont(value, null, null));
            break;
          case TITLEOFFSET:
            M_currentAxes.setTitleOffset(M_doubleType.floatValue(value, null));
            break;
          case TITLEPAINT:
            render.setPaint(5, PaintType.createPaint(value, null, getURLContext()));
            break;
          case TITLEROTATION:
            M_currentAxes.setTitleRotation(Units.degToRad(M_doubleType.floatValue(value, null)));
            break;
          case LABELALIGNMENT:
            render.setAlignment(3, value);
            break;
          case LABELCOLOR:
            render.setColor(3, PaintType.createPaint(value, null, getURLContext()));
            break;
          case LABELFONT:
            render.setFont(3, FontType.createFont(value, null, null));
            break;
          case LABELFORMAT:
            M_currentAxes.setLabelFormat(value);
            break;
          case LABELOFFSET:
            M_currentAxes.setLabelOffset(M_doubleType.floatValue(value, null));
            break;
          case LABELPAINT:
            render.setPaint(3, PaintType.createPaint(value, null, getURLContext()));
            break;
          case LABELROTATION:
            M_currentAxes.setLabelRotation(Units.degToRad(M_doubleType.floatValue(value, null)));
            break;
          case DATAGROUP:
            M_currentAxes.setDataGroup(value);
            break;
          case MARKEROFFSET:
            M_currentAxes.setMarkerOffset(M_doubleType.floatValue(value, null));
            break;
          case VIEWPORT:
            // The viewport is read together with the namespace set on the root element, which is
            // null when the root gave none.
            M_currentAxes.setViewport(getNamespace(), value);
            break;
          case SUBCHARTTYPE:
            M_currentAxes.setChartType(value);
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startAxes:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
  }

  /**
   * Opens one axis inside the current axes, passing the dim attribute to ChartAxis as raw text.
   * When no axes is open, the first axes in the chart's list is used and stays current afterwards,
   * because endAxis clears only the axis. With an empty axes list, get(0) throws and the parse
   * ends.
   */
  protected void startAxis(AttributeList attributeList) throws SAXException
  {
    // An axis outside <axes> is attached to the first axes
    String dim = attributeList.getValue("dim");
    if (M_currentAxes == null)
    {
      M_currentAxes = (ChartAxes)getAxes().get(0);
      System.err.println("ChartXMLAttributes:startAxis:Warning:Invalid axis out of axes" + ":" + dim);
    }

    if (M_currentAxis != null)
      throw new SAXException("ChartXMLAttributes:Invalid nested axis");

    M_currentAxis = new ChartAxis(dim);
    M_currentAxes.addAxis(M_currentAxis);
    AxisRenderAttributes render = M_currentAxis.getRender();

    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case COLOR:
            render.setColor(PaintType.createPaint(value, null, getURLContext()));
            break;
          case FONT:
            render.setFont(FontType.createFont(value, null, null));
            break;
          case PAINT:
            render.setPaint(PaintType.createPaint(value, null, getURLContext()));
            break;
          case SHAPE:
            render.setShape(ShapeType.createShape(value));
            break;
          case STROKE:
            render.setStroke(StrokeType.createStroke(value));
            break;
          case OPPOSITE:
            M_currentAxis.setOpposite(new Boolean(value));
            break;
          case REVERSED:
            M_currentAxis.setReversed(new Boolean(value));
            break;
          case SILENT:
            M_currentAxis.setSilent(new Boolean(value));
            break;
          case GRIDCOLOR:
            render.setColor(2, PaintType.createPaint(value, null, getURLContext()));
            break;
          case GRIDLINES:
            M_currentAxis.setGridLines(new Boolean(value));
            break;
          case GRIDSTROKE:
            render.setStroke(2, StrokeType.createStroke(value));
            break;
          case GAP:
            M_currentAxis.setGap(M_doubleType.floatValue(value, null));
            break;
          case POSITION:
            M_currentAxis.setPositionStringValue(value);
            break;
          case AXISALIGNMENT:
            render.setAlignment(1, value);
            break;
          case BACKCOLOR:
            render.setColor(6, PaintType.createPaint(value, null, getURLContext()));
            break;
          case AXISCOLOR:
            render.setColor(1, PaintType.createPaint(value, null, getURLContext()));
            break;
          case AXISFONT:
            render.setFont(1, FontType.createFont(value, null, null));
            break;
          case AXISSHAPE:
            render.setShape(1, ShapeType.createShape(value));
            break;
          case AXISSTROKE:
            render.setStroke(1, StrokeType.createStroke(value));
            break;
          case TICCOLOR:
            render.setColor(4, PaintType.createPaint(value, null, getURLContext()));
            break;
          case TICSTROKE:
            render.setStroke(4, StrokeType.createStroke(value));
            break;
          case BACKPAINT:
            render.setPaint(6, PaintType.createPaint(value, null, getURLContext()));
            break;
          case BACKSTROKE:
            render.setStroke(6, StrokeType.createStroke(value));
            break;
          case TITLEALIGNMENT:
            render.setAlignment(5, value);
            break;
          case TITLECOLOR:
            render.setColor(5, PaintType.createPaint(value, null, getURLContext()));
            break;
          case TITLEFONT:
            render.setFont(5, FontType.createFont(value, null, null));
            break;
          case TITLEOFFSET:
            M_currentAxis.setTitleOffset(M_doubleType.floatValue(value, null));
            break;
          case TITLEPAINT:
            render.setPaint(5, PaintType.createPaint(value, null, getURLContext()));
            break;
          case TITLEROTATION:
            M_currentAxis.setTitleRotation(Units.degToRad(M_doubleType.floatValue(value, null)));
            break;
          case TITLETEXT:
            M_currentAxis.setTitleText(value);
            break;
          case LABELALIGNMENT:
            render.setAlignment(3, value);
            break;
          case LABELCOLOR:
            render.setColor(3, PaintType.createPaint(value, null, getURLContext()));
            break;
          case LABELFONT:
            render.setFont(3, FontType.createFont(value, null, null));
            break;
          case LABELFORMAT:
            M_currentAxis.setLabelFormat(value);
            break;
          case LABELOFFSET:
            M_currentAxis.setLabelOffset(M_doubleType.floatValue(value, null));
            break;
          case LABELPAINT:
            render.setPaint(3, PaintType.createPaint(value, null, getURLContext()));
            break;
          case LABELROTATION:
            M_currentAxis.setLabelRotation(Units.degToRad(M_doubleType.floatValue(value, null)));
            break;
          // angle is parsed by Units.toFloat rather than M_doubleType, and unlike the rotations it
          // is not passed through degToRad.
          case ANGLE:
            M_currentAxis.setAngle(Units.toFloat(value));
            break;
          case MARKEROFFSET:
            M_currentAxis.setMarkerOffset(M_doubleType.floatValue(value, null));
            break;
          case MIN:
            // min, max and step are kept as text, in slots 0, 1 and 2 of the axis.
            M_currentAxis.setStringValue(0, value);
            break;
          case MAX:
            M_currentAxis.setStringValue(1, value);
            break;
          case STEP:
            M_currentAxis.setStringValue(2, value);
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startAxis:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
        e.printStackTrace();
      }
    }
  }

  protected void  startColorPoint(AttributeList attributeList) throws SAXException
  {
    // Adds one stop to the open color scale. The values stay strings and the scale parses them. A
    // point outside colorScale, a missing color or position, or an InvalidDataException from
    // addPoint all become SAXExceptions that end the parse.
    if (M_currentColorScale == null)
      throw new SAXException("<colorPoint> cannot be outside <colorScale>.");
    String color  = null;
    String legendFormat = null;
    String minColor = null;
    String mode = null;
    String position = null;
    String positionType = null;
    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case COLOR:
            color = value; // defer creation to PaintScale.addPoint()
            break;
          case LEGENDFORMAT:
            legendFormat = value; // format value for label text in legend
            break;
          case MINCOLOR:
            minColor = value; // defer creation to PaintScale.addPoint()
            break;
          case INTERPOLATIONMODE:
            mode = value; // defer interpretation to PaintScale.addPoint()
            break;
          case POSITION:
            position = value; // defer creation to PaintScale.addPoint()
            break;
          case POSITIONTYPE:
            positionType = value; // defer creation to PaintScale.addPoint()
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startColorPoint:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
    if (color == null)
      throw new SAXException("ChartXMLAttributes: color is a mandatory field for <colorPoint>.");
    if (position == null)
      throw new SAXException("ChartXMLAttributes: position is a mandatory field for <colorPoint>.");
    try
    {
      M_currentColorScale.addPoint(position, color, minColor, mode, positionType, legendFormat);
    }
    catch (InvalidDataException ide)
    {
      ide.printStackTrace();
      throw new SAXException("Error in <colorPoint>: " + ide.getMessage());
    }
  }

  protected void startColorScale(AttributeList attributeList) throws SAXException
  {
    // Opens a color scale, and only one may be open at a time. dataFormat configures the paint
    // data type built by Type.create, and the scale is created with the kind "color"; paintScale
    // builds the same PaintScale class with the kind "paint". It collects colorPoint stops until
    // endColorScale attaches it.
    if (M_currentColorScale != null)
      throw new SAXException("Nested <colorScale> tags are not allowed.");
    String dataFormat  = null;
    String defaultMode = null;
    String legendFormat = null;
    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case DATAFORMAT:
            dataFormat = value; // defer creation to Type.create()
            break;
          case LEGENDFORMAT:
            legendFormat = value; // format value for label text in legend
            break;
          case INTERPOLATIONMODE:
            defaultMode = value; // defer interpretation to the scale
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startColorScale:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
    try
    {
      Type dataType = Type.create("paint", null, null, dataFormat);
      M_currentColorScale = new PaintScale(dataType, defaultMode, "color", legendFormat);
    }
    catch (Exception ee)
    {
      throw new SAXException("Parsing <colorScale> failed: " + ee.getMessage());
    }
  }

  protected void startImage(AttributeList attributeList) throws SAXException
  {
    // Reads the output image settings. Width, height and resolution go through parseNumber, so
    // "300" is stored as an Integer and "72.5" as a Double; a value that is not a number is
    // reported, and the field keeps its previous value.
    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case ANTIALIASMODE:
            setAntialiasMode(value);
            break;
          case CONTENTTYPE:
            setContentType(value);
            break;
          case IMAGEPARAMS:
            setImageParams(value);
            break;
          case RESOLUTION:
            M_resolution = parseNumber(value);
            break;
          case WIDTH:
            M_width = parseNumber(value);
            break;
          case HEIGHT:
            M_height = parseNumber(value);
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startImage:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
  }

  protected void startLegend(AttributeList attributeList) throws SAXException
  {
    // The legend is rebuilt entirely from this element's attributes by getLegendAttributes.
    setLegend(getLegendAttributes(attributeList));
  }

  protected void startLighting(AttributeList attributeList) throws SAXException {}

  protected void startMarker(AttributeList attributeList) throws SAXException
  {
    // Builds one marker for the open axis. position is read before the loop and is mandatory, so a
    // marker outside an axis or without a position ends the parse with a SAXException. Slots are 1
    // point, 2 line and 3 label.
    if (M_currentAxis == null)
      throw new SAXException("ChartXMLAttributes:no nested axis for marker");

    String position = attributeList.getValue(TAGS[POSITION]);
    if (position == null || position.length() == 0)
      throw new SAXException("ChartXMLAttributes: position is mandatory field for marker");

    AxisMarker marker = new AxisMarker(position);
    MarkerRenderAttributes render = marker.getRender();

    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case ALIGNMENT:
            render.setAlignment(value);
            break;
          case COLOR:
            render.setColor(PaintType.createPaint(value, null, getURLContext()));
            break;
          case FONT:
            render.setFont(FontType.createFont(value, null, null));
            break;
          case PAINT:
            render.setPaint(PaintType.createPaint(value, null, getURLContext()));
            break;
          case SHAPE:
            render.setShape(ShapeType.createShape(value));
            break;
          case STROKE:
            render.setStroke(StrokeType.createStroke(value));
            break;
          case POINTCOLOR:
            render.setColor(1, PaintType.createPaint(value, null, getURLContext()));
            break;
          case POINTPAINT:
            render.setPaint(1, PaintType.createPaint(value, null, getURLContext()));
            break;
          case POINTSHAPE:
            render.setShape(1, ShapeType.createShape(value));
            break;
          case POINTSTROKE:
            render.setStroke(1, StrokeType.createStroke(value));
            break;
          case LINECOLOR:
            render.setColor(2, PaintType.createPaint(value, null, getURLContext()));
            break;
          case LINEPAINT:
            render.setPaint(2, PaintType.createPaint(value, null, getURLContext()));
            break;
          case LINESTROKE:
            render.setStroke(2, StrokeType.createStroke(value));
            break;
          case LABELALIGNMENT:
            render.setAlignment(3, value);
            break;
          case LABELCOLOR:
            render.setColor(3, PaintType.createPaint(value, null, getURLContext()));
            break;
          case LABELFONT:
            render.setFont(3, FontType.createFont(value, null, null));
            break;
          case LABELPAINT:
            render.setPaint(3, PaintType.createPaint(value, null, getURLContext()));
            break;
          case LABELROTATION:
            // The label rotation is read with the locale-aware number type and passed through
            // Units.degToRad, the same as the axis rotations.
            Float labRot = new Float(M_doubleType.floatValue(value, null));
            marker.setLabelRotation(Units.degToRad(labRot));
            break;
          case LABELTEXT:
            marker.setLabelText(value);
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startMarker:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
    // The marker is added only after all its attributes are read; a bad value is reported, but the
    // marker is still added.
    M_currentAxis.addMarker(marker);
  }

  protected void startPaintPoint(AttributeList attributeList) throws SAXException
  {
    // Paint-scale twin of startColorPoint: paint and position are mandatory, and the strings are
    // handed to addPoint without being parsed here.
    if (M_currentPaintScale == null)
      throw new SAXException("<paintPoint> cannot be outside <paintScale>.");
    String position  = null;
    String paint  = null;
    String minPaint = null;
    String mode  = null;
    String positionType = null;
    String legendFormat = null;
    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case PAINT:
            paint = value; // defer creation to PaintScale.addPoint()
            break;
          case MINPAINT:
            minPaint = value; // defer creation to PaintScale.addPoint()
            break;
          case INTERPOLATIONMODE:
            mode = value; // defer interpretation to PaintScale.addPoint()
            break;
          case POSITION:
            position = value; // defer creation to PaintScale.addPoint()
            break;
          case POSITIONTYPE:
            positionType = value; // defer creation to PaintScale.addPoint()
            break;
          case LEGENDFORMAT:
            legendFormat = value; // format value for label text in legend
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startPaintPoint:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
    if (paint == null)
      throw new SAXException("ChartXMLAttributes: paint is a mandatory field for <paintPoint>.");
    if (position == null)
      throw new SAXException("ChartXMLAttributes: position is a mandatory field for <paintPoint>.");
    try
    {
      M_currentPaintScale.addPoint(position, paint, minPaint, mode, positionType, legendFormat);
    }
    catch (InvalidDataException ide)
    {
      ide.printStackTrace();
      throw new SAXException("Error in <paintPoint>: " + ide.getMessage());
    }
  }

  protected void startPaintScale(AttributeList attributeList) throws SAXException
  {
    // Opens a paint scale, and only one may be open at a time; endPaintScale attaches it and
    // clears the field.
    if (M_currentPaintScale != null)
      throw new SAXException("Nested <paintScale> tags not allowed.");
    String dataFormat  = null;
    String defaultMode = null;
    String legendFormat = null;
    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case DATAFORMAT:
            dataFormat = value; // defer creation to Type.create()
            break;
          case INTERPOLATIONMODE:
            defaultMode = value; // defer interpretation to the scale
            break;
          case LEGENDFORMAT:
            legendFormat = value; // format value for label text in legend
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startPaintScale:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
    try
    {
      Type dataType = Type.create("paint", null, null, dataFormat);
      M_currentPaintScale = new PaintScale(dataType, defaultMode, "paint", legendFormat);
    }
    catch (Exception ee)
    {
      throw new SAXException("Parsing <paintScale> failed: " + ee.getMessage());
    }
  }

  protected void startPlot(AttributeList attributeList) throws SAXException
  {
    // Builds the plot's render attributes and installs them as the open axes' plot, or as the
    // chart plot when no axes is open. The insidePlot flag is read only by startSeries, which uses
    // it to warn.
    try
    {
      insidePlot = true;
      M_currentPlotRenderAttributes = getPlotRenderAttributes(attributeList);
      if (M_currentAxes != null)
        M_currentAxes.setPlot((PlotRenderAttributes) M_currentPlotRenderAttributes);
      else
        setPlot((PlotRenderAttributes)M_currentPlotRenderAttributes);
    }
    catch (Exception e)
    {
      System.err.println("start plot exception:"+e);
      e.printStackTrace();
    }
  }

  protected void startPlotAnnotation(AttributeList attributeList) throws SAXException
  {
    // Plot-level twin of startAnnotation: it stores href in the plot properties that endPlot
    // attaches.
    if (M_currentPlotProperties == null)
      M_currentPlotProperties = new Properties();
    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case HREF :
            M_currentPlotProperties.setProperty("href", value);
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startAnnotation:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
        e.printStackTrace();
      }
    }
  }

  protected void startPlotAttr(AttributeList attributeList) throws SAXException
  {
    // Plot-level twin of startAttr, with the same mandatory name and the same exclusion of href
    // and alt, writing to the plot properties.
    String attrName = null;
    String attrValue = null;

    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case NAME:
            attrName = value;
            break;
          case VALUE:
            attrValue = value;
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startAttr:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
        e.printStackTrace();
      }
    }
    if (attrName == null || attrName.length() == 0 || attrName.trim().length() == 0)
      throw new SAXException("ChartXMLAttributes: name is a mandatory field for attr.");
    if (attrValue == null || attrValue.trim().length() == 0)
      attrValue = "";
    if (M_currentPlotProperties == null)
      M_currentPlotProperties = new Properties();
    if (!"href".equals(attrName.toLowerCase()) && !"alt".equals(attrName.toLowerCase()))
      M_currentPlotProperties.setProperty(attrName, attrValue);
  }

  protected void startRendering(AttributeList attributeList) throws SAXException
  {
    // Opens a rendering element, which defines a data channel by id. If another rendering is
    // already open, its state is pushed onto M_renderingStack and its properties onto
    // M_propertiesStack, the pairing that endRendering pops back, and the fields are cleared for
    // the new rendering.
    insideRendering = true;
    if (M_renderingDataId != null)
    {
      M_renderingStack.push(new
        RenderingDataHolder(M_renderingDataId,
          M_renderingDataGroup,
          M_renderingDataName,
          M_currentRenderAttributes,
          M_renderingDataCumulative,
          M_renderingDataHidden,
          M_renderingSubChannels));
      M_propertiesStack.push(new Wrapper(M_currentProperties));
      M_renderingDataId = null;
      M_renderingDataGroup = null;
      M_renderingDataName = null;
      M_renderingDataCumulative = null;
      M_renderingDataHidden = null;
      M_currentRenderAttributes = null;
      M_renderingSubChannels = null;
      M_currentProperties = null;
    }
    // An empty id counts as missing, and either case throws a SAXException that ends the parse. An
    // empty name is reported and treated as absent.
    M_renderingDataId = attributeList.getValue("id");
    if (M_renderingDataId!=null && M_renderingDataId.length()==0)
      M_renderingDataId = null;
    if (M_renderingDataId==null)
      throw new SAXException("ChartXMLattributes:startRendering:" +
                             "Non-empty attribute 'id' is mandatory in <rendering> tag");
    M_renderingDataGroup = attributeList.getValue("group");
    M_renderingDataName = attributeList.getValue("name");
    if (M_renderingDataName!=null && M_renderingDataName.length()==0)
    {
      M_renderingDataName = null;
      System.err.println("ChartXMLattributes:startRendering:" +
                         "Invalid value '' for attribute 'name' (ignored)");
    }
    // cumulative and hidden stay null when absent, so "not given" differs from false. When
    // present, only "true" in any letter case gives true.
    String cumulStr = attributeList.getValue(TAGS[CUMULATIVE]);
    M_renderingDataCumulative = cumulStr != null? new Boolean(cumulStr) : null;
    String hiddenStr = attributeList.getValue(TAGS[HIDDEN]);
    M_renderingDataHidden = hiddenStr != null? new Boolean(hiddenStr) : null;
    M_currentRenderAttributes = getPlotRenderAttributes(attributeList);
  }

  protected void startSeries(AttributeList attributeList) throws SAXException
  {
    // Opens a series element, which refers to data by idRef, using the same save-and-clear nesting
    // as startRendering but on the series stacks. It only warns when no plot is open.
    if (!insidePlot)
      System.err.println("<series> element should be iniside <plot> element.");

    insideSeries = true;
    try
    {
      if (M_seriesDataId != null)
      {
        /* Push current attributes to stack */
        M_seriesStack.push(new
          SeriesDataHolder(M_seriesDataId,
            M_seriesDataGroup,
            M_seriesDataName,
            M_currentRenderAttributes,
            M_seriesDataCumulative,
            M_seriesDataHidden,
            M_seriesSubChannels));
        M_seriesPropertiesStack.push(new Wrapper(M_currentProperties));
        M_seriesDataId = null;
        M_seriesDataGroup = null;
        M_seriesDataName = null;
        M_seriesDataCumulative = null;
        M_seriesDataHidden = null;
        M_currentRenderAttributes = null;
        M_seriesSubChannels = null;
        M_currentProperties = null;
      }
      // The SAXException for a missing or empty idRef is thrown inside this method's own try
      // block, so it is printed and the parse goes on with the series id null.
      M_seriesDataId = attributeList.getValue("idRef");
      if (M_seriesDataId!=null && M_seriesDataId.length()==0)
        M_seriesDataId = null;
      if (M_seriesDataId==null)
        throw new SAXException("ChartXMLattributes:startSeries:" +
                               "Non-empty attribute 'idRef' is mandatory in <series> tag");
      M_seriesDataGroup = attributeList.getValue("group");
      M_seriesDataName = attributeList.getValue("name");
      if (M_seriesDataName!=null && M_seriesDataName.length()==0)
        M_seriesDataName = null;
      String cumulStr = attributeList.getValue(TAGS[CUMULATIVE]);
      M_seriesDataCumulative = cumulStr != null? new Boolean(cumulStr) : null;
      String hiddenStr = attributeList.getValue(TAGS[HIDDEN]);
      M_seriesDataHidden = hiddenStr != null? new Boolean(hiddenStr) : null;
      M_currentRenderAttributes = getPlotRenderAttributes(attributeList);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      System.err.println(""+e);
    }
  }

  protected void startShapePoint(AttributeList attributeList) throws SAXException
  {
    // Shape-scale twin of startColorPoint: shape and position are mandatory, and the strings are
    // handed to addPoint without being parsed here.
    if (M_currentShapeScale == null)
      throw new SAXException("<shapePoint> cannot be outside <shapeScale>.");
    String legendFormat  = null;
    String minShape  = null;
    String mode  = null;
    String position  = null;
    String positionType  = null;
    String shape  = null;
    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case LEGENDFORMAT:
            legendFormat = value; // format value for label text in legend
            break;
          case MINSHAPE:
            minShape = value; // defer creation to ShapeScale.addPoint()
            break;
          case INTERPOLATIONMODE:
            mode = value; // defer interpretation to ShapeScale.addPoint()
            break;
          case POSITION:
            position = value; // defer creation to ShapeScale.addPoint()
            break;
          case POSITIONTYPE:
            positionType = value; // defer creation to ShapeScale.addPoint()
            break;
          case SHAPE:
            shape = value; // defer creation to ShapeScale.addPoint()
            break;
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startShapePoint:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
    if (shape == null)
      throw new SAXException("ChartXMLAttributes: shape is a mandatory field for <shapePoint>.");
    if (position == null)
      throw new SAXException("ChartXMLAttributes: position is a mandatory field for <shapePoint>.");
    try
    {
      M_currentShapeScale.addPoint(position, shape, minShape, mode, positionType, legendFormat);
    }
    catch (InvalidDataException ide)
    {
      ide.printStackTrace();
      throw new SAXException("Error in <shapePoint>: " + ide.getMessage());
    }
  }

  protected void startShapeScale(AttributeList attributeList) throws SAXException
  {
    // Opens a shape scale over a data type of kind "shape"; as with the paint scales, only one may
    // be open at a time.
    if (M_currentShapeScale != null)
      throw new SAXException("Nested <shapeScale> tags not allowed.");
    String dataFormat  = null;
    String defaultMode = null;
    String legendFormat = null;
    int maxi = attributeList.getLength();
    for (int i=0 ; i<maxi ; i++)
    {
      String name  = attributeList.getName(i);
      String value = attributeList.getValue(i);
      try
      {
        switch (INDEXES.index(name.toLowerCase()))
        {
          case DATAFORMAT:
            dataFormat = value; // defer creation to Type.create()
            break;
          case INTERPOLATIONMODE:
            defaultMode = value; // defer interpretation to the scale
            break;
          case LEGENDFORMAT:
            legendFormat = value; // format value for label text in legend
        }
      }
      catch (NotFoundException nfe)
      {
        ; // Let it pass
      }
      catch (Exception e)
      {
        System.err.println("ChartXMLAttributes:startShapeScale:" +
                           "Invalid value '" + value +
                           "' for attribute '" + name + "' (ignored)");
      }
    }
    try
    {
      Type dataType = Type.create("shape", null, null, dataFormat);
      M_currentShapeScale = new ShapeScale(dataType, defaultMode, legendFormat);
    }
    catch (Exception ee)
    {
      throw new SAXException("Parsing <shapeScale> failed: " + ee.getMessage());
    }
  }

  protected void startText(AttributeList attributeList) throws SAXException
  {
    // Each text element gets a fresh buffer, so text from an earlier element never carries over;
    // characters appends to it until endText.
    M_currentBuffer = new StringBuffer();
  }

  protected void startPlotText(AttributeList attributeList) throws SAXException
  {
    M_currentPlotBuffer = new StringBuffer();
  }

  /**
   * Converts a string to the narrowest of Integer or Double. "72" parses as an Integer directly.
   * Only when that fails is Double tried, and a string that is neither throws
   * IllegalArgumentException.
   */
  protected Number parseNumber(String value) throws IllegalArgumentException
  {
    Number number = null;
    try
    {
      // Try Integer first
      number = new Integer(value);
    }
    catch (Exception e)
    {
      try
      {
        number = new Double(value);
      }
      catch (Exception e2)
      {
        throw new IllegalArgumentException("ChartXMLAttributes:parseNumber:Not a number:" + value);
      }
      // Here it was a Double, try Integer granularity
      Integer integer = new Integer(number.intValue());
      if(number.doubleValue() == integer.doubleValue())
        number = integer;
    }
    return number;
  }

  protected Object parseData(String value, Type type)
  {
    try
    {
      // A null type or value yields null without any report. A failed conversion is reported and
      // also yields null, so callers cannot tell these cases apart.
      return type == null || value == null ? null : type.toData(value, null);
    }
    catch (Exception e)
    {
      System.err.println("ChartXMLAttributes:parseData:" + e.getMessage() +
        ": Invalid value '" + value + "' (ignored)");
    }
    return null;
  }

  protected void appendXMLStartTag(StringBuffer xml, boolean useXMLChartType)
  {
    // With useXMLChartType, the chart type as written in the source document is used, falling back
    // to the stored chart type when no document set one. Each setting is written with its TAGS
    // spelling, the same names startAttributes reads.
    String chartType = useXMLChartType? getXMLChartType() : null;
    if (chartType == null)
      chartType = M_chartType;
    xml.append("<" + TAGS[ATTRIBUTES]);
    xml.append(Strings.toXML(TAGS[CHARTTYPE], chartType));
    xml.append(Strings.toXML(TAGS[LOCALE], M_locale));
    xml.append(Strings.toXML("multiSeriesMode", M_multiSeriesMode));
    xml.append(Strings.toXML(TAGS[NAMESPACE], M_namespace));
    xml.append(Strings.toXML(TAGS[URLCONTEXT], M_urlContext));
    xml.append( ">" );
  }


  public String getXMLChartType()
  {
    // The chart type exactly as the chartType attribute gave it, or null when no document set it;
    // copies keep it.
    return M_xmlChartType;
  }


  public String toString(boolean useXMLChartType)
  {
    // Serialises in three steps into one buffer: the opening tag, the body and the closing tag.
    // useXMLChartType affects only the opening tag.
    StringBuffer xml = new StringBuffer();
    appendXMLStartTag(xml, useXMLChartType);
    appendXMLBodyTags(xml);
    appendXMLEndTag(xml);
    return xml.toString();
  }

  /**
   *  This is to update default for axis series with channels from plot series.
   */
  public void addChannelAttributes(ChartData data)
  {
    // The chart plot is updated first, so each setDefaults call below, one per axes, sees the new
    // channel.
    getPlot().addChannelAttributes(data);
    Iterator i = (getAxes()).iterator();
    while (i.hasNext())
    {
      ChartAxes axes = (ChartAxes)i.next();
      axes.getPlot().setDefaults(getPlot());
    }
  }

  // Parser state while reading <plot>, <rendering> and <series> elements
  private transient RenderAttributes         M_currentPlotRenderAttributes;
  /**
   * Plot-level attr, annotation and text values. They are created on first use and handed to the
   * plot by endPlot.
   */
  private transient Properties               M_currentPlotProperties;
  private transient ChartAxes                M_currentAxes;    // Current <axes>
  private transient ChartAxis                M_currentAxis;    // Current <axis> in <axes>
  /**
   * Render attributes of the innermost open series or rendering, shared by both kinds. The scale
   * end methods attach to this when it is non-null, and to the plot otherwise.
   */
  private transient RenderAttributes         M_currentRenderAttributes;
  /**
   * Properties of the innermost open series or rendering, filled by attr, annotation and text and
   * attached when that element closes.
   */
  private transient Properties               M_currentProperties;
  /**
   * The series fields describe the innermost open series, while enclosing ones wait on
   * M_seriesStack. A non-null id is what endSeries uses to decide that a series is still open.
   */
  private transient String                   M_seriesDataId;
  private transient String                  M_seriesDataGroup;
  private transient String                  M_seriesDataName;
  private transient Boolean                  M_seriesDataCumulative;
  private transient Boolean                  M_seriesDataHidden;
  private transient List                    M_seriesSubChannels;
  /**
   * The rendering fields describe the innermost open rendering, while enclosing ones wait on
   * M_renderingStack.
   */
  private transient String                   M_renderingDataId;
  private transient String                  M_renderingDataGroup;
  private transient String                  M_renderingDataName;
  private transient Boolean                  M_renderingDataCumulative;
  private transient Boolean                  M_renderingDataHidden;
  private transient List                    M_renderingSubChannels;
  /**
   * Text buffers for series or rendering text and for plot text. Each is non-null only while its
   * text element is open.
   */
  private transient StringBuffer             M_currentBuffer;
  private transient StringBuffer             M_currentPlotBuffer;
  /**
   * The outermost renderings in document order, kept until the root element closes.
   */
  private transient java.util.List           M_renderingChannelAttributes;
  /**
   * Holds the enclosing renderings and series. Each is popped in step with its own properties
   * stack, M_propertiesStack or M_seriesPropertiesStack.
   */
  private transient Stack         M_renderingStack;
  private transient Stack         M_seriesStack;
  private transient Stack         M_propertiesStack;
  private transient Stack         M_seriesPropertiesStack;
  /**
   * The open scales. Each is non-null only between its start and end element, which is how nested
   * scales and stray point elements are detected.
   */
  private transient PaintScale M_currentPaintScale;
  private transient PaintScale M_currentColorScale;
  private transient ShapeScale M_currentShapeScale;
  private boolean insidePlot = false;
  /**
   * insideRendering and insideSeries decide where attr, annotation and text go. Each end method
   * recomputes its flag, so the flag stays true while an outer element of the same kind is still
   * open.
   */
  private boolean insideRendering = false;
  private boolean insideSeries = false;

  /**
   * Snapshot of an enclosing rendering's fields, taken by startRendering when a nested rendering
   * opens and restored field by field by endRendering. The sub-channel list is held by reference,
   * so channels added after the restore extend that same list.
   */
  private class RenderingDataHolder
  {
    private String id;
    private String group;
    private String name;
    private RenderAttributes render;
    private Boolean cumulative;
    private Boolean hidden;
    private java.util.List subChannels;

    RenderingDataHolder(String id, String group, String name, RenderAttributes render, Boolean cumulative, Boolean hidden, List subChannels)
    {
      this.id = id;
      this.group = group;
      this.name = name;
      this.render = render;
      this.cumulative = cumulative;
      this.hidden = hidden;
      this.subChannels = subChannels;

    }

    public String getGroup()
    {
      return group;
    }

    public String getID()
    {
      return id;
    }

    public String getName()
    {
      return name;
    }

    public RenderAttributes getRender()
    {
      return render;
    }

    public java.util.List getSubChannels()
    {
      return subChannels;
    }

    public Boolean isCumulative()
    {
      return cumulative;
    }

    public Boolean isHidden()
    {
      return hidden;
    }
  }

  /**
   * Series counterpart of RenderingDataHolder, pushed by startSeries and popped by endSeries on
   * M_seriesStack.
   */
  private class SeriesDataHolder
  {
    private String id;
    private String group;
    private String name;
    private RenderAttributes render;
    private Boolean cumulative;
    private Boolean hidden;
    private java.util.List subChannels;

    SeriesDataHolder(String id, String group, String name, RenderAttributes render, Boolean cumulative, Boolean hidden, List subChannels)
    {
      this.id = id;
      this.group = group;
      this.name = name;
      this.render = render;
      this.cumulative = cumulative;
      this.hidden = hidden;
      this.subChannels = subChannels;
    }

    public String getGroup()
    {
      return group;
    }

    public String getID()
    {
      return id;
    }

    public String getName()
    {
      return name;
    }

    public RenderAttributes getRender()
    {
      return render;
    }

    public java.util.List getSubChannels()
    {
      return subChannels;
    }

    public Boolean isCumulative()
    {
      return cumulative;
    }

    public Boolean isHidden()
    {
      return hidden;
    }
  }

}
