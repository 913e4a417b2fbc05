/*
 * AnnotatedPaintValue pairs a paint held in the inherited M_paint with annotations (properties
 * plus canvas id, number, slice and name) and forwards the DataValue, BetterPaint and
 * creation-string calls to that paint. Operations that yield a new value pass the paint's result,
 * together with this object as the annotation source, to a new AnnotatedPaintValue, so the result
 * carries this object's annotations. Most DataValue operations turn a ClassCastException into
 * InvalidDataException. getType, getFormat, compareTo and the three BetterPaint methods let such
 * cast failures propagate unchanged.
 */
package com.nortatix.graphics.data;

import com.nortatix.core.Annotated;
import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.graphics.BetterPaint;
import com.nortatix.graphics.IndirectAnnotatedPaint;

import java.awt.Paint;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Properties;

/**
 * AnnotatedPaintValue is a paint value that has properties
 * associated with it. The DataValue operations are delegated
 * to the wrapped paint, which is expected to be a PaintValue.
 */

public class AnnotatedPaintValue extends IndirectAnnotatedPaint implements PaintValue {

    /**
     * Creates a copy of the given annotated paint value.
     * @param notted annotated paint value to copy the paint and annotations from
     * @param deep indicating if we do a deep copy of the paint
     */
    public AnnotatedPaintValue(AnnotatedPaintValue notted, boolean deep) {
	// The paint is duplicated only when a deep copy is asked for and a paint is present, and it
	// must then be a PaintValue. A null paint is passed on as null either way, and the annotations
	// always come from notted.
	super(deep && (notted.M_paint != null) ? (Paint) ((PaintValue)notted.M_paint).dup() : notted.M_paint, notted);
    }

    /**
     * Creates the object with the specified paint and 
     * annotations pointing to it.
     * @param paint paint value for annotation
     * @param notted annotated object to take the annotations from
     */
    public AnnotatedPaintValue(PaintValue paint, Annotated notted) {
	super(paint,notted);
    }
    
    /**
     * Creates the object with the specified paint and
     * the given annotations.
     */
    public AnnotatedPaintValue(PaintValue paint, Properties annotations, 
			long canvasId, int canvasNumber, short sliceNumber) {
	super(paint,annotations,canvasId,canvasNumber,sliceNumber);
    }

    /**
     * Creates the object with the specified paint,
     * the given annotations and an id.
     * @param paint paint value for annotation
     */
    public AnnotatedPaintValue(PaintValue paint, Properties annotations, 
			long canvasId, int canvasNumber, short sliceNumber, 
					String canvasName) {
	super(paint,annotations,canvasId,canvasNumber,sliceNumber,canvasName);
    }

    /**
     * The cast is not guarded, so a null paint throws NullPointerException here, and a paint that
     * is not a PaintValue throws ClassCastException.
     */
    public Type getType() throws InvalidDataException {
	return ((PaintValue)M_paint).getType();
    }

    /**
     * Only a missing paint counts as null; the wrapped paint's own isNull is never consulted.
     */
    public boolean isNull() {
	return M_paint == null;
    }

    public DataValue abs() throws InvalidDataException {
	try {
	    // The try covers two casts: the paint to PaintValue, and the paint's result back to
	    // PaintValue. A failure in either becomes InvalidDataException. Passing this as the
	    // Annotated argument makes the new value copy these annotations.
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).abs(),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:add:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }


