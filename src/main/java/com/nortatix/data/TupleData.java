package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.Format;
import java.text.ParsePosition;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 *  The TupleData class implements a single data value tuple.
 * 
 */
public class TupleData extends GenericValue implements Map {

  /**
   *  Separator of nested element names in string keys.
   */

  public static final char DOT = '.';

  /*
   *  Data values.
   */

  private DataValue[] M_values;

  /**
   * Creates a dup of another tuple.
   * 
   * @param tupleData tuple data.
   * @param deep if <code>true</code> then the data value objects in the
   *          tuple are also dup objects, otherwise they are referenced objects
   *          wrt the original tuple.
   */

  public TupleData(TupleData tupleData, boolean deep) {
    super (tupleData, deep);
    this.M_values = new DataValue[tupleData.M_values.length];
    for(int i = 0; i < this.M_values.length; i++) {
      DataValue dataValue = tupleData.M_values[i];
      // In a deep copy each non-null element is duplicated. Otherwise the copy shares element
      // objects with the source, so changing an element in place affects both.
      this.M_values[i] =
        (dataValue != null && deep) ?
          (DataValue)dataValue.dup():
          dataValue;
    }
  }

  /**
   *  Constructor. Creates a TupleData object of the given type and initializes
   *  it to null valued elements.
   *
   * @param type tuple type.
   */

  public TupleData(TupleType type) {
    super (type);
    // Every element starts as null. The array length is fixed by the type and never changes
    // afterwards.
    this.M_values = new DataValue[type.getSize()];
  }

  /**
   *  Constructor for a tuple data object. Creates a TupleData object of the
   *  given type by interpreting the tuple type to read data from the given
   *  result set.
   *
   * @param tupleType tuple type.
   * @param resultSet result set containing ordered tuple data.
   * @exception SQLException if the tuple type and the contents of the result
   *            set are not compatible.
   */

  public TupleData(TupleType tupleType, ResultSet resultSet)
                  throws InvalidDataException, SQLException {
    super (tupleType);
    this.M_values = new DataValue[tupleType.getSize()];
    for(int i = 0; i < this.M_values.length; i++) {
      // JDBC columns are numbered from 1, so element i is read from column i+1.
      this.M_values[i] = tupleType.toData(resultSet, i+1);
    }
  }

  /**
   *  Constructor, used for parsing a tuple data object from a dump.
   *
   * @param type tuple type.
   * @param value encoded tuple data value. This value is typically obtained
   *              from the toString method.
   * @param status parse status object.
   * @exception InvalidDataException if the encoded tuple data cannot be
   *            converted to a tuple data object of the given type.
   */

  public TupleData(TupleType type, String value, ParsePosition status)
      throws InvalidDataException {
    super (type);
    this.M_values = new DataValue[type.getSize()];
    setValue(value, status);
  }

  /**
   *  Comparison function for Java 1.2 compatible collections support.
   *
   * @param o object to compare with this tuple data.
   * @exception ClassCastException if the given object is not an instance of
   *            TupleData or if the the types of this and the given tuple data
   *            object are different.
   */

  public int compareTo(Object o) {
    // Tuples of different types cannot be ordered, and this throws ClassCastException as
    // Comparable requires.
    TupleData that = (TupleData)o;
    Type thisType = null, thatType = null;
    try {
      thisType = getType();
      thatType = that.getType();
    }
    catch(InvalidDataException ide) {
      throw new ClassCastException("Could not determine object types:" + ide);
    }
    if(!thisType.equals(thatType))
      throw new ClassCastException(
        "TupleData:compareTo:Can't compare tuple values of different type:" +
        thisType + " != " + thatType);
    for(int i = 0; i < this.M_values.length; i++) {
      DataValue thisValue = getValue(i);
      DataValue thatValue = that.getValue(i);
      // Null elements sort before non-null ones, and the first differing element decides the
      // order. Two tuples with nulls in the same places compare equal there.
      if(thisValue == null) {
        if(thatValue != null)
          return -1;
      }
      else if(thatValue == null) {
        if(thisValue != null)
          return 1;
      }
      else {
        int result = thisValue.compareTo(thatValue);
        if(result != 0)
          return result;
      }
    }
    return 0;
  }

  /**
   *  Returns true if this is a null valued object.
   */

  public boolean isNull() {
    // True only when there is no element array. A tuple whose elements are all null still reports
    // false.
    return this.M_values == null;
  }

