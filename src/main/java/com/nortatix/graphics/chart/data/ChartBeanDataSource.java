package com.nortatix.graphics.chart.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.source.BeanDataSource;
import com.nortatix.data.source.DataSourceConstants;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.util.Map;

/**
 *  Chart data source handler that reads its columns from beans,
 *  configured with beanColumn elements, optionally inside beanGroup
 *  elements.
 */

public class ChartBeanDataSource extends ChartDataSource implements ChartDataSourceHandler, DataSource, DataSourceConstants {
    
    // Static data:
    public static final boolean
        DEBUG = false;
        
    
    /**
     * These constants must match the positions in TAGS, because TAG_INDEX maps a tag name to its
     * array index.
     */
    public static final int
        // NOTE: These values are used with TAG_INDEX.index:
        BEAN_COLUMN = 0,
        GROUP = 1;
        
    /*   The list of tags for the bean data source handler. */
    public static final String[]
    TAGS = {
        "beanColumn",
        "beanGroup"
    };
    
    /*
     *  The index used for mapping tag names to numbers.
     */
    public static final Index
        TAG_INDEX = new Index(TAGS, 0, true),
        ATTRIBUTE_INDEX = new Index(DataSourceConstants.ATTRIBUTES, 0, true);
        
    // The current chart data handler.
    private ChartDataSourceHandler
        currentHandler;
    private String
        currentHandlerName;
    
    // Input stream, closed together with this data source.
    private DataStream
        inputDataStream = null;
    
    // The object of the source of the bean data.
    private String
        beanSource;
        
    // Whether we've been closed.
    private boolean
        hasBeenClosed = false;
        
    // Objects handed to the bean data source.
    Map objectMap;
    
    /**
     * The objects map is kept and later passed to every BeanDataSource built here. Attribute keys
     * are looked up lower-cased, and the source must be non-empty.
     */
    public ChartBeanDataSource(Map atts, Map objects)
    throws InvalidDataException {
    
        objectMap = objects;
        
        String source = (String) atts.get(DataSourceConstants.ATTRIBUTES[33].toLowerCase());
        
        if ((source == null) || (source.length() == 0)) {
            throw(new InvalidDataException("ChartBeanDataSource:<init>: source attribute  must be given for a bean data source."));
        }
        beanSource = source;
        
    }
    
    /**
     * Always reports not open.
     */
    public boolean isOpen() {
        return false;
    }
    
    public void characters(char[] ch, int start, int length) throws InvalidDataException {
    }
    
    /**
     * Tag names are compared case-insensitively. A null name or any tag other than the group tag
     * is ignored.
     */
    public void endElement(String name) throws InvalidDataException {
    
        // The group end tag closes the current group.
        if (name != null) {
            if (TAGS[GROUP].toLowerCase().equals(name.toLowerCase())) {
                endGroup();
            }
        }
    }
    
    /**
     * Unknown tags are ignored. A null name becomes an InvalidDataException without closing this
     * source. Any other failure closes it before rethrowing.
     */
    public void startElement(String name, Map atts) throws InvalidDataException {
        try {
            switch (TAG_INDEX.index(name.toLowerCase())) {
            
                case BEAN_COLUMN:
                    startBeanColumn(atts);
                    break;
                    
                case GROUP:
                    startGroup(atts);
                    break;
                    
            }
        }  catch (NullPointerException ne) {
            throw(new InvalidDataException("ChartBeanDataSource:startElement:Problems in source configuration?:" + ne));
            
        } catch (NotFoundException e) {
        
            // If the name is wrong, we just pretend the tag doesn't
            // exist.
            
        }
        
        catch (InvalidDataException ide) {
            close();
            throw ide;
        }
        
        catch (Exception e) {
        
            // More serious errors cause this data source to
            // be closed.
            //
            close();
            throw (new InvalidDataException("ChartBeanDataSource:startElement:" + e.toString()));
        }
    }
    
    // Releases the current handler, the input stream and the data source.
    
    public boolean close() {
        // Closing is done once. Later calls do nothing and return true. The result is false if any
        // of the handler, stream or data source failed to close.
        boolean wasSuccess = true;
        if (!hasBeenClosed) {
            if (currentHandler != null) {
                if (currentHandler instanceof DataSource) {
                    wasSuccess &= ((DataSource) currentHandler).close();
                }
                currentHandler = null;
            }
            if (inputDataStream != null) {
                wasSuccess &= inputDataStream.close();
                inputDataStream = null;
            }
            if (dataSource != null) {
                wasSuccess &= dataSource.close();
                dataSource = null;
            }
            objectMap = null;
            hasBeenClosed = true;
        }
        return wasSuccess;
    }
    
    /**
     * The BeanDataSource is built lazily from the columns configured so far. A failure closes this
     * source.
     */
    public Type
    getType()
    throws InvalidDataException {
    
        if (hasBeenClosed) {
            throw(new InvalidDataException("ChartBeanDataSource:getType:This data source has already been closed."));
        }
        
        try {
            if (dataSource == null) {
                dataSource = new BeanDataSource(super.getTypesList(), objectMap);
            }
            return dataSource.getType();
        }
        catch (InvalidDataException ide) {
            close();
            throw ide;
        }
    }
    
    
    /**
     * Called only from getStream, so getType works even with no columns.
     */
    private void checkIntegrity()
    throws InvalidDataException {
    
        // Make sure that there is at least one column
        int
            number_of_columns = typesList.size();
        if (number_of_columns == 0) {
            throw(new InvalidDataException("ChartBeanDataSource:checkIntegrity:At least one bean column should be configured."));
        }
    }
    
    
    
    
    /**
     * The column attribute is required and all others may be null.
     */
    private void startBeanColumn(Map atts)
    throws InvalidDataException {
    
        String
            column = (String) atts.get(DataSourceConstants.ATTRIBUTES[2].toLowerCase());
            
        // Check for mandatory attributes here:
        if (column == null) {
            throw(new InvalidDataException("ChartBeanDataSource:startBeanColumn:column must be set."));
        }
        
        String
            id = (String) atts.get(DataSourceConstants.ATTRIBUTES[15].toLowerCase());
        String
            name = (String) atts.get(DataSourceConstants.ATTRIBUTES[19].toLowerCase());
        String
            type = (String) atts.get(DataSourceConstants.ATTRIBUTES[37].toLowerCase());
        String
            dataType = (String) atts.get(DataSourceConstants.ATTRIBUTES[6].toLowerCase());
        String
            format = (String) atts.get(DataSourceConstants.ATTRIBUTES[5].toLowerCase());
            
        Type
            returnType = constructType(column, name, type, dataType, format, id);
            
        // Add metadata as to the source of the object.
        Map metaMap = returnType.getMetaData();
        // Records which bean source the column reads from, under the "objectsource" key.
        metaMap.put("objectsource", beanSource);
        returnType.setMetaData(metaMap);
        
        addColumnType(returnType);
    }
    
    public DataStream getStream()
    throws InvalidDataException {
    
        if (hasBeenClosed) {
            throw(new InvalidDataException("ChartBeanDataSource:getStream:This data source has already been closed."));
        }
        
        try {
            // Check for problems with this integrity:
            checkIntegrity();
            // A fresh BeanDataSource is built on every call, replacing one made by getType.
            dataSource = new BeanDataSource(super.getTypesList(), objectMap);
            return dataSource.getStream();
        }
        catch (InvalidDataException ide) {
            close();
            throw ide;
        }
    }
}
