/*
 * Collects CSV column definitions from configuration elements and turns them into a CSVDataSource
 * that reads the file. The map constructor resolves the source URL and parses optional parsing
 * overrides. startElement and endElement then receive csvColumn and csvGroup tags, and each column
 * fills the inherited type list plus three maps that link column numbers, user type names, ids and
 * types. getType or getStream finally builds the CSVDataSource from that state and applies the
 * overrides. Any failure closes the object, after which startElement, endElement, getType and
 * getStream throw.
 */
package com.nortatix.graphics.chart.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.AutoType;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NoSuchTypeException;
import com.nortatix.data.Type;
import com.nortatix.data.source.CSVDataSource;
import com.nortatix.data.source.DataSourceConstants;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *  Chart data source handler that reads its columns from a CSV file,
 *  configured with csvColumn elements, optionally inside csvGroup
 *  elements.
 */

public class ChartCSVDataSource extends ChartDataSource implements ChartDataSourceHandler, DataSource, DataSourceConstants {

    // Static data:
    public static final boolean DEBUG = false;

    /**
     * Switch codes for startElement; each must match its tag's position in TAGS, which TAG_INDEX
     * is built from.
     */
    public static final int
    // NOTE: These values are used with TAG_INDEX.index:
    CSV_COLUMN = 0,
    GROUP = 1;
    
    /*   The list of tags for the CSV data source handler. */
    public static final String[]
    TAGS = {
        "csvColumn",
        "csvGroup"
    };
    
    /*
     *  The index used for mapping tag names to numbers.
     */
    private static final Index
        TAG_INDEX = new Index(TAGS, 0, true),
        ATTRIBUTE_INDEX = new Index(DataSourceConstants.ATTRIBUTES, 0, true);
        
    // Maps column numbers to the user defined type names (value,size,label,explode).
    protected
    HashMap userDefinedTypes = new HashMap();

    // True if any custom user types are null. If this is the case, we 
    // automatically set all null records to "value" type.
    protected
    boolean anyUserTypesNull = false;

    // Maps each column type to its column number.
    protected
    HashMap fromTypeToColumn = new HashMap();

    // Maps each column number to the list of column ids read from it.
    protected
    Map M_columnNumbers = new HashMap();
    
    // URL of the CSV input file.
    protected
    URL M_url = null;
    
    // Overridden properties in the CSV Data Source
    protected
    Integer separatorChar = null;
    /**
     * The same comment character is held twice, as its char code and as a one-character string;
     * both stay null unless the attribute has at least one character.
     */
    protected
    Integer commentChar = null;
    protected 
    String commentCharString = null;
    protected
    Integer quotationChar = null;
    /**
     * Parsed with Integer and only checked for null, so an empty or non-numeric value fails the
     * constructor, unlike the character settings, which skip empty values.
     */
    protected
    Integer firstDataRow = null;
    /**
     * Kept exactly as given, so even an empty string counts as a configured null marker.
     */
    protected
    String nullMarker = null;
    /**
     * Like firstDataRow, this must parse as an integer when present.
     */
    protected
    Integer dataNameLine = null;