  /**
   * Absolute function for data values. Returns the absolute value of the
   * tuple.
   *
   * @return the absolute value of the tuple.
   * @exception InvalidDataException if absolute values are not defined for
   *            tuple data.
   */

  public DataValue abs() throws InvalidDataException {
    // The result is a new tuple of the same type, and null elements stay null.
    TupleData returnValue = new TupleData((TupleType)getType());
    if(this.M_values != null)
      for(int i = 0; i < this.M_values.length; i++)
        if(this.M_values[i] != null)
          returnValue.M_values[i] = this.M_values[i].abs();
    return returnValue;
  }

  /**
   *  Tuple data addition - adds two tuples elementwise when possible.
   *
   * @param value tuple to be added to this one.
   * @exception InvalidDataException if the two tuples have different
   *                                 dimensions.
   */

  public DataValue add(DataValue value) throws InvalidDataException {
    if (Type.isNull(value))
      return (DataValue) dup();
    DataValue[] values;
    try {
      values = ((TupleData)value).M_values;
    }
    catch (ClassCastException e) {
      throw new InvalidDataException("TupleData:add:'Unable to add '" + value
          + "' to '" + this + "'");
    }
    if (this.M_values.length != values.length)
      throw new InvalidDataException("TupleData:add:'" + this + "' and '"
          + values + "' have different number of elements");
    TupleData returnValue = new TupleData((TupleType)getType());
    if (this.M_values != null)
      for (int i = 0; i < this.M_values.length; i++) {
        // A null element on either side acts as an identity: the other side's value is taken, and
        // that element object is shared rather than copied.
        if(this.M_values[i] == null)
          returnValue.M_values[i] = values[i];
        else if (values[i] == null)
          returnValue.M_values[i] = this.M_values[i];
        else
          returnValue.M_values[i] = this.M_values[i].add(values[i]);
      }
    return returnValue;
  }

  /**
   * Ceiling function.
   *
   * @param precision precision value.
   * @return the ceiling of this data value with the given precision.
   * @exception Error if the ceiling of any element fails.
   */

  public DataValue ceil(DataValue precision) throws InvalidDataException {
    try {
      DataValue[] precisions = ((TupleData)precision).M_values;
      TupleData result = new TupleData((TupleType)getType());
      for(int i = 0; i < this.M_values.length; i++)
        if(this.M_values[i] != null)
          result.setValue(i, this.M_values[i].ceil(precisions[i]));
      return result;
    }
    catch (Exception e) {
      // Any element failure, including a non-tuple precision, surfaces as an unchecked Error
      // rather than InvalidDataException. Null elements stay null in the result.
      throw new Error("TupleData:ceil:Ceiling '" + this +
        "' with precision '" + precision + "' failed:" + Strings.toString(e));
    }
  }

  /**
   *  Deinterpolates this value within the range determined by the given
   *  minimum and maximum values.
   *
   * @param min minimum value of range.
   * @param max maximum value of range.
   * @return the deinterpolation of this value within the given range, or
   *         zero if all elements of this tuple are null.
   * @exception InvalidDataException if deinterpolation fails, cannot
   *            be performed, or the elements give conflicting results.
   */

  public double deinterpolate(DataValue min, DataValue max)
    throws InvalidDataException {
    try {
      DataValue[] minValues = ((TupleData)min).M_values;
      DataValue[] maxValues = ((TupleData)max).M_values;
      // Every non-null element must deinterpolate to the same fraction within its own min and max.
      // The first gives the expected result and any later difference aborts. If every element is
      // null the result is 0.
      for(int i = 0; i < this.M_values.length; i++)
        if(this.M_values[i] != null) {
          double result = this.M_values[i].
            deinterpolate(minValues[i], maxValues[i]);
          // This scan starts again at the first non-null element, so that element is compared with
          // itself.
          for(;i < this.M_values.length; i++)
            if(this.M_values[i] != null) {
              double val= this.M_values[i].
                deinterpolate(minValues[i], maxValues[i]);
              if(result != val)
                throw new DeinterpolationException("TupleData:deinterpolate:" +
                  "Value conflict:'" + result + "' != '" + val + "' when " +
                    "deinterpolating '" + this + "' against range [" + min +
                      "," + max + "]");
            }
          return result;
        }
      return 0;
    }
    catch (Exception e) {
      throw new InvalidDataException("TupleData:deinterpolate:" +
        "Deinterpolation of '" + this + "' with respect to range [" +
          min + "," + max + "] failed:" + Strings.toString(e));
    }
  }

