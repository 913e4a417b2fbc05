package com.nortatix.graphics.chart.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.source.DataSourceConstants;
import com.nortatix.data.source.JspCollectionDataSource;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.util.Map;

/**
 * The chart data source which holds a server side collection of objects.
 *
 * @see com.nortatix.data.source.JspCollectionDataSource
 * @see ChartDataSourceHandlerFactory
 */
public class ChartCollectionDataSource extends ChartDataSource implements ChartDataSourceHandler, DataSource, DataSourceConstants {
    /** Really basic debugging variable, used for not showing detailed print outs in this class */
    public static final boolean DEBUG = false;

    /**
   * Indexes for the tag names
   */
    public static final int COLLECTION_COLUMN = 0;
    /**
     * The switch in startElement compares TAG_INDEX results with COLLECTION_COLUMN and GROUP, so
     * each constant must equal the position of its tag name in TAGS.
     */
    public static final int GROUP = 1;

    /**
   * Element tags which are introduced to this data source.
   */
    public static final String[] TAGS = { "collectionColumn", "collectionGroup" };

    /** Index object holding the TAG */
    public static final Index TAG_INDEX = new Index(TAGS, 0, true);

    /** Index object holding the ATTRIBUTES from data source constants's ATTRIBUTES */
    public static final Index ATTRIBUTE_INDEX = new Index(ATTRIBUTES, 0, true);

    /**
   * Name of the collection object in the object map
   */
    private String collectionSource;
    /**
     * Kept as the caller's map and handed to every JspCollectionDataSource this class builds.
     */
    private java.util.Map objectMap;
    /**
     * Set by the first collectionColumn element; while false, checkIntegrity adds one default
     * column when getStream is called.
     */
    private boolean anyCollectionColumns = false;

    /** Boolean to show if this data ource has already been closed */
    private boolean hasBeenClosed = false;

    /**
   * Constructs data source object
   *
   * @param atts Chart element parameters
   * @param objects Map of the available objects
   * @throws InvalidDataException Thrown if source parameter is wrong
   */
    public ChartCollectionDataSource(Map atts, Map objects) throws InvalidDataException {
        this.objectMap = objects;
        // Attribute keys are looked up in lower case, so the atts map must hold lower-case keys.
        String source = (String) atts.get(ATTRIBUTES[33].toLowerCase());
        // A null or empty value fails construction, so every built instance has a non-empty
        // collectionSource.
        if (source == null || source.length() == 0) throw new InvalidDataException("ChartCollectionDataSource:<init>: source attribute " + " must be given for a collection data source."); else collectionSource = source;
    }

    /**
   * Returns boolean if data is open
   */
    public boolean isOpen() {
        // Always false, so ChartMemoryBufferDataSource does not pass end tags here, apart from
        // group end tags, which it forwards by name.
        return false;
    }

    /**
   * Character method
   *
   * @param ch character array of object's data
   * @param start index of the starting point for the character data
   * @param length length of the character data in index
   * @throws InvalidDataException InvalidDataException Thrown when trying to change this DataSource after close etc
   */
    public void characters(char[] ch, int start, int length) throws InvalidDataException {
    }

    /**
   * endElement method
   *
   * @param name name of obejct's tag
   * @throws InvalidDataException InvalidDataException Thrown when trying to change this DataSource after close  etc
   */
    public void endElement(String name) throws InvalidDataException {
        if (hasBeenClosed) throw new InvalidDataException("ChartCollectionDataSource:endElement:" + "This data source has already been closed.");
        // A null name is ignored. Only a group end tag has work to do, and the name match ignores
        // case.
        if (name != null) {
            if (!TAGS[GROUP].toLowerCase().equals(name.toLowerCase())) return;
            endGroup();
        }
    }

