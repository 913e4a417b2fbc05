package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;

/**
 * Boolean value that also behaves as a number, true as 1 and false as 0, with arithmetic mapped to
 * logic. Add is or, sub and div are xor, mul is and, and negate is not. Null is a valid state, and
 * most operations pass it through rather than failing.
 */
public class BooleanData extends GenericValue implements Dupable, NumberValue {

    public BooleanData() {
	// Starts as false, whereas the constructor taking only a type starts as null.
	this(BooleanType.DEFAULT, false);
    }

    public BooleanData(BooleanData data, boolean deep) {
        super(data, deep);
        // Boolean is immutable, so the value object is shared whatever deep says.
        M_value = data.M_value;
    }

    public BooleanData(BooleanType type, Boolean value) {
        super(type);
        M_value = value;
    }

    public BooleanData(BooleanType t) {
	this(t, (Boolean)null);
    }

    public BooleanData(Boolean  v) {
	this(BooleanType.DEFAULT, v);
    }

    public BooleanData(boolean  v) {
	this(BooleanType.DEFAULT, v);
    }

    public BooleanData(BooleanType type, boolean value) {
        this(type, new Boolean(value));
    }

    public BooleanData(BooleanType type, Number value) {
        super(type);
        try {
            // Any nonzero intValue is true, so 2 and -1 are true, while a Double 0.5 has intValue
            // 0 and gives false. A null Number throws inside the try and leaves the value null.
            M_value = new Boolean(value.intValue() != 0);
        } catch (Throwable t) {
            M_value = null;
        }
    }

    public BooleanData(BooleanType type, String value, ParsePosition status) throws InvalidDataException {
        // The type is set first because setValue reads M_type to decode.
        super(type);
        setValue(value, status);
    }

    public int compareTo(Object value) {
        // Only another BooleanData can be compared. Any other type throws ClassCastException.
        BooleanData   other = (BooleanData)value;
        return Compare.compareTo(M_value, other.M_value);
    }

    public boolean isNull() {
        return M_value == null;
    }

    public DataValue abs() throws InvalidDataException {
        // abs, ceil and floor have no meaning for booleans and return a copy.
        return (BooleanData)dup();
    }

    public DataValue add(DataValue value) throws InvalidDataException  {
        try {
            // A null argument gives a copy. A non-BooleanData argument fails the cast and is
            // reported as InvalidDataException.
            if (Type.isNull(value))
                return (DataValue)dup();
            return new BooleanData((BooleanType)getType(), or(M_value, ((BooleanData)value).M_value));
        } catch (Exception e) {
            throw new InvalidDataException("BooleanData:add:'Unable to add '" + value + "' to '" + this + "':" + e.getMessage());
        }
    }

    public DataValue ceil(DataValue precision) throws InvalidDataException  {
        return (BooleanData)dup();
    }

    public double deinterpolate(DataValue minData, DataValue maxData) throws InvalidDataException {
    	try {
        boolean       value = M_value.booleanValue();
        boolean       minb  = ((BooleanData)minData).M_value.booleanValue();
        boolean       maxb  = ((BooleanData)maxData).M_value.booleanValue();
        // A range from true to false is inverted: true maps to 0 and false to 1.
        if (minb && !maxb) {
            return (value) ? 0.0 : 1.0;
        }
        else {
            // Otherwise false and true start at 0 and 1, each true bound subtracts 0.25 and each
            // false bound adds 0.25. From false to true, false is 0 and true is 1. Both false
            // gives 0.5 and 1.5, and both true gives -0.5 and 0.5. A null value or bound throws
            // and is reported as InvalidDataException.
            double retval = (value) ? 1.0 : 0.0;
            retval += (minb) ? -0.25 : 0.25;
            retval += (maxb) ? -0.25 : 0.25;
            return retval;
        }
        }
        catch (Exception exception) {
            throw new InvalidDataException("BooleanData:deinterpolate:" +
                                           "Deinterpolation of '" + this +
                                           "' with respect to range [" +
                                           minData + "," +
                                           maxData + "] failed:" +
                                           Strings.toString(exception));
        }
    }

    public DataValue div(DataValue value) throws InvalidDataException  {
        // Unlike add and sub, a null argument is not accepted here and throws.
        if (!(value instanceof BooleanData)) {
            throw new InvalidDataException("Dividing BooleanData with non-BooleanData: " + value);
        }
        return new BooleanData((BooleanType)getType(), xor(M_value, ((BooleanData)value).M_value));
    }

    public DataValue floor(DataValue precision) throws InvalidDataException {
        return (BooleanData)dup();
    }

    public String getFormat() {
    	try {
    		return getType().getFormat();
    	}
    	catch (Exception exception) {
            // A failure to read the type's format is logged to standard error and treated as an
            // empty format.
            System.err.println("BooleanData:getFormat:Failed to determine format:"+exception);
            return  "";
    	}
    }