  /**
   *  Flooring function.
   *
   * @param precision precision value.
   * @return the flooring of this data value with the given precision.
   * @exception Error if the flooring of any element fails.
   */

  public DataValue floor(DataValue precision) throws InvalidDataException {
    try {
      DataValue[] precisions = ((TupleData)precision).M_values;
      TupleData result = new TupleData((TupleType)getType());
      for(int i = 0; i < this.M_values.length; i++)
        if(this.M_values[i] != null)
          result.setValue(i, this.M_values[i].floor(precisions[i]));
      return result;
    }
    catch(Exception e) {
      // As in ceil: failures become an Error, and null elements stay null.
      throw new Error("TupleData:floor:Flooring '" + this +
        "' with precision '" + precision + "' failed:" + Strings.toString(e));
    }
  }

  /**
   *  Returns the format of this class's objects.
   */

  public String getFormat() {
    StringBuffer format = new StringBuffer();
    if(this.M_values.length > 0) {
      // Element formats are wrapped in parentheses and joined by spaces, e.g. formats "x" and "y"
      // give "(x) (y)".
      format.append("(" + (this.M_values[0] != null ?
        this.M_values[0].getFormat() : "") + ")");
      for (int i = 1; i < this.M_values.length; i++)
        format.append(" (" + (this.M_values[i] != null ?
          this.M_values[i].getFormat() : "") + ")");
    }
    return format.toString();
  }

  /**
   *  Interpolates the value of this with respect to the given maximum, and
   *  a step count equal to the given step parameter.
   *
   * @param step interpolation step.
   * @param max maximum value.
   * @return this interpolated with respect to the given maximum and step
   *         count.
   * @exception InvalidDataException if interpolation fails or if it cannot
   *            be performed.
   */

  public DataValue interpolate(double step, DataValue max)
    throws InvalidDataException {
    try {
      DataValue[] minValues = this.M_values;
      DataValue[] maxValues = ((TupleData)max).M_values;
      TupleData result = new TupleData((TupleType)getType());
      for(int i = 0; i < minValues.length; i++)
        if(minValues[i] != null)
          result.setValue(i, minValues[i].interpolate(step, maxValues[i]));
      return result;
    }
    catch(Exception e) {
      throw new InvalidDataException("TupleData:interpolate:" +
        "Interpolation of '" + step + "' with respect to range [" + this +
          "," + max + "] failed:" + Strings.toString(e));
    }
  }

  /**
   *  Returns the maximum with respect to the given parameter data value.
   *
   * @param value data value.
   * @exception InvalidDataException if the two tuple data objects have
   * different dimensions.
   */

  public DataValue max(DataValue value) throws InvalidDataException {
    // A null argument leaves this tuple as the maximum. Elementwise, a null on one side yields the
    // other side's value, e.g. (1,null) max (null,4) is (1,4).
    if (Type.isNull(value))
      return this;
    if (!(value instanceof TupleData))
      throw new InvalidDataException("TupleData:max:'" + value +
          "' is not a tuple");
    if(this.M_values != null) {
      DataValue[] values = ((TupleData)value).M_values;
      if (this.M_values.length != values.length)
        throw new InvalidDataException("TupleData:max:'" + this + "' and '"
            + values + "' have different number of elements");
      TupleData returnValue = new TupleData((TupleType)getType());
      for (int i = 0; i < this.M_values.length; i++) {
        if(Type.isNull(this.M_values[i]))
          returnValue.M_values[i] = values[i];
        else if(Type.isNull(values[i]))
          returnValue.M_values[i] = this.M_values[i];
        else
          returnValue.M_values[i] = this.M_values[i].max(values[i]);
        }
      return returnValue;
    }
    return value;
  }

  /**
   * Returns the minimum with respect to the given parameter data value.
   *
   * @param value data value.
   * @exception InvalidDataException if the two tuple data objects have
   * different dimensions.
   */

  public DataValue min(DataValue value) throws InvalidDataException {
    // Mirrors max: null on either side takes the other value, e.g. (1,null) min (0,4) is (0,4).
    if(Type.isNull(value))
      return this;
    if (!(value instanceof TupleData))
      throw new InvalidDataException("TupleData:min:'" + value +
          "' is not a tuple");
    if(this.M_values != null) {
      DataValue[] values = ((TupleData)value).M_values;
      if (this.M_values.length != values.length)
        throw new InvalidDataException("TupleData:min:'" + this + "' and '" +
          values + "' have different number of elements");
      TupleData returnValue = new TupleData((TupleType)getType());
      for (int i = 0; i < this.M_values.length; i++) {
        if(Type.isNull(this.M_values[i]))
          returnValue.M_values[i] = values[i];
        else if(Type.isNull(values[i]))
          returnValue.M_values[i] = this.M_values[i];
        else
          returnValue.M_values[i] = this.M_values[i].min(values[i]);
      }
      return returnValue;
    }
    return value;
  }

