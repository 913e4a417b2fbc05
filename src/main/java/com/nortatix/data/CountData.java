package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;

/**
 * This class implements data for type CountType.
 */
public class CountData extends SimpleNumberValue {
    /**
     * Constructs a new CountData instance.
     */
    public CountData(CountData cd, boolean dup) {
	// The flag is passed on unchanged; dup() always passes true.
	super(cd, dup);
    }

    /**
     * Constructs an empty CountData object with the specified type.
     *
     * @param type CountData object type.
     */
    public CountData(CountType type) {
	super(type);
    }

    /**
     * Constructs a CountData object with the specified type and value.
     *
     * @param type NumberType object type.
     * @param num NumberType object value.
     */
    public CountData(NumberType type, Number num) {
	super(type, num);
    }

    /**
     * Constructs a CountData object with the specified parameters.
     *
     * @param type CountData object type.
     * @param num CountData object value.
     */
    public CountData(CountType type, short num) {
	super(type, new Short(num));
    }

    /**
     * Constructs a CountData object with the specified parameters.
     *
     * @param type CountData object type.
     * @param num CountData object value string.
     * @param pp ParsePosition object.
     */
    public CountData(CountType type, String num, ParsePosition pp)
	throws InvalidDataException {
	// The type is set before parsing because setValue casts M_type to CountType.
	super(type);
	// This may leave the value null when countValue finds no input at the parse position.
	setValue(num, pp);
    }

  /**
   * Returns a DataValue object containing the absolute value
   * of this object.
   * @exception InvalidDataException  As specified by abs
   */
  public DataValue abs ()  throws InvalidDataException {
      // A null value returns a copy rather than this object, so the caller always gets a separate
      // instance.
      if (isNull()) {
	  return (DataValue)dup();
      }
      short v = M_value.shortValue();
      CountType type = (CountType)getType();
      return new CountData (type, (short)(v < 0 ? -v : v));
  }

  /**
   * Return the format signature of this DataObject.
   */
  public String getFormat () {
    try {
      return getType().getFormat();
    }
    catch (InvalidDataException ide) {
      System.err.println ("CountData:getFormat():Got type exception:" +
                          ide);
      // A type lookup failure is logged to stderr and reported as a null format instead of being
      // thrown.
      return null;
    }
  }

    /**
     * This method negates the value of this object
     */
    public DataValue negate()
      throws InvalidDataException {
	if (isNull()) {
	    return (DataValue)dup();
	}
	short v = M_value.shortValue();
	CountType type = (CountType)getType();
	return new CountData(type, (short)-v);
    }

    /**
     * Sets this CountData object's value
     *
     * @param num count value string
     * @param pp ParsePosition object
     */
    public void setValue(String num, ParsePosition pp)
	throws InvalidDataException {
	// This requires a CountType. countValue returns null for null input or input already used up,
	// which makes the value null.
	CountType ct = (CountType)M_type;
	M_value = ct.countValue(num, pp);
    }

    /**
     * Sets a prepared statement parameter with this object.
     *
     * @param stm PreparedStatement object.
     * @param index parameter index.
     * @exception java.sql.SQLException This could be thrown
     *	by PreparedStatement.setXXX methods.
     */
    public void toStatement(PreparedStatement stm, int index)
	throws SQLException {
	// A null value is bound as SQL NULL with the same SMALLINT code that CountType.getSQLCode
	// reports.
	if (M_value != null) {
	    stm.setShort(index, M_value.shortValue());
	} else {
	    stm.setNull(index, Types.SMALLINT);
	}
    }

    /**
     * This method duplicates this object.
     */
    public Dupable dup() {
	return new CountData(this, true);
    }

    /**
     * Sets the value of this CountData object using double.
     *
     * @param d a double value
     */
    public void setValue(double d) throws InvalidDataException {
	// The range is checked before the cast, so out-of-range values are rejected and never wrapped.
	// In-range fractions are truncated toward zero: 1.9 stores 1 and -1.9 stores -1.
	if (d > Short.MAX_VALUE || d < Short.MIN_VALUE) {
	    throw new InvalidDataException
		("CountData:setValue:double value '"+ d + 
		      "' can not be represented as count" );
	}
	Short s = new Short((short)d);
	M_value = s;
    }

    /**
     * Sets the value of this CountData object using long.
     *
     * @param d a long value
     */
    public void setValue(long d) throws InvalidDataException {
	// The bounds are the same as for double. For example, 40000 is rejected instead of being
	// narrowed.
	if (d > Short.MAX_VALUE || d < Short.MIN_VALUE) {
	    throw new InvalidDataException 
		("CountData:setValue:long value '"+ d + 
		      "' can not be represented as count" );
	}
	Short s = new Short((short)d);
	M_value = s;
    }

    /**
     * Sets the value of this CountData object using short.
     *
     * @param s a short value
     */
    public void setValue(short s) throws InvalidDataException {
        M_value = new Short(s);
    }

    /**
     * Sets the value of this CountData object using Number value.
     *
     * @param num value of type Number
     */
    public void setValue(Number num) throws InvalidDataException {
	// A Short is stored as is. Any other Number is narrowed with shortValue, without the range
	// check used by the double and long setters.
	if (num instanceof Short) {
	    M_value = num;
	} else if (num != null) {
	    M_value = new Short(num.shortValue());
	}
	else {
          M_value = null;
	}
    }
}
