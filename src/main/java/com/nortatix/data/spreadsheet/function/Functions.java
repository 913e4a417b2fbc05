/*
 * Flattens arrays of data buffers into one collection of values for the function classes:
 * toCollection walks each buffer in order, and the other helpers choose the collection and whether
 * isNull values are dropped.
 */
package com.nortatix.data.spreadsheet.function;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.stream.DataBuffer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * 
 * Functions
 * 
 * Helper class for functions and their set/navigation needs.
 */
public class Functions {
  
  /**
   * Returns null, not an empty array, both for a null argument array and when no values are found.
   */
  public static DataValue[] toArray(DataBuffer[] arguments) {
    if(arguments == null) return(null);
    List array = toList(arguments);
    if(array.isEmpty()) return(null);
    return((DataValue[])array.toArray(new DataValue[array.size()]));
  } // End of toArray(DataBuffer[]).

  public static void toCollection(DataBuffer[] arguments, 
				  Collection collection, 
				  boolean removeNulls) {
    try {
      if(arguments != null) 
	for(int i = 0; i < arguments.length; i++) {
	  // Null buffers are skipped, and so are null values from getData; removeNulls only drops
	  // values whose isNull reports true.
	  if(arguments[i] != null) {
	    DataValue value = null;
	    int maxj = arguments[i].getSize();
	    for(int j = 0; j < maxj; j++) {
	      value = arguments[i].getData(j);
	      if(value != null)
		if(removeNulls && value.isNull())
		  continue;
		else
		  collection.add(value);
	    }
	  }
	}
    } catch(InvalidIndexException ex) {
      throw new Error("Functions:toCollection:Unexpected buffer size:" + ex.getMessage());
    }
  } // End of toCollection(DataBuffer[], Collection, boolean).
  
  public static List toList(DataBuffer[] arguments) {
    ArrayList array = new ArrayList();
    toCollection(arguments, array, false);
    return(array);
  } // End of toList(DataBuffer[]).

  /**
   * TreeSet keeps values in natural order and drops duplicates, so equal values appear once.
   */
  public static SortedSet toSet(DataBuffer[] arguments) {
    SortedSet set = new TreeSet();
    toCollection(arguments, set, true);
    return(set);
  } // End of toSet(DataBuffer[]).

} // End of Functions.
