package com.nortatix.graphics;

import com.nortatix.core.Strings;
import com.nortatix.data.AutoType;
import com.nortatix.data.DataValue;
import com.nortatix.data.FloatData;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.SimpleNumberValue;
import com.nortatix.data.Type;

import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Combines an ordered collection (map) of position-value
 * pairs into a new value such that positions in the collection
 * can be interpolated somehow.  Intended for customizing
 * the appearance of the value as an object in the application.
 */
public abstract class AbstractScale extends Type {
    
    /**
     * No mode.  Used at endpoints.
     */
    public static final String MODE_NONE = "none";

    /**
     * Constant for linear scale mode. Label is <code>linear</code>
     */
    public static final String MODE_LINEAR = "linear";

    //
    // Constants for scale fields.
    //
    protected static String[] SCALEFIELDNAMES = 
        new String[] { "count",
                       "max", "maxPercent",
                       "min", "minPercent",
                       "totalCount" };

    /**
     * These indices select names from SCALEFIELDNAMES and must match its order.
     */
    protected static final int COUNT = 0;
    protected static final int MAX = 1;
    protected static final int MAXPERCENT = 2;
    protected static final int MIN = 3;
    protected static final int MINPERCENT = 4;
    protected static final int TOTALCOUNT = 5;

   // Entities for the XML strings.
   private static final String INTERPOLATIONMODE = "interpolationMode";
   private static final String POSITION = "position";
   private static final String POSITIONTYPE = "positionType";
   /**
    * Compared with a point's positionType ignoring case in init.
    */
   private static final String PERCENT = "percent";
   private static final String LEGENDFORMAT = "legendFormat";
   
   /**
    * Matched against position strings ignoring case in init.
    */
   private static final String AFTERXML = "AFTER";
   private static final String MAXXML = "MAX";
   private static final String MINXML = "MIN";

   // Tag names for the XML strings.
   private static final String POINT = "Point";
   private static final String SCALE = "Scale";

    /**
     * Type of data as toData() creates
     */
    protected Type M_dataType;

    /**
     * Mode of interpolation for points
     */
    protected String M_defaultMode;
    
    /**
     * Additional values that are calculated from the data given
     * for the scaling point *infinity*.
     */
    protected Map M_infinityAdditionalValues;

    /**
     * Points in an axis section lying over the last section of the axis.
     */
    protected ScalingPoint M_infinityPoint;

    /**
     * Additional values that are calculated from the data given
     * Holds DataValue (T) keys to Maps (F(T)-> Objects) of values that pertain 
     * to this key. I.e. The SCALEFIELDNAMES can be used to access the Objects 
     * that are mapped to the keys in the F-domain.
     */
    protected Map M_additionalValues;

    /**
    * Points for scale represented internally as a sorted map.
    * The keys here are DataValue.
    */
    protected SortedMap M_points;

    /**
    * Points for scale represented internally as a hashmap.
    * The keys here are Strings as read from the source file.
     * The data types such as the type of position are stored
     * internally to objects of class ScalingPoint (see below)
    */
    protected Map M_stringPoints = new HashMap();

    /**
     * Default legend format of the scale.
     */
    protected String M_legendFormat;

    //Constructors

    /**
     * Copy constructor.
     */
    public AbstractScale(AbstractScale as) {
        super(as);
        if(as != null) {
            M_dataType = (Type)as.M_dataType.dup();
            M_defaultMode = as.M_defaultMode != null ?
                new String(as.M_defaultMode) : null;
            M_legendFormat = as.M_legendFormat != null ?
                new String(as.M_legendFormat) : null;
            if(as.M_infinityPoint != null) {
                M_infinityPoint = new ScalingPoint(as.M_infinityPoint);
            }
            // The ScalingPoint objects in both point maps are shared with the source, not copied,
            // while the AFTER point is copied. The statistics maps are not copied and stay null
            // until init runs.
            Set s = as.M_stringPoints.keySet();
            if(s != null) {
                Iterator i = s.iterator();
                while(i.hasNext()){
                    String k = (String)i.next();
                    M_stringPoints.put(k,as.M_stringPoints.get(k));
                }
            }
            if(as.M_points != null) {
                M_points = new TreeMap();
                Set st = as.M_points.keySet();
                if(st != null) {
                    Iterator i = st.iterator();
                    while(i.hasNext()){
                        DataValue k = (DataValue)i.next();
                        M_points.put(k,as.M_points.get(k));
                    }
                }
            }
        }
    }
        
