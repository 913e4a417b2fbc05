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

import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.NodeSet;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.traversal.NodeIterator;
import org.xml.sax.InputSource;

/**
 * Data source/stream combination for XML input data using XPath.
 * Contains its own inner class to carry out data input for that XML/XPath data source.
 * <p>
 * <b>Input</b>:
 *         <ul>
 *         <li>types : List - TYPEs for the entire collection of output data, or a null value or an empty list. If null or an empty list is specified, the data stream behaves in "auto detect" mode, and detects the child elements present in every node found by the XPath. If a list of TYPEs is given, the order of the TYPEs specifies the order of the columns being extracted; the "chartcolumn" meta data entry of each type selects its column.
 *         <li>xPath:String - XPath String to be applied as a query to obtain a node or a list of nodes.
 *         <li>url:URL or xml:String - the XML document to be queried.
 *         </ul>
 * <p>
 * <b>Output <code>DataStream</code></b>:
 *         <ul>
 *         <li>A data stream which uses the given XPath to extract first nodes,
 *         and then the text contents of these nodes using xpath evaluation.
 *         <li>Outputs DataValues containing <code>TupleData</code> for each node.
 *         <li>This output <code>TupleData</code> will
 *         contain values from text content of the relevant chartcolumn.
 *         <li>Pads missing text values with nulls.
 *         </ul>
 */
public class XPathDataSource implements DataSource,DataSourceConstants
{

  public static final boolean DEBUG = false;

  private DataStream ownStream = null;
  private boolean hasInternalStateBeenInitialized = false;
  private NodeIterator nodeIterator = null;
  private NodeSet nodeSet = null;
  private XObject xObject = null;
  protected String xPath = null;

  // a URL which may or may not be specified.
  // this would be the url of the document the XPath
  // is applied to.
  protected URL url = null;
  protected String xml = null;
  protected List columnSelections= null;
  protected List columnTypes = null;
  protected List columnNames = null;
  protected List columnIDs = null;
  protected List columnDataTypes = null;
  protected List columnFormats = null;
  protected List columnEvals = null;

  private List typesList = null;

  // has it been closed yet or not.
  private boolean hasBeenClosed = false;


  /**
   *  Construct from XPath, url and the types of the columns it should be extracting.
   *
   *  @param incomingXPath XPath query to be applied to the document at the URL
   *  @param incomingURL a URL
   *  @param types list of column types, or null for auto detection
   */
  public XPathDataSource( String incomingXPath, URL incomingURL, List types)
  {
    xPath = incomingXPath;
    url = incomingURL;
    typesList = types;
  }


  /**
   *  Construct from XPath, XML text and the types of the columns it should be extracting.
   *
   *  @param incomingXPath XPath query to be applied to the string
   *  @param xml XML document as text
   *  @param types list of column types, or null for auto detection
   */
  public XPathDataSource( String incomingXPath, String xml, List types)
  {
    xPath = incomingXPath;
    this.xml = xml;
    typesList = types;
  }



  /**
   * Carry out any clean up.
   */
  public boolean close()
  {
    boolean wasSuccess = true;
    // Closing is idempotent. The result is false only if the own stream reports failure or the
    // input stream cannot be closed.
    if( !hasBeenClosed )
    {
      if( ownStream != null )
      {
        wasSuccess = ownStream.close();
        ownStream = null;
      }
      nodeIterator = null;
      if( nodeSet != null )
      {
        nodeSet.detach();
      }
      nodeSet = null;
      if( xObject != null )
      {
        xObject.detach();
      }
      xObject = null;
      in = null;
      try
      {
        if( ins != null )
        {
          ins.close();
          ins = null;
        }
      }
      catch( Exception e )
      {
        ins = null;
        wasSuccess = false;
      }
      hasBeenClosed = true;
    }
    return wasSuccess;
  }


	/**
	 * Gets a <code>Type</code> for the <code>DataStream</code>.
	 *
	 * @return <code>Type</code> for this stream
   * @throws InvalidDataException if this data source has already been closed.
	 */
	public Type getType() throws InvalidDataException
  {
    if( hasBeenClosed )
    {
      throw new InvalidDataException("XPathDataSource:getType:This data source has already been closed.");
    }
    if( ownStream == null )
    {
      try
      {
        ownStream = getStream();
      }
      catch(InvalidDataException ide)
      {
        close();
        throw ide;
      }
    }
    return ownStream.getType();
  }

  private InputSource in = null;
  private java.io.InputStream ins = null;

