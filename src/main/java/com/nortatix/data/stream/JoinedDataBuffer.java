package com.nortatix.data.stream;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.core.StringLabel;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NoSuchTypeException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.VoidData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <P>
 * JoinedDataBuffer has a list of DataBuffers and no new size information.
 * This buffer uses TupleType and TupleData to join its buffers.
 */
public class JoinedDataBuffer extends VoidData implements DataBuffer {

  /**
   * Constructor is provided for sub-classes.
   */
  protected JoinedDataBuffer() {
    // Leaves M_buffers and the type unset; a subclass must call init or resolveSizeAndType before
    // the buffer is used.
    super((Type)null);
  }

  /** Create a buffer of the given data streams with simple identifiers.
   */
  public JoinedDataBuffer(String buffer_name,
                          DataBuffer[] buffers)
  throws InvalidDataException {
    this(buffer_name, buffers, null, false);
  }

  /**
   * Given a sequence of buffers with identifier, create a buffer
   * with identifiable data objects. If the identifier is <tt>null</tt>,
   * the identifier or data name of the buffer's type is used.
   */
  public JoinedDataBuffer(String buffer_name,
                          DataBuffer[] buffers,
                          String[] buffer_ids)
  throws InvalidDataException {
    this(buffer_name, buffers, buffer_ids, false);
  }

  /**
   * Create a DataBuffer from the given data buffers with simple identifers.
   * If fuse is set to <tt>true</tt>, all buffers of type TupleType are
   * delivered directly to output.
   */
  public JoinedDataBuffer(String buffer_name,
                          DataBuffer[] buffers,
                          boolean fuse) throws InvalidDataException {
    this(buffer_name, buffers, null, fuse);
  }

  /**
   * Create a buffer from the given data buffers and their identifiers.
   * @param fuse if set to <tt>true</tt>, any TupleType data streams will be
   * fused with the returned object, rather than nested, by placing all
   * of the component streams at the same level as the JoinedDataStream.
   * For example, <tt>joined(buffer1, joined(buffer2, buffer3))</tt> would
   * create a joined buffer with structure <tt>(buffer1, buffer2, buffer3)</tt>,
   * rather than the nested tuple expression <tt>(buffer1,(buffer2,buffer3))</tt>
   */
  public JoinedDataBuffer(
      String               buffer_name,
      DataBuffer[]         buffers,
      String[]             buffer_ids,
      boolean              fuse)
  throws InvalidDataException {

    super( (Type) null);

    // The array is kept, not copied, when fuse is false; with fuse set, resolveSizeAndType swaps
    // in a new flattened array.
    M_buffers = buffers;

    // Must run after M_buffers is assigned, since it reads the buffers to build the tuple type and
    // size.
    resolveSizeAndType(buffer_name, buffer_ids, fuse);
  }

  /**
   * Create a buffer from buffers. Identifiers are created for
   * the given object.
   */
  public JoinedDataBuffer(String buffer_name,
                          List   buffers)
  throws InvalidDataException {
    this(buffer_name, buffers, null, false);
  }

  /**
   * Create a buffer from data buffers in the given list and given
   * data object identifiers (strings).
   */
  public JoinedDataBuffer(String buffer_name,
                          List   buffers,
                          List   buffer_ids)
  throws InvalidDataException {
    this(buffer_name, buffers, buffer_ids, false);
  }

  public JoinedDataBuffer(String buffer_name,
                          List   buffers,
                          boolean fuse)
  throws InvalidDataException {
    this(buffer_name, buffers, null, fuse);
  }

  public JoinedDataBuffer(String buffer_name,
                          List   buffers,
                          List   buffer_ids,
                          boolean fuse)
  throws InvalidDataException {
    super( (Type) null);
    init(buffer_name, buffers, buffer_ids, fuse);
  }