    /**
     * Constructor with a type, default mode, and a legend format.
     */
    public AbstractScale(Type dataType,
                         String defaultMode,
                         String legendFormat) {
        super(dataType);
        M_dataType = dataType;
        M_defaultMode = defaultMode;
        M_legendFormat = legendFormat;
    }

    // Methods
    
    /**
     * The scale is read into string points. Later at init() the
     * scale points are interpreted.
     * Add a point with values already separated as strings.
     * @param positionStr Position coordinate as a string.
     * @param valueStr Value on the point, i.e., the actual scaled value
     * @param minValueStr Minimum value to use in interpolation, if present.
     * Null if not, meaning that "from beginning" is assumed.
     * @param mode Mode of interpolation, e.g. "linear"
     * @param positionType Indicates type of position, e.g. "percent".
     * @param legendFormat The free form formatting for the Legend.
     * @exception InvalidDataException if <code>valueStr</code> didn't
     * comply with <code>M_dataType</code>
     */
    public void addPoint(String positionStr,
                         String valueStr,
                         String minValueStr,
                         String mode,
                         String positionType,
                         String legendFormat)
                          throws InvalidDataException {
        // Values may be None or Auto type...
        if(M_dataType == null) {
            // The type is chosen on first use, so points can be added to a scale constructed
            // without one.
            M_dataType = new AutoType();
        }

        // Actually parse the value data (can throw an exception):
        DataValue value = (DataValue)M_dataType.toData(valueStr);
        // Both values are parsed before anything is stored, so a parse failure leaves the scale
        // unchanged. A repeated position string replaces the earlier point. Position strings are
        // interpreted only in init.
        DataValue minValue = (minValueStr != null) ?
            (DataValue)M_dataType.toData(minValueStr) : null;

        // Copy origin records:
        M_stringPoints.put(positionStr,
                           (new ScalingPoint(value, minValue, mode, 
                                             positionType, legendFormat)));
    }

    /**
     * Add a point with values already separated.
     * @param position Position coordinate.
     * @param value Value on the point, i.e., the actual scaled value
     * @param minValue Minimum value to use in interpolation, if present.
     * Null if not, meaning that "from beginning" is assumed.
     * @param mode Mode of interpolation, e.g. "linear"
     * @param positionType Indicates type of position, e.g. "percent".
     * @param legendFormat The free form formatting for the Legend.
     */
    public void addPoint(DataValue position,
                         DataValue value,
                         DataValue minValue,
                         String mode,
                         String positionType,
                         String legendFormat) {
        // Check if points already exists:
        if(M_points == null) {
            // Points added here go only into M_points. init rebuilds M_points from the string
            // points and drops them, and toString does not write them.
            M_points = new TreeMap();
        }
        // Copy records:
        M_points.put(position,
                     (new ScalingPoint(value, minValue, mode, 
                                       positionType, legendFormat)));
    }

    /**
     * Return the endpoint statistics object
     */
    public Map getAdditionalValues() {
        return M_additionalValues;
    }

    /**
     * Return the endpoint statistics object
     */
    public Map getInfinityAdditionalValues() {
        return M_infinityAdditionalValues;
    }

    /**
     * Points in an axis section lying over the last section of the axis.
     */
    public ScalingPoint getInfinityPoint() {
        return M_infinityPoint;
    }

    /**
     * Getter for the infinity point legend format.
     */
    public String getInfinityPointLegendFormat() {
        if(M_infinityPoint != null) {
            return M_infinityPoint.getLegendFormat();
        }
        else {
            return null;
        }
    }
    
    /**
     * Get the default mode
     * @return Mode, e.g. "linear"
     */
    public String getDefaultInterpolationMode() {
        return M_defaultMode;
    }
    
