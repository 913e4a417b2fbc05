/*
 * Streams the elements of a List or ListIterator forwards or backwards, converting each one
 * through getDataValue and keeping one converted value read ahead in M_nextData, with M_hasNext
 * telling whether that value exists. The constructors that take a List position the iterator for
 * the chosen direction and hand off to the constructor that primes the first value. next then
 * returns the held value and reads the one after it.
 */
package com.nortatix.data.stream;

import com.nortatix.data.AutoType;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

import java.util.List;
import java.util.ListIterator;

/**
 * ListIteratorDataStream.
 */

public 
class ListIteratorDataStream
extends IteratorDataStream 
{

  /**
   * Reversed flag.
   */
  
  protected boolean M_reversed;

  /**
   * Constructor.
   * @param v List. 
   */
  
  public
  ListIteratorDataStream (List v, boolean reversed) 
    throws InvalidDataException 
 {
   
    // Reversed reading starts the iterator at size(), so the first previous() returns the last
    // element; for [a, b, c] the stream yields c, b, a.
    this(reversed ? v.listIterator(v.size()) : v.listIterator(),reversed);
    
  }
  
  /**
   * Constructor.
   * @param v List. 
   */
  
  public
  ListIteratorDataStream (List v, Type type, boolean reversed) 
    throws InvalidDataException 
  {
    
    this(reversed ? v.listIterator(v.size()) : v.listIterator(), type, reversed);
    
  }
  
  /**
   * Constructor.
   * @param iterator ListIterator. 
   */
  
  public 
  ListIteratorDataStream (ListIterator iterator, boolean reversed) 
    throws InvalidDataException
  {
    
    this(iterator, new AutoType(), reversed);    
  }
  
  /**
   * Constructor.
   * @param iterator ListIterator. 
   */
  
  public 
  ListIteratorDataStream (ListIterator iterator, Type type, boolean reversed) 
    throws InvalidDataException
  {
    
    super(type);    
    
    M_iterator = iterator;        
    M_reversed = reversed;

    // Reads one value ahead so hasNext is known before the first next; an empty list leaves
    // M_hasNext false and M_nextData unset.
    if (reversed) { 
      if (((ListIterator)M_iterator).hasPrevious()) { 
        M_hasNext = true;
        M_nextData = getDataValue(((ListIterator)M_iterator).previous());  
      }
      else { 
        M_hasNext = false;        
      }
    }
    else {   
      if (M_iterator.hasNext()) {
        M_hasNext = true;
        M_nextData = getDataValue(M_iterator.next());        
      }          
      else {
        M_hasNext = false;        
      }
    }
  }
  
  /**
   * Get the next data.
   */

  public DataValue
  next () throws InvalidDataException
  {   
    
    // When no further element exists, M_hasNext becomes false and M_nextData null, so the value
    // returned by this call is the last one.
    DataValue data = M_nextData;
    if (M_reversed) {
      if (((ListIterator)M_iterator).hasPrevious()) { 
        M_nextData = getDataValue(((ListIterator)M_iterator).previous());
      }
      else {
        M_hasNext = false;
        M_nextData = null;
      }
    }
    else { 
      if (M_iterator.hasNext()) {
        M_nextData = getDataValue(M_iterator.next());
      }
      else {
        M_hasNext = false;
        M_nextData = null;
      }
    }    
    
    return data;
  
  }

  /**
   * Returns the values as text. The base class hands the values read back in the order they
   * were read, so they are then read forwards.
   */

  public String
  toString ()
  {
    String text = super.toString();
    M_reversed = false;
    return text;
  }
}