  /**
   * Parses the XML document and applies the XPath to it.
   * <p>
   * The result is kept either as a node set or, if the XPath does not
   * select nodes, as an evaluated value. The XML document
   * can be specified as a URL, or as a string of text.
   */
  private void initializeInternalState()throws InvalidDataException
  {
    in = null;
    ins = null;
    try
    {
      if( url==null && xml==null )
      {
        throw new InvalidDataException("XPathDataSource:initializeInternalState: 'source' not specified for"+
            "XPathDataSource");
      }
      if( xPath==null )
      {
        throw new InvalidDataException("XPathDataSource:initializeInternalState:"+
        "XPath must be specified.");
      }
      // A URL takes precedence, and xml is only used when no URL is given.
      if( url != null )
      {
        // try to get a connection
        try
        {
          ins = url.openStream();
          in = new InputSource( ins );
        }
        catch( Exception e )
        {
          throw new InvalidDataException("XPathDataSource:initializeInternalState:"+
                                         "Could not open connetion.\n"+e);
        }
      }
      else
      {
        in = new InputSource( new java.io.StringReader( xml ) );
      }


      // create a DOM document object builder factory
      javax.xml.parsers.DocumentBuilderFactory dfactory = javax.xml.parsers.DocumentBuilderFactory.newInstance();
      dfactory.setNamespaceAware( false );

      // do not resolve external entities or load external DTDs
      try
      {
        dfactory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
        dfactory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
        dfactory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
      }
      catch( ParserConfigurationException pce )
      {
        // the parser does not support these features
      }

    // construct a DOM document builder
      javax.xml.parsers.DocumentBuilder builder = dfactory.newDocumentBuilder();

      // use that document builder to make a document
      Document doc = builder.parse( in );

      // make a transformer which will allow us to print Documents.
      Transformer serializer = TransformerFactory.newInstance().newTransformer();
      serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");

      // create a node iterator.
      // try to evaluate the xpath for it.
      try
      {
        // A selection expression gives a node set. One that yields a number, string or boolean
        // makes this call throw, and it is then evaluated as a single value instead.
        nodeIterator = org.apache.xpath.XPathAPI.selectNodeIterator( doc, xPath );

        // create a node set from the node iterator
        nodeSet = new NodeSet();
        nodeSet.addNodes( nodeIterator );
      }
      catch( Exception e )
      {
        // failed to get node iterator.
        // try to evaluate the xpath to a value.
        try
        {
          xObject = org.apache.xpath.XPathAPI.eval( doc, xPath );
        }
        catch( Exception d )
        {
          throw new InvalidDataException("XPathDataSource:initializeInternalState:"+
                                  "XPath did not resolve to nodeIterator or Xobject."+d);
        }
      }

      // The document is fully parsed at this point, so the input stream can be released.
      if( ins != null )
      {
        // detach from the input stream
        ins.close();
      }
    }
    catch( InvalidDataException ide )
    {
      throw ide;
    }
    catch( Exception e )
    {
      throw new InvalidDataException("XPathDataSource:initializeInternalState:"+e);
    }
    }


    /**
     * Obtains a stream over the collection selected by the XPath.
     * If the internal state has not been initialized then it is initialized using the initializeInternalState method.
     * <p>
     * Then an XPathDataStream is created over the evaluated value, if there is one,
     * or else over the selected node set, using the types specified for the columns,
     * and returned to the user.
     */

    public DataStream getStream()throws InvalidDataException
    {
      if( hasBeenClosed )
      {
        throw new InvalidDataException("XPathDataSource:getStream:This data source has already been closed.");
      }
      XPathDataStream returnStream = null;

      // The document is parsed once per data source. Later calls build new streams over the same
      // node set or value.
      if( !hasInternalStateBeenInitialized )
      {
        try
        {
          initializeInternalState();
          hasInternalStateBeenInitialized = true;
        }
        catch( InvalidDataException e )
        {
          // A failed parse closes the source, so every later call throws "already closed" instead
          // of retrying.
          hasInternalStateBeenInitialized = false;
          close();
          throw e;
        }
      }
      // The evaluated value is preferred whenever it exists. It is only set after node selection
      // failed.
      if( xObject != null )
      {
        // can't work with node set or iterator.
        // this is meant to be a xObject which
        // should contain a single value.
        returnStream = new XPathDataStream( xObject, typesList );
      }
      else
      {
        returnStream = new XPathDataStream( nodeSet, typesList );
      }
      // Each call drops the stream kept for getType, so getType builds its own again.
      ownStream = null;
      return returnStream;
    }




    /**
     * Returns an XML string representation of this document element.
     * <ul>
     * <li> [id:String] This represents an ID for this element.
     * <li> [dataName:String] This represents the data name which should be assigned to the
     * type of this document element.
     * </ul>
     */
    public String toString( String id, String dataName )
    {
      StringBuffer sb = new StringBuffer();
      sb.append("<xpath/>");
      return sb.toString();
    }