  /**
   * Negation function for data values.
   *
   * @return the negation of the tuple.
   * @exception InvalidDataException if negate is not defined for tuple data.
   */

  public DataValue negate() throws InvalidDataException {
    // The result is a new tuple of the same type, and null elements stay null.
    TupleData returnValue = new TupleData((TupleType)getType());
    if(this.M_values != null)
      for(int i = 0; i < this.M_values.length; i++)
        if(this.M_values[i] != null)
          returnValue.M_values[i] = this.M_values[i].negate();
    return returnValue;
  }

  /**
   *  Modifies the value of this class object. Used by the reader. Each
   *  element is parsed in turn from the given string, starting at the
   *  given parse position.
   *
   * @param value string representation of tuple data value.
   * @param status parse position parameter to be used for parsing embedded
   *               structures (if any).
   * @exception InvalidDataException if the given string representation
   *            cannot be converted to the tuple elements.
   */

  public void setValue(String value, ParsePosition status)
    throws InvalidDataException {
    // Without a caller's position, parsing starts at the beginning of the string.
    if (status == null)
      status = new ParsePosition(0);
    // One parse position runs through all elements, so each element starts parsing where the
    // previous one stopped. Existing elements are reparsed in place, and null ones are created
    // from their element type.
    for(int i = 0; i < this.M_values.length; i++)
      if (this.M_values[i] == null)
        this.M_values[i] =
          ((TupleType)M_type).getType(i).toData(value, status);
      else
        this.M_values[i].setValue(value, status);
  }

  /**
   *  Tuple data subtraction - subtracts to tuples elementwise when possible.
   *
   * @param value tuple to be substracted from this one.
   * @exception InvalidDataException if the two tuples have different
   *                                 dimensions.
   */

  public DataValue sub(DataValue value) throws InvalidDataException {
    if (Type.isNull(value))
      return (DataValue) this.dup();
    DataValue[] values;
    try {
      values = ((TupleData)value).M_values;
    }
    catch (ClassCastException e) {
      throw new InvalidDataException("TupleData:sub:'Unable to substract '" +
          value + "' from '" + this + "'");
    }
    if (this.M_values.length != values.length)
      throw new InvalidDataException("TupleData:sub:'" + this + "' and '" +
          values + "' have different number of elements");
    TupleData returnValue = new TupleData((TupleType)getType());
    if(this.M_values != null) {
      // A missing left element is treated as the zero of the right element's type. With a null
      // left element and 5 on the right, the result is 0 - 5 = -5. A missing right element leaves
      // the left one unchanged.
      for (int i = 0; i < this.M_values.length; i++)
        if(this.M_values[i] == null)
          if(values[i] != null)
            returnValue.M_values[i] = values[i].getType().zero().sub(values[i]);
          else
            returnValue.M_values[i] = null;
        else if (values[i] == null)
          returnValue.M_values[i] = this.M_values[i];
        else
          returnValue.M_values[i] = this.M_values[i].sub(values[i]);
    }
    return returnValue;
  }

  /**
   *  Returns a string representation of this tuple, using the formatter of
   *  the tuple type if there is one, otherwise the comma separated element
   *  values in parentheses.
   */

  public String toString() {
    StringBuffer buff = new StringBuffer();
    Format format = null;

    try {
      // If the type or its formatter cannot be found, a warning goes to stderr and the plain
      // layout is used.
      format = ((TupleType)getType()).getFormatter();
    }
    catch(Exception e) {
      System.err.println("TupleData:toString():Warning type determination " +
        "failed.");
      format = null;
    }

    if(format != null)
      format.format(this, buff, null);
    else {
      // Null elements print as nothing, so elements 1, null, 3 give "(1,,3)".
      buff.append("(");
      if (this.M_values.length > 0) {
        if(this.M_values[0] != null)
          buff.append(this.M_values[0].toString());
        for (int i = 1; i < this.M_values.length; i++) {
          buff.append(",");
          if(this.M_values[i] != null)
            buff.append(this.M_values[i].toString());
        }
      }
      buff.append(")");
    }
    return buff.toString();
  }

