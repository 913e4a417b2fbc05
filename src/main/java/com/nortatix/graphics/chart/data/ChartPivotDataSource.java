/*
 * Builds a pivot chart data source from parsed configuration elements. pivotCategories,
 * pivotSeries and pivotValues elements may each appear once, and they store column ids,
 * min/max/step strings, format, ordering, null handling and the aggregation function in fields.
 * group elements go to startGroup, and any other element starts a nested data source handler made
 * by the factory, which then receives every event until its matching end tag. The first nested
 * handler is kept as the input. getStream validates it, fetches a fresh input stream, and passes
 * that stream, all stored settings and the three defined flags to a new PivotDataSource. An
 * InvalidDataException in these steps closes the whole object.
 */
package com.nortatix.graphics.chart.data;

import com.nortatix.core.Index;
import com.nortatix.core.NotFoundException;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.data.source.DataSourceConstants;
import com.nortatix.data.source.PivotDataSource;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;

import java.util.Map;

public class ChartPivotDataSource
    extends  ChartDataSource 
    implements ChartDataSourceHandler,DataSource,DataSourceConstants
{

    // DEBUG
    public static final boolean DEBUG = false;

    // Constants for tags
    //
    // ie: <group ... > -> GROUP
    
    public static final int CATEGORY_LABELS  = 0;
    /**
     * These values follow the order of TAGS, so startElement's switch sends each own tag to its
     * matching start method; reordering TAGS means renumbering them.
     */
    public static final int GROUP            = 1;
    public static final int SERIES_NAMES     = 2;
    public static final int SERIES_VALUES    = 3;

    // Valid tags that this data source handles
    public static final String TAGS[] = { 
        "pivotCategories", "group", "pivotSeries", "pivotValues" 
    };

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

    // Determines if pivot categories are defined
    private boolean isCategoryLabelsDefined = false;

    // PivotCategories parameters

    private String M_columnIdCategoryLabel = null;

    // min, max and step
    private String M_categoryLabelString[] = new String[3];
    
    /**
     * Null until pivotCategories is read; after that it is true only for an includeNull value
     * equal to "true" in any letter case.
     */
    protected Boolean M_includeNullCategoryLabel;
    /**
     * Format and descending stay null when the attribute is missing and are otherwise kept as raw
     * strings, passed unparsed to PivotDataSource.
     */
    protected String M_formatCategoryLabel;
    protected String M_descendingCategoryLabelString;
    
    // PivotSeries parameters
    
    protected String M_columnIdSeriesName;

    // min, max and step
    protected String M_seriesNameString[]= new String[3];
    
    /**
     * Filled by startSeriesNames under the same rules as the matching category fields above.
     */
    protected Boolean M_includeNullSeriesName;
    
    protected String M_formatSeriesName;
    
    protected String M_descendingSeriesNameString;
    
    // Determines which model components are fully defined
    protected boolean isSeriesNamesDefined = false; 
    /**
     * These flags, with isCategoryLabelsDefined, go to PivotDataSource; checkIntegrity also uses
     * the category and values flags to decide which column ids must be non-empty.
     */
    protected boolean isSeriesValuesDefined = false;
    
    // PivotValues parameters
    
    protected String M_columnIdSeriesValue;

    /**
     * Never null once pivotValues has been read, because an absent or empty function attribute
     * becomes PivotDataSource.DEFAULTFUNCTIONNAME.
     */
    protected String M_functionString;
    
    // Inputs for calculating
    protected DataStream M_dataStreamIn;
    /**
     * Both are set only by checkIntegrity; M_dataSourceIn is then the same object as finalHandler.
     */
    protected DataSource M_dataSourceIn;

    
    // Need to keep a reference to this object map so we can
    // pass on to inner data source handlers.
    private Map objectMap = null;

    // Closed.
    private boolean hasBeenClosed = false;


    public ChartPivotDataSource(Map   atts, 
                                Map   attributeObjects ) 
        throws InvalidDataException {

        // The element's own attributes are not read; all pivot settings come from its child
        // elements.
        this.objectMap = attributeObjects;
                
    }

    
    /**
     * Checks to see if this data source is open or closed.
     */
    public boolean isOpen() {

        // Open means a nested data source is still being parsed; endElement uses the same test on
        // its child to decide whether to forward end tags.
        if( hasBeenClosed ) {
            return( false );
        }
        if( currentHandler == null ) {
            return( false );
        }
        return( true );
        
    }

    public void characters( char chars[],
                            int start,
                            int length )
        throws InvalidDataException {

    }

    public void endElement( String name ) 
        throws InvalidDataException {

        if( hasBeenClosed ) {
            throw( new InvalidDataException(
                "ChartPivotDataSource:endElement:This data source has already been closed." ) );
        }
        
        try {
            
            // Not allowed to encounter tag for this pivot data source 
            // until the inner data source is closed.
            if( (currentHandler != null) && 
                currentHandler.isOpen() ) {
                // While the child is open it owns every end tag, including ones named like this
                // handler's own tags.
                currentHandler.endElement( name );
                return;
            }

            // Valid tag's for data sources that do not have support groups
            if ( ( name != null ) &&
                ( ChartBeanDataSource.TAGS[1].toLowerCase().equals( name.toLowerCase() )||
                  ChartCSVDataSource.TAGS[1].toLowerCase().equals( name.toLowerCase() )||
                  ChartCollectionDataSource.TAGS[1].toLowerCase().equals( name.toLowerCase() )||
                  ChartSQLDataSource.TAGS[0].toLowerCase().equals( name.toLowerCase() )||
                  ChartXPathDataSource.TAGS[0].toLowerCase().equals( name.toLowerCase() )) ) {

                // Listed inner-source end tags go to the child if one exists; otherwise a warning
                // is printed and the tag is ignored, and these names never reach the balancing
                // check below.
                if( currentHandler != null ) {
                    currentHandler.endElement( name );
                    return;
                }
                System.err.println("Warning! Sort data source does not support groups.");
                return;
            }

            // Check to see if balancing event
            if( (name != null) &&
                (name.equals( currentHandlerName ) ) ) {

                // Keep the first inner data source as the final handler
                if( !hasDataSourceBeenInitialized ) {
                    // The first inner handler is kept whatever its type. checkIntegrity rejects it
                    // later if it is not a DataSource. Any further inner source only triggers a
                    // warning and is closed and dropped.
                    this.finalHandlerName = currentHandlerName;
                    this.finalHandler = currentHandler;
                    hasDataSourceBeenInitialized = true;
                } else {
                    System.err.println("Current ChartPivotDataSource accepts only one datasource.");
                    if( currentHandler instanceof DataSource )
                        ((DataSource)currentHandler).close();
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
        }

    }

    public void startElement( String name, Map atts ) 
        throws InvalidDataException {

        if( hasBeenClosed ) {
            throw( new InvalidDataException(
                "ChartPivotDataSource:startElement:This data source has already been closed." ) );
        }

        try {
            if( currentHandler != null ) {
                // Once a child exists, every start tag, including pivot tags, belongs to it until
                // its balancing end tag clears currentHandler.
                currentHandler.startElement( name, atts );
                return;
            }

            // Must deal with our own elements:
            switch ( TAG_INDEX.index(name.toLowerCase() ) ) {

            case CATEGORY_LABELS:
                startCategoryLabels( atts );
                break; 
 
           case GROUP:
                startGroup( atts );
                break;
                
            case SERIES_NAMES:
                startSeriesNames( atts );
                break; 
 
            case SERIES_VALUES:
                startSeriesValues( atts );
                break;

            default:;
            }
        
        } catch ( NotFoundException e ) {

            // is this a data source we want?
            if( currentHandler == null ) {

                try {
                    // A name outside TAGS raises NotFoundException and starts a nested handler.
                    // Any factory failure, even an InvalidDataException, closes this object and is
                    // rethrown wrapped in a new InvalidDataException.
                    currentHandler = ChartDataSourceHandlerFactory.getInstance().createDataSourceHandler( name, atts, objectMap );
                } catch ( Exception d ) {
                    close();
                    throw( new InvalidDataException("ChartDataSourceHandlerFactory:startElement:"+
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
            throw( new InvalidDataException("ChartPivotDataSource:startElement:"+e.toString()));
        }
    }


    /**
     * Closes this chart pivot data source, resources
     * are returned, garbage collected.
     */
    public  boolean close() {

        // Each resource is closed and released on its own, and wasSuccess is the AND of their
        // results; a second call does nothing and returns true.
        boolean wasSuccess = true;
        if( !this.hasBeenClosed ) {

            // Close all.
            if( currentHandler != null && currentHandler instanceof DataSource )
                wasSuccess &= ((DataSource)currentHandler).close();
            currentHandler = null;

            if( finalHandler != null && finalHandler instanceof DataSource )
                wasSuccess &= ((DataSource)finalHandler).close();
            finalHandler = null;

            if( (inputDataStream != null ) ) {
                wasSuccess &= inputDataStream.close();
                inputDataStream = null;
            }
            
            if( (M_dataStreamIn != null)  ) {
                wasSuccess &= M_dataStreamIn.close();
                M_dataStreamIn = null;
            }
            if( M_dataSourceIn != null )  {
                wasSuccess &= M_dataSourceIn.close();
                M_dataSourceIn = null;
            }
            this.objectMap = null;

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
                "ChartPivotDataSource:getType:This data source has already been closed." ) );
        }
        
        try {

            // A new PivotDataSource is built on every call from the current settings; before
            // getStream has run, M_dataStreamIn is null, so the type comes from a source with no
            // input stream.
            this.dataSource =      new PivotDataSource(
                M_dataStreamIn,
                M_columnIdCategoryLabel,
                M_categoryLabelString[0], 
                M_categoryLabelString[1], 
                M_categoryLabelString[2], 
                M_formatCategoryLabel, 
                M_descendingCategoryLabelString, 
                M_includeNullCategoryLabel, 
                M_columnIdSeriesName, 
                M_seriesNameString[0], 
                M_seriesNameString[1], 
                M_seriesNameString[2],
                M_formatSeriesName, 
                M_descendingSeriesNameString, 
                M_includeNullSeriesName, 
                M_columnIdSeriesValue, 
                M_functionString,
                this.isSeriesNamesDefined,
                this.isCategoryLabelsDefined,
                this.isSeriesValuesDefined);
            
            return( dataSource.getType() );
            
        } catch ( InvalidDataException d ) {
            close();
            throw( d );
        }
    }
   
    private void startCategoryLabels ( Map atts ) 
        throws InvalidDataException {

        // A second pivotCategories element throws here, and startElement's handler then closes the
        // whole object.
        if( isCategoryLabelsDefined ) {
            throw( new InvalidDataException(
                "ChartPivotDataSource:startCategoryLabels:Category labels have already been defined!" ) );
        }
        
           String column = 
               (String)atts.get( ATTRIBUTES[2].toLowerCase() );

           // Only a missing column is rejected here; an empty string passes and is caught later by
           // checkIntegrity when getStream runs.
           if( column == null ) {
               throw( new InvalidDataException(
                   "ChartPivotDataSource:startCategoryLabels:Column must be set." ) );
           }
           this.M_columnIdCategoryLabel = column;
           
           // Slots 0, 1 and 2 of M_categoryLabelString receive min, max and step in that order; a
           // missing attribute leaves its slot null.
           String min =  (String)atts.get( ATTRIBUTES[18].toLowerCase() );

               if( min!= null )
               this.M_categoryLabelString[0] = min;

           String max =  (String)atts.get( ATTRIBUTES[17].toLowerCase() );
            if( max!= null )
               this.M_categoryLabelString[1] = max;

           String step =  (String)atts.get( ATTRIBUTES[36].toLowerCase() );
           if( step !=null)
            this.M_categoryLabelString[2] = step;

           String includeNull =  (String)atts.get( ATTRIBUTES[16].toLowerCase() );
           // Example: includeNull="TRUE" gives true, while "yes", "1" or no attribute gives false.
           if( (includeNull!=null)&&("true".equals(includeNull.toLowerCase()) ) )
            this.M_includeNullCategoryLabel = new Boolean(true);
           else
            this.M_includeNullCategoryLabel = new Boolean(false);

           String format =  (String)atts.get( ATTRIBUTES[5].toLowerCase() );
           if(format != null) 
            this.M_formatCategoryLabel = format;

           String descending =  (String)atts.get( ATTRIBUTES[7].toLowerCase() );
           if(descending != null) 
            this.M_descendingCategoryLabelString = descending;

           this.isCategoryLabelsDefined = true;
    }
            
    private void startSeriesNames ( Map atts ) 
        throws InvalidDataException {

        // A second pivotSeries element throws, which closes the whole object through startElement.
        if( isSeriesNamesDefined ) {
            throw( new InvalidDataException(
                "ChartPivotDataSource:startSeriesNames:Series names have already been defined!" ) );
        }
        
           String select = 
               (String)atts.get( ATTRIBUTES[2].toLowerCase() );

           // The same required column and optional settings as pivotCategories, but checkIntegrity
           // does not check this column for emptiness.
           if( select == null ) {
               throw( new InvalidDataException(
                   "ChartPivotDataSource:startSeriesNames:Column must be set." ) );
           }
           this.M_columnIdSeriesName = select;

           String min =  (String)atts.get( ATTRIBUTES[18].toLowerCase() );

            if( min!= null )
            this.M_seriesNameString[0] = min;

           String max =  (String)atts.get( ATTRIBUTES[17].toLowerCase() );
            if( max!= null )
               this.M_seriesNameString[1] = max;

           String step =  (String)atts.get( ATTRIBUTES[36].toLowerCase() );
           if( step!= null )
            this.M_seriesNameString[2] = step;

           String includeNull =  (String)atts.get( ATTRIBUTES[16].toLowerCase() );
           if( (includeNull!=null)&&("true".equals(includeNull.toLowerCase()) ) )
            this.M_includeNullSeriesName = new Boolean(true);
           else
            this.M_includeNullSeriesName = new Boolean(false);

           String format =  (String)atts.get( ATTRIBUTES[5].toLowerCase() );
           if(format != null) 
            this.M_formatSeriesName = format;

           String descending =  (String)atts.get( ATTRIBUTES[7].toLowerCase() );
           if(descending != null) 
            this.M_descendingSeriesNameString = descending;
           
           this.isSeriesNamesDefined = true;
    }
       
    private void startSeriesValues ( Map atts ) 
        throws InvalidDataException {

        if( isSeriesValuesDefined ) {
            throw( new InvalidDataException(
                "ChartPivotDataSource:startSeriesValues:Pivot categories have already been defined!" ) );
        }
        
           String select = 
               (String)atts.get( ATTRIBUTES[2].toLowerCase() );

           if( select == null ) {
               throw( new InvalidDataException(
                   "ChartPivotDataSource:startSeriesValues:Column must be set." ) );
           }
           this.M_columnIdSeriesValue = select;
        
           String function = 
               (String)atts.get( ATTRIBUTES[14].toLowerCase() );

           // function="" and a missing attribute both select the default; any other value is
           // stored as given.
           if( function == null || function.length() <= 0 ) {
               function = PivotDataSource.DEFAULTFUNCTIONNAME;
           }
           this.M_functionString = function;

           isSeriesValuesDefined = true;
           
    }

    public DataStream getStream()
        throws InvalidDataException {

            // hasBeenClosed is not tested here, but after close finalHandler is null, so
            // checkIntegrity throws InvalidDataException instead.
            try {
                // The previous PivotDataSource is closed before a new one replaces it, so each
                // call rebuilds from the current settings.
                if( dataSource != null )
                    dataSource.close();
                checkIntegrity();
                
                this.dataSource = new PivotDataSource(
                    M_dataStreamIn,
                    M_columnIdCategoryLabel,
                    M_categoryLabelString[0], 
                    M_categoryLabelString[1],
                    M_categoryLabelString[2], 
                    M_formatCategoryLabel, 
                    M_descendingCategoryLabelString, 
                    M_includeNullCategoryLabel, 
                    M_columnIdSeriesName, 
                    M_seriesNameString[0], 
                    M_seriesNameString[1], 
                    M_seriesNameString[2],
                    M_formatSeriesName, 
                    M_descendingSeriesNameString, 
                    M_includeNullSeriesName, 
                    M_columnIdSeriesValue, 
                    M_functionString,
                    this.isSeriesNamesDefined,
                    this.isCategoryLabelsDefined,
                    this.isSeriesValuesDefined);
                
                return( dataSource.getStream() );
                
            } catch( InvalidDataException ide ) {
                close();
                throw( ide );
            }
    } 
    
    private void checkIntegrity()
        throws InvalidDataException {

        if( !(this.finalHandler instanceof DataSource ) ) {
            throw( new InvalidDataException(
                "ChartPivotDataSource:checkInegrity:"+
                "Input data source ("+this.finalHandlerName+") was not initialised"+
                " correctly." ) );
        } else {
            // Any earlier input stream is closed before a new one is fetched from the kept
            // handler, so repeated getStream calls never leave an old input stream open.
            if( M_dataStreamIn != null )
                M_dataStreamIn.close();
            M_dataStreamIn = ((DataSource)this.finalHandler).getStream();
            M_dataSourceIn = ((DataSource)this.finalHandler);
           
            // A null stream is rejected here rather than passed into PivotDataSource.
            if( M_dataStreamIn == null ) {
                throw( new InvalidDataException(
                    "ChartPivotDataSource:checkInegrity:Given data stream was null." ) );
            }

            // Selects must be given for the defined components
            if( (isCategoryLabelsDefined) )
                if( M_columnIdCategoryLabel == null || M_columnIdCategoryLabel.length() == 0)
                    throw( new InvalidDataException(
                        "ChartPivotDataSource:checkInegrity:Errornous xml configuration:Select for pivot categories was empty or not given." ) );

            // Only the category and value column ids are checked, and only for components that
            // were declared. Example: <pivotValues column=""> passes startSeriesValues but fails
            // this check.
            if( (isSeriesValuesDefined) )
                if  (M_columnIdSeriesValue == null || M_columnIdSeriesValue.length() == 0 )
                    throw( new InvalidDataException(
                        "ChartPivotDataSource:checkInegrity:Errornous xml configuration:Select for series values was empty or not given." ) );

        }

    }
    

}
