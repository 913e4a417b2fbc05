package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Map;

/**
 * A data value type capable of incepting arbitrary precision big integer data
 * values. This class implements the interface {@link NumberType} as well as
 * {@link Dupable}.
 */
public class BigIntegerType extends SimpleNumberType {

    // ------------------------------------------------------------------------
    // Public
    // ------------------------------------------------------------------------

    /**
     * The default type of data values for BIGINT.
     *
     * Any subsequent change to the type should be avoided.
     */
    public static final BigIntegerType DEFAULT = new BigIntegerType();

    /**
     * The name of this data type.
     */
    public static final String TYPENAME = "BIGINT";

    /**
     * Create default BIGINT type.
     */
    public BigIntegerType() {
        // Type name only. Data name, id, meta data, locale, pattern and sample are all left null.
        super(TYPENAME, null, null, null, null, null, null);
    }

    /**
     * Duplicate BIGINT type.
     */
    public BigIntegerType(BigIntegerType type) {
        super(type);
    }

    /**
     * Create BIGINT type from the given name.
     *
     * @param   dataName    name of BIGINT type
     */
    public BigIntegerType(String dataName) {
        this(dataName, null, null);
    }


    /**
     * Create BIGINT type from the given name, id and display format.
     *
     * @param   dataName    name associated with this type
     * @param   id          type identifier
     * @param   format      optional display format
     */
    public BigIntegerType(String dataName, String id, String format) {
        // The pattern slot stays null here. The format is applied afterwards through setFormat.
        super(TYPENAME, dataName, id, null, null, null, null);
        setFormat(format);
    }

    /**
     * Create BIGINT type from the given arguments.
     *
     * @param   dataName    name associated with this type
     * @param   id          type identifier
     * @param   metaData    additional display-related meta data information
     * @param   locale      presentation locale
     * @param   pattern     optional display pattern
     * @param   sample      sample value
     */
    public BigIntegerType(String dataName, String id, Map metaData, Locale locale, String pattern, Object sample) {
        this(TYPENAME, dataName, id, metaData, locale, pattern, sample);
    }

    /**
     * For subclasses only.
     */
    protected BigIntegerType(String typeName, String dataName, String id, Map metaData, Locale locale, String pattern, Object sample) {
        // Lets subclasses supply a type name other than TYPENAME.
        super(typeName, dataName, id, metaData, locale, pattern, sample);
    }

    // ------------------------------------------------------------------------
    // DataType Interface
    // ------------------------------------------------------------------------

    public Dupable dup() {
        return new BigIntegerType(this);
    }

