package com.nortatix.graphics.chart.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.source.DataSourceConstants;
import com.nortatix.data.source.MemoryBufferDataSource;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.util.Map;

/**
 * Chart memory data source, which in reality forwards all the requests
 * to chart data sources. Configuration of these chart data sources is
 * same as of data stream.
 *
 * @see com.nortatix.data.source.MemoryBufferDataSource
 * @see ChartDataSourceHandlerFactory
 */
public class ChartMemoryBufferDataSource extends ChartDataSource implements ChartDataSourceHandler, DataSource, DataSourceConstants {
    /** Really basic debugging variable, used for not showing detailed print outs in this class */
    public static final boolean DEBUG = false;

    /**
   * Indexes for element tags array.
   */
    public static final int GROUP = 0;

    /**
   * Element tags, supported by this data source handler.
   */
    public static final String[] TAGS = { "group" };

    /** Variable holding the Tag index */
    public static final Index TAG_INDEX = new Index(TAGS, 0, true);

    /**
   * Map object from external source
   */
    private Map objectMap = null;

    /**
   * Current handler which is in formation during data parsing.
   */
    private ChartDataSourceHandler currentHandler;

    /**
   * Variable which holds the name of the data source handler which
   * is being initialized
   */
    private String currentHandlerName;

    /**
   * Initialized data source handler.
   */
    private ChartDataSourceHandler finalHandler;

    /**
   * Name of the initialized data source handler.
   */
    private String finalHandlerName;

    /** Boolean to show if this data source has already been closed */
    private boolean hasBeenClosed = false;

    /** Boolean to show if datasource has been initialized */
    private boolean hasDataSourceBeenInitialized = false;

    /** Data source in */
    private DataSource dataSourceIn = null;

    /**
   * Consturctor. Creates new data source object
   *
   * @param atts Chart element parameters
   * @param attObjects Map object given from form.
   */
    public ChartMemoryBufferDataSource(Map atts, Map attObjects) throws IllegalArgumentException {
        // The chart element attributes are not used. Only the object map is kept, to pass on to
        // the nested handler.
        objectMap = attObjects;
    }

    /**
   * characters of the object's data strings
   *
   * @param ch character array of object's data
   * @param start index of the starting point for the character data
   * @param length length of the character data in index
   * @throws InvalidDataException InvalidDataException Thrown when this DataSource is moved to incorrect state etc
   */
    public void characters(char[] ch, int start, int length) throws InvalidDataException {
    }

    /**
   * end element of the element nodes
   *
   * @param name name of obejct's tag
   * @throws InvalidDataException InvalidDataException Thrown when this DataSource is moved to incorrect state etc
   */
    public void endElement(String name) throws InvalidDataException {
        if (hasBeenClosed) throw new InvalidDataException("ChartMemoryDataBufferDataSource:endElement:" + "This data source has already been closed.");
        try {
            // While the nested handler reports itself open, every end tag goes to it.
            if (currentHandler != null && currentHandler.isOpen()) {
                currentHandler.endElement(name);
            } else {
                // Group end tags of all known handler types are forwarded even when the handler is
                // not open, because handlers such as ChartCollectionDataSource always report
                // closed yet still need their group end.
                if (name != null && (TAGS[GROUP].toLowerCase().equals(name.toLowerCase()) || ChartBeanDataSource.TAGS[1].toLowerCase().equals(name.toLowerCase()) || ChartCSVDataSource.TAGS[1].toLowerCase().equals(name.toLowerCase()) || ChartCollectionDataSource.TAGS[ChartCollectionDataSource.GROUP].toLowerCase().equals(name.toLowerCase()) || ChartSQLDataSource.TAGS[0].toLowerCase().equals(name.toLowerCase()) || ChartXPathDataSource.TAGS[0].toLowerCase().equals(name.toLowerCase()))) {
                    if (currentHandler != null) currentHandler.endElement(name);
                } else {
                    // The end tag matching the element that created the handler finishes it. This
                    // comparison is case-sensitive.
                    if (name != null && name.equals(currentHandlerName)) {
                        if (currentHandler instanceof DataSource) {
                            // Only the first finished DataSource handler becomes finalHandler;
                            // later finished handlers are closed and not kept.
                            if (!hasDataSourceBeenInitialized) {
                                finalHandlerName = currentHandlerName;
                                finalHandler = currentHandler;
                                hasDataSourceBeenInitialized = true;
                            } else ((DataSource) currentHandler).close();
                        } else System.err.println("Current MemoryBufferDataSource accepts " + "only one datasource.");
                        // Clearing the handler lets a following unknown start element create a new
                        // one.
                        currentHandlerName = null;
                        currentHandler = null;
                    }
                }
            }
        } catch (InvalidDataException ide) {
            // Any failure closes this source and its nested sources before the error propagates.
            close();
            throw ide;
        }
    }

