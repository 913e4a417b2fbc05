package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParsePosition;

/**
 * A data value capable of holding an arbitrary precision big integer. This
 * class implements the interface {@link NumberValue} as well as {@link
 * Dupable}.
 */
public class BigIntegerData extends SimpleNumberValue implements Dupable {

    // ------------------------------------------------------------------------
    // Public
    // ------------------------------------------------------------------------

    /**
     * Create a BIGINT data value with zero value and default type.
     */
    public BigIntegerData() {
        // Starts at zero, not null.
        this(BigIntegerType.DEFAULT, BigInteger.ZERO);
    }

    /**
     * Duplicate a BIGINT data value.
     */
    public BigIntegerData(BigIntegerData data) {
        // Shallow duplicate, the same as passing deep as false.
        super(data, false);
    }

    /**
     * Duplicate a BIGINT data value.
     */
    public BigIntegerData(BigIntegerData data, boolean deep) {
        super(data, deep);
    }

    /**
     * Create a BIGINT data value with the given value and default
     * type.
     *
     * @param   value   the value
     */
    public BigIntegerData(Number value) {
        super(BigIntegerType.DEFAULT, value);
    }

    public BigIntegerData(long value) {
        this(BigIntegerType.DEFAULT, value);
    }

    /**
     * Create a BIGINT data value with zero value and given type.
     *
     * @param   type    data value type
     */
    public BigIntegerData(NumberType type) {
        this(type, BigInteger.ZERO);
    }

    /**
     * Create a BIGINT data value of the given type.
     *
     * @param   type    type of data
     * @param   value   initial value of data
     */
    public BigIntegerData(NumberType type, Number value) {
        super(type, value);
    }

    public BigIntegerData(NumberType type, long value) {
        // BigInteger.valueOf holds every long exactly.
        super(type, BigInteger.valueOf(value));
    }

    /**
     * Create a BIGINT data value from the given string using specified
     * parse position.
     *
     * @param   type    data value type
     * @param   value   string to parse data from
     * @param   status  parse position
     */
    public BigIntegerData(BigIntegerType type, String value, ParsePosition status) throws InvalidDataException {
        // The type must be set before parsing, because setValue reads M_type to decode the string.
        // A null or empty string, or an empty remainder after the parse position, leaves the value
        // null.
        super(type);
        setValue(value, status);
    }

    // ------------------------------------------------------------------------
    // DataElement Interface
    // ------------------------------------------------------------------------

    /**
     * Return absolute value of BIGINT data value.
     * <p>
     * The returned value has the same type info as the original.
     *
     * @return  absolute value
     */
    public DataValue abs() throws InvalidDataException {
        // A null value gives a copy of itself instead of failing, as in ceil, floor and negate.
        if (isNull()) {
            return (DataValue)dup();
        }
        try {
            BigIntegerType type = (BigIntegerType)getType();
            BigInteger    value = (BigInteger)M_value;
            return new BigIntegerData(type, value.abs());
        }
        catch (Exception exception) {
            throw new InvalidDataException("BigIntegerData:abs:'Unable to take absolute value from '" + this + "':" + exception.getMessage());
        }
    }

    /**
     * Return the sum of this BIGINT and the given data as a BIGINT data
     * value. Returned value has the same type info as this one.
     *
     * @param   value   another BIGINT data value to be added to this one
     *
     * @return  sum of this value and the given one
     */
    public DataValue add(DataValue value) throws InvalidDataException {
        try {
            // A null addend gives an unchanged copy of this value.
            if (Type.isNull(value)) {
                return (DataValue)dup();
            }
            BigIntegerType type = (BigIntegerType)getType();
            BigInteger    base  = (BigInteger)M_value;
            // The addend goes through the type's decode: a BigDecimal loses its fraction and any
            // other plain Number goes through longValue, so a Double 2.7 adds 2.
            return new BigIntegerData(type, base.add(type.decode((Number)value)));
        }
        catch (Exception exception) {
            throw new InvalidDataException("BigIntegerData:add:'Unable to add '" + value + "' to '" + this + "':" + exception.getMessage());
        }
    }

    /**
     * Return ceiling data value (i.e. round up) according to precision argument.
     * For instance a precision of 100 rounds up the current value to the next
     * hundred with which it is divisible exactly.
     * <p>
     * The returned value has the same type info as the original.
     */
    public DataValue ceil(DataValue precision) throws InvalidDataException {
        if (isNull()) {
            return (DataValue)dup();
        }
        try {
            BigIntegerType        type = (BigIntegerType)getType();
            BigInteger             ival = (BigInteger)M_value;
            BigInteger             prec;
            prec = type.decode((Number)precision);
            // mod, unlike remainder, is never negative, so negative values also round towards
            // positive infinity: -150 with precision 100 gives rem 50 and result -100, and 250
            // gives 300. A zero or negative precision makes mod throw ArithmeticException, which
            // is reported as InvalidDataException.
            BigInteger             rem = ival.mod(prec);
            if (! rem.equals(BigInteger.ZERO))
                ival = ival.subtract(rem).add(prec);
            return new BigIntegerData(type, ival);
        }
        catch (Exception exception) {
            throw new InvalidDataException("BigIntegerData:ceil:'Unable to round '" + this + "' up to precision '" + precision + "':" + exception.getMessage());
        }
    }