    /**
     * Simple logic method to print a node on the standard out, using
     * a default (non-pretty) XML writer.
     * @param toBePrinted <code>Node</code>.
     */
    public static void printNode( Node toBePrinted )
    {
      try
      {
        // Output goes to standard out without an XML declaration. Failures are printed to standard
        // error and not thrown.
        Transformer serializer = TransformerFactory.newInstance().newTransformer();
        serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        serializer.transform( new DOMSource( toBePrinted ),
                              new StreamResult(new OutputStreamWriter( System.out )));
        System.out.println();
      }
      catch( Exception e )
      {
        System.err.println("failed to printNode:"+e);
        e.printStackTrace();
      }
    }






    /**
     * Inner class which extends the regular data stream for XML collections.
     */
    public class XPathDataStream implements XMLDataStream
    {

      public static final boolean DEBUG = false;

      // current index
      // maximum index
      protected long currentIndex = -1;
      protected long maxIndex = -1;
      protected Object currentMetaData = null;
      protected NodeIterator nIterator = null;
      protected NodeSet nodeSet = null;
      protected List colSelections = null;
      protected List colTypes = null;
      protected List colNames = null;
      protected List colIDs = null;
      protected List colDataTypes = null;
      protected List colFormats = null;
      protected List colEvals = null;
      protected boolean determiningType = false;
      protected org.apache.xpath.objects.XObject xObj = null;

      protected boolean preparedData = false;
      DataValue firstDataValue = null;

      // --------------------------------------------------------------------
      // ------------ concerning auto column detection. ---------------------
      // --------------------------------------------------------------------

      // list of column selections and types.
      private boolean columnAutoDetection = false;
      protected boolean autoDetectionWasCarriedOut=false;
      protected List autoColSelections=null;
      protected List autoColTypes=null;

      // --------------------------------------------------------------------
      // --------------------------------------------------------------------
      // --------------------------------------------------------------------

      // indicates whether the resulting stream was a null stream
      // or not.
      protected boolean isNull = true;

      // if an xpath eval was used to extract the data
      // then this node will be the node used as an
      // intermediate in the evaluation.
      protected Node evalNode = null;


      private List typesList = null;
      private List linearTypesList = null;
      private TypeMangler typeMangler = null;
      private List outputTypesList = null;
      private TypeMangler outputTypeMangler = null;
      private Type M_dataSourceType = null;
      private Type M_type = null;


      private boolean hasStreamBeenClosed = false;



      /**
       * Constructs from a node set and a list of types.
       * <ul>
       * <li> nSet : the nodes selected by the XPath, one tuple per node.
       * <li> types : Type of <code>DataValue</code> objects found in each
       *        column respectively. This may be null or empty, in which case auto
       *        detection of the columns will come into play.
       * </ul>
       */
      public XPathDataStream( NodeSet nSet, List types )
      {
        // check for exceptions and close stream if necessary.
        try
        {
          nodeSet = nSet;
          typesList = types;
          typeMangler = new TypeMangler( types );
          linearTypesList = typeMangler.getTypes();
          // as long as at least one data value can be squeezed from the nodeset
          // the stream is not null.
          if( nodeSet==null )
          {
            maxIndex = -1;
          }
          else if( nodeSet.getLength()==0 )
          {
            maxIndex = -1;
          }
          else
          {
            maxIndex = nodeSet.getLength()-1;
            isNull = false;
          }
          // An empty or null type list switches on column auto detection at the first next().
          if( typesList==null || typesList.size()==0 )
          {
            columnAutoDetection = true;
          }
        }
        catch( Exception e )
        {
          close();
          System.err.println("XPathDataStream:<init>:Failed to construct:"+e);
        }
      }



      public XPathDataStream( XObject xObject, List types )
      {
        // this is a stream which deals with just a single
        // value.
        // the single value will be returned according to the linearized
        // column list.

        xObj = xObject;
        typesList = types;
        typeMangler = new TypeMangler( types );
        linearTypesList = typeMangler.getTypes();
        isNull = xObj==null;
        // maxIndex 0 means exactly one tuple, read when currentIndex moves from -1 to 0.
        maxIndex = 0;
      }