    // Flag determining if this data source has been closed.
    private boolean
        hasBeenClosed = false;
        
    
    /**
     * Reads the CSV settings from element attributes; attObjects may be null and may supply a
     * context URL under AttributeNames.URL_CONTEXT.
     */
    public ChartCSVDataSource(Map atts, Map attObjects) 
      throws InvalidDataException
    {
        // Starts with a null URL; M_url is set below once the source is resolved.
        this((URL) null);

        // Look for null source, must exist.
        if (atts.get(DataSourceConstants.ATTRIBUTES[33]) == null) {
            // Checked before the try block, so this error is thrown without calling close.
            throw new InvalidDataException("ChartCSVDataSource:&lt;init&gt;:Source attribute seemed to be null? Source attribute must be set.<p>");
        }

        try {
            URL contextURL = null;

            if (attObjects != null){
                // A value under that key that is not a URL raises ClassCastException, which the
                // catch below wraps.
                contextURL = (URL)attObjects.get(AttributeNames.URL_CONTEXT);
            }

            // With a context, java.net.URL resolves the source relative to it, so a plain file
            // name replaces the context's last path segment; without one, the source must be an
            // absolute URL, or the MalformedURLException is wrapped below.
            if (contextURL != null){
                // Create url with context url.
                M_url = new URL(contextURL, (String)atts.get(DataSourceConstants.ATTRIBUTES[33].toLowerCase()));
            }
            else {
                M_url = new URL((String)atts.get(DataSourceConstants.ATTRIBUTES[33].toLowerCase()));
            }

            String value;
            value = (String)atts.get(DataSourceConstants.ATTRIBUTES[31].toLowerCase());
            if (value != null && value.length() > 0){
                // Only the first character counts and is stored as its code: a value of ;x gives
                // 59.
                separatorChar = new Integer(value.charAt(0));
            }
            value = (String)atts.get(DataSourceConstants.ATTRIBUTES[4].toLowerCase());
            if (value != null && value.length() > 0){
                commentChar = new Integer(value.charAt(0));
                // For # the code is 35 and the string is #.
                commentCharString = value.substring(0,1);
            }
            value = (String)atts.get(DataSourceConstants.ATTRIBUTES[28].toLowerCase());
            if (value != null && value.length() > 0){
                quotationChar = new Integer(value.charAt(0));
            }
            value = (String)atts.get(DataSourceConstants.ATTRIBUTES[12].toLowerCase());
            if (value != null){
                // Parsed as a decimal integer, so 3 gives 3 and abc throws NumberFormatException,
                // which the catch turns into InvalidDataException after close().
                firstDataRow = new Integer(value);
            }
            value = (String)atts.get(DataSourceConstants.ATTRIBUTES[21].toLowerCase());
            if (value != null){
                nullMarker = value;
            }
            value = (String)atts.get(DataSourceConstants.ATTRIBUTES[20].toLowerCase());
            if (value != null){
                dataNameLine = new Integer(value);
            }
            // Construct datastructures:
            userDefinedTypes = new HashMap();
            // Both maps start empty for each configured source; startColumn fills them as columns
            // arrive.
            fromTypeToColumn = new HashMap();
        }
        catch (Exception e) {
            // Releases anything held before reporting; the original exception text is kept in the
            // message.
            close();
            throw (new InvalidDataException("ChartCSVDataSource:&lt;init&gt;:" + e));
        }
    }
    
    /**
     * Leaves every parsing override null, so a source built this way uses the CSVDataSource
     * defaults.
     */
    public ChartCSVDataSource(URL url) 
    {
        M_url = url;
    }
    
    public boolean 
    isOpen() 
    {
        // Reports not open whether or not close has run or a source has been built.
        return false;
    }
    
    /**
     * Text content between tags is ignored; every setting comes from attributes.
     */
    public void 
    characters(
      char[] ch, 
      int start, 
      int length) 
      throws InvalidDataException 
    {
    }
    
    public void 
      endElement(
        String name) 
       throws InvalidDataException 
    {
        // Closing is final; configuration after close is rejected.
        if (hasBeenClosed){
            throw new InvalidDataException("ChartCSVDataSource:endElement:This data source has already been closed.");            
        }

        if (name != null){
            // Tag names match regardless of case; only the group end tag needs action, calling the
            // inherited endGroup to pair with startGroup.
            if (name.toLowerCase().equals(TAGS[GROUP].toLowerCase())) {
                endGroup();
            }
        }
    }
    
    public void
    startElement(
        String name,
        Map atts)
    throws InvalidDataException {
        if (hasBeenClosed){
            throw new InvalidDataException("ChartCSVDataSource:startElement:This data source has already been closed.");            
        }

        try {
            // Unknown tag names raise NotFoundException and are skipped; a null name throws
            // NullPointerException, which the last catch wraps after closing.
            switch (TAG_INDEX.index(name.toLowerCase())) 
            {
              case CSV_COLUMN:
              {
                startColumn(atts);
                break;
              }

              case GROUP:
              {
                startGroup(atts);
                break;
              }
            }
        } 
        catch (NotFoundException e) 
        {
            // Unknown tags are ignored.
        }
        catch (InvalidDataException ide) {
            // A bad column definition closes this source, so getType and getStream cannot later
            // read a partial configuration.
            close();
            throw ide;
        }
        catch (Exception ex) {
            // Any exception that is not already an InvalidDataException is wrapped, after the same
            // close.
            close();
            throw (new InvalidDataException("ChartCSVDataSource:startElement:" + ex.toString()));
        }
    }
    
