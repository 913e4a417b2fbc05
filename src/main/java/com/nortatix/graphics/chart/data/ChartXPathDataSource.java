package com.nortatix.graphics.chart.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.source.DataSourceConstants;
import com.nortatix.data.source.XPathDataSource;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.net.URL;
import java.util.Map;

/**
 * This is a class implements a <code>ChartDataSourceHandler</code> for
 * xpath data sources.
 */
public class ChartXPathDataSource extends ChartDataSource implements ChartDataSourceHandler, DataSource, DataSourceConstants {
	public static final boolean DEBUG = false;
	
	/**
	 * This constant indicates that the tag is for the group.
	 * @see #TAG_INDEX
	 */
	public static final int GROUP = 0;
	
	/**
	 * This constant indicates that the tag is for the xpath column.
	 * @see #TAG_INDEX
	 */
	public static final int XPATH_COLUMN = 1;
	
	/**
	 * Tags for indexing <code>Strings[]</code>.
	 */
	public static final String[] TAGS = {"xpathGroup", "xpathColumn"};
	
	/**
	 * This index is for finding a tags index.
	 */
	public static final Index TAG_INDEX = new Index(TAGS, GROUP, true);
	
	public static final Index ATTRIBUTE_INDEX = new Index(ATTRIBUTES, 0, true);
	
	/**
	 * The url for getting the xml.
	 */
	URL dataSourceURL = null;
	
	/**
	 * The actual xml for the xpath.
	 */
	String xml = null;
	
	/**
	 * The xpath expression for selecting data.
	 */
	String dataSourceXPath = null;
	
	/**
	 * A flag to check if this data source can be used.
	 */
	private boolean hasBeenClosed = false;
	
	/**
	 * Constructor for <code>ChartXPathDataSource</code>.
	 */
	public ChartXPathDataSource(Map atts, Map attObjects) throws InvalidDataException {
		// Any failure in this block, including a malformed URL, closes this source and surfaces as
		// an InvalidDataException, so callers see only that one exception type.
		try {
			
			// obtain the source, or fail.
			String source = (String)atts.get(ATTRIBUTES[33].toLowerCase());
			
			// An empty string is rejected the same way as a missing one.
			if (source == null || source.length() == 0) {
				throw new InvalidDataException("ChartXPathDataSource:<init>: source attribute  must be given for a xpath data source.");
			}
			
			// obtain the xpath expression, or fail.
			String xpath = (String)atts.get(ATTRIBUTES[30].toLowerCase());
			if (xpath == null || xpath.length() == 0) {
				throw new InvalidDataException("ChartXPathDataSource:<init>: select attribute  must be given for a xpath data source.");
			}
			
			
			dataSourceXPath = xpath;
			
			
			
			// obtain the data from the attobject's map
			// if no data is in the map, get data using the
			// URLContext as a base and look for the 
			// source as a url.
			Object xmlObject = (attObjects != null) ? attObjects.get(source) : null;
			// An object supplied under the source key wins over fetching. Its toString() becomes
			// the XML text, and dataSourceURL stays null.
			if (xmlObject == null) {
				URL contextURL = null;
				if (attObjects != null) {
					contextURL = (URL)attObjects.get("com.nortatix.graphics.chart.data.URLContext");
				}
				
				URL tempURL = null;
				if (contextURL != null) {
					tempURL = new URL(contextURL, source);
				} else {
					tempURL = new URL(source);
				}
				
				dataSourceURL = tempURL;
			} else {
				xml = xmlObject.toString();
			}
			
			
		} catch (InvalidDataException ide) {
			// close data source
			close();
			
			// Rethrown unchanged so the message is not wrapped a second time.
			throw ide;
		} catch (Exception e) {
			// close data source
			close();
			
			throw new InvalidDataException("ChartXPathDataSource:<init>"+e);
		}
		
	}
	
	/** 
	 * Reports whether this data source is open; always false.
	 */
	public boolean isOpen() { return false; }
	
	public void characters(char[] ch, int start, int length) throws InvalidDataException {}
	
	public void endElement(String name) throws InvalidDataException {
		if (hasBeenClosed) {
			throw new InvalidDataException("ChartXPathDataSource:endElement:This data source has already been closed.");
		}
		// if we are ending a group, close group tag.
		if (name != null && TAGS[GROUP].toLowerCase().equals(name.toLowerCase())) {
			endGroup();
		}
	}
	
