package com.nortatix.graphics.data;

import com.nortatix.data.DataValue;
import com.nortatix.data.NullDataException;

/** This represents the behavior of a stroke object. See
 *  StrokeData for an explanation of data and stroke parameters. The stroke
 *  type is necessary to compute the data value from the parameter.
 *
 *  Named strokes are read from the localized resource bundle
 *  <code>com.nortatix.graphics.data.strokes</code>.
 *
 *  @see StrokeData
 *  @see StrokeParameters
 */
public class StrokeType extends com.nortatix.data.Type {

    /** This is the default stroke type.
     */
    public final static StrokeType DEFAULT = new StrokeType();

    /** Symbolic name for this data type. */
    public final static String TYPENAME = "STROKE";

    // The named strokes, keyed by lower case stroke name.
    private static java.util.Hashtable STROKES = new java.util.Hashtable();
    /**
     * Set first in the static block, so it is available even if loading the bundle fails.
     */
    private static Class CLASS;

    static {
        // Static initializer
        try {
            CLASS = Class.forName("java.awt.Stroke");
            // A missing bundle is caught below and leaves STROKES empty, so no named strokes
            // resolve.
            java.util.ResourceBundle strokes =
                java.util.ResourceBundle.getBundle("com.nortatix.graphics.data.strokes",
                                                   java.util.Locale.getDefault());
            // Go through every resource one by one and add it to the list of strokes.
            String      strokeString;
            StrokeParameters strokeParameter;
            String      strokeName;
            java.util.Enumeration e = strokes.getKeys();
            while (e.hasMoreElements()) {
                strokeName  = (String) e.nextElement();
                strokeString= strokes.getString(strokeName);
                try {
                    // Entries use the same grammar as any stroke spec. Parsing them does not
                    // consult STROKES, so load order does not matter.
                    strokeParameter = new StrokeParameters(strokeString,null);
                    // Keys are lower-cased to match parse, which lower-cases names. Of two keys
                    // differing only in case, the one enumerated last replaces the other.
                    STROKES.put(strokeName.toLowerCase(),strokeParameter);
                } catch (Exception another) {
                    // A bad entry is logged and skipped, and the remaining entries still load.
                    System.err.println("StrokeType:static initializer:Invalid stroke '"+strokeName+"':"+
                                       com.nortatix.core.Strings.toString(another));
                }
            }
        } catch (Exception error) {
            System.err.println("StrokeType:static initializer:");
            error.printStackTrace();
        }
    }

    /** Constructor. Creates the default stroke type.
     */
    public StrokeType() {
        // The default type has no data name, id or meta data.
        super(TYPENAME,null,null,null);
    }

    /** Creates a copy of the stroke type.
     *
     *  @param st is the other Stroke type.
     */
    public StrokeType(StrokeType st) {
        super(st);
    }

    /** Creates a stroke type with the specified name.
     *
     *  @param dataName is the data name of this type.
     */
    public StrokeType(String dataName) {
        super(TYPENAME,dataName,null,null);
    }

    /** Constructs the stroke type.
     *
     *  @param dataName is the data name.
     *  @param id is the id of this type. This may be null.
     */
    public StrokeType(String dataName, String id) {
        this(TYPENAME,dataName,id,null);
    }

    /** Constructs the stroke type with a format.
     *
     *  @param dataName is the data name.
     *  @param id is the id of this type. This may be null.
     *  @param stroke is the format of this type. This may be null.
     */
    public StrokeType(String dataName,
                        String id,
                        String stroke)
    {
        super(TYPENAME,dataName,id,null);
        setFormat(stroke);
    }

    /** Constructs the stroke type with meta data.
     *
     *  @param dataName is the data name.
     *  @param id is the id of this type. This may be null.
     *  @param meta is the meta data of this type.
     */
    public StrokeType(String dataName,
                        String id,
                        java.util.Map  meta)
    {
        this(TYPENAME,dataName,id,meta);
    }

    /** Constructs the stroke type with the given type name.
     *
     *  @param typeName is the type name.
     *  @param dataName is the data name.
     *  @param id is the id of this type. This may be null.
     *  @param meta is the meta data of this type.
     */
    protected StrokeType(String typeName,
                           String dataName,
                           String id,
                           java.util.Map  meta)
    {
        super(typeName,dataName,id,meta);
    }

    /** Constructs a copy of the stroke type.
     *
     *  @return is a duplicate stroke type.
     */
    public com.nortatix.core.Dupable dup() {
        return new StrokeType(this);
    }

    /** Compares this stroke type with another stroke type.
     */
    public boolean equals(Object other) {
        // Return true only if all of these are true:
        // 1. Superclass is true.
        // 2. Other has an appropriate class.
        return super.equals(other) && (other instanceof StrokeType);
    }

