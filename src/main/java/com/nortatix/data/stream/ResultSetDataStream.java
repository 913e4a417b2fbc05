package com.nortatix.data.stream;

import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.VoidData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

/** 
 * ResultSetDataStream.  Given a ResultSet it will return each row as a 
 * TupleData value.  It is assumed that the table type information in the 
 * ResultSet describes the type(s) of values returned at the time of the 
 * creation of the stream.
 */

public
class ResultSetDataStream
  extends VoidData
  implements DataStream 
{    
  
  // Protected members
  
  /**
   * Meta data.
   */
  
  protected Object M_metaData;
  
  /**
   * Has next value.
   */
  
  protected boolean M_next;
  
  /**
   * Result set.
   */
  
  protected ResultSet M_resultSet;
  
  // Construction 
    
  /**
   * Constructor.
   * @param resultSet Result set.
   */
  
  public  
  ResultSetDataStream (ResultSet resultSet) 
    throws SQLException
  {    
    this(resultSet, (String[])null);
  }
  
  /**
   * Constructor.
   * @param resultSet Result set.
   * @param columnNames Column names.
   */
  
  public
  ResultSetDataStream (ResultSet resultSet, String[] columnNames)
    throws SQLException
  {
    super(new TupleType(resultSet.getMetaData(), columnNames));
    M_resultSet = resultSet;        
    // The cursor is advanced once so hasNext can report whether a first row exists. next() then
    // reads the current row and advances again.
    M_next = resultSet.next(); // always move if start iteration
  }
  
  public
  ResultSetDataStream (ResultSet resultSet, Map map)
    throws SQLException
  {
    super(new TupleType(resultSet.getMetaData(), map));
    M_resultSet = resultSet;
    M_next = resultSet.next(); // always move if start iteration.
  }
  
  // DataStream implementation
  
  /**
   * Get current index (zero if beginning).
   */
  
  public long 
  getIndex ()
  {
    try {
      // JDBC rows are 1-based, and the cursor is one row ahead. After construction getRow() is 1,
      // giving 0. After one next() it is 2, giving 1: the number of rows already read. Past the
      // end, or after close, the result is -1.
      return M_resultSet.getRow()-1;
    }
    catch (Exception ex) {
      return -1;
    }
  }
  
  public boolean 
  hasNext ()
  { 
    return M_next; 
  }

  public DataValue 
  next () 
    throws InvalidDataException 
  {
    try {
      // The tuple must be read from the current row before the cursor moves.
      TupleData next = new TupleData((TupleType)getType(), M_resultSet);
      M_next = M_resultSet.next();
      return next;
    }
    catch (java.sql.SQLException ex) {
      // A failed read closes the result set before the error is rethrown.
      close();
      throw new InvalidDataException
	("ResultSetDataStream:next:Failed to iterate result set." + 
	 Strings.toString(ex));
    }
  }

  public boolean 
  close () 
  { 
    boolean success = true;
    try {
      if (M_resultSet != null) {
        M_resultSet.close();
        // Nulling the field makes a second close() a no-op.
        M_resultSet = null;
      }
    }
    catch (Exception ex) {
      // A close failure is logged and reported as false instead of thrown.
      System.err.println("ResultSetDataStream:close:" + ex);
      success = false;
    }
    M_metaData = null;
    return success;
  }
}