  /**
   * Creates a buffer using the data from the provided lists
   * and their types.
   */
  public JoinedDataBuffer(String buffer_name,
                          Iterator   data,
                          Iterator   types,
                          List       buffer_ids,
                          boolean fuse)
  throws InvalidDataException {

    // Data lists and types are paired by position; the types iterator must yield at least as many
    // elements as data.
    this (buffer_name,
          assosiateListsWithTypes(data, types),
          buffer_ids, fuse);
  }

  /**
   * Creates a buffer from a single data buffer, which is identified
   * as the target.
   */
  public JoinedDataBuffer(String   name,
                          DataBuffer target,
                          String   target_id)
  throws InvalidDataException {
    super( (Type) null);
    M_buffers = new DataBuffer[1];
    String[]  buffer_ids = new String[1];
    M_buffers[0] = target;
    buffer_ids[0] = target_id;
    resolveSizeAndType(name, buffer_ids, false);
  }

  /**
   * Create a JoinedDataBuffer by merging two data buffers and ...
   */
  public JoinedDataBuffer(String name,
                          DataBuffer b1,
                          String b1_id,
                          DataBuffer b2,
                          String b2_id,
                          boolean fuse)
  throws InvalidDataException {
    super( (Type) null);
    M_buffers = new DataBuffer[2];
    String[]  buffer_ids = new String[2];
    M_buffers[0] = b1;
    M_buffers[1] = b2;
    buffer_ids[0] = b1_id;
    buffer_ids[1] = b2_id;
    resolveSizeAndType(name, buffer_ids, fuse);
  }

  /**
   * Join three buffers...
   */
  public JoinedDataBuffer(String name,
                          DataBuffer b1,
                          String b1_id,
                          DataBuffer b2,
                          String b2_id,
                          DataBuffer b3,
                          String b3_id,
                          boolean fuse)
  throws InvalidDataException {
    super( (Type) null);
    M_buffers = new DataBuffer[3];
    String[]  buffer_ids = new String[3];
    M_buffers[0] = b1;
    M_buffers[1] = b2;
    M_buffers[2] = b3;
    buffer_ids[0] = b1_id;
    buffer_ids[1] = b2_id;
    buffer_ids[2] = b3_id;
    resolveSizeAndType(name, buffer_ids, fuse);
  }

  public boolean close() {
    return true;
  }

  public DataValue getData(int index) throws InvalidIndexException {
    // Only the longest buffer bounds the index. Shorter buffers throw InvalidIndexException for
    // it, which is caught below and leaves their slot unset.
    if (index < M_size) {
      TupleData data  = null;
      try {
        // A fresh tuple is made per call; the cast relies on M_type being the TupleType built in
        // resolveSizeAndType.
        data = new TupleData((TupleType)getType());
      }
      catch (InvalidDataException ide) {
        throw (InvalidIndexException) new
        InvalidIndexException("JoinedDataBuffer:getData():" +
        "Failed to determine type." + ide);
      }

      for (int n = 0; n < M_buffers.length; ++n) {
        try {
          // A null buffer leaves its slot unset, so positions stay aligned with the tuple type.
          if (M_buffers[n] == null) continue;
          data.setValue(n, M_buffers[n].getData(index));
        }
        catch (InvalidIndexException iie) {
          continue;
        }
        catch (Exception e) {
          // Other exceptions are only logged, so the tuple is still returned with this slot unset.
          // Errors are not caught and propagate.
          System.err.println("JoinedDataBuffer:getData:getData(" + index + "):"
              + e.getMessage());
        }
      }
      return data;
    }
    throw new
    InvalidIndexException("JoinedDataBuffer:getData:Invalid index:" +
        index + ":buffer size:" + M_size);
  }

  public int getSize() {
    return M_size;
  }

  public DataStream getStream(boolean reversed) throws InvalidDataException {
    DataStream[] streams = new DataStream[M_buffers.length];
    for (int n = 0; n < M_buffers.length; ++n) {
      if (M_buffers[n] == null) continue;
      // A null buffer yields a null stream, which JoinedDataStream counts as exhausted.
      streams[n] = M_buffers[n].getStream(reversed);
    }
    // Passing M_type reuses this buffer's resolved identifiers instead of resolving them again
    // from the streams.
    return new JoinedDataStream(streams, (TupleType)M_type);
  }