    public boolean close(){
        boolean wasSuccess = true;

        // Only the first call closes the built CSVDataSource; later calls return true without
        // doing anything.
        if (!hasBeenClosed){
            if (dataSource != null) {
                wasSuccess = dataSource.close();
                dataSource = null;
            }
            // Set even if dataSource.close() fails, so the object counts as closed either way.
            hasBeenClosed = true;
        }
        return wasSuccess;
    }
    
    public Type
    getType()
    throws InvalidDataException {

        if (hasBeenClosed){
            throw new InvalidDataException("ChartCSVDataSource:getType:This data source has already been closed.");
        }

        try {
            // Built lazily from the columns added so far and reused by later getType calls;
            // getStream replaces it with a fresh one.
            if (dataSource == null){
                dataSource = new CSVDataSource(super.getTypesList(), M_url, userDefinedTypes, anyUserTypesNull, fromTypeToColumn, M_columnNumbers);
                // Applies the overrides; it must follow the assignment because it casts the
                // dataSource field.
                initializeDataSource();
            }

            return dataSource.getType();
        }
        catch (InvalidDataException ide) {
            close();
            throw ide;
        }
    }
    
    protected void
      startColumn(
        Map attributes) 
        throws NoSuchTypeException,
               InvalidDataException
    {
        // Each attribute name is mapped case-insensitively to its position in
        // DataSourceConstants.ATTRIBUTES; names not found there are skipped.
        Set keySet = attributes.keySet();
        Iterator iter = keySet.iterator();
        String
          select = null,
          id = null,
          typeName = null,
          dataType = null,
          format = null,
          name = null;

        while (iter.hasNext()) 
        {
            String
                attName = (String)iter.next(),
                attValue = (String)attributes.get(attName);
            try 
            {
                switch(ATTRIBUTE_INDEX.index(attName.toLowerCase())) 
                {
                    // Position 2 holds the column number; it is kept even when empty, so the
                    // integer check below rejects it.
                    case 2:
                        {
                            select = attValue;
                            break;
                        }
                    case 15:
                        {
                            // For the remaining attributes an empty value counts as absent, so the
                            // defaults below apply.
                            if (attValue.length() > 0)
                                id = attValue;
                            break;
                        }
                    case 37:
                        {
                            if (attValue.length() > 0)
                                typeName = attValue;
                            break;
                        }
                    case 6:
                        {
                            if (attValue.length() > 0)
                                dataType = attValue;        
                            break;
                        }
                    case 5:
                        {
                            if (attValue.length() > 0) 
                                format = attValue;
                            break;
                        }
                    case 19:
                        {
                            if (attValue.length() > 0) 
                                name = attValue;
                            break;
                        }
                }
            }
            catch (NotFoundException e) 
            {
                // Not an attribute we know about; ignore it.
            }
        }

        // Check for the mandatory "select" attribute; defaults handle other cases.
        if (select == null) 
            throw (new InvalidDataException("ChartCSVDataSource:startColumn: cvscolumn:Column attribute is mandatory"));
          else {
            // A missing column is thrown above without close, but startElement's catch closes the
            // source anyway.
            try {
               // This only validates; select stays a string key for the maps. A value of 2 passes,
               // while 2.5 or an empty string closes the source and fails.
               Integer.parseInt(select);
            } 
                catch (Exception e) 
            {
                close();
                throw (new InvalidDataException("ChartCSVDataSource:startColumn: cvscolumn: Column attribute must be integer")); 
            }
        }

        // Keep track of all user-defined data types, and what
        // column they are in.
        userDefinedTypes.put(select, typeName);
        // userDefinedTypes has already received the raw type name, possibly null; here a missing
        // type becomes value and sets anyUserTypesNull for the CSV reader.
        if (typeName != null){
            typeName = typeName.toLowerCase();
        }
        else {
            typeName = "value";
            anyUserTypesNull = true;
        }

        // Default id to column number
        if (id == null){
            // So column 3 with no id gets the id 3.
            id = select;
        }

        Type typeObject = null;

        // Default datatype
        if (dataType == null){
            // Get default data type from default type.
            if (typeName.equals("value")){
                // Types value, size and explode default to float, and label defaults to text; any
                // other type name leaves dataType null and gets an AutoType below. For example,
                // type Label becomes label and then text.
                dataType = "float";
            }
            else if (typeName.equals("label")) {
                dataType = "text";
            }
            else if (typeName.equals("size")){
                dataType = "float";
            }
            else if (typeName.equals("explode")){
                dataType = "float";
            }
        }
        if (dataType != null){
            typeObject = Type.create(dataType,typeName,id,format);
        }
        else {
            typeObject = new AutoType(typeName,id,format);
        }

        // Add meta data for user defined name.
        if (name != null){
            Map map = new HashMap(1);
            map.put("name",name);
            typeObject.setMetaData(map);
        }

        // The type joins the inherited type list before the group prefix is read, so the prefix
        // reflects the metadata as addColumnType leaves it.
        addColumnType(typeObject);

        // Add column number mapping.
        List colNumList = (List)M_columnNumbers.get(select);
        // A column selected more than once keeps one list holding every id: two columns on 2 with
        // ids a and b give the list a, b under key 2.
        if (colNumList == null){
            colNumList = new ArrayList();
        }
        String colNumId = null;

        // Add colnum id, possibly with group id prefix.
        String groupPrefix = null;
        if (typeObject.getMetaData() != null) {
            groupPrefix = (String)typeObject.getMetaData().get("groupidprefix");
        }

        if (groupPrefix != null){
            // With prefix p and id a, the stored id is pa; the prefix is prepended as is.
            colNumId = groupPrefix + id;
        }
        else {
            colNumId = id;
        }

        colNumList.add(colNumId);
        // Put back each time, because a newly created list is not yet in the map.
        M_columnNumbers.put(select,colNumList);

        // Add reverse map from type to column number.
        fromTypeToColumn.put(typeObject,select);
    }
    
