package com.nortatix.graphics.chart;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.graphics.CompareGraphics;
import com.nortatix.graphics.data.ShapeParameters;
import com.nortatix.util.Units;

import java.awt.Shape;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Locale;

/**
* This class implements the attributes of a chart axis.
*/
public class AxisAttributes implements com.nortatix.core.Dupable, Serializable {
	/**
	 * A new instance gets its own empty render attributes. Every other field stays null, and the
	 * getters treat null as unset.
	 */
	public AxisAttributes() {
		M_render = new AxisRenderAttributes();
	}

	/**
	 * Position keywords, each paired with the float value of the same prefix. AxisMarker tests
	 * positions against these same words as literals, so renaming one here means changing it there
	 * too.
	 */
	public static final String BEFORE_KEYWORD = "before";

	public static final String AFTER_KEYWORD = "after";

	public static final String MIN_KEYWORD = "min";

	public static final String MAX_KEYWORD = "max";

	/**
	 * MIN_VALUE and MAX_VALUE are 0 and 1. BEFORE_VALUE and AFTER_VALUE lie outside that span, one
	 * unit below and one unit above.
	 */
	public static final float BEFORE_VALUE = -1.0f;

	public static final float AFTER_VALUE = 2.0f;

	public static final float MIN_VALUE = 0.0f;

	public static final float MAX_VALUE = 1.0f;

	/**
	@serial
	*/
	protected java.awt.Shape M_tic;

	/**
	@serial
	*/
	protected Number M_labelOffset;

	/**
	@serial
	*/
	protected Number M_labelRotation;

	/**
	@serial
	*/
	protected Float M_titleOffset;

	/**
	@serial
	*/
	protected Float M_markerOffset;

	/**
	@serial
	*/
	protected Number M_titleRotation;

	/**
	@serial
	*/
	protected String M_labelFormat;

	/**
	@serial
	*/
	protected AxisRenderAttributes M_render;

	/**
	@serial
	*/
	protected Number M_gap;

	/**
	@serial
	*/
	protected Boolean M_gridLines;

	/**
	@serial
	*/
	protected Integer M_level;

	/**
	@serial
	*/
	protected Boolean M_opposite;

	/**
	@serial
	*/
	protected String M_positionStringValue;

	/**
	@serial
	*/
	protected Boolean M_reversed;

	/**
	@serial
	*/
	protected Boolean M_silent;

	/**
	* AxisAttributes copy constructor.
	*
	* 			 @param aa reference to the source AxisAttributes
	*/
	public AxisAttributes(AxisAttributes aa) {
		// Only the render attributes are duplicated. The tic shape and the boxed values are shared
		// with the source, so a tic shape changed in place shows in both copies. A null render
		// stays null.
		M_gap = aa.M_gap;
		M_gridLines = aa.M_gridLines;
		M_labelOffset = aa.M_labelOffset;
		M_labelRotation = aa.M_labelRotation;
		M_level = aa.M_level;
		M_render = aa.M_render != null ? (AxisRenderAttributes) aa.M_render.dup() : null;
		M_opposite = aa.M_opposite;
		M_positionStringValue = aa.M_positionStringValue;
		M_reversed = aa.M_reversed;
		M_silent = aa.M_silent;
		M_labelFormat = aa.M_labelFormat;
		M_tic = aa.M_tic;
		M_titleOffset = aa.M_titleOffset;
		M_markerOffset = aa.M_markerOffset;
		M_titleRotation = aa.M_titleRotation;
	}