      /**
       * Carries out all the clean up necessary for this data stream.
       * Releases all resources associated
       * with this XPathDataStream.
       */
      public boolean close()
      {
        // Closing twice is a no-op and always reports success. The node set detached here is the
        // same object the data source holds.
        boolean wasSuccess = true;
        if( !hasStreamBeenClosed )
        {
          nIterator = null;
          if( nodeSet != null )
          {
            nodeSet.detach();
          }
          nodeSet = null;
          if( xObj != null )
          {
            xObj.detach();
          }
          xObj = null;
          autoColSelections = null;
          autoColTypes = null;
          typeMangler = null;
          M_type = null;
          hasStreamBeenClosed = true;
        }
        return wasSuccess;
      }



	    /**
	     * Gets a <code>Type</code> for the <code>DataStream</code>.
	     *
	     * @return <code>Type</code> for this stream
	     */
	    public Type getType() throws InvalidDataException
      {
        if( hasStreamBeenClosed )
        {
          throw new InvalidDataException("XPathDataStream:getType:"+
                                 "This data stream has already been closed.");
        }
        if( M_type==null )
        {
          determiningType = true;

          // try to get first value.
          try
          {
            // The first tuple is read ahead to build the types, then kept in firstDataValue, and
            // preparedData makes next() hand it out before advancing. Calling getType before
            // iterating therefore loses no row. On an empty stream next() returns null and the
            // type returned is null.
            firstDataValue = next();
          }
          catch( InvalidDataException ide )
          {
            isNull = true;
            close();
            throw ide;
          }
          if( firstDataValue != null )
          {
            preparedData = true;
          }
        }
        // This returns the grouped type from the output type mangler, not the flat tuple type that
        // next() builds each tuple with.
        return M_dataSourceType;
      }



      /**
       * Returns the current position in this stream.
       */
      public long getIndex()
      {
        return currentIndex;
      }


      /**
       * Obtain whether more elements or not.
       */
      public boolean hasNext()
      {
        if( hasStreamBeenClosed )
        {
          return false;
        }
        // A value read ahead by getType counts as remaining even when the index is at the end.
        if( preparedData )
        {
          return true;
        }
        if ( currentIndex<maxIndex  )
        {
          return true;
        }
        return false;
      }



