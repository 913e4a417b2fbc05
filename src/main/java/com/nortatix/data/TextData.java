package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;

/**
 * TextData is a piece of data which is associated with a TextType. It
 * wraps the text handled by this data. The value is null when created
 * without an explicit value.
 */
public class TextData extends GenericValue
{
  /**
   * Empty text data (shared instance).
   */
  public static final TextData EMPTY = new TextData("");

  /**
   * Stores actual text value of this object.
   */
  protected String M_value = null;

  /**
   * Default constructor builds NULL text data with the default text type.
   */
  public TextData()
  { super(TextType.DEFAULT); }

  /**
   * Duplicates given text data. The underlying type is also duplicated
   * or not according to parameter.
   */
  public TextData(TextData data, boolean deep)
  {
    super(data,deep);
    // Only the string reference is copied; strings are immutable, so the copies stay independent
    // in their text.
    M_value = data.M_value;
  }

  /**
   * Builds a text data with the default text type and given text string.
   * Value is not tested against type's constraints.
   */
  public TextData(String value)
  {
    super(TextType.DEFAULT);
    // The text bypasses the type's parsing, so a value the type would reject or rewrite is stored
    // as given.
    M_value = (String)value;
  }

  /**
   * Builds a text data with given type and NULL associated value.
   */
  public TextData(Type type)
  { super(type); }

  /**
   * Builds a text data with given Text type and parses given text string
   * accordingly using {@link TextType#stringValue(String,ParsePosition)}.
   *
   * @param type            Type this data is based on.
   * @param value           Text string fulfilling given type's constraints.
   * @throws InvalidDataException If the type doesn't accept given text string.
   */
  public TextData(TextType type, String value)
  throws InvalidDataException
  { this(type,value,null); }

  /**
   * Builds a text data with given Text type and parses given text string
   * accordingly using {@link TextType#stringValue(String,ParsePosition)}.
   *
   * @param type        Type this data is based on.
   * @param value       Text string fulfilling given type's constraints.
   * @param status      Parse status.
   * @throws InvalidDataException If the type doesn't accept given text string.
   */
  public TextData(TextType type, String value, ParsePosition status)
  throws InvalidDataException
  {
    super(type);
    // The type's parse decides the stored text; an SQLTextType, for example, stores single quotes
    // replaced by graves.
    M_value = ((TextType)M_type).stringValue(value,status);
  }

  /**
   * Returns a value less than 0, 0, or greater than 0 as this text is before,
   * equal to, or greater than the specified text. NULL values come first.
   */
  public int compareTo(Object o)
  {
    // A non-TextData argument throws ClassCastException. A null argument sorts before this data,
    // and a null text before any text.
    TextData value = (TextData)o;

    if (value == null) return 1;
    if (M_value == null) return value.M_value == null ? 0 : -1;
    if (value.M_value == null) return 1;

    // Case-sensitive order by UTF-16 code units.
    return M_value.compareTo(value.M_value);
  }

  /**
   * Computes a unit as requested by {@link GenericValue#unit(DataValue,double)}.
   *
   * @throws InvalidDataException     Always: unsupported operation.
   */
  public DataValue unit(DataValue targetValue, double maxSteps)
  throws InvalidDataException
  { throw new InvalidDataException("TextData:unit:Undefined operation"); }

  /**
   * Returns true iff value is null (ie internal string is null).
   */
  public boolean isNull()
  { return M_value == null; }

  /**
   * Appends the text of given operand to the text of this data and returns
   * the result as a new text data.
   *
   * @return A new value of same type.
   * @throws InvalidDataException If value is invalid (no parent type set, a non-TextData operand passed, or resulting value is not in the type's domain).
   */
  public DataValue add(DataValue value)
  throws InvalidDataException
  {
    try
    {
      if (value == null || value.isNull()) return (DataValue)this.dup();

      // The concatenation goes back through the type's parse, so the type's constraints apply to
      // the result and can raise InvalidDataException.
      return new TextData(
        (TextType)getType(),
        (M_value == null ? "" : M_value)+((TextData)value).M_value);
    }
    catch (Exception e)
    {
      throw new InvalidDataException("TextData:add:'Unable to add '"+value+
                                     "' to '"+this+"':"+e.getMessage());
    }
  }

  /**
   * Sets this value from given text string using the internal text type's logic.
   * String is parsed using {@link TextType#stringValue(String,java.text.ParsePosition)}.
   */
  public void setValue(String value, ParsePosition status)
  throws InvalidDataException
  { M_value = ((TextType)M_type).stringValue(value,status); }

  /**
   * Removes the text of given operand from the end of the text of this data
   * and returns the result as a new text data.
   *
   * @return A new value.
   * @throws InvalidDataException If value is invalid (no parent type set, a non-TextData operand passed, operand is not a suffix, or resulting value is not in the type's domain).
   */
  public DataValue sub(DataValue value)
  throws InvalidDataException
  {
    try
    {
      if (value == null || value.isNull()) return (DataValue)this.dup();

      TextData other = (TextData)value;

      // Only a suffix can be removed: "abcdef" minus "def" gives "abc". An empty operand matches
      // at the end and leaves the text unchanged.
      if (!M_value.endsWith(other.M_value))
      throw new Exception("'"+other.M_value+"' is not a substring of '"+M_value+"'");

      return new TextData(
        (TextType)getType(),
        M_value.substring(0,M_value.lastIndexOf(other.M_value)));
    }
    catch (Exception e)
    {
      throw new InvalidDataException("TextData:sub:'Unable to subtract '"+value+
                                     "' from '"+this+"':"+e.getMessage());
    }
  }

  /**
   * Returns this data value or null.
   */
  public String toString()
  { return M_value; }

  /**
   * Sets this data as given statement parameter, or SQL NULL if this data is NULL.
   *
   * @throws SQLException       On failure.
   */
  public void toStatement(PreparedStatement statement, int index)
  throws SQLException
  {
    // A NULL text binds as an SQL NULL typed VARCHAR, not as an empty string.
    if (M_value != null)
    { statement.setString(index,M_value); }
    else
    { statement.setNull(index,Types.VARCHAR); }
  }


/*****************************************************************************/

  /**
   * Duplicates this object (ie creates an identical and independent version
   * of it).
   */
  public Dupable dup()
  { return new TextData(this,true); }

  /**
   * Returns true iff given object is equal to this one.
   */
  public boolean equals(Object o)
  {
    if (this == o) return true;
    // Both the inherited state and the text must match.
    if (!super.equals(o) || !(o instanceof TextData)) return false;

    TextData data = (TextData)o;

    return Compare.equals(M_value,data.M_value);
  }

  /**
   * Returns the super hash code combined with the hash code of the text value.
   */
  public int hashCode()
  { return super.hashCode()+Compare.hashCode(M_value); }

  /**
   * Returns this object's actual text value.
   */
  public String getValue()
  { return M_value; }
}
