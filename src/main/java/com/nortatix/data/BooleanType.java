package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;
import java.util.Map;

/**
 * A type for boolean values.
 */

public class BooleanType extends Type
{
  /** The default instance. */
  public static final BooleanType DEFAULT = new BooleanType();
  /** The default type name. */
  public static final String TYPENAME = "BOOLEAN";

  /** The <code>true</code> value default literal. */
  public static final String TRUE = "true";
  /** The <code>true</code> value literal length. */
  public static final int TRUELENGTH = TRUE.length();
  /** The <code>false</code> value default literal. */
  public static final String FALSE = "false";
  /** The <code>false</code> value literal length. */
  public static final int FALSELENGTH = FALSE.length();

  /** String literal of the <code>true</code> value. */
  private String M_true;
  /** String literal of the <code>false</code> value. */
  private String M_false;
  /** Length of the <code>true</code> value string. */
  private int M_trueLength;
  /** Length of the <code>false</code> value string. */
  private int M_falseLength;

  static Class booleanClass;


  /** Construct default <code>BooleanType</code>. */
  public BooleanType()
  {
    // The default has no custom literals, so only "true" and "false" decode.
    super(TYPENAME,null,null,null);
  }

  /** Copy constructor. */
  public BooleanType(BooleanType bt)
  {
    super(bt);
    M_true = bt.M_true;
    M_false = bt.M_false;
    M_trueLength = bt.M_trueLength;
    M_falseLength = bt.M_falseLength;
  }

  public BooleanType(String dataName)
  {
    this(dataName,null,null);
  }

  /**
   * @param dataName column or field name
   * @param id localization identifier
   * @param format string defining the true and false representations
   */
  public BooleanType(String dataName, String id, String format)
  {
    super(TYPENAME,dataName,id,null);
    setFormat(format);
  }

  /**
   * @param dataName column or field name
   * @param id localization identifier
   * @param meta property map
   * @param t <code>true</code> representation
   * @param f <code>false</code> representation
   */
  public BooleanType(String dataName, String id, Map meta,
                     String t, String f)
  {
    this(TYPENAME,dataName,id,meta,t,f);
  }

  /**
   * @param typeName type name
   * @param dataName column or field name
   * @param id localization identifier
   * @param meta property map
   * @param t <code>true</code> representation
   * @param f <code>false</code> representation
   */
  protected BooleanType(String typeName, String dataName, String id,
                        Map meta, String t, String f)
  {
    super(typeName,dataName,id,meta);
    M_true = t;
    M_false = f;
    // Lengths are cached for decode. A null literal counts as length 0 and is never matched.
    M_trueLength = (M_true != null)
      ? M_true.length()
      : 0;
    M_falseLength = (M_false != null)
      ? M_false.length()
      : 0;
  }

  /** Duplication method. */
  public Dupable dup()
  {
    return new BooleanType(this);
  }

  public boolean equals(Object o)
  {
    boolean ec = false;
    if (this == o)
      ec = true;
    else
      if (super.equals(o) && o instanceof BooleanType)
      {
        BooleanType t = (BooleanType)o;
        // Only the literals are compared. The lengths derive from them, and hashCode uses the same
        // two values.
        ec = Compare.equals(M_true,t.M_true) &&
          Compare.equals(M_false,t.M_false);
      }
    return ec;
  }

  public int hashCode()
  {
    return super.hashCode() +
      Compare.hashCode(M_true) +
      Compare.hashCode(M_false);
  }

  public Boolean decode(String s)
    throws InvalidDataException
  {
    return decode(s,null);
  }

