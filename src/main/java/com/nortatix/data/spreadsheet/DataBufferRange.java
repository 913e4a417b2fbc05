package com.nortatix.data.spreadsheet;

import com.nortatix.core.DupNotSupportedError;
import com.nortatix.core.Dupable;
import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NoSuchTypeException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.DataStream;
import com.nortatix.data.stream.IndirectDataBuffer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * 
 * DataBufferRange
 * 
 * Restrict the union of column's rows (TupleData's) of a data buffer 
 * to arbitrary row and column range.
 * 
 * If a DataBufferRange is created with a single column, the result of 
 * <CODE>getData(index)</CODE> will be simply the data value at the index:
 * <CODE> Tupledata.getValue(index)</CODE>. 
 * 
 * For multi-column (range), getData(index) will return 
 * TupleData.subData(start, end).
 */

public class DataBufferRange extends IndirectDataBuffer
  implements Iterator {
// 
// CONSTRUCTORS. 
//

  /**
   * Create an iterator to view data item from buffer
   * @param startColumnID <code>String</code> name of first column in the range.
   * @param startRow <code>Integer</code> index of first row for range. If null, 
   * this row is the same as <CODE>currentRowData</CODE> row.
   * @param endColumnID <code>String</code> name of the last column in the range.
   * @param endRow <code>Integer</code> index of last row for range. If null, 
   * this row is the same as <CODE>currentRowData</CODE> row.
   * @param data <code>DataBuffer</code>
   * @param currentRowData <code>TupleData</code> representing row to find tuples/values. 
   * Can be <CODE>null</CODE>. Note if <CODE>startRow</CODE> or
   * <CODE>endRow</CODE> is null, this parameter should not be null.
   * @exception <code>IllegalArgumentException</code> on bad <CODE>startColum</CODE> or
   * <CODE>endColumn</id> ID or <CODE>data</CODE> is <CODE>null</CODE>.
   * @exception <code>IllegalStateException</code> on <CODE>getSize()</CODE> error.
   * @exception <code>InvalidDataException</code> if not type TupleType.
   */
  public DataBufferRange(String startColumnID, Integer startRow,
			 String endColumnID, Integer endRow,
			 DataBuffer data, TupleData currentRowData)
    throws IllegalArgumentException, IllegalStateException, InvalidDataException {
    // Passes a null tupleMember, so each row yields the column value itself and no member is
    // extracted.
    this(startColumnID, startRow, endColumnID, endRow, data, currentRowData, null);
  } // End of DataBufferRange(...).
  
  /**
   * Create an iterator to view data item from buffer
   * @param startColumnID <code>String</code> name of first column in the range.
   * @param startRow <code>Integer</code> index of first row for range. If null, 
   * this row is the same as <CODE>currentRowData</CODE> row.
   * @param endColumnID <code>String</code> name of the last column in the range.
   * @param endRow <code>Integer</code> index of last row for range. If null, 
   * this row is the same as <CODE>currentRowData</CODE> row.
   * @param data <code>DataBuffer</code>
   * @param currentRowData <code>TupleData</code> representing row to find tuples/values. 
   * Can be <CODE>null</CODE>. Note if <CODE>startRow</CODE> or
   * <CODE>endRow</CODE> is null, this parameter should not be null.
   * @param tupleMember <code>String</code>
   * @exception <code>IllegalArgumentException</code> on bad <CODE>startColum</CODE> or
   * <CODE>endColumn</id> ID or <CODE>data</CODE> is <CODE>null</CODE>.
   * @exception <code>IllegalStateException</code> on <CODE>getSize()</CODE> error.
   * @exception <code>InvalidDataException</code> on invalid <CODE>data</CODE>.
   */
  public DataBufferRange(String startColumnID, Integer startRow,
			 String endColumnID, Integer endRow,
			 DataBuffer data, TupleData currentRowData, String tupleMember)
    throws IllegalArgumentException, IllegalStateException, InvalidDataException {
    super(data);
    // The buffer's type must be a TupleType, or this cast fails before any range check is made.
    TupleType type = (TupleType)data.getType();
    try {
      // A null row becomes -1, which init reads as the row that holds currentRowData.
      init(type.getIndex(startColumnID), (startRow != null) ? startRow.intValue() : -1,
	   type.getIndex(endColumnID),   (endRow != null) ? endRow.intValue() : -1,
	   currentRowData, tupleMember);
    } catch(NoSuchTypeException nste) {
      // An unknown column name is reported as an IllegalArgumentException.
      throw new IllegalArgumentException(nste.getMessage());
    }
  } // End of DataBufferRange(...).

  /**
   * Create an iterator to view data item from buffer
   * @param startColumn <code>int</code> index of first column in the range.
   * @param startRow <code>int</code> index of first row for range. 
   * @param endColumn <code>int</code> index of last column in the range.
   * @param endRow <code>int</code> index of last row for range. 
   * @param data <code>DataBuffer</code>
   * @param currentRow <code>TupleData</code> representing row to find tuples/values. 
   * @param tupleMember <code>String</code>
   * @exception <code>IllegalArgumentException</code> on bad index column or row index or 
   * <CODE>data</CODE> is <CODE>null</CODE>.
   * @exception <code>IllegalStateException</code> on <CODE>getSize()</CODE> error.
   * @exception <code>InvalidDataException</code> on invalid <CODE>data</CODE>.
   */
  public DataBufferRange(int startColumn, int startRow, int endColumn, int endRow, 
			    DataBuffer data, TupleData currentRow, String tupleMember) 
    throws IllegalArgumentException, IllegalStateException, InvalidDataException {
    super(data);
    // Set member vars.
    init(startColumn, startRow, endColumn, endRow, currentRow, tupleMember);
  } // End of DataBufferRange(...).

// 
// PUBLIC METHODS.
//

  /**
   * @see <CODE>Iterator.hasNext()</CODE>
   */
  public boolean hasNext() {
    // endRow is inclusive, so the last row still counts as having a next element.
    if(currentRow <= endRow) return(true);
    else                     return(false);
  } // End of hasNext().

  /**
   * @see <CODE>Iterator.next</CODE>
   */
  public Object next() throws NoSuchElementException {
    return((Object)nextData());
  } // End of next().

  /**
   * @see Iterator
   * @exception java.lang.UnsupportedOperationException buffer is read only
   */
  public void remove() {
    throw new UnsupportedOperationException("DataBuffer is read only.");
  } // End of remove().
  
  /**
   * @param index <code>int</code> current data buffer including to <CODE>width</CODE>
   * number of items greater than <CODE>index</CODE> rows.
   * @return <code>DataValue</code>
   * @see <CODE>DataBuffer.getData(int)</CODE>.
   */
  public DataValue getData(int index) {
    // index is relative to startRow. For rows 3..5, indices 0..2 map to rows 3..5, and a negative
    // index falls below startRow.
    int row = index + startRow;
    if(row >= startRow && row <= endRow) {
      try {
	return(toData(row));
      } catch(InvalidDataException ex) {
	// getData declares no checked exception, so a conversion failure is rethrown unchecked.
	throw new RuntimeException(ex.getMessage());
      }
    } else {
      throw new IndexOutOfBoundsException("Index out of range: start=" +
					  0 + ", end=" +
					  (endRow - startRow) +
					  ", index=" + index);
    }
  } // End of getData().

  /**
   * @return <code>int</code>
   * @see <CODE>DataBuffer.getSize()</CODE>.
   */
  public int getSize() {
    // Both bounds are inclusive. For rows 3..5 the size is 5 - 3 + 1 = 3.
    return( endRow - startRow + 1 );
  } // End of getSize().

  /**
   * @see <CODE>DataBuffer.getStream(boolean)</CODE>.
   */
  public DataStream getStream(boolean reversed) throws InvalidDataException {
    final boolean r = reversed; 
    return(new DataStream() {
	// Member vars.
	boolean reversed = r;
	// The counter starts one step outside the range. The first pre-decrement gives getSize()-1 and
	// the first pre-increment gives 0.
	int current = (reversed ? getSize() : -1);
	Object metaData = null;
	
	// In both directions this is the count of values returned minus one. Reversed with size 3, the
	// first next() leaves current at 2, so the index is 3 - 2 - 1 = 0.
	public long getIndex()    { return((long)(reversed ? getSize() - current - 1 : current)); }
	public Object getMetaData()         { return(metaData); }
	// The stream keeps its own counter and never moves currentRow, which nextData() uses.
	public boolean hasNext()            { return(numIterated() < getSize()); }
	public DataValue next() throws InvalidDataException { 
	  if(hasNext())
	    return(getData(index()));
	  throw new InvalidDataException("Stream empty.");
	}
	public void setMetaData(Object aMetaData) { this.metaData = aMetaData; }
	public boolean close()                    { return(true); }
	public Type getType() throws InvalidDataException { return(DataBufferRange.this.getType()); }
	// Reports on the wrapped buffer, not on the stream's position.
	public boolean isNull()                   { return(M_dataBuffer == null); }
	public Dupable dup() throws DupNotSupportedError {
	  throw new DupNotSupportedError("DataStream is not dupable.");
	}
	
	// Private methods.
	private int index() {
	  if(reversed) return(--current);
	  else return(++current);
	} // End of index().

	private int numIterated() {
	  // For size 3, two reversed steps leave current at 1, and |1 - 3| = 2.
	  if(reversed) return(Math.abs(current - getSize()));
	  else return(current + 1);
	} // End of numIterated().
      } );
  } // End of getStream(boolean).

  /**
   * @return <code>String</code> same as <CODE>toString()</CODE>.
   */
  public String toString(String id, String dataName) {
    return(toString());
  } // End of toString(String, String).

  /**
   * @return <code>Type</CODE>
   */
  public Type getType() throws InvalidDataException { 
    // With a tuple member, the reported type is that of the member values toData returns.
    if(tupleMember != null) {
      try {
	if(type.getSize() == 1)
	  return(((TupleType)type.getType(0)).getType(tupleMember));
	TupleType viewType = new TupleType((String)null, null, type.getSize());
	for(int i = 0; i < type.getSize(); i++)
	  viewType.setType(i, ((TupleType)type.getType(i)).getType(tupleMember));
	return(viewType);
      } catch(Exception ex) {
	throw new InvalidDataException("DataBufferRange:getType:" + 
				       "No tuple member " + tupleMember + ":" +
				       ex.getMessage());
      }
    }
    // A single-column range reports that column's own type, matching toData, which returns bare
    // values in that case.
    if(type.getSize() == 1)
      return(type.getType(0));
    else return(type);
  } // End of getType().

  /**
   * @return <code>int</code>
   */
  public int getPosition() { return(currentRow); }

  /**
   * @return <code>DataValue</code>
   * @see Iterator
   */
  public DataValue nextData() throws NoSuchElementException {
    // Unlike getData, this works on absolute rows and advances currentRow.
    if(currentRow <= endRow) {
      try {
	// Post-increment, so the row returned is the one current before the call.
	return(toData(currentRow++));
      } catch(InvalidDataException ex) {
	// A conversion failure is reported as NoSuchElementException for Iterator callers. currentRow
	// has already advanced past the failing row.
	throw new NoSuchElementException(ex.getMessage());
      }
    } else {
      throw new NoSuchElementException();
    }
  } // End of nextData().

  /**
   * @see Iterator
   */
  public void reset() { currentRow = startRow; }

  /**
   * @see Iterator
   */
  public void setPosition(int row) {
    // row is an absolute buffer row within the inclusive range, not a relative index.
    if(row >= startRow && row <= endRow) {
      currentRow = row;
    } else {
      throw new IndexOutOfBoundsException("Row index out of bounds. start=" +
					  startRow + " end=" + endRow + " row=" + row);
    }
  } // End of setPosition(int).
  
// 
// PROTECTED METHODS.
//

  /**
   * @param row <code>int</code>
   * @return <code>Value</code>
   */
  protected DataValue toData(int row) throws InvalidDataException {
    // Post: Handle TupleData conversion to DataValue if this TupleData is 
    // not a type we are looking for and finally if TupleValue is given, grab
    // only the tuple member
    // that we want.
    DataValue value = null;
    try {
      // row is an absolute row of the wrapped buffer.
      value = M_dataBuffer.getData(row);
      // A null row yields null, and no tuple member is applied to it.
      if(value == null) return(null);
    } catch(InvalidIndexException ii) {
      throw new InvalidDataException("DataBufferRange:toData:" + 
				     "Buffer has no row '" + row + "':" + 
				     ii.getMessage());
    }
    // If the row is TupleData, then get the data out, if the TupleData has
    // extraneous data then just grab the data we are looking for.
    if(value instanceof TupleData) {
      // Convert row's value (tuple) to data value or desired member
      // of row's tuple value.
      if(type.getSize() == 1) {
	try {
	  // A single column: take that column's value out of the row by its id.
	  value = (DataValue)((TupleData)value).get(type.getID(0));
	} catch(NoSuchTypeException ex) {
	  throw new InvalidDataException("DataBufferRange:toData:" + 
					 "Requested column not available:" + 
					 ex.getMessage());
	}
      } else {
	// Several columns: reduce the row to the tuple of the selected columns.
	value = (DataValue)type.toData((TupleData)value);
      }
      if(value == null) return(null);
    }
    // Now if we have tuple member, get tuple member value if possible.
    if(tupleMember != null) {
      // A tuple member can only be taken from a value that is itself a TupleData.
      if(!(value instanceof TupleData))
	throw new InvalidDataException("DataBufferRange:toData:" + 
				       "Reference to a tuple member '" +
				       tupleMember + "' for non-TupleData " +
				       value.getClass().getName() + ": " +
				       value);
      // Create the data.
      int tupleSize = type.getSize();
      // tupleSize is the number of columns in the range.
      if(tupleSize == 1) {
	try {
	  // This local type shadows the field type.
	  TupleType type = (TupleType)value.getType();
	  // The result is unused. The lookup makes a missing member throw NoSuchTypeException.
	  type.getType((String)tupleMember);
	  value = (DataValue)((TupleData)value).get((String)tupleMember);
	} catch(NoSuchTypeException ex) {
	  throw new InvalidDataException("DataBufferRange:toData:" + 
					 "TupleData at row " +
					 row + "does not have tuple member " +
					 tupleMember);
	}
      } else {
	try {
	  // Build TupleType.
	  TupleData view = (TupleData)type.toData((TupleData)value);
	  // One slot per column, each holding that column's member value.
	  TupleType viewType = new TupleType((String)null, null, tupleSize);
	  Map values = new HashMap();
	  TupleData tmp;
	  DataValue result;
	  for(int i = 0; i < tupleSize; i++) {
	    tmp = (TupleData)view.getValue(i);
	    ((TupleType)tmp.getType()).getType((String)tupleMember);
	    result = (DataValue)tmp.get((String)tupleMember);
	    viewType.setType(i, result.getType());
	    // Values are keyed by their slot, since every column's member has the same id.
	    values.put(new Integer(i), result);
	  }
	  view = new TupleData(viewType);
	  view.putAll(values);
	  value = view;
	} catch(Exception ex) {
	  throw new InvalidDataException("DataBufferRange:toData:" + 
					 "TupleData at row " +
					 row + "does not have tuple member " +
					 tupleMember);
	}
      }
    }
    return(value);
  } // End of toData(int). 

// 
// PRIVATE METHODS.
//
  
  /**
   * @exception <code>IllegalArgumentException</code> on bad <CODE>startColum</CODE> or
   * <CODE>endColumn</id> ID or <CODE>data</CODE> is <CODE>null</CODE>.
   * @exception <code>IllegalStateException</code> on <CODE>getSize()</CODE> error.
   * @exception <code>InvalidDataException</code> on invalid <CODE>data</CODE>.
   */
  private void init(int startColumn, int startRow, int endColumn, int endRow, 
		    TupleData currentRowData, String tupleMember) 
    throws IllegalArgumentException, IllegalStateException, InvalidDataException {
    // Rejects a null buffer.
    if(M_dataBuffer == null)
      throw new IllegalArgumentException("DataBufferRange:init:" + 
					 "Data buffer is null.");
    if(startColumn < 0 || endColumn < 0) 
      throw new IllegalArgumentException("DataBufferRange:init:" + 
					 "Column index negative: start=" + startColumn +
					 " end=" + endColumn); 
    this.tupleMember = tupleMember;
    // Make sure the ranges are set right, find the min and max so we can
    // handle left to right, right to left, top down or bottom up range
    // selection or combinations thereof that may not be properly specified.
    int tmpColumn = startColumn;
    // First the columns.
    startColumn = Math.min(startColumn, endColumn);
    // The rows are ordered so that start <= end. A -1 passed for either row becomes this.startRow.
    this.startRow = Math.min(startRow, endRow);
    endColumn = Math.max(tmpColumn, endColumn);
    this.endRow = Math.max(startRow, endRow);
    try {
      // Tests the original parameters, not the ordered fields, for the -1 meaning "current row".
      if(startRow < 0 || endRow < 0) {
	// Scroll down to find the first occurrence of our current row object.
	int tmpRow = -1;
	// A linear scan using equals(), where the first matching row wins. If no row matches, tmpRow
	// stays -1.
	for(int i = 0; i < M_dataBuffer.getSize(); i++)
	  if(M_dataBuffer.getData(i) != null && M_dataBuffer.getData(i).equals(currentRowData)) {
	    // Then we are at the starting point.
	    tmpRow = i;
	    break;
	  }
	// Set the new start and end rows.
	startRow = (this.startRow < 0) ? tmpRow : this.startRow; 
	endRow = (this.endRow < 0) ? tmpRow : this.endRow;
	// Now remember to swap these guys too.
	tmpRow = startRow;
	this.startRow = Math.min(startRow, endRow); 
	this.endRow = Math.max(tmpRow, endRow);
      }
    } catch(InvalidIndexException ex) {
      throw new IllegalStateException("DataBufferRange:init:" + 
				      "Unexpected data buffer size:" +
				      ex.getMessage());
    }
    // This rejects the case where currentRowData was not found, or was null while a row was
    // omitted.
    if(this.startRow < 0 || this.endRow < 0) 
      throw new IllegalStateException("Row index negative: start=" + startRow +
				      " end=" + endRow); 
    // Iteration starts at the first row of the range.
    currentRow = this.startRow;
    // Copy the type of the inputted buffer (may be TupleData).
    TupleType tuple = (TupleType)M_dataBuffer.getType();
    // Set member vars.
    type = 
      new TupleType(tuple.getDataName(),
		    id(startColumn, this.startRow,
		       endColumn, this.endRow, this.tupleMember, tuple),
		    endColumn - startColumn + 1);
    // Slot 0 of the range type is startColumn. For columns 2..4 there are 3 slots.
    for(int i = startColumn; i <= endColumn; i++) {
      type.setType(i-startColumn, tuple.getType(i));
    }
  } // End of init(...).

  /**
   * @return <code>String</code>
   */
  private String id(int startColumn, int startRow,
		    int endColumn, int endRow, String tupleMember,
		    TupleType type) {
    // Column names are used when the type provides them, and column indices otherwise.
    try {
      return(type.getID() + ": " + type.getID(startColumn) + 
	     "[" + startRow + "]:" + type.getID(endColumn) + 
	     "[" + endRow + "]" + 
	     ((tupleMember != null) ? tupleMember : ""));
    } catch(NoSuchTypeException ex) {
      // If we don't have names, make a unique one.
      return(type.getID() + ": " + startColumn + 
	     "[" + startRow + "]:" + endColumn + 
	     "[" + endRow + "]" + 
	     ((tupleMember != null) ? tupleMember : ""));
    }
  } // End of id(...).

  // 
  // MEMBER VARS.
  //
  protected TupleType    type;
  // User specified tuple member name, or null.
  protected String tupleMember;
  // Iterator stuff.
  protected int startRow;
  /**
   * Absolute, inclusive buffer rows. After init, 0 <= startRow <= endRow.
   */
  protected int endRow;
  /**
   * The absolute row that nextData() will return next. It passes endRow once the range is
   * exhausted.
   */
  protected int currentRow;
}