      /**
       * Gets the next DataValue from the stream.
       * This DataValue will typically be a
       * TupleData.
       */
      public DataValue next()throws InvalidDataException
      {
        if( hasStreamBeenClosed )
        {
          throw new InvalidDataException("XPathDataStream:next:"+
                                 "This data stream has already been closed.");
        }
        try
        {
          if( preparedData )
          {
            // return the prepared data
            // and don't go any further with this tuple.
            preparedData = false;
            return firstDataValue;
          }
          if( !hasNext() )
          {
            if( determiningType )
            {
              isNull = true;
            }
            return null;
          }

          // advance the current index
          currentIndex++;

          // carry out automatic column detection here if we have to.

          if( columnAutoDetection )
          {
            tryColumnAutoDetection();
          }



          // ensure that the Type to be given to this TupleData
          // has been created.
          if( M_type==null )
          {
            M_type = determineType();
          }

          // create a new TupleType.

          TupleType tupleType = (TupleType)M_type.dup();

          // create the tuple with this TupleType.
          TupleData tuple = new TupleData( tupleType );

          // go through each column
          // and extract the value as a string.


          for( int i=0;i<outputTypesList.size();i++)
          {
            String stringValue = null;
            // check if the node set is a list of real nodes
            // or if it is a value only...
            if( xObj != null )
            {
              // just extract the string value of the XObj
              stringValue = xObj.toString();
            }
            else
            {
              // if its a node set, then perform XPath evaluation
              // on the current node using the column's chartcolumn.
              Node currentNode = (Node)nodeSet.elementAt((int)currentIndex);
              NodeIterator nI = null;

              nI = org.apache.xpath.XPathAPI.selectNodeIterator( currentNode, ""+
              ((Type)outputTypesList.get(i)).getMetaData().get("chartcolumn") );

              // retrieve the next node from the node iterator
              Node n = null;
              // check for evals, and overwrite the node iterator
              // before carrying out node next.

              evalNode = null;
              if( ((Type)linearTypesList.get(i)).getMetaData().get("xpatheval") != null )
              {
                // there's a non null evaluator
                nI = handleEval( nI, i );
              }
              // handleEval already takes the first match from nI, so when evalNode is set the
              // short circuit keeps nI from being advanced a second time. Without an eval, the
              // first node matching chartcolumn becomes n.
              if( evalNode != null || (n=nI.nextNode()) != null )
              {
                if( evalNode != null )
                {
                  n = evalNode;
                }

                // this generic node should now be checked to see if
                // whether it is a text node or whether it should
                // be treated as a sub-element

                if( n.getNodeType() == Node.TEXT_NODE )
                {
                  stringValue = n.getNodeValue();
                }
                else
                {
                  // iterate over the columns to see if there
                  // was more than one column with the same name
                  // and the same group id prefix.
                  boolean multipleIdenticalNames = false;
                  int orderNumberForThisName = 0;
                  String currentName = ""+
                  ((Type)outputTypesList.get(i)).getMetaData().get("chartcolumn");

                  String currentPrefix = (String)((Type)outputTypesList.get(i)).getMetaData().get("groupidprefix");

                  // Columns whose chartcolumn and group id prefix are equal take successive
                  // matches. orderNumberForThisName counts how many such columns come earlier in
                  // the list. With three columns all named "x", the first counts 0 and reads the
                  // first match, the second counts 1 and the third counts 2. A null prefix here
                  // matches a null or empty prefix on the other column. A non-null prefix matches
                  // only an equal string.
                  for( int k=0;k<outputTypesList.size();k++ )
                  {
                    if( k != i )
                    {
                      // if its not for this column
                      Type tempType= (Type)outputTypesList.get(k);
                      String tempName = (String)((Type)outputTypesList.get(k)).getMetaData().get("chartcolumn");
                      if( currentName.equals(tempName) )
                      {
                        // if the names are the same:

                        // check if the group id prefixes match too
                        String tempTypePrefix = (String)tempType.getMetaData().get("groupidprefix");

                        if( (currentPrefix==null && (tempTypePrefix==null || "".equals(tempTypePrefix)))
                            || (currentPrefix!=null && currentPrefix.equals(tempTypePrefix)) )
                        {
                          // only if the names are the same
                          // so are the prefixes (or both are empty
                          // or null)
                          //
                          // count the same named columns which
                          // are earlier in the list than
                          // this column.
                          if( k<i )
                          {
                            multipleIdenticalNames=true;
                            orderNumberForThisName++;
                          }
                        }
                      }
                    }
                  }
                  // now get a value for this name.

                  if( multipleIdenticalNames )
                  {
                    // extract the (orderNumberForThisName)'th further
                    // node from the node iterator.

                    int childCounter = 0;
                    // n already consumed the first match, so childCounter 1 is the second match.
                    // For order number 2, the loop stops on the third match. If there are too few
                    // matches, stringValue stays null.
                    Node nonoNode = nI.nextNode();
                    boolean matchFound = false;
                    while( nonoNode != null && !matchFound )
                    {
                      childCounter++;
                      String tempName = null;
                      if( nonoNode != null )
                      {
                        if( nonoNode.getFirstChild()!=null )
                        {
                          tempName = nonoNode.getFirstChild().getNodeValue();
                        }
                      }
                      if( childCounter==orderNumberForThisName )
                      {
                        stringValue = tempName;
                        matchFound = true;
                      }
                      nonoNode = nI.nextNode();
                    }
                  }
                  else
                  {
                    // ordinary column
                    // nothing special to do.

                    if( n.getFirstChild()!=null )
                    {
                      if( n.getFirstChild().getNodeType() == Node.TEXT_NODE )
                      {
                        stringValue =  n.getFirstChild().getNodeValue();
                      }
                      else
                      {
                        // first child is not text
                        stringValue = null;
                      }
                    }
                    else
                    {
                      // no children
                      stringValue = null;
                    }
                  }
                }
              }
            }
            // use the string value (if any) to set the tuple value.
            if( stringValue != null )
            {
              // check for empty string value
              String tempString = stringValue.trim();
              if( tempString.length()>0 )
              {
                try
                {
                  tuple.setValue( i, tempString );
                }
                catch( InvalidDataException d )
                {
                  tuple.setValue( i, null );
                }
              }
              else
              {
                tuple.setValue( i, null );
              }
            }
            else
            {
              // no value was found for this column
              tuple.setValue(i, stringValue );
            }
          }

          // group the tuple according to the vector ID's
          TupleData returnTupleData = outputTypeMangler.groupTuple( tuple );
          // now return the grouped tuple
          return returnTupleData;

        }
        catch( InvalidDataException ide )
        {
          // Any failure closes the stream, so later calls to next() throw and hasNext() returns
          // false.
          close();
          throw ide;
        }
        catch( Exception e )
        {
          close();
          throw new InvalidDataException("XPathDataStream:next:"+e);
        }
      }