    public DataStream
    getStream()
    throws InvalidDataException {

        if (hasBeenClosed){
            throw new InvalidDataException("ChartCSVDataSource:getStream:This data source has already been closed.");            
        }

        try {
            // A new CSVDataSource is built on each call, replacing any one created by getType, so
            // columns added since then are included.
            dataSource = new CSVDataSource(super.getTypesList(), M_url, userDefinedTypes, anyUserTypesNull, fromTypeToColumn, M_columnNumbers);
            initializeDataSource();
            return dataSource.getStream();
        }
        catch (InvalidDataException ide) {
            close();
            throw ide;
        }
    }
    
    private void
      initializeDataSource()
    {
        // Only overrides that were configured are applied, and any left null keep the
        // CSVDataSource defaults; both callers run this right after assigning a CSVDataSource to
        // dataSource.
        if (separatorChar != null){
            ((CSVDataSource)dataSource).setSeparatorChar(separatorChar.intValue());
        }
        if (commentChar != null){
            ((CSVDataSource)dataSource).setCommentChar(commentChar.intValue());
        }
        // The comment character is passed both as a code and as a string, matching the two fields
        // the constructor sets together.
        if (commentCharString != null){
            ((CSVDataSource)dataSource).setCommentCharString(commentCharString);
        }
        if (quotationChar != null){
            ((CSVDataSource)dataSource).setQuotationChar(quotationChar.intValue());
        }
        if (firstDataRow != null){
            ((CSVDataSource)dataSource).setFirstDataRow(firstDataRow.intValue());
        }
        if (nullMarker != null){
            ((CSVDataSource)dataSource).setNullMarker(nullMarker);
        }
        if (dataNameLine != null){
            ((CSVDataSource)dataSource).setDataNameLine(dataNameLine.intValue());
        }
    }
}
