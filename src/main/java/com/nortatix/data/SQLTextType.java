package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.text.ParsePosition;
import java.util.Map;

/**
 * SQLTextType is a TextType which maps a sql text string.
 * Special characters are replaced according to SQL (ie single quote text (') to
 * grave (`)).
 */
public class SQLTextType extends TextType
{
  public final static String
    TYPENAME = "SQLTEXT";

  /**
   * Creates an empty text type, with the type name set to TYPENAME.
   */
  public SQLTextType()
  { super(TYPENAME,null,null,null,0,null); }

  /**
   * Duplicates a SQLTextType.
   */
  public SQLTextType(SQLTextType stt)
  { super(stt); }

  /**
   * Creates a text type with the given identifier.
   */
  public SQLTextType(String dataName)
  { this(dataName,null,null); }

  /**
   * Creates a text type with the given identifier and format.
   */
  public SQLTextType(String dataName, String id, String format)
  {
    // No parent constructor used here takes a format, so it is applied after construction.
    super(TYPENAME,dataName,id);
    setFormat(format);
  }

  /**
   * Creates a new text type based on the meta data with given identifier.
   * A maximum text length can be set using maxLength.
   * A prefix can be set using prefix.
   */
  public SQLTextType(String dataName, String id, Map metaData, int maxLength, String prefix)
  {
    this(TYPENAME,dataName,id,metaData,maxLength,prefix);
  }

  /**
   * Creates a new text type based on the meta data with given identifier.
   * A maximum text length can be set using maxLength.
   * A prefix can be set using prefix.
   */
  protected SQLTextType(String typeName, String dataName, String id, Map metaData, int maxLength, String prefix)
  { super(typeName,dataName,id,metaData,maxLength,prefix); }

  /**
   * Returns a duplicate type.
   */
  public Dupable dup()
  { return new SQLTextType(this); }

  /**
   * Returns the given string iff it verifies the type (ie is a legal value
   * of this type). Calls super method first (thus extracting the text span
   * from the parameter), then encodes single quote (') by using a grave
   * security character (`) instead.
   *
   * @throws InvalidDataException  If parameter is not a valid value for this type.
   */
  public String stringValue(String value, ParsePosition status) throws InvalidDataException
  {
    // A null value skips the parent's parsing and is returned as null.
    if (value != null)
    { value = super.stringValue(value,status); }

    // The parent may also return null. Every single quote in the extracted text is replaced one
    // for one, so the length is unchanged: "it's" becomes "it`s".
    if (value != null)
    { value = value.replace('\'','`'); }

    return value;
  }
}
