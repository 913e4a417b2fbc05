package com.nortatix.graphics.chart;

import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;

import java.util.Comparator;

public class
  TypedAxisMarkerComparator
  implements
    Comparator
{
    public TypedAxisMarkerComparator(
        Type type)
    {
        M_type = type;
    }

    /**
     * Compares two axis markers, first by their positions and then
     * by their data values of this comparator's type.
     * @param obj1 the first <code>Object</code> to compare.
     * @param obj2 the second <code>Object</code> to compare.
     * @return  a negative number, zero, or a positive number as the
     *  first marker precedes, matches, or follows the second.
     * @exception ClassCastException    if either object is not an
     *  AxisMarker or its data value cannot be read.
     */
    public int
      compare(
        Object     obj1, 
        Object     obj2) 
    {
        // Null or non-marker arguments fall through to the ClassCastException below.
        if (obj1 instanceof AxisMarker && obj2 instanceof AxisMarker) 
        {
            AxisMarker marker1 = (AxisMarker)obj1;
            AxisMarker marker2 = (AxisMarker)obj2; 
            String p1 = marker1.getPosition();
            String p2 = marker2.getPosition();
            // Position checks run before any data value is read. Only markers that are neither
            // below nor above are compared by value.
            if (p1.equals(p2))
                return 0;
            if (marker1.isBelow()){
                return "before".equals(p2) ? 1 : -1;
            }
            else if (marker2.isBelow()){
                return 1;
            }
            else if (marker1.isAbove()){
                return "after".equals(p2) ? -1 : 1;
            }
            else if (marker2.isAbove()){
                return -1;
            }
            try {
                // compare cannot throw checked exceptions, so a failed value read is rethrown as
                // ClassCastException.
                return marker1.getDataValue(M_type).compareTo(
                         marker2.getDataValue(M_type));
            }
            catch (InvalidDataException ide) {
                throw new ClassCastException(
                      "AxisMarker.TypedComparator:ERROR:"+ide.getMessage());
            }
        }
        throw new ClassCastException(
          "AxisMarker.TypedComparator compares only AxisMarkers");
    }

    public boolean
      equals(
        Object obj)
    {
        if (!(obj instanceof TypedAxisMarkerComparator))
            return false;
        
        TypedAxisMarkerComparator other = (TypedAxisMarkerComparator)obj;
        
        // Two comparators are equal when their types are equal or both are null.
        if (M_type == null){
            if (other.M_type == null)
                return true;
            else
                return false;
        }
        else
            return M_type.equals(other.M_type);
    }
    
    protected Type M_type;
}
