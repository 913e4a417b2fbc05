/*
 * Wraps a source of tuple data and gives a stream of the same rows, optionally with columns
 * reordered by their "name" metadata and rows sorted by one column. All the work happens in init,
 * which getStream runs (and getType runs through getStream). init reads the input type, copies the
 * rows into a ListDataBuffer in the new column order, converts each tuple with
 * TypeMangler.linearizeTuple, passes the converted rows to the spreadsheet Sort function, and
 * regroups the result into a SortDataStream. A failure in init closes this source and its input,
 * and a closed source rejects later getType and getStream calls.
 */
package com.nortatix.data.source;

import com.nortatix.data.BooleanData;
import com.nortatix.data.DataValue;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TextData;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.spreadsheet.function.Sort;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;
import com.nortatix.data.stream.ListDataBuffer;
import com.nortatix.data.stream.SimpleDataBuffer;
import com.nortatix.data.stream.SortDataStream;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SortDataSource
	implements DataSource, DataSourceConstants {

	public static final boolean DEBUG = false;

	 /**
	  * Built by init and replaced each time init runs; close closes it.
	  */
	 private SortDataStream M_stream;
	 private boolean initializationDone = false;
	 /**
	  * The input source; close closes it and clears this field, so init must not run after close.
	  */
	 protected DataSource M_dataSourceIn;
	 protected Boolean M_sortByColumnBoolean;
	 protected String M_sortByColumnId;
	 /**
	  * Sort order for the row sort, parsed with new Boolean(String): "true" in any case gives
	  * true, and any other text, including null, gives false.
	  */
	 protected String M_sortByColumnString;
	 protected Boolean M_sortByNameBoolean;
	 /**
	  * Parsed with Boolean.valueOf, so "true" in any case makes the name comparator reversed,
	  * which gives descending names.
	  */
	 protected String M_sortByNameString;
	 private boolean hasBeenClosed = false;
	
	/**
 	* Constructor
 	* 
	*/
	public SortDataSource() {}

	/**
	 * Constructor
	 *
	 * @param in - Source data source
	 */
	public SortDataSource(DataSource in, Boolean sortByColumn,
		String columnId, String columnSortOrder, Boolean sortByName,
		String nameSortOrder)
		throws InvalidDataException {
		if(in == null) {
			throw new InvalidDataException("SortDataSource:<init>:Given data source was null.");
		}
		M_dataSourceIn = in;		
		// A null flag is stored as false, so init treats a missing option as switched off.
		M_sortByColumnBoolean = (sortByColumn != null) ? sortByColumn : new Boolean(false);
		M_sortByColumnId = columnId;
		M_sortByColumnString = columnSortOrder;
		M_sortByNameBoolean = (sortByName != null) ? sortByName : new Boolean(false);		
		M_sortByNameString = nameSortOrder;		
	}

	/**
	 * Return the type of data.
	 *
	 * @return Type of this source
	 */
	public Type getType() throws InvalidDataException {
		if(hasBeenClosed) { // Do not initialize source if already closed.
			throw new InvalidDataException("SortDataSource:getType:This data source has already been closed.");
		}

		// getStream already closes on an init failure; this catch also covers a failure in the
		// stream's getType, and a second close does nothing.
		try {
			return getStream().getType();
		}
		catch(InvalidDataException ide) {
			close();
			throw ide;
		}		
	}

	/**
	 * Close
	 *
	 * @return true if closed and false otherwise
	 */
	public boolean close() {
		// Returns true when the source is already closed.
		boolean wasSuccess = true;
		
		if(!hasBeenClosed) {
			if(M_dataSourceIn != null) {
				wasSuccess = M_dataSourceIn.close();
				M_dataSourceIn =  null; // Do not close more than once.
			}			
			if(M_stream != null) {
				// The non-short-circuit &= always closes the stream, even when closing the input
				// failed, and the result is false if either close fails.
				wasSuccess &= M_stream.close();
				M_stream = null; // Do not close more than once.
			}
			hasBeenClosed = true;
		}
		return wasSuccess;
	}

	/**
	 * Get the stream.
	 *
	 * @return Stream of this source
	 */
	public DataStream getStream() throws InvalidDataException {
		if(hasBeenClosed) { // Do not initialize source if already closed.
			throw new InvalidDataException("SortDataSource:getStream:This data source has already been closed.");
		}

		try {
			// init runs on every getStream call, so each call rebuilds M_stream from the input.
			init();
		}
		catch(InvalidDataException ide) {
			close();
			throw ide;
		}

		return M_stream;
	}

	/**
	* toString
	* 
	*/
	public String toString(String name, String indent) {
  		// Ignores name and indent and returns the default Object text.
  		return toString();  		
  	}

  private void init() throws InvalidDataException {
    
    Type M_dataTypeIn = null;
		 
		// Exceptions other than InvalidDataException are wrapped so callers see a single exception
		// type.
		try {
			M_dataTypeIn = M_dataSourceIn.getStream().getType();
		} catch(InvalidDataException ide) {
			throw ide;
		} catch (Exception t) {
			throw new InvalidDataException("SortDataSource:init:" + t);
		}		

		if((M_dataTypeIn == null) || (!(M_dataTypeIn instanceof TupleType))) {
			throw new InvalidDataException("SortDataSource:init:Type of data in data stream is not tuple type but " +
			((M_dataTypeIn != null) ? M_dataTypeIn.toString() : "null"));
		}

		// With both options off, the input rows are buffered unchanged and no regrouping is done.
		if( (M_sortByNameBoolean == null) || (!M_sortByNameBoolean.booleanValue()) ) {
			if( (M_sortByColumnBoolean == null) || (!M_sortByColumnBoolean.booleanValue()) ) {
				M_stream = new SortDataStream(new ListDataBuffer(M_dataSourceIn.getStream()));				
				return;
			}
		}				

		DataBuffer dataSortedByName = null;
						
		if( (M_sortByNameBoolean != null) && M_sortByNameBoolean.booleanValue() ) {
			// TreeMap keeps the names in comparator order. If two columns share a name, the later
			// column's index replaces the earlier one under that key.
			Map sortedMetaData = new TreeMap(new StringComparator(Boolean.valueOf(M_sortByNameString).booleanValue()));
			List nullMetaDataNames = new ArrayList();
		
			int dataTupleSize = ((TupleType) M_dataTypeIn).getSize();

			for(int i = 0; i < dataTupleSize; i++) {
				Type oneType = ((TupleType) M_dataTypeIn).getType(i);
				if(oneType != null) {
					Map metaDataMap = oneType.getMetaData();
					if(metaDataMap != null) {						
						Object nameDataObject = metaDataMap.get("name");
						// A name that is missing or not a String puts the column with the unnamed
						// ones, which keep their input order.
						if( (nameDataObject == null) || (!(nameDataObject instanceof String)) ) {
							nullMetaDataNames.add(new Integer(i)); // No name meta data
						} else {
							sortedMetaData.put((String) nameDataObject, new Integer(i));															
						}
					} else {
						nullMetaDataNames.add(new Integer(i)); // No name meta data
					}
				} else {
					nullMetaDataNames.add(new Integer(i)); // No name meta data
				}
			}

			// Example: the columns are 0 "b", 1 without a name, 2 "a", in ascending order. The
			// sorted indexes are [2,0] and the unnamed indexes are [1], so new positions 0, 1 and
			// 2 take input columns 2, 0 and 1.
			TupleType orderedType = new TupleType(M_dataTypeIn.getDataName(), M_dataTypeIn.getID(), dataTupleSize);
			
			int[] sortedMetaDataIndexes = null;
			int[] nullMetaDataIndexes = null;
		
			if(sortedMetaData.size() > 0) {
				sortedMetaDataIndexes = new int[sortedMetaData.size()];
		
				// Create order of names
				Collection indexCollection = sortedMetaData.values();		
				Iterator sortedMetaDataIterator = indexCollection.iterator();
				int i = 0;
				while(sortedMetaDataIterator.hasNext()) {
					sortedMetaDataIndexes[i] = ((Integer) sortedMetaDataIterator.next()).intValue();						
					i++;
				}
			
				for(int j = 0; j < sortedMetaDataIndexes.length; j++) { // Add named data				
					orderedType.setType(j, ((TupleType) M_dataTypeIn).getType(sortedMetaDataIndexes[j]));
				}
			} else {
				sortedMetaDataIndexes = new int[0]; // No indexes
			}
		
			if(nullMetaDataNames.size() > 0) {
				nullMetaDataIndexes = new int[nullMetaDataNames.size()];
				
				Iterator nullMetaDataIterator = nullMetaDataNames.listIterator();
				int i = 0;
				while(nullMetaDataIterator.hasNext()) {
					nullMetaDataIndexes[i] = ((Integer) nullMetaDataIterator.next()).intValue();						
					i++;
				}
			
				for(int j = 0; j < nullMetaDataIndexes.length; j++) { // Add UnNamed data
					orderedType.setType(sortedMetaDataIndexes.length + j, ((TupleType) M_dataTypeIn).getType(nullMetaDataIndexes[j]));
				}
			} else {
				nullMetaDataIndexes = new int[0]; // No indexes
			}
	
			// The whole input is read into memory here. Each row is copied into a new TupleData
			// using the same permutation as orderedType.
			List sortedList = new ArrayList();
			DataStream streamIn = M_dataSourceIn.getStream();
		
			while(streamIn.hasNext()) {
				TupleData oneTupleData = new TupleData(orderedType);
				DataValue oneDataIn = streamIn.next();
				// A row that is not a tuple stops the whole build with an exception.
				if( !(oneDataIn instanceof TupleData) ) {
					throw new InvalidDataException("SortDataSource:init:Data in data stream is not tuple data but " +
					((oneDataIn != null) ? oneDataIn.toString() : "null"));
				}
		
				for(int i = 0; i < sortedMetaDataIndexes.length; i++) { // Add named data
					oneTupleData.setValue(i, ((TupleData) oneDataIn).getValue(sortedMetaDataIndexes[i]));
				}
				for(int i = 0; i < nullMetaDataIndexes.length; i++) { // Add UnNamed data
					oneTupleData.setValue(sortedMetaDataIndexes.length + i,
						((TupleData) oneDataIn).getValue(nullMetaDataIndexes[i]));
				}
				sortedList.add(oneTupleData);
			}
			dataSortedByName = new ListDataBuffer(orderedType, sortedList);
		} else {
			// Only a column sort was asked for, so the rows keep their input column order.
			dataSortedByName = new ListDataBuffer(M_dataSourceIn.getStream());
		}

		// One mangler serves both directions: its linear type types the converted rows, and its
		// group type types the final output.
		TypeMangler typeMangler = new TypeMangler((TupleType) dataSortedByName.getType());
		DataBuffer dataSortedByColumn = deGroupDataBuffer(dataSortedByName, typeMangler);
		
		TupleType groupedType = typeMangler.getGroupTupleType();
		TupleType linearType = typeMangler.getLinearTupleType();
		
		if( (M_sortByColumnBoolean != null) && M_sortByColumnBoolean.booleanValue() ) {
			DataValue sortingColumnDataValue = null;
			
			// With an id, the column is found by its id in the grouped type. That id is then
			// compared with the deBufferID form of each linear column id.
			if( (M_sortByColumnId != null) && (M_sortByColumnId.length() != 0) ) { // Find id index
				try {
					Type targetType = TypeMangler.tupleGetType(groupedType, M_sortByColumnId);
					int matchingIndex = -1;
					
					// The loop does not break, so if several linear columns match, the last one
					// wins.
					for(int i =0; i < linearType.getSize(); i++) {
						String targetTypeID = targetType.getID();
	
						TypeMangler.deBufferID(linearType.getType(i).getID());
		
						if( (targetTypeID != null) &&
							targetTypeID.equals(TypeMangler.deBufferID(linearType.getType(i).getID())) ) {
							matchingIndex = i;
						}
					}				

					if(matchingIndex >= 0) {
						// The sort key is the full id of the linear column, not its deBuffered
						// form.
						sortingColumnDataValue = new TextData(linearType.getType(matchingIndex).getID());
					} else {
						throw new InvalidDataException("SortDataSource:init:Sort column ID not found: " + M_sortByColumnId);
					}

				} catch(InvalidDataException ide) {
					throw ide;
				} catch(Exception swr) {
					throw new InvalidDataException("SortDataSource:init:Failed to find sort column " + M_sortByColumnId + ":" + swr);
				}
			} else { // Find output column
				// With no id, the first linear column whose data name is "label" is chosen by
				// index. Setting i to tupleSize ends the loop.
				int tupleSize = linearType.getSize();
				for(int i = 0; i < tupleSize; i++) {
					Type oneType = linearType.getType(i);
					if( (oneType != null) && ("label".equals(oneType.getDataName())) ) {
						sortingColumnDataValue = new IntegerData(i);
						i = tupleSize;
					}
				}
			}
			
		// If no column was chosen, no sort runs and the rows keep the order they already have.
		if(sortingColumnDataValue != null) {		
			// Create sort functions buffers
			SimpleDataBuffer sortingColumnDataBuffer = new SimpleDataBuffer(sortingColumnDataValue);
			SimpleDataBuffer sortingOrderDataBuffer = new SimpleDataBuffer(
				new BooleanData(new Boolean(M_sortByColumnString)));

			// Create sort function
			DataBuffer[] buffers = new DataBuffer[3];
			buffers[0] = dataSortedByColumn;
			buffers[1] = sortingColumnDataBuffer;
			buffers[2] = sortingOrderDataBuffer;
			Sort sortFunction = new Sort();
		
			dataSortedByColumn = sortFunction.evaluate(buffers);
	    }
    }
		
		// Regroup data buffer and set the stream
		M_stream = new SortDataStream(groupDataBuffer(dataSortedByColumn, typeMangler));
    }
    
	/**
	 * De-group data buffer data.
	 *
	 * @param dataBuffer - Data buffer
	 * @param typeMangler - Type mangler
	 * @return De-grouped data buffer
	 */
	private DataBuffer deGroupDataBuffer(DataBuffer dataBuffer, TypeMangler typeMangler)
		throws InvalidDataException {

		List degroupedData = new ArrayList();
		try {
			// Rows are read by index. A non-tuple row raises ClassCastException, which is reported
			// on standard error and rethrown as InvalidDataException.
			for(int i = 0; i < dataBuffer.getSize(); i++) {
				TupleData incomingData = (TupleData) dataBuffer.getData(i);
				TupleData outgoingData = TypeMangler.linearizeTuple(incomingData);
				degroupedData.add(outgoingData);
			}
		} catch(InvalidDataException ide) {
			throw ide;
		} catch(Exception e) {
			System.err.println("SortDataSource:deGroupDataBuffer:Problems dealing with groups:" + e);
			e.printStackTrace();
			throw new InvalidDataException("SortDataSource:deGroupDataBuffer:Failed to handle groups properly." + e);
		}
		
		// The result is typed with the mangler's linear type, matching the tuples that
		// linearizeTuple returns.
		return new ListDataBuffer(typeMangler.getLinearTupleType(), degroupedData);		
	}

	/**
	 * Group data buffer data
	 *
	 * @param dataBuffer - Data buffer
	 * @param typeMangler - Type mangler
	 * @return Group data buffer
	 */
	private DataBuffer groupDataBuffer(DataBuffer dataBuffer, TypeMangler typeMangler)
		throws InvalidDataException {

		List groupedData = new ArrayList();
		
		try {
			// Reverses deGroupDataBuffer: each row is passed through the instance method
			// groupTuple, and any exception that is not an InvalidDataException is wrapped.
			for(int i = 0; i < dataBuffer.getSize(); i++) {
				TupleData incomingData = (TupleData) dataBuffer.getData(i);
				TupleData outgoingData = typeMangler.groupTuple(incomingData);
				groupedData.add(outgoingData);
			}
		} catch(InvalidDataException ide) {
			throw ide;
		} catch(Exception e) {
			throw new InvalidDataException("SortDataSource:groupDataBuffer:Problems dealing with groups:" + e);
		}
		
		return new ListDataBuffer(typeMangler.getGroupTupleType(), groupedData);		
	}
  
  /**
   * Orders name keys for the TreeMap in init. Setting reversed swaps the two operands, which turns
   * String's natural order into descending order.
   */
  private class StringComparator implements Comparator {
	StringComparator(boolean reversed) {
		this.reversed = reversed;
	}
	
	public int compare(Object o1, Object o2) {
		String s1 = (String) o1;
		String s2 = (String) o2;
		if (reversed) {
			s1 = (String) o2;
			s2 = (String) o1;
		}
		// A null sorts before any string. In this class the map keys are only non-null Strings,
		// because of the instanceof check in init.
		if (s1 == null)
			if (s2 == null)
				return 0;
			else
				return -1;
		else if (s2 == null)
			return 1;
		else
			return s1.compareTo(s2);
	}
	
	/**
	 * Two comparators count as equal when their reversed flags match.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof StringComparator) {
			StringComparator other = (StringComparator) obj;
			return (reversed == other.reversed);
		} else
			return false;
	}

	private boolean reversed;
  }
}