    /**
   * Start element method handles start element end element calls from data stream parser
   *
   * @param name Name of the attributes
   * @param atts Attribute objects
   */
    public void startElement(String name, Map atts) throws InvalidDataException {
        if (hasBeenClosed) throw new InvalidDataException("ChartCollectionDataSource:endElement:" + "This data source has already been closed.");
        try {
            // A null name throws NullPointerException here, which is reported below as a
            // configuration problem.
            switch(TAG_INDEX.index(name.toLowerCase())) {
                case COLLECTION_COLUMN:
                    startCollectionColumn(atts);
                    break;
                case GROUP:
                    startGroup(atts);
                    break;
            }
        } catch (NullPointerException ne) {
            throw new InvalidDataException("ChartCollectionDataSource:startElement" + ":Problems in source configuration?:" + ne);
        } catch (NotFoundException e) {
            // unknown elements are ignored
        } catch (Exception e) {
            // Other failures, such as an IllegalArgumentException from startCollectionColumn, are
            // wrapped as InvalidDataException.
            throw new InvalidDataException("ChartCollectionDataSource:startElement:" + e.toString());
        }
    }

    /**
   * Close method. Closes the data sources and sets reference to null.
   *
   * @return boolean value if closing was proper
   */
    public boolean close() {
        boolean wasSuccess = true;
        // Only the first call closes anything; later calls return true without touching the
        // underlying source.
        if (!hasBeenClosed) {
            if (dataSource != null) {
                wasSuccess = dataSource.close();
                dataSource = null;
            }
            // Marked closed even when the underlying close reported failure.
            hasBeenClosed = true;
        }
        return wasSuccess;
    }

    /**
   * Get type method for the chart collection data source
   *
   * @return Type Type object
   * @throws InvalidDataException Could not init data source properly
   */
    public Type getType() throws InvalidDataException {
        if (hasBeenClosed) throw new InvalidDataException("ChartCollectionDataSource:getType:" + "This data source has already been closed.");
        // Built on first use and then reused by later getType calls.
        if (dataSource == null) dataSource = new JspCollectionDataSource(super.getTypesList(), collectionSource, objectMap);
        return dataSource.getType();
    }

    /**
   * Start element method for the collection column
   *
   * @param atts Attributes of the datasource element
   * @exception IllegalArgumentException This exception is thrown in a case of initialization problems.
   */
    private void startCollectionColumn(Map atts) throws IllegalArgumentException {
        anyCollectionColumns = true;
        String objectName = collectionSource;
        String id = (String) atts.get(ATTRIBUTES[15].toLowerCase());
        String name = (String) atts.get(ATTRIBUTES[19].toLowerCase());
        String type = (String) atts.get(ATTRIBUTES[37].toLowerCase());
        String dataType = (String) atts.get(ATTRIBUTES[6].toLowerCase());
        String format = (String) atts.get(ATTRIBUTES[5].toLowerCase());
        // The column argument is null, so no chart column is recorded in metadata.
        Type returnType = constructType(null, name, type, dataType, format, id);
        Map metaMap = returnType.getMetaData();
        // Every column points at the same collection, named by collectionSource.
        metaMap.put("objectsource", objectName);
        returnType.setMetaData(metaMap);
        // Goes into the current group when inside one, otherwise into the top-level types list.
        addColumnType(returnType);
    }

    /**
   * Returns data stream for this data source
   *
   * @return DataStream Data stream object
   * @throws InvalidDataException Could not init data source properly
   */
    public DataStream getStream() throws InvalidDataException {
        if (hasBeenClosed) throw new InvalidDataException("ChartCollectionDataSource:getStream:" + "This data source has already been closed.");
        // Must run before the source is built, so that a default column is already in the types
        // list.
        checkIntegrity();
        // A new source is built on every call from the current types list, replacing any source
        // that getType created.
        dataSource = new JspCollectionDataSource(super.getTypesList(), collectionSource, objectMap);
        return dataSource.getStream();
    }

    /**
   * Adds a default column for the whole collection when no collection
   * columns have been given.
   */
    private void checkIntegrity() throws InvalidDataException {
        // With no collectionColumn elements, a single column with no name, type, format or id is
        // added for the whole collection.
        if (!anyCollectionColumns) {
            Type returnType = constructType(null, null, null, null, null, null);
            Map metaMap = returnType.getMetaData();
            metaMap.put("objectsource", collectionSource);
            returnType.setMetaData(metaMap);
            addColumnType(returnType);
            anyCollectionColumns = true;
        }
    }
}