    public DataValue interpolate(double fraction, DataValue maxData) throws InvalidDataException {
    	try {
        boolean       minb  = M_value.booleanValue();
        boolean       maxb  = ((BooleanData)maxData).M_value.booleanValue();
        boolean       retb;
        // The thresholds match deinterpolate, so each boolean reads back as itself. From true to
        // false, true lies at 0 and false at 1, split at 0.5.
        if (minb && !maxb) {
            retb = fraction < 0.5;
        }
        else if (!minb && !maxb) {
            // Both false puts false at 0.5 and true at 1.5, so the split is just above 1.0.
            retb = fraction > 1.0;
        }
        else {
            // Both true splits at 0, between false at -0.5 and true at 0.5. From false to true the
            // split is at 0.5.
            double    evalf = fraction - ((minb) ? 0.0 : 0.5);
            retb = (evalf >= 0.0);
        }
        return new BooleanData((BooleanType)getType(), retb);
    	}
        catch (Exception exception) {
            throw new InvalidDataException("BooleanData:interpolate:" +
                                           "Interpolation of '" + fraction +
                                           "' with respect to range [" +
                                           this + "," +
                                           maxData + "] failed:" +
                                           Strings.toString(exception));
        }
    }

    /**
     * Compares this value to the argument's value and returns the higher
     * one, i.e. whichever is most true.
     *
     * A null argument yields this value; if this value is null the
     * argument is returned. Equal values yield this value.
     *
     * @param v2 The value to compare to.
     * @return the value which is 'true'
     */
    public DataValue max(DataValue v2)
	throws InvalidDataException
    {
	// Returns this object or the argument itself, never a copy.
	if (Type.isNull(v2)) {
	    return this;
	}
	if (!(v2 instanceof BooleanData)) {
	    throw new InvalidDataException("BooleanData:max:'" + v2 + "' is not a boolean");
	}

	BooleanData b = (BooleanData)v2;

	if (M_value == null) {
	    return v2;
	}
	if (M_value.equals(b.M_value)) {
	    return this;
	}
	if (M_value.booleanValue()) {
	    return this;
	}
	// Else the other one is true so give that one, f and t -> t
	return v2;
    }

    /**
     * Compares this value to the argument's value and returns the lower
     * one, i.e. whichever is least true.
     *
     * A null argument yields this value; if this value is null the
     * argument is returned. Equal values yield this value.
     *
     * @param v2 The value to compare to.
     * @return the value which is 'false'
     */
    public DataValue min(DataValue v2)
	throws InvalidDataException
    {
	if (Type.isNull(v2)) {
	    return this;
	}
	if (!(v2 instanceof BooleanData)) {
	    throw new InvalidDataException("BooleanData:min:'" + v2 + "' is not a boolean");
	}

	BooleanData b = (BooleanData)v2;

	if (M_value == null) {
	    return v2;
	}
        if (M_value.equals(b.M_value)) {
	    return this;
	}
	if (M_value.booleanValue()) {
	    // The other one is false so return that, t and f -> f
	    return v2;
	}
	// The other one is true so return this one, f and t -> f
	return this;
    }

    public DataValue mul(DataValue value) throws InvalidDataException {
        // As with div, a null argument fails the instanceof test and throws.
        if (!(value instanceof BooleanData)) {
            throw new InvalidDataException("Multiplying BooleanData with non-BooleanData: " + value);
        }
        return new BooleanData((BooleanType)getType(), and(M_value, ((BooleanData)value).M_value));
    }

    /**
     * Negation for this boolean type should yeild not(M_value).
     *
     * @return DataValue encapsulating the negation
     * @exception InvalidDataException is never thrown.
     */
    public DataValue negate() throws InvalidDataException {
        // A null value stays null.
        return new BooleanData((BooleanType)getType(), not(M_value));
    }

    public void setValue(String value, ParsePosition status) throws InvalidDataException {
        M_value = ((BooleanType)M_type).decode(value, status);
    }

    /**
     * BooleanData sub will return the xor of this and the given value.
     *
     * @param value   a BooleanData to be sub'ed into this one
     *
     * @return boolean value, xor of this and the given one
     */
    public DataValue sub(DataValue value) throws InvalidDataException {
        try {
            if (Type.isNull(value))
                return (DataValue)dup();
            // Xor keeps operand order: a null value with a true argument gives false, and a true
            // value with a null argument gives true.
            return new BooleanData((BooleanType)getType(), xor(M_value, ((BooleanData)value).M_value));
        } catch (Exception e) {
            throw new InvalidDataException("BooleanData:sub:'Unable to substract '" + value + "' from '" + this + "':" + e.getMessage());
        }
    }

    public void toStatement(PreparedStatement p, int parm) throws SQLException {
        // Null is written as SQL NULL of type BIT.
        if (M_value != null)
            p.setBoolean(parm, M_value.booleanValue());
        else
            p.setNull(parm, Types.BIT);
    }

