/*
 * Turns JavaBeans held in a map into a stream of tuple rows, one column per type in a type list.
 * BeanDataSource holds the type list and bean map and hands out BeanDataStream instances from
 * getStream(). Each column reads a Collection through a "get" method on a named bean. The first
 * read fixes the column types in the outer M_type and M_dataSourceTupleType, which every stream
 * from the same source shares, and each row is then regrouped by TypeMangler. Any failure closes
 * the object that hit it before the exception is passed on.
 */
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

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeanDataSource implements DataSource, DataSourceConstants {

	public static final boolean DEBUG = true;
	/**
	 * Stream built and cached by getType(); getStream() clears it, so after getStream() the next
	 * getType() builds a new one.
	 */
	private DataStream ownStream = null;

	private List typesList = null;
	protected Map objectMap = null;

	/**
	 * Both fields are set by the first BeanDataStream that reads data and are reused by later
	 * streams of this source. M_type is the flat row type; M_dataSourceTupleType is the grouped
	 * type that getType() returns.
	 */
	private Type M_type = null;
	private Type M_dataSourceTupleType = null;

	private boolean hasInternalStateBeenInitialized = false;
	private boolean hasBeenClosed = false;

	public BeanDataSource( List vector, Map objMap ) {
		super( );

		this.typesList = vector;
		this.objectMap = objMap;

	}

	public Type getType( ) throws InvalidDataException {
		if ( hasBeenClosed ) {
			throw new InvalidDataException( "BeanDataSource:getType:This data source has already been closed." );
		}

		if ( ownStream == null ) {
			try {
				// getStream() sets ownStream to null before it returns, so this assignment has to
				// come after that call for the cache to keep the stream.
				ownStream = getStream( );
			} catch ( InvalidDataException e ) {
				e.printStackTrace( );
				String msg = "" + e;
				System.err.println( msg );
				// A failed build closes the whole source, so later getType() or getStream() calls
				// throw the closed error.
				this.close( );
				throw e;
			}
		}

		return ( ownStream.getType( ) );
	}

	public DataStream getStream( ) throws InvalidDataException {
		if ( hasBeenClosed ) {
			throw new InvalidDataException( "BeanDataSource:getStream:This data source has already been closed." );
		}

		// Every call builds a fresh stream and drops the stream kept for getType(), so getType()
		// builds its own again.
		BeanDataStream returnStream = new BeanDataStream( typesList, objectMap );

		returnStream.init( );

		ownStream = null;

		return ( returnStream );
	}

	/**
	 * Drops all references, and only on the first call; it returns true every time.
	 */
	public boolean close( ) {
		if ( !hasBeenClosed ) {
			ownStream = null;
			typesList = null;
			objectMap = null;
			M_type = null;
			M_dataSourceTupleType = null;

			hasInternalStateBeenInitialized = false;
			hasBeenClosed = true;
		}

		return ( true );
	}

	public String toString( String id, String dataName ) {
		String returnString = "<beanDataSource />";
		return ( returnString );
	}

	/**
	 * Inner class, so it reads and writes the enclosing source's M_type and M_dataSourceTupleType.
	 */
	public class BeanDataStream implements DataStream {

		public static final boolean DEBUG = false;

		protected Map objectMap = null;

		/**
		 * First row, read by getType(); next() returns it before reading any more rows.
		 */
		protected DataValue firstDataValue = null;

		/**
		 * True while firstDataValue is still waiting to be returned by next().
		 */
		protected boolean preparedData = false;
		protected long currentIndex = -1;
		protected long maxIndex = -1;

		protected Object currentMetaData = null;

		protected boolean determiningType = false;

		private boolean hasStreamBeenClosed = false;

		/**
		 * Holds one iterator per flat column, in the same order as linearTypesList.
		 */
		protected List columnIterators = new ArrayList( );
		private boolean hasColumnIteratorsBeenInitialized = false;

		private List typesList;
		/**
		 * Flat column types from TypeMangler; determineType() replaces each entry with the
		 * resolved type.
		 */
		private List linearTypesList;

		private TypeMangler typeMangler;

		/**
		 * First element of each column, taken during type detection and used as the values of the
		 * first row.
		 */
		private List initialValues = null;

		public boolean close( ) {
			if ( !hasStreamBeenClosed ) {
				this.objectMap = null;
				this.firstDataValue = null;
				this.currentMetaData = null;
				this.columnIterators = null;
				this.typesList = null;
				this.linearTypesList = null;
				this.typeMangler = null;
				this.initialValues = null;

				hasStreamBeenClosed = true;
			}

			return ( true );
		}

		public void init( ) {
		}

		/**
		 * Missing beans, getters that return null, and getters that return a non-Collection all
		 * give an empty iterator, so that column yields null in every row.
		 */
		private void initializeColumnIterators( ) throws InvalidDataException {
			columnIterators = new ArrayList( );

			// handle null iterators
			List emptyList = new ArrayList( );

			Type currentType;
			for ( int i = 0; i < linearTypesList.size( ); i++ ) {
				currentType = (Type) linearTypesList.get( i );
				// String concatenation turns a missing metadata entry into the text "null", which
				// is then used as the key or property name.
				String currentName = currentType.getMetaData( ).get( "objectsource" ) + "";
				String beanPropertyName = currentType.getMetaData( ).get( "chartcolumn" ) + "";
				Object currObject = objectMap.get( currentName );

				if ( currObject == null ) {
					columnIterators.add( emptyList.iterator( ) );
				} else {
					try {
						Collection tempCollection = getCollectionFromBean( currObject, beanPropertyName );
						if ( tempCollection == null )
							columnIterators.add( emptyList.iterator( ) );
						else
							columnIterators.add( tempCollection.iterator( ) );
					} catch ( Exception d ) {
						// Closes this stream before the exception is passed on.
						this.close( );
						if ( d instanceof InvalidDataException ) {
							throw ( (InvalidDataException) d );
						} else {
							throw new InvalidDataException( "BeanDataStream:initializeColumnIterators\n" + "Problems in getting collection from bean?:"
									+ currObject.getClass( ).getName( ) + ":" + currObject + "\n" + d );
						}
					}
				}
			} // end for loop

			hasColumnIteratorsBeenInitialized = true;
		}

		/**
		 * Calls the bean's getter for the property. For example, "price" calls getPrice() and "x"
		 * calls getX(). An empty name or a result that is not a Collection returns null, and
		 * reflection errors are wrapped.
		 */
		private Collection getCollectionFromBean( Object bean, String propertyName ) throws InvalidDataException {
			Collection returnCollection = null;
			try {
				String uppedName = "";

				Method method;
				Object returnObject;

				if ( propertyName.length( ) == 0 ) {
					return ( returnCollection );
				}

				uppedName += propertyName.substring( 0, 1 ).toUpperCase( );
				if ( propertyName.length( ) > 1 ) {
					uppedName += propertyName.substring( 1, propertyName.length( ) );
				}

				method = bean.getClass( ).getMethod( "get" + uppedName, null );
				returnObject = method.invoke( bean, null );

				if ( !( returnObject instanceof Collection ) ) {
					return ( returnCollection );
				}

				returnCollection = (Collection) returnObject;
			} catch ( Exception e ) {
				if ( e instanceof InvalidDataException ) {
					throw ( InvalidDataException ) e;
				} else {
					throw new InvalidDataException( "BeanDataStream:getCollectionFromBean:" + "Failed to get collection from bean." + e );
				}
			}

			return ( returnCollection );
		}

		/**
		 * Builds the iterators here, so a missing getter or a reflection error fails the
		 * constructor itself.
		 */
		public BeanDataStream( List types, Map objects ) throws InvalidDataException {
			typesList = types;
			objectMap = objects;
			typeMangler = new TypeMangler( typesList );
			linearTypesList = typeMangler.getTypes( );

			initializeColumnIterators( );
		}

		/**
		 * On the first call, reads one row to fix the types and keeps it for next(). It returns
		 * the grouped type, which stays null if no row could be read.
		 */
		public Type getType( ) throws InvalidDataException {
			if ( hasStreamBeenClosed ) {
				throw new InvalidDataException( "BeanDataStream:getType:This data stream has already been closed." );
			}

			if ( M_type == null ) {
				determiningType = true;
				try {
					firstDataValue = next( );
				} catch ( Exception e ) {
					if ( e instanceof InvalidDataException ) {
						this.close( );
						throw ( (InvalidDataException) e );
					} else {
						this.close( );
						throw new InvalidDataException( "BeanDataStream:getType():" + "Failed to fetch first data value for type determination." + e );
					}
				}

				// the first value read for type determination is handed out again by next()
				if ( firstDataValue != null )
					preparedData = true;
			}

			return ( M_dataSourceTupleType );
		}

		public long getIndex( ) {
			if ( preparedData == false ) {
				return ( currentIndex );
			} else {
				return ( currentIndex-- );
			}
		}

		/**
		 * Columns can have different lengths. The stream goes on while any column has data, and
		 * the shorter ones yield null.
		 */
		public boolean hasNext( ) {
			if ( hasStreamBeenClosed ) {
				return ( false );
			}

			if ( preparedData ) {
				return ( true );
			}

			Iterator currentIterator;
			boolean stillUnreadData = false;

			for ( int i = 0; i < columnIterators.size( ); i++ ) {
				currentIterator = (Iterator) columnIterators.get( i );
				if ( currentIterator.hasNext( ) ) {
					stillUnreadData = true;
					// Setting i to the size ends the loop at the first column that still has data.
					i = columnIterators.size( );
				}
			}

			return ( stillUnreadData );
		}

		/**
		 * Returns null when every column is used up. Any failure closes the stream.
		 */
		public DataValue next( ) throws InvalidDataException {
			try {
				if ( preparedData ) {
					preparedData = false;
					return ( firstDataValue );
				}

				boolean hasMoreData = hasNext( );
				if ( hasMoreData == false ) {
					return ( null );
				}

				currentIndex++;

				Object currentValue = null;

				Iterator currentIterator;

				// This runs only when the shared type is not yet set. It consumes the first
				// element of each column into initialValues.
				if ( M_type == null ) {
					M_type = determineType( );

					// The grouped type is read after determineType() has passed the resolved types
					// to the mangler.
					M_dataSourceTupleType = typeMangler.getGroupTupleType( );

				}

				// Each row gets its own copy of the flat type, so setting values never changes the
				// shared M_type.
				TupleType tupleType = (TupleType) M_type.dup( );
				TupleData tuple = new TupleData( tupleType );

				for ( int i = 0; i < columnIterators.size( ); i++ ) {

					currentValue = null;
					// On the first row, values come from initialValues, because determineType()
					// has already advanced each iterator past them.
					if ( initialValues != null ) {
						currentValue = initialValues.get( i );
					} else {
						currentIterator = (Iterator) columnIterators.get( i );
						if ( currentIterator.hasNext( ) ) {
							currentValue = currentIterator.next( );
						} else {
							currentValue = null;
						}
					}

					try {
						tuple.setValue( i, currentValue );
					} catch ( InvalidDataException d ) {
						// A value the column type rejects is stored as null instead of failing the
						// row.
						tuple.setValue( i, null );
					}
				}

				// Clearing this makes every later row read from the iterators.
				initialValues = null;

				// Regroups the flat row into the nested structure of the original type list.
				TupleData returnTupleData = typeMangler.groupTuple( tuple );

				return ( returnTupleData );
			} catch ( Exception e ) {
				if ( e instanceof InvalidDataException ) {
					this.close( );
					throw ( (InvalidDataException) e );
				} else {
					this.close( );
					throw new InvalidDataException( "BeanDataStream:next:" + "Failed to retrieve data.\n" + e );
				}
			}
		}

		/**
		 * Assigns M_type before the loop. For each column it takes the first value, picks a type,
		 * copies the source metadata onto it, and writes it back into the flat list and the tuple
		 * type.
		 */
		protected TupleType determineType( ) throws InvalidDataException {
			Type currentType = null;
			Type tempType;

			Object currentValue;
			Iterator currIterator;

			initialValues = new ArrayList( );
			List outputTypeNames = new ArrayList( );

			TupleType tupleType = new TupleType( null, null, columnIterators.size( ) );

			M_type = tupleType;

			for ( int i = 0; i < columnIterators.size( ); i++ ) {
				currentType = (Type) linearTypesList.get( i );
				tempType = null;

				// default the column id.
				String columnID = currentType.getID( );
				if ( columnID == null ) {
					columnID = "column" + i;
				}

				currentValue = null;
				currIterator = (Iterator) columnIterators.get( i );
				if ( currIterator.hasNext( ) ) {
					currentValue = currIterator.next( );
				}

				initialValues.add( currentValue );

				try {
					String typeString = currentType.getDataName( );
					// When no data name is given, it is chosen from the first value. For example,
					// Integer 5 gives "value", while "abc" or an empty column gives "label".
					if ( typeString == null ) {
						try {
							if ( ( currentValue == null ) || !( currentValue instanceof Number ) ) {
								typeString = "label";
							} else {
								typeString = "value";
							}
						} catch ( Exception d ) {
							System.err.println( "Double conversion failed (this is probably ok.)" + d );
							typeString = "label";
						}
					}

					boolean isDataTypeNull = false;
					if ( currentType instanceof VoidType ) {
						isDataTypeNull = true;
					}

					// A column with a concrete type keeps its type name. A VoidType column becomes
					// text for "label", double for "value", or auto for any other name.
					if ( !isDataTypeNull ) {
						String dataType = currentType.getTypeName( );
						tempType = Type.create( dataType, typeString, columnID, (String) null );
					} else if ( "label".equals( typeString ) ) {
						tempType = new TextType( typeString, columnID, null );
					} else if ( "value".equals( typeString ) ) {
						tempType = new DoubleType( typeString, columnID, null );
					} else {
						tempType = new AutoType( typeString, columnID, null );
					}
				} catch ( Exception d ) {
					if ( d instanceof InvalidDataException ) {
						this.close( );
						throw ( (InvalidDataException) d );
					} else {
						this.close( );
						throw new InvalidDataException( "BeanDataStream:determineType:" + "Failed to determine type of output data." + d );
					}
				}

				String formatString = null;
				// Reads the format and sets it again, keeping the format the new type was created
				// with.
				formatString = tempType.getFormat( );

				tempType.setFormat( formatString );

				Map metaMap = currentType.getMetaData( );
				tempType.setMetaData( metaMap );

				// Replaces the flat entry in place, so index i still matches columnIterators and
				// the tuple slot.
				linearTypesList.remove( i );
				linearTypesList.add( i, tempType );

				Type newType = (Type) tempType.dup( );

				// bufferID runs only when the lookup by ID returns without throwing. A thrown
				// lookup leaves the ID unchanged.
				try {
					Type checkType = tupleType.getType( newType.getID( ) );

					newType.setID( TypeMangler.bufferID( tupleType, newType ) );
				} catch ( Exception e ) {
				}

				tupleType.setType( i, newType );
			}

			// Passes the resolved types to the mangler so that getGroupTupleType() and
			// groupTuple() use them.
			typeMangler.setTypes( linearTypesList );

			return ( tupleType );
		}

		/**
		 * Writes each key and value to standard error, or a note when the map is empty.
		 */
		public void printMap( Map map ) {
			Set keys = map.keySet( );
			if ( ( keys == null ) || ( keys.size( ) == 0 ) ) {
				System.err.println( "Map is empty!" );
				return;
			}

			Iterator keyIterator = keys.iterator( );
			Object key;

			while ( keyIterator.hasNext( ) ) {
				key = keyIterator.next( );
				System.err.println( key + "->" + map.get( key ) );
			}
		}

	} // End of BeanDataStream
}
