/*
 * Reads delimited text lines from a URL and turns each data row into a tuple value, taking column
 * types from the declared types list or guessing them from the first data row. The outer source
 * holds the reading options and the maps shared with the inner stream: column numbers to column
 * ids, types to column numbers, and user-defined types. The stream reads one row ahead, and the
 * first row it reads fixes the column mapping and the tuple type. The first getStream call returns
 * the stream built in the constructor, and each later call builds a new one that reads the URL
 * again from the start. After close, getStream and getType throw.
 */
package com.nortatix.data.source;

import com.nortatix.data.DataValue;
import com.nortatix.data.DoubleType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TextType;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CSVDataSource implements DataSource, DataSourceConstants {

  
  public static final boolean DEBUG = false;
  
  protected DataStream dataStream;
  protected boolean createDataStream;
  /**
   * Maps a 1-based column number string to a list of column ids; createTuple copies the cell at
   * that position into every tuple slot whose id matches one of them. While it is empty, the first
   * line read fills it with the identity mapping "1" to ["1"], "2" to ["2"], and so on.
   */
  protected Map M_columnNumbers;
  /**
   * A cell equal to this string becomes null, and so does an empty cell; when this is null, only
   * empty cells become null.
   */
  protected String M_nullMarker;
  /**
   * A line counts as a comment only when this character is at index 0, while the string form is
   * stripped from the front of the names line.
   */
  protected int M_commentChar = '#';
  protected String M_commentCharStr = "#";
  /**
   * Every separator ends a cell, so with the default space two spaces in a row give an empty, and
   * therefore null, cell between them.
   */
  protected int M_separatorChar = ' ';
  protected int M_quotationChar = '"';
  protected int M_firstDataRow = 0;
  /**
   * 1-based number of the line that holds the column names; -1 never equals a line count, so no
   * names line is read.
   */
  protected int M_dataNameLine = -1;
  protected Object M_metaData;
  protected URL M_url;
  /**
   * Keyed by column number string; a non-null entry keeps that column's declared type even when
   * the first data row suggests another one.
   */
  protected HashMap userDefinedTypes = null;
  protected boolean anyUserTypesNull = false;

  /**
   * Maps each column Type to its 1-based column number string; resolveColumnType looks up declared
   * types here, and resolveType re-keys an entry whenever it replaces a type.
   */
  private HashMap fromTypeToColumn = new HashMap();
  private boolean hasBeenClosed = false;
  /**
   * Declared types, possibly nested; the stream's TypeMangler flattens them into one linear list.
   */
  private List typesList = null;




  /** Create CSVDataSource. */
  public CSVDataSource(URL url) {
    // With an empty types list, every column's type is guessed from the first data row.
    this(new ArrayList(), url, new HashMap(), false, new HashMap(), new HashMap());
  }

  public CSVDataSource(List types, URL url, HashMap uDefinedTypes,
                       boolean aUserTypesNull, HashMap fTypeToColumn,
                       Map columnNumbers) {
    this(types, url, null, DEFAULT_COMMENT_CHAR, DEFAULT_COMMENT_CHAR_STR,
         DEFAULT_SEPARATOR_CHAR, 1, -1);
    userDefinedTypes = uDefinedTypes;
    anyUserTypesNull = aUserTypesNull;
    fromTypeToColumn = fTypeToColumn;
    M_columnNumbers = columnNumbers;
  }

  /** Create CSVDataSource with specific CSV file reading options. */
  public CSVDataSource(List types, URL url, String nullMarker, int commentChar,
                       String commentCharStr, int separatorChar,
                       int firstDataRow, int dataNameLineNumber) {

    typesList = types;
    M_url = url;
    M_nullMarker = nullMarker;
    M_commentChar = commentChar;
    M_commentCharStr = commentCharStr;
    M_separatorChar = separatorChar;
    M_firstDataRow = firstDataRow;
    M_dataNameLine = dataNameLineNumber;

    // Built at once so that getType works before getStream is called; clearing the flag makes the
    // first getStream return this same stream.
    dataStream = createStream();
    createDataStream = false;
    // Left empty so that the first line read sets up the identity column mapping.
    M_columnNumbers = new HashMap();
  }


  /**
   * Only drops the references; any reader the stream holds stays open until the stream itself is
   * closed. Repeat calls do nothing and also return true.
   */
  public boolean close() {
    
    if(!hasBeenClosed) {
      dataStream = null;
      typesList = null;
      hasBeenClosed = true;
    }
    return true;
  }




  /**
   * Options read by the stream at read time, so a change affects the lines read after it; the
   * values in force when the first line is read decide the column mapping.
   */
  public void setNullMarker(String nullMarker) {
    M_nullMarker = nullMarker;
  }

  public void setCommentChar(int commentChar) {
    M_commentChar = commentChar;
  }

  public void setCommentCharString(String commentCharStr) {
    M_commentCharStr = commentCharStr;
  }

  public void setQuotationChar(int quot) {
    M_quotationChar = quot;
  }

  public void setSeparatorChar(int separator) {
    M_separatorChar = separator;
  }

  public void setFirstDataRow(int row) {
    M_firstDataRow = row;
  }

  public void setDataNameLine(int line) {
    M_dataNameLine = line;
  }

  public DataStream getStream() throws InvalidDataException {
    if(hasBeenClosed) {
      throw new InvalidDataException("CSVDataSource:getStream:This data source has already been closed.");
    }
    if (createDataStream) dataStream = createStream();
    createDataStream = true;
    return dataStream;
  }

  public String toString(String id, String dataName) {
    return toString();
  }

  public Type getType() throws InvalidDataException {
    if(hasBeenClosed) {
      throw new InvalidDataException("CSVDataSource:getType:This data source has already been closed.");
    }
    // Uses the constructor's stream; if it has not read a row yet, its getType reads the first row
    // to resolve the types.
    return dataStream.getType();
  }





  /**
   * Overridable factory for the stream used by the constructor and getStream.
   */
  protected DataStream createStream() {
    return new CSVDataStream();
  }

  protected class CSVDataStream implements DataStream {

    /**
     * -1 until the first next call; after it the value is 0, the index of the row just returned.
     */
    protected long M_index = -1;
    /**
     * Null until the first read; after that it tells whether M_nextValue holds a row that has not
     * been returned yet.
     */
    protected Boolean M_hasNext;
    protected DataValue M_nextValue;
    /**
     * Count of lines taken from the reader, so it is 1 after the first line; compared with the
     * first data row and the names line.
     */
    protected int M_currLine = 0;
    protected List M_dataNames;
    /**
     * Flat tuple type with one slot per linear type; set once, from the first data row, in
     * resolveType.
     */
    protected TupleType M_type;
    /**
     * Grouped form of M_type built by TypeMangler; this is what getType returns.
     */
    protected TupleType M_dataSourceTupleType;

    // Stores the type information for the data source. The List stores
    // all nesting aggregates in a linear structure.
    protected List linearTypesList;

    /**
     * Opened on the first readDataLine call and set to null when the input runs out.
     */
    protected BufferedReader M_in;

    private boolean hasFirstLineBeenRead = false;
    private boolean hasStreamBeenClosed = false;

    private TypeMangler typeMangler;



    /**
     * Reads the outer typesList as it is at construction, so a stream built later sees the types
     * that an earlier stream inferred.
     */
    public CSVDataStream() {
      typeMangler = new TypeMangler(typesList);
      linearTypesList = typeMangler.getTypes();
    }

    /**
     * Errors while closing the reader are printed and not thrown.
     */
    protected void finalize() throws Throwable {
      try {
        if (M_in != null) M_in.close();
      } catch (Throwable th) {
        System.err.println("CSVDataStream:finalize:Problems in closing input data stream."+th);
      }
    }

    /**
     * Closes the reader by calling finalize directly, then drops the type helpers; after this
     * hasNext returns false and getType throws.
     */
    public boolean close() {
      boolean wasSuccess = true;
      if(!hasStreamBeenClosed) {
        try {
          finalize();
        }catch(Throwable t) {
          wasSuccess = false;
        }
        typeMangler = null;
        linearTypesList = null;
        hasStreamBeenClosed = true;
      }
      return wasSuccess;
    }

    /**
     * The type is known only after the first data row is read, so hasNext is called to read it; if
     * the input has no data row, the result stays null.
     */
    public Type getType() throws InvalidDataException {
      if(hasStreamBeenClosed) {
        throw new InvalidDataException("CSVDataStream:getType:This data stream has already been closed.");
      }
      if (M_type == null) {
        hasNext();
      }
      return M_dataSourceTupleType;
    }

    public long getIndex() {
      return M_index;
    }

    /**
     * The first call reads one row ahead, and later calls return the flag that readNext keeps up
     * to date. readNext sets the flag to false before reading, so after a read failure this and
     * later calls return false.
     */
    public boolean hasNext() {
      if(hasStreamBeenClosed) return false;
      if (M_hasNext != null) return M_hasNext.booleanValue();

      try {
        M_nextValue = readNext();
      } catch(InvalidDataException ide) {
        ide.printStackTrace();
        System.err.println("CSVDataStream:hasNext:Failed to determine do we have next data.");
        return false;
      }
      return M_hasNext.booleanValue();
    }

    /**
     * Returns the buffered row and reads the next one at once, so that hasNext is exact
     * afterwards; M_index grows only when that read succeeds.
     */
    public DataValue next() throws InvalidDataException {
      if (!hasNext()) return null;

      DataValue ret = M_nextValue;
      M_nextValue = readNext();

      M_index++;
      return ret;
    }

    protected DataValue readNext() throws InvalidDataException {

      DataValue ret = null;
      // Set to false first, so the end of input or a failure both read as no further data.
      M_hasNext = new Boolean(false);

      try {

        String line = readDataLine();
        if (line != null) {
          if(!hasFirstLineBeenRead) {
            hasFirstLineBeenRead = true;
            // The column count comes from the first line read, unless the names line was read
            // earlier and already set it.
            initializeColumnNumbers(line);
          }


          List values = parseLine(line);

          // Only the first data row decides the column types; later rows are fitted to M_type.
          if (M_type == null) resolveType(values);

          ret = createTuple(values);

          M_hasNext = new Boolean(true);
        }
        else {
          // End of input: the reader is closed here, not when the stream is closed.
          M_in.close();
          M_in = null;
        }

      } catch (IOException ioe) {
        ioe.printStackTrace();
        throw new InvalidDataException("CSVDataStream:readNext:Failed access data."+ioe.getMessage());
      }

      return ret;
    }


    protected String readDataLine() throws IOException {
      if (M_in == null) {
        InputStream ins = M_url.openStream();
        M_in = new BufferedReader(new InputStreamReader(ins));
      }

      String line = null;
      boolean readAgain = false;

      do {
        readAgain = false;
        line = M_in.readLine();
        M_currLine++;
        
        // If the names line is the first line seen, it also sets the column count.
        if (M_currLine ==  M_dataNameLine && line != null) {
          if(!hasFirstLineBeenRead) {
            hasFirstLineBeenRead = true;
            initializeColumnNumbers(line);
          }
          M_dataNames = parseDataNames(line);
          readAgain = true;
        }
        if (M_currLine < M_firstDataRow)
        readAgain = true;
        else if (line != null) {
          // Only a mark at index 0 makes a comment, and only a zero-length line counts as empty; a
          // line of spaces is data.
          if (line.indexOf(M_commentChar) == 0 ||  line.length() == 0) readAgain = true;
        }
      } while (readAgain);

      return line;
    }

    /**
     * Splits one line into cell strings. A backslash escape keeps a backslash, quotation character
     * or separator as a literal, and any other escaped character keeps its backslash. Quotation
     * characters are dropped and toggle quoting, so separators inside quotes stay in the cell.
     * Example with separator ',' and quote '"': a,"b,c",,x\,y gives ["a", "b,c", null, "x,y"]. The
     * result always holds at least one element, and a backslash at the very end of the line is
     * dropped.
     */
    protected List parseLine(String line) {

      List ret = new ArrayList();
      int lineLen = line.length();
      boolean quot = false;
      boolean escape = false;

      StringBuffer valStr = new StringBuffer();
      for (int i=0; i< lineLen; ++i) {
        char c = line.charAt(i);
        if (escape) { //special symbols
          if (c == '\\' || c==M_quotationChar || c == M_separatorChar) valStr.append(c);
          else {
            valStr.append('\\');
            valStr.append(c);
          }
          escape = false;
        }
        else if (c=='\\') escape = true;
        else if (quot) {
          if (c==M_quotationChar) quot = false;
          else valStr.append(c);
        }
        else if (c==M_quotationChar) quot = true;
        else if (c ==  M_separatorChar) {
          String colData = valStr.toString();
          if((colData.length() > 0) && !colData.equals(M_nullMarker))
            ret.add(colData);
          else
            ret.add(null);

          valStr = new StringBuffer();
        }
        else valStr.append(c);
      }
      // The last cell has no separator after it, so it is added after the loop under the same null
      // rules.
      String colData = valStr.toString();
      if((colData.length() > 0) && !colData.equals(M_nullMarker))
        ret.add(colData);
      else
        ret.add(null);

      return ret;
    }

    /**
     * Walks the cells with a 1-based position i. For each column id mapped to i, it finds the
     * M_type slot whose id, with bufferID's change undone by deBufferID and the group prefix from
     * its metadata put in front, equals that id, and hands the raw string or null to setValue.
     * Cells with no mapping, or with no matching slot, leave the tuple untouched. The flat tuple
     * is then regrouped by the TypeMangler.
     */
    private DataValue createTuple(List dataRow)
        throws InvalidDataException {

      // Each tuple gets its own copy of the flat type.
      TupleData tuple = new TupleData((TupleType) M_type.dup());

      String valStr;
      int i;
      Iterator it;

      i = 1;
      for(it = dataRow.iterator(); it.hasNext(); ) {
        valStr = (String) it.next();

        List columnIdList = (List)M_columnNumbers.get(""+i);
        if(columnIdList != null) {

          for(int r=0; r<columnIdList.size(); r++) {
            String columnId = (String)columnIdList.get(r);
            if(columnId != null) {
              try {

                // Map the id of a type to the actual column number
                int u;
                int ind = -1;
                for(u=0; u<M_type.getSize(); u++) {
                  Type currentType = M_type.getType(u);

                  String currentTypeID = TypeMangler.deBufferID(currentType.getID());
                  String currentPrefix = null;
                  if(currentType.getMetaData() != null) {
                    currentPrefix = (String)currentType.getMetaData().get(GROUP_ID_PREFIX);
                  }

                  if(currentPrefix != null) {
                    currentTypeID = currentPrefix + currentTypeID;
                  }

                  if(currentTypeID.equals(columnId)) {
                    ind = u;
                    // Setting u to the size ends the search at the first matching slot.
                    u = M_type.getSize();
                  }
                }

                if(ind > -1) {
                  if (valStr != null) {
                    tuple.setValue(ind, valStr);
                  } else {
                    tuple.setValue(ind, null);
                  }
                }
              } catch (InvalidDataException ide) {
                // Before the error is thrown again the stream is closed, so later hasNext calls
                // return false.
                System.err.println("INTERNAL ERROR:CSVDataSource: invalid data '" + valStr +
                                   "' for column number " + i + " with id '" + columnId + "'.");
                close();
                throw ide;
              }
            }
          }
        }
        i++;
      }

      DataValue rValue = typeMangler.groupTuple(tuple);
      TupleType tempType = (TupleType)((TupleData)rValue).getType();

      return rValue;
    }

    /**
     * Does nothing when a column mapping was already supplied. Otherwise it counts separators in
     * the raw line, including ones inside quotes or after a backslash, and n separators give n+1
     * columns: "a b c" with a space separator maps "1", "2" and "3" to themselves.
     */
    private void initializeColumnNumbers(String line) {

      if(M_columnNumbers != null && M_columnNumbers.size() > 0) {
        return;
      }

      int numberOfSeparatorCharacters = 0;
      String currentString = ""+line;
      int prevIndex = currentString.indexOf(M_separatorChar);
      while(prevIndex >= 0) {
        numberOfSeparatorCharacters++;
        prevIndex = currentString.indexOf(M_separatorChar, prevIndex+1);
      }

      M_columnNumbers = new HashMap();
      for(int i=0; i<numberOfSeparatorCharacters+1; i++) {
        String id = ""+(i+1);
        List tempList = new ArrayList();
        tempList.add(id);
        M_columnNumbers.put(id, tempList);
      }
    }

    /**
     * Builds M_type and the grouped type from the first data row. With no declared types, every
     * column is guessed; with declared types, a guessed type can replace a declared one and
     * missing names are taken from the names line. In both cases the flat tuple type is then built
     * from linearTypesList.
     */
    protected void resolveType(List values) throws InvalidDataException {

      // If the types list is empty, create the type from a data row.
      if(linearTypesList.size() == 0) {

        // Each cell becomes a type through resolveColumnType, with the 1-based column as its id
        // and the names-line entry, or the column number, as its name.
        int i=0;
        String valStr;
        Iterator it;
        int j;
        for(it = values.iterator(); it.hasNext(); ) {
          valStr = (String) it.next();
          j = i+1;
          String id = ""+j;
          Type tempType = resolveColumnType(id, valStr);
          HashMap metaMap = new HashMap();
          if (M_dataNames != null && M_dataNames.size() > i) {
            String name = (String) M_dataNames.get(i);
            metaMap.put("name", name);
          } else {
            metaMap.put("name", id);
          }
          tempType.setMetaData(metaMap);
          tempType.setID(id);
          fromTypeToColumn.put(tempType, id);
          linearTypesList.add(tempType);
          i++;
        }

        // The outer typesList is replaced by a copy, so streams built later by getStream start
        // with these types and take the declared-types branch.
        typesList = TypeMangler.duplicateTypeList(linearTypesList);
        typeMangler = new TypeMangler(TypeMangler.duplicateTypeList(typesList));
      }

      // If at least one of the column data types is not explicitly
      // declared, iterate through the data to determine the column
      // types.
      else {
        List typeNamesFromData = null;
        // For each type mapped to a column, if the column has no user-defined type and the data
        // name guessed from this row differs, the type is rebuilt in the same list position with
        // the guessed data name, as a text type when the guess is "label".
        if(anyUserTypesNull == true) {

          List oldTypes = new ArrayList();
          List newTypes = new ArrayList();
          typeNamesFromData = determineTypeNamesFromData(values);
          Iterator typesIterator = fromTypeToColumn.keySet().iterator();
          while(typesIterator.hasNext()) {
            Type currentType = (Type)typesIterator.next();
            String column = (String)fromTypeToColumn.get(currentType);
            int columnIndex = Integer.parseInt(column);
            String dataTypeName = null;
            try {
              // A column number past the end of the row makes get throw, and this ends as an
              // InvalidDataException with the stream closed.
              dataTypeName = (String)typeNamesFromData.get(columnIndex-1);
            } catch(Exception e) {
              if(e instanceof InvalidDataException) {
                close();
                throw (InvalidDataException)e;
              }
              close();
              throw new InvalidDataException("CSVDataStream:resolveType:Type determination failed."+e);
            }
            String userTypeName = (String)userDefinedTypes.get(column);
            if(userTypeName != null || dataTypeName.equals(currentType.getDataName())) {
              // Do nothing...
            }
            else {
              int index = linearTypesList.indexOf(currentType);
              Type tempType = null;
              try {
                tempType = Type.create((("label".equals(dataTypeName))?"text":currentType.getTypeName()),
                                                 dataTypeName, currentType.getID(), currentType.getFormat());
              } catch(Exception e) {
                close();
                if(e instanceof InvalidDataException) {
                  throw (InvalidDataException)e;
                }
                throw new InvalidDataException("CSVDataStream:resolveType:Could not create type:"+e);
              }
              Map metaMap = currentType.getMetaData();
              if(metaMap != null) {
                tempType.setMetaData(new HashMap(metaMap));
              }
              oldTypes.add(currentType);
              newTypes.add(tempType);
              linearTypesList.remove(index);
              linearTypesList.add(index, tempType);
            }
          }

          // fromTypeToColumn is re-keyed only after the loop over its key set is over, since
          // changing the map during that iteration would break the iterator.
          int oldTypeSize = oldTypes.size();
          for(int i=0; i<oldTypeSize; i++) {
            Type oldType = (Type)oldTypes.get(i);
            Type newType = (Type)newTypes.get(i);
            String value = (String)fromTypeToColumn.get(oldType);
            fromTypeToColumn.remove(oldType);
            fromTypeToColumn.put(newType, value);
          }
        }

        // The user did not define the names of the columns fully.
        if(M_dataNames != null && M_dataNames.size() > 0) {

          Set columnNumbers = M_columnNumbers.keySet();
          Iterator columnIterator = columnNumbers.iterator();
          while(columnIterator.hasNext()) {
            try {
              String nextKey = (String)columnIterator.next();
              Type currentType = null;
              Iterator typesIterator = linearTypesList.iterator();
              boolean match = false;
              Type tempType = null;
              while(typesIterator.hasNext() && !match) {
                tempType = (Type)typesIterator.next();
                String testString = (String)fromTypeToColumn.get(tempType);
                if(nextKey != null && nextKey.equals(testString)) {
                  match = true;
                  currentType = tempType;
                }
              }

              Map metaMap = currentType.getMetaData();
              if(metaMap == null) {
                metaMap = new HashMap();
              }
              String currentName = (String)metaMap.get("name");
              if(currentName == null) {
                int columnIndex = Integer.parseInt(nextKey);
                if(M_dataNames.size() > (columnIndex-1)) {
                  currentName = (String)M_dataNames.get(columnIndex-1);
                }
                metaMap.put("name", currentName);
                currentType.setMetaData(metaMap);
              }
            } catch(Exception e) {
              if(e instanceof InvalidDataException) {
                close();
                throw (InvalidDataException)e;
              }
              close();
              throw new InvalidDataException("CSVDataStream:resolveType:Failed to set type names correctly"+e);
            }
          }
        }
      }

      // The type is built with null id and data name, and as many slots as there are linear types.
      M_type = new TupleType(null, null, linearTypesList.size());

      int i=0;
      Iterator it = linearTypesList.iterator();
      while (it.hasNext()) {
        Type t = (Type) it.next();
        Type newType = (Type) t.dup();
        try {
          // Used as a presence test: if getType returns, the id is already in use and the copy
          // gets bufferID's id; if it throws, the empty catch keeps the id as it is.
          M_type.getType(newType.getID());
          newType.setID(TypeMangler.bufferID(M_type, newType));
        }catch(Exception e) {
        }
        M_type.setType(i,newType);
        i++;
      }

      // The mangler gets the final linear types and builds the grouped type that getType returns.
      typeMangler.setTypes(linearTypesList);
      M_dataSourceTupleType = typeMangler.getGroupTupleType();
    }

    /**
     * Returns one data name per cell, in column order, from the types that resolveColumnType
     * guesses; it creates them with the data name "value" or "label".
     */
    private List determineTypeNamesFromData(List values) {

      List typeNames = new ArrayList();

      String valStr;
      int i = 1;
      Iterator it = values.iterator();
      while(it.hasNext()) {

        valStr = (String)it.next();
        Type tempType = resolveColumnType(""+i, valStr);
        typeNames.add(tempType.getDataName());
        i++;
      }

      return typeNames;
    }


    /**
     * If a type is mapped to this column: a text type gives a "label" type, and any other gives a
     * "value" type with the same type name and format when toData accepts the cell, and a "label"
     * type when it does not. With no mapped type, a cell that Double.parseDouble accepts gives a
     * DoubleType, so "3.5" is a value, while "n/a" or a null cell gives a label.
     */
    protected Type resolveColumnType(String id, String value) {

      Iterator typesIterator = fromTypeToColumn.keySet().iterator();
      boolean match = false;
      Type tempType = null;
      while(typesIterator.hasNext() && !match) {
        tempType = (Type)typesIterator.next();
        String testString = (String)fromTypeToColumn.get(tempType);
        if(id != null && id.equals(testString)) {
          match = true;
        }
      }
      if(match) {
        String dataType = tempType.getTypeName();
        String dataFormat = tempType.getFormat();
        if("text".equalsIgnoreCase(dataType)) {
          return new TextType("label", id, null);
        }
        else {
          try {
            tempType.toData(value);
            return Type.create(dataType, "value", id, dataFormat);
          } catch(Exception e) {
            return new TextType("label", id, null);
          }
        }
      }
      try {
        Double.parseDouble(value);
        return new DoubleType("value", id, null);
      } catch(java.lang.NumberFormatException | NullPointerException e) {
        // Empty or non-numeric values are treated as labels
        return new TextType("label", id, null);
      }
    }


    /**
     * Strips leading comment marks one character at a time while the line still starts with the
     * comment string, then splits it like a data line: "#Year Sales" gives ["Year", "Sales"], and
     * a space after the mark gives a null first name.
     */
    protected List parseDataNames(String line) {
      while (line.startsWith(""+M_commentCharStr)) line = line.substring(1);
      List dataNames = parseLine(line);
      return dataNames;
    }


  }
}