  public Boolean decode(String s, ParsePosition pp)
    throws InvalidDataException
  {
    if (s == null)
      return null;
    int i = (pp != null)
      ? pp.getIndex()
      : 0;
    // A null string, or a start position at or past the end (including an empty string), yields
    // null instead of an error.
    if (s.length() <= i)
      return null;
    boolean b;
    // Custom literals are tried before the defaults, so with format "yes no" both "yes" and "true"
    // decode. Matching is a case-sensitive prefix test: "trueish" decodes as true and leaves the
    // position at 4.
    if (M_true != null && s.startsWith(M_true,i))
    {
      b = true;
      i += M_trueLength;
    }
    else
      if (M_false != null && s.startsWith(M_false,i))
      {
        b = false;
        i += M_falseLength;
      }
      else
        if (s.startsWith(TRUE,i))
        {
          b = true;
          i += TRUELENGTH;
        }
        else
          if (s.startsWith(FALSE,i))
          {
            b = false;
            i += FALSELENGTH;
          }
          else
          {
            // On failure the error index is the start position and the parse index is left
            // unchanged.
            if (pp != null)
              pp.setErrorIndex(i);
            throw new InvalidDataException("BooleanType:decode:Invalid value '"+s+"'");
          }
    // Only the matched literal is consumed. With format "yes no", "yes,no" from index 0 leaves the
    // index at 3.
    if (pp != null)
      pp.setIndex(i);
    return new Boolean(b);
  }

  public String encode(Boolean b)
  {
    return (b != null)
      ? b.toString()
      : null;
  }

  public int getSQLCode()
  {
    return Types.BIT;
  }

  public Class getValueClass()
  {
    // The class is resolved on first use and cached in a static field shared by all instances.
    return (booleanClass == null)
      ? (booleanClass = classForName("java.lang.Boolean"))
      : booleanClass;
  }

  public DataValue toData(CallableStatement stmt, int index)
    throws InvalidDataException, SQLException
  {
    // JDBC getBoolean returns false for SQL NULL, so wasNull decides whether a null value is returned.
    boolean value = stmt.getBoolean(index);
    return stmt.wasNull() ? new BooleanData(this) : new BooleanData(this,value);
  }

  public DataValue toData(Object value)
    throws InvalidDataException
  {
    // Booleans and Numbers are converted directly, and other objects are parsed from their string
    // form. A null value gives false, not a null element.
    if (value instanceof Boolean)
      return new BooleanData(this,(Boolean)value);
    if (value instanceof Number)
      return new BooleanData(this,(Number)value);
    if (value != null)
      return toData(value.toString(),null);
    return new BooleanData(this,false);
  }

  public DataValue toData(String value, ParsePosition pp)
    throws InvalidDataException
  {
    return new BooleanData(this,value,pp);
  }

  public DataValue toData(ResultSet rs, int index)
    throws InvalidDataException, SQLException
  {
    boolean value = rs.getBoolean(index);
    return rs.wasNull() ? new BooleanData(this) : new BooleanData(this,value);
  }

  public String getFormat()
  {
    String s;
    if (M_true != null)
    {
      s = M_true;
      if (M_false != null)
        s += " "+M_false;
    }
    else
      if (M_false != null)
        s = " "+M_false;
      else
        s = null;
    return s;
  }

  /**
   * The format is "<true> <false>", split at the first space after trimming. " Y  N " gives true
   * "Y" and false "N". A single word sets only the true literal, and words after the second stay
   * in the false literal: "a b c" gives false "b c".
   */
  public void setFormat(String s)
  {
    M_true = null;
    M_false = null;
    if (s != null)
    {
      s = s.trim();
      int i = s.indexOf(' ');
      if (i > 0)
      {
        M_true = s.substring(0,i);
        s = s.substring(i).trim();
        if (s.length() > 0)
          M_false = s;
      }
      else
        if (s.length() > 0)
          M_true = s;
    }
    // decode advances by these lengths, so they must be recomputed whenever the literals change.
    M_trueLength = (M_true != null)
      ? M_true.length()
      : 0;
    M_falseLength = (M_false != null)
      ? M_false.length()
      : 0;
  }

  /** Return neutral element for addition. */
  public DataValue zero()
  {
    return new BooleanData(this,false);
  }

  static Class classForName(String s)
  {
    try
    {
      return Class.forName(s);
    }
    catch (ClassNotFoundException e)
    {
      // The checked lookup failure is rethrown as an Error, so callers need no handler.
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