    /**
     * Return percentage from given min/max range in which this element falls.
     *
     * @param   minData minimum data value
     * @param   maxData maximum data value
     *
     * @return  a percentage as fraction of maximum, given as value between
     *          0.0 and 1.0
     */
    public double deinterpolate(DataValue minData, DataValue maxData) throws InvalidDataException {
        try {
            BigIntegerType type  = (BigIntegerType)getType();
            BigInteger      value = (BigInteger)     M_value;
            BigInteger      minbi = type.decode((Number)    minData);
            BigInteger      maxbi = type.decode((Number)    maxData);
            // An empty range has no defined position, so NaN is returned instead of dividing by
            // zero.
            if (minbi.equals(maxbi)) {
                return   Double.NaN;
            }
            else {
                BigDecimal  numer = new BigDecimal(value.subtract(minbi));
                BigDecimal  denom = new BigDecimal(maxbi.subtract(minbi));
                // BigDecimals built from BigIntegers have scale zero, so this keeps PRECISION
                // decimal places: 25 in the range [0, 100] gives 0.2500000000, that is 0.25. The
                // result is not clamped, so values outside the range give fractions below 0 or
                // above 1.
                int         round = numer.scale() + denom.scale() + PRECISION;
                return   numer.divide(denom, round, BigDecimal.ROUND_HALF_UP).doubleValue();
            }
        }
        catch (Exception exception) {
            throw new InvalidDataException("BigIntegerData:deinterpolate:" +
                                           "Deinterpolation of '" + this +
                                           "' with respect to range [" +
                                           minData + "," +
                                           maxData + "] failed:" +
                                           exception.getMessage());
        }
    }

    /**
     * Return floor data value (i.e. round down) according to precision argument.
     * For instance a precision of 100 rounds down the current value to the
     * nearest hundred with which it is divisible exactly.
     * <p>
     * The returned value has the same type info as the original.
     */
    public DataValue floor(DataValue precision) throws InvalidDataException {
        if (isNull()) {
            return (DataValue)dup();
        }
        try {
            BigIntegerType        type = (BigIntegerType)getType();
            BigInteger             ival = (BigInteger)M_value;
            BigInteger             prec;
            prec = type.decode((Number)precision);
            BigInteger             rem = ival.mod(prec);
            if (! rem.equals(BigInteger.ZERO))
                ival = ival.subtract(rem);
            return new BigIntegerData(type, ival);
        }
        catch (Exception exception) {
            throw new InvalidDataException("BigIntegerData:floor:'Unable to round '" + this + "' down to precision '" + precision + "':" + exception.getMessage());
        }
    }

    /**
     * Interpolate datavalue with respect to given maximum.
     * <p>
     * The returned value has the same type info as the original.
     *
     * @param   fraction    a fraction of maximum, given as value between
     *                      0.0 and 1.0, like the output of {@link #deinterpolate}
     * @param   maxData     maximum data value to interpolate with respect to
     *
     * @return  interpolated data value
     */
    public DataValue interpolate(double fraction, DataValue maxData) throws InvalidDataException {
        try {
            BigIntegerType type  = (BigIntegerType)getType();
            BigInteger      minbi = (BigInteger)     M_value;
            BigInteger      maxbi = type.decode((Number)    maxData);
            // The range is the maximum minus this value, so a reversed range counts down: this 10,
            // maximum 0 and fraction 0.25 give 10 plus -2.5 truncated, that is 8.
            BigDecimal      range = new BigDecimal(maxbi.subtract(minbi));
            // BigDecimal(double) takes the exact binary value of the fraction, and toBigInteger
            // truncates towards zero: this 0, maximum 10 and fraction 0.25 give 2. A NaN or
            // infinite fraction throws NumberFormatException, reported as InvalidDataException.
            BigDecimal      midway = new BigDecimal(fraction);
            return new BigIntegerData(type, minbi.add(midway.multiply(range).toBigInteger()));
        }
        catch (Exception exception) {
            throw new InvalidDataException("BigIntegerData:interpolate:" +
                                           "Interpolation of '" + fraction +
                                           "' with respect to range [" +
                                           this + "," +
                                           maxData + "] failed:" +
                                           exception.getMessage());
        }
    }

