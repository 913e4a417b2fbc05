package com.nortatix.graphics.chart.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.source.DataSourceConstants;
import com.nortatix.data.source.SortDataSource;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.util.Map;

/**
 * This data source takes input from another data source and performs sorting
 * on the input data source.
 */
public class ChartSortDataSource extends ChartDataSource
	implements ChartDataSourceHandler, DataSource, DataSourceConstants
{
	public static final boolean DEBUG = false;
	
	/** Tags have definite values. */
	public static final int GROUP 		 = 0;
	/**
	 * These values are the positions in TAGS and match what TAGINDEXES returns.
	 */
	public static final int SORT_ROWS    = 1;
	public static final int SORT_COLUMNS = 2;
	
	protected static final String[]	TAGS =
	{
		"group", "sortRows", "sortColumns"
	};

	private static final Index TAGINDEXES = new Index( TAGS, 0, true );
		/** Stores handler that is to be used for the duration of one element. */
	private ChartDataSourceHandler currentHandler = null;
		/** Stores name of the element that the current handler is processing. */
	private String currentHandlerName = null;
		/** Stores final handler so so that it can be used for data source when initializing. */
	private ChartDataSourceHandler finalHandler;
	/**
	 * Kept only for the error message in getStream.
	 */
	private String finalHandlerName;
		/** Is set when first data source element has ended. */
	private boolean hasDataSourceBeenInitialized = false;
	/**
	 * Each sort element may appear once. A second one raises InvalidDataException.
	 */
	private boolean byColumnProcessed = false;
	private boolean byNameProcessed = false;
	
	private String     M_sortByColumnId;
	private String     M_sortByColumnString;
	private Boolean    M_sortByColumnBoolean;
	private String     M_sortByNameString;
	private Boolean    M_sortByNameBoolean;
		/** Data source to make sorting via. */
	private DataSource M_dataSourceIn;
	private Map objectMap = null;
	private boolean hasBeenClosed = false;
	
	/** Construct, initialise datasource. */
	public ChartSortDataSource( Map atts, Map attObjects ) throws IllegalArgumentException
	{
		// Passed to every nested handler created through the factory.
		objectMap = attObjects;
	}
	
	/** Is the stream (handler) open for writing? */
	public boolean isOpen()
	{
		// True only while a nested source handler exists and this object is not closed.
		if (this.hasBeenClosed)
		{
			return false;
		}
		else if (this.currentHandler == null)
		{
			return false;
		}
		else
		{
			return true;
		}
	}
	  
	/** Does nothing but satisfies the interface ChartDataSourceHandler. */
	public void characters( char[] ch, int start, int length )
		throws InvalidDataException
	{		
		 // Does nothing but satisfies the interface ChartDataSourceHandler. 
	}

	/** Did we get the sort by piece defined? */
	public void endElement( String name )
		throws InvalidDataException
	{
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartSortDataSource:endElement:"+
				"This data source has already been closed.");
		}
		try
		{	 
			// is nested handler in function and has not ended yet?
			if( this.currentHandler != null && this.currentHandler.isOpen() )
			{
				this.currentHandler.endElement( name );
				return;
			}
			
			// is current element something resembling a group, startElement will
			// complain if this is otherwise.
			if( name != null && (TAGS[ GROUP ].toLowerCase().equals( name.toLowerCase() )
				|| ChartBeanDataSource.TAGS[ 1 ].toLowerCase().equals( name.toLowerCase() )
				|| ChartCSVDataSource.TAGS[ 1 ].toLowerCase().equals( name.toLowerCase() )
				|| ChartCollectionDataSource.TAGS[ 1 ].
					toLowerCase().equals( name.toLowerCase() )
				|| ChartSQLDataSource.TAGS[ ChartSQLDataSource.GROUP ].toLowerCase().equals( name.toLowerCase() )
				|| ChartXPathDataSource.TAGS[ 0 ].
					toLowerCase().equals( name.toLowerCase() )
				) )
			{
				// Group end tags of any known source type, compared case-insensitively, go to the
				// current handler. With no handler they only produce a warning.
				if( this.currentHandler != null )
				{
					this.currentHandler.endElement( name );
				}
				else
				{
					System.err.println( "Warning! Sort data source does not support groups.");
				}
				return;
			}
			
			// if handler was initialized, record end flag for sort procedure
			// this can occur only if next data source handler ends
			else if( name != null && name.equals( this.currentHandlerName ) )
			{
				// Only the first nested source to finish becomes the final one. Later ones are
				// reported and dropped.
				if( !this.hasDataSourceBeenInitialized )
				{
					this.finalHandlerName = this.currentHandlerName;
					this.finalHandler = this.currentHandler;
					this.hasDataSourceBeenInitialized = true;
				}
				else
				{
					System.err.println( "Current ChartSortDataSource accepts only one datasource." );
					if( this.currentHandler instanceof DataSource )
					{
						((DataSource) this.currentHandler).close();
					}
				}
			
				// mark this handler null because its function is done
				this.currentHandlerName = null;
				// Clearing the handler makes the next unknown start tag begin a new nested source.
				this.currentHandler = null;
			}
		}
		catch( InvalidDataException ide )
		{
			// On any failure the whole object is closed before rethrowing, so it cannot be used
			// afterwards.
			this.close();
			throw ide;
		}
		return;
	}
	 
	/** Start and end applicable tags and record data source flags. */
	public void startElement( String name, Map atts )
		throws InvalidDataException
	{
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartSortDataSource:startElement:"+
				"This data source has already been closed.");
		}
		try
		{
			// if current handler is up and running, let the handler deal with tag.
			if( this.currentHandler != null )
			{
				// While a nested handler exists, every start tag goes to it, even group and the
				// sort tags.
				this.currentHandler.startElement( name, atts );
				return;
			}
			
			// this is either groups or sort tags
			switch( TAGINDEXES.index( name.toLowerCase() ) )
			{
			   case GROUP:
					// any nonsupported device gives error message
					System.err.println( "Warning! Sort data source does not support groups" );
					break;
	
			   case SORT_ROWS:
					this.startSortRows( atts );
					break;
	
			   case SORT_COLUMNS:
					this.startSortColumns( atts );
					break;
		   }
		}
		catch( NotFoundException nfe )
		{
			// this is probably some data handler
			// if handler does not exist,create it.
			if( this.currentHandler == null )
			{
				try
				{
					// A tag that is not a sort tag is taken as the start of a nested data source.
					// The factory builds the handler from the tag name.
					ChartDataSourceHandlerFactory factory = ChartDataSourceHandlerFactory.getInstance();
					this.currentHandler = factory.createDataSourceHandler( name, atts, objectMap );
					this.currentHandlerName = name;
				}
				catch( Exception e )
				{
					// Thrown from a catch clause, so the sibling catches below do not close this
					// object.
					throw new InvalidDataException(
						"ChartSortDataSource:startElement: Could not initialize data source with element '"+
						name + "'.\n" + e.toString()
					);	
				}
			}
			else
			{
				this.currentHandler.startElement( name, atts );	
			}
		}
		catch( InvalidDataException ide )
		{
			this.close();
			throw ide;
		}
		catch( Exception e )
		{
			this.close();
			throw new InvalidDataException( "ChartSortDataSource:startElement:" + e );
		}
	}
	
	
	/** Returns type for this data source. */
	public Type getType()
		throws InvalidDataException
	{
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartSortDataSource:getType:"+
				"This data source has already been closed.");
		}
		try
		{
			// Built once, from whatever sort settings and input exist at the first call.
			if( this.dataSource == null )
			{
				if( this.M_dataSourceIn == null && this.finalHandler instanceof DataSource )
				{
					this.M_dataSourceIn = (DataSource)this.finalHandler;
				}
				this.dataSource = new SortDataSource( this.M_dataSourceIn,
					this.M_sortByColumnBoolean, this.M_sortByColumnId,
					this.M_sortByColumnString, this.M_sortByNameBoolean, this.M_sortByNameString );
			}
			return this.dataSource.getType();
		}
		catch( InvalidDataException failedConstruction )
		{
			this.close();
			throw failedConstruction;
		}
	}
	
	public boolean close()
	{
		boolean wasSuccess = true;
		if (!hasBeenClosed)
		{
			// Nested handlers are closed only when they are data sources themselves.
			if ( this.currentHandler != null && this.currentHandler instanceof DataSource )
			{
				wasSuccess &= ((DataSource) this.currentHandler).close();
			}
			this.currentHandler = null;
			
			if ( this.finalHandler != null && this.finalHandler instanceof DataSource )
			{
				wasSuccess &= ((DataSource) this.finalHandler).close();
			}
			this.finalHandler = null;
			
			if ( this.M_dataSourceIn != null	 )
			{
				wasSuccess &= M_dataSourceIn.close();
				this.M_dataSourceIn = null;
			}
			
			objectMap = null;
			
			if (this.dataSource != null)
			{
				wasSuccess &= this.dataSource.close();
				this.dataSource = null;
			}
			hasBeenClosed = true;
		}
		return wasSuccess;
	}
	
	
	/** Returns stream for this datasource. */
	public DataStream getStream()
		throws InvalidDataException
	{
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartSortDataSource:getStream:"+
				"This data source has already been closed.");
		}
		try
		{	
			// The nested source must have ended and must be a DataSource before sorting can start.
			if( this.finalHandler == null )
			{
				throw new InvalidDataException( "ChartSortDataSource:getStream: Data source"+
					" for sort was not given at all." );
			}
			else if( !(this.finalHandler instanceof DataSource) )
			{
				throw new InvalidDataException( "ChartSortDataSource:getStream: Data source '"+
					this.finalHandlerName + "' was not initialized correctly." );
			}

			// Stored here so that close also releases the input.
			this.M_dataSourceIn = (DataSource)this.finalHandler;
			if( this.dataSource == null )
			{
				this.dataSource = new SortDataSource( this.M_dataSourceIn,
					this.M_sortByColumnBoolean, this.M_sortByColumnId,
					this.M_sortByColumnString, this.M_sortByNameBoolean, this.M_sortByNameString );
			}
			return this.dataSource.getStream();
		}
		catch( InvalidDataException ide )
		{
			this.close();
			throw ide;
		}
	}
	
	private void startSortRows( Map atts )
		throws InvalidDataException
	{
		if( this.byColumnProcessed )
			throw new InvalidDataException( "ChartSortDataSource:startSortRows: <byColumn/>"+
				" tag has already been in this data source!" );
			
		// Column id and descending flag are optional. Missing values leave the fields null for
		// SortDataSource.
		String columnId = (String) atts.get( ATTRIBUTES[ 1 ].toLowerCase() );
		if( columnId != null )
		{
			this.M_sortByColumnId = columnId;
		}
		String columnDescending = (String) atts.get( ATTRIBUTES[ 7 ].toLowerCase() );
		if( columnDescending != null )
		{
			this.M_sortByColumnString = columnDescending;
		}
		// A non-null Boolean marks that row sorting was requested.
		this.M_sortByColumnBoolean = new Boolean( true );
		this.byColumnProcessed = true;		
	}
	
	private void startSortColumns( Map atts )
		throws InvalidDataException
	{
		if( this.byNameProcessed )
			throw new InvalidDataException( "ChartSortDataSource:startSortColumns: <byName/>"+
				" tag has already been in this data source!" );
			
		String nameDescending = (String) atts.get( ATTRIBUTES[ 7 ].toLowerCase() );
		if( nameDescending != null )
		{
			this.M_sortByNameString = nameDescending;
		}
		// A non-null Boolean marks that column sorting was requested.
		this.M_sortByNameBoolean = new Boolean( true );
		this.byNameProcessed = true;
	}
}