  /**
   * Returns a tuple of the element unit values computed for the range from
   * this tuple to the given twin tuple (or this tuple itself if the twin is
   * <code>null</code>) with the given maximum step count.
   *
   * @return the tuple of element unit values.
   * @exception Error if the unit computing of any element fails.
   */

  public DataValue unit(DataValue twin, double steps) throws InvalidDataException {
    try {
      DataValue[] minValues = this.M_values;
      // Without a twin, each element's range runs from the element to itself.
      DataValue[] maxValues = (twin != null ?
        ((TupleData)twin).M_values : this.M_values);
      TupleData result = new TupleData((TupleType)getType());
      for(int i = 0; i < minValues.length; i++)
        if(minValues[i] != null)
          result.setValue(i, minValues[i].unit(maxValues[i], steps));
      return result;
    }
    catch(Exception e) {
      // Failures become an Error, as in ceil and floor.
      throw new Error("TupleData:unit:Unit computing for range [" + this +
        "," + twin + "] failed:" + Strings.toString(e));
    }
  }

  /**
  * Returns a clone of this object.
  *
  * @see Dupable
  */

  public Dupable dup() {
    // Always a deep copy, so the duplicate shares no element objects with this tuple.
    return new TupleData(this, true);
  }

  /**
   *  Unsupported operation.
   */

  public void clear() {
    throw new UnsupportedOperationException("TupleData:clear");
  }

  /**
   *  Returns true if this Map contains a non-null value for the given key,
   *  as resolved by the get method.
   *
   * @param key key object.
   * @return true if this map contains a mapping for the given key.
   */

  public boolean containsKey(Object key) {
    // An element that exists but holds null counts as absent.
    return get(key) != null;
  }

  /**
   *  Returns true if this Map maps one or more keys to the specified value
   *  (that is if it contains this value).
   *
   * @param value key value.
   * @return true if this map maps one or more keys to the specified value
   *              (that is if it contains this value).
   */

  public boolean containsValue(Object value) {
    for(int i = 0; i < this.M_values.length; i++)
      if(Compare.equals(this.M_values[i], value))
        return true;
    return false;
  }

  /**
   *  Returns a set view of the mappings contained in this Map.
   *
   * @return a set view of the mappings contained in this Map.
   */

  public Set entrySet() {
    return new TupleEntrySet(this);
  }

  /**
   *  Returns the value of the Map element corresponding to the given key.
   *
   * @param key Map element key.
   * @return the value of the Map element corresponding to the given key.
   */

  public Object get(Object key) {
    return get(key, null);
  }

  /**
   *  Returns the value of the Map element corresponding to the given key,
   *  allowing to dereference also external complex data values. This version
   *  of get extends the functionality of the get defined in the Map
   *  interface as follows:
   *  <BR><UL>
   *  <LI> If <code>key</code> is a Number, the tuple value at that index is
   *    returned.
   *  <LI> If <code>key</code> is a List whose first element is
   *    <code>null</code>, the remaining keys are looked up in the additional
   *    values. Otherwise the first key is resolved in this tuple and the
   *    remaining keys in the resulting tuple.
   *  <LI> If <code>key</code> is an Object[], then iterate through its
   *    elements accessing the corresponding nested tuple values. A
   *    <code>null</code> element means that the remaining keys are looked up
   *    in the additional values.
   *  <LI> If <code>key</code> is an int[], it is converted to a List.
   *  <LI> Otherwise the key is converted to a string, then
   *    <ul>
   *    <li> If it names an element of the tuple type, that element is
   *      returned.
   *    <li> If it is an integer, the element at that index is returned.
   *    <li> If it starts with a period (.), the rest of the string is looked
   *      up in the additional values.
   *    <li> Otherwise the period separates the name of a nested tuple from
   *      the key to be resolved in it.
   *    </ul>
   *  </UL>
   *
   *  @param key Map element key.
   *  @param additionalValues additional value mappings for non-bound table
   *                          cells. Can be <code>null</code>
   *                          if no additional values are required.
   *  @return an object or <code>null</code> if no object can be correctly
   *          resolved.
   */