  public DataStream getStream()  throws InvalidDataException {
    DataStream[] streams = new DataStream[M_buffers.length];
    for (int n = 0; n < M_buffers.length; ++n) {
      if (M_buffers[n] == null) continue;
      streams[n] = M_buffers[n].getStream();
    }
    return new JoinedDataStream(streams, (TupleType)M_type);
  }

  public String toString(String id, String dataType) {
    // The id and dataType arguments are ignored; a nesting buffer writes the group wrapper itself.
    return toString();
  }

  /**
   * Returns the string representation of this object, wrapping
   * nested tuple buffers in group elements.
   */
  public String toString() {
    StringBuffer buffer = new StringBuffer();

    TupleType type = null;
    try {
      type = (TupleType) getType();
    }
    catch (InvalidDataException ide) {
      System.err.println("JoinedDataBuffer:toString():Could not determine type." + ide);
      buffer.append("<empty>Type determination failed.</empty>");
      return buffer.toString();
    }

    if (type != null) {
      Map type_meta_data = type.getMetaData();
      if (type_meta_data != null) {
        Iterator it = type_meta_data.keySet().iterator();
        while (it.hasNext()) {
          String aKey = (String)it.next();
          // Name and group are left out at this level; for nested buffers they become attributes
          // of the group element below.
          if (aKey != null && !aKey.equals("name") && !aKey.equals("group")) {
            buffer.append("<meta");
            buffer.append(Strings.toXML("name", aKey));
            buffer.append(Strings.toXML("value", type_meta_data.get(aKey)));
            buffer.append("/>");
          }
        }
      }
    }

    // loop through all of the join's buffers
    if (M_buffers != null && M_buffers.length > 0) {
      for (int n = 0; n < M_buffers.length; ++n) {
        //ignore any null data buffers    
        if (M_buffers[n] == null) continue;

        //get any identifier information
        String id = null;
        String dataType  = type.getType(n).getDataName();
        try {
          // A missing ID leaves id null, and it is passed on that way.
          id = type.getID(n);
        }
        catch (NoSuchTypeException e) {}

        // create <group></group> to represent the nested type
        Type buffer_type = type.getType(n);
        // Only tuple-typed sub-buffers get a group wrapper; anything else renders itself with its
        // id and data name.
        if (buffer_type != null && buffer_type instanceof TupleType) {
          // output group header
          buffer.append("<group");
          buffer.append(Strings.toXML("id", buffer_type.getID()));
          buffer.append(Strings.toXML("type", buffer_type.getDataName()));
          buffer.append(Strings.toXML("dataType", buffer_type.getTypeName()));
          if (buffer_type.getFormat() != null) {
              buffer.append(Strings.toXML("dataFormat", buffer_type.getFormat()));
          }
          Map meta_data = buffer_type.getMetaData();
          if (meta_data != null) {
            // Name and group go on the group element as attributes; every other key becomes a
            // child meta element.
            buffer.append(Strings.toXML("name",
                meta_data.get("name")));
            buffer.append(Strings.toXML("group",
                meta_data.get("group")));
            buffer.append(">");

            // append any instance-specific meta-data (into an element)
            Set keySet = meta_data.keySet();
            if (keySet != null && keySet.size() > 0) {
              Iterator i = keySet.iterator();
              while (i.hasNext()) {
                String aKey = (String)i.next();
                if (aKey != null && !aKey.equals("name") && !aKey.equals("group")) {
                  buffer.append("<meta");
                  buffer.append(Strings.toXML("name", aKey));
                  buffer.append(Strings.toXML("value", meta_data.get(aKey)));
                  buffer.append("/>");
                }
              }
            }
          }
          else {
            // Without meta data the group element is closed here with no name or group attributes.
            buffer.append(">");
          }

          // forward the recursion to the inner DataBuffer
          buffer.append(M_buffers[n].toString(id, dataType));

          // close the 'group' tag
          buffer.append("</group>");
        }
        else {
          buffer.append(M_buffers[n].toString(id, dataType));
        }
      }
    }
    return buffer.toString();
  }

