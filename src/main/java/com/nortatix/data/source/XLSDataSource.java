/*
 * Reads the first sheet of a binary Excel workbook from a URL and serves its rows as a stream of
 * tuples. XLSDataSource holds the URL, an optional per-column description built from types, and
 * row and column bounds. getStream loads the sheet once and hands a fresh XLSDataStream those
 * settings. The stream's init clamps the bounds to the sheet, picks the column indexes, names each
 * column and builds a TupleType, which it stores in the source's M_type field. next then walks
 * rows from startRow to endRow inclusive, returning the selected cells as strings, and toString
 * writes the source's settings back as an XML fragment.
 */
package com.nortatix.data.source;

import com.nortatix.data.AutoType;
import com.nortatix.data.DataValue;
import com.nortatix.data.DoubleType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TextType;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.VoidType;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;
import com.nortatix.data.stream.XMLDataStream;
import com.nortatix.graphics.chart.data.ChartXLSDataSource;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Data source over one spreadsheet; it must not be used after close, since getType and getStream
 * then throw.
 */
public class XLSDataSource implements DataSource,DataSourceConstants{
    public static final boolean DEBUG = false;

    /**
     * Types given to a constructor; they are read only by the constructor that fills the column
     * lists.
     */
    private List typesList = null;

    /**
     * Stays empty unless a URL constructor sets it, and loading the sheet needs a valid URL here.
     */
    protected String sheetURLString = "";
    /**
     * Parallel lists with one entry per selected column, in the same order; they stay null unless
     * built from types, and each stream gets these same list objects.
     */
    protected List columnIndexes = null;
    protected List columnTypes = null;
    protected List columnDataTypes = null;
    protected List columnFormats = null;
    protected List columnNames = null;
    protected List columnIDs = null;

    /**
     * Stream last returned by getStream; getType reads its type, so a later getStream call changes
     * which stream answers getType.
     */
    protected DataStream ownStream = null;

    /**
     * A value of -1 lets the stream take the bound from the sheet; the stream clamps its own copy,
     * so these fields keep -1 and toString writes -1.
     */
    protected int startRow = -1;
    protected int endRow = -1;
    protected int startColumn = -1;
    protected int endColumn = -1;
    /**
     * When true, the row at startRow holds column names and data starts one row later.
     */
    protected boolean firstRowLegend = false;


    /**
     * Written by init of whichever XLSDataStream of this source initialises, so all streams of one
     * source share and overwrite the same type.
     */
    private Type M_type = null;
    /**
     * Loaded once by initializeInternalState and then shared by every stream this source creates.
     */
    private HSSFSheet sheet = null;
    private boolean hasInternalStateBeenInitialized = false;

    private boolean hasBeenClosed = false;

    public XLSDataSource(){
    }

    /**
     * With only a URL the column lists stay null, so the stream takes columns from startColumn to
     * endColumn and guesses each column's type from the sheet.
     */
    public XLSDataSource(String spreadSheetURL){
        this.sheetURLString = spreadSheetURL;
    }

    /**
     * Keeps the types only; no URL and no column lists are set here.
     */
    public XLSDataSource(List types){
        typesList = types;
    }

    /**
     *  Reads the columns given by the types: the "chartcolumn" meta data entry of each type is the
     *  sheet column index (0 is A).
     */
    public XLSDataSource(String spreadSheetURL, List types){
        // The types are first passed through TypeMangler, and the column lists below are built
        // from its result, not from the list given.
        this(new TypeMangler(types).getTypes());
        this.sheetURLString = spreadSheetURL;
        columnIndexes = new ArrayList();
        columnTypes = new ArrayList();
        columnDataTypes = new ArrayList();
        columnFormats = new ArrayList();
        columnNames = new ArrayList();
        columnIDs = new ArrayList();
        for (int i=0;i<typesList.size();i++){
            Type type = (Type)typesList.get(i);
            // Each type needs a "chartcolumn" String entry that parses as an integer, or the
            // constructor throws; for example "2" selects sheet column C.
            columnIndexes.add(Integer.valueOf((String)type.getMetaData().get("chartcolumn")));
            columnTypes.add(type.getDataName());
            // A null data type later makes the stream choose the type from the column kind instead
            // of Type.create.
            columnDataTypes.add(type instanceof VoidType ? null : type.getTypeName());
            columnFormats.add(type.getFormat());
            columnNames.add(type.getMetaData().get("name"));
            columnIDs.add(type.getID());
        }
    }