    /** Creates the specified stroke instance, given the partial representation.
     *  Throws an error if the stroke is not valid according to StrokeParameters class.
     *
     *  @return is an appropriate stroke instance.
     *
     *  @throws com.nortatix.data.InvalidDataException is thrown if the string cannot be successfully
     *          parsed according to the grammar in StrokeParameters.
     *
     *  @see StrokeParameters
     */
    public static java.awt.Stroke createStroke(String stroke)
    throws com.nortatix.data.InvalidDataException
    {
        return createStroke(stroke,null);
    }

    /** Creates the specified stroke instance, given the partial representation.
     *  Throws an error if the stroke is not valid according to StrokeParameters class.
     *  If the indirection is given, this is updated to reflect the amount of
     *  stroke specification which was processed.
     *
     *  @return is an appropriate stroke instance.
     *
     *  @throws com.nortatix.data.InvalidDataException is thrown if the string cannot be successfully
     *          parsed according to the grammar in StrokeParameters.
     *
     *  @see StrokeParameters
     */
    public static java.awt.Stroke createStroke(String stroke, java.text.ParsePosition status)
    throws com.nortatix.data.InvalidDataException
    {
        // Returns null when neither the spec nor its named stroke gives a width, and a NullStroke
        // when the width is not positive.
        return (new StrokeParameters(stroke,status)).toStroke();
    }

    /** Gets a named stroke.
     *
     *  @param strokeName is the stroke name to resolve.
     *
     *  @return is the appropriate stroke parameters instance.
     *          If the stroke name cannot be resolved, this returns null.
     */
    public static StrokeParameters getStrokeParameters(String strokeName) {
        // The lookup is case sensitive against lower-case keys, so a mixed-case name returns null.
        return strokeName!=null ? (StrokeParameters) STROKES.get(strokeName) : null;
    }

    /** Gets the class of stroke values.
     *
     *  @return is the java.awt.Stroke class.
     */
    public Class getValueClass() {
        return CLASS;
    }

    /** This method is not implemented.
     *
     *  @throws Error since this method is not implemented.
     */
    public DataValue one() {
        throw new Error("StrokeType:one:Unimplemented");
    }

    /** Coerce this type into a stroke data instance.
     *
     *  @return is the typed value as stroke data.
     *
     *  @throws NullDataException is thrown if the given coercion is not possible
     *          because the value is null.
     *  @throws com.nortatix.data.InvalidDataException is thrown if the given coercion cannot be done.
     */
    public DataValue toData(Object value) throws com.nortatix.data.InvalidDataException {
        if (value==null) {
            throw new NullDataException("StrokeType:toData");
        } else if (value instanceof java.awt.Stroke) {
            // Any stroke, including an existing StrokeData, is wrapped as it is, with this type.
            return new StrokeData(this,(java.awt.Stroke) value);
        } else {
            // Other values are parsed from their text, starting at index 0.
            return toData(value.toString(),null);
        }
    }
    /** Converts the statement column into a stroke value.
     *
     *  @param  call is the JDBC call statement to use.
     *  @param  column is the column containing this data.
     *
     *  @return is the converted value instance.
     *
     *  @throws SQLException is thrown if the SQL call failed or the
     *          stroke data is invalid.
     */
    public DataValue toData(java.sql.CallableStatement call,
                            int column) throws java.sql.SQLException
    {
        String strokeData = call.getString(column);
        try {
            // A SQL NULL gives a null string, which parses to no fields. The result is an
            // undefined value rather than an exception.
            return new StrokeData(this,strokeData);
        } catch (com.nortatix.data.InvalidDataException e) {
            throw new java.sql.SQLException("StrokeType:toData:Invalid stroke data in column "+
                                            column+":"+strokeData);
        }
    }
    /** Converts the result set column into a stroke value.
     *
     *  @param  rs is the JDBC call result set to use.
     *  @param  column is the column in the result set
     *          containing this data.
     *
     *  @return is the converted value instance.
     *
     *  @throws SQLException is thrown if the SQL call failed or the
     *          stroke data is invalid.
     */
    public DataValue toData(java.sql.ResultSet rs, int column) throws java.sql.SQLException {
        String strokeData = rs.getString(column);
        try {
            return new StrokeData(this,strokeData);
        } catch (com.nortatix.data.InvalidDataException e) {
            throw new java.sql.SQLException("StrokeType:toData:Invalid stroke data in column "+
                                            column+":"+strokeData);
        }
    }
    /** Computes the data value given the value string representation and
     *  the current reading point.
     *
     *  @param value is the typed value as string.
     *  @param status is the point at which to start reading. If this is null,
     *         it is assumed to be set to the starting of the string.
     *
     *  @return is the typed value instance.
     *  @throws InvalidDataException is thrown if the data value cannot be
     *          constructed from the given value.
     */
    public DataValue toData(String value, java.text.ParsePosition status)
              throws com.nortatix.data.InvalidDataException {
        return new StrokeData(this,value,status);
    }
    /** Creates the stroke data value with no intended meaning.
     *
     *  @throws Error since this method is not implemented.
     */
    public DataValue zero() {
        throw new Error("StrokeType:zero:Unimplemented");
    }
}