    /**
   * startElement gets the element name and forwards the parse information
   * to the correct data source.
   *
   * @param name name of the element
   * @param atts attributes of the element
   * @throws InvalidDataException Thrown when this DataSource is moved to incorrect state etc
   */
    public void startElement(String name, Map atts) throws InvalidDataException {
        if (hasBeenClosed) throw new InvalidDataException("ChartMemoryDataBufferDataSource:startElement:" + "This data source has already been closed.");
        try {
            // Once a handler exists, every start element goes to it.
            if (currentHandler != null) currentHandler.startElement(name, atts); else {
                // A top-level group element has no action. Any other name makes index throw
                // NotFoundException, and the handler is created in the catch block.
                switch(TAG_INDEX.index(name.toLowerCase())) {
                    case GROUP:
                }
            }
        } catch (NotFoundException e) {
            if (currentHandler == null) {
                try {
                    // A name the factory does not know yields null, so following elements are
                    // again handled at top level.
                    currentHandler = ChartDataSourceHandlerFactory.getInstance().createDataSourceHandler(name, atts, objectMap);
                } catch (InvalidDataException ide) {
                    close();
                    throw ide;
                } catch (Exception d) {
                    close();
                    throw new InvalidDataException("ChartMemoryBufferDataSource:startElement:" + "Could not initialise " + "data source with element (" + name + ").\n" + d);
                }
                // Stored exactly as given, because endElement compares it case-sensitively.
                currentHandlerName = name;
            } else currentHandler.startElement(name, atts);
        } catch (InvalidDataException ide) {
            close();
            throw ide;
        } catch (Exception e) {
            close();
            throw new InvalidDataException("ChartMemoryBufferDataSource:" + "startElement" + e.toString());
        }
    }

    /**
   * Close method. Closes the data sources and sets reference to null.
   *
   * @return boolean value if closing was proper
   */
    public boolean close() {
        boolean wasSuccess = true;
        if (!hasBeenClosed) {
            if (dataSource != null) {
                wasSuccess = dataSource.close();
                dataSource = null;
            }
            // Only handlers that are DataSources are closed. Every close is attempted, and the
            // result is true only if all succeed.
            if (currentHandler != null && currentHandler instanceof DataSource) {
                wasSuccess &= ((DataSource) currentHandler).close();
                currentHandler = null;
            }
            if (finalHandler != null && finalHandler instanceof DataSource) {
                wasSuccess &= ((DataSource) finalHandler).close();
                finalHandler = null;
            }
            if (dataSourceIn != null) {
                wasSuccess &= dataSourceIn.close();
                dataSourceIn = null;
            }
            // The object map is dropped on close.
            objectMap = null;
            hasBeenClosed = true;
        }
        return wasSuccess;
    }

    /**
   * Get type method for the chart memory data source
   *
   * @return Type Type object
   * @throws InvalidDataException Could not init data source properly
   */
    public Type getType() throws InvalidDataException {
        if (hasBeenClosed) throw new InvalidDataException("ChartMemoryDataBufferDataSource:getType:" + "This data source has already been closed.");
        try {
            // dataSourceIn is set only by checkIntegrity, and the buffer is built
            // once and then reused.
            checkIntegrity();
            if (dataSource == null) dataSource = new MemoryBufferDataSource(dataSourceIn);
            return dataSource.getType();
        } catch (InvalidDataException ide) {
            close();
            throw ide;
        }
    }

    /**
   * Returns data stream for this data source
   *
   * @return DataStream Data stream object
   * @throws InvalidDataException Could not init data source properly
   */
    public DataStream getStream() throws InvalidDataException {
        if (hasBeenClosed) throw new InvalidDataException("ChartMemoryDataBufferDataSource:getStream:" + "This data source has already been closed.");
        try {
            // Must run first, so that dataSourceIn holds the finished handler before the buffer
            // wraps it.
            checkIntegrity();
            if (dataSource == null) dataSource = new MemoryBufferDataSource(dataSourceIn);
            return dataSource.getStream();
        } catch (InvalidDataException ide) {
            close();
            throw ide;
        }
    }

    /**
   * Tells whether a nested data source handler is currently being parsed.
   * @return boolean Returns true if this datasource is not closed and has a current handler.
   */
    public boolean isOpen() {
        if (hasBeenClosed) return false;
        if (currentHandler == null) return false;
        return true;
    }

    /**
   * Checks the integrity of the data source and throws exception if
   * it cannot be proved that all is ok.
   *
   * @throws InvalidDataException data source's intergrity is not valid
   */
    private void checkIntegrity() throws InvalidDataException {
        // Fails when no handler was finished, including when finalHandler is null.
        if (!(finalHandler instanceof DataSource)) throw new InvalidDataException("ChartMemoryBufferDataSource:checkIntegrity:" + "Data source (" + finalHandlerName + ") was not initialised" + " correctly."); else dataSourceIn = (DataSource) finalHandler;
    }
}
