package com.nortatix.data.stream;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.VoidData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * <P>
 * A JoinedDataStream takes a group of input streams and produces
 * output where each element of output is
 * a tuple composed of all input data objects in the same position in
 * the data stream. For example, given the ListOfStrings <tt>a = (a0, a1, a2)</tt>
 * and the ListOfStrings <tt>b=(b0, b1, b2)</tt>, the joined stream contains:<br>
 * <tt>(a0,b0),(a1,b1),(a2,b2)</tt>
 * <p>
 * Data is typed using a TupleType.
 *
 * Joined streams may have different lengths. If the length of one stream
 * becomes smaller than the other, then a null value is returned at the
 * position.
 * <p>
 * The data type is TupleType that contains the
 * identifiers of the individual streams as
 * ids of the objects.
 */
public class JoinedDataStream extends VoidData implements DataStream {

  /**
   * The stream set that must be joined.
   */
  protected DataStream[] M_streams;

  /**
   * The next data value key to deliver (if any).
   */
  protected DataValue M_data;

  /**
   * The current index in the stream. Starting from zero.
   */
  protected long M_index = -1;

  protected Object M_metaData;

  // set once the underlying streams have been closed
  private boolean hasStreamBeenClosed = false;

  /**
   * Create a merged stream using the default ids given by the constructor.
   * @param streams the set of data streams that must be joined.
   * @throws InvalidDataException If the type of the logical stream cannot
   * be determined.
   */
  public JoinedDataStream(DataStream[] streams)
  throws InvalidDataException {
    this(streams, (String[])null);
  }

  /**
   * Create a merged stream using the default ids given by the constructor.
   * @param streams the list of data streams that must be joined.
   * @throws InvalidDataException If the type of the logical stream cannot
   * be determined.
   */
  public JoinedDataStream(List streams)
  throws InvalidDataException {
    this(streams, null);
  }


  /**
   * Create a joined data stream using the given types. If the logical type
   * of the stream is known in advance, it can be provided here.
   */
  public JoinedDataStream(DataStream[] streams,
                          TupleType type)
  throws InvalidDataException {
    // The given type is used as is: stream IDs are not applied, and its arity must match the
    // stream count.
    super((Type)type);
    M_streams = streams;
    // The constructor already reads the first element of every input stream ahead.
    resolveNext();
  }

  /**
   * Using the object names, resolve the type of the joined data stream.
   * @param streams the set of data streams that must be joined.
   * @param stream_ids an ordered list of ids of each underlying stream.
   * If ids are not provided, the underlying types keep their own identifiers.
   * @throws InvalidDataException If the type of the logical stream cannot
   * be determined.
   */
  public JoinedDataStream(DataStream[] streams,
                          String[]     stream_ids)
  throws InvalidDataException {
    super((Type)null);
    M_streams = streams;
    resolveType(stream_ids);
    resolveNext();
  }

  /**
   * Create a JoinedDataStream from the given lists and list of object ids.
   * @param streams the set of data streams that must be joined.
   * @param stream_ids an ordered list of ids of each underlying stream.
   * If ids are not provided, the underlying types keep their own identifiers.
   * @throws InvalidDataException If the type of the logical stream cannot
   * be determined.
   */
  public JoinedDataStream(List streams,
                          List stream_ids)
  throws InvalidDataException {
    super((Type)null);

    // extract 'streams' of data
    int size = streams.size();
    M_streams = new DataStream[size];

    // extract 'ids' of streams (same ordering)
    String[] ids = stream_ids != null ? new String[size] : null;
    for (int n=0; n<M_streams.length; ++n) {
      M_streams[n] = (DataStream)streams.get(n);
      if (ids != null) {
        // Each id element must be non-null; its toString becomes the ID.
        ids[n] = stream_ids.get(n).toString();
      }
    }

    // resolve the logical type and loop to the first element in the stream
    resolveType(ids);
    resolveNext();
  }

  /**
   * Takes a set of LIst datas, a set of types and a list of ids.
   * @throws InvalidDataException If the type of the logical stream cannot
   * be determined.
   */
  public JoinedDataStream(Iterator   data,
                          Iterator   types,
                          List       stream_ids)
  throws InvalidDataException {

    // Each list is wrapped in an IteratorTypeStream with the type at the same position.
    this (assosiateListsWithTypes(data, types),
          stream_ids);
  }

  /**
   * Join two data streams together
   */
  public JoinedDataStream(DataStream a, String a_id,
                          DataStream b, String b_id)
  throws InvalidDataException {
    super((Type)null);
    M_streams = new DataStream[2];
    String[] ids = new String[2];
    M_streams[0] = a;
    M_streams[1] = b;
    ids[0] = a_id;
    ids[1] = b_id;
    resolveType(ids);
    resolveNext();
  }