  //------------------Protected instance variables and methods
  /**
   * The stream set that must be joined.
   */
  protected DataBuffer[] M_buffers;

  /**
   * The maximum size of the joined buffers.
   */
  protected int M_size;

  /**
   * Extra instance-specific meta data.
   */
  protected Map bufferMetaData;

  /**
   * Pairs each list with the type at the same position and stops when buffers runs out; extra
   * types are ignored.
   */
  protected static final List assosiateListsWithTypes(Iterator buffers,
      Iterator types) {

    List join = new ArrayList();
    while (buffers.hasNext()) {
      join.add (new ListDataBuffer((Type) types.next(), (List)buffers.next()));
    }
    return join;
  }

  protected void init(String buffer_name,
                      List streams,
                      List stream_ids,
                      boolean fuse)
  throws InvalidDataException {
    // A null list gives zero buffers. When stream_ids is given it must have at least as many
    // entries as streams.
    int size = streams != null ? streams.size() : 0;
    M_buffers = new DataBuffer[size];
    for (int n = 0; n < size; ++n) {
      M_buffers[n] = (DataBuffer) streams.get(n);
    }

    String[] ids = null;
    if (stream_ids != null) {
      ids = new String[size];
      for (int n = 0; n < size; ++n) {
        ids[n] = (String) stream_ids.get(n);
      }
    }

    resolveSizeAndType(buffer_name, ids, fuse);
  }

  private static final boolean DEBUG = false;