    /**
     * Get the mode of interpolation for a point
     * @param key Scale point
     * @return Mode, e.g. "linear"
     */
    public String getInterpolationMode(DataValue key) {
        if(M_points != null && key != null) {
            ScalingPoint sp = (ScalingPoint) M_points.get(key);
            if(sp != null) {
                // Returns only the point's own mode, null when unset; the scale default is not
                // applied here.
                return (String) sp.mode;
            }
        }
        return null;
    }
    
    /**
     * Get the the default legend format.
     * @return Legend format as free formed string.
     */
    public String getLegendFormat() {
        return M_legendFormat;
    }
    
    /**
     * Get the legend format for a point
     * @param key Scale point
     * @return Legend format as free formed string.
     */
    public String getPointLegendFormat(DataValue key) {
        if(M_points != null && key != null) {
            ScalingPoint sp = (ScalingPoint) M_points.get(key);
            if(sp != null) {
                return (String) sp.legendFormat;
            }
        }
        return null;
    }
    
   /**
    * Get a list of points that define the scale point positions by looking
    * at the keys of the sorted map M_points.
    * @param descending Tells if the positions should be in
    * a descending order order.
    * @return The list of scale point positions.
    */
    public List getPoints(boolean descending) {
        List ret = new ArrayList();
        
        if(M_points != null) {
            Set keySet = M_points.keySet();
            Iterator it = keySet.iterator();
            while(it.hasNext()) {
                // Keys come out ascending from the sorted map. The returned list is a fresh copy
                // that the caller may modify.
                ret.add(it.next());
            }
            if(descending) {
                Collections.reverse(ret);
            }
        }
        return ret;
    }
    
    /**
     * Applies interpolation to map <code>value</code>
     * @param value Input value from application domain
     * @return Output value in display domain
     * @exception InvalidDataException if scale not interpolatable
     */
    public DataValue getScaledValue(DataValue value)
        throws InvalidDataException
    {
        /* Extract the tail map of points, i.e. only those that are after
           the value (or at the value): */
        SortedMap tail = null;
        // Null pointer checking:
        if(M_points != null) {
            // tailMap includes a point at exactly value, so a value sitting on a point belongs to
            // that point's section. value must not be null, since the sorted map compares it
            // against its keys.
            tail = M_points.tailMap(value);
        }
        /* If the tail contains points, the value lies at or before the
           greatest axis point. Otherwise the value is to the right of the 
           greatest point: */
        if(tail != null && !tail.isEmpty()) {        
            /* Picking up the value corresponding to the next point value is
               simple: */
            DataValue nextPos = (DataValue) tail.firstKey();
            // Interpolation runs between the next point's own minValue and value, not between the
            // previous point's value and this one. The previous point only supplies the position
            // that fixes the fraction. It happens only when the mode is linear, a point lies
            // strictly before value, and the next point has a minValue. Otherwise the next point's
            // value is returned as a step.
            ScalingPoint nextPoint = (ScalingPoint) tail.get(nextPos);
            /* Get the interpolation type from the ScalingPoint object: */
            String mode = nextPoint.mode;
            // A null point mode falls back to the scale default. If both are null, the linear test
            // below fails and the section acts as a step.
            if(mode == null) {
                mode = M_defaultMode; /* No mode set for the point: */
            }            
            /* Only linear scaling is supported here; the positions are
               deinterpolated and the values interpolated by the subclass.
            */
            if((!MODE_LINEAR.equalsIgnoreCase(mode)) ||
               /* If there is no previous point, simply return the
                  current scaled value: */
               ((tail = M_points.headMap(value)) == null) ||
               tail.isEmpty() ||
               (/* Get the min value from the point: */
                nextPoint.minValue == null)) {
                /* If not applicable return "Next" scaled value:*/
                return nextPoint.value;
            }
            /* If a minimum parameter was set:
               Extract previous position: */
            DataValue prevPos = (DataValue) tail.lastKey();
            /* Compute interpolation fraction of present coordinate
               relative to next and prev coordinate: */
            double s = value.deinterpolate(prevPos,nextPos);
            /* Delegate this to the abstract method: */
            DataValue ret = getDeinterpolatedValue(s,
                                                   nextPoint.minValue,
                                                   nextPoint.value);
            /* Get ready for return: */
            return ret;
        }
        else {
            /* The tail contained no elements, so the infinity point's
               value is used. If there is no infinity point, null is
               returned.
            */
            if(M_infinityPoint != null) {
                // Values greater than every point fall to the AFTER point. Without one they map to
                // null, as does every value when the scale has no points.
                return M_infinityPoint.value;
            }
            else {
                return null;
            }
        }
    }