      protected TupleType determineType()throws InvalidDataException
      {
        outputTypesList = new ArrayList();
        TupleType tupleType = new TupleType( null, null, linearTypesList.size() );
        M_type = tupleType;
        for( int i=0;i<linearTypesList.size();i++)
        {
          Type inputType = (Type)linearTypesList.get(i);
          Map metaMap = inputType.getMetaData();
          // The column ID defaults to the chartcolumn entry and is replaced by the input type's
          // own ID when it has one. A missing chartcolumn gives the string "null".
          String columnID = ""+metaMap.get("chartcolumn");

          if( inputType.getID() != null )
          {
            columnID = inputType.getID();
          }

          Type tempType = null;

          // obtain the data name and the per-column datatype.

          try
          {
            // check to see if the data name supplied in the Type
            // is null.

            // if it is then either assign it a "value" or a
            // "label" string.
            String dataNameString = inputType.getDataName();

            // With no data name given, the column is "value" for an evaluated result. Otherwise it
            // is decided from the first node: the text of its first child named like the column
            // must parse as a double. A missing child or unparsable text gives "label".
            if( dataNameString == null )
            {
              // it is null so now we have to fill in
              // either value or label using the evidence
              // available.
              if( xObj != null )
              {
                dataNameString = "value";
              }
              else
              {
                try
                {
                  Node currentNode = (Node)nodeSet.elementAt(0);

                  NodeList childList = currentNode.getChildNodes();

                  String currentName = null;

                  // extract the column selection
                  if( colSelections == null || colSelections.size()==0 )
                  {
                    currentName = (String)metaMap.get("chartcolumn");
                  }
                  else
                  {
                    // get the relevant column selection
                    currentName = ""+colSelections.get(i);
                  }
                  // Only the first child with a matching name is used. Setting r to the length
                  // ends the loop.
                  int matchingIndex = -1;
                  for( int r=0;r<childList.getLength();r++)
                  {
                    Node currentChild = childList.item(r);
                    String childName = currentChild.getNodeName();
                    if( (""+childName).equals(currentName) )
                    {
                      matchingIndex = r;
                      r=childList.getLength();
                    }
                  }

                  Node testingNode = childList.item(matchingIndex);
                  String value = testingNode.getFirstChild().getNodeValue();

                  // try to carry out the conversion
                  Double.parseDouble( value );


                  dataNameString = "value";
                }
                catch( Exception d )
                {
                  // not a number. use a label.
                  dataNameString = "label";
                }
              }
            }


            // check to see if the data type string is null
            boolean isDataTypeNull = false;
            if( inputType.getTypeName()==null || inputType instanceof VoidType )
            {
              isDataTypeNull = true;
            }


            // A named type is created from its lower-cased name. Without a name, or for a
            // VoidType, the class follows the data name: TextType for "label", DoubleType for
            // "value", AutoType otherwise.
            if( !isDataTypeNull )
            {
              // now form the data type based on the string
              // in the input type.
              // ie/ coerce to lower case.
              String dataType = inputType.getTypeName();

              dataType = dataType.toLowerCase();

              tempType = Type.create( dataType, dataNameString, columnID, (String)null );
            }
            else
            {
              // if the input type has no data type
              // then choose the type from the data name.
              if( "label".equals(dataNameString) )
              {
                tempType = new TextType( dataNameString, columnID, null );
              }
              else if( "value".equals(dataNameString) )
              {
                tempType = new DoubleType( dataNameString, columnID, null );
              }
              else
              {
                // otherwise
                tempType= new AutoType( dataNameString, columnID, null );
              }
            }
          }
          catch( Exception d )
          {
            throw new InvalidDataException("XPathDataSource:determineType:"+d);
          }

          // put together the metadata for this type.
          String formatString = null;

          formatString = inputType.getFormat();

          tempType.setFormat( formatString );

          // copy only the following elements from the input map to the
          // output map:
          // name, chartcolumn, and groupidprefix.

          HashMap metaMapNew = new HashMap();

          String inputName = null;
          String inputColumn = null;
          String groupIdPrefix = null;

          if( metaMap != null )
          {
            inputName = (String)metaMap.get( "name" );
            inputColumn = (String)metaMap.get( "chartcolumn" );
            groupIdPrefix = (String)metaMap.get( "groupidprefix" );
          }
          else
          {
            System.err.println("Warning problems in copying meta map to the output type vector.");
          }

          metaMapNew.put( "chartcolumn", inputColumn );
          metaMapNew.put( "groupidprefix", groupIdPrefix );
          if( inputName != null )
          {
            metaMapNew.put( "name", inputName );
          }
          else
          {
            String colSelectionString = null;
            if( metaMap != null )
            {
              colSelectionString = (String)metaMap.get( "chartcolumn" );
            }
            if( colSelectionString != null )
            {
              metaMapNew.put( "name", colSelectionString );
            }
          }

          tempType.setMetaData( metaMapNew );

          // outputTypesList stays index-aligned with linearTypesList. next() reads chartcolumn
          // from one and xpatheval from the other using the same index.
          outputTypesList.add( tempType );

          Type newType = (Type)tempType.dup();

          // modify its ID if necessary.
          try
          {
            tupleType.getType(newType.getID());
            newType.setID(TypeMangler.bufferID(tupleType, newType));
          }
          catch( Exception e )
          {
          }
          tupleType.setType(i, newType );
        }


        // now that we have the list of output types we have to
        // group these Types.

        if( autoDetectionWasCarriedOut )
        {
          // create a new type mangler
          // to handle the newly detected types
          outputTypeMangler = new TypeMangler( TypeMangler.duplicateTypeList( outputTypesList ) );
        }
        else
        {
          // generate a new type mangler from the list
          // and set a copy of each created Type into it.
          outputTypeMangler = new TypeMangler( typesList );
          outputTypeMangler.setTypes( TypeMangler.duplicateTypeList( outputTypesList ) );
        }

        // now create the group tuple type based on the current types.
        M_dataSourceType = outputTypeMangler.getGroupTupleType();

        // return the assembled tuple type
        return tupleType;
      }