	/**
	* AxisAttributes constructor with parameters.
	*
	* 			 @param render axis render attributes
	* 			 @param labelFormat axis label format
	* 			 @param gap axis gap
	* 			 @param tic axis tic
	* 			 @param level axis level
	* 			 @param gridLines axis grid lines drawn
	* 			 @param titleRotation axis title rotation
	* 			 @param titleOffset axis title offset
	* 			 @param markerOffset axis marker offset
	* 			 @param labelRotation axis label rotation
	* 			 @param labelOffset axis label offset
	* 			 @param opposite axis displayed on the opposite side
	* 			 @param reversed axis reversed
	* 			 @param silent axis silent
	* 			 @param position axis position
	*/
	public AxisAttributes(AxisRenderAttributes render, String labelFormat, Number gap, java.awt.Shape tic, Integer level, Boolean gridLines, Float titleRotation, Float titleOffset, Float markerOffset, Float labelRotation, Number labelOffset, Boolean opposite, Boolean reversed, Boolean silent, String position) {
		// Values are stored as given, including a null render. The no-argument constructor, by
		// contrast, always creates one.
		M_render = render;
		M_labelFormat = labelFormat;
		M_gap = gap;
		M_tic = tic;
		M_level = level;
		M_gridLines = gridLines;
		M_titleRotation = titleRotation;
		M_titleOffset = titleOffset;
		M_markerOffset = markerOffset;
		M_labelRotation = labelRotation;
		M_labelOffset = labelOffset;
		M_opposite = opposite;
		M_reversed = reversed;
		M_silent = silent;
		M_positionStringValue = position;
	}

	/**
	* Duplicate this attributes object.
	* 			 @return Dupable
	*/
	public Dupable dup() {
		return new AxisAttributes(this);
	}

	/**
	* Compares this AxisAttributes with the specified Object and indicates if they are equal.
	* 			 @param object reference to the Object with which to compare
	* 			 @return true if the specified Object is equal to this element, false otherwise
	*/
	public boolean equals(Object object) {
		if (!(object instanceof AxisAttributes)) {
			return false;
		}
		AxisAttributes aa = (AxisAttributes) object;
		// Equality covers the layout values, render attributes, label format and tic shape, with
		// the tic compared through CompareGraphics. Opposite, reversed, silent and position are
		// not compared, so objects that differ only in those count as equal.
		return Compare.equals(M_gap, aa.M_gap) && Compare.equals(M_gridLines, aa.M_gridLines) && Compare.equals(M_labelOffset, aa.M_labelOffset) && Compare.equals(M_labelRotation, aa.M_labelRotation) && Compare.equals(M_titleOffset, aa.M_titleOffset) && Compare.equals(M_markerOffset, aa.M_markerOffset) && Compare.equals(M_titleRotation, aa.M_titleRotation) && Compare.equals(M_level, aa.M_level) && Compare.equals(M_render, aa.M_render) && Compare.equals(M_labelFormat, aa.M_labelFormat) && CompareGraphics.equals(M_tic, aa.M_tic);
	}

	/**
	* Hash code.
	* 			 @return integer
	*/
	public int hashCode() {
		// Sums the hashes of exactly the fields equals compares, so equal objects hash alike. Keep
		// the two field lists in step.
		return Compare.hashCode(M_gap) + Compare.hashCode(M_gridLines) + Compare.hashCode(M_labelOffset) + Compare.hashCode(M_labelRotation) + Compare.hashCode(M_titleOffset) + Compare.hashCode(M_markerOffset) + Compare.hashCode(M_titleRotation) + Compare.hashCode(M_level) + Compare.hashCode(M_render) + Compare.hashCode(M_labelFormat) + Compare.hashCode(M_tic != null ? M_tic.getBounds2D() : null);
	}

	/**
	* Returns string representation of this axis attributes.
	* 			 @return string representation of this axis attributes
	*/
	public String toString() {
		// Builds XML attribute text in alphabetical order of attribute name, followed by the
		// render attributes' own text.
		StringBuffer xml = new StringBuffer();
		xml.append(Strings.toXML("gap", M_gap, false));
		xml.append(Strings.toXML("gridLines", M_gridLines));
		xml.append(Strings.toXML("labelFormat", M_labelFormat));
		xml.append(Strings.toXML("labelOffset", M_labelOffset, false));
		// Rotations are held in radians and written in degrees, so 1.5708 is written as about 90.
		// An unset rotation is left out rather than written as 0.
		if (M_labelRotation != null) {
			java.lang.Float rot = new java.lang.Float(Units.radToDeg(getLabelRotation()));
			xml.append(Strings.toXML("labelRotation", rot, false));
		}
		xml.append(Strings.toXML("level", M_level, false));
		xml.append(Strings.toXML("markerOffset", M_markerOffset, false));
		xml.append(Strings.toXML("opposite", M_opposite));
		xml.append(Strings.toXML("position", M_positionStringValue));
		xml.append(Strings.toXML("reversed", M_reversed));
		xml.append(Strings.toXML("silent", M_silent));
		xml.append(Strings.toXML("tic", M_tic != null ? new ShapeParameters(M_tic) : null));
		xml.append(Strings.toXML("titleOffset", M_titleOffset, false));
		if (M_titleRotation != null) {
			java.lang.Float rot = new java.lang.Float(Units.radToDeg(getTitleRotation()));
			xml.append(Strings.toXML("titleRotation", rot, false));
		}
		if (M_render != null) {
			xml.append(M_render.toString());
		}
		return xml.toString();
	}