    /**
     * Get a list of points that define the scale using the string positions.
     * @return The list of scale point positions. (Strings).
     */
    public List getStringPoints()
    {
        List ret = new ArrayList();
        Set keySet = M_stringPoints.keySet();
        Iterator it = keySet.iterator();
        while(it.hasNext()) {
            // Order follows the HashMap and is unspecified.
            ret.add(it.next());
        }
        return ret;
    }
    
    /**
     * Get value for a point
     * @param key Scale point
     * @return DataValue[2], value and min-value (having nulls if not found)
     */
    public DataValue[] getValues(DataValue key)
    {
        DataValue[] ret = new DataValue[2];
        if(M_points != null) {
            // key must not be null, since the sorted map compares it against its keys. The array
            // always has two slots.
            ScalingPoint sp = (ScalingPoint) M_points.get(key);
            if(sp != null) {
                ret[0] = sp.value;
                ret[1] = sp.minValue;
            }
        }
        return ret;
    }

   // Init methods and related methods.
    /**
     * Initialize the scale so that it becomes usable, no Auto types etc.
     * @param min The minimum value to use. If present, and the points
     * don't have positions below it, creates a new element for "min".
     * @param max The maximum value to use. If present, and the points
     * don't have positions at or above it, creates a new element for "max".
     * @param valueList The list of values (DataValues) that are sorted in 
     * an increasing order.
     * @exception Throws an invalid data exception in case of problems.
     */
    public void init(DataValue min, DataValue max, List valueList)
        throws InvalidDataException {
        // Can't do much if the minimum value is null. Not even create
        // a new TreeMap to M_points.
        if(min != null) {
            // The type has changed now
            Type type = (Type) min.getType();
            // Recreate the points using the types defined in "this".
            M_points = new TreeMap();
            // This is the size of the value list.
            int valueListSize = valueList != null ? valueList.size() : 0;
            // Save a temporary copy of possible min and max point
            // info, then add at the end.
            ScalingPoint minSP = null;
            ScalingPoint maxSP = null;
            // Populate the points using the string values.
            Iterator it = M_stringPoints.keySet().iterator();
            // Only reached with a non-null min; with a null min, init leaves every field
            // untouched. Points are rebuilt from M_stringPoints alone, so points added through
            // addPoint(DataValue, ...) are dropped here. The keys MIN, MAX and AFTER are matched
            // ignoring case.
            while(it.hasNext()) {
                String posStr = (String) it.next();
                ScalingPoint sp = (ScalingPoint) M_stringPoints.get(posStr);
                // Check for "MIN", "MAX", and "AFTER" positions:
                if(MINXML.equalsIgnoreCase(posStr)) {
                    // MIN and MAX are held back until all other positions are placed, because
                    // whether they are added depends on those positions. If several keys match
                    // ignoring case, the last one iterated wins.
                    minSP = sp;
                }
                else if(MAXXML.equalsIgnoreCase(posStr)) {
                    maxSP = sp;
                }
                // We're not going to put this point to the infinity
                // with other points.
                else if(AFTERXML.equalsIgnoreCase(posStr)) {
                    // Let's just make a copy of the right point.
                    M_infinityPoint = new ScalingPoint(sp);
                }
                // Percent positions are mapped to values in the value list.
                else if(PERCENT.equalsIgnoreCase(sp.positionType)) {
                    // Percent positions must parse to a SimpleNumberValue of min's type, and a
                    // value list must be given. Otherwise the point is dropped without a warning.
                    // The number is taken as its intValue.
                    DataValue positionDataValue = type.toData(posStr);
                    if(positionDataValue != null &&
                      positionDataValue instanceof SimpleNumberValue &&
                      valueList != null) {
                        int positionValue = ((SimpleNumberValue)
                                             positionDataValue).intValue();
                        if(positionValue > 0 &&
                          positionValue <= 100 &&
                          valueListSize > 0) {
                            // Percent positions select a value from the list, not a numeric
                            // position. Example with 10 values: 25 gives floor(2.5) = 2, stepped
                            // down to index 1, and 100 gives 10, stepped down to the last index 9.
                            // Positions outside 1 to 100 are ignored.
                            int valueIndex = (int) Math.floor(positionValue /
                                                              100.0 *
                                                              valueListSize);
                            // The resulting index is one less to point
                            // at the last value within the percentage.
                            if(valueIndex > 0) {
                                valueIndex--;
                            }
                            // Two percent positions landing on the same value leave a single
                            // point, the one put last in the iteration order of M_stringPoints.
                            M_points.put((DataValue) valueList.get(valueIndex),
                                         sp);
                        }
                    }

                }
                else {
                    // If toData throws an exception, a warning is printed
                    // and the position is ignored.
                    try {
                        // Positions the type cannot parse are skipped with a warning instead of
                        // failing init.
                        M_points.put(type.toData(posStr),
                                     sp);
                    }
                    catch(Exception e) {
                        System.err.println("AbstractScale: init: " +
                                "Warning: position '" + posStr + 
                                "' in a scale was not recognized. " +
                                "Position is ignored.");
                    }
                }
            }
            // Add the "min" point from a position indicator "min"
            // in case there are no points below the minimum.
            if(minSP != null && min != null) {
                // headMap excludes min itself, so a point sitting exactly at min does not prevent
                // this. The MIN point then replaces that point.
                SortedMap head = M_points.headMap(min);
                if(head == null || head.size() == 0) {
                    M_points.put(min, minSP);
                }
            }
            // Add the "max" point in case there are no points
            // at or above the maximum.
            if(maxSP != null && max != null) {
                // tailMap includes max, so any point at or above max suppresses the MAX point.
                SortedMap tail = M_points.tailMap(max);
                if(tail == null || tail.size() == 0) {
                    M_points.put(max, maxSP);
                }
            }

            // Now when we've added complete set of points, check the
            // statistics values for the real points.
            M_additionalValues = new HashMap();
            // This is the previous maximum for compiling the
            // current position's minimum.
            DataValue previousPointValue = null;
            // This keeps track of the maximum position after the current
            // scaling point's area at the value list.
            int minimumValueKeeper = 0;
            // Now iterate over the points.
            it = M_points.keySet().iterator();
            // Precondition: valueList is sorted ascending. The scan index carries over from point
            // to point, so each point counts the values v with previous point < v <= this point in
            // one pass over the list. Example: values 1 to 5 with points 2 and 4. Point 2 gets
            // COUNT 2, MINPERCENT 0, MAXPERCENT 40. Point 4 gets COUNT 2, MINPERCENT 40,
            // MAXPERCENT 80. An AFTER point then gets COUNT 1 and MINPERCENT 80.
            while(it.hasNext()) {
                DataValue tempPointValue = (DataValue) it.next();
                // Of course, ignore null points.
                if(tempPointValue != null) {
                    ScalingPoint scalingPoint = (ScalingPoint)
                        M_points.get(tempPointValue);
                    // MAX holds a copy of the position, while the statistics map is keyed by the
                    // point's own key object.
                    DataValue pointValue = (DataValue) tempPointValue.dup();
                    // Create the new set of statistics values.
                    Map additionalValues = new HashMap();
                    // First the total count:
                    additionalValues.put(SCALEFIELDNAMES[TOTALCOUNT],
                                         new IntegerData(valueListSize));
                    // The maximum is the point value.
                    additionalValues.put(SCALEFIELDNAMES[MAX], pointValue);
                    // As we proceed upwards on the scale, the minimum
                    // here always equals the previous maximum.
                    // For the first point the minimum is null.
                    additionalValues.put(SCALEFIELDNAMES[MIN],
                                         previousPointValue);
                    // Calculate the count of values between the previous
                    // and the current point.
                    int minimumValueStart = minimumValueKeeper;
                    // The first point has no lower bound, so its count starts at index 0 and
                    // includes every value at or below it.
                    if(previousPointValue != null) {
                        // Travel on the value list until we find an
                        // item that is larger than the minimum value.
                        for(int i = minimumValueStart;
                            i < valueListSize &&
                                previousPointValue.compareTo((DataValue)
                                                              valueList.get(i)) >=
                                0;
                            i++, minimumValueStart++) {
                        }
                    }
                    // Now do the maximum just like the above.
                    int maximumValueEnd = minimumValueStart;
                    for(int i = minimumValueStart;
                        i < valueListSize &&
                            pointValue.compareTo((DataValue)
                                                  valueList.get(i)) >= 0;
                        i++, maximumValueEnd++) {
                    }
                    // Now we know the count and we can add the
                    // count to the statistics.
                    additionalValues.put(SCALEFIELDNAMES[COUNT], 
                                         new IntegerData(maximumValueEnd -
                                                           minimumValueStart));
                    // Keep the maximum count for the next maximum
		                minimumValueKeeper = maximumValueEnd;
                    // Finally add the percent fields to the statistics
                    // values as floatdata.
                    additionalValues.put(SCALEFIELDNAMES[MAXPERCENT],
                                         valueListSize > 0 ?
                                          new FloatData(100f * maximumValueEnd /
                                                        valueListSize) :
                                          new FloatData(0f));
                    // With an empty value list both percentages are set to 0 rather than divided
                    // by zero, which for floats would give NaN or infinity.
                    additionalValues.put(SCALEFIELDNAMES[MINPERCENT],
                                         valueListSize > 0 ?
                                          new FloatData(100f * minimumValueStart /
                                                        valueListSize) :
                                          new FloatData(0f));
                    // Just add these stats to the return statistics
                    M_additionalValues.put(tempPointValue,
                                           additionalValues);
                    // Finally, keep the current position value
                    // for the minimum of the next position if there is one.
                    previousPointValue = (DataValue) pointValue.dup();
                }
            }

            // Finally do the infinity point's statistics values.
            if(M_infinityPoint != null) {
                // MAX and MAXPERCENT are stored as null entries, so the keys exist but carry no
                // value. MIN is the last point, or null when there are no points.
                M_infinityAdditionalValues = new HashMap();
                // Fill in the statistics values for the infinity
                // point. First the total count.
                M_infinityAdditionalValues.put(SCALEFIELDNAMES[TOTALCOUNT],
                                               new IntegerData(valueListSize));
                // Maxmimum is irrelevant.
                M_infinityAdditionalValues.put(SCALEFIELDNAMES[MAX], null);
                // Minimum is the last point.
                M_infinityAdditionalValues.put(SCALEFIELDNAMES[MIN],
                                               previousPointValue);
                // Count is the amount of values after the minimum value found.
                int minimumValueStart = minimumValueKeeper;
                // Same skip as for the ordinary points: values at or below the last point belong
                // to earlier sections.
                if(previousPointValue != null) {
                    // Travel on the value list until we find an item that
                    // is larger than the minimum value.
                    for(int i = minimumValueStart;
                        i < valueListSize &&
                            previousPointValue.compareTo((DataValue)
                                                         valueList.get(i)) >= 0;
                        i++, minimumValueStart++) {
                    }
                }
                // COUNT covers every value above the last point up to the end of the list.
                M_infinityAdditionalValues.put(SCALEFIELDNAMES[COUNT],
                                               new IntegerData(valueListSize -
                                                               minimumValueStart));
                // Maximum percent irrelevant, minimum percent as
                // usual.
                M_infinityAdditionalValues.put(SCALEFIELDNAMES[MAXPERCENT],
                                               null);
                M_infinityAdditionalValues.put(SCALEFIELDNAMES[MINPERCENT],
                                               valueListSize > 0 ?
                                                 new FloatData(100f * minimumValueStart /
                                                               valueListSize) :
                                                 new FloatData(0f));
            }
        }
    }
    
