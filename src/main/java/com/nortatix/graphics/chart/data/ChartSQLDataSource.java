package com.nortatix.graphics.chart.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.source.DataSourceConstants;
import com.nortatix.data.source.SQLDataSource;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.sql.ResultSet;
import java.util.Map;

/**
 * Takes input from a sql data source and constructs data source from it.
 *
 * @see com.nortatix.data.source.SQLDataSource for information about input
 */
public class ChartSQLDataSource extends ChartDataSource
  implements ChartDataSourceHandler, DataSource, DataSourceConstants
{
	public static final boolean	DEBUG					= false;
	
	/**
	 * These values are the positions in TAGS, so they match what TAG_INDEX.index returns for the
	 * lower-cased tag name.
	 */
	public static final int GROUP  	  = 0;
	public static final int SQLCOLUMN = 1;
	
	public static final String[] TAGS = {"sqlGroup", "sqlColumn"};  
		/** Index that takes care of all avaible tags for this data source. */
	public static final Index TAG_INDEX = new Index( TAGS, 0, true );
		/** Index that takes care of all avaible attributes for this data source. */
	public static final Index ATTRIBUTE_INDEX = new Index( ATTRIBUTES, 0, true );
	
		/** Makes sure that data source has all values properly given. */
	private boolean hasQueryBeenDefined = false;
		/** Was a resultset provided for this data source? */
	private boolean resultSetProvided = false;
	String datasourceString = null;
	String queryString = null;
	/**
	 * Kept so that an SQLDataSource can be built from it later. It is cleared on close.
	 */
	Map objectMap = null;
	private boolean hasBeenClosed = false;
	
  
	/** Construct, initialise object. */
	public ChartSQLDataSource( Map atts, Map attObjects ) throws IllegalArgumentException
	{
		super();
		
			// store reference, needed later
		objectMap = attObjects;
		
			// Datasource requires connection information
			// this claims source-attribute contains connection name
		String datasource = (String) atts.get(ATTRIBUTES[33].toLowerCase() );
		// An empty source value is rejected the same way as a missing one.
		if (datasource == null || datasource.length() == 0)
		{
			throw new IllegalArgumentException("ChartSQLDataSource: constructor: source attribute"+
				 "  must be given for a sql data source.");
		}
			// store this information
		datasourceString = datasource;
		
			// query goes probably to an attribute
		String query = (String) atts.get(ATTRIBUTES[27].toLowerCase() );
		if (query == null || query.length() == 0)
		{
				// without a query, a ResultSet must be provided under the source name
			if ( attObjects.get( datasource ) == null || !( attObjects.get( datasource ) instanceof ResultSet ) ) 
			{
				throw new IllegalArgumentException("ChartSQLDataSource: constructor: query attribute "+
					 " must be given for a sql data source or ResultSet named '"+
					 ATTRIBUTES[33].toLowerCase()+"' must be provided."
				);
			}
			// With no query, queryString stays null. This flag alone lets checkIntegrity pass.
			this.resultSetProvided = true;
		}
		else
		{
			// store this information
			queryString = query;
			hasQueryBeenDefined = true;

		}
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
  
  
	/** End a group. */
	public void endElement( String name )
		throws InvalidDataException
	{
		// After close every handler call fails instead of touching released state.
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartSQLDataSource:endElement:"+
				"This data source has already been closed.");
		}		
			// has group been ended?
		if( name != null && TAGS[0].toLowerCase().equals( name.toLowerCase() ) )
		{
			// Only the sqlGroup end tag, in any letter case, ends a group. Other end tags are
			// ignored.
			endGroup();
		}
	}
  
  
	/** Create the actual data source. */
	public void startElement( String name, Map atts )
		throws InvalidDataException
	{
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartSQLDataSource:startElement:"+
				"This data source has already been closed.");
		}
		try
		{
			// An unknown tag throws NotFoundException and is skipped silently. A null name throws
			// NullPointerException, which the generic catch wraps into InvalidDataException.
			switch( TAG_INDEX.index( name.toLowerCase() ) )
			{
				case GROUP:		
						startGroup( atts );
					break;
				case SQLCOLUMN:
						startColumn( atts );
					break;
			}
		}
		catch( NotFoundException nfe )
			{ /* not an interesting element */ } 
		catch( Exception e )
		{
			// InvalidDataException is rethrown unchanged so it is not wrapped twice. Other
			// failures, such as IllegalArgumentException from startColumn, are converted.
			if( e instanceof InvalidDataException ) throw (InvalidDataException) e;
			throw new InvalidDataException(
				"ChartSQLDataSource:startElement:" + e.toString() );
		}
	}
  
	/**
	 * A second call does nothing and returns true. The result is false only if closing the built
	 * source reported failure.
	 */
	public boolean close()
	{
		boolean wasSuccess = true;
		if (!hasBeenClosed)
		{
			objectMap = null;
			
			if ( this.dataSource != null )
			{
				wasSuccess &= this.dataSource.close();
				this.dataSource = null;
			}
			hasBeenClosed = true;
		}
		return wasSuccess;
	}
  
  
  
		/** Tries to construct this data source. */
	public Type getType()
		throws InvalidDataException
	{
		if (hasBeenClosed)
		{
			throw new InvalidDataException("ChartSQLDataSource:getType:"+
				"This data source has already been closed.");
		}
		// The source is built on the first call and reused by later getType calls. getStream
		// builds a new one each time and stores it here.
		if( dataSource == null )
			dataSource = new SQLDataSource( super.getTypesList(), this.datasourceString,
				this.queryString, this.objectMap );
		return dataSource.getType();
	}
  
		/** Creates and stores column. */
	private void startColumn( Map atts )
		throws IllegalArgumentException
	{
		String column = (String) atts.get( ATTRIBUTES[ 2 ].toLowerCase() );
		// An empty column value counts as missing.
		if( column == null || ( column != null && column.length() == 0 ) )
		{
			throw new IllegalArgumentException( "ChartSQLDataSource:startColumn:"+
				"Column must be given in sqlcolumn attributes." );
		}

		String id = (String) atts.get( ATTRIBUTES[ 15 ].toLowerCase() );
		String type = (String) atts.get( ATTRIBUTES[ 37 ].toLowerCase() );
		String dataType = (String) atts.get( ATTRIBUTES[ 6 ].toLowerCase() );
		String format = (String) atts.get( ATTRIBUTES[ 5 ].toLowerCase() );
		String name = (String) atts.get( ATTRIBUTES[ 19 ].toLowerCase() );
		
		// Only column is required. The other attributes may be null and are passed on as they are.
		Type returnType = super.constructType( column, name, type, dataType, format, id );
			// add type
		super.addColumnType( returnType );
	}
  
	
	/** Gets suitable stream from sql data source. */
	public DataStream getStream()
		throws InvalidDataException
	{
		this.checkIntegrity();
		if( dataSource != null )
			dataSource.close();
		dataSource = new SQLDataSource( super.getTypesList(), this.datasourceString,
			this.queryString, this.objectMap );
		return dataSource.getStream();
	}
	
	
	/** Makes sure that query has been defined for this data source. */
	private void checkIntegrity() throws InvalidDataException
	{
		// The constructor sets one of these flags or throws.
		if( !this.hasQueryBeenDefined && !this.resultSetProvided )
			throw new InvalidDataException( "ChartSQLDataSource:checkIntegrity:Query has not"+
				" been defined. Cannot initialise SQLDataSource." );
	}
}
