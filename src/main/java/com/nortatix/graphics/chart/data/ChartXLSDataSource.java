package com.nortatix.graphics.chart.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.source.DataSourceConstants;
import com.nortatix.data.source.XLSDataSource;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * This data source takes input from an Excel spreadsheet and constructs
 * data source from it.
 *
 * @see com.nortatix.data.source.XLSDataSource for information about input
 */
public class ChartXLSDataSource extends ChartDataSource
  implements ChartDataSourceHandler, DataSource, DataSourceConstants
{
		/** Should we print debug information? */
	public static final boolean DEBUG = false;
	
	
		/** Tags. */
	public static final int GROUP     = 0;
	/**
	 * These values are the positions in TAGS, so they match what TAG_INDEX.index returns.
	 */
	public static final int XLSRANGE  = 1;
	public static final int XLSCOLUMN = 2;
	
	public static final String[] TAGS =
	{
		"group", "xlsRange", "xlsColumn"
	};
	  
		/** Makes string to tags properly. */
	public static final Index TAG_INDEX = new Index( TAGS, 0, true );
		/** Index that takes care of all avaible attributes for this data source. */
	public static final Index ATTRIBUTE_INDEX = new Index( ATTRIBUTES, 0, true );

	private boolean hasQueryBeenDefined = false;
	
		/** Where is the sheet file located. */
	protected String sheetURLString = null;
	
	private boolean hasBeenClosed = false;
	
  
	/** Construct, initialise object. */
	public ChartXLSDataSource( Map atts, Map attObjects ) throws IllegalArgumentException, MalformedURLException
	{
		super();
		String sheetURL = (String) atts.get( ATTRIBUTES[ 33 ].toLowerCase() );
		// An empty value is rejected the same way as a missing one.
		if( sheetURL == null || ( sheetURL != null && sheetURL.length() == 0 ) )
		{
			throw new IllegalArgumentException( "ChartXLSDataSource: constructor: Attribute "+
				ATTRIBUTES[ 33 ].toLowerCase() + " must be given for xls data source.");
		}
		this.sheetURLString = new URL( attObjects == null ? null : (URL) attObjects.get( AttributeNames.URL_CONTEXT ), sheetURL ).toString();
	}
  
  
	/** Always returns false. */
	public boolean isOpen()
	{	
		return false;
	}
  
		/** Does nothing. */
	public void characters( char[] ch, int start, int length )
		throws InvalidDataException
	{
		
	}
  
  
	/** End a group as it should be. */
	public void endElement( String name )
		throws InvalidDataException
	{
		// After close every handler call fails instead of touching released state.
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartXLSDataSource:endElement:"+
				"This data source has already been closed.");
		}		
		// has group been ended?
		if( name != null && "group".equals( name.toLowerCase() ) )
			endGroup();
	}
  
  
	/** Create the actual xls relatet data source and provide support to groups. */
	public void startElement( String name, Map atts )
		throws InvalidDataException
	{
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartXLSDataSource:startElement:"+
				"This data source has already been closed.");
		}
		try
		{
			// Tag names are matched case-insensitively. Unknown tags throw NotFoundException and
			// are ignored. A null name throws NullPointerException, which is wrapped below.
			switch( TAG_INDEX.index( name.toLowerCase() ) )
			{
				case GROUP:		
					this.startGroup( atts );
					break;
				case XLSRANGE:
					// Range elements are accepted, but nothing is stored from them.
					this.startPoiRange( atts );
					break;
				case XLSCOLUMN:
					this.startPoiColumn( atts );
					break;
			}
		}
		catch( NotFoundException nfe )
		{ /* not an interesting element */ } 
		catch( Exception e )
		{
		
			// InvalidDataException is rethrown unchanged. Other failures, such as
			// IllegalArgumentException from column parsing, are converted.
			if( e instanceof InvalidDataException )
				throw (InvalidDataException) e;
			throw new InvalidDataException(
				"ChartXLSDataSource:startElement:" + e.toString()
			);
		}
	}
  
	/**
	 * A second call does nothing and returns true.
	 */
	public boolean close()
	{
		boolean wasSuccess = true;
		if (!hasBeenClosed)
		{
			if ( this.dataSource != null )
			{
				wasSuccess &= this.dataSource.close();
				this.dataSource = null;
			}
			hasBeenClosed = true;
		}
		return wasSuccess;
	}
  
  
		/** Construct data source using this data source. */
	public Type getType()
		throws InvalidDataException
	{
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartXLSDataSource:getType:"+
				"This data source has already been closed.");
		}
		if( dataSource == null )
		{
			// Built on the first call and reused by later getType calls.
			dataSource = new XLSDataSource( this.sheetURLString, super.getTypesList() );
		}
		return dataSource.getType();
	}
  
		/** Creates and stores column. Column does not need to have name, but it must have index given. */
	private void startPoiColumn( Map atts )
		throws IllegalArgumentException
	{
			// column position in array gives the column index
		String index = (String) atts.get( ATTRIBUTES[ 29 ].toLowerCase() );
		int indexValue = -1;
		String column = null;
	
		if( index == null || ( index != null && index.length() == 0 ) )
		{
			throw new IllegalArgumentException( "ChartXLSDataSource:startPoiColumn:"+
				"Column index must be given." );
		}
		else
		{	
			try
			{
				// Any int is accepted, including zero and negatives. Text that is not an integer,
				// or is out of int range, is rejected.
				indexValue = Integer.parseInt( index );
			}
			catch( Exception e )
			{
				throw new IllegalArgumentException( "ChartXLSDataSource:startPoiColumn:"+
							"Column index must be of integer format."
				);
			}
			
			// The column key is the parsed value in canonical form, so "007" becomes "7".
			column = "" + indexValue;
	
			String type = (String) atts.get( ATTRIBUTES[ 37 ].toLowerCase() );
			String dataType = (String) atts.get( ATTRIBUTES[ 6 ].toLowerCase() );
			String format = (String) atts.get( ATTRIBUTES[ 5 ].toLowerCase() );
			String name = (String) atts.get( ATTRIBUTES[ 19 ].toLowerCase() );
			String id = (String) atts.get( ATTRIBUTES[ 15 ].toLowerCase() );
			
			Type returnType = super.constructType( column, name, type, dataType, format, id );
				// add type
			super.addColumnType( returnType );
		}
	}
  
		/** Range elements are accepted but ignored. */
	private void startPoiRange( Map atts )
		throws IllegalArgumentException
	{
	}
  
		/** Gets stream from xls data source. */
	public DataStream getStream()
		throws InvalidDataException
	{
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartXLSDataSource:getStream:"+
				"This data source has already been closed.");
		}
		this.checkIntegrity();
		this.dataSource = new XLSDataSource( this.sheetURLString, super.getTypesList() );
		return this.dataSource.getStream();
	}
	
	/** Makes sure that sheet location has been defined for this data source. */	
	private void checkIntegrity() throws InvalidDataException
	{
		// The constructor rejects null and empty values. The field is protected, though, so this
		// check still guards subclasses.
		if( this.sheetURLString == null || "".equals( this.sheetURLString ))
			throw new InvalidDataException( "ChartXLSDataSource:checkIntegrity:"+
				"Spread sheet location has not been determined!");
	}
}
