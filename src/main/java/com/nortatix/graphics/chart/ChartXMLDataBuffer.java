/*
 * Parses chart XML into a joined data buffer. SAX callbacks, from either the SAX2 ContentHandler
 * or the SAX1 DocumentHandler entry points, send recognised tags to startColumn/endColumn,
 * startGroup/endGroup, startElement/endElement and startMeta. Any other tag goes to a
 * ChartDataSourceHandler created through the handler factory. Finished columns and groups collect
 * in the parallel lists M_columns and M_columnIDs, and nested groups save the enclosing group's
 * state on stacks. Text goes to the open column's buffer, or else to the active handler.
 * startDocument must run first to create the lists, and endDocument fills missing IDs and calls
 * super.init to build the result.
 */
package com.nortatix.graphics.chart;

import com.nortatix.core.Index;
import com.nortatix.core.InvalidIndexException;
import com.nortatix.core.NotFoundException;
import com.nortatix.core.Strings;
import com.nortatix.core.Wrapper;
import com.nortatix.data.AutoType;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TextType;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.DataBuffers;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.JoinedDataBuffer;
import com.nortatix.data.stream.LazyListDataBuffer;
import com.nortatix.data.stream.ListDataBuffer;
import com.nortatix.graphics.chart.data.ChartDataSourceHandler;
import com.nortatix.graphics.chart.data.ChartDataSourceHandlerFactory;
import com.nortatix.xml.sax.SAXAttributes;

import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.AttributeList;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * SAX handler that reads chart XML data and builds a joined data
 * buffer out of its columns and groups.
 */