	/**
	 * Method to start an xml tag.
	 */
	public void startElement(String name, Map atts) throws InvalidDataException {
		if (hasBeenClosed) {
			throw new InvalidDataException("ChartXPathDataSource:startElement:This data source has already been closed.");
		}
		
		// find the name that it is
		try {
			// Dispatch uses the lowercased name, so name must not be null here.
			switch (TAG_INDEX.index(name.toLowerCase())) {
				case GROUP:
					startGroup(atts);
					break;
				case XPATH_COLUMN:
					startXPathColumn(atts);
					break;
			}
		} catch (NotFoundException nfe) {
			// nothing is done for a tag not recognized.
			// this allows for extra information in TAG.
		} catch (InvalidDataException ide) {
			// close data source
			close();
			
			throw ide;
		}
	}
	
	
	/**
	 * Method to close the data source.
	 */
	public boolean close() {
		boolean wasSuccess = true;
		// A second call does nothing and returns true.
		if (!hasBeenClosed) {
			//close the data source
			if (dataSource != null) {
				// &= keeps the result false once any close has failed.
				wasSuccess &= dataSource.close();
				dataSource = null;
			}
			
			// set to closed.
			hasBeenClosed = true;
		}
		return wasSuccess;
		
	}
	
	/**
	 * Method to get the <code>Type</code> of this
	 * <code>DataSource</code>.
	 */
	public Type getType() throws InvalidDataException {
		if (hasBeenClosed) {
			throw new InvalidDataException("ChartXPathDataSource:getType:This data source has already been closed.");
		}
		try {
			// The delegate is built once and reused by later calls, so columns added after the
			// first getType are not in it. When xml is set, it takes precedence over the URL.
			if (dataSource == null) {
				if (xml == null) {
					dataSource = new XPathDataSource(
							dataSourceXPath, dataSourceURL, super.getTypesList());
				} else {
					dataSource = new XPathDataSource(dataSourceXPath, xml, super.getTypesList());
				}
			}
			
			return dataSource.getType();
		} catch (InvalidDataException ide) {
			// close data source
			close();
			
			throw ide;
		}
	}
	
	private void startXPathColumn(Map atts) throws InvalidDataException {
		// Only this attribute is required. The others may be null and are passed to constructType
		// as they are.
		String column = (String)atts.get(ATTRIBUTES[2].toLowerCase());
		
		if (column == null) {
			throw new InvalidDataException("ChartXPathDataSource:startXPathColumn:"
					+ATTRIBUTES[2].toLowerCase()+"must be set in valid "
					+ "xpathcolumn.");
		}
		
		String type = (String)atts.get(ATTRIBUTES[37].toLowerCase());
		String dataType = (String)atts.get(ATTRIBUTES[6].toLowerCase());
		String format = (String)atts.get(ATTRIBUTES[5].toLowerCase());
		
		String eval = (String)atts.get(ATTRIBUTES[11].toLowerCase());
		String name = (String)atts.get(ATTRIBUTES[19].toLowerCase());
		String id = (String)atts.get(ATTRIBUTES[15].toLowerCase());
		
		Type returnType = constructType(column, name, type, dataType, format, id);
		
		// put the xpath eval in the meta map.
		Map metaMap = returnType.getMetaData();
		// The eval expression travels with the column type's metadata under the key "xpatheval".
		metaMap.put("xpatheval", eval);
		
		returnType.setMetaData(metaMap);
		
		addColumnType(returnType);
	}
	
	/**
	 * Method to get the actuall data stream. This method
	 * opens up a stream to get the data.
	 */
	public DataStream getStream() throws InvalidDataException {
		if (hasBeenClosed) {
			throw new InvalidDataException("ChartXPathDataSource:getStream:This data source has already been closed.");
		}
		
		try {
			// Unlike getType, this builds a fresh delegate on every call from the current types
			// list and replaces the stored reference.
			if (xml == null) {
				dataSource = new XPathDataSource(
						dataSourceXPath, dataSourceURL, super.getTypesList());
			} else {
				dataSource = new XPathDataSource(dataSourceXPath, xml, super.getTypesList());
			}
			
			return dataSource.getStream();
			
		} catch (InvalidDataException ide) {
			// close data source
			close();
			
			throw ide;
		}
	}
	
}