      private NodeIterator handleEval(NodeIterator nI, int i) throws InvalidDataException
      {
        // grab the node from the iterator
        Type tempType = (Type)linearTypesList.get(i);
        String evalString = (String)tempType.getMetaData().get("xpatheval");

        Node n = null;
        if( (n=nI.nextNode())!= null )
        {
          // root it on a new document
          // and evaluate the xpath on that document

          DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
          docBuilderFactory.setNamespaceAware( false );
          docBuilderFactory.setValidating( false );

          DocumentBuilder docBuilder = null;
          Document newDoc = null;
          try
          {
            docBuilder = docBuilderFactory.newDocumentBuilder();
            newDoc = docBuilder.newDocument();
          }
          catch( javax.xml.parsers.ParserConfigurationException pce )
          {
            throw new InvalidDataException("XPathDataStream:handleEval:Parser configuration failed:"+pce);
          }
          // The node is deep-imported as the root of a fresh document. The xpatheval expression is
          // therefore evaluated against a copy of this column's node alone, not the whole source
          // document.
          Node importedN = newDoc.importNode( n, true );
          newDoc.appendChild( importedN );

          try
          {
            // now try to enact the XPath eval object.
            nI = org.apache.xpath.XPathAPI.selectNodeIterator( newDoc, evalString );
            // If the expression selects no node, evalNode stays null. The caller then reads the
            // returned iterator, which is already exhausted, and the column becomes null.
            evalNode = nI.nextNode();
            return nI;
          }
          catch( Exception e )
          {
            // previous attempt failed. maybe it returned
            // a value.

            try
            {
              // The expression may produce a number or string rather than nodes. Its string form
              // is wrapped in a text node so the caller treats it like text content.
              XObject tempObject = org.apache.xpath.XPathAPI.eval( newDoc, evalString );
              evalNode = newDoc.createTextNode( ""+tempObject );
              return nI;
            }
            catch( Exception d )
            {
              // An empty text node trims to an empty string, so the column ends up null.
              evalNode = newDoc.createTextNode( "" );
              return nI;
            }
          }
        }
        // With no node to evaluate, the exhausted original iterator is returned and the column
        // becomes null.
        return nI;
      }