public
class ChartXMLDataBuffer 
    extends JoinedDataBuffer 
    implements ContentHandler, DocumentHandler
{
	// Instance Variables ///////////////////////////////////////////////////////

	protected URL M_context;
	/**
	 * Passed to every data source handler the factory creates; the constructor stores the URL
	 * context and the document metadata map in it, so handlers can reach both.
	 */
	protected Map M_jspAttributesMap = null;
	/**
	 * Maps a lowercased column name to a ListDataBuffer; when set, a column whose resolved name
	 * matches takes its type in startColumn and its values in endColumn from here.
	 */
	protected Map M_databaseColumns;
	/**
	 * Maps a sqlColumnIndex attribute to a column name; an index out of range leaves the column
	 * with no database match.
	 */
	protected String[] M_databaseNames;

	/**
	 * Top-level columns and groups in document order; M_columnIDs holds their IDs at the same
	 * positions, and endDocument replaces null IDs there.
	 */
	protected List M_columns;
	protected List M_columnIDs;

	/**
	 * Text of the open column or element; it is null outside a column, which is how characters()
	 * knows to pass text to the handler instead.
	 */
	private transient StringBuffer M_currentBuffer;
	private transient ListDataBuffer M_currentColumn;
	private transient HashMap M_currentColumnMetaData;
	/**
	 * Document-level meta entries, which endDocument sets as metadata of the joined type.
	 */
	private transient HashMap M_currentMetaData;
	private transient ChartDataSourceHandler M_currentHandler;
	private transient String M_currentHandlerElement;
	private transient char M_currentColumnSeparator;
	private transient Type M_currentColumnType;
	private transient String M_currentDatabaseColumn;

	/**
	 * Members of the innermost open group, with their IDs in M_currentGroupIDs; null when no group
	 * is open, so finished columns go to the top level.
	 */
	private transient List M_currentGroup;
	private transient HashMap M_currentGroupMetaData;
	private transient String M_currentGroupID;

	private transient List M_currentGroupIDs;
	/**
	 * Saved state of enclosing groups: M_groupStack takes three entries per level (metadata, ID,
	 * members) and M_groupIDsStack one, pushed in startGroup and popped in the reverse order by
	 * endGroup.
	 */
	private transient Stack M_groupIDsStack;
	private transient Stack M_groupStack;
	/**
	 * One wrapped type attribute per open group, possibly null; the top entry supplies the default
	 * data name for columns inside that group.
	 */
	private transient Stack M_groupTypeStack;

	//  Constants ///////////////////////////////////////////////////////////////

	public static final int COLUMN          = 0;
	public static final int GROUP           = 1;
	public static final int ELEMENT         = 2;
	public static final int ELEMENT_SHORT   = 3;
	public static final int TYPE            = 4;
	public static final int ID              = 5;
	public static final int SQLCOLUMNNAME   = 6;
	public static final int SQLCOLUMNINDEX  = 7;
	public static final int NAME            = 8;
	public static final int DATAFORMAT      = 9;
	public static final int DATATYPE        = 10;
	public static final int VALUES          = 11;
	public static final int SEPARATOR       = 12;
	public static final int DATA            = 13;
	public static final int FORMAT          = 14;
	public static final int META            = 15;
	public static final int VALUE           = 16;

	/**
	 * Positions match the int constants above, so INDEXES maps a lowercased tag or attribute name
	 * to one of them.
	 */
	protected static final String TAGS[] = {
		"column",
		"group",
		"element",
		"e",
		"type",
		"id",
		"sqlColumnName",
		"sqlColumnIndex",
		"name",
		"dataFormat",
		"dataType",
		"values",
		"separator",
		"data",
		"format",
		"meta",
		"value",
	};
	
	public static final Index INDEXES = new Index(TAGS, 0, true);	

	/**
	 * Key under which the document metadata map is placed in the attributes map.
	 */
	public static final String XMLDATABUFFER_METADATA = "xmldatabuffer_meta";

	public static final boolean DEBUG = false;
	
	// Constructor //////////////////////////////////////////////////////////////
	
	public 
	ChartXMLDataBuffer (
		URL context
	)
	{
		this(context, (Map)null);
	}
	
	public
	ChartXMLDataBuffer (
		URL context,
		Map jspAttributesMap
	)
	{
		M_context = context;

		// A null map is replaced by a private one, so the puts below always have a target; a
		// supplied map is written into directly.
		if( jspAttributesMap == null )
		{
			jspAttributesMap = new HashMap(1);
		}

		M_jspAttributesMap = jspAttributesMap;

		M_jspAttributesMap.put("com.nortatix.graphics.chart.data.URLContext", context);

		M_currentMetaData = new HashMap();

		M_jspAttributesMap.put(XMLDATABUFFER_METADATA, M_currentMetaData);
	}

	/**
	 * Reads a data document, whose root is the "data" element.
	 */
	public
	ChartXMLDataBuffer (
		Reader reader
	)
	throws IOException, SAXException, ParserConfigurationException
	{
		// Parsing happens inside this constructor: the callbacks below run from startDocument
		// through endDocument, so the object is a complete buffer on return.
		this((URL)null, (Map)null);

		SAXParserFactory spf = SAXParserFactory.newInstance();
		// External general and parameter entities are switched off, so the parser does not fetch
		// outside content named by the document.
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		XMLReader xmlReader = spf.newSAXParser().getXMLReader();
		xmlReader.setContentHandler(this);
		xmlReader.parse(new InputSource(reader));
	}

	// ContentHandler interface /////////////////////////////////////////////////

	public 
	void 
	endElement (
		String namespaceURI, 
		String localName, 
		String qualifiedName
	)
	throws SAXException
	{
		// The tag is the local name when a namespace is present, else the qualified name; the SAX1
		// path passes a null namespace, so it always uses the qualified name.
		String tag = "";

		if( namespaceURI != null && namespaceURI.length() > 0 
		&&  localName    != null && localName.length()    > 0
		)
		{
			tag = localName;
		}
		else if( qualifiedName != null && qualifiedName.length() > 0 )
		{
			tag = qualifiedName;
		}

		try
		{
			try
			{
				// Known tags are dispatched here; a name the lookup rejects raises
				// NotFoundException and is treated below as part of a data source handler. Known
				// tags such as meta need no end action and fall through.
				switch( INDEXES.index(tag.toLowerCase()) )
				{
				case COLUMN:
					endColumn();
					break;

				case GROUP:
					// Inside a data source handler the group belongs to it
					if( M_currentHandler != null )
					{
						M_currentHandler.endElement(tag);
					}
					else
					{
						endGroup();
					}
					break;

				case ELEMENT:
				case ELEMENT_SHORT:
					endElement();
					break;
				}
			}
			catch( NotFoundException nfex )
			{
				if( M_currentHandler != null )
				{
					// When the handler's own opening tag closes and the handler reports it is no
					// longer open, its data is read as a lazy buffer and split by
					// DataBuffers.toProxyBuffers into one buffer per column. Any other end tag is
					// forwarded to the handler.
					if( tag.equals(M_currentHandlerElement) && 
						!M_currentHandler.isOpen() )
					{
						DataBuffer db =
							new LazyListDataBuffer(
								(DataSource)M_currentHandler
							);

						Type dbType = db.getType();
						Map dbMetaData = dbType.getMetaData();

						DataBuffer[] bufs = DataBuffers.toProxyBuffers(db);

						for( int i = 0; i < bufs.length; ++i )
						{
							if( M_currentGroup != null )
							{
								M_currentGroup.add(bufs[i]);
								
								// Figure out the correct data type.
								
								Type bestType = null;
								// The recorded ID is the type ID of the first non-null value; a
								// buffer with no non-null values gets a null ID.
								int sz = bufs[i].getSize();
								
								for( int j = 0; bestType == null && j < sz; ++j )
								{
									try
									{
										DataValue v = bufs[i].getData(j);
										
										if( v != null )
										{
											bestType = v.getType();
										}
									}
									catch( InvalidIndexException iiex )
									{
										// Should never happen
									}	
								}
								
								M_currentGroupIDs.add(bestType != null
									?	bestType.getID()
									:	null
									)
								;
							}
							else
							{
								// At the top level the buffer's type is also adjusted before its
								// ID is taken.
								M_columns.add(bufs[i]);

								// Get a good type from the category data.
								
								Type bestType = null;
								int sz = bufs[i].getSize();
								int j = 0;
								if ( bufs[i].getSize() != 0) {
								while( bestType == null && j < sz )
								{
									try
									{
										DataValue v = bufs[i].getData(j);
										
										if( v != null )
										{
											bestType = v.getType();
										}
									}
									catch( InvalidIndexException iiex )
									{
										System.err.println("ChartXMLDataBuffer:endElement should not ever happen:"+iiex );
										iiex.printStackTrace();
										// Should never happen
									}
									++j;	
								}
								}

								// If the first non-null value is a TupleType, its data name, ID
								// and metadata replace those of the buffer's own type.
								Type tt = bufs[i].getType();
								
								if( bestType instanceof TupleType )
								{
									tt.setDataName(bestType.getDataName());
									tt.setID(bestType.getID());
									tt.setMetaData(bestType.getMetaData());
								}
								
								// Handler-level metadata is merged in without overriding keys the
								// buffer type already has; for example, type metadata {name=A} and
								// handler metadata {name=B, unit=kg} give {name=A, unit=kg}.
								if( dbMetaData != null && dbMetaData.size() > 0 )
								{
									Map ttCurrMD = tt.getMetaData();
									if ( ttCurrMD != null )
									{
										// must combine
										Iterator itr = dbMetaData.keySet().iterator();
										while( itr.hasNext() )
										{
											Object key = itr.next();
											Object temp = ttCurrMD.get(key);
											if( temp == null )
												ttCurrMD.put(key, dbMetaData.get(key));					
	 									}
									}	
									else
										ttCurrMD = dbMetaData;

									tt.setMetaData(ttCurrMD);
								}
								
								// The ID must be set before adding the column
								// ID to the array.

								// Graph with no data should fallback on the type
								if (bufs[i].getSize()==0) {
									M_columnIDs.add(tt != null ? tt.getID(): null);
								}
								else {
									M_columnIDs.add(bestType != null ? bestType.getID() : null);
								}
							}
						}

						// Clearing the handler makes the next unrecognised tag start a new one.
						M_currentHandler = null;
					}
					else
					{
						M_currentHandler.endElement(tag);
					}
	 			}
			}
		}
		catch( Throwable tr )
		{
			tr.printStackTrace();
			// Any failure, including runtime errors from handlers, reaches the parser as a
			// SAXException carrying only the message text.
			throw new SAXException("" + tr);
		}
	}

	public 
	void 
	endPrefixMapping (
		String prefix
	)
	throws SAXException
	{
	}

	public 
	void 
	skippedEntity (
		String name
	)
	throws SAXException
	{
	}

	public 
	void 
	startElement (
		String namespaceURI, 
		String localName,
	    String qualifiedName, 
	    Attributes atts
	)
	throws SAXException
	{
		String tag = "";

		if( namespaceURI != null && namespaceURI.length() > 0 
		&&  localName    != null && localName.length()    > 0
		)
		{
			tag = localName;
		}
		else if( qualifiedName != null && qualifiedName.length() > 0 )
		{
			tag = qualifiedName;
		}

		// Attributes are wrapped as a SAX1 AttributeList, so the helper methods serve both
		// interfaces.
		AttributeList attrList = new SAXAttributes(atts);

		try
		{
			try
			{
				switch( INDEXES.index(tag.toLowerCase()))
				{
				case COLUMN:
					startColumn(attrList);
					break;

				case GROUP:
					// Inside a data source handler the group belongs to it
					if( M_currentHandler != null )
					{
						M_currentHandler.startElement(tag,  attributeListToMap(attrList));
					}
					else
					{
						startGroup(attrList);
					}
					break;

				case ELEMENT:
				case ELEMENT_SHORT:
					startElement(attrList);
					break;

				case META:
					startMeta(attrList);
					break;
				}
			}
			catch( NotFoundException nfex )
			{
				// An unrecognised tag with no active handler creates one through the factory,
				// passing its lowercased attributes and the shared attributes map. The tag is
				// remembered so endElement can recognise the handler's end. Nested unrecognised
				// tags go to the existing handler.
				if( M_currentHandler == null )
				{
					M_currentHandler = (
						ChartDataSourceHandlerFactory.
						getInstance().
						createDataSourceHandler(
							tag,
							attributeListToMap(attrList),
							M_jspAttributesMap
						)
					);

					M_currentHandlerElement = tag;
				}
				else
				{
					M_currentHandler.startElement(
						tag, 
						attributeListToMap(attrList)
					);
				}
			}
		}
		catch (Throwable tr)
		{
			tr.printStackTrace();
			throw new SAXException("" + tr);
		}
	}

	public void 
	startPrefixMapping (
		String prefix, 
		String uri
	)
	throws SAXException
	{
	}

	public void 
	characters (
		char[] ch, 
		int start, 
		int length
	)
	throws SAXException
	{
		try
		{
			// An open column or element takes the text even while a handler is active; text
			// outside any column goes to the handler, and is dropped when there is none.
			if( M_currentBuffer != null )
			{
				M_currentBuffer.append(ch, start, length);
			}
			else if( M_currentHandler != null )
			{
				M_currentHandler.characters(ch, start, length);
			}
		}
		catch( Throwable tr )
		{
			tr.printStackTrace();
			throw new SAXException(tr.toString());
		}
	}

	public void 
	endDocument ()
	throws SAXException
	{
		try
		{
			// Null column IDs get generated IDs #0, #1 and so on, skipping any already in use. For
			// example, IDs [null, #0, null] become [#1, #0, #2]: c starts at 0, #0 is taken so the
			// first gets #1, and c then continues from 2.
			Set ids = new HashSet(M_columnIDs);
			
			int maxn = M_columns.size();
			int c = 0;
			
			for( int n = 0; n < maxn; ++n )
			{
				if( M_columnIDs.get(n) == null )
				{
					String id = null;
					
					do
					{
						id = "#" + (c++);
					}
					while( ids.contains(id) );
					
					M_columnIDs.set(n, id);			
				}
			}
			
			// Builds this object as a joined buffer of the collected columns; only if M_type is
			// present afterwards can the document metadata be attached to it.
			super.init(null, M_columns, M_columnIDs, false);

			bufferMetaData = M_currentMetaData;
			
			if( M_type != null )
			{
				M_type.setMetaData(M_currentMetaData);
			}
			else
			{
				System.err.println("ChartXMLDataBuffer:endDocument:WARNING:Cannot set meta data - no type for data");
			}
		}
		catch( InvalidDataException e )
		{
			throw new SAXException(
				"ChartXMLDataBuffer:endDocument:Invalid data:" + e 
			);
		}
		finally
		{
			// The working lists are released whether or not init succeeded; bufferMetaData keeps
			// its own reference to the metadata map.
			M_columns = null;
			M_columnIDs = null;
			M_groupStack = null;
			M_groupIDsStack = null;
			M_groupTypeStack = null;
			M_currentMetaData = null;
		}
	}

	public 
	void 
	ignorableWhitespace (
		char[] ch, 
		int start, 
		int length
	)
	throws SAXException
	{
		// Do nothing
	}

	public 
	void 
	processingInstruction (
		String target, 
		String data
	)
	throws SAXException
	{
		// Do nothing
	}

	public 
	void 
	setDocumentLocator (
		Locator locator
	)
	{
		// Do nothing
	}

	public
	void 
	startDocument ()
	throws SAXException
	{
		// Each document gets fresh lists, and the metadata map is replaced and re-registered in
		// the attributes map so handlers see this document's map.
		M_columns = new ArrayList();
		M_columnIDs = new ArrayList();
		M_groupStack = new Stack();
		M_groupIDsStack = new Stack();
		M_groupTypeStack = new Stack();

		M_currentMetaData = new HashMap();

		M_jspAttributesMap.put(XMLDATABUFFER_METADATA, M_currentMetaData);
	}

	public
	void
	endElement (
		String qualifiedName
	)
	throws SAXException
	{
		// SAX1 entry point; passing a null namespace makes the qualified name the tag.
		endElement(null, qualifiedName, qualifiedName);
	}

	public
	void
	startElement (
		String qualifiedName,
		AttributeList attrList
	)
	throws SAXException
	{
		// The SAX1 list is wrapped as SAX2 Attributes so that one method handles tags for both
		// interfaces.
		SAXAttributes alist = new SAXAttributes(attrList);

		startElement(null, qualifiedName, qualifiedName, alist);
	}

	/**
	 * Converts Attributes implementation to new HashMap.
	 *
	 * @param atts  Implementation from org.xml.sax.AttributeList.
	 * @return HashMap a new HashMap containing all attributes.
	 */
	protected
	Map
	attributeListToMap (
		AttributeList atts
	)
	{
		// Names are lowercased, so two attributes differing only in case collapse to one key, and
		// the later one wins.
		Map map = new HashMap(atts.getLength());
	
		int maxn = atts.getLength();
		for( int n = 0; n < maxn; ++n )
		{
			map.put(atts.getName(n).toLowerCase(), atts.getValue(n));
		}

		return map;
	}

	protected
	void
	endColumn ()
	{
		// First, swallow any old data into the column.
		if( M_currentBuffer != null )
		{
			// Loose text after the last element is parsed as a separator-delimited list in the
			// column's type and appended; a parse failure drops that text with a warning and keeps
			// the earlier values.
			String buffer = M_currentBuffer.toString().trim();

			if( buffer.length() > 0 )
			{
				try
				{
					DataBuffer tmp = new ListDataBuffer(
						M_currentColumnType,
						buffer.toString(), 
						M_currentColumnSeparator
					);
					
					M_currentColumn.addAll(tmp.getStream());
				}
				catch( Exception e )
				{
					// Not much we can do with bad data. Trivialize the whole lot.

					System.err.println(
						"ChartXMLDataBuffer:endColumn:WARNING:" + e
					);
				}
			}
		}

		// A matching database column replaces everything gathered so far, rebuilt with the
		// column's type; if retyping fails, the parsed values stay.
		if (M_currentDatabaseColumn != null && M_databaseColumns != null)
		{
			ListDataBuffer db = (ListDataBuffer)
				M_databaseColumns.get(M_currentDatabaseColumn)
			;

			if( db != null )
			{
				try
				{
					db = new ListDataBuffer(M_currentColumnType, db.getStream());

					M_currentColumn = db;
				}
				catch( InvalidDataException ide )
				{
					System.err.println("ChartXMLDataBuffer:endColumn:WARNING:invalid data/type combination:" + ide);
				}
			}
		}

		// The column ID comes from its type, which startColumn built from the id attribute; it may
		// be null, and endDocument fills it in for top-level columns.
		String currentColumnID = M_currentColumnType.getID();

		// Add to the group or column array
		if( M_currentGroup != null )
		{
			M_currentGroup.add(M_currentColumn);
			M_currentGroupIDs.add(currentColumnID);
		}
		else
		{
			M_columns.add(M_currentColumn);
			M_columnIDs.add(currentColumnID);
		}

		// Clearing the buffer and the column metadata ends the column, so later text goes to the
		// handler and later meta entries go to the document.
		M_currentBuffer = null;
		M_currentColumn = null;
		M_currentColumnMetaData = null;
		M_currentColumnType = null;
		M_currentDatabaseColumn = null;
	}

	protected
	void
	endElement ()
	{
		try
		{
			// The whole untrimmed element text becomes one value; a value the type rejects is
			// stored as null, so positions still line up with the elements.
			DataValue dv = M_currentColumnType.toData(M_currentBuffer.toString(), null);

			M_currentColumn.getList().add(dv);
		}
		catch( Exception iex )
		{
			System.err.println(
				"ChartXMLDataBuffer:endElement:Invalid element '" +
				M_currentBuffer.toString() + "'."
			);
			
			M_currentColumn.getList().add(null);
		}

		// A fresh buffer collects loose text until the next element or the end of the column.
		M_currentBuffer = new StringBuffer();
	}

	protected
	void
	endGroup ()
	{
		// Popping the type first keeps M_groupTypeStack in step with the nesting even when
		// building the group fails.
		String t = (String)((Wrapper)M_groupTypeStack.pop()).getObject();

		try
		{
			String id = M_currentGroupID;

			// Create the group
			DataBuffer group = new JoinedDataBuffer(
				t,
				M_currentGroup,
				M_currentGroupIDs
			);

			group.getType().setMetaData(M_currentGroupMetaData);
			group.getType().setID(id);

			// Reset the correct lists
			if( M_groupStack.empty() )
			{
				M_columns.add(group);
				M_columnIDs.add(id);
				M_currentGroup = null;
				M_currentGroupIDs = null;
				M_currentGroupID = null;
				M_currentGroupMetaData = null;
			}
			else
			{
				M_currentGroup = (List)M_groupStack.pop();
				M_currentGroupID = (String)M_groupStack.pop();
				M_currentGroupMetaData = (HashMap)M_groupStack.pop();
				M_currentGroupIDs = (List)M_groupIDsStack.pop();

				M_currentGroup.add(group);
				M_currentGroupIDs.add(id);
			}
		}
		catch( Exception e )
		{
			System.err.println(
				"ChartXMLDataBuffer:endGroup:WARNING:" + Strings.toString(e)
			);
		}
	}

	protected
	void
	startColumn (
		AttributeList atts
	) 
	throws SAXException
	{
		// Get the index of the column in the database (optional)
		Integer sqlColIdx = null;

		// Get the type of data
		String typeName = null;

		// And the dataName
		String dataName = null;
		
		// Plus, the ID
		String id = null;
		
		// The group name (if a multi-dim column)
		String group = null;
		
		// And the displayed name
		String name = null;

		// Get the dataFormat
		String dataFmt = null;
		
		// And the database name
		String dbName = null;
		
		// Plus any values
		String values = null;

		// Plus any separators
		char separator = ' ';

		// Attribute names are matched case-insensitively against TAGS. The catch ignores both
		// unknown names, which raise NotFoundException, and a non-numeric sqlColumnIndex.
		int maxn = atts.getLength();
		for( int n = 0; n < maxn; ++n )
		{
			String a = atts.getName(n);
			String v = atts.getValue(n);

			try
			{
				switch( INDEXES.index(a.toLowerCase()) )
				{
				case SQLCOLUMNNAME:
					dbName = v;
					break;

				case SQLCOLUMNINDEX:
					sqlColIdx = new Integer(v);
					break;

				case GROUP:		
					group = v;
					break;		

				// The type attribute sets the data name, while dataType is the type name given to
				// Type.create.
				case TYPE:
					dataName = v;
					break;

				case ID:
					id = v;
					break;

				case NAME:
					name = (v.length() > 0) ? v : null;

					break;

				case FORMAT:
				case DATAFORMAT:
					dataFmt = v;
					break;

				case DATATYPE:
					if( v.length() > 0 )
					{
						typeName = v;
					}
					break;

				case VALUES:
					values = v;
					break;

				// Only the first character of separator is used; the default is a space.
				case SEPARATOR:
					if( v.length() > 0 )
					{
						separator = v.charAt(0);
					}
					break;
				}
			}
			catch( Exception ex )
			{
				// Ignore bad attributes until visible via exception in data.
			}
		}

		try
		{
			// The database column name comes from sqlColumnName, else from M_databaseNames at
			// sqlColumnIndex, else from id, and it is lowercased. Any failure, such as a null id
			// or a missing name table, leaves no database column.
			if( dbName == null && sqlColIdx == null )
			{
				M_currentDatabaseColumn = id;
			}
			else if( dbName == null )
			{
				M_currentDatabaseColumn = M_databaseNames[sqlColIdx.intValue ()];
			}
			else
			{
				M_currentDatabaseColumn = dbName;
			}

			M_currentDatabaseColumn = M_currentDatabaseColumn.toLowerCase();
		}
		catch (Exception e)
		{
			M_currentDatabaseColumn = null;
		}

		Type type = null;

		// A column without its own type attribute inherits the data name of the innermost
		// enclosing group.
		if( dataName == null && !M_groupTypeStack.empty() )
		{
			dataName = (String)((Wrapper)M_groupTypeStack.peek()).getObject();
		}

		// Types are resolved in order: the explicit dataType, then the matching database column's
		// type with this data name and format, then AutoType, then TextType if AutoType
		// construction throws.
		if( typeName != null )
		{
			try
			{
				type = Type.create(typeName, dataName, id, dataFmt);
			}
			catch(Exception e)
			{
				// Bad type, fall back to the defaults below.
			}
		}

		if( type == null && M_currentDatabaseColumn != null
		&&  M_databaseColumns != null )
		{
			DataBuffer db = (DataBuffer)
				M_databaseColumns.get(M_currentDatabaseColumn)
			;

			if( db != null )
			{
				try
				{
					type = db.getType();

					if( type != null )
					{
						type = (Type) type.dup();
						type.setDataName(dataName);
						type.setFormat(dataFmt);
					}
				}
				catch( InvalidDataException idex )
				{
					System.err.println("ChartXMLDataBuffer:startColumn:Warning:" + idex);
				}
			}
		}

		if( type == null )
		{
			// Default to text, but try auto first.

			try
			{
				type = new AutoType(dataName, id, dataFmt);
			}
			catch( Exception ex )
			{
				type = new TextType(dataName, id, dataFmt);
			}
		}

		// Column metadata starts with name and group, and meta tags inside the column add to this
		// map until endColumn clears it.
		M_currentColumnMetaData = new HashMap();
		
		if( name != null )
		{
			M_currentColumnMetaData.put("name", name);
		}

		if( group != null )
		{
			M_currentColumnMetaData.put("group", group);
		}

		type.setMetaData(M_currentColumnMetaData);

		M_currentBuffer = new StringBuffer();
		M_currentColumnSeparator = separator;
		M_currentColumnType = type;

		// Values given as an attribute are parsed at once with the separator, and bad data aborts
		// the parse with a SAXException; body text is appended after them in endColumn.
		if( values == null )
		{
			M_currentColumn = new ListDataBuffer(type);
		}
		else
		{
			try
			{
				M_currentColumn = new ListDataBuffer(type, values, separator);
			}
			catch( InvalidDataException idex )
			{
				throw new SAXException(
					"ChartXMLDataBuffer:startColumn:While parsing values '" +
					values + "':Invalid data:" + idex
				);
			}
		}
	}

	protected
	void
	startElement (
		AttributeList atts
	)
	{
		// First, swallow any old data into the column.
		if( M_currentBuffer != null )
		{
			// Text between the previous element and this one is parsed as a separator-delimited
			// list and appended, so loose values and elements can mix; with a space separator, 1 2
			// followed by an element holding 3 yields 1, 2, 3.
			String buffer = M_currentBuffer.toString().trim();

			if( buffer.length() > 0 )
			{
				try
				{
					DataBuffer tmp = new ListDataBuffer(
						M_currentColumnType,
						buffer.toString(), 
						M_currentColumnSeparator
					);

					M_currentColumn.addAll(tmp.getStream());
				}
				catch( Exception e )
				{
					// Not much we can do with bad data. Trivialize the whole lot.

					System.err.println(
						"ChartXMLDataBuffer:startElement:WARNING:" + 
						Strings.toString(e)
					);
				}
			}
		}

		// The element's own text then collects in a fresh buffer for endElement.
		M_currentBuffer = new StringBuffer();
	}

	protected
	void
	startGroup (
		AttributeList atts
	)
	{
		// The group name (optional)
		String group = null;

		// And the ID
		String id = null;

		// And the displayName
		String name = null;

		String type = null;

		int maxn = atts.getLength();
		for( int n = 0; n < maxn; ++n )
		{
			String a = atts.getName(n);
			String v = atts.getValue(n);

			try
			{
				// Unknown attribute names only print a warning.
				switch( INDEXES.index(a.toLowerCase()) )
				{
				case GROUP:
					group = v;
					break;

				case TYPE:
					type = v;
					break;
					
				case ID:
					id = v;
					break;

				case NAME:
					name = (v.length() > 0) ? v : null;
				}
			}
			catch( Exception ex )
			{
				System.err.println(
					"ChartXMLDataBuffer:startGroup:WARNING:" + 
					Strings.toString(ex)
				);
			}
		}

		// The enclosing group, its IDs, its own ID and its metadata are saved for endGroup to
		// restore.
		if( M_currentGroup != null )
		{
			M_groupStack.push(M_currentGroupMetaData);
			M_groupStack.push(M_currentGroupID);
			M_groupStack.push(M_currentGroup);
			M_groupIDsStack.push(M_currentGroupIDs);
		}

		M_currentGroup = new ArrayList();
		M_currentGroupIDs = new ArrayList();

		// The type is pushed for every group, nested or not, matching the single pop in endGroup.
		M_groupTypeStack.push(new Wrapper(type));

		M_currentGroupMetaData = new HashMap();

		if( name != null )
		{
			M_currentGroupMetaData.put("name", name);
		}

		if( group != null )
		{
			M_currentGroupMetaData.put("group", group);
		}

		M_currentGroupID = id;
	}

	protected
	void
	startMeta (
		AttributeList atts
	)
	{
		// Get the name of the property
		String name = null;

		// Get the value of the property
		String value = null;

		int maxn = atts.getLength();
		for( int n = 0; n < maxn; ++n )
		{
			String a = atts.getName(n);
			String v = atts.getValue(n);

			try
			{
				switch( INDEXES.index(a.toLowerCase()) )
				{
				case NAME:
					name = (v.length() > 0) ? v : null;
					break;

				case VALUE:
					value = v;
				}
			}
			catch( Exception ex )
			{
				System.err.println(
					"ChartXMLDataBuffer:startMeta:WARNING:" + 
					Strings.toString(ex)
				);
			}
		}

		// A meta tag inside a column adds to that column's metadata, and anywhere else to the
		// document metadata; a missing name attribute gives a null key.
		if( M_currentColumnMetaData != null )
		{
			M_currentColumnMetaData.put(name, value);
		}
		else
		{
			M_currentMetaData.put(name, value);
		}
	}

	// Public methods ///////////////////////////////////////////////////////////
	
	public
	URL
	getContext ()
	{
		return M_context;
	}
	
	public
	void
	setContext (
		URL context
	)
	{
		M_context = context;
	}
}
