package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.data.GenericValue;
import com.nortatix.data.InvalidDataException;

import java.awt.Shape;
import java.awt.Stroke;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Stroke data is a typed data value which wraps a stroke instance.
 *
 *  Strokes are usually constructed with <code>StrokeType.createStroke()</code>,
 *  which creates one from a character string (see StrokeParameters for the
 *  syntax). Stroke data objects are <b>immutable</b>:
 *  <code>setValue()</code> throws when called.
 *
 *  @see StrokeParameters
 */
public class StrokeData extends GenericValue implements java.awt.Stroke {

    /** Internalized stroke value. If this is null, this stroke data is
     *  undefined. The type of this stroke data may be null.
     */
    protected Stroke M_stroke;

    /** Construct the stroke data value as a copy of the given one.
     */
    public StrokeData(StrokeData data, boolean dup) {
        // The copy shares the wrapped stroke instance. Nothing in this class changes it, so dup()
        // needs no deeper copy.
        super(data, dup);
        M_stroke = data.M_stroke;
    }

    /** Construct the stroke data value from the arguments.
     *
     *  @param type is the stroke type for this stroke. May be null.
     *  @param stroke is the stroke instance for this stroke.
     */
    public StrokeData(StrokeType type, Stroke stroke) {
        // A null stroke makes this value undefined (see isNull), and createStrokedShape then falls
        // back to NullStroke.NULL.
        super(type);
        M_stroke = stroke;
    }

    /** Construct the stroke data value from the arguments.
     *
     *  @param type is the stroke type for this stroke. May be null.
     *  @param stroke is the string representation of the stroke.
     *
     *  @throws InvalidDataException if the string cannot be successfully
     *          parsed according to the grammar in StrokeParameters
     */
    public StrokeData(StrokeType type, String stroke) throws com.nortatix.data.InvalidDataException {
        this(type, stroke, null);
    }

    /** Construct the stroke data value from the arguments.
     *
     *  @param type is the stroke type for this stroke. May be null.
     *  @param stroke is the string representation of the stroke.
     *  @param status is the read/write position indicator. May be null.
     *
     *  @throws InvalidDataException if the string cannot be successfully
     *          parsed according to the grammar in StrokeParameters
     */
    public StrokeData(StrokeType type, String stroke, java.text.ParsePosition status)
    throws com.nortatix.data.InvalidDataException {
        // The spec is parsed before this object exists, so a bad spec throws and no half-built
        // value is left. The stroke is null when neither the spec nor its named stroke gives a
        // line width. The position, if given, moves to the first space.
        this(type, StrokeType.createStroke(stroke, status));
    }

    /** Compares this stroke with another generic stroke data object.
     */
    public int compareTo(Object other) {
        // Null or anything that is not stroke data orders below this value.
        if (other==null || !(other instanceof StrokeData)) {
            return 1;
        } else {
            // Two stroke data values are ordered by CompareGraphics, which max and min rely on.
            return com.nortatix.graphics.CompareGraphics.compareTo(this,(StrokeData) other);
        }
    }

    /** Determines whether this stroke data has been set to a Stroke.
     */
    public boolean isNull() {
        return M_stroke==null;
    }

    /** Adds two stroke data. This is not supported.
     */
    public DataValue add(DataValue client) throws InvalidDataException {
        throw new InvalidDataException(
              "StrokeData:add: adding stroke data is not supported yet");
    }

    /** Ceiling of stroke data. This is not supported.
     *
     *  @throws Error always.
     */
    public DataValue ceil(DataValue precision) {
        // Unlike add, interpolate or setValue, this throws Error, so callers that catch only
        // InvalidDataException do not catch it.
        throw new Error("StrokeData:ceil:Operation not supported");
    }

    /** Computes the shape outline of the stroked shape.
     *
     *  @param shape is the basic shape.
     *  @return is the outline of the stroke shape.
     *
     *  @see java.awt.Stroke
     */
    public Shape createStrokedShape(Shape shape) {
        // An undefined value yields the NullStroke.NULL outline instead of failing, so callers
        // need no null check before stroking.
        return M_stroke!=null ? M_stroke.createStrokedShape(shape) : com.nortatix.graphics.NullStroke.NULL;
    }

    /** Inverse interpolation of stroke data. This is not supported.
     *
     *  @param vmin is the minimum client data value.
     *  @param vmax is the maximum client data value.
     *
     *  @throws InvalidDataException always.
     */
    public double deinterpolate(DataValue vmin, DataValue vmax) throws InvalidDataException {
        throw new InvalidDataException(
              "StrokeData:deinterpolate:Operation not supported");
    }