    // Implementation of interface Type
    
    public Class getValueClass() {
        return M_dataType.getValueClass();
    }
    public DataValue zero() {
        return M_dataType.zero();
    }
    
    /* Since we have interpolation here of values we might
       give a position */
    
    public DataValue toData(String data, ParsePosition status)
       throws InvalidDataException {
       /* Return the value corresponding to position data: */
       return getScaledValue(M_dataType.toData(data,status));
    }
    
    public DataValue toData(Object value)
       throws InvalidDataException {
       try {
           // Any failure, including an argument that is not a DataValue, is rethrown as
           // InvalidDataException carrying only the message.
           return getScaledValue((DataValue)value);
       }
       catch(Exception e) {
           throw new InvalidDataException("AbstractScale: Getting value failed:" +
                                          e.getMessage());
       }
    }
    
    protected String toString(String minValue, String prefix) {

        // Allow invocation with null prefix or minValue
        if(prefix == null) {
            prefix = "";
        }
        if(minValue == null) {
            minValue = "";
        }
        StringBuffer xml = new StringBuffer();

        // Put the "attributes" down.
        StringBuffer xmlAttributes = new StringBuffer();
        xmlAttributes.append(M_dataType);
        xmlAttributes.append(Strings.toXML(INTERPOLATIONMODE, M_defaultMode));
        xmlAttributes.append(Strings.toXML(LEGENDFORMAT,M_legendFormat));

        // Next the points.
        StringBuffer xmlPoints = new StringBuffer();
        Iterator it = M_stringPoints.keySet().iterator();
        while(it.hasNext()) {
            String key = (String) it.next();
            ScalingPoint sp = (ScalingPoint) M_stringPoints.get(key);
            xmlPoints.append("<" + prefix + POINT);
            xmlPoints.append(Strings.toXML(POSITION, key));
            xmlPoints.append(Strings.toXML(POSITIONTYPE, sp.positionType));
            xmlPoints.append(Strings.toXML(minValue, sp.minValue));
            xmlPoints.append(Strings.toXML(prefix, sp.value));
            xmlPoints.append(Strings.toXML(INTERPOLATIONMODE, sp.mode));
            xmlPoints.append(Strings.toXML(LEGENDFORMAT,sp.legendFormat));
            xmlPoints.append("/>");
        }
        // With no string points the scale serializes to an empty string, even if points were added
        // as DataValue. Points are written in unspecified HashMap order.
        if(xmlPoints.length() > 0) {
            xml.append("<" + prefix + SCALE);
            xml.append(xmlAttributes.toString());
            xml.append(">");
            xml.append(xmlPoints.toString());
            xml.append("</" + prefix + SCALE + ">");
            return xml.toString();
        }
        else {
            return "";
        }
    }