  /**
   * resolves the type of the buffer and calculates its size.
   */
  protected final void resolveSizeAndType(String buffer_name, String[] buffer_ids, boolean fuse)
  throws InvalidDataException {


    // Flattening: a nested JoinedDataBuffer contributes its own sub-buffers with their tuple IDs,
    // any other tuple-typed buffer is split into one list per component, and everything else is
    // kept with an ID from buffer_ids, its type or "noID". buffer_ids[n] is ignored in the first
    // two cases.
    if (fuse) {
      List merge = new ArrayList();

      // iterate through the set of buffers
      for (int n = 0; n < M_buffers.length; ++n) {

        // handle case where one of the inputs is already a JoinedDataBuffer
        if (M_buffers[n] instanceof JoinedDataBuffer) {


          // get the joined buffer's type information
          JoinedDataBuffer fusion_buffer = (JoinedDataBuffer) M_buffers[n];
          TupleType        fusion_type = (TupleType) fusion_buffer.getType();
          // Only one level is flattened: sub-buffers are added as they are, even if they are
          // tuple-typed themselves.
          int              subbuffers = fusion_buffer.M_buffers.length;

          // append each sub-buffer of the JoinedDataBuffer to the output
          for (int b = 0; b < subbuffers; ++b) {

            // for each sub-tuple of the fused JoinedDataBuffer ...
            try {
              // grab the buffer
              DataBuffer buffer = fusion_buffer.M_buffers[b];

              // grab the identifier if it exists
              String id = fusion_type.getID(b);

              // store buffer-key pair for processing afte
              merge.add(new StringLabel(buffer, id));
            }
            catch (NoSuchTypeException e) {
              throw (InvalidDataException) new
              InvalidDataException("JoinedDataBuffer:resolveSizeAndType:No such type:" +
              "Buffer " + n + ":" +
              "Sub-buffer " + b + ":" + Strings.toString(e));           }
          }
        }

        // deliver data simply -- no need to repack it.
        else {
          //DataType
          Type data_type  = M_buffers[n] == null ? null : (Type) M_buffers[n].getType();

          // fuse TupleType buffers into merge
          if (data_type instanceof TupleType) {
            // This buffer is read to the end here, at construction time, to split it into
            // components.
            TupleType tupleType = (TupleType) data_type;

            // pull apart the sub-type
            int subtypes = tupleType.getSize();

            // data from the tuple stream must be seperated
            ListDataBuffer[] myBuffers = new ListDataBuffer[subtypes];
            List[]           myLists   = new List[subtypes];

            // preallocate data holders
            for (int b = 0; b < subtypes; ++b) {
              myBuffers[b] = new ListDataBuffer(tupleType.getType(b));
              // myLists[b] is the list of myBuffers[b], so adding to it below fills that buffer.
              myLists[b]   = myBuffers[b].getList();

              try {
                merge.add(new StringLabel(myBuffers[b], tupleType.getID(b)));
              }
              catch (NoSuchTypeException e) {
                throw (InvalidDataException) new
                InvalidDataException("JoinedDataBuffer:resolveSizeAndType:No such type:" +
                "Buffer " + n + ":" +
                "Sub-buffer " + b + ":" + Strings.toString(e));
              }
            }

            // push each element of the tuple on its correct hold
            DataStream stream = M_buffers[n].getStream();
            while (stream.hasNext()) {
              TupleData temporary = (TupleData) stream.next();

              for (int b = 0; b < subtypes; ++b) {
                // Every element must be a TupleData with at least subtypes values, or the cast or
                // getValue fails.
                myLists[b].add(temporary.getValue(b));
              }
            }
          }

          // append non-TupleStreams directly to output
          else {
            String id = buffer_ids != null ?
                buffer_ids[n] : data_type != null ?
                    data_type.getID() : "noID";

            merge.add(new StringLabel(M_buffers[n], id));
          }
        }
      }

      // store temporary collection-based objects in the fields
      int size = merge.size();
      // Both arrays are replaced by the flattened set, aligned index by index; the caller's arrays
      // are not written to.
      M_buffers = new DataBuffer[size];
      buffer_ids = new String[size];

      for (int n = 0; n < size; ++n) {
        StringLabel feature = (StringLabel) merge.get(n);
        M_buffers[n]        = (DataBuffer) feature.getObject();
        buffer_ids[n]       = feature.getString();
      }
    }

    // initialize
    int          size          = 0;
    // The arity counts null buffers too, so tuple positions match buffer indices.
    TupleType    tuple         = new TupleType(buffer_name, null, M_buffers.length);
    Map          ids           = new HashMap();

    // create output type
    for (int n = 0; n < M_buffers.length; ++n) {
      if (M_buffers[n] == null) continue;
      int k = M_buffers[n].getSize();
      // The size is that of the longest buffer: sizes 3 and 5 give M_size 5.
      if (k > size) size = k;

      Type    data_type  = M_buffers[n].getType();
      String id         = buffer_ids != null ? buffer_ids[n] : null;

      // resovle the identifier for the stream
      if (id == null) id = data_type.getID();
      // ID order: explicit ID, then the type's ID, then its data name.
      if (id == null) id = data_type.getDataName();

      // map the buffer identifier to a key for HashMap
      Integer key = (Integer) ids.get(id);
      // Duplicate IDs get a counter suffix: three buffers with ID x become x, x2 and x3. The
      // suffixed name is registered too, so a later explicit x2 becomes x22.
      if (key != null) {
        int counter = key.intValue() + 1;
        ids.put(id, new Integer(counter));
        id = id + counter;
      }

      // introduce the new identifier into the map
      ids.put(id, new Integer(1));
      // The ID is set on the Type object the sub-buffer returned, not on a copy made here.
      data_type.setID(id);

      //name these data elements
      tuple.setType(n, data_type);

      // Add any instance-specific meta-data to the <type> element
      tuple.setMetaData(bufferMetaData);
    }

    // Size and type are stored only after every buffer has been examined.
    M_size = size;
    M_type = tuple;
  }

  /**
   * Returns all underlying buffers of this joined buffer.
   * Array is <b>not</b> cloned, but returned as is.
   */
  public DataBuffer[] getBuffers() {
      // After fusing this is the flattened set, not the array given to the constructor.
      return M_buffers;
  }
}