    public DataValue add(DataValue value) throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).add(value),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:add:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    public DataValue ceil(DataValue value) throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).ceil(value),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:ceil:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    /**
     * The result is a plain number, so nothing is wrapped and the annotations play no part.
     */
    public double deinterpolate(DataValue firstValue,DataValue lastValue) throws InvalidDataException {
	try {
	    return ((PaintValue)M_paint).deinterpolate(firstValue,lastValue);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:deinterpolate:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    public DataValue div(DataValue value) throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).div(value),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:div:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    public DataValue floor(DataValue value) throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).floor(value),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:floor:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    public String getFormat() {
	return ((PaintValue)M_paint).getFormat();
    }

    /**
     * The end value goes to the paint unchanged, so any annotations it carries are not merged into
     * the result; only this object's annotations reach the new wrapper.
     */
    public DataValue interpolate(double percent,DataValue endValue) throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).interpolate(percent,endValue),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:interpolate:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    public DataValue max(DataValue value) throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).max(value),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:max:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    public DataValue min(DataValue value) throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).min(value),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:min:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    public DataValue mul(DataValue value) throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).mul(value),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:mul:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    public DataValue negate() throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).negate(),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:negate:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    /**
     * Unlike the other operations, this changes the wrapped paint in place and returns nothing, so
     * every holder of that paint object sees the new value.
     */
    public void setValue(String value,ParsePosition status) throws InvalidDataException {
	try {
	    ((PaintValue)M_paint).setValue(value,status);
	    return;
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:setValue:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    public DataValue sub(DataValue value) throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).sub(value),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:sub:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    public void toStatement(PreparedStatement stmt,int position) throws SQLException {
	throw new SQLException("AnnotatedPaintValue:toStatement: "+"not supported yet");
    }

    public String toXML() {
	return toString();
    }

    public DataValue unit(DataValue value,double percent) throws InvalidDataException {
	try {
	    return (DataValue) new AnnotatedPaintValue((PaintValue)((PaintValue)M_paint).unit(value,percent),this);
	} catch (ClassCastException cce) {
	    throw new InvalidDataException("AnnotatedPaintValue:unit:'Current paint '"+M_paint+
				      "' is not a DataValue");
	}
    }

    /**
     * Makes a deep duplicate of this annotated paint value.
     */
    public Dupable dup() {
	// Passing true makes the copy constructor call dup on the paint, so the copy gets its own
	// duplicate of the paint along with the annotations.
	return new AnnotatedPaintValue(this,true);
    }

    /**
     * Null and any object that is not an AnnotatedPaintValue sort before this one, because 1 is
     * returned for them.
     */
    public int compareTo(Object obj) {
	if ((obj == null) || !(obj instanceof AnnotatedPaintValue)) {
	    return 1;
	}

	AnnotatedPaintValue um = (AnnotatedPaintValue) obj;
	// The other value's paint is passed as is, so the ordering of paints is decided by this
	// paint's compareTo.
	int res = ((PaintValue)M_paint).compareTo(um.M_paint);

	if (res != 0) {
	    return res;
	}
		
	// A tie between paints is broken by comparing the string forms of the two property sets. For
	// example, two values wrapping equal colors but with different properties are ordered by how
	// their properties stringify.
	return Compare.compareTo(Strings.stringify(M_properties),Strings.stringify(um.getProperties()));
    }

    public Paint brighterPaint() {
	// The paint must be both a BetterPaint and yield a PaintValue. Neither cast is caught, so a
	// mismatch throws ClassCastException to the caller.
	return new AnnotatedPaintValue((PaintValue)((BetterPaint)M_paint).brighterPaint(),this);
    }

    public Paint darkerPaint() {
	return new AnnotatedPaintValue((PaintValue)((BetterPaint)M_paint).darkerPaint(),this);
    }

    public BetterPaint next() {
	// For a ColorData paint, whose next returns itself, each call still builds a new wrapper
	// around the same color.
	return new AnnotatedPaintValue((PaintValue)((BetterPaint)M_paint).next(),this);
    }

    public String getCreationString() {
	// instanceof is false for null, so a missing paint or one that is not a PaintValue gives null
	// rather than an exception.
	if (M_paint instanceof PaintValue) {
	    return ((PaintValue)M_paint).getCreationString();
	}
	return null;
    }

    public void setCreationString(String s) {
	// When the paint is missing or is not a PaintValue, the string is dropped and no error is
	// raised.
	if (M_paint instanceof PaintValue) {
	    ((PaintValue)M_paint).setCreationString(s);
	}
    }
}