    /**
     *  Returns the description of the data contained in the stream.
     */
    public Type getType() throws InvalidDataException{
        // Once closed, no new stream is made, even though streams already handed out keep working.
        if (hasBeenClosed)
            throw new InvalidDataException("XLSDataSource:getType:This data source has already been closed.");
        // Creating a stream on demand both loads the sheet and sets ownStream, which the return
        // below relies on.
        if (ownStream==null){
            try{
                getStream();
            }catch(Exception e){
                // Other failures, such as a bad URL or unreadable workbook, become an
                // InvalidDataException so callers handle one exception type.
                if (e instanceof InvalidDataException)
                    throw (InvalidDataException)e;
                else
                    throw new InvalidDataException("XLSDataSource:getType():"+e);
            }
        }

        return ownStream.getType();
    }


    ///////////////////////////////////////////////////////////////////

    //loads the first sheet of the workbook found at sheetURLString
    private void initializeInternalState() throws Exception {
        // The whole workbook is parsed into memory here, so the input stream can be closed right
        // after reading.
        URL sheetURL = new URL(sheetURLString);
        InputStream inStream = sheetURL.openStream();
        try{
            POIFSFileSystem poiFileSystem = new POIFSFileSystem(inStream);
            HSSFWorkbook wb = new HSSFWorkbook(poiFileSystem);
            // Only sheet index 0 is ever read; other sheets are ignored.
            sheet = wb.getSheetAt(0);
        }finally{
            inStream.close();
        }
    }

    /**
     *  Marks this data source as closed; always returns true.
     */
    public boolean close(){
        // Only the source's flag is set; the loaded sheet and any stream already returned are left
        // as they are.
        if (!hasBeenClosed){
            hasBeenClosed = true;
        }
        return true;
    }

    /**
     *  Returns a new data stream over the first sheet of the workbook.
     */
    public DataStream getStream() throws InvalidDataException{
        if (hasBeenClosed)
            throw new InvalidDataException("XLSDataSource:getStream:This data source has already been closed.");
        XLSDataStream returnStream = null;
        try{
            // The flag is set only after loading succeeds, so a failed load is retried on the next
            // call.
            if (!hasInternalStateBeenInitialized)
                initializeInternalState();
            hasInternalStateBeenInitialized = true;
            // Every call returns a new stream with its own position, starting before the first
            // row.
            returnStream = new XLSDataStream(sheet);
            returnStream.setStartRow(startRow);
            returnStream.setEndRow(endRow);
            returnStream.setStartColumn(startColumn);
            returnStream.setEndColumn(endColumn);
            returnStream.toggleFirstRowLegend(firstRowLegend);
            // The lists are passed by reference, so changes to them after this call also reach the
            // stream.
            returnStream.setColumnIndexes(columnIndexes);
            returnStream.setColumnTypes(columnTypes);
            returnStream.setColumnDataTypes(columnDataTypes);
            returnStream.setColumnFormats(columnFormats);
            returnStream.setColumnNames(columnNames);
            returnStream.setColumnIDs(columnIDs);
        }catch(Exception e){
            // Any failure, including one in loading the sheet, is wrapped with its message;
            // ownStream keeps its earlier value.
            throw new InvalidDataException("XLSDataSource:getStream:"+e);
        }

        ownStream = returnStream;
        return returnStream;
    }

