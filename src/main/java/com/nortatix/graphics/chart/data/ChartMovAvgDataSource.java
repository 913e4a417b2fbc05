/*
 * Builds a moving-average chart data source from parsed configuration elements. The constructor
 * reads the kind of average and the period from the element's attributes. startElement and
 * endElement then receive the events for the element's body: movAvgColumn elements add output
 * column types, and one nested data source element becomes a child handler made by the factory.
 * Every event between the child's start and end tags is forwarded to that child. When the child's
 * end tag arrives, the first child that is a DataSource is kept as the input; getStream later asks
 * it for a stream and feeds that stream, with the stored settings, to a new MovAvgDataSource. A
 * failure in these steps closes the whole object, after which startElement, endElement, getType
 * and getStream throw.
 */
package com.nortatix.graphics.chart.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.source.DataSourceConstants;
import com.nortatix.data.source.MovAvgDataSource;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.util.Map;

public class ChartMovAvgDataSource
    extends  ChartDataSource 
    implements ChartDataSourceHandler,DataSource,DataSourceConstants
{

    // DEBUG
    public static final boolean DEBUG = false;

    // Constants for tags
    //
    // ie: <group ... > -> GROUP
    //     <movAvgColumn ... > -> MOVAVG_COLUMN
    
    public static final int GROUP                         = 0;
    /**
     * GROUP and MOVAVG_COLUMN follow the order of TAGS, group first and movAvgColumn second,
     * because startElement's switch compares what TAG_INDEX returns against these values;
     * reordering TAGS means renumbering them.
     */
    public final  int MOVAVG_COLUMN                       = 1;

    // Valid tags that this data source handles
    public static final String TAGS[] = { "group","movAvgColumn" };

    // Index for finding tags
    public static final Index TAG_INDEX =
        new Index( TAGS, 0, true );

    // Valid attributes that this data source handles
    public static final Index ATTRIBUTE_INDEX =
        new Index( ATTRIBUTES, 0, true );

    // Child data source (is expected to contain one, but not necessarily)
    private ChartDataSourceHandler currentHandler;

    // Last handlers name 
    private String currentHandlerName;

    // Store the final handler
    private ChartDataSourceHandler finalHandler;

    // Element name of the final handler
    private String finalHandlerName;  

    // Did the data source init correctly?
    private boolean hasDataSourceBeenInitialized = false;

    private DataStream inputDataStream = null;

    // Model parameters
    private boolean isExponential     = false;
    /**
     * Stays 5 when no period attribute is given; the constructor only stores values of at least 1.
     */
    private int     period            = 5;
    /**
     * Set by the first movAvgColumn element and passed unchanged to MovAvgDataSource.
     */
    private boolean isMovAvgColumnDefined = false;

    // Inputs for calculating
    private DataStream dataStreamIn = null;
    /**
     * Both inputs stay null until checkIntegrity fills them from the kept child during getStream,
     * so getType called before getStream builds its MovAvgDataSource with null inputs.
     */
    private DataSource dataSourceIn = null;
    
    // Need to keep a reference to this object map so we can
    // pass on to inner data source handlers.
    private Map objectMap = null;

    // Closed.
    private boolean hasBeenClosed = false;


    public ChartMovAvgDataSource(Map   atts, 
                                     Map   attObjects ) 
        throws InvalidDataException {

        objectMap = attObjects;

        try {

            // Model
            
            // Type of MovAvg calculation
            // Default is simple MovAvg
            String type = (String)atts.get(ATTRIBUTES[0].toLowerCase()); 
            // The type value is compared case-insensitively, so "Exponential" also selects the
            // exponential average; any other value, or no attribute, keeps the simple average.
            if ( ( type != null ) && ( "exponential".equals( type.toLowerCase() ) ) )
                isExponential = true;
            
            // Period of the MovAvg calculation
            // must be greater than 0
            String periodStr = (String)atts.get(ATTRIBUTES[25].toLowerCase());
            int periodValue = 5;

            // Example: period="3" stores 3; "0" or "-2" fails the range check and "3.5" or "abc"
            // fails parsing, both ending in InvalidDataException; a missing attribute keeps 5.
            if( periodStr != null ) {
                try{
                    periodValue = Integer.parseInt( periodStr );
                    
                    if( periodValue < 1 ) {
                          throw( new InvalidDataException(
                              "ChartMovAvgDataSource:<init>: "+
                              "The value of the period attribute must be a positive integer, not: '"+
                              periodStr+"'") );
                    }
                } catch ( NumberFormatException d ) {
                    throw( new InvalidDataException(
                        "ChartMovAvgDataSource:<init>: "+
                        "Could not parse the period attribute of: '"+
                        periodStr+"'") );
                }
            }
            this.period = periodValue;

        } catch ( InvalidDataException ide ) {
            // Closing on failure marks the object closed, so even if the caller ignores the
            // exception no further events are accepted.
            close();
            throw( ide );
        } catch ( Exception e ) {
            // Runtime failures, such as a ClassCastException when an attribute value is not a
            // String, are wrapped so callers only see InvalidDataException.
            close();
            throw( new InvalidDataException(
                "ChartMovAvgDataSource:<init>:"+e ) );
        }    
        
    }


    /**
     * Text content is ignored; all configuration comes from attributes.
     */
    public void characters( char chars[],
                            int start,
                            int length )
        throws InvalidDataException {

    }

    public void endElement( String name ) 
        throws InvalidDataException {

        if( hasBeenClosed ) {
            throw( new InvalidDataException(
                "ChartMovDataSource:endElement:This data source has already been closed." ) );
        }
        
        try {
            
            // Not allowed to encounter tag for this movAvg data source 
            // until the inner data source is closed.
            if( (currentHandler != null) && 
                currentHandler.isOpen() ) {
                // While the child is still open it owns every end tag, including ones that share a
                // name with this handler's own tags.
                currentHandler.endElement( name );
                return;
            }

            // Valid tag's for data sources that do not have support groups
            if ( ( name != null ) &&
                ( TAGS[GROUP].toLowerCase().equals( name.toLowerCase() )||
                  ChartBeanDataSource.TAGS[1].toLowerCase().equals( name.toLowerCase() )||
                  ChartCSVDataSource.TAGS[1].toLowerCase().equals( name.toLowerCase() )||
                  ChartCollectionDataSource.TAGS[1].toLowerCase().equals( name.toLowerCase() )||
                  ChartSQLDataSource.TAGS[0].toLowerCase().equals( name.toLowerCase() )||
                  ChartXPathDataSource.TAGS[0].toLowerCase().equals( name.toLowerCase() )) ) {

                // End tags named group or one of the listed inner-source tags go to the child if
                // there is one and are otherwise dropped; such names return here and never reach
                // the balancing check below.
                if( currentHandler != null ) {
                    currentHandler.endElement( name );
                    return;
                }
                return;
            }

        // Check to see if balancing event
        if( (name != null) &&
            (name.equals( currentHandlerName ) ) ) {

                // Keep the first valid data source as the final handler
                if( currentHandler instanceof DataSource ) {                        
                    // Only the first DataSource child becomes the input. A later one is closed at
                    // once so it holds nothing open, and a child that is not a DataSource is only
                    // reported and dropped.
                    if( !hasDataSourceBeenInitialized ) {
                        this.finalHandlerName = currentHandlerName;
                        this.finalHandler = currentHandler;
                        hasDataSourceBeenInitialized = true;
                    } else {
                        ((DataSource)currentHandler).close();
                    }
                } else {
                    System.err.println("Current MovAvgDataSource accepts only one datasource.");
                }

                // Finished handling inner data source
                currentHandlerName = null;
                // Clearing both fields makes isOpen return false and lets the next unknown start
                // tag create a new child.
                currentHandler     = null;
            }
        } catch ( InvalidDataException ide ) {
            close();
            throw( ide );
        } catch ( Exception e ) {
            close();
            throw( new InvalidDataException(
                "ChartMovAvgDataSource:endElement" + e  ) );
        }

    }

    public void startElement( String name, Map atts ) 
        throws InvalidDataException {

        if( hasBeenClosed ) {
            throw( new InvalidDataException(
                "ChartMovDataSource:startElement:This data source has already been closed." ) );
        }

        try {
            if( currentHandler != null ) {
                // Once a child exists, every start tag, even movAvgColumn or group, belongs to it
                // until its balancing end tag clears currentHandler.
                currentHandler.startElement( name, atts);
                return;
            }

            // Must deal with our own elements:
            switch ( TAG_INDEX.index(name.toLowerCase() ) ) {

            case MOVAVG_COLUMN:
                startMovAvgColumn( atts );
                break;   
 
           case GROUP:
                // A group element only logs a warning; its attributes are not read.
                System.err.println("Warning! MovAvgDataSource does not support groups.");
                break;
            default:;
            }
        
        } catch ( NotFoundException e ) {

            // is this a data source we want?
            if( currentHandler == null ) {

                try {
                    // A name outside TAGS raises NotFoundException and is taken as the start of a
                    // nested data source; objectMap is handed on so the child sees the same
                    // attribute objects.
                    currentHandler = ChartDataSourceHandlerFactory.getInstance().createDataSourceHandler( name, atts, objectMap );
                } catch ( InvalidDataException ide ) {
                    close();
                    throw( ide );
                } catch ( Exception d ) {
                    close();
                    throw( new InvalidDataException("ChartMovAvgDataSource:startElement:"+
                                "Could not initialise data source with element ("+name+").\n"+d  ) );
                }
                // The name is kept exactly as given, and endElement compares it case-sensitively
                // to recognise the balancing end tag.
                currentHandlerName = name;
            } else {
                currentHandler.startElement( name, atts );
            }
        } catch ( InvalidDataException ide ) {
            close();
            throw( ide );
        } catch ( Exception e ) {
            close();
            throw( new InvalidDataException("ChartMovAvgDataSource:startElement"+e.toString()));
        }
    }

    /**
     * Closes this chart movAvg data source, resources
     * are returned, garbage collected.
     */
    public  boolean close() {
        // Each resource is closed and released on its own, and wasSuccess is the AND of their
        // results, so one false result makes the call return false; a second call does nothing and
        // returns true.
        boolean wasSuccess = true;
        if( !this.hasBeenClosed ) {

            // Close all.
            if( currentHandler != null && currentHandler instanceof DataSource )
                wasSuccess &= ((DataSource)currentHandler).close();
            currentHandler = null;

            if( finalHandler != null && finalHandler instanceof DataSource )
                wasSuccess &= ((DataSource)finalHandler).close();
            finalHandler = null;

            if( inputDataStream != null ) 
                wasSuccess &= ((DataSource)inputDataStream).close();
            inputDataStream = null;
            
            if( dataStreamIn != null ) {
                System.err.println("dataStream in class is:"+dataStreamIn.getClass().getName());
                wasSuccess &= dataStreamIn.close();
            } 
                dataStreamIn = null;
            
            if( dataSourceIn != null ) 
                wasSuccess &= dataSourceIn.close();
            dataSourceIn = null;

            objectMap = null;

            // dataSource holds the MovAvgDataSource built by getType or getStream.
            if( dataSource != null ) {
                wasSuccess &= dataSource.close();
                dataSource = null;
            }
            this.hasBeenClosed = true;
        }

        return( wasSuccess );
    }

    /**
     * Returns the type of data source
     */
    public Type getType()
        throws InvalidDataException {

        if( hasBeenClosed ) {
            throw( new InvalidDataException(
                "ChartMovDataSource:getType:This data source has already been closed." ) );
        }

        try {
            // Built lazily on the first call and reused afterwards; getStream replaces it with a
            // fresh instance.
            if( dataSource == null ) {
                dataSource = new MovAvgDataSource( 
                    super.getTypesList(), 
                    this.isMovAvgColumnDefined,
                    this.dataStreamIn, 
                    this.dataSourceIn, 
                    this.isExponential, 
                    this.period
                    );
            }

            return( dataSource.getType() );

        } catch ( InvalidDataException ide ) {

            close();
            throw( ide );
        }
    }

  /**
   * <p>Initialises the moving average column
   */    
   private void startMovAvgColumn( Map atts ) 
       throws InvalidDataException {

       // column is required, while id, name and type are optional and go to constructType; each
       // movAvgColumn element appends one more column type.
       String column = (String)atts.get( ATTRIBUTES[2].toLowerCase() );

       if( column == null ) {
           throw( new InvalidDataException(
               "ChartMovAvgDataSource:startMovAvgColumn:Column must be set." ) );
       }

       String id = (String)atts.get( ATTRIBUTES[15].toLowerCase() );
       String name = (String)atts.get( ATTRIBUTES[19].toLowerCase() );
       String type = (String)atts.get( ATTRIBUTES[37].toLowerCase() );

       isMovAvgColumnDefined = true;
       
       Type returnType = constructType( column, name, type, null, null, id );

       this.addColumnType( returnType );
   }

    /**
     * Returns a stream containing data for this chart movAvg
     * data source.
     */
   public DataStream getStream()
       throws InvalidDataException {

       if( hasBeenClosed ) {
           throw( new InvalidDataException(
               "ChartMovAvgDataSource:getStream:This data source has already been closed." ) );
       }
        
       try {
           // checkIntegrity pulls a new stream from the kept child on every call, so each
           // getStream builds its average over a freshly obtained input stream.
           checkIntegrity();

           dataSource = new  MovAvgDataSource( 
               super.getTypesList(), 
               this.isMovAvgColumnDefined,
               this.dataStreamIn, 
               this.dataSourceIn, 
               this.isExponential, 
               this.period
               ); 

           return( dataSource.getStream() );

       } catch ( InvalidDataException ide ) {
           close();
           throw( ide );
       }
   }

    /**
     * Checks to see if this data source is open or closed.
     */
    public boolean isOpen() {
        // Open means a nested data source is still being parsed; endElement uses the same test on
        // its own child to decide whether to forward end tags.
        if( hasBeenClosed ) {
            return( false );
        }
        if( currentHandler == null ) {
            return( false );
        }
        return( true );
    }


    private void checkIntegrity()
        throws InvalidDataException {

        // instanceof is also false for null, so a body with no nested data source, or whose only
        // child was not a DataSource, is rejected here; finalHandlerName is then null in the
        // message.
        if( !(this.finalHandler instanceof DataSource ) ) {
            throw( new InvalidDataException(
                "ChartMovAvgDataSource:checkIntegrity:"+
                "Input data source ("+this.finalHandlerName+") was not initialised"+
                " correctly." ) );
        } else {
            this.dataStreamIn = ((DataSource)this.finalHandler).getStream();
            this.dataSourceIn = ((DataSource)this.finalHandler);
        }

    }

}