    // ------------------------------------------------------------------------
    // Type Interface
    // ------------------------------------------------------------------------

    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        // Any subclass instance also passes the instanceof check. The superclass comparison
        // decides what else must match.
        return (super.equals(object) &&
                (object instanceof BigIntegerType));
    }

    /**
     * Return the data type identifying SQL (ODBC) type code.
     */
    public int getSQLCode() {
        return java.sql.Types.BIGINT;
    }

    // ------------------------------------------------------------------------
    // SimpleType Interface
    // ------------------------------------------------------------------------

    /**
     * Return the Java interface or class describing the underlying objects that
     * this simpleton type deals with.
     *
     * @return  value object class
     */
    public Class getValueClass() {
        // Loaded on first use and kept in a static field shared by all BIGINT types.
        return cachedBigIntegerClass == null ?
            (cachedBigIntegerClass = loadClass("java.math.BigInteger")) :
            cachedBigIntegerClass;
    }

    public DataValue toData(CallableStatement s, int c) throws InvalidDataException, SQLException {
        // The column is read as a BigDecimal and any fraction is truncated towards zero. SQL NULL
        // gives a data value holding null.
        BigDecimal decimal = s.getBigDecimal(c);
        return new BigIntegerData(this, decimal != null ? decimal.toBigInteger() : null);
    }

    public DataValue toData(Object value) throws InvalidDataException {
        // Numbers are stored as given. Anything else is parsed from its string form with no parse
        // position, so the whole string must be an integer. Null gives a null-valued data value.
        if (value instanceof Number)
            return new BigIntegerData(this, (Number)value);
        else if (value != null)
            return toData(value.toString(), null);
        else return new BigIntegerData(this, null);
    }

    public DataValue toData(String string, ParsePosition status) throws InvalidDataException {
        return new BigIntegerData(this, string, status);
    }

    public DataValue toData(ResultSet r, int c) throws InvalidDataException, SQLException {
        BigDecimal decimal = r.getBigDecimal(c);
        return new BigIntegerData(this, decimal != null ? decimal.toBigInteger() : null);
    }

    // ------------------------------------------------------------------------
    // NumberType Interface
    // ------------------------------------------------------------------------

    /**
     * Decode BigInteger from given number.
     *
     * @param   number  number to decode BigInteger from
     * @return  decoded BigInteger
     */
    public BigInteger decode(Number number) {
        // Data values are unwrapped and their held number decoded in turn. A BigDecimal is
        // truncated towards zero, and other Numbers go through longValue, so a Double 2.7 decodes
        // to 2. Null gives null.
        if (number instanceof SimpleNumberValue)
            return decode(((SimpleNumberValue)number).M_value);
        else if (number instanceof BigInteger)
            return (BigInteger)number;
        else if (number instanceof BigDecimal)
            return ((BigDecimal)number).toBigInteger();
        else if (number != null)
            return BigInteger.valueOf(number.longValue());
        else return null;
    }

    /**
     * Decode BigInteger from given string using specified ParsePosition.
     *
     * @param   value   string to decode BigInteger from
     * @param   status  position where decoding process shall start
     * @return  decoded BigInteger
     */
    public BigInteger decode(String value, ParsePosition status) throws InvalidDataException {
        if (value != null) {
            if (status != null) {
                // With a position, only the rest of the string from its index is parsed.
                value  = value.substring(status.getIndex());
            }
            // A null string or an empty remainder yields null and leaves the position untouched.
            if (value.length() > 0) {
                try {
                    BigInteger   retval;
                    // The whole remainder must be one integer, an optional sign followed by
                    // digits. There is no partial parse, so '12x' fails rather than reading 12.
                    retval = new BigInteger(value);
                    if (status != null) {
                        // On success the index moves to the end of the string.
                        status.setIndex(status.getIndex() + value.length());
                    }
                    return   retval;
                }
                catch (Exception exception) {
                    // Update ErrorIndex
                    if (status != null) {
                        // On failure the index stays where parsing began, and the error index is
                        // set to it.
                        status.setErrorIndex(status.getIndex());
                    }
                    // Signal error
                    throw new InvalidDataException("BigIntegerType:decode:" + "Invalid big integer value '" + value + "'");
                }
            }
        }
        return null;
    }

    /**
     * Encode BigInteger into String.
     *
     * @param   value   BigInteger to encode
     * @return  encoded BigInteger
     */
    public String encode(BigInteger value) throws InvalidDataException {
        if (value != null) {
            // Plain decimal form, with a leading minus for negatives.
            return value.toString();
        }
        return null;
    }

    // ------------------------------------------------------------------------
    // Abstract Methods
    // ------------------------------------------------------------------------

    public DataValue zero() {
        // Passing this type as a NumberType selects the constructor that gives zero, not null.
        return new BigIntegerData(this);
    }

    // ------------------------------------------------------------------------
    // Private
    // ------------------------------------------------------------------------

    /**
     * Load class for given class name.
     *
     * @param   className   class name to load class for
     * @return  loaded class
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        }
        /*
         * This should never happen unless jdk is so corrupted that there is no
         * class for java.math.BigInteger. Since this class in in a standard
         * package everyting is kinda screwed if we get a Throwable here.
         */
        catch (ClassNotFoundException exception) {
            // Rethrown as an Error so callers need not declare a checked exception.
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    /**
     * Cached class representation of java.math.BigInteger.
     */
    static Class cachedBigIntegerClass;

}