    /**
     * Builds an XML fragment with one column tag per selected column and one parameters tag; the
     * id and dataName arguments are not used.
     */
    public String toString(String id,String dataName){
        StringBuffer sb = new StringBuffer();
        // Attribute names come from the ATTRIBUTES table and tag names from
        // ChartXLSDataSource.TAGS, so the output follows those tables' order.
        sb.append("<xls "+ATTRIBUTES[33]+"=\""+sheetURLString+"\" "+">\n");
        if (columnIndexes!=null){
            for (int i=0;i<columnIndexes.size();i++){
                //add in the required column tag...
                sb.append("<"+ ChartXLSDataSource.TAGS[2] +" ");

                sb.append(ATTRIBUTES[29] +"=\""+columnIndexes.get(i)+"\" ");

                // columnTypes is read without a null check, which holds because the lists are
                // built together whenever columnIndexes is set.
                if (columnTypes.get(i)!=null){
                    sb.append(ATTRIBUTES[37]+"=\""+columnTypes.get(i)+"\" ");
                }
                // The optional attributes are written only when their list has an entry for this
                // column and that entry is not null.
                if (columnDataTypes!=null && columnDataTypes.size()>i){
                    if (columnDataTypes.get(i)!=null){
                        sb.append(ATTRIBUTES[6]+"=\""+columnDataTypes.get(i)+"\" ");
                    }
                }
                if (columnFormats!=null && columnFormats.size()>i){
                    if (columnFormats.get(i)!=null){
                        sb.append(ATTRIBUTES[5]+"=\""+columnFormats.get(i)+"\" ");
                    }
                }
                if (columnNames!=null && columnNames.size()>i){
                    if (columnNames.get(i)!=null){
                        sb.append(ATTRIBUTES[19]+"=\""+columnNames.get(i)+"\" ");
                    }
                }
                sb.append("/>\n");
            }
        }

        //add in the required parameters tag...
        sb.append("<"+ ChartXLSDataSource.TAGS[1] +" ");

        // The stored bounds are written as they are, so an unset bound appears as "-1".
        sb.append(ATTRIBUTES[35]+"=\""+startRow+"\" ");
        sb.append(ATTRIBUTES[10]+"=\""+endRow+"\" ");
        sb.append(ATTRIBUTES[34]+"=\""+startColumn+"\" ");
        sb.append(ATTRIBUTES[9]+"=\""+endColumn+"\" ");
        sb.append(ATTRIBUTES[13]+"=\""+firstRowLegend+"\" ");
        sb.append("/>\n");

        sb.append("</xls>");
        return sb.toString();
    }




    /**
     *  A data stream returning one TupleData per spreadsheet row, holding
     *  the string values of the selected columns of that row.
     */
    public class XLSDataStream implements com.nortatix.data.stream.XMLDataStream{
        /**
         * Each stream keeps its own row position and bounds but reads the sheet and column lists
         * it was given.
         */
        public static final boolean DEBUG = false;

        ///////////////////////////////////////
        //Internal State

        protected long currentIndex = -1;

        /**
         * Position of the last row returned; -1 means next has not yet returned a row.
         */
        protected Object currentMetaData = null;
        protected List colTypes = null;
        protected List colNames = null;
        protected List colIDs = null;
        protected List colDataTypes = null;
        protected List colFormats = null;
        protected List colIndexes = null;

        /**
         * Copies of the source's bounds, clamped to the sheet by init; endRow is inclusive.
         */
        private int startRow = -1;
        private int endRow = -1;
        private int startColumn = -1;
        private int endColumn = -1;
        private boolean firstRowLegend = false;

        /**
         * Kept as a flag but not read in this class.
         */
        protected boolean determiningType = false;

        protected HSSFSheet sheet = null;
        private boolean hasStreamBeenClosed = false;

        public XLSDataStream(HSSFSheet spreadSheet){
            sheet = spreadSheet;
        }

        protected void setStartRow(int row){
            this.startRow = row;
        }
        protected void setEndRow(int row){
            this.endRow = row;
        }
        protected void setStartColumn(int column){
            this.startColumn = column;
        }
        protected void setEndColumn(int column){
            this.endColumn = column;
        }
        protected void toggleFirstRowLegend(boolean isLegend){
            this.firstRowLegend = isLegend;
        }

        public void setColumnDataTypes(List columnDataTypes){
            this.colDataTypes = columnDataTypes;
        }

