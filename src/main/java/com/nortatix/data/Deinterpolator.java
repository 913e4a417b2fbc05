package com.nortatix.data;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;

/**
 * A Number whose value is the current value placed within the min..max range, multiplied by
 * M_scale and shifted by M_zero. Limits may be given as strings or other objects and are turned
 * into data values on first use.
 */
public class Deinterpolator extends Number implements Dupable {
    //==========================================================================
    //  Construction
    //==========================================================================

    /** The inheritance based copy constructor. */
    public Deinterpolator(Deinterpolator deinterpolator) {
        // Dupable limits are duplicated so the copy can change them independently; other limit
        // objects, such as strings, are shared.
        M_max = deinterpolator.M_max instanceof Dupable
            ? (Object)((Dupable)deinterpolator.M_max).dup()
            : deinterpolator.M_max;
        M_min = deinterpolator.M_min instanceof Dupable
            ? (Object)((Dupable)deinterpolator.M_min).dup()
            : deinterpolator.M_min;
        M_scale = deinterpolator.M_scale;
        M_value = deinterpolator.M_value == null
            ? null
            : (DataValue)deinterpolator.M_value.dup();
        M_zero = deinterpolator.M_zero;
    }

    //--------------------------------------------------------------------------
    /**
     *  Constructor.
     *@param min lower deinterpolation limit
     *@param max upper deinterpolation limit
     */
    public Deinterpolator(Object min, Object max) {
        M_min = min;
        M_max = max;
        M_scale = 1.0;
        M_zero = 0.0;
    }

    /** Constructor. */
    public Deinterpolator(Object min, Object max, double zero, double scale) {
        M_min = min;
        M_max = max;
        M_zero = zero;
        // The fourth argument is the upper end of the output range, stored as a span. For example,
        // zero 10 and scale 50 give M_scale 40, so output runs from 10 to 50 and getMaxValue()
        // returns 50 again.
        M_scale = scale - zero;
    }

    //--------------------------------------------------------------------------
    //  Operations
    //--------------------------------------------------------------------------

    public Dupable dup() {
        return new Deinterpolator(this);
    }

    /** {@inheritDoc} */
    public byte byteValue() {
        // Goes through the double result. NaN casts to 0, and out-of-range values wrap after
        // truncation: 300.7 becomes 300, then byte 44.
        return (byte)doubleValue();
    }

    //------------------------------------------------------------------------
    /**
     * Gets the double float value .
     * @return the double float value
     */
    public double doubleValue() {
        double ret = Double.NaN;
        try {
            // Any failure, including a null value or a limit that cannot be resolved, is logged to
            // standard error and yields NaN instead of an exception.
            ret = M_value.deinterpolate(getMin(), getMax())*M_scale+M_zero;
        } catch(Exception e) {
            System.err.println("Deinterpolator:doubleValue:Deinterpolation "+
                               "error:"+Strings.toString(e));
        }
        return ret;
    }

    /** {@inheritDoc} */
    public float floatValue() {
        return (float)doubleValue();
    }

    /** {@inheritDoc} */
    public int intValue() {
        // Truncates toward zero. NaN from a failed deinterpolation becomes 0, so a failure cannot
        // be told apart from a real zero here.
        return (int)doubleValue();
    }

    /** {@inheritDoc} */
    public long longValue() {
        return (long)doubleValue();
    }

    /** {@inheritDoc} */
    public short shortValue() {
        return (short)doubleValue();
    }

    //--------------------------------------------------------------------------
    /**
     * Gets the deinterpolation range upper limit.
     * @return the data value representing the upper limit
     * @throws InvalidDataException if unable to sanitize the upper limit
     */
    public DataValue getMax()
        throws InvalidDataException {

        if (!(M_max instanceof DataValue)) {
            try {
                // The limit is parsed once with the current value's type, and the result replaces
                // the raw object. Later changes to the value's type do not reparse it. A null
                // value or a null limit ends in the catch below.
                M_max = M_value.getType().toData(M_max.toString());
            } catch(Exception e) {
                throw new InvalidDataException("Deinterpolator:getMax:"+
                                               "Unable to interprete "+
                                               "deinterpolation range upper "+
                                               "limit string value '"+M_max+
                                               "' as a data value:"+
                                               Strings.toString(e));
            }
        }
        return (DataValue)M_max;
    }

    /** Gets the maximum range upper limit value offset. */
    public double getMaxValue() {
        return M_zero + M_scale;
    }