    // Auxiliary methods
    
    /**
     * Interpolation of number values.
     * @param s The fraction interpolation, range zero...one (inclusive).
     * zero means A, one means B, 0.5 means in between.
     * @param A The value corresponding to zero.
     * @param B The value corresponding to one.
     * @return Interpolated value
     */
    protected abstract DataValue getDeinterpolatedValue(double s,
                                                        DataValue A,
                                                        DataValue B);

   // Auxiliary classes
   
    /**
     * Represents a point in the map that defines values in the scale area.
     */
    public class ScalingPoint
    {
        // Note: Inner class, refers to the enclosing scale instance.
        
        DataValue value;
        DataValue minValue;
        String mode;
        String positionType;
        /**
         * Possibility to give a free formed legend format here.
         */
        String legendFormat;
        
        public ScalingPoint(DataValue value,
                            DataValue minValue,
                            String mode,
                            String positionType,
                            String legendFormat) {
            this.value = value;
            this.minValue = minValue;
            this.mode = mode;
            this.positionType = positionType;
            this.legendFormat = legendFormat;
        }

        /**
         * A null source gives a point with all fields null. Values are duplicated through dup.
         */
        public ScalingPoint(ScalingPoint sp) {
            if(sp != null) {
                this.value = sp.value != null ?
                    (DataValue) sp.value.dup() : null;
                this.minValue = sp.minValue != null ?
                    (DataValue) sp.minValue.dup() : null;
                this.mode = sp.mode != null ?
                    new String(sp.mode) : null;
                this.positionType = sp.positionType != null ?
                    new String(sp.positionType) : null;
                this.legendFormat = sp.legendFormat != null ?
                    new String(sp.legendFormat) : null;
            }
        }
        
        public String getLegendFormat() {
            return legendFormat;
        }
        
        public DataValue getValue() {
            return value;
        }
        
        public String toString() {
            return "(" + value + ", " + minValue + ", " +
               mode + ", " + positionType + ", " + legendFormat + ")";
        }
        
    }
}
