package com.nortatix.data.stream;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A buffer that uses Lists to store data elements. The storage type can be
 * any List type available (i.e. Vector, ArrayList,etc).
 * <p>
 * No interventions are made to keep elements synchronized. The calling
 * program should do all data management.
 */
public class ListDataBuffer extends CollectionDataSource
implements DataBuffer {


  /**
   * Default constructor.
   */
  public ListDataBuffer() {
    super();
  }

  /**
   * Buffer in which data is stored in an array list.
   * @param type The type of the values in the data buffer.
   */
  public ListDataBuffer(Type type) {
    super(new ArrayList(),type);
  }

  /**
   * Array buffer containing the given data array.
   * @exception InvalidDataException If adding the array fails.
   */
  public ListDataBuffer(Object[] data)
  throws InvalidDataException {
    // Arrays.asList is fixed-size and backed by the array: adding fails, and setting an element
    // writes through to data.
    super(Arrays.asList(data));
  }

  /**
   * Buffer backed by the given data array and of the given type.
   * @param data an array of data objects.
   */
  public ListDataBuffer(Object[] data, Type type) {
    // Same fixed-size, array-backed list as above.
    super(Arrays.asList(data),type);
  }

  /**
   * Buffer backed by the provided list.
   * @param data A buffer implemented by the given list data structure.
   * @exception InvalidDataException If list contents cannot be transferred
   * to the new underlying storage list.
   */
  public ListDataBuffer(List data)
  throws InvalidDataException {
    super(data);
  }
  /**
   * Buffer backed by the provided list.
   * @param data A buffer implemented by the given list data structure.
   */
  public ListDataBuffer(Type type, List data) {
    super(data,type);
  }

  /**
   * List data buffer that simply copies everything from the
   * provided stream.
   */
  public ListDataBuffer(DataStream stream) throws InvalidDataException {
      // The type is taken before reading; the stream is then read to its end.
      super(new ArrayList(),stream.getType());
    for (;stream.hasNext();) {
      M_collection.add(stream.next());
    }
  }

  /**
   * List data buffer that transfers data from another stream and
   * enursures that the elements of the buffer are of the
   * appropriate type. Data type conversion will be incurred
   * if the listed type is different from the supplied type.
   */
  public ListDataBuffer(Type type,
                        DataStream stream)
  throws InvalidDataException {
    super(new ArrayList(),type);

    // Equal types are copied as they are; otherwise each element is converted through toData.
    if (type.equals(stream.getType())) {
      while (stream.hasNext()) {
        //bypass expensive type resolution
        M_collection.add(stream.next());
      }
    }
    //convert the input elements to another type
    else {
      while (stream.hasNext()) {
        M_collection.add(type.toData(stream.next()));
      }
    }
  }


  /**
   * Create List Data Buffer assuming that elements are separated
   * by space (a default input separator).  The is equivalent to
   * <code>ListDataBuffer(Type, String, ' ')</code>.
   * @param type The data type of the default targets.
   * @param buffer The ascii representation of the list.
   * @throws InvalidDataException If parsing the input fails
   * @see #ListDataBuffer(Type, String, char)
   */
  public ListDataBuffer(Type type, String buffer)
  throws InvalidDataException  {
    this(type, buffer, ' ');
  }

  /**
   * Create a List Data Buffer from a 'formatted' string.  Elements are separated by a single character.  If the
   * separator is a whitespace character, then any whitespace characters may be intermixed as well.
   * @param buffer The ascii representation of the data (assuming that ascii is in an Externalized format).
   * @param separator The character that separates elements in the list.
   * @param type The data type of the default targets.
   * @throws InvalidDataException If parsing the input fails
   */
  public ListDataBuffer(Type type,
                        String buffer,
                        char separator)
  throws InvalidDataException  {
    // Create an empty list
    super(new ArrayList(),type);

    // Load the array.
    if (buffer != null) {
      int start = 0;
      int stop  = buffer.length();
      // With a whitespace separator any whitespace splits; with another separator whitespace stays
      // inside tokens, so "1, 2" split on ',' gives "1" and " 2".
      boolean whiteSpace = Character.isWhitespace(separator);

      // Text after the last separator is added after the loop.
      for (int n=0; n < stop; ++n) {

        // Look for the spacing character to separate data set elements
        char c = buffer.charAt(n);
        if (c == separator ||
            (whiteSpace && Character.isWhitespace(c))){
          // Empty tokens are skipped: "1,,2" gives two elements, and leading or trailing
          // separators give none.
          if (n > start) {
            // Each unique element will be returned as a data element of
            // proper type.
            M_collection.add(type.toData(buffer.substring(start, n), null));
          }
          start = n + 1;
        }
      }

      // Include the last element, which is followed by the end-of-string.
      if (stop > start) {
           // Each unique element will be returned as a data element of
           // proper type.
        M_collection.add(type.toData(buffer.substring(start, stop),null));
      }
    }
  }


  /**
   * @param index The index of the data element to return
   * @return The data value corresponding to <tt>index</tt>
   */
  public DataValue getData(int index)
  throws InvalidIndexException {
    try {
      return getDataValue(((List)M_collection).get(index));
    }
    catch (IndexOutOfBoundsException ioobe) {
      // JoinedDataBuffer.getData relies on this exception to leave slots of shorter buffers unset.
      throw (InvalidIndexException)
      new InvalidIndexException("ListDataBuffer:getData:Invalid index:" + index);
    }
    catch (Exception e) {
      // Any other failure becomes an unchecked Error, which JoinedDataBuffer.getData does not
      // catch.
      throw (Error) new Error("ListDataBuffer:getData:Data element "
                              + "'" + index + "' failed:" + Strings.toString(e));
    }
  }

  /**
   * @return The size of the underlying data elements.
   */
  public int getSize() {
    return M_collection.size();
  }

  /**
   * @return a DataStream that iterates through an underlying List structure.
   */
  public DataStream getStream(boolean reversed) throws InvalidDataException {
    // getType is virtual, so a LazyListDataBuffer has loaded its source before the stream is
    // built.
    return new ListIteratorDataStream((List)M_collection, getType(), reversed);
  }

  /**
   * Convenience method that gets the (List) record used to
   * store constituent values of a buffer.
   */
  public List getList() {
      // The cast requires the collection to be a List; JoinedDataBuffer fills its split buffers
      // through this list.
      return (List)getCollection();
  }
}