  public JoinedDataStream(DataStream a, String a_id,
                          DataStream b, String b_id,
                          DataStream c, String c_id)
  throws InvalidDataException {
    super((Type)null);
    M_streams = new DataStream[3];
    String[] ids = new String[3];
    M_streams[0] = a;
    M_streams[1] = b;
    M_streams[2] = c;
    ids[0] = a_id;
    ids[1] = b_id;
    ids[2] = c_id;
    resolveType(ids);
    resolveNext();
  }

  /**
   * Close all of the data streams associated with this stream.
   */
  public boolean close() {
      boolean wasSuccess = true;
      if (!hasStreamBeenClosed)
      {
          if (M_streams != null)
          {
              for (int i = 0; i < M_streams.length; i++)
              {
                  DataStream currentStream = M_streams[i];
                  if (currentStream != null)
                  {
                    // The &= records any failure but still closes every remaining stream.
                    wasSuccess &= currentStream.close();
                  }
              }
          }
          // Set even after a failed close, so a second call returns true without retrying.
          hasStreamBeenClosed = true;
      }

      return wasSuccess;
  }

  /**
   * Return the current index in the stream.
   * @return The index of the current <I>next</I> element from
   * the stream.
   */
  public long getIndex() {
    return M_index;
  }

  /**
   * Returns true until ALL of the streams have been processed.
   * @return <tt>true</tt>, if the streams can be processed.
   */
  public boolean hasNext() {
    // Based on the element read ahead; it can still be true after close, when next throws.
    return M_data != null;
  }

  /**
   * Returns the next value in the stream.
   * @return A data object containing the
   * @throws InvalidDataException If there is an error are reading the data elements.
   */
  public DataValue next()
  throws InvalidDataException {
    // Once closed, next always throws, even if an element was already read ahead.
    if (this.hasStreamBeenClosed)
    {
        throw new InvalidDataException("JoinedDataStream:next:This data stream has already been closed.");
    }

    // save the current data
    DataValue data = M_data;

    // advance the index
    ++M_index;

    // retrieve the next JoinedDataStream data element
    resolveNext();

    // return position 'here' data
    return data;
  }

  /**
   * Returns a string representation of the JoinedDataStream. It simply
   * appends the string forms of the aggregated streams.
   */
  public String toString() {

      if (this.hasStreamBeenClosed)
      {
          return "stream closed";
      }

    StringBuffer buffer = new StringBuffer(super.toString());

    // return the aggregated output from all the data streams
    if (M_streams != null && M_streams.length > 0) {

      // A null stream is appended as the text null.
      if (M_streams[0] != null)
        buffer.append(M_streams[0].toString());
      else buffer.append(M_streams[0]);

      for (int n=1; n<M_streams.length; ++n) {
        if (M_streams[n] != null)
          buffer.append(M_streams[n].toString());
        else buffer.append(M_streams[n]);
      }
    }
    return buffer.toString();
  }

  private static final List assosiateListsWithTypes(Iterator list,
                                                    Iterator type)
  throws InvalidDataException {
    List joined = new ArrayList();
    while (list.hasNext()) {
      joined.add(new IteratorTypeStream((List)list.next(), (Type)type.next()));
    }
    return joined;
  }

  /**
   * Reads data elements from the input steams.
   * Null elements at a position are kosher.
   */
  private final void resolveNext() throws InvalidDataException {

    //nested tuple to contain next datas together
    TupleData data = new TupleData((TupleType)M_type);

    //data from each channel has its own position
    int dry = 0;
    // A null or exhausted stream leaves its slot unset and counts as dry; the joined stream ends
    // only when all are dry. Lengths 2 and 3 give three tuples, the last with slot 0 unset. An
    // empty stream array ends at once.
    for (int n=0; n<M_streams.length; ++n) {

      //would be nice not to read to data that is never output
      if (M_streams[n] != null && M_streams[n].hasNext())
        data.setValue(n, M_streams[n].next());
      else ++dry;
    }

    // retrieve each 'current' data element
    M_data = dry == M_streams.length ? null : data;
  }

  /**
   * Using the given identifiers, resolve the type of the logical stream.
   */
  private final void resolveType(String[] ids)
  throws InvalidDataException {

    // get the output type
    M_type      = new TupleType(null, null, M_streams.length);

    // loop over every element of the stream set
    for (int i=0; i<M_streams.length; ++i) {
      // Null streams leave their type slot unset.
      if (M_streams[i] == null) continue;

      // grab the next type
      Type input_type = M_streams[i].getType();
      if (ids != null) {
        // This sets the ID on the Type object the input stream returned; a null entry is applied
        // as well.
        input_type.setID(ids[i]);
      }

      ((TupleType)M_type).setType(i,input_type);
    }
  }
}
