/*
 * Orders DataValue objects by their own compareTo, ascending by default or descending when built
 * with false, so they can be used with standard sorting.
 */
package com.nortatix.data.source;

import com.nortatix.data.DataValue;

import java.util.Comparator;

public class DataValueComparator implements Comparator {
  protected boolean isInvertedComparator = false;



  public DataValueComparator() {

  }

  public DataValueComparator(boolean ascending) {
    isInvertedComparator = !ascending;
  }

  /**
   * In descending mode the operands are swapped, and any result is reduced to -1, 0 or 1;
   * compareTo may run twice for one call.
   */
  public int compare(Object objectA, Object objectB) throws
      ClassCastException {

    DataValue dataValueA = (DataValue)objectA;
    DataValue dataValueB = (DataValue)objectB;
    if (isInvertedComparator == true) {
      dataValueB = (DataValue)objectA;
      dataValueA = (DataValue)objectB;
    }

    if (dataValueA.compareTo(dataValueB) < 0) {
      return -1;
    } else if (dataValueA.compareTo(dataValueB) == 0) {
      return 0;
    } else {
      return 1;
    }
  }

  /**
   * Two comparators are equal exactly when they sort in the same direction.
   */
  public boolean equals(Object obj) {

    if (!(obj instanceof DataValueComparator)) return false;

    if (((DataValueComparator)obj).isAscendingOrdered() !=
        isAscendingOrdered()) return false;

    return true;
  }

  public boolean isAscendingOrdered() {
    return (isInvertedComparator == false) ? true : false;
  }

}
