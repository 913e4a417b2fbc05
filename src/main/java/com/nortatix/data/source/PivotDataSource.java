package com.nortatix.data.source;

import com.nortatix.core.InvalidIndexException;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NoSuchTypeException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.DataBuffer;
import com.nortatix.data.stream.DataSource;
import com.nortatix.data.stream.DataStream;
import com.nortatix.data.stream.PivotDataStream;
import com.nortatix.data.stream.SimpleDataBuffer;

import java.io.InputStream;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/*=================================================================
  P I V O T    D A T A S O U R C E

Description: 
This class is built on top of the DataSource and DataStream classes
to perform simple pivot and filter functions on streams of data.

-> This DataSource takes a DataStream as input and returns a DataStream
as output.

Assumptions:
- The input DataStream should contain data of *TupleType*.
- If the categoryLabel, seriesName or seriesValue column ids are given,
  they have to match column id's in the data tuple type.

===================================================================
*/ 

public class PivotDataSource
    implements DataSource, DataSourceConstants
{
    public static final boolean DEBUG = false; 

    public static String DEFAULTFUNCTIONNAME = "sum";

    // Arrays for minimum, maximum and step values
    public static final int MIN = 0;
    public static final int MAX = 1;
    public static final int STEP = 2;
    public static final int VALUEINDEXES = 3;

    // Data stream and a data source that can be used as data input.
    // M_dataStreamIn - user sets the data stream that is used as an input
    // to this data source.
    protected DataStream M_dataStreamIn;
    protected DataSource M_dataSourceIn;
    
    protected String M_columnIdCategoryLabel;
    protected String[] M_categoryLabelString = new String[VALUEINDEXES];
    protected DataValue[] M_categoryLabelValue = new DataValue[VALUEINDEXES];
    protected String M_formatCategoryLabel;
    protected String M_descendingCategoryLabelString;
    protected Comparator M_sortCategoryLabelComparator;
    protected Boolean M_includeNullCategoryLabel;

    protected String M_columnIdSeriesName;
    protected String[] M_seriesNameString = new String[VALUEINDEXES];
    protected DataValue[] M_seriesNameValue = new DataValue[VALUEINDEXES];
    protected String M_formatSeriesName;
    protected String M_descendingSeriesNameString;
    protected Comparator M_sortSeriesNameComparator;
    protected Boolean M_includeNullSeriesName;

    protected String M_functionString;
    protected Function M_function;
    protected String M_columnIdSeriesValue;

    // Used internally to record the column indexes.
    protected int M_categoryLabelIndex = -1;
    protected int M_seriesNameIndex = -1;
    protected int M_seriesValueIndex = -1;

    // Input data types.
    protected Type M_categoryLabelType;
    protected Type M_seriesNamesType;

    // Used internally to indicate what data source parameters are actual
    // columns (defined by user) and which ones are default columns (when the
    // user has not specified them).
    protected boolean isSeriesNamesDefined = false;
    protected boolean isCategoryLabelsDefined = false;
    protected boolean isSeriesValuesDefined = false;

    // -- used internally.
    private boolean hasBeenClosed = false;
    private DataValue readMinimumCategoryLabel = null;
    private DataValue readMaximumCategoryLabel = null;
    private boolean hasInternalStateBeenInitialized = false;
    /**
     * Maps each stepped series name to a HashMap from category label to its aggregated value; a
     * null value means no data for that series.
     */
    private TreeMap allSeriesNames = null;
    private TreeSet allCategoryLabels = null;
    private HashMap nullSeriesNameHashMap = null;
    private boolean nullCategoryLabelExists = false;
    private Type M_dataTypeIn;

    public PivotDataSource(DataStream dataStream, 
			   String columnIdCategoryLabel, String minimumCategoryLabel,
			   String maximumCategoryLabel, String stepCategoryLabel, 
			   String formatCategoryLabel,  
			   String descendingCategoryLabel, 
			   Boolean includeNullCategoryLabel, 
			   String columnIdSeriesName,
			   String minimumSeriesName, String maximumSeriesName,
			   String stepSeriesName,
			   String formatSeriesName,  
			   String descendingSeriesName, 
			   Boolean includeNullSeriesName, 
			   String columnIdSeriesValue, 
			   String function, 
			   boolean seriesNamesDefined, 
			   boolean categoryLabelsDefined, 
			   boolean seriesValuesDefined)
	throws 
	    InvalidDataException
    { 
	// A null stream is rejected at once; column ids are resolved later, in init.
	if (dataStream == null) {
	    throw new InvalidDataException("PivotDataSource:<init>:Given data " +
					   "stream was null.");
	}	
	
	M_dataStreamIn = dataStream;
	M_columnIdCategoryLabel = columnIdCategoryLabel;
	M_categoryLabelString[MIN] = minimumCategoryLabel;
	M_categoryLabelString[MAX] = maximumCategoryLabel;
	M_categoryLabelString[STEP] = stepCategoryLabel;
	M_formatCategoryLabel = formatCategoryLabel;
	M_descendingCategoryLabelString = descendingCategoryLabel;

	// A null flag means null values are left out.
	M_includeNullCategoryLabel = (includeNullCategoryLabel != null) ? 
	    includeNullCategoryLabel : new Boolean(false);

	M_columnIdSeriesName = columnIdSeriesName;
	M_seriesNameString[MIN] = minimumSeriesName;
	M_seriesNameString[MAX] = maximumSeriesName;
	M_seriesNameString[STEP] = stepSeriesName;
	M_formatSeriesName = formatSeriesName;
	M_descendingSeriesNameString = descendingSeriesName;

	M_includeNullSeriesName = (includeNullSeriesName != null) ? 
	    includeNullSeriesName : new Boolean(false);

	M_columnIdSeriesValue = columnIdSeriesValue;
	// A null or empty function name falls back to DEFAULTFUNCTIONNAME.
	M_functionString = ((function == null) || (function.length() <= 0)) ? 
                            DEFAULTFUNCTIONNAME : function;
	// -> data type is defined in the init method.
	M_dataTypeIn = null;
	
	isSeriesNamesDefined = seriesNamesDefined;
	isCategoryLabelsDefined = categoryLabelsDefined;
	isSeriesValuesDefined = seriesValuesDefined;
    }
    
    
    /**
     * Closing twice does nothing and returns true. Every close is attempted even after one returns
     * false, and every reference is cleared.
     */
    public boolean close() 
    {
	boolean wasSuccess = true;

	if (!hasBeenClosed) {
	  
	    if (M_dataStreamIn != null) {
		wasSuccess = M_dataStreamIn.close() && wasSuccess;
		M_dataStreamIn = null;
	    }

	    if (M_dataSourceIn != null) {
		wasSuccess = M_dataSourceIn.close() && wasSuccess;
		M_dataSourceIn = null;
	    }

            if (M_stream != null) {
		wasSuccess = M_stream.close() && wasSuccess;
		M_stream = null;
	    }

	    allSeriesNames = null;
	    allCategoryLabels = null;
	    nullSeriesNameHashMap = null;

	    hasBeenClosed = true;
	} 
	return wasSuccess;
    }


    /**
     * Builds a stream, which reads the input on the first call.
     */
    public Type getType()
	throws
	    InvalidDataException
    {
	if (hasBeenClosed) {
	    throw new InvalidDataException("PivotDataSource:getType:This data " +
					   "source has already been closed.");
	}

	try {
	    return getStream().getType();

	} catch(InvalidDataException ide) {
	    // A failed type lookup closes the whole source.
	    close();
	    throw ide;
	}
    }


    /*  H E L P E R   M E T H O D S */

    /* 
       - initializeInternalState
       - reads all the data to find out all possible seriesNames and 
         categoryLabels, so that the calculated internal state can be
         passed on to the streams created by getStream (the same data
         can then be read multiple times).
       - Throws InvalidDataException in case the given data is invalid.
     */
    private void initializeInternalState()
	throws
	InvalidDataException
    {	
	init();
      
	// Create data structures that the internal stream data can be stored.
	allSeriesNames = null;	
	if (M_sortSeriesNameComparator != null) {	
	    allSeriesNames = new TreeMap(M_sortSeriesNameComparator);
	}         
	else {
	    allSeriesNames = new TreeMap();
	}
	// For every categoryLabel, there's a map of seriesNames(key) to
	// Functions. This map is used for calculating the correct
	// pivot value for a data point in the input stream.
	HashMap functionMap = new HashMap();
	// The categoryLabelSet that has all the categoryLabels stored.
	allCategoryLabels = null;
	if (M_sortCategoryLabelComparator != null) {	    
	    allCategoryLabels = new TreeSet(M_sortCategoryLabelComparator);
	}
	else {
	    allCategoryLabels = new TreeSet();
	}

	// Starts at the user limits; when a limit is missing and a step is given, readDataIn widens it
	// from the stepped labels it reads.
	readMinimumCategoryLabel = 
	    (M_categoryLabelValue[MIN] != null) ? M_categoryLabelValue[MIN]:null;
	readMaximumCategoryLabel = 
	    (M_categoryLabelValue[MAX] != null) ? M_categoryLabelValue[MAX]:null;	    
	// a hash map containing categoryLabels:seriesValues when seriesName == 
	// null.
	nullSeriesNameHashMap = new HashMap();
	// Reads all data from the data stream, filters the data with regards to
	// limits given by the user.
	readDataIn(allSeriesNames, functionMap, 
		   nullSeriesNameHashMap, allCategoryLabels);
	
	// Add the user given minimum categoryLabel, and all the categoryLabel
	// steps between the minimum and maximum when a step is given. Otherwise
	// add the user given maximum categoryLabel.
	if (M_categoryLabelValue[MIN] != null) {
	    // The user minimum is always a category label, even when no row reaches it.
	    allCategoryLabels.add(M_categoryLabelValue[MIN]);
	}
	// Fills the category axis at every step from the minimum to the maximum so that empty buckets
	// still appear; with minimum 0, maximum 10 and step 5 the labels are 0, 5 and 10. Adding the
	// step must give a larger value, or the loop never passes the maximum.
	if ((M_categoryLabelValue[STEP] != null) && 
	    (readMinimumCategoryLabel != null) && 
	    (readMaximumCategoryLabel != null)) {
 	    DataValue addMissingCategoryLabel = readMinimumCategoryLabel;	    
	    while (addMissingCategoryLabel.compareTo(readMaximumCategoryLabel) <= 0) {
	  	allCategoryLabels.add(addMissingCategoryLabel);
      	        addMissingCategoryLabel = addMissingCategoryLabel.add(M_categoryLabelValue[STEP]);  
	    }
	}
	else if (M_categoryLabelValue[MAX] != null) {
	    allCategoryLabels.add(M_categoryLabelValue[MAX]);
	}
	
	// Added with a null map so that the series exists without data.
	if (M_seriesNameValue[MIN] != null) {
	    if (!allSeriesNames.containsKey(M_seriesNameValue[MIN])) {
		allSeriesNames.put(M_seriesNameValue[MIN], null);
	    }
	}
	
	// Without a user minimum or maximum, the range falls back to the smallest or largest key in the
	// map. With minimum 10, maximum 30 and step 10 it adds 10, 20 and 30. Added names get a null
	// map, meaning no data.
	if (M_seriesNameValue[STEP] != null) {	
            DataValue addMissingSeriesName = (M_seriesNameValue[MIN] != null) ?
		M_seriesNameValue[MIN] : 
		(((allSeriesNames.size() > 0)) ? ((DataValue)allSeriesNames.firstKey()).min((DataValue)allSeriesNames.lastKey()) : null);
	    DataValue rangeEnd = (M_seriesNameValue[MAX] != null) ? 
		M_seriesNameValue[MAX] : 		
		(((allSeriesNames.size() > 0)) ? ((DataValue)allSeriesNames.firstKey()).max((DataValue)allSeriesNames.lastKey()) : null);
	    if ((addMissingSeriesName != null) && (rangeEnd != null)) {
		while (addMissingSeriesName.compareTo(rangeEnd) <= 0) {
		    if (!allSeriesNames.containsKey(addMissingSeriesName)) {
			allSeriesNames.put(addMissingSeriesName, null);
		    }
		    addMissingSeriesName = 
			addMissingSeriesName.add(M_seriesNameValue[STEP]);
		}
	    }
	}
	else if (M_seriesNameValue[MAX] != null) {
	    if (!allSeriesNames.containsKey(M_seriesNameValue[MAX])) {
		allSeriesNames.put(M_seriesNameValue[MAX], null);   
	    }
	}
    }

    // A stream that is used internally. 		
    private PivotDataStream M_stream;
    
    public DataStream getStream() 
	throws
	    InvalidDataException
    {		
	if (hasBeenClosed) {
	    throw new InvalidDataException("PivotDataSource:getStream:This data " +
					   "source has already been closed.");
	}
	try {

	    // The input stream is read only once; later calls build a new PivotDataStream over the
	    // same collected maps, so the data can be read many times.
	    if (!hasInternalStateBeenInitialized) {
		initializeInternalState();
		hasInternalStateBeenInitialized = true;
	    }
	    	
	    // The value type given to the stream is a dup of the series value column type.
	    M_stream = new PivotDataStream(allSeriesNames, allCategoryLabels,
					   nullSeriesNameHashMap, 
					   new Boolean(nullCategoryLabelExists), 
					   (Type)((TupleType)
						  M_dataTypeIn).getType(M_seriesValueIndex).dup(),
                                           M_columnIdSeriesName);
	 
	} catch(InvalidDataException ide) {
	    // Any failure resets the flag and closes the source, after which every call to getStream
	    // or getType throws.
	    hasInternalStateBeenInitialized = false;
	    close();
	    throw ide;
	}
	return M_stream;
    }
    
    public String toString(String id, String dataName)
    {
	StringBuffer sb = new StringBuffer();
	
	sb.append("<pivot>\n");
		
	return sb.toString();
    }
    

    /* private methods */    
    private void readDataIn(TreeMap allSeriesNames, HashMap functionMap,  
			    HashMap nullSeriesNameHashMap, 			   
			    Set allCategoryLabels)
	throws
	    InvalidDataException
    {	
	try {
	    while(M_dataStreamIn.hasNext()) {
		DataValue tupleDataValue = M_dataStreamIn.next();
		if (tupleDataValue != null) {
		    // A data point must be a TupleData.
		    if (tupleDataValue instanceof TupleData) {
			DataValue categoryLabel = 
			    ((TupleData)tupleDataValue).getValue(M_categoryLabelIndex);
			// Rows with a null category label are dropped unless null labels are included; rows
			// that are kept set nullCategoryLabelExists below.
			if ((categoryLabel == null) && 
			    !(M_includeNullCategoryLabel.booleanValue())) {
			    //  Do not get into the resulting data stream
			    // (return back in the beginning of the while loop).
			    continue;
			}			        
			DataValue seriesName = null;
			// Without a series name column, every row goes into the null series map.
			if (isSeriesNamesDefined) {
			    seriesName = 
				((TupleData)tupleDataValue).getValue(M_seriesNameIndex);
			    // Do not get into the resulting data stream (return 
			    // back in the beginning of the while loop)
			    if ((seriesName == null) && 
				!(M_includeNullSeriesName.booleanValue())) {
				continue;
			    }			        
			} 
			else {
			    seriesName = null;
			}
			DataValue seriesValue = 
			    ((TupleData)tupleDataValue).getValue(M_seriesValueIndex);
			// If at least one of the non-null filter values is outside
			// the max / min limits given by the user.
			if (((categoryLabel != null) &&
			     ((M_categoryLabelValue[MIN] != null && 
			       M_categoryLabelValue[MIN].compareTo(categoryLabel) > 0) ||
			      (M_categoryLabelValue[MAX] != null &&
			       M_categoryLabelValue[MAX].compareTo(categoryLabel) < 0))) || 
			    ((seriesName != null) &&
			     ((M_seriesNameValue[MIN] != null && 
			       M_seriesNameValue[MIN].compareTo(seriesName) > 0) ||
			      (M_seriesNameValue[MAX] != null && 
			       M_seriesNameValue[MAX].compareTo(seriesName) < 0)))) {
			    continue;
			}
			// Category label either is or is not stepped based on the 
			//  user given level of detail value.
			DataValue steppedCategoryLabel = null;
			// If not null and the step is defined.
			if ((categoryLabel != null) && 
			    M_categoryLabelValue[STEP] != null) {
			    // With a minimum, the minimum is passed to Type.floor along with the step; without
			    // one, the value is floored by the step alone.
			    if (M_categoryLabelValue[MIN] != null) {
				steppedCategoryLabel = 
				    Type.floor(M_categoryLabelValue[MIN], 
					       M_categoryLabelValue[STEP], categoryLabel);
			    }
			    else {
				steppedCategoryLabel = 
				    categoryLabel.floor(M_categoryLabelValue[STEP]);
			    }
			}		
			else {
			    steppedCategoryLabel = categoryLabel;
			}			
			// Seriesname either is or is not stepped based on the user 
			// given level of detail value.
			DataValue steppedSeriesName = null;
			if (seriesName == null) {
			    steppedSeriesName = null;
			}
			else if (M_seriesNameValue[STEP] == null) {
			    steppedSeriesName = seriesName;
			}
			else {
			    if (M_seriesNameValue[MIN] != null) {
				steppedSeriesName = 
				    Type.floor(M_seriesNameValue[MIN], 
					       M_seriesNameValue[STEP], seriesName);
			    }
			    else {
                                DataValue tempValue = null;
				tempValue =  seriesName.floor(M_seriesNameValue[STEP]);
                                steppedSeriesName = tempValue;
			    }
			}
			
			// Add the stepped seriesName to the allSeriesNames tree map
			// if it has not been added already.
			if ((steppedSeriesName != null) && 
			    !allSeriesNames.containsKey(steppedSeriesName)) {
			    // The new series starts with a null map, which the lookup below turns into a fresh
			    // HashMap.
			    allSeriesNames.put(steppedSeriesName.dup(),null);
			}
			
			// All rows without a series name share nullSeriesNameHashMap, which is filled in
			// place; named series get their map back through the put below.
			HashMap categoryLabelsForThisSeriesName = 
			    (steppedSeriesName != null) ? 
			    (HashMap)allSeriesNames.get(steppedSeriesName) :
			    nullSeriesNameHashMap;
			if (categoryLabelsForThisSeriesName == null) {
			    //  Create a new hashmap.
			    categoryLabelsForThisSeriesName = new HashMap();
			} 
			
			// No value is calculated when the seriesValue is null.
			if (seriesValue != null) {
			    // Holds the filter values (previous value so far and
			    // the new value read from the data point in the 
			    // data stream)
			    DataBuffer[] inputValues = new SimpleDataBuffer[2];
			    // previous calculated value
			    inputValues[0] = 
				new SimpleDataBuffer((DataValue)categoryLabelsForThisSeriesName.get(steppedCategoryLabel));
			    // the data value read from the stream.
			    inputValues[1] = new SimpleDataBuffer(seriesValue);	    
			    // contains seriesNames as keys, values being their Functions.
			    HashMap categoryLabelFunctionMap = (HashMap)functionMap.get(steppedCategoryLabel);
			    if (categoryLabelFunctionMap == null) {
				categoryLabelFunctionMap = new HashMap();
				// Add the newly created map to the functionMap.
				functionMap.put(steppedCategoryLabel, categoryLabelFunctionMap);
			    }
			    // Fetch the function for this seriesName.
			    Function currentFunction = 
				(Function)categoryLabelFunctionMap.get(steppedSeriesName);
			    if (currentFunction == null) {
				currentFunction = instantiateFunction(M_functionString);
				categoryLabelFunctionMap.put(steppedSeriesName, currentFunction);
			    }
			    // Calculate the value.
			    DataBuffer calculatedData = currentFunction.evaluate(inputValues);
			    try {
				categoryLabelsForThisSeriesName.put(steppedCategoryLabel,
								    calculatedData.getData(0));
			    } 
			    catch(InvalidIndexException iiex) {
				// The error is only logged; the cell keeps its previous value and reading goes on.
				System.err.println("PivotDataSource:readDataIn: Invalid return value from function '" 
						   + M_functionString + "'. " + iiex.toString());
			    }
			}
			// The series name is stored even when its value was null, so it still appears as a
			// series.
			if (steppedSeriesName != null) {
			    // TreeMap.put keeps the key already stored and only replaces the value, so the
			    // copy made by dup above stays as the key.
			    allSeriesNames.put(steppedSeriesName, 
					       categoryLabelsForThisSeriesName);
			}
			// Add the category labels to the categoryLabelTree.
			if (steppedCategoryLabel != null) {
			    // With a step, category labels are not collected here; only the lowest and highest
			    // stepped labels are tracked, and initializeInternalState later fills in every
			    // step between them.
			    if (M_categoryLabelValue[STEP] == null) {
				allCategoryLabels.add(steppedCategoryLabel);
				allCategoryLabels.iterator();
			    } 
			    // Find the true maximum and minimum categoryLabel
			    // values of the data when they are not user defined.
			    else {
				if (M_categoryLabelValue[MIN] == null) {
				    if (steppedCategoryLabel != null) {
					readMinimumCategoryLabel = 
					    steppedCategoryLabel.min(readMinimumCategoryLabel);
				    }
				}
				if (M_categoryLabelValue[MAX] == null) {
				    if (steppedCategoryLabel != null) {
					readMaximumCategoryLabel = 
					    steppedCategoryLabel.max(readMaximumCategoryLabel);
				    }
				}
			    }
			} // if categoryLabel != null 
			else {
			    // Tells the stream that some rows had no category label.
			    nullCategoryLabelExists = true;
			}
		    }		    
		}
	    }
	}
	catch(InvalidDataException ide) {	    
	    throw ide;
	}
	catch(Exception e) {
	    throw new InvalidDataException("PivotDataSource:readDataIn:\n" + e);
	}
    }    


    private void init()
	throws 
	    InvalidDataException
    {    	  
        M_dataTypeIn = M_dataStreamIn.getType();
	if ((M_dataTypeIn == null) || 
	    !(M_dataTypeIn instanceof TupleType)) {
	    throw new InvalidDataException("PivotDataSource:init:Type of data in data stream " +
					   "is not tuple type but " +
					   ((M_dataTypeIn != null) ? M_dataTypeIn.toString() : "null"));
	}
	    
	// Figure out the column indexes and initialize the rest of internal
	// state of the data source if the user has not defined column id's
	// for the categoryLabel, seriesName or seriesValue.
	try {
		
	    // Only the exact string "true" passes false to the comparator; null or any other text
	    // passes true.
	    if ("true".equals(M_descendingSeriesNameString)) {
		M_sortSeriesNameComparator = new DataValueComparator(false);
	    } else {
		M_sortSeriesNameComparator = new DataValueComparator(true);
	    }	
	    if (!"true".equals(M_descendingCategoryLabelString)) {
		M_sortCategoryLabelComparator = new DataValueComparator(true);
	    } else {
		M_sortCategoryLabelComparator = new DataValueComparator(false);
	    }
	    // The series name index must be known before the searches below so that they can skip that
	    // column.
	    if (M_columnIdSeriesName != null) {
		M_seriesNameIndex = 
		    ((TupleType)M_dataTypeIn).getIndex(M_columnIdSeriesName);
	    }
		
	    // Find out what data columns are used for categoryLabel and 
	    // seriesValues if the user has not given them explicitly. 
	    if (M_columnIdCategoryLabel == null) {
		boolean foundMatch = false;
		// In case the user has defined an id for seriesValue.
		if (M_columnIdSeriesValue != null) {
		    // Resolved first so that the label search skips the value column.
		    M_seriesValueIndex = 
			((TupleType)M_dataTypeIn).getIndex(M_columnIdSeriesValue);
		}
		// Takes the first column, in tuple order, whose data name is "label" and that is not used
		// for series names or values.
		for (int i=0; ((i<((TupleType)M_dataTypeIn).getSize()) && (!foundMatch)); i++) {
		    if (((M_columnIdSeriesName == null) ||
			 (i != M_seriesNameIndex)) &&
			((M_columnIdSeriesValue == null) || 
			 (i != M_seriesValueIndex)))  {
			Type tempType = ((TupleType)M_dataTypeIn).getType(i);
			if ("label".equals(tempType.getDataName())) {
			    foundMatch = true;
			    M_categoryLabelIndex = i;
			    M_columnIdCategoryLabel = tempType.getID();
			}
		    }
		}
		if (!foundMatch) {
		    throw new InvalidDataException("PivotDataSource:init:" +
						   "Incoming data must contain 'label' column for categoryLabels.");
		}
	    } else {
		M_categoryLabelIndex = 
		    ((TupleType)M_dataTypeIn).getIndex(M_columnIdCategoryLabel);
	    }
	    if (M_columnIdSeriesValue == null) {		
		// An auto-detected value column always uses the default function, replacing any function
		// name given to the constructor.
		M_functionString = DEFAULTFUNCTIONNAME;
		boolean foundMatch = false;
		// Takes the first "value" column that is not the series name or category label column.
		for (int i=0; ((i<((TupleType)M_dataTypeIn).getSize()) && (!foundMatch)); i++) {
		    if (((M_columnIdSeriesName == null) ||
			 (i != M_seriesNameIndex)) &&
			(i != M_categoryLabelIndex)){
			Type tempType = ((TupleType)M_dataTypeIn).getType(i);
			if ("value".equals(tempType.getDataName())) {
			    foundMatch = true;
			    M_seriesValueIndex = i;
			    M_columnIdSeriesValue = tempType.getID();
			}
		    }
		}
		if (!foundMatch) {
		    throw new InvalidDataException("PivotDataSource:init:" +
						   "Incoming data must contain 'value' column for " +
						   "seriesValues.");
		}
	    } else {
		M_seriesValueIndex = 
		    ((TupleType)M_dataTypeIn).getIndex(M_columnIdSeriesValue);
	    }
	}
	catch (NoSuchTypeException nex) {
	    throw new InvalidDataException("PivotDataSource:init:" +
					   "Required column id was not found from data stream. : " + 
					   nex.toString());
	}
	// Formats are set on the results of dup, not on the column types of the input tuple type.
	Type categoryLabelType = 
	    (Type)((TupleType)M_dataTypeIn).getType(M_categoryLabelIndex).dup();
	Type seriesNameType = null;
	if (M_seriesNameIndex >= 0) {
	    seriesNameType = (Type)((TupleType)M_dataTypeIn).getType(M_seriesNameIndex).dup();
	}	
	if ((M_formatCategoryLabel != null) && 
	    (M_formatCategoryLabel.length() > 0)) {
	    categoryLabelType.setFormat(M_formatCategoryLabel);
	}
	if ((M_formatSeriesName != null) && 
	    (M_formatSeriesName.length() > 0) &&
	    (seriesNameType != null)) {
	    seriesNameType.setFormat(M_formatSeriesName);
	}
	// Limit strings are parsed after the format is set, and empty strings count as not given.
	// Series name limits stay unset when there is no series name column.
	for (int f = 0;f < VALUEINDEXES;f++) {
	    if ((M_categoryLabelString[f] != null) && 
		(M_categoryLabelString[f].length() > 0)) {
		M_categoryLabelValue[f] = categoryLabelType.toData(M_categoryLabelString[f]);
	    }
	    if ((seriesNameType != null)&& (M_seriesNameString[f] != null) && 
		(M_seriesNameString[f].length() > 0)) {
		M_seriesNameValue[f] = seriesNameType.toData(M_seriesNameString[f]);
	    }
	}
	// Using the function name, try to find a function from the FUNCTIONS	
	// property list. If a function is found, the object that has that class
	// name is initialized.
	try {
	    String functionClassName = (String)FUNCTIONS.get(M_functionString);
	    if (functionClassName == null) {
		throw new 
		    InvalidDataException("PivotDataSource:init: Function '" +
					 M_functionString + "' was not found from the list" +
					 "of pivot functions.");
	    }
	    // Creating one instance here makes an unknown name or class fail during init, before any
	    // data is read.
	    M_function = (Function)Class.forName(functionClassName).newInstance();
	}	catch(InvalidDataException ide) {
	    throw ide;
	} catch (Exception ex) {
	    throw new 
		InvalidDataException("PivotDataSource:init: Class for function '" +
				     M_functionString + "' was not found." + ex);
	}
    }
    
    protected Function instantiateFunction(String funcString)
	throws
	    InvalidDataException
    {
	Function returnFunction = null;
	String functionClassName = (String)FUNCTIONS.get(funcString);
	if (functionClassName == null) {
	    throw new 
		InvalidDataException("PivotDataSource: Function '" +
				     funcString + "' was not found from the list of " +
				     "pivot functions.");
	}
	try {
	    returnFunction = (Function)Class.forName(functionClassName).newInstance();
	}	
	catch (Exception ex) {
	    throw new 
		InvalidDataException("PivotDataSource:instantiateFunction:Class for function '" +
				     funcString + "' was not found." + ex);
	}
	
	return returnFunction;
    }
    
    private static final Properties FUNCTIONS = new Properties();
    private static final String FUNCTIONLIST = "com/nortatix/data/source/pivot.properties";
    
    // Loads the mapping of function names to function class names.
    static {
	try {
	    ClassLoader classLoader = PivotDataSource.class.getClassLoader();
	    InputStream inputStream = 
		classLoader.getResourceAsStream(FUNCTIONLIST);
	    try {
		FUNCTIONS.load(inputStream); 
	    } finally {
		if (inputStream != null) {
		    inputStream.close();
		}
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
}