    //--------------------------------------------------------------------------
    /**
     * Gets the deinterpolation range lower limit.
     * @return the data value representing the lower limit
     * @throws InvalidDataException if unable to translate the lower limit
     */
    public DataValue getMin()
        throws InvalidDataException {

        if (!(M_min instanceof DataValue)) {
            try {
                // Same lazy conversion as in getMax; the parsed result is cached in M_min.
                M_min = M_value.getType().toData(M_min.toString());
            } catch(Exception e) {
                throw new InvalidDataException("Deinterpolator:getMin:"+
                                               "Unable to interprete "+
                                               "deinterpolation range lower "+
                                               "limit string value '"+M_min+
                                               "' as a data value:"+
                                               Strings.toString(e));
            }
        }
        return (DataValue)M_min;
    }

    /** Gets the minimum range lower limit value offset. */
    public double getMinValue() {
        return M_zero;
    }

    /** Gets the data value scaling factor to apply. */
    public double getScale() {
        return M_scale;
    }

    //--------------------------------------------------------------------------
    /**
     * Gets the range type.
     * @return the range type
     * @throws InvalidDataException if unable to extract type from the lower
     *                                 limit
     */
    public Type getType()
        throws InvalidDataException {

        // Unless the lower limit is already a DataValue, this needs a value set first, because the
        // limit is parsed through that value's type. The conversion setValue overloads below
        // depend on this.
        return getMin().getType();
    }


    /** Gets the value to deinterpolate. */
    public DataValue getValue() {
        return M_value;
    }

    /** Gets the minimum value offset. */
    public double getZero() {
        return M_zero;
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the deinterpolation range upper limit.
     * @param max range upper limit (not a null value)
     */
    public void setMax(Object max) {
        M_max = max;
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the deinterpolation range lower limit.
     * @param min range lower limit (not a null value)
     */
    public void setMin(Object min) {
        M_min = min;
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the data value scaling factor to apply.
     * @param factor scaling factor
     */
    public void setScale(double factor) {
        // The factor is stored as given, unlike the four-argument constructor, which stores scale
        // - zero.
        M_scale = factor;
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the value to deinterpolate.
     * @param value to deinterpolate, not null
     */
    public void setValue(DataValue value) {
        M_value = value;
    }

    /**
     * Sets the minimum value offset.
     * @param zero, the minimum value
     */
    public void setZero(double zero) {
        // Only the offset moves and the span stays, so getMaxValue() shifts as well: with zero 10
        // and scale 40, setZero(20) gives a range of 20 to 60.
        M_zero = zero;
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the value by converting from an external value string.
     * @param value the value string to convert
     * @param status may be null
     * @exception InvalidDataException if unable to convert or synchronize the
     *                                 given value
     * @see Type#toData(String,java.text.ParsePosition)
     */
    public void setValue(String value, ParsePosition status)
        throws InvalidDataException {

        setValue(getType().toData(value, status));
    }


    /**
     * Sets the value from a generic internal value.
     * @param value the internal format value to set, or null
     * @exception InvalidDataException if unable to decode the given value
     * @see 	Type#toData(Object)
     */
    public void setValue(Object value)
        throws InvalidDataException {

        setValue(getType().toData(value));
    }

    //--------------------------------------------------------------------------
    /**
     * Sets the internal value from the externalized value at the
     * given position in the result set.
     * @param rs the result set to get the value from
     * @param index the position of the value in the result set
     * @exception InvalidDataException if unable to convert the given value
     * @exception SQLException  in case of an SQL access error
     */
    public void setValue(CallableStatement rs, int index)
        throws InvalidDataException, SQLException {

        setValue(getType().toData(rs, index));
    }

    /**
     * Sets the internal value from the externalized value at the
     * given position in the result set.
     * @param rs the result set to get the value from
     * @param index the position of the value in the result set
     * @exception InvalidDataException if unable to convert the given value
     * @exception SQLException  in case of an SQL access error
     */
    public void setValue(ResultSet rs, int index)
        throws InvalidDataException, SQLException {

        setValue(getType().toData(rs, index));
    }

    //==========================================================================
    //  Data
    //==========================================================================

    /** Minimum range lower limit value. */
    protected Object M_min;
    /** Maximum range upper limit value. */
    protected Object M_max;
    /** The value to deinterpolate. */
    protected DataValue M_value;
    /** The value offset and the scaling factor to apply. */
    protected double M_zero,
        M_scale;
}