        public void setColumnFormats(List columnFormats){
            this.colFormats = columnFormats;
        }

        public void setColumnTypes(List columnTypes){
            this.colTypes = columnTypes;
        }

        public void setColumnNames(List names){
            this.colNames = names;
        }

        public void setColumnIDs(List ids){
            this.colIDs = ids;
        }

        public void setColumnIndexes(List columnIndexes){
            this.colIndexes = columnIndexes;
        }


        /**
         * Only marks the stream closed; afterwards hasNext returns false, and getType and next
         * throw.
         */
        public boolean close(){
            if (!hasStreamBeenClosed){
                hasStreamBeenClosed = true;
            }
            return true;
        }

        /**
         *  Returns the type describing the data in the iteration of this data stream.
         */
        public Type getType() throws InvalidDataException{
            if (hasStreamBeenClosed)
                throw new InvalidDataException("XLSDataStream:getType:This data stream has already been closed.");
            // The type is built by init, so asking for it triggers the same setup that hasNext and
            // next do.
            if (!(hasBeenInitialised)){
                try{
                    init();
                }catch(Exception e){
                    if (e instanceof InvalidDataException)
                        throw (InvalidDataException)e;
                    else
                        throw new InvalidDataException("XLSDataStream:getType():"+e);
                }
            }
            // Returns the source's shared type, which may have been rebuilt by another stream of
            // the same source.
            return M_type;
        }

        public long getIndex(){
            return currentIndex;
        }

        /**
         *  Tells if there is more data in the iteration.
         */
        public boolean hasNext(){
            if (hasStreamBeenClosed)
                return false;
            // A failing init is reported as no more data instead of an exception, unlike next and
            // getType.
            if (!(hasBeenInitialised)){
                try{
                    init();
                }catch(Exception e){
                    return false;
                }
            }
            if (sheet==null)
                return false;
            // Because endRow is inclusive and currentIndex points at the last row returned, this
            // stays true until that row is endRow; with startRow 0 and endRow 3 the stream returns
            // rows 0, 1, 2 and 3.
            return (currentIndex < (endRow));
        }

        /**
         * Filled by init: the sheet column index of each tuple position and the name shown for
         * each column.
         */
        private boolean anyPoiColumns = false;
        private short[] poiColumnsIndex = null;
        private String[] columnNames = null;
        private int noOfColumns = -1;
        private int noOfRows = -1;