    public DataValue unit(DataValue targetValue, double maxSteps) throws InvalidDataException {
        // The step is always true, whatever the target or step count.
        return new BooleanData((BooleanType)getType(), true);
    }

    // ------------------------------------------------------------------------
    // Dupable Interface
    // ------------------------------------------------------------------------

    public Dupable dup() {
        // Deep duplicate.
        return new BooleanData(this, true);
    }

    // ------------------------------------------------------------------------
    // Number Methods
    // ------------------------------------------------------------------------

    public byte byteValue() {
        // Every Number method goes through here and throws NullPointerException when the value is
        // null. numberValue gives null instead.
        return M_value.booleanValue() ? (byte)1 : (byte)0;
    }

    public double doubleValue() {
        return (double)byteValue();
    }

    public float floatValue() {
        return (float)byteValue();
    }

    public int intValue() {
        return (int)byteValue();
    }

    public long longValue() {
        return (long)byteValue();
    }

    public short shortValue() {
        return (short)byteValue();
    }

    // ------------------------------------------------------------------------
    // NumberValue Interface
    // ------------------------------------------------------------------------

    public Number numberValue() {
        // Byte 1 for true, 0 for false.
        return (M_value != null) ? new Byte(byteValue()) : null;
    }

    public void setValue(byte value) throws InvalidDataException {
        setValue(value != 0);
    }

    public void setValue(double value) throws InvalidDataException {
        // NaN compares unequal to 0.0 and gives true, while -0.0 equals 0.0 and gives false.
        setValue(value != 0.0);
    }

    public void setValue(float value) throws InvalidDataException {
        setValue(value != 0.0f);
    }

    public void setValue(int value) throws InvalidDataException {
        setValue(value != 0);
    }

    public void setValue(Number value) throws InvalidDataException {
        try {
            // Same rule as the Number constructor: a nonzero intValue is true, and a null Number
            // gives null.
            M_value = new Boolean(value.intValue() != 0);
        } catch (Throwable t) {
            M_value = null;
        }
    }

    public void setValue(long value) throws InvalidDataException {
        setValue(value != 0L);
    }
    public void setValue(short value) throws InvalidDataException {
        setValue(value != 0);
    }

    public boolean equals(Object value) {
        if (this == value)
            return true;
        // Equal only when the superclass state and the held values both match. hashCode combines
        // the same two parts.
        if (super.equals(value) && (value instanceof BooleanData)) {
            BooleanData   other = (BooleanData)value;
            return Compare.equals(M_value, other.M_value);
        }
        return false;
    }

    public int hashCode() {
        return super.hashCode() + Compare.hashCode(M_value);
    }

    public String toString() {
        return ((BooleanType)M_type).encode(M_value);
    }

    /**
     * Perform a AND operation on b1 and b2. If one of them is null the other
     * one is returned, otherwise the result is true only if both are true.
     *
     * @param b1 The first boolean in the AND operation.
     * @param b2 The second boolean in the AND operation.
     * @return Returns the result of the AND operation
     */
    public static Boolean and(Boolean b1, Boolean b2) {
        // Null acts as identity: the other operand is returned unchanged, so both null gives null.
        if (b1 == null) {
            return b2;
        }
        if (b2 == null) {
            return b1;
        }
        return new Boolean(b1.booleanValue() && b2.booleanValue());
    }

    /**
     * Obtains the Boolean encapsulated Boolean value.
     * Returns
     * <uL>
     * <li><b>true</b> for true
     * <li><b>false</b> for false
     * <li><b>null</b> for null
     * </ul>
     *
     * @return The boolean value.
     */
    public Boolean getValue() {
        return M_value;
    }

    public boolean getValueDefault() {
        // Null reads as false.
        return (M_value != null) ? M_value.booleanValue() : false;
    }

    /**
     * The not of null is null.
     *
     * @param b the Boolean value to negate.
     * @return The negation of the value.
     */
    public static Boolean not(Boolean b) {
        if (b == null) {
            return null;
        }
        return new Boolean(! b.booleanValue());
    }

    public static Boolean or(Boolean b1, Boolean b2) {
        // Null acts as identity here too, so or(null, false) is false and or(null, null) is null.
        if (b1 == null) {
            return b2;
        }
        if (b2 == null) {
            return b1;
        }
        return new Boolean(b1.booleanValue() || b2.booleanValue());
    }

    public void setValue(boolean value) {
        M_value = new Boolean(value);
    }

    public void setValue(Boolean value) {
        M_value = value;
    }

    public static Boolean xor(Boolean b1, Boolean b2) {
        // A null first operand yields the negated second, a null second operand yields the first
        if (b1 == null) {
            return (b2 != null) ? new Boolean(! b2.booleanValue()) : null;
        }
        if (b2 == null) {
            return b1;
        }
        return new Boolean(b1.booleanValue() ^ b2.booleanValue());
    }

    // ------------------------------------------------------------------------
    // Private
    // ------------------------------------------------------------------------

    private Boolean   M_value;
}
