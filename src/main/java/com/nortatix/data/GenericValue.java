package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Strings;
import com.nortatix.text.stream.XMLUnicodeEncoder;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * A data value that can be anything.
 */
public class GenericValue extends VoidValue
{

/**
 * Constructs a null valued dynamicly typed data object.
 * <p>&nbsp;</p>
 */
public GenericValue()
{
     // Uses the shared VoidType.DEFAULT type.
     super(VoidType.DEFAULT);
}

/**
 * Copy constructor
 */
public GenericValue(GenericValue data, boolean copyValue)
{
     super(data, copyValue);
}

/**
 * Constructs a data object with the given type.
 *
 * <p>&nbsp;</p>
 * @param type type
 */
protected GenericValue(Type type)
{
     super(type);
}

/**
 * Compares this type ignoring type.
 * Values are compared by their string representation.
 * <p>&nbsp;</p>
 * @param  value an object to be compared with this
 * @return a negative integer if this is less than a, zero if they are equal, or
 * a positive integer if this is greater than a
 * @exception ClassCastException is never thrown
 */
public int compareTo(Object value)
{
     // Any object is compared through its toString(), so the ordering follows the string forms,
     // not any numeric value. A null argument is passed on as null.
     return Compare.compareTo(toString(),(value!=null) ? value.toString() : null);
}

/**
 * Returns the maximum of this and the given object.
 *
 * @param  value the object to compare to
 * @return <ul><li>If value is null or a <code>GenericValue</code> returns this</li>
 * <li>Otherwise the maximum of this and value</li></ul>
 * @exception InvalidDataException if this or the object are not comparable
 */
public DataValue max(DataValue value) throws InvalidDataException
{
     try
     {
          // Null or another GenericValue is never compared; this is returned as is. Any failure in
          // the comparison is rethrown as InvalidDataException naming both operands.
          if(value == null || value instanceof GenericValue) return this;
          else return (compareTo(value)<0) ? value : this;
     }
     catch(Exception e)
     {
          throw new InvalidDataException("GenericValue:max("+
               this+","+
               value+"):"+
               Strings.toString(e));
     }
}

/**
 * Returns the minimum of this and the given object.
 *
 * @param  value the object to compare to
 * @return <ul><li>If value is null or a <code>GenericValue</code> returns this</li>
 * <li>Otherwise the minimum of this and value</li></ul>
 * @exception InvalidDataException if this or the object are not comparable
 */
public DataValue min(DataValue value) throws InvalidDataException
{
     try
     {
          // Same rule as max: null or a GenericValue returns this without comparing.
          if(value == null || value instanceof GenericValue) return this;
          else return (compareTo(value)>0) ? value : this;
     }
     catch(Exception e)
     {
          throw new InvalidDataException("GenericValue:min("+
               this+","+
               value+"):"+
               Strings.toString(e));
     }
}

/**
 * Sets the data into the <code>PreparedStatement</code> at the given index.
 *
 * @param statement the <code>PreparedStatement</code>
 * @param index the index
 * @throws SQLException if an error occurs when setting data into the statement
 */
public void toStatement(PreparedStatement statement, int index)
        throws SQLException
{
     // The value is bound as its string form. Types.OTHER is used for null because this value has
     // no fixed SQL type.
     if(!isNull()) statement.setString(index,toString());
     else statement.setNull(index,Types.OTHER);
}

/**
 * Creates an XML encoded <code>String</code> representation of this.
 *
 * @return the <code>String</code>
 */
public String toXML()
{
     return XMLUnicodeEncoder.encode(toString(),true);
}

}