        /**
         * Must run before any row is read; it fixes bounds, column indexes, names and the type, in
         * that order, since each step uses the one before.
         */
        protected void init() throws InvalidDataException{
            //determine the starting and stopping rows
            int sheetFirstRowNumber = sheet.getFirstRowNum();
            int sheetLastRowNumber = sheet.getLastRowNum();
            if (startRow==-1){
                //if the start is off of the document's starting
                //row number, then correct the start without 
                //throwing an exception
                startRow = sheetFirstRowNumber;
            }else{
                // Bounds outside the sheet are pulled in silently instead of throwing; a start
                // past the last row is not changed.
                if (startRow < sheetFirstRowNumber){
                    startRow = sheetFirstRowNumber;
                }
            }
            if (endRow==-1){
                //if the stop is off of the document's stopping
                //row number, then correct the stop without
                //throwing an exception
                endRow = sheetLastRowNumber;
            }else{
                if (endRow > sheetLastRowNumber){
                    endRow = sheetLastRowNumber;
                }
            }

            //determine the starting and stopping columns
            HSSFRow row = sheet.getRow(startRow);
            // The row at startRow must exist, since its cells give the default column range.
            int rowFirstCellNumber = row.getFirstCellNum();
            // POI gives the last cell index plus one; the end column is inclusive.
            int rowLastCellNumber = row.getLastCellNum() - 1;
            // Explicit column bounds are taken as given, without checking them against the row.
            if (startColumn==-1){
                startColumn = rowFirstCellNumber;
            }
            if (endColumn==-1){
                endColumn = rowLastCellNumber;
            }

            //set up an array of the column indexes
            //if there is an index list, it takes precedence
            //over the start and stops.
            if (colIndexes!=null && colIndexes.size()>0){
                // An explicit index list overrides startColumn and endColumn entirely.
                anyPoiColumns = true;
                //recreate the list of poiColumns from the 
                //specified list of column
                poiColumnsIndex = new short[colIndexes.size()];
                for (int i=0;i<colIndexes.size();i++){
                    // Indexes are narrowed to short, the index type this POI cell API takes.
                    poiColumnsIndex[i] = 
                            (short)((Integer)(colIndexes.get(i))).intValue();
                }
            }

            //assign the number of columns..
            if (poiColumnsIndex!=null){
                // With the indexes {4, 1} the tuple has two columns, sheet column E first and B
                // second.
                noOfColumns = poiColumnsIndex.length;
            }else{
                //not specified, use the calculated column indexes from the column
                //start and stop
                noOfColumns = endColumn-startColumn+1;

                poiColumnsIndex = new short[noOfColumns];
                for (int i=0;i<noOfColumns;i++){
                    poiColumnsIndex[i] = (short)(startColumn+i);
                }
            }

            //pry the names
            columnNames = new String[noOfColumns];
            //if the legend row exists, use the existing names
            if (firstRowLegend){
                // Names are read from the legend row at the same sheet indexes as the data, and an
                // empty or unreadable cell gives a null name.
                HSSFRow legendRow = sheet.getRow(startRow);
                for (int i=0; i<noOfColumns; i++){
                    columnNames[i] = pryCellStringValue(
                            legendRow.getCell(poiColumnsIndex[i]));
                }
            }else{
                //otherwise, see if there is an associated list of
                //column names for the specified column indexes
                for (int i=0; i<noOfColumns; i++){
                    String name = null;
                    if (colNames!=null && colNames.size()>i &&
                            colNames.get(i)!=null){
                        name = (String)(colNames.get(i));
                    }else{
                        // The default name uses the sheet column index, so sheet column D gets
                        // "column3" whatever its position in the tuple.
                        name = "column"+poiColumnsIndex[i];
                    }
                    columnNames[i] = name;
                }
            }

            // The type is built after the names because determineType reads columnNames.
            M_type = determineType();               
            hasBeenInitialised = true;
        }

        /**
         * Builds one field type per selected column, each with an ID, a kind, an optional format
         * and a "name" meta data entry.
         */
        private TupleType determineType() throws InvalidDataException{
            List tupleList = new ArrayList();
            String columnIDStart = "column";

            TupleType tupleType = new TupleType(null,null,noOfColumns);
            try {
                for (int i=0;i<noOfColumns;i++){
                    // The default ID uses the tuple position, not the sheet index, so sheet column
                    // D in first place gets ID "column0" while its default name is "column3".
                    String columnID = columnIDStart+i;
                    if (colIDs!=null && colIDs.size()>i && 
                            colIDs.get(i)!=null){
                        columnID = (String)colIDs.get(i);
                    }
                    String columnName=null;

                    if (columnNames!=null){
                        columnName=columnNames[i];
                    }

                    Type tempType = null;

                    String typeString = "";
                    if (colTypes==null || colTypes.size()==0){
                        //determine what type it is by looking at the
                        //first data row
                        HSSFRow testRow = null;
                        // The first data row is one below the legend row when the first row holds
                        // names.
                        if (firstRowLegend){
                            testRow = sheet.getRow((short)(startRow+1));
                        }else{
                            testRow = sheet.getRow((short)startRow);
                        }
                        try{
                            HSSFCell testCell = null;
                            // A column is a value column only if reading this cell as a number
                            // succeeds; a text cell, a missing cell or a missing row all make it a
                            // label column.
                            testRow.getCell(poiColumnsIndex[i]).getNumericCellValue();
                            typeString = "value";
                        }catch(Exception d){
                            typeString = "label";
                        }
                    }else{
                        // Given kinds are read by position, so the list needs an entry for every
                        // column or the whole type fails.
                        typeString = (String)colTypes.get(i);
                    }

                    boolean isDataTypeNull = false;
                    if (colDataTypes==null || colDataTypes.size()==0){
                        isDataTypeNull=true;
                    }else{
                        if (colDataTypes.get(i)==null){
                            isDataTypeNull=true;
                        }
                    }
                    if (!isDataTypeNull){
                        String dataType = (String)colDataTypes.get(i);
                        // An explicit data type is lower-cased and handed with the kind to
                        // Type.create, which decides the concrete class.
                        dataType = dataType.toLowerCase();
                        tempType = Type.create(dataType, typeString, columnID, (String)null);
                    }else{
                        // Without a data type, "label" gives text, "value" gives a double, and any
                        // other kind an automatic type.
                        if ("label".equals(typeString)){
                            tempType = new TextType(typeString, columnID, null);
                        } else if ("value".equals(typeString)) {
                            tempType = new DoubleType(typeString, columnID, null);
                        } else {
                            tempType = new AutoType(typeString, columnID, null);
                        }
                        
                    }
                    String formatString = null;
                    if (colFormats==null || colFormats.size()==0){
                        formatString = null;
                    }else{
                        // Formats are also read by position when the list is non-empty, and a null
                        // entry leaves the field without a format.
                        formatString = (String)colFormats.get(i);
                    }
                    tempType.setFormat(formatString);
                    HashMap metaMap = new HashMap();
                    // The string concatenation turns a null name into the text "null" instead of
                    // storing null.
                    metaMap.put("name", ""+columnNames[i]);
                    tempType.setMetaData(metaMap);
                    tupleType.setType(i, tempType);
                }
            }catch(Exception d){
                // Any failure in building one field, such as a short list or a bad type name,
                // fails the whole type.
                throw new InvalidDataException(
                        "XLSDataStream:determineType:\n"+
                        "Failed to determine type.\n"+d);
            }
            return tupleType;
        }