      /**
       * Attempts to fill the autoColSelections and autoColTypes lists
       * using the <code>nodeSet</code> containing all the XPath nodes
       * which the original XPath specification found.
       */
      protected void tryColumnAutoDetection() throws InvalidDataException
      {
        try
        {
          // get the first node, and
          // find out which child elements it has.


          Node currentNode = (Node)nodeSet.elementAt(0);

          List elementChildren = new ArrayList();

          NodeList childList = currentNode.getChildNodes();

          int childCounter = 0;

          for( int i=0;i<childList.getLength();i++)
          {
            Node temporarNode = childList.item(i);
            if( temporarNode.getNodeType() == Node.ELEMENT_NODE )
            {
              childCounter++;
              elementChildren.add( temporarNode );
            }
          }

          // Auto detection needs at least one element child in the first node. Text-only nodes
          // cannot be split into columns.
          if( elementChildren.size()==0 )
          {
            throw new InvalidDataException("XPathDataSource:tryColumnAutoDetection:Could not find any element nodes.");
          }
          else
          {
            // there was at least one element node.

            // go through the children of the first node, and pick
            // out the names of the elements.
            List possibleTypes = new ArrayList();
            for( int i=0;i<elementChildren.size();i++ )
            {
              String elementName = ""+((Node)elementChildren.get(i)).getNodeName();
              possibleTypes.add( elementName );
            }


            // for each possible type , a flag specifying
            // whether that individual possible type may
            // turn out to be a match.
            boolean [] qualifiedTypes = new boolean[possibleTypes.size()];
            for( int i=0;i<qualifiedTypes.length;i++)
            {
              qualifiedTypes[i] = true;
            }

            // check in this order
            // to retain the order that the first matching node had.

            for( int i=1;i<nodeSet.size();i++ )
            {
              currentNode = (Node)nodeSet.elementAt(i);
              List nodeElementChildren = new ArrayList();
              childList = currentNode.getChildNodes();

              // only collect the element nodes.

              for( int j=0;j<childList.getLength();j++)
              {
                Node tempNode = childList.item(j);
                if( tempNode.getNodeType() == Node.ELEMENT_NODE )
                {
                  nodeElementChildren.add( tempNode );
                }
              }

              // cross off possible types missing from this node

              for( int k=0;k<qualifiedTypes.length;k++ )
              {
                // check if this qualified type is currently flagged.
                if( qualifiedTypes[k] )
                {
                  String checkingType = ""+possibleTypes.get(k);
                  boolean match = false;

                  // cycle through all the node elements in the children and see
                  // if their names match.

                  for( int j=0;j<nodeElementChildren.size();j++ )
                  {
                    if( (""+((Node)nodeElementChildren.get(j)).getNodeName()).equals( checkingType ) )
                    {
                      match = true;
                    }
                  }
                  qualifiedTypes[k] = (qualifiedTypes[k]&&match);
                }
              }
            }


            // now make a list of all the element names that
            // are present in every node.
            autoColSelections = new ArrayList();
            autoColTypes = new ArrayList();

            autoDetectionWasCarriedOut = true;

            // the selections are element names
            // without "/text()" suffices.

            for( int i=0;i<qualifiedTypes.length;i++ )
            {
              if( qualifiedTypes[i] )
              {
                autoColSelections.add(possibleTypes.get(i));
              }
            }


            // for each selected column, test its value in the first
            // node: numeric values give "value", others "label".
            currentNode = (Node)nodeSet.elementAt(0);

            childList = currentNode.getChildNodes();

            // A column is "value" if the text of the first matching child in the first node parses
            // as a double, otherwise "label". A matching element with no child content throws
            // here, and that ends auto detection with an InvalidDataException.
            for( int i=0;i<autoColSelections.size();i++ )
            {

              // get the relevant selection for this node
              String currentName = ""+autoColSelections.get(i);

              Node temp = childList.item(i);

              int matchingIndex = -1;
              for( int r=0;r<childList.getLength();r++)
              {
                Node currentChild = childList.item(r);
                String childName = currentChild.getNodeName();
                if( (""+childName).equals(currentName) )
                {
                  matchingIndex = r;
                  r=childList.getLength();
                }
              }

              Node testingNode = childList.item(matchingIndex);


              // item(-1) returns null rather than throwing, so this check after it is what reports
              // a missing match.
              if( matchingIndex == -1 )
              {
                throw new InvalidDataException("XPathDataSource:tryColumnAutoDetection:Could not find match !"+
                                               " Matching index was -1 !");
              }

              String value = testingNode.getFirstChild().getNodeValue();

              // test the value.
              try
              {
                Double.parseDouble( value );
                autoColTypes.add( "value" );
              }
              catch( RuntimeException e )
              {
                autoColTypes.add( "label" );
              }
            }
          }

        }
        catch( InvalidDataException ide )
        {
          throw ide;
        }
        catch( Exception e )
        {
          // Only unexpected failures turn auto detection off. The missing-element and
          // missing-match errors above leave the flag as it was.
          columnAutoDetection = false;
          throw new InvalidDataException("XPathDataStream:tryColumnAutoDetection:Column autodetection failed."+e);
        }
        // VoidType carries no type name, so determineType picks TextType or DoubleType from the
        // detected data name.
        typesList = new ArrayList();
        for( int i=0;i<autoColSelections.size();i++ )
        {
          Type tempType = new VoidType();
          HashMap metaMap = new HashMap();
          tempType.setDataName( ""+autoColTypes.get(i) );

          metaMap.put( "chartcolumn", (String)autoColSelections.get(i) );

          tempType.setMetaData( metaMap );
          typesList.add( tempType );
        }

        // use the new list of types which have been
        // automatically detected.

        typeMangler = new TypeMangler( typesList );
        linearTypesList = typeMangler.getTypes();

        // disable auto detection in this stream.
        columnAutoDetection = false;
      }
    }
  }
