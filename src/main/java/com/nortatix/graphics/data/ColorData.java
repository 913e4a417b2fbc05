package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.graphics.BetterPaint;
import com.nortatix.graphics.CompareGraphics;

import java.awt.Color;
import java.awt.Paint;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParsePosition;

/**
 * A Color that is also a PaintValue of a given PaintType.
 */

public class ColorData extends Color implements PaintValue {


    /** 
     * Convenience constant for the default darker color scale.
     */
    public static final float DEFAULTSCALE = 0.7f;

	protected PaintType M_type;
	/**
	 * When set, toString returns this text verbatim instead of the formatted form.
	 */
	protected String M_creationString;

    /**
     * Creates a new ColorData based on the given ColorData.
     * @param data The ColorData object describing the color.
     * @param deep Whether the paint type is duplicated as well.
     */
    public ColorData(ColorData data, boolean deep) {
	// A shallow copy shares the PaintType instance, while a deep one needs a non-null type to
	// duplicate. data must not be null in either case.
	this(deep ? (PaintType) data.M_type.dup() : data.M_type, (Color) data);
	M_creationString = data.M_creationString;
    }

    /**
     * Creates a new ColorData having a PaintType type and a color as parameters.
     * @param type The PaintType object.
     * @param color The Color object describing the color.
     */
    public ColorData(PaintType type, Color color) {
	// use RGB=0 if color==null
	this(type, color != null ? color.getRGB() : 0);

	// The creation string is kept only from colours that carry one. A plain Color leaves it null,
	// so toString formats the value.
	if (color instanceof PaintValue) {
	    M_creationString = ((PaintValue)color).getCreationString();
	}
    }


    /**
     * Creates a new ColorData having a PaintType type, a color,
     * an alpha value, and a preserve flag as parameters.
     * @param type The PaintType object.
     * @param color The Color object describing the color.
     * @param alpha alpha value between 0.0 (fully transparent) and 1.0 (fully opaque)
     * @param preserve flag indicating whether to combine the given alpha value with the alpha value of the given colour
     */
    public ColorData(PaintType type, Color color, float alpha, boolean preserve) {
	// getRGBA packs the alpha into the top byte, hence hasalpha is true.
	this(type, getRGBA(color, alpha, preserve), true);
	if (color instanceof PaintValue) {
	    M_creationString = ((PaintValue)color).getCreationString();
	}
    }


    /**
     * Creates a new ColorData having a PaintType type and a String color representation as parameters.
     * @param type The PaintType object.
     * @param color The String describing the color.
     * @exception InvalidDataException if there's an error parsing the color String
     */
    public ColorData(PaintType type, String color) throws InvalidDataException {
	this(type, color, null);
	M_creationString = color;
    }


    /**
     * Creates a new ColorData having a PaintType type, a String color representation and a ParsePosition as parameters.
     * @param type The PaintType object, which must be a ColorType.
     * @param format The String describing the color.
     * @param status The ParsePosition to use to convert the color.
     * @exception InvalidDataException if there's an error parsing the color String
     */
    public ColorData(PaintType type, String format, ParsePosition status) throws InvalidDataException {
	// use ColorType to parse String representation
	super(((ColorType) type).createColor(format, status).getRGB());
	// type must be a ColorType, or the cast throws before the object exists.
	M_type = type;
	M_creationString = format;
    }


    /**
     * Creates a new ColorData having a PaintType type and a single int RGB color representation as parameters.
     * @param type The PaintType object.
     * @param rgb The int describing the color.
     */
    public ColorData(PaintType type, int rgb) {
	super(rgb);
	M_type = type;
    }


    /**
     * Creates a new ColorData having a PaintType type, a single int color representation and an alpha flag as parameters.
     * @param type The PaintType object.
     * @param rgba The int describing the color.
     * @param hasalpha Whether the int contains an alpha value.
     */
    public ColorData(PaintType type, int rgba, boolean hasalpha) {
	super(rgba, hasalpha);
	M_type = type;
    }


    /**
     * Creates a new ColorData having a PaintType type and red, green, and blue parameters.
     * @param type The PaintType object.
     * @param red Amount of red.
     * @param green Amount of green.
     * @param blue Amount of blue.
     * @exception IllegalArgumentException if a component is outside the range 0 to 255.
     */
    public ColorData(PaintType type, int red, int green, int blue) {
	super(red, green, blue);
	M_type = type;
    }