        private boolean hasBeenInitialised = false;

        /**
         *  Returns the next DataValue in the iteration
         */
        public DataValue next() throws InvalidDataException{
            if (hasStreamBeenClosed)
                throw new InvalidDataException("XLSDataStream:next:This data stream has already been closed.");

            // Unlike hasNext, a failing init here throws to the caller.
            if (!hasBeenInitialised){
                init();
            }
            if (!hasNext()){
                return null;
            }

            // The first call starts at startRow, skipping it when it is the legend row; later
            // calls move one row down.
            if (currentIndex==-1){
                currentIndex=startRow;
                if (firstRowLegend)
                    currentIndex++;
            }else{
                currentIndex++;
            }
            // Each tuple gets its own copy of the type, so changing one tuple's type does not
            // touch the shared one.
            TupleData tuple = new TupleData((TupleType)M_type.dup());

            try {
                // A row missing from the sheet makes getRow return null; its cells are then null.
                HSSFRow row = sheet.getRow((int)currentIndex);

                String cellValue = null;

                for( int j = 0; j < poiColumnsIndex.length; j++) {
                    //get the cell of the selected column within the row
                    HSSFCell cell = (row != null) ? row.getCell(poiColumnsIndex[j]) : null;
                    
                    // Every value is stored as a string or null, including in columns whose type
                    // is a double.
                    tuple.setValue(j,pryCellStringValue(cell));
                }
            }
            catch(Exception d) {
                throw new InvalidDataException(
                        "XLSDataStream:next:\n"+d);
            }


            return tuple;
        }

        /**
         * Returns the cell's text, or the text of its number if reading text throws, as POI does
         * for a numeric cell; a numeric 42 gives "42.0".
         */
        public String pryCellStringValue(HSSFCell cell){
            String returnValue = null;
            try{
                try{
                    returnValue = cell.getStringCellValue();
                }catch(Exception d){
                    // A null cell lands here because calling it throws, and it yields null.
                    if (cell!=null){
                        returnValue = ""+cell.getNumericCellValue();
                    }else{
                        returnValue = null;
                    }
                }
            }catch(Exception d){
                // If the numeric read also throws, the cell yields null instead of an error.
                returnValue = null;
            }
            return returnValue;
        }
    }

}