	/**
	* Return the axis gap value.
	* 			 @return axis gap value
	*/
	public Number getGap() {
		return M_gap;
	}

	/**
	* Return axis label offset.
	* 			 @return axis label offset
	*/
	public Number getLabelOffset() {
		return M_labelOffset;
	}

	/**
	* Return axis label offset.
	* 			 @param defaultOffset label default offset
	* 			 @return axis label offset
	*/
	public float getLabelOffset(float defaultOffset) {
		// An unset offset falls back to the caller's default. A set value of any Number subtype is
		// narrowed to float. The marker and title offset getters follow the same rule.
		return M_labelOffset != null ? M_labelOffset.floatValue() : defaultOffset;
	}

	/**
	* Return axis label rotation.
	* 			 @return axis label rotation
	*/
	public float getLabelRotation() {
		// An unset rotation reads as 0 radians, here and in getTitleRotation.
		return M_labelRotation != null ? M_labelRotation.floatValue() : 0;
	}

	/**
	* Return the axis level value.
	* 			 @return axis level value
	*/
	public Integer getLevel() {
		return M_level;
	}

	/**
	* Get axis position string value.
	* 			 @return String
	*/
	public String getPositionStringValue() {
		return M_positionStringValue;
	}

	/**
	* Get axis render attributes object.
	* 			 @return AxisRenderAttributes
	*/
	public AxisRenderAttributes getRender() {
		return M_render;
	}

	/**
	* Get axis label format, or the default locale name if none is set.
	* 			 @return String
	*/
	public String getLabelFormat() {
		// A null or empty format falls back to the default locale's name, such as "en_US", so this
		// never returns null.
		if (M_labelFormat == null || M_labelFormat.length() <= 0) {
			return Locale.getDefault().toString();
		}
		return M_labelFormat;
	}

	/**
	* Return axis marker offset.
	* 			 @return axis marker offset
	*/
	public Float getMarkerOffset() {
		return M_markerOffset;
	}

	/**
	* Return axis marker offset.
	* 			 @param defaultOffset marker default offset
	* 			 @return axis marker offset
	*/
	public float getMarkerOffset(float defaultOffset) {
		return M_markerOffset != null ? M_markerOffset.floatValue() : defaultOffset;
	}

	/**
	* Get axis tic.
	* 			 @return java.awt.Shape
	*/
	public java.awt.Shape getTic() {
		return M_tic;
	}

	/**
	* Return axis title offset.
	* 			 @return axis title offset
	*/
	public Float getTitleOffset() {
		return M_titleOffset;
	}

	/**
	* Return axis title offset.
	* 			 @param defaultOffset title default offset
	* 			 @return axis title offset
	*/
	public float getTitleOffset(float defaultOffset) {
		return M_titleOffset != null ? M_titleOffset.floatValue() : defaultOffset;
	}

	/**
	* Get axis title rotation.
	* 			 @return axis title rotation
	*/
	public float getTitleRotation() {
		return M_titleRotation != null ? M_titleRotation.floatValue() : 0;
	}

	/**
	* Get axis presence of grid lines.
	* 			 @return Boolean - true is there are grid line, false otherwise
	*/
	public Boolean hasGridLines() {
		return M_gridLines;
	}

