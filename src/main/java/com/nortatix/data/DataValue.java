package com.nortatix.data;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParsePosition;

/**
 * This interface specifies the "datum" value interface.
 */
public interface DataValue<T> extends Comparable<T>, SerializableData
{
  /**
   * This method returns a DataValue whose value is the absolute
   * value of this object
   * @exception InvalidDataException the object is not a number type
   */
  public DataValue abs () throws InvalidDataException;


  /**
   * This method returns a DataValue whose value is the sum of this object
   * and the Data object
   * @param d The DataValue object to be added to this object
   * @exception InvalidDataException Can be thrown if these two DataValue
   * objects do not have compatible types
   */
  public DataValue add (DataValue d) throws InvalidDataException;


  /**
   * This method returns a DataValue whose value is set to the fractional
   * ceiling of this DataValue object according to the given ceiling
   * value. The ceiling value indicates the "decimal" places from left or
   * right, and is treated as "Integer" value and is specific to each type.
   * We should treat this value as java.util.Date for TimeStampData type,
   * java.sql.Date for DateType data and Double for NumberType data.
   * @exception InvalidDataException Can be thrown if arg0 does not have
   * not compatible types with this object's type.
   */
  public DataValue ceil (DataValue arg0) throws InvalidDataException;


  /**
   * This method returns a normalized value [0.00..1.00] that represents
   * this DataValue object's position relative to an interval, which is
   * fenced by min and max DataValue objects. The comparison is done
   * according to the specific units of each type. If the two DataValue
   * objects do not have matching types an exception is thrown.
   */
  public double deinterpolate (DataValue min, DataValue max)
    throws InvalidDataException;


  /**
   * This method returns a DataValue whose value is the quotient of this
   * object and the DataValue object.
   * @param d The DataValue object to be divided to this object
   * @exception InvalidDataException Can be thrown if these two DataValue
   * objects do not have compatible types
   */
  public DataValue div (DataValue d) throws InvalidDataException;


  /**
   * This method returns a DataValue whose value is set to the fracional
   * floor of this DataValue object according to the given floor
   * value. The floor value indicates the "decimal" places from left or
   * right, and is treated as "Integer" value and is specific to each type.
   * We should treat this value as java.util.Date for TimeStampData type,
   * java.sql.Date for DateType data and Double for NumberValue data.
   * @exception InvalidDataException Can be thrown if arg0 does not have
   * not compatible types with this object's type.
   */
  public DataValue floor (DataValue arg0) throws InvalidDataException;


  /**
   * This method returns the format string for this data
   */
  public String getFormat();


  /**
   * This method returns a DataValue whose value is interpolated according
   * to the given factor. "factor" should be between 0 and 1. 0: minimum
   * value, 1: maximum value. A value that is less than 0 is set to 0 and
   * a value that is more than 1 is set to 1.
   * @exception InvalidDataException Can be thrown if arg0 does not have
   * not compatible types with this object's type.
   */
  public DataValue interpolate (double factor, DataValue max)
    throws InvalidDataException;


  /**
   * This method returns a DataValue whose value is the max of this object
   * and the Data object
   * @param d The DataValue object to this object is compared
   * @exception InvalidDataException Can be thrown if these two DataValue
   * objects do not have compatible types
   */
  public DataValue max (DataValue d) throws InvalidDataException;


  /**
   * This method returns a DataValue whose value is the min of this object
   * and the Data object
   * @param d The DataValue object to this object is compared
   * @exception InvalidDataException Can be thrown if these two DataValue
   * objects do not have compatible types
   */
  public DataValue min (DataValue d) throws InvalidDataException;


  /**
   * This method returns a DataValue whose value is the product of this object
   * and the DataValue object.
   * @param d The DataValue object to be multiplied to this object
   * @exception InvalidDataException Can be thrown if these two DataValue
   * objects do not have compatible types
   */
  public DataValue mul (DataValue d) throws InvalidDataException;


  /**
   * This method returns a DataValue whose value is the negation of this object
   * @exception InvalidDataException Can used if this object do not have
   * compatible types for this operation
   */
  public DataValue negate () throws InvalidDataException;


  /**
   * Parses this DataValue object's value from given string value.
   *
   * @param str a string with possibly value information.
   * @param pp ParsePosition object. If null method
   * starts from begining and pp is not updated.
   */
  public void setValue (String str, ParsePosition pp)
    throws InvalidDataException;


  /**
   * This method returns a DataValue whose value is the difference of
   * this object and the Data object
   * @param d The DataValue object be subtracted from this object
   * @exception InvalidDataException Can be thrown if these two DataValue
   * objects do not have compatible types
   */
  public DataValue sub (DataValue d) throws InvalidDataException;


  /**
   * Sets a prepared statement parameter with this object.
   * @param st PreparedStatement object.
   * @param i parameter index.
   */
  public void toStatement (PreparedStatement st, int i)
    throws SQLException;


  /**
   * This method produces a "machine convertable" string in JDBC
   * escape format.  This method should work for all subclasses of
   * DataValue.
   * @returns A string in JDBC escape format
   */
  public String toString();


  /**
   * This method produces an XML string of this object.
   */
  public String toXML();


  /**
   * This method returns a DataValue whose value is a unit converted
   * DataValue of an unit. The scale values are generated using the value of
   * field factors of the range of specs encapsulated in the UnitType.
   * @param ut A unit type object specifying a range of units
   * @param unit A double value used to select the
   * intended unit according to the factor values of the UnitType object.
   *
   * @exception InvalidDataException Can be thrown if <code>ut</code> does
   * not specify a unit interval for unit conversion.
   */
  public DataValue unit (DataValue ut, double unit)
    throws InvalidDataException;
}