    /** Floor of stroke data. This is not supported.
     *
     *  @throws Error always.
     */
    public DataValue floor(DataValue precision) {
        throw new Error("StrokeData:floor:Operation not supported");
    }

    /** Interpolation of stroke data. This is not supported.
     *
     *  @param alpha is the fraction of the interpolation.
     *  @param vmax is the maximum client data value.
     *
     *  @throws InvalidDataException always.
     */
    public DataValue interpolate(double alpha, DataValue vmax) throws InvalidDataException {
        throw new InvalidDataException(
              "StrokeData:interpolate:Operation not supported");
    }

    /** Gets the maximum stroke data value.
     *
     *  @param client is the other stroke.
     *  @return is the larger of the two strokes.
     *
     *  @throws InvalidDataException is thrown if the client is not stroke data.
     */
    public DataValue max(DataValue client) throws InvalidDataException {
        if (!(client instanceof StrokeData)) {
            throw new InvalidDataException("StrokeData:max:'" + client +
                                           "' is not a stroke data");
        } else if (compareTo(client)<0) {
            return client;
        } else {
            return this;
        }
    }

    /** Gets the minimum stroke data value.
     *
     *  @param client is the other stroke.
     *  @return is the smaller of the two strokes.
     *
     *  @throws InvalidDataException is thrown if the client is not stroke data.
     */
    public DataValue min(DataValue client) throws InvalidDataException {
        if (!(client instanceof StrokeData)) {
            throw new InvalidDataException("StrokeData:min:'" + client +
                                           "' is not a stroke data");
        } else if (compareTo(client)<=0) {
            return this;
        } else {
            return client;
        }
    }

    /** This method is NOT supported, since StrokeData objects are
     *  immutable.
     *
     *  @throws InvalidDataException always.
     */
    public void setValue(String value, java.text.ParsePosition status)
    throws com.nortatix.data.InvalidDataException {
        throw new InvalidDataException("StrokeData:setValue:StrokeData objects are immutable");
    }

    /** Subtracts two stroke data. This is not supported.
     */
    public DataValue sub(DataValue client) throws InvalidDataException {
        throw new InvalidDataException(
              "StrokeData:add: adding stroke data is not supported yet");
    }

    public void toStatement(PreparedStatement stmt, int column) throws SQLException {
        // The column gets the full toString text, including the type's XML tags when a type is
        // set.
        stmt.setString(column, toString());
    }

    /** Unit of stroke data. This is not supported.
     *
     *  @throws Error always.
     */
    public DataValue unit(DataValue vmin, double steps) {
        throw new Error("StrokeData:unit:Operation not supported");
    }

    // Overridden GenericValue methods:

    public Dupable dup() {
        return new StrokeData(this,true);
    }

    /** Computes the string version of this stroke data: the stroke
     *  enclosed in the XML start and end tags of the type, if any.
     *
     *  @return is the string representation of this stroke data.
     */
    public String toString() {
        StringBuffer xml;
        xml = new StringBuffer();
        // Without a type the text is just the wrapped stroke's own toString. With no type and no
        // stroke the result is an empty string.
        if (M_type!=null) {
            xml.append(M_type.xmlStart());
        }
        if (M_stroke!=null) {
            xml.append(M_stroke);
        }
        if (M_type!=null) {
            xml.append(M_type.xmlEnd());
        }
        return xml.toString();
    }

    // StrokeData extensions:

    /** Gets the internalized representation of the stroke.
     *
     *  @return is the internalized representation of the stroke. This may
     *          return null indicating this stroke data is not defined.
     *
     *  @see #isNull
     */
    public Stroke getStroke() {
        return M_stroke;
    }

    /** Returns the width of the stroke.
     *
     *  @return is the current stroke width.
     */
    public float getStrokeWidth() {
        return com.nortatix.graphics.RenderAttributes.getStrokeWidth(getStroke());
    }

    /** Serialize this stroke by transferring it to stroke parameters.
     *
     *  @return is an instance of StrokeParameters as a replacement for
     *          this stroke.
     */
    protected Object writeReplace() throws java.io.ObjectStreamException {
        // Serialization writes a StrokeParameters instead of this object. StrokeParameters defines
        // no readResolve, so reading gives back parameters, and toData() rebuilds a stroke. Only
        // what setStroke can read from the wrapped stroke, plus the type, survives.
        return new com.nortatix.graphics.data.StrokeParameters(this);
    }
}