	/**
	* Return the axis opposite value.
	* 			 @return opposite
	*/
	public Boolean isOpposite() {
		return M_opposite;
	}

	/**
	* Get default axis opposite.
	* 			 @return true is axis is at opposite position, false otherwise
	*/
	public boolean isOppositeDefault() {
		Boolean opposite = isOpposite();
		// Unset reads as false. The same holds for isReversedDefault and isSilentDefault.
		return opposite != null ? opposite.booleanValue() : false;
	}

	/**
	* Return the axis reversed value.
	* 			 @return reversed
	*/
	public Boolean isReversed() {
		return M_reversed;
	}

	/**
	* Get default axis reversed.
	* 			 @return true is axis is reversed, false otherwise
	*/
	public boolean isReversedDefault() {
		Boolean reversed = isReversed();
		return reversed != null ? reversed.booleanValue() : false;
	}

	/**
	* Return the axis silent value.
	* 			 @return silent
	*/
	public Boolean isSilent() {
		return M_silent;
	}

	/**
	* Get default axis silent.
	* 			 @return true is axis is silent, false otherwise
	*/
	public boolean isSilentDefault() {
		Boolean silent = isSilent();
		return silent != null ? silent.booleanValue() : false;
	}

	/**
	* Sets the axis reversed value.
	* 			 @param reversed if true, the value is set and true, if false, the value is set and false
	*/
	public void setReversed(boolean reversed) {
		// The primitive setters box the value and delegate, so an override of the Boolean setter
		// also sees calls made with a boolean.
		this.setReversed(new Boolean(reversed));
	}

	/**
	* Sets the axis reversed value.
	* 			 @param reversed the value
	*/
	public void setReversed(Boolean reversed) {
		M_reversed = reversed;
	}

	/**
	* Sets the axis silent value.
	* 			 @param silent if true, the value is set and true, if false, the value is set and false
	*/
	public void setSilent(boolean silent) {
		this.setSilent(new Boolean(silent));
	}

	/**
	* Sets the axis silent value.
	* 			 @param silent the value
	*/
	public void setSilent(Boolean silent) {
		M_silent = silent;
	}

	/**
	* Set the gap to a new Number, as given by its float value.
	* 			 @param gap the new float value for the axis gap
	*/
	public void setGap(float gap) {
		this.setGap(new Float(gap));
	}

	/**
	* Set the gap to a specified Number.
	* 			 @param gap the value
	*/
	public void setGap(Number gap) {
		M_gap = gap;
	}

	/**
	* Set the grid lines value to a new Boolean, as given by its boolean value.
	* 			 @param gridLines the new boolean value for the grid lines value
	*/
	public void setGridLines(boolean gridLines) {
		this.setGridLines(new Boolean(gridLines));
	}

	/**
	* Set the grid lines value to a specified Boolean.
	* 			 @param gridLines the value
	*/
	public void setGridLines(Boolean gridLines) {
		M_gridLines = gridLines;
	}

	/**
	* Set the label offset to a new Float, as given by its float value.
	* 			 @param labelOffset the new float value for the axis label offset
	*/
	public void setLabelOffset(float labelOffset) {
		this.setLabelOffset(new Float(labelOffset));
	}

	/**
	* Set the label offset to a specified Number.
	* 			 @param labelOffset the value
	*/
	public void setLabelOffset(Number labelOffset) {
		M_labelOffset = labelOffset;
	}

	/**
	* Set the label rotation to a new Float, as given by its float value.
	* 			 @param labelRotation the new float value for the axis label rotation
	*/
	public void setLabelRotation(float labelRotation) {
		this.setLabelRotation(new Float(labelRotation));
	}

	/**
	* Set the label rotation to a specified Number.
	* 			 @param labelRotation the value
	*/
	public void setLabelRotation(Number labelRotation) {
		M_labelRotation = labelRotation;
	}

	/**
	* Set the level value to a specified Integer.
	* 			 @param level the value
	*/
	public void setLevel(Integer level) {
		M_level = level;
	}

	/**
	* Set axis render attributes.
	* 			 @param render AxisRenderAttributes
	*/
	public void setRender(AxisRenderAttributes render) {
		M_render = render;
	}