    /**
     * Creates a new ColorData having a PaintType type and red, green, blue and alpha parameters.
     * @param type The PaintType object.
     * @param red Amount of red.
     * @param green Amount of green.
     * @param blue Amount of blue.
     * @param alpha Amount of alpha.
     * @exception IllegalArgumentException if a component is outside the range 0 to 255.
     */
    public ColorData(PaintType type, int red, int green, int blue, int alpha) {
	super(red, green, blue, alpha);
	M_type = type;
    }



    // ---------------- Implementing BetterPaint interface -------------------------
    public Paint brighterPaint() {
	// The result keeps the type but has no creation string, so it prints in formatted form.
	return new ColorData(M_type, brighterPaint(getRed()), brighterPaint(getGreen()), brighterPaint(getBlue()), getAlpha());
    }

    public Paint darkerPaint() {
	return new ColorData(M_type, darkerPaint(getRed()), darkerPaint(getGreen()), darkerPaint(getBlue()), getAlpha());
    }

    public BetterPaint next() {
	// A single colour has no successor, so next returns this instance.
	return this;
    }

    // -------------------------- Comparable interface --------------------------

    public int compareTo(Object obj) {
	// null is not a Color, so this colour sorts after null and after non-colours.
	if (!(obj instanceof Color)) {
	    // if obj is null or not a Color, this color sorts after it
	    return 1;
	}

	return CompareGraphics.compareTo(this, (Color) obj);
    }

    // ------------------------------ DataValue interface -------------------------
    public Type getType() throws InvalidDataException {
	return M_type;
    }

    public boolean isNull() {
	// A ColorData always holds a value, so it is never null.
	return false;
    }

    public DataValue abs() throws InvalidDataException {
	// The absolute value of a colour is an unchanged deep copy.
	return (DataValue) dup();
    }


    public DataValue add(DataValue value) throws InvalidDataException {
	throw new InvalidDataException("ColorData:add: "+"adding color data is not supported yet");
    }

    public DataValue ceil(DataValue value) {
	// ceil, floor and unit throw Error, not InvalidDataException, so callers that catch only
	// InvalidDataException do not stop them.
	throw new Error("ColorData:ceil:"+"Operation not supported");
    }

    public double deinterpolate(DataValue firstValue,DataValue lastValue) throws InvalidDataException {
	throw new InvalidDataException("ColorData:deinterpolate:"+"Operation not supported");
    }

    public DataValue div(DataValue value) throws InvalidDataException {
	throw new InvalidDataException("ColorData:div: "+"diving color data is not supported yet");
    }

    public DataValue floor(DataValue value) {
	throw new Error("ColorData:floor:"+"Operation not supported");
    }

    public String getFormat() {
	return M_type.getFormat();
    }

    public DataValue interpolate(double percent,DataValue endValue) throws InvalidDataException {
	throw new InvalidDataException("ColorData:interpolate:"+"Operation not supported");
    }

    public DataValue max(DataValue value) throws InvalidDataException {
	if (!(value instanceof Color)) {
	    throw new InvalidDataException("ColorData:max:'"+value+"' is not a color");
	}
	// Any Color is accepted. The argument itself is returned when it sorts higher, and ties return
	// this.
	if (compareTo(value) < 0)
	    return value;
	return this;
    }

    public DataValue min(DataValue value) throws InvalidDataException {
	if (!(value instanceof Color)) {
	    throw new InvalidDataException("ColorData:min:'"+value+"' is not a color");
	}
	if (compareTo(value) > 0)
	    return value;
	return this;
    }

    public DataValue mul(DataValue value) throws InvalidDataException {
	throw new InvalidDataException("ColorData:mul: "+"diving color data is not supported yet");
    }

    public DataValue negate() throws InvalidDataException {
	// Negation inverts each RGB channel: (200,10,0) becomes (55,245,255).
	return (DataValue) new ColorData(M_type, new Color(255-getRed(), 255-getGreen(), 255-getBlue(), getAlpha()));
    }

    public void setValue(String value,ParsePosition status) throws InvalidDataException {
	// Colours cannot be reparsed in place, so setValue always throws.
	throw new InvalidDataException("ColorData:setValue:ColorData objects are immutable");
    }

    public DataValue sub(DataValue value) throws InvalidDataException {
	throw new InvalidDataException("ColorData:sub:'color substracting is not supported yet");
    }

    public void toStatement(PreparedStatement stmt,int position) throws SQLException {
	// The colour is stored as the packed ARGB int from getRGB, with alpha in the top byte.
	stmt.setInt(position,getRGB());
    }

