package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.Map;

/**
 * This class implements a ValueType that represents a number of consecutive
 * tokens (1-n).
 */

public class CountType extends SimpleNumberType {
    /*
     * Parameters
     */
    public static final String TYPENAME = "COUNT";

    /*
     * Constants
     */
    public static final String TOKEN = "*";

    /*
     * Fields
     */
    private String M_token = null;

    /**
     * Constructs an empty CountType object.
     */
    public CountType() {
	// The token stays null here, and getToken then falls back to TOKEN.
	super(TYPENAME, null, null, null, null, null, null);
    }

    /**
     * Constructs a new CountType object using the given object.
     *
     * @param ct another CountType object.
     */
    public CountType(CountType ct) {
	super(ct);
	M_token = ct.M_token;
    }

  /**
   * Constructs a new CountType object with the given name.
   *
   * @param name the name of this type.
   */
    public CountType(String name) {
	this(name, null, null);
    }

    /**
     * Constructs a new CountType object with the given name,
     * label and argument, which defines the specs, the base
     * token used to count.
     *
     * @param name the name of this type.
     * @param label the label of this type.
     * @param arg the token of this type.
     */
    public CountType(String name, String label, String arg) {
	this(TYPENAME, name, label, null, arg);
    }

    /**
     * Constructs a new CountType object.
     */
    protected CountType(String typeName, String name, String label,
			Map properties, String arg) {
	super(typeName, name, label, properties, null, null, null);
	// A null argument falls back to TOKEN, so a type built this way always has a token.
	M_token = (arg != null)? arg: TOKEN;
    }

    /**
     * This method duplicates this object.
     */
    public Dupable dup() {
	return new CountType(this);
    }

  /**
   * Returns 0.5 for value class and subclasses;
   */
  public float getCompatibility(Class valueClass) {
    Class vc = getValueClass();
    // This returns 0.5 only for CountData or its subclasses, and 0.0 for every other class.
    return (vc.isAssignableFrom(valueClass)) ? 0.5f : 0.0f;
  }

  /**
   * Returns the SQL type code for this type.
   */
  public int getSQLCode() {
    return java.sql.Types.SMALLINT;
  }

    /**
     * Returns the class of the underlying data values.
     */
    static Class countDataClass;
    public Class getValueClass() {
      // The class is looked up on first use and cached in a static field shared by all instances.
      return (countDataClass == null) ?
	    (countDataClass = classForName("com.nortatix.data.CountData")) :
	    countDataClass;
    }

    /**
     * Returns a DataValue interface using the statement column.
     */
    public DataValue toData(CallableStatement cs, int col)
	throws InvalidDataException, SQLException {
	// JDBC getShort returns 0 for SQL NULL, so wasNull decides whether a null count is returned.
	short value = cs.getShort(col);
	return cs.wasNull() ? new CountData(this) : new CountData(this, value);
    }

    /**
     * Converts and returns an Object to DataValue object.
     */
    public DataValue toData(Object value) throws InvalidDataException {
	// Numbers are stored directly, and other objects are parsed from their toString form. Null
	// gives a value-less CountData.
	if (value instanceof Number) {
	    return new CountData(this, (Number)value);
	} else if (value != null) {
	    return toData(value.toString(), null);
	} else {
	    return new CountData(this, null);
	}
    }

    /**
     * Creates and returns a CountData object using string value.
     */
    public DataValue toData(String count, ParsePosition pp)
	throws InvalidDataException {
	return new CountData(this, count, pp);
    }

    /**
     * Returns a DataValue interface using the result-set column.
     */
    public DataValue toData(ResultSet rs, int col)
	throws InvalidDataException, SQLException {
	// As with the statement overload, SQL NULL gives a null count.
	short value = rs.getShort(col);
	return rs.wasNull() ? new CountData(this) : new CountData(this, value);
    }

    /**
     * Returns the specs of this CountType object.
     */
    public String getSpecs() {
	return M_token;
    }

    /**
     * set the specs of this CountType object.
     */
    public void setSpecs(String s) {
	// null is accepted here, and getToken still supplies TOKEN in that case.
	M_token = s;
    }

    /**
     * Parses count value from given string value.
     * This method returns a Short object.
     *
     * @param sv a string with possibly count information.
     * @param p ParsePosition object. If null method
     * starts from begining and p is not updated.
     */
    public Short
    countValue(String sv, ParsePosition p) throws InvalidDataException {
	if (sv == null) {
	    return null;
	}
	// Without a ParsePosition, parsing starts at 0 and the caller sees no updated index.
	int index = 0;
	if (p != null) {
	    index = p.getIndex();
	}
	// An empty remainder gives null, not 0, and leaves p untouched.
	if (sv.length() <= index) {
	    return null;
	}
	short count = 0;
	String token = getToken();
	int tl = token.length();
	try {
	    // Only repeats that start exactly at the current index are counted. With token "*", "***x"
	    // gives 3 and ends at index 3, while "x**" gives 0 and falls through to number parsing.
	    int i = sv.indexOf(token, index);
	    while (i == index) {
		index = i + tl;
		count++;
		i = sv.indexOf(token, index);
	    }
	}
	catch (Exception ex) {
	    // ignore
	}
	// When no token is found, the text is read as a locale number. A failed parse, which is a null
	// result, or a negative count becomes InvalidDataException.
	if (count == 0) {
	    try {
		NumberFormat nf = NumberFormat.getNumberInstance();
		Number n = nf.parse(sv, (p != null)? p: new ParsePosition(0));
		count = n.shortValue();
		if (count < 0 || n.longValue() != count) {
		    throw new Exception();
		}
	    }
	    catch (Exception ex) {
		throw new InvalidDataException
		    ("CountType:countValue:Invalid count value '"+sv+"'");
	    }
	} else  {
	    // p is only advanced here. In the numeric branch NumberFormat.parse moves p itself.
	    if (p != null) {
		p.setIndex(index);
	    }
	}
	return new Short(count);
    }

    /**
     * Returns the token from specs of this CountType object
     * that is used as the base of counting.
     */
    public String getToken() {
	String token = ((M_token != null)? M_token: TOKEN);
	return token;
    }

    /**
     * Returns a string representation of given short value
     */
    public String stringValue(short count) {
	String token = getToken();
	StringBuffer sb = new StringBuffer();
	// This is the inverse of the token branch of countValue: 3 with "*" gives "***", and a count
	// of zero or less gives "".
	for (int i = 0; i < count; i++) {
	    sb.append(token);
	}
	return sb.toString();
    }

    /**
     * Returns the class with the given name.
     */
    static Class classForName(String cn) {
      try {
        return Class.forName (cn);
      }
      catch (ClassNotFoundException cnfe) {
        // The checked exception is turned into an Error, so callers of getValueClass need no
        // handler.
        throw new NoClassDefFoundError (cnfe.getMessage());
      }
    }
}