    /**
     * Return negated value of BIGINT data value.
     * <p>
     * The returned value has the same type info as the original.
     *
     * @return  negated value as BIGINT data value
     */
    public DataValue negate() throws InvalidDataException {
        if (isNull()) {
            return (DataValue)dup();
        }
        try {
            BigIntegerType type  = (BigIntegerType)getType();
            BigInteger      value = (BigInteger)M_value;
            return new BigIntegerData(type, value.negate());
        }
        catch (Exception exception) {
            throw new InvalidDataException("BigIntegerData:negate:'Unable to negate '" + this + "':" + exception.getMessage());
        }
    }

    /**
     * Set data value by parsing given string with the specified ParsePosition.
     *
     * @param   value   string to parse data from
     * @param   status  parse position
     */
    public void setValue(String value, ParsePosition status) throws InvalidDataException {
        // A null or empty string sets the value to null. The parse position moves as the type's
        // decode describes.
        M_value = ((BigIntegerType)M_type).decode(value, status);
    }


    /**
     * Return difference between this BIGINT and the given data as a BIGINT data
     * value. Returned value has the same type info as this one.
     *
     * @param   value   another BIGINT data value to be subtracted from this one
     *
     * @return  difference between this value and the given one
     */
    public DataValue sub(DataValue value) throws InvalidDataException {
        try {
            // A null subtrahend gives an unchanged copy of this value.
            if (Type.isNull(value)) {
                return (DataValue)dup();
            }
            BigIntegerType type  = (BigIntegerType)getType();
            BigInteger      base  = (BigInteger)M_value;
            return new BigIntegerData(type, base.subtract(type.decode((Number)value)));
        }
        catch (Exception exception) {
            throw new InvalidDataException("BigIntegerData:sub:'Unable to subtract '" + value + "' from '" + this + "':" + exception.getMessage());
        }
    }


    /**
     * Sent as a BigDecimal so values of any size keep full precision. A null value is written as
     * SQL NULL of type BIGINT.
     */
    public void toStatement(PreparedStatement p, int parm) throws SQLException {
        if (M_value != null)
            p.setBigDecimal(parm, new BigDecimal((BigInteger)M_value));
        else
            p.setNull(parm, Types.BIGINT);
    }

    /**
     * Resolves unit step value that can be used to advance this element
     * towards given target value.
     * <p>
     * The step is one for differences of at most ten, otherwise a fifth
     * of the difference.
     *
     * @param   targetValue target towards which to advance
     * @param   maxSteps    maximum number of steps to reach target value
     *
     * @return  step value
     */
    public DataValue unit(DataValue targetValue, double maxSteps) throws InvalidDataException {
        try {
            BigIntegerType type  = (BigIntegerType)getType();
            BigInteger      value = (BigInteger)M_value;
            // Without a target, the target is this value itself.
            BigInteger      target = (targetValue != null) ?
                type.decode((Number)targetValue) : value;
            // When value and target are equal, the value itself is used as the difference. The
            // resulting step is never zero.
            BigInteger       diff = (value.equals(target)) ? value :
                target.subtract(value);
            BigInteger        unit;
            // Up to ten away the step is one, signed by the direction. A zero difference gives
            // plus one.
            if (diff.abs().compareTo(TEN) <= 0) {
                unit = BigInteger.ONE;
                if (diff.signum() < 0)
                    unit = unit.negate();
            }
            else {
                // Division truncates towards zero before doubling, so the step is always even: 57
                // gives 57 / 10 = 5, then 10, and -57 gives -10.
                unit = diff.divide(TEN).shiftLeft(1);
            }
            return new BigIntegerData(type, unit);
        }
        catch (Exception exception) {
            throw new InvalidDataException("BigIntegerData:unit:'Unable to resolve unit step between '" + this + "' and '" + targetValue + "':" + exception.getMessage());
        }
    }

    // ------------------------------------------------------------------------
    // Dupable Interface
    // ------------------------------------------------------------------------

    public Dupable dup() {
        // Duplicates through the copy constructor with deep set to false.
        return new BigIntegerData(this);
    }

    // ------------------------------------------------------------------------
    // NumberValue Interface
    // ------------------------------------------------------------------------

    public void setValue(double value) throws InvalidDataException {
        // The cast to long truncates towards zero: 2.9 becomes 2 and -2.9 becomes -2. NaN becomes
        // 0, and values beyond the long range clamp to its limits.
        setValue((long)value);
    }

    public void setValue(long value) throws InvalidDataException {
        M_value = BigInteger.valueOf(value);
    }

    public void setValue(Number value) throws InvalidDataException {
        // Goes through longValue, so a BigDecimal loses its fraction and a BigInteger wider than
        // 64 bits keeps only its low-order 64 bits.
        if (value != null)
            M_value = BigInteger.valueOf(value.longValue());
        else M_value = null;
    }

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    public static final BigInteger TEN = BigInteger.valueOf((long)10);
    /**
     * Number of decimal places the division in deinterpolate keeps before converting to double.
     */
    public static final int        PRECISION = 10;
}