  public Object get(Object key, Map additionalValues) {
    Object result = null;
    if(key instanceof Number) {
      result = getValue(((Number)key).intValue());
    }
    else if(key instanceof List) {
      List keys = (List)key;
      int size = keys.size();
      if(size > 0) {
        Object head = keys.get(0);
        // A null head switches to the additional values. The rest of the list is used as the key
        // when more than one key remains, otherwise its single element is used.
        if(head == null) {
          keys = keys.subList(1, size);
          key = keys.size() > 1 ? keys : keys.get(0);
          if(additionalValues != null)
            synchronized(additionalValues) {
              result = additionalValues.get(key);
            }
        }
        else {
          // Descent goes on only while each step yields a TupleData.
          result = get(head, additionalValues);
          if(size > 1) {
            if(result instanceof TupleData)
              result = ((TupleData)result).get(keys.subList(1, size),
                                               additionalValues);
          }
        }
      }
    }
    else if(key instanceof Object[]) {
      Object[] keys = (Object[])key;
      if(keys.length > 0) {
        TupleData tuple = this;
        for(int i = 0; i < keys.length && tuple != null; i++) {
          // A null element ends the walk through nested tuples. The keys after it are copied into
          // a new array, and that array is used as one key in the additional values, e.g. {"a",
          // null, "x"} looks up {"x"}.
          if(keys[i] == null) {
            tuple = null;
            if(additionalValues != null) {
              Object[] subkeys = new Object[keys.length-i-1];
              System.arraycopy(keys, i+1, subkeys, 0, subkeys.length);
              synchronized(additionalValues) {
                result = additionalValues.get(subkeys);
              }
            }
            else
              result = null;
          }
          else {
            result = tuple.get(keys[i], additionalValues);
            if(result instanceof TupleData)
              tuple = (TupleData)result;
            else
              tuple = null;
            // Intermediate results are cleared, so only the value found for the last key is
            // returned. A path that stops early on a non-tuple yields null.
            if(i < keys.length-1)
              result = null;
          }
        }
      }
    }
    else if(key instanceof int[]) {
      int[] keyArray = (int[])key;
      // Each int becomes one level of nesting, so {1, 0} gives element 0 of the tuple held at
      // index 1.
      List list = new ArrayList(keyArray.length);
      for(int i = 0; i < keyArray.length; i++)
        list.add(new Integer(keyArray[i]));
      result = get(list, additionalValues);
    }
    else {
      String keyString = Strings.stringify(key);
      try {
        // A declared element name wins over the other readings, so an element named "2" hides
        // index 2 and a name containing a dot is matched whole before any nesting is tried.
        result = this.M_values[((TupleType)M_type).getIndex(keyString)];
      }
      catch(NoSuchTypeException nste) {
        try {
          // Support for numeric access into tuple fields...
          result = getValue(Integer.parseInt(keyString));
        }
        catch(NumberFormatException nfe) {
          // The first dot splits the key. For "a.b.c", "a" is resolved here and "b.c" is resolved
          // in that nested tuple, which splits again. If "a" is not a tuple the result is the
          // value of "a" itself.
          int dot = keyString.indexOf(DOT);
          // A leading dot skips the tuple entirely: ".x" looks up "x" in the additional values,
          // and without them the result stays null.
          if(dot == 0) { // Same as keyString.startsWith(".")
            if(additionalValues != null) {
              keyString = keyString.substring(1);
              synchronized(additionalValues) {
                result = additionalValues.get(keyString);
              }
            }
          }
          else if(dot > 0) {
            String index = keyString.substring(0, dot);
            result = get(index, additionalValues);
            if(result instanceof TupleData) {
              TupleData map = (TupleData)result;
              index = keyString.substring(dot+1);
              result = map.get(index, additionalValues);
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * Returns if there any Map keys.
   */

  public boolean isEmpty() {
    // True only for a type with no elements. A tuple whose elements are all null is not empty.
    return this.M_values.length == 0;
  }

  /**
   *  Returns the set of keys labeling this map elements.
   */

  public Set keySet() {
    return ((TupleType)M_type).keySet();
  }

  /**
   *  Sets (add or update) a key-value pair in this tuple data object. The
   *  key is first looked up as an identifier of the tuple type; if it is
   *  not found and the key is a number, it is used as the element index.
   *
   * @param key key object.
   * @param value value object to be bound as the given key.
   * @exception IllegalArgumentException if the key is not an integer and
   *            neither an identifier of the binding tuple type,
   *
   */

  public Object put(Object key, Object value) {
    int index;
    try {
      // Name lookup comes first. A Number is used as an index only when it is not an element name.
      // Any other unknown key maps to -1, and its index access fails below.
      index = ((TupleType)M_type).getIndex(Strings.stringify(key));
    }
    catch(NoSuchTypeException nste) {
      index = key instanceof Number ? ((Number)key).intValue() : -1;
    }
    try {
      // The old value is read before setValue, so an invalid index throws before the tuple is
      // modified.
      Object oldValue = this.M_values[index];
      setValue(index, value);
      return oldValue;
    }
    catch(ArrayIndexOutOfBoundsException aioobe) {
      throw new IllegalArgumentException(
        "TupleData:put:Invalid key for value '" + value + "':" + key);
    }
    catch(InvalidDataException ide) {
      throw new IllegalArgumentException(
        "TupleData:put:Invalid value for key '" + key + "':" + value);
    }
  }

  /**
   *  Copies all of the mappings from the specified map to this Map (optional
   *  operation). The effect of this call is equivalent to that of calling
   *  the put method for this Map once for each mapping from key k to value v
   *  in the specified Map. The behavior of this operation is unspecified if
   *  the specified Map is modified while the operation is in progress.
   *
   * @param t tuple data object to be integrated to this one.
   */

  public void putAll(Map t) {
    for(Iterator i = t.entrySet().iterator(); i.hasNext(); ) {
      Map.Entry entry = (Map.Entry)i.next();
      // Each entry goes through put, so the first bad key or value stops the copy with the earlier
      // entries already applied.
      put(entry.getKey(), entry.getValue());
    }
  }

  /**
   *  Unsupported operation.
   */

  public Object remove(Object key) {
    throw new UnsupportedOperationException("TupleData:remove:Key:" + key);
  }

  /**
   *  Returns true if the current object is equal to the given argument.
   *
   *  @param o tuple data object.
   *  @return true if this is equal to the given argument.
   */

  public boolean equals(Object o) {
    if(this == o)
      return true;
    // The superclass must consider the objects equal before the elements are compared.
    if(!super.equals(o) || !(o instanceof TupleData))
      return false;
    TupleData that = (TupleData)o;
    if(this.M_values.length != that.M_values.length)
      return false;
    for(int i = 0; i < this.M_values.length; i++) {
      if(!Compare.equals(getValue(i), that.getValue(i)))
        return false;
    }
    return true;
  }

  /**
   * Returns a hashcode value for this object.
   */

  public int hashCode() {
    int code = 0;
    for(int i = 0; i < this.M_values.length; i++)
      code += Compare.hashCode(this.M_values[i]);
    // Element hashes are summed, so the result does not depend on element order. It stays
    // consistent with equals because equal tuples have equal elements and equal super state.
    return super.hashCode() + code;
  }
  
  /**
   *  Returns a fixed-size list view of the element values of this Map.
   *
   * @return a collection of all the values contained in this Map.
   */

  public Collection values() {
    // The list is backed by the element array. It cannot grow or shrink, but set on it writes
    // directly into this tuple without the type conversion done by setValue.
    return Arrays.asList(this.M_values);
  }

  /**
   * Returns the index of the maximum non-null element. If all of them are
   * null, then -1.
   */

  public int getMaxIndex() throws InvalidDataException {
    int max = -1;
    if(this.M_values != null) {
      for (int i = 0; i < this.M_values.length; i++)
        if(!Type.isNull(this.M_values[i]))
          if(max < 0 || this.M_values[i].compareTo(this.M_values[max]) > 0)
            max = i;
    }
    return max;
  }

  /**
   * Returns the index of the minimum non-null element. If all of them are
   * null, then -1.
   */

  public int getMinIndex() throws InvalidDataException {
    int min = -1;
    if(this.M_values != null) {
      for (int i = 0; i < this.M_values.length; i++)
        if(!Type.isNull(this.M_values[i]))
          if(min < 0 || this.M_values[i].compareTo(this.M_values[min]) < 0)
            min = i;
    }
    return min;
  }

  /**
   *  Returns the actual used size of this tuple data object.
   */

  public int getSize () {
    return size();
  }

  /**
   * Returns the data value object of the i-th tuple value, or null if the
   * index is out of bounds.
   *
   * @param index element index.
   */

  public DataValue getValue(int index) {
    try {
      // An out-of-range index yields null instead of an exception. compareTo and equals rely on
      // this when reading elements.
      return this.M_values[index];
    }
    catch(Exception e) {
      return null;
    }
  }

  /**
   * Returns the data value object of the i-th tuple value in the given type
   * if type is not null.
   *
   * @param index element index.
   */

  public DataValue getValue(int index, Type type) {
    try {
      // Any conversion failure, or an index out of range, also yields null.
      return type != null ? type.toData(this.M_values[index]) 
                          : this.M_values[index];
    }
    catch(Exception e) {
      return null;
    }
  }

  /**
   *  Returns true if the i-th tuple value corresponds to a structure which
   *  can be treated as a number, otherwise false.
   *
   * @param index tuple value element index.
   */

  public boolean isNumber (int index) {
    return ((TupleType)M_type).isNumber(index);
  }

  /**
   * Sets the <code>index</code> value to the given value object.
   *
   * @param index element index.
   * @param value element value.
   */

  public void setValue(int index, Object value) throws InvalidDataException {
    DataValue dataValue;
    // A value whose type differs from the element type is converted to it. A null value stores a
    // null element. An element without a type accepts only DataValue objects.
    if(value != null) {
      Type type = ((TupleType)M_type).getType(index);
      if(type != null)
        if(value instanceof DataValue) {
          dataValue = (DataValue)value;
          if(!type.equals(dataValue.getType()))
            dataValue = type.toData(dataValue);
        }
        else
          dataValue = type.toData(value);
      else {
        if(value instanceof DataValue)
          dataValue = (DataValue)value;
        else
          throw new InvalidDataException("TupleData:setValue:No subtype" +
            " for element " + index + " to convert '" + value + "' to a" +
              " DataValue");
      }
    }
    else
      dataValue = null;
    // The index is not checked here. An out-of-range index throws ArrayIndexOutOfBoundsException,
    // which put turns into an IllegalArgumentException.
    this.M_values[index] = dataValue;
  }
  
  /** 
   *  Returns the actual used size of this tuple data object.
   */

  public int size() {
    return this.M_values.length;
  }

  /**
   *  Map entry implementation.
   */

  public class TupleEntry implements Map.Entry{

    private Object M_key;
    private Object M_value;

    public TupleEntry(Object key, Object value) {
      this.M_key = key;
      this.M_value = value;
    }

    public Object getKey() {
      return this.M_key;
    }

    public Object getValue() {
      return this.M_value;
    }

    /**
     * Entries hold the key and value as they were when the entry was built. Writing through an
     * entry is refused.
     */
    public Object setValue(Object value) {
      throw new UnsupportedOperationException(
        "TupleData.TupleEntry:setValue:" + value);
    }

    public boolean equals(Object x) {
      if (!(x instanceof TupleEntry))
        return false;
      TupleEntry entry = (TupleEntry)x;
      return (getKey() == null ? entry.getKey() == null :
        getKey().equals(entry.getKey()))
          && (getValue() == null ? entry.getValue() == null :
        getValue().equals(entry.getValue()));
    }

    public int hashCode() {
      return (getKey() == null ? 0 : getKey().hashCode()) ^
        (getValue() == null ? 0 : getValue().hashCode());
    }
  }

  /**
   *  Map entry iterator.
   */

  public class TupleEntryIterator implements Iterator {

    private int M_current;

    public TupleEntryIterator() {
      this.M_current = 0;
    }

    public boolean hasNext() {
      return this.M_current < size();
    }

    public Object next() {
      try {
        // The entry is built before the position advances, so a failed next leaves the iterator
        // where it was. Running past the end shows up as NoSuchElementException.
        Object next = new TupleEntry(
          ((TupleType)M_type).getID(this.M_current), M_values[this.M_current]);
        this.M_current++;
        return next;
      }
      catch (ArrayIndexOutOfBoundsException e) {
        throw new NoSuchElementException("TupleData.TupleEntryIterator");
      }
      catch(NoSuchTypeException nste) {
        throw new NoSuchElementException("TupleData.TupleEntryIterator");
      }
    }

    public void remove() {
      throw new UnsupportedOperationException(
        "TupleData.TupleEntryIterator:remove");
    }
  }

  public static class TupleEntrySet extends AbstractSet {

    private final TupleData tuple;

    public TupleEntrySet(TupleData tuple) {
      this.tuple = tuple;
    }

    public Iterator iterator() {
      // Each call starts a new iterator at index 0 over the live tuple, so it reflects any earlier
      // element changes.
      return tuple.new TupleEntryIterator();
    }

    public int size() {
      // The set size is the element count, including null elements.
      return tuple.M_values.length;
    }
  }
}