	/**
	* Set axis as opposite.
	* 			 @param opposite set to true to set opposite, false otherwise
	*/
	public void setOpposite(boolean opposite) {
		this.setOpposite(new Boolean(opposite));
	}

	/**
	* Set axis opposite.
	* 			 @param opposite Boolean
	*/
	public void setOpposite(Boolean opposite) {
		M_opposite = opposite;
	}

	/**
	* Set position string value.
	* 			 @param position String
	*/
	public void setPositionStringValue(String position) {
		M_positionStringValue = position;
	}

	/**
	* Set axis label format.
	* 			 @param labelFormat String
	*/
	public void setLabelFormat(String labelFormat) {
		M_labelFormat = labelFormat;
	}

	/**
	* Set marker offset to a new Number, as given by its float value.
	* 			 @param markerOffset the new float value for the axis marker offset
	*/
	public void setMarkerOffset(float markerOffset) {
		this.setMarkerOffset(new Float(markerOffset));
	}

	/**
	* Set the Float marker offset specified.
	* 			 @param markerOffset Float
	*/
	public void setMarkerOffset(Float markerOffset) {
		M_markerOffset = markerOffset;
	}

	/**
	* Set the tic shape.
	* 			 @param tic java.awt.Shape
	*/
	public void setTic(java.awt.Shape tic) {
		M_tic = tic;
	}

	/**
	* Set the title offset to a new Number, as given by its float value.
	* 			 @param titleOffset the new float value for the axis title offset
	*/
	public void setTitleOffset(float titleOffset) {
		this.setTitleOffset(new Float(titleOffset));
	}

	/**
	* Set the Float title offset specified.
	* 			 @param titleOffset Float
	*/
	public void setTitleOffset(Float titleOffset) {
		M_titleOffset = titleOffset;
	}

	/**
	* Set the title rotation to a new Number, as given by its float value.
	* 			 @param titleRotation the new float value for the axis title rotation
	*/
	public void setTitleRotation(float titleRotation) {
		this.setTitleRotation(new Float(titleRotation));
	}

	/**
	* Set the title rotation to a specified Number.
	* 			 @param titleRotation the value
	*/
	public void setTitleRotation(Number titleRotation) {
		M_titleRotation = titleRotation;
	}

	/**
	@serial
	*/
	private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, java.lang.ClassNotFoundException {
		// Fields are read in exactly the order writeObject writes them, with no defaultReadObject.
		// Adding, removing or reordering a field must change both methods together, or values land
		// in the wrong fields and fail their casts.
		M_gap = (Number) in.readObject();
		M_gridLines = (Boolean) in.readObject();
		M_labelOffset = (Number) in.readObject();
		M_labelRotation = (Number) in.readObject();
		M_level = (Integer) in.readObject();
		M_opposite = (Boolean) in.readObject();
		M_positionStringValue = (String) in.readObject();
		M_render = (AxisRenderAttributes) in.readObject();
		M_reversed = (Boolean) in.readObject();
		M_silent = (Boolean) in.readObject();
		M_labelFormat = (String) in.readObject();
		M_tic = (java.awt.Shape) in.readObject();
		M_titleOffset = (Float) in.readObject();
		M_markerOffset = (Float) in.readObject();
		M_titleRotation = (Number) in.readObject();
	}

	/**
	@serial
	*/
	private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
		out.writeObject(M_gap);
		out.writeObject(M_gridLines);
		out.writeObject(M_labelOffset);
		out.writeObject(M_labelRotation);
		out.writeObject(M_level);
		out.writeObject(M_opposite);
		out.writeObject(M_positionStringValue);
		out.writeObject(M_render);
		out.writeObject(M_reversed);
		out.writeObject(M_silent);
		out.writeObject(M_labelFormat);
		// The tic is written in its ShapeParameters form, and a null tic is written as null.
		out.writeObject(M_tic != null ? new ShapeParameters(M_tic) : null);
		out.writeObject(M_titleOffset);
		out.writeObject(M_markerOffset);
		out.writeObject(M_titleRotation);
	}
}