    public String toXML() {
	return toString();
    }

    public DataValue unit(DataValue value,double percent) {
	throw new Error("ColorData:unit:"+"Operation not supported");
    }

    /**
     * Makes a deep duplicate of this color, keeping its
     * creation string.
     */
    public Dupable dup() {
	return new ColorData(this,true);
    }

	public String toString() {
		// A colour built from text prints exactly as it was written.
		if (M_creationString != null) {
			return M_creationString;
		}
		return PaintParameters.toString(this, null, null, -1, -1, null, true, 1.0f, null, null, -1, null);
	}

	public String getCreationString() {
		return M_creationString;
	}

	public void setCreationString(String creationString) {
		M_creationString = creationString;
	}


    // convenience methods for brighter/darker colors:
    
    public static int brighterPaint(int val) {
	return brighterPaint(val, DEFAULTSCALE);
    }

    public static Color brighterPaint(Color c) {
	return new Color(brighterPaint(c.getRed()), brighterPaint(c.getGreen()), brighterPaint(c.getBlue()), c.getAlpha());
    }

    public static int brighterPaint(int val, float scale) {
	// crop scale between 0 and 1:
	scale = cropColorScale(scale);
	// make brighter:
	int newVal = scale == 0.0f ? 255 : (int) (val / scale + 1.0f);

	if (newVal > 255) {
	    newVal = 255;
	} else if (newVal < 0) {
	    newVal = 0;
	}
	return newVal;
    }

    public static Color brighterPaint(Color c, float scale) {
	return new Color(brighterPaint(c.getRed(), scale), brighterPaint(c.getGreen(), scale), brighterPaint(c.getBlue(), scale), c.getAlpha());
    }

    public static int darkerPaint(int val) {
	return darkerPaint(val, DEFAULTSCALE);
    }

    public static Color darkerPaint(Color c) {
	return new Color(darkerPaint(c.getRed()), darkerPaint(c.getGreen()), darkerPaint(c.getBlue()), c.getAlpha());
    }

    public static int darkerPaint(int val, float scale) {
	// crop scale between 0 and 1:
	scale = cropColorScale(scale);
	// make darker:
	int newVal = (int) (val * scale);

	// Truncation can leave the value unchanged, so it is lowered by one; with scale 1, 100 becomes
	// 99. With 0.7, 100 gives 70. A value of 0 becomes -1 here and is clamped back to 0.
	if (newVal == val) {
	    newVal--;
	}

	if (newVal > 255) {
	    newVal = 255;
	} else if (newVal < 0) {
	    newVal = 0;
	}
	return newVal;
    }

    public static Color darkerPaint(Color c, float scale) {
	return new Color(darkerPaint(c.getRed(), scale), darkerPaint(c.getGreen(), scale), darkerPaint(c.getBlue(), scale), c.getAlpha());
    }


    public static int getRGBA(Color color, float alpha, boolean preserve) {
	int rgb = color != null ? color.getRGB() : 0;
	// Alpha in 0.0..1.0 is truncated onto 0..255 and clamped, so 0.5 gives 127.
	int a = (int)(alpha * 255);
	if (a < 0) {
	    a = 0;
	} else if (a > 255) {
	    a = 255;
	}

	if (preserve) {
	    int pa = color != null ? color.getAlpha() : 255;
	    // With preserve set, the new alpha scales the colour's existing alpha: 0.5 on alpha 128
	    // gives 127*128/255 = 63. A null colour counts as opaque.
	    a = (a * pa) / 255;
	}

	// Only the top byte is replaced. A null colour contributes RGB 0, which is black.
	return (rgb & 0x00ffffff) | (a << 24);
    }


    public static Color setAlpha(Color c, float val) {
	if (c == null) {
	    c = Color.black;
	}
	// A null colour is treated as black. The same instance is returned when its alpha already
	// matches; only a differing alpha creates a new Color.
	int a = (int)(val * 255);
	if (a < 0) {
	    a = 0;
	} else if (a > 255) {
	    a = 255;
	}
	if (c.getAlpha() != a) {
	    c = new Color(getRGBA(c, val, false), true);
	}
	return c;
    }


    protected static float cropColorScale(float scale) {
	// The scale is clamped to 0..1, so values above 1 act as 1 and negative values act as 0.
	if (scale < 0) {
	    return 0;
	} else if (scale > 1) {
	    return 1;
	}
	return scale;
    }
}
