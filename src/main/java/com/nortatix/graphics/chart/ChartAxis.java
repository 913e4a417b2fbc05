package com.nortatix.graphics.chart;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.InvalidKeyException;
import com.nortatix.core.MismatchException;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.FloatData;
import com.nortatix.data.FormatType;
import com.nortatix.data.IntegerData;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.graphics.LabelRenderer;

import java.awt.Font;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * An object which describes the axis of a {@linkplain ChartRegion chart
 * region}.
 *
 * <p>Besides the typical chart axis properties such as unit type, minimum &
 * maximum value and axis step, a chart axis may have additional children
 * of type {@linkplain AxisMarker axis markers}.
 * These are used to display e.g., descriptive labels between the minimum and
 * maximum scale value.
 * </p>
 *
 */
public class ChartAxis extends AxisAttributes {

/**
 * Index for min scale value.
 *
 */
public static final int MIN = 0;

/**
 * Index for max scale value.
 *
 */
public static final int MAX = 1;

/**
 * Index for step size value (not always available).
 *
 */
public static final int STEP = 2;

/**
 * Array size used for storing min/max/step.
 *
 */
public static final int LIMITS = 3;

/**
 * Maximum number  of steps for any given axis (used for capping).
 *
 */
public static final int MAXSTEPS = 1000;
/**
 * The smallest fraction of the range one step may cover: 0.001.
 */
public static final double IMAXSTEPS = 1.0d / (double)MAXSTEPS;

	/** Description for angle, data range dimension,
	 * title, marker labels and unit title.
	 *
	 */
	protected Float M_angle;
	protected String M_dim;
	protected ArrayList M_markers;
	protected String[] M_stringValue = new String[LIMITS];
	protected String M_titleText;
	protected String M_unitTitle;

	/** Pointer to axis collection parent.
	 *
	 */
	private transient ChartAxes M_axes;

	/** Description for axis value range limits and step size.
	 *
	 */
	private transient DataValue[] M_dataValue = new DataValue[LIMITS];

	/** Description for position on orthogonal axis.
	 *
	 */
	private transient float
		M_defaultPosition = 0.0f,
		M_position = 0.0f;

	/** Effective (fractional) number of axis steps.
	 *
	 */
	private transient float M_steps = 1.0f;


	/** Reference to aliased axis as an axis alias.
	 *
	 */
	private transient ChartAxis M_axis;


	/** Mark of a position that was capped into the 0.0 - 1.0 range.
	 *
	 */
	private transient boolean
		M_specialPosition = false;

	/** State flag.
	 *
	 */
	private transient int M_state = 0;

	/** Description for set values.
	 *
	 */
	private transient boolean[] M_wasSet = new boolean[LIMITS];

/**
 * Creates a new chart axis object with associated data range dimension.
 *
 * @param	dim			Data range dimension (lower case first letter).
 */
public ChartAxis (String dim) {
	M_dim = dim;
}

/**
 * Creates a duplicate of a chart axis object.
 *
 * @param	ca			Chart axis reference.
 */
public ChartAxis (ChartAxis ca) {
	super (ca);

	M_angle = ca.M_angle;
	M_dim = ca.M_dim;
	M_titleText = ca.M_titleText;
	M_unitTitle = ca.M_unitTitle;

	// The values are copied element by element, so the two axes do not share the array.
	for (int n=0; n < M_stringValue.length; n++)
	 M_stringValue[n] = ca.M_stringValue[n];

	for (int n=0; n < M_wasSet.length; n++)
	 M_wasSet[n] = ca.M_wasSet[n];

	// Markers are deep-copied with dup(), while data values and the alias reference are shared
	// with the source. The parent axes are not copied and must be set again.
	if (ca.M_markers != null) {
	 M_markers = new ArrayList (ca.M_markers.size());

	 Iterator it = ca.M_markers.iterator();

	 while (it.hasNext()) {
	  AxisMarker marker = (AxisMarker) it.next();

	  M_markers.add (marker.dup());
	 }
	}

	M_steps = ca.M_steps;
	M_position = ca.M_position;
	M_defaultPosition = ca.M_defaultPosition;

	M_axis = ca.M_axis;

	for (int n=0; n < M_dataValue.length; n++)
	 M_dataValue[n] = ca.M_dataValue[n];
}

/**
 * Creates a new chart axis object with associated data range dimension
 * and additional descriptive settings. The axis settings that are given
 * a null value are inherited from the associated parent chart. For
 * optimum memory use only axis settings that differ from that of the
 * parent object should be explicitly given a non null value.
 *
 * @param	dim			Data range dimension (lower case first letter).
 * @param	render		Render attributes.
 * @param	labelFormat	Label format.
 * @param	gap			Gap between ticker and label.
 * @param	tic			Ticker object.
 * @param	level		Levelling factor.
 * @param	gridLines	Mark of grid lines.
 * @param	angle		Rendering rotation angle.
 * @param	titleText	Title text (may contain managed placeholder).
 * @param	titleRotation	Title rotation angle.
 * @param	titleOffset	Title offset.
 * @param	markerOffset Position offset.
 * @param	unitTitle	Unit title or name (preferably singular noun).
 * @param	labelRotation	Label rotation angle (for numeric label only).
 * @param	labelOffset	Label offset.
 * @param	opposite	Mark of output at 2nd axis.
 * @param	reversed	Mark of reversed direction output.
 * @param	silent		Mark of no output.
 * @param	position	Alternative position on 2nd axis.
 * @param	min			Minimum value.
 * @param	max			Maximum value.
 * @param	step		Step size.
 * @exception	InvalidKeyException	No label format or unregistered type.
 */
public ChartAxis (String dim, AxisRenderAttributes render,
	String labelFormat, Number gap, Shape tic, Integer level, Boolean gridLines,
	String titleText, Float titleRotation, Float titleOffset, Float markerOffset, String unitTitle,
	Float labelRotation, Float labelOffset, Boolean opposite, Boolean reversed,
	Boolean silent, String position, Number angle, String min, String max, String step)
	throws InvalidKeyException {
	super
		(render, labelFormat, gap, tic, level, gridLines, titleRotation, titleOffset,
		 markerOffset, labelRotation, labelOffset, opposite, reversed, silent, position);

	M_dim = dim;

	M_titleText = titleText;
	M_unitTitle = unitTitle;
	M_angle = (angle != null) ? new Float (angle.floatValue()) : null;
	M_stringValue[0] = min;
	M_stringValue[1] = max;
	M_stringValue[2] = step;
}

/**
 * Returns distance between tick and label in pixels in screen coordinates.
 *
 * @return	Gap or null for inherited gap.
 */
public Number getGap() {
	// Settings resolve locally first, then from the parent axes, and are null when neither has
	// one.
	return M_gap != null ? M_gap : (M_axes != null) ? M_axes.getGap() : null;
}

/**
 * Returns label offset.
 *
 * @return	Offset or null for default.
 */
public Number getLabelOffset() {
	// An alias takes its label, marker and title offsets from its data axis, where combine()
	// stores the merged larger value. Other settings stay local.
	if (M_axis != null) {
	 return M_axis.getLabelOffset();
	}

	return
		M_labelOffset != null ? M_labelOffset :
		(M_axes != null) ? M_axes.getLabelOffset() : null;
}

/**
 * Returns label offset.
 *
 * @param	defaultOffset	Alternative default offset amount (typically 7).
 * @return	Offset.
 */
public float getLabelOffset (float defaultOffset) {
	Number labelOffset = getLabelOffset();

	return (labelOffset != null) ? labelOffset.floatValue() : defaultOffset;
}

/**
 * Returns the axis label rotation angle in degrees.
 *
 * @return	Single precision degrees value [0..360[
 */
public float getLabelRotation() {
	return
		M_labelRotation != null ? M_labelRotation.floatValue() :
		(M_axes != null) ? M_axes.getLabelRotation() : 0.0f;
}

/**
 * Returns string value for alternative axis position.
 *
 * @return	Position string value or null.
 */
public String getPositionStringValue() {
	return
		M_positionStringValue != null ? M_positionStringValue :
		(M_axes != null) ? M_axes.getPositionStringValue() : null;
}

/**
 * Returns axis render attributes.
 *
 * @return	Render attributes.
 */
public AxisRenderAttributes getRender() {
	return (M_render != null) ? M_render : (M_axes != null) ? M_axes.getRender() : null;
}

/**
 * Returns label format unit key.
 *
 * @return	Format key reference (e.g., "%.2lf") or null for auto.
 */
public String getLabelFormat() {
	// An empty format string counts as unset and falls back to the parent's.
	return
		(M_labelFormat != null && M_labelFormat.length() > 0) ? M_labelFormat :
		(M_axes != null) ? M_axes.getLabelFormat() : null;
}

/**
 * Returns the marker offset.
 *
 * @return	Offset or null for default.
 */
public Float getMarkerOffset() {
	if (M_axis != null) {
	 return M_axis.getMarkerOffset();
	}

	return
		M_markerOffset != null ? M_markerOffset :
		(M_axes != null) ? M_axes.getMarkerOffset() : null;
}

/**
 * Returns the marker offset.
 *
 * @param	defaultOffset	Alternative default offset amount (typically 5).
 * @return	Offset.
 */
public float getMarkerOffset (float defaultOffset) {
	Float markerOffset = getMarkerOffset();

	return (markerOffset != null) ? markerOffset.floatValue() : defaultOffset;
}

/**
 * Returns shape to use as axis ticker in screen coordinate space.
 *
 * @return	Shape with origin (at <code>anchor</code>) or null for no ticker.
 */
public Shape getTic() {
	return (M_tic != null) ? M_tic : (M_axes != null) ? M_axes.getTic() : null;
}

/**
 * Returns the title offset.
 *
 * @return	Offset or null for default.
 */
public Float getTitleOffset() {
	if (M_axis != null) {
	 return M_axis.getTitleOffset();
	}

	return
		M_titleOffset != null ? M_titleOffset :
		(M_axes != null) ? M_axes.getTitleOffset() : null;
}

/**
 * Returns the title offset.
 *
 * @param	defaultOffset	Alternative default offset amount (typically 7).
 * @return	Offset.
 */
public float getTitleOffset (float defaultOffset) {
	Float titleOffset = getTitleOffset();

	return (titleOffset != null) ? titleOffset.floatValue() : defaultOffset;
}

/**
 * Returns the axis title rotation angle in degrees.
 *
 * @return	Single precision degrees value [0..360[
 */
public float getTitleRotation() {
	return
		M_titleRotation != null ? M_titleRotation.floatValue() :
		(M_axes != null) ? M_axes.getTitleRotation() : 0.0f;
}

/**
 * Returns axis grid line rendering mark.
 *
 * @return	Grid mark or null for inherit.
 */
public Boolean hasGridLines() {
	return
		M_gridLines != null ? M_gridLines :
		(M_axes != null) ? M_axes.hasGridLines() : null;
}

/**
 * Returns axis opposite rendering mark.
 *
 * @return	Opposite mark or null for inherit.
 */
public Boolean isOpposite() {
	return
		M_opposite != null ? M_opposite :
		(M_axes != null) ? M_axes.isOpposite() : null;
}

/**
 * Returns axis reversed rendering mark.
 *
 * @return	Reversed mark or null for inherit.
 */
public Boolean isReversed() {
	return
		M_reversed != null ? M_reversed :
		(M_axes != null) ? M_axes.isReversed() : null;
}

/**
 * Returns axis silent mark. If it is silent, it will not be rendered at all.
 *
 * @return	Silent mark or null for inherit.
 */
public Boolean isSilent() {
	return
		M_silent != null ? M_silent :
		(M_axes != null) ? M_axes.isSilent() : null;
}

/**
 * Defines the render attributes to apply to this object.
 *
 * @param	render	New render attributes (or null for inherits).
 */
public void setRender (AxisRenderAttributes render) {
	super.setRender (render); setRenderDefaults();
}

/**
 * Creates a duplicate of this object.
 *
 * @return	Chart axis copy; the axis markers are duplicated.
 */
public Dupable dup() {
	return new ChartAxis (this);
}

/**
 * Compares two axes for equality. The AxisAttributes data members are part
 * of the comparison as well as the dimension.
 *
 * @param	object	Object reference.
 * @return	<code>true</code> if this object is equivalent to object,
 * 			<code>false</code> otherwise.
 */
public boolean equals (Object object) {
	// Only the superclass attributes and the dimension are compared; limits, titles, angle and
	// markers are not.
	if (super.equals (object) && object instanceof ChartAxis) {
	 ChartAxis ca = (ChartAxis) object;

	 return Compare.equals (M_dim, ca.M_dim);

	} else
	 return false;
}

/**
 * Returns the calculated hash code.
 *
 * @return	Hash code.
 */
public int hashCode() {

// Uses the same fields as equals().
return
  super .hashCode() +
  Compare.hashCode (M_dim);
}

/**
 * Returns the XML representation of this axis.
 *
 * @return	String object.
 */
public String toString() {
	StringBuffer attr = new StringBuffer();
	StringBuffer markers;

	attr.append (super.toString());
	attr.append (Strings.toXML ("angle", M_angle, false));
	attr.append (Strings.toXML ("min", getStringValue (MIN)));
	attr.append (Strings.toXML ("max", getStringValue (MAX)));
	attr.append (Strings.toXML ("step", getStringValue (STEP)));
	attr.append (Strings.toXML ("titleText", M_titleText));
	attr.append (Strings.toXML ("unitTitle", M_unitTitle));

	markers = new StringBuffer();

	if (M_markers != null) {
	 Iterator i = M_markers.iterator();

	 while (i.hasNext())
	  markers.append (i.next().toString());
	}

	String dim = Strings.toXML ("dim", M_dim);

	// With neither attributes nor markers the result is empty, even if a dimension is set.
	if (attr.length() == 0) {
	 if (markers.length() == 0)
	  return "";
	 else
	  return "<axis" + dim + ">" + markers + "</axis>";

	} else if (markers.length() == 0) {
	 return "<axis" + dim + attr + "/>";

	} else
	 return "<axis" + dim + attr + ">" + markers + "</axis>";
}

/**
 * Sets default values for the render attributes (used during certain events).
 *
 */
void setRenderDefaults() {
	// This runs after both setRender and setAxes, so the render defaults follow whichever of them
	// changes last.
	if (M_render != null)
	 M_render.setDefaults ((M_axes != null) ? M_axes.getRender() : null);
}

/**
 * Changes the current axis state.
 *
 */
private void changeState() {

	changeState (getAxis());
}

/**
 * Changes the state of the given axis.
 *
 * @param	axis	Chart axis reference.
 */
private static void changeState (ChartAxis axis) {

	// State versions live on the data axis and are stored negated while derived values are stale.
	// This call negates the state if it is positive and then moves it one version on, e.g. 3
	// becomes -4. getState() then reports 4, so any axis that recorded 3 recomputes.
	axis.M_state = (axis.M_state > 0) ? -axis.M_state : axis.M_state;

	axis.M_state--;

	// Decrementing the most negative int wraps around to a positive value. Restarting at -1 keeps
	// the state negative, and so still marked stale.
	if (axis.M_state > 0)
	 axis.M_state = -1;
}

/**
 * Returns the actual axis.
 *
 * @return	Axis with data (or <code>this</code>).
 */
private ChartAxis getAxis() {

return (M_axis != null) ?  M_axis.getAxis() : this;
}

/**
 * Returns corresponding axis state.
 *
 * @return	State.
 */
private int getState() {
	int state = getAxis().M_state;

	return (state < 0) ? -state : state;
}

/**
 * Tests if axis needs to be updated (state changed).
 *
 * @return	<code>true</code> if needs update, <code>false</code> otherwise.
 */
private boolean needsUpdate() {

// Each axis, alias or not, keeps in its own M_state the version it last derived from, while
// getState() reads the shared data axis. An alias therefore notices changes made through the data
// axis or through another alias.
return M_state != getState();
}

/**
 * Recalculates the value of the given step. This method is used for those
 * axes in which the values types are inferrable.
 *
 * @param	newStep		New unit step size.
 */
protected void changeStep (DataValue newStep) {

	// An explicit step is never replaced. round() then snaps the unset limits to the new step.
	if (!wasSet (STEP)) {
	 try {
	  setDataValue (STEP, newStep, false);

	  round();

	 } catch (Exception e) {
	  System.err.println ("ChartAxis:changeStep:Warning:Axis step size recomputing failed:" + e.getMessage());
	 }
	}
}

/**
 * Computes derived values.
 *
 */
protected void computeDerivedValues() {

	computeSteps(); computePosition(); computeSample();

	// Recording the positive version marks this axis current until the next setDataValue on the
	// data axis.
	M_state = getState();
}

/**
 * Derives a format sampling value. This should only be done in cases where
 * the format of the minimum and maximum value is inferred (this information
 * should be in the type description in the same manner the type formatters
 * work).
 *
 */
protected void computeSample() {
	DataValue min = getDataValue (MIN);
	DataValue max = getDataValue (MAX);

	if (min != null && max != null) {
	 try {
	  Type minType = min.getType();
	  Type maxType = max.getType();
	  DataValue step = getDataValue (STEP);
	  // The sample is three steps and is handed to the formatting types of both limits. A missing
	  // step or any other failure only prints a warning.
	  DataValue sample = step.add (step).add (step);

	  if (minType instanceof FormatType)
	   ((FormatType) minType).setSample (sample);

	  if (maxType instanceof FormatType)
	   ((FormatType) maxType).setSample (sample);

	 } catch (Exception e) {
	  System.err.println ("ChartAxis:computeSample:Warning:Unable to set format sample:" + e);
	 }
	}
}

/**
 * Calculates the effective (fractional) number of axis steps.
 *
 */
protected void computeSteps() {
	DataValue
		min = getDataValue(MIN),
		max = getDataValue(MAX),
		step = getDataValue(STEP);

	// A missing limit or step, or a failed computation, leaves a single step.
	float steps = 1.0f;

	if (!Type.isNull (min) && !Type.isNull (max) && !Type.isNull (step)) {
	 try {
	  // s is the fraction of the range that one step covers. For example, min 0, max 10 and step 2
	  // give s 0.2 and 5 steps; a step of 3 gives about 3.33 steps.
	  DataValue next = min.add (step);
	  double
	  	s = next.deinterpolate (min, max),
	  	sign = (s < 0.0d) ? -1.0d : 1.0d;

	  // One step must cover at least 1/MAXSTEPS of the range, so a smaller or zero fraction is
	  // capped. This keeps steps at or below 1000 and stops 1/s from dividing by zero. The sign is
	  // kept, so a step running against the range yields a negative count.
	  if (s * sign < IMAXSTEPS) {
	   System.err.println ("ChartAxis:computeSteps:Warning:Maximum number of axis steps (" + MAXSTEPS + ") exceeded");

	   s = sign * IMAXSTEPS;
	  }

	  steps = (float) (1.0d / s);

	 } catch (Exception e) {
		e.printStackTrace();
	  System.err.println ("ChartAxis:computeSteps:Warning:Unable to resolve steps for step value '" +
	  	step + "':" + e.getMessage());
	 }
	}

	M_steps = steps;
}

/**
 * Calculates the position of the axis in terms of value relative to min and max.
 * This position may either be explicitly given as a value or inferred from
 * the min, max, before or after keywords. In either case the deinterpolation
 * value presenting the state of the axis is capped at (0.0 - 1.0).
 * In case the value had to be capped the M_specialPosition member will contain
 * <code>true</code>&nbsp;, otherwise (even if the position equals 0.0 or 1.0)
 * it will have <code>false</code>.
 *
 */
protected void computePosition() {
	float position = M_defaultPosition;

	try {
	 DataValue
		 	min = getDataValue (MIN),
		 	max = getDataValue (MAX),
	 		positionValue = null;

	 String positionString = getPositionStringValue();

	 // Without a position string, a default position of 0 places the axis where the type's zero
	 // lies in the range, e.g. 0.25 for -5..15. Any other default position is used as is.
	 if (positionString != null) {
		if (positionString.equalsIgnoreCase ("min"))
		 position = 0.0f;

		else if (positionString.equalsIgnoreCase ("max"))
		 position = 1.0f;

		else if (positionString.equalsIgnoreCase ("before"))
		 position = -1.0f;

		else if (positionString.equalsIgnoreCase ("after"))
		 position = 2.0f;

		else try {
	 	 // A custom position is parsed with the minimum's type. If parsing fails, the default
	 	 // position is kept.
	 	 positionValue = min.getType().toData (positionString);

		} catch (Exception e) {
		 System.err.println (
		 	"ChartAxis:computePosition:Warning:Unable to interprete custom position '" +
		 	positionString + "':" + e.getMessage()
		 );
	   }

	 } else if (M_defaultPosition == 0.0f)
	  positionValue = min.getType().zero();

	 if (!Type.isNull (positionValue))
	  position = (float) positionValue.deinterpolate (min, max);

	} catch (Exception e) {
		System.err.println ("ChartAxis:computePosition:Warning:Axis position computing failed:" + e.getMessage());
		// A missing minimum or any other failure falls back to the default position, which is then
		// capped like any other value.
		position = M_defaultPosition;
	}

	boolean special;

	// The keywords before and after (-1 and 2), and values outside the range, are pinned to the
	// nearest end. They are flagged special so they can be told apart from a genuine min or max
	// position.
	if (position < 0.0f) {
	 position = 0.0f;
	 special = true;

	} else if (position > 1.0f) {
	 position = 1.0f;
	 special = true;

	} else
	 special = false;

	M_position = position;
	M_specialPosition = special;
}

/**
 * Rounds scale minimum and/or maximum value using the scale step value,
 * unless these were explicitly given. Nothing is rounded when there is
 * no step value.
 *
 * @exception	InvalidDataException	Bogus values or range for operations.
 */
protected void round() throws InvalidDataException {
	DataValue
		min = getDataValue (MIN),
		max = getDataValue (MAX),
		step = getDataValue (STEP);

	// Only limits that were not given explicitly are rounded, min down and max up with the step.
	// When neither was given, both are stored even if null.
	if (step != null) {

	 if (!wasSet (MIN)) {
	  if (!wasSet (MAX)) {
	   if (min != null) min = min.floor (step);
	   if (max != null) max = max.ceil (step);

			setDataValue (MIN, min, false);
			setDataValue (MAX, max, false);

	  } else {
	   if (min != null)
			setDataValue (MIN, min.floor (step), false);
	  }

	 } else if (!wasSet (MAX)) {
	  if (max != null)
	   setDataValue (MAX, max.ceil (step), false);
	 }
	}
}

/**
 * Returns the given values assignment state.
 *
 * @param	valueIndex	Data index (MIN/MAX/STEP).
 * @return	<code>true</code> if value was set, <code>false</code> otherwise.
 */
protected boolean wasSet (int valueIndex) {

// An alias reads and writes the explicit flags of its data axis.
return (M_axis != null) ? M_axis.wasSet (valueIndex) : M_wasSet[valueIndex];
}

/**
 * Changes the given values assignment state.
 *
 * @param	valueIndex	Data index (MIN/MAX/STEP).
 * @param	wasSet		<code>true</code> if value was set, <code>false</code> otherwise.
 */
protected void wasSet (int valueIndex, boolean wasSet) {

	if (M_axis != null)
	 M_axis.wasSet (valueIndex, wasSet);

	else
	 M_wasSet[valueIndex] = wasSet;
}

/**
 * Adds a marker to this axis.
 *
 * @param	marker		Axis marker child.
 */
public void addMarker (AxisMarker marker) {
	if (M_markers == null)
	 M_markers = new ArrayList();

	M_markers.add (marker);
}

/**
 * Adds/subtracts a number of steps (positive/negative) to/from the current
 * axis minimum value or from the current axis maximum value. This operation
 * involves an explicit shift of the axis value which invalidates the current
 * step size and position. The actual number of bumps may be less than the
 * requested due to value operation failures. This method will not work
 * when either min or max is explicitely set (wasSet() for either should be false).
 *
 * @param	min			Minimum order flag.
 * @param	steps		Number of steps (positive/negative).
 * @return	Actual bump count (may be zero on failure).
 */
public int bumpValue (boolean min, int steps) {
	// Only an inferred limit can be bumped; an explicit limit leaves the count at zero.
	try { boolean
			bumpable = !wasSet (min ? MIN : MAX);

	 if (bumpable) {
	  DataValue step = getDataValue (STEP);

	  for (int n=0; n < Math.abs (steps); n++)
		if (min)
		 setDataValue (MIN, (steps > 0) ? getDataValue (MIN).sub (step) : getDataValue (MIN).add (step), false);
		else
		 setDataValue (MAX, (steps > 0) ? getDataValue (MAX).add (step) : getDataValue (MAX).sub (step), false);

	  M_steps += steps;

	  // The limit moved, so the relative position must be derived again.
	  computePosition();

	 } else
	  steps = 0;

	} catch (Exception e) {
	 // Any failure reports zero, even if earlier iterations already moved the limit.
	 steps = 0; System.err.println ("ChartAxis:bumpValue:Warning:Axis limit value bumping with step value '" +
	 	getDataValue (STEP) + "' failed:" + e.getMessage());
	}

	return steps;
}

/**
 * Attempts to adjust the minimum and maximum value of this axis by a small number
 * of scale steps to allow for a before/after space for point based data range
 * projections. For single point projections the method assumes that such points
 * project at the minimum and maximum location respectively. It attempts to preserve
 * the ratio of the correction with regard to the available size of the axis.
 * The end result is a series of changes to either the min or max value, scale step
 * and position. The method returns the effective correction rate.
 *
 * @param	length		Axis length in screen pixels (or zero for best effect).
 * @param	before		Negative size needed in screen pixels.
 * @param	after		Positive size needed in screen pixels.
 * @return	Rate of the correction.
 */
public float bumpValue (float length, float before, float after) {
	float steps = getSteps();

	// A negative length is taken by its magnitude, and zero becomes 1.
	length = (length < 0.0f) ? -length : (length == 0.0f) ? 1.0f : length;

	/* Capping/flooring is essential - these sizes should be within the axis.
	 *
	 */
	before = (before < 0.0f) ? 0.0f : (before > length) ? 0.99f * length : before;
	// Capping at 0.99 of the length keeps wa and wb above zero for the divisions below.
	after = (after < 0.0f) ? 0.0f : (after > length) ? 0.99f * length : after;

	// This solves for extra steps xb and xa such that, once the axis spans steps + xb + xa, the
	// parts before and after take before/length and after/length of it. For example, length 100,
	// before 10, after 10 and 8 steps give xb = xa = 1, over 10 steps in total.
	float
	  w = length,
	  wa = w - before,
		wb = w - after,
		xb = (before * wb * steps + before * after * steps) /
			(wa * wb - before * after),
		xa = after * (steps + xb) / wb;

	float n = steps + xb + xa;

	// Only whole steps can be added, so the fractional corrections are rounded up.
	int ib = (int) Math.ceil (xb);
	int ia = (int) Math.ceil (xa);

	float is = ib + steps + ia;

	float fm = Math.max (xb, xa);

	bumpValue (true, ib);
	bumpValue (false, ia);

	/* This heuristic may change the step size
	 * parallel to changing minimum and maximum value.
	 *
	 */
	if (!wasSet (STEP)) {
	 try {
		DataValue
			oa = getDataValue (MIN),
		  ob = getDataValue (MAX);

		// The step is re-derived from the bumped range, and round() may then move the unset limits
		// again. The limits are read back afterwards to measure that change.
		changeStep (oa.unit (ob, 0.0d));

		DataValue
			na = getDataValue (MIN),
		  nb = getDataValue (MAX);

	  double
	  	ma = na.deinterpolate (oa, ob),
	  	mb = nb.deinterpolate (oa, ob);

	  is *= Math.abs (mb - ma);

	 } catch (InvalidDataException e) {
	  System.err.println ("ChartAxis:bumpValue:Warning:Unable to compute new unit step:" + e);
	 }
	}

	// The rate is the larger fractional correction divided by the final step count, e.g. 1 / 10 =
	// 0.1 in the example above. When the step was recomputed, is is first scaled by the span of
	// the new limits measured against the bumped range.
	return fm / is;
}

/**
 * Combines the properties and contents of one chart axis with another.
 * A chart axis can be combined when:
 * <ul> <li>The other axis doesn't already serve as an alias for another axis,
 *  <li>The minimum and maximum and step values are not explicitly set in both
 *  	or are equal,
 *  <li>The opposite and reversed flags are common.
 *  </ul>
 * <p>The combined axis values is as follows:
 * <ul> <li>The explicit min/max/step value of the combined axis is the first given,
 *  <li>The effective min/max of the combined axis is the combined ranges,
 *  <li>The effective step of the combined axis is recomputed from the combined range.
 *  </ul>
 * </p>
 *
 * @param	axis	Another axis.
 * @exception	MismatchException		Failure to combine.
 */
public void combine (ChartAxis axis) throws MismatchException {

	if (axis != null) {
	 if (axis.M_axis != null)
	  throw new MismatchException ("ChartAxis:combine:Axis already shared" + this, axis);

	 else if (isOppositeDefault() != axis.isOppositeDefault())
	  throw new MismatchException ("ChartAxis:combine:Conflicting opposite status", this, axis);

	 else if (isReversedDefault() != axis.isReversedDefault())
	  throw new MismatchException ("ChartAxis:combine:Conflicting reverse status", this, axis);

	 /* Attempt to refine or resolve the min, max and step values. Whatever
	  * valid set value will remain set, the rest will be assessed using the
	  * set two.
	  *
	  */
	 DataValue[] dataValue = new DataValue[LIMITS];
	 String[] stringValue = new String[LIMITS];
	 boolean[] explicit = new boolean[LIMITS];

	 for (int n=0; n < LIMITS; n++) {
		DataValue
			v1 = getDataValue (n),
			v2 = axis.getDataValue (n);

		String
			s1 = getStringValue (n),
			s2 = axis.getStringValue (n);

		explicit[n] = wasSet (n) || axis.wasSet (n);

	  /* One is set explicitly.
	   *
	   */
	  if (wasSet (n)) {
	   // When both axes give this value explicitly, the values must be equal. An explicit value on
	   // one side always wins over an inferred one.
	   if (axis.wasSet (n) && !v1.equals (v2))
	    throw new MismatchException ("ChartAxis:combine:Conflicting explict limit or step value", v1, v2);

	   dataValue[n] = v1;
	   stringValue[n] = s1;

	  } else if (axis.wasSet (n)) {
	   dataValue[n] = v2;
	   stringValue[n] = s2;

	  } else if (Type.isNull (v1)) {
	   dataValue[n] = v2;
	   stringValue[n] = s2;

	  } else if (Type.isNull (v2)) {
	   dataValue[n] = v1;
	   stringValue[n] = s1;

	  } else try {
	   switch (n) {
		case ChartAxis.MIN:
		 dataValue[n] = v1.min (v2); break;

	    case ChartAxis.MAX:
	     dataValue[n] = v1.max (v2); break;

		case ChartAxis.STEP:
		 // This case relies on MIN and MAX coming before STEP in the loop, so the merged range is
		 // already in dataValue. The step is recomputed from the combined range rather than taken
		 // from either axis.
		 dataValue[n] = dataValue[ChartAxis.MIN].unit (dataValue[ChartAxis.MAX], 0.0d); break;
		}

	   // A merged value has no source text, so computeValues will not parse one axis's string over
	   // the combined result.
	   stringValue[n] = null;

	  } catch (Exception e) {
	   throw new MismatchException ("ChartAxis:<init>:Incompatible limit or step value:" +
	   	e.getMessage(), this, axis);
	  }
	 }

	 /* Attempt to resolve the maximum of two positive axis offsets.
	  *
	  */
		Number labelOffset;
		Float markerOffset, titleOffset;

		// The larger offset is kept, because an alias forwards its offset getters to the data axis
		// and both axes then use this one value.
		if (M_labelOffset != null) {
	  if (axis.M_labelOffset != null)
	   labelOffset = new Float (Math.max (M_labelOffset.floatValue(), axis.M_labelOffset.floatValue()));
	  else
	   labelOffset = M_labelOffset;
	 } else
	  labelOffset = axis.M_labelOffset;

	 if (M_titleOffset != null) {
	  if (axis.M_titleOffset != null)
	   titleOffset = new Float (Math.max (M_titleOffset.floatValue(), axis.M_titleOffset.floatValue()));
	  else
	   titleOffset = M_titleOffset;
	 } else
	  titleOffset = axis.M_titleOffset;

	 if (M_markerOffset != null) {
	  if (axis.M_markerOffset != null)
	   markerOffset = new Float (Math.max (M_markerOffset.floatValue(), axis.M_markerOffset.floatValue()));
	  else
	   markerOffset = M_markerOffset;
	 } else
	  markerOffset = axis.M_markerOffset;

	 /* Ensure the combined axis uses a single data description
	  * to stay in sync. Local values can be retained without problem.
	  *
	  */
	 axis.M_axis = getAxis();

	 // The alias was pointed at the data axis itself rather than at this, so even when this is
	 // already an alias the chain stays one level deep. The merged values are written to that data
	 // axis, which both axes now read through.
	 axis.M_axis.M_dataValue = dataValue;
	 axis.M_axis.M_stringValue = stringValue;
	 axis.M_axis.M_wasSet = explicit;
	 axis.M_axis.M_labelOffset = labelOffset;
	 axis.M_axis.M_titleOffset = titleOffset;
	 axis.M_axis.M_markerOffset = markerOffset;

	 /* The axis that will be aliased should now be marked
	  * as out of state.
	  *
	  */
	 axis.M_state = 0;

	 changeState();
	}
}

/**
 * Assigns minimum, maximum and step values.
 * In case these values are not explicitly given they are inferred from
 * the given data value range and their format.
 * When the resulting minimum equals the resulting maximum (and is not zero)
 * the range is widened either by one explicitly given step or towards zero.
 *
 * @param	limitValue	Value limits array (inferred values used when explicit values are not given).
 * @exception	InvalidDataException	Bogus data type usage.
 * @see     #getDataValue(int)
 * @see     #setDataValue(int,DataValue,boolean)
 * @see     #getStringValue(int)
 * @see     #setStringValue(int,String)
 */
public void computeValues (DataValue[] limitValue) throws InvalidDataException {
	String labelFormat = getLabelFormat();

	/* Assign min/max value from max/min limit value.
	 *
	 */
	for (int n=0; n <= MAX; n++) {
	 DataValue value = getDataValue (n);

	 if (M_wasSet[n])
	  value = getDataValue (n);

	 else {
    value = limitValue[n];

    if (value != null) {
		 boolean exact = false; // Explicity given?

		 Type type = value.getType();

    	type.setFormat (labelFormat);

		 // An explicit string is parsed with the inferred limit's type and the axis label format.
		 // If parsing fails, the inferred limit is used and is not marked explicit.
		 if (hasStringValue (n)) {
		  String stringValue = getStringValue (n);
		  try { value = type.toData (stringValue); exact = true;
		  } catch (Exception e) {
		   System.err.println ("ChartAxis:computeValues:Warning:Unable to interprete explicitly given axis limit value '" +
		   	stringValue + "' (wrong locale?)");
		  }
		 }

		 setDataValue (n, value, exact);

	  } else
	   wasSet (n, false); // Reset set value.
	 }
	}

	/* Without a minimum and maximum the step value and
	 * the derived values are reset.
	 *
	 */
	DataValue min = getDataValue (MIN);
	DataValue max = getDataValue (MAX);

	// Without both limits the step is cleared, and steps and position go straight back to 1 and 0.
	if (Type.isNull (min) || Type.isNull (max)) {
	 setDataValue (STEP, null, false);

   M_steps = 1.0f; // Resets derivations.
   M_position = 0.0f;

	} else {
	 Type minType = min.getType();
	 Type maxType = max.getType();

	 DataValue zero = minType.zero(); // Obvious zero point value.

	 String customStep = getStringValue (STEP);

	 DataValue step;

	 /* Assign elementary step size; a zero step is ignored.
	  *
	  */
	 if (M_wasSet[STEP])
    step = M_dataValue[STEP];

	 else {
    boolean exact = false;

	  if (customStep != null) {
	   // The parsed step is taken relative to the type's zero. A zero result is dropped and a step
	   // is inferred from the range instead.
	   try { step = minType.toData (customStep); // Difference result is assumed to be positive
	   	step = step.sub (zero);

	    if (step.equals (zero)) {
	     System.err.println ("ChartAxis:computeValues:Warning:Step '" + customStep + "' equals zero (step ignored)");
	     step = null;

	    } else
	     exact = true;

	   } catch (Exception e) {
	 	  System.err.println ("ChartAxis:computeValues:Warning:Unable to interprete explicitly given axis step value '" +
	 	  	customStep + "' (wrong locale?)");
	 		step = null;
	   }

	  } else
	   step = null;

	  // Without a usable explicit step, one is derived from the range with unit() and counts as
	  // inferred.
	  if (Type.isNull (step)) // Bogus string?
	   step = min.unit (max, 0.0d);

	  setDataValue (STEP, step, exact);
	 }

   // Rounding follows the step assignment so inferred limits snap to the step just chosen.
   round();

	 /* A zero range is widened by one explicitly given step or,
	  * without an explicit step, stretched towards zero.
	  *
	  */
	 if (min.equals (max) && !min.equals (zero)) {
	  // A positive single value is widened upward. With an explicit step, max becomes min + step.
	  // Otherwise the range becomes zero..value, the step is derived from that range, and max is
	  // rounded up unless it was given. For example, min = max = 7 without a step gives min 0.
	  if (zero.compareTo (min) < 0) {

	   if (wasSet (STEP)) {
	    max = min.add (step);

	    setDataValue (MAX, max, false);

	   } else {
	    min = (DataValue) zero.dup();

		setDataValue (MIN, min, false);

	    step = min.unit (max, 0.0d);

		setDataValue (STEP, step, false);

	    if (!wasSet (MAX)) {
		     max = max.ceil (step);

		 setDataValue (MAX, max, false);
	    }
	   }
	  } else {
	   // The negative case mirrors it: min becomes max - step, or the range becomes value..zero
	   // with min rounded down.
	   if (wasSet (STEP)) {
	    min = max.sub (step);

		setDataValue (MIN, min, false);

	   } else {
	    max = (DataValue) zero.dup();

		setDataValue (MAX, max, false);

	    step = min.unit (max, 0.0d);

		setDataValue (STEP, step, false);

	    if (!wasSet (MIN)) {
		     min = min.floor (step);

		 setDataValue (MIN, min, false);
	    }
	   }
	  }
	 }
	}
	// The sample is taken last so it reflects the final step.
	computeSample();
}

/**
 * Returns alternative axis rotation angle in degrees.
 *
 * @return	Single precision degrees value [0..360[.
 */
public Number getAngle() {

return M_angle;
}

/**
 * Returns parent chart axes (read only).
 *
 * @return	Axes.
 */
public ChartAxes getAxes() {

return M_axes;
}

/**
 * Returns orthogonal axis data value datatype.
 *
 * @param	valueIndex	Data index (MIN/MAX/STEP).
 * @return	Data type object or null when no value is available.
 * @exception	InvalidDataException	Invalid data contents.
 */
public Type getDataType (int valueIndex) throws InvalidDataException {
	// Derived values are recomputed only when the shared version has moved.
	if (needsUpdate())
	 computeDerivedValues();

	DataValue value = getDataValue (valueIndex);

return (value != null) ? value.getType() : null;
}

/**
 * Returns axis chart min/max/step value as explicitly given using setDataValue()
 * or inferred from the range of resolved data.
 *
 * @param	valueIndex	Data index (MIN/MAX/STEP).
 * @return	Data value object or null.
 * @see     #setDataValue(int,DataValue,boolean)
 */
public DataValue getDataValue (int valueIndex) {

	return (M_axis != null) ? M_axis.getDataValue (valueIndex) :
		M_dataValue[valueIndex];
}

/**
 * Returns default axis position. This is 0.0 unless set otherwise.
 * The rendering implementation is reponsible for assigning corresponding
 * alternative positions when the axis is marked as opposite.
 *
 * @return	Axis position (0.0 or 1.0).
 * @see		getPosition
 */
public float getDefaultPosition() {

return M_defaultPosition;
}

/**
 * Returns the data range dimension of this axis.
 *
 * @return	Data range dimension (lower case first letter).
 */
public String getDim() {

return M_dim;
}

/**
 * Returns the axis markers or null for none. These are axis child elements
 * which are used to provide descriptive labels for bounded axis regions.
 *
 * @return	List of axis marker objects.
 */
public ArrayList getMarkers() {

return M_markers;
}

/**
 * Returns axis location in terms of floats (0 - 1) in reference to
 * the orthogonal axis (0 confines to min, 1 confines to max axis value).
 * Values outside of the (0 - 1) range are reduced to it and marked as special.
 *
 * @return	Axis position or min or max.
 * @see		isPositionSpecial
 */
public float getPosition() {

	if (needsUpdate())
	 computeDerivedValues();

return M_position;
}

/**
 * Returns the effective (fractional) number of axis steps.
 *
 * @return	Step count.
 */
public float getSteps() {

	if (needsUpdate())
	 computeDerivedValues();

return M_steps;
}

/**
 * Returns normal value expressions associated with a data range dimension.
 * For a shared axis the value of the aliased axis is returned.
 *
 * @param	valueIndex	Data index (MIN/MAX/STEP).
 * @return	Value string.
 */
public String getStringValue (int valueIndex) {
	return (M_axis != null) ? M_axis.getStringValue (valueIndex) : M_stringValue[valueIndex];
}

/**
 * Returns width and optionally height of the stretch of space required to render
 * axis title. The method takes non-zero title rotation angles into account.
 *
 * @param	defaultFont	Alternative default font reference (typically parent region base font).
 * @return	The resulting float coordinates (float[0] is width, float[1] is height).
 */
public float[] getTitleBounds (Font defaultFont) {
	float[] size = new float[2];
	String title = getTitleText();

	// A null or empty title needs no space and yields {0, 0}.
	if (title != null && title.length() > 0) {
	 AxisRenderAttributes render = getRender();

	 Font font = render.getFont (5);

     if (font == null) font = defaultFont;

	 Rectangle2D bounds = LabelRenderer.getTextBounds
        (title, font, ChartFactory.FRC, 2);

     if (bounds != null) {
	  size[0] = (float) bounds.getWidth();
	  size[1] = (float) bounds.getHeight();

	  // The size is rotated by the title rotation so that width and height cover the turned text.
	  ChartFactory.rotateSize (size, getTitleRotation());
	 }
	}

return size;
}

/**
 * Returns the axis title text.
 *
 * @return	Title text
 */
public String getTitleText() {

return M_titleText;
}

/**
 * Returns the axis unit title or name.
 *
 * @return	Unit title or name (preferably singular noun).
 */
public String getUnitTitle() {

return M_unitTitle;
}

/**
 * Tests if the given axis value (minimum, maximum or step)
 * is given as a string description.
 *
 * @param	valueIndex	Data index (MIN/MAX/STEP).
 * @return	<code>true</code> when given, <code>false</code> otherwise.
 */
public boolean hasStringValue (int valueIndex) {

return getStringValue (valueIndex) != null;
}

/**
 * Tests if the position of the axis is special. This position is calculated
 * in computePosition() and indicates a position that was capped.
 *
 * @return	<code>true</code> is position is special, <code>false</code> otherwise.
 * @see		computePosition
 */
public boolean isPositionSpecial() {

return M_specialPosition;
}

/**
 * Tests if this axis is an alias of another axis.
 *
 */
public boolean isShared() {

return M_axis != null;
}

/**
 * Attempts to reduce the step size (and range in consequence)
 * down to a given limit. The method only disables grid lines as soon
 * as the axis min, max or step value was explicitly given.
 *
 * @param	steps		New required number of steps (between 1.0 and number
 * 						of steps at call time).
 */
public void reduceSteps (float steps) {

	if (steps < M_steps) {
	 // Any explicit limit or step rules out re-ranging, so grid lines are turned off instead.
	 if (!wasSet (MIN) && !wasSet (MAX) && !wasSet (STEP)) {
	  try {
	   DataValue
	   	mul = new FloatData (steps),
	   	oa = getDataValue (MIN),
	  	ob = getDataValue (MAX);

	   // The new step covers the range in the requested number of steps. The range is then
	   // re-centred: half the overshoot past the old max is taken off min, min is floored to the
	   // step, and max is set exactly that many steps above it.
	   DataValue step = oa.unit (ob, steps);

	   DataValue nb = oa.add (step.mul (mul));

	   DataValue db = nb.sub (ob);
	   DataValue da = db.div (new IntegerData (2));

	   DataValue na = oa.sub (da).floor (step);

	   nb = na.add (step.mul (mul));

	   setDataValue (MIN, na, false);
	   setDataValue (MAX, nb, false);
	   setDataValue (STEP, step, false);

	  } catch (Exception e) {
	   System.err.println ("ChartAxis:reduceSteps:Warning:Unable to reduce axis steps down to '" +
	   	steps + "':" + e.getMessage());
	  }
	 } else
	  setGridLines (false); // Disable grid lines for individually set values.
	}
}

/**
 * Attempts to reduce the step size (and range in consequence)
 * down to a point where available size exceeds required (ideal) size.
 * This method is specifically for cases where axis label labels would overrun
 * the avaliable space. The method will do nothing as soon as the axis step
 * value was explicitly given.
 *
 * @param	availableSize	Size available for the axis along the corresponding direction (pts).
 * @param	idealSize		Required (ideal) size to show (pts).
 * @return	Resulting effective size of the axis.
 */
public float reduceSteps (float availableSize, float idealSize) {
	DataValue
		min = getDataValue (MIN),
		max = getDataValue (MAX),
		step = getDataValue (STEP);

	if (step != null) {
	 if (!wasSet (STEP)) {
	  // For example, 300 available for 600 ideal with 10 steps asks for 5 steps. At least one step
	  // is kept, and nothing changes unless the whole-step count drops.
	  float reduction = availableSize / idealSize;

	  if (reduction < 1.0f) {
	   int steps = (int) (reduction * M_steps);

	   steps = (steps < 1) ? 1 : steps;

	   if (steps < (int) M_steps) {
	    try {
	     float oldSteps = getSteps();

	     changeStep (min.unit (max, steps));

	     float newSteps = getSteps();

	     // The ideal size is taken as proportional to the step count, so halving the steps halves
	     // it; the scaled size is returned.
	     idealSize *= (newSteps / oldSteps);

	    } catch (InvalidDataException e) {
	   	 System.err.println ("ChartAxis:reduceSteps:Warning:Reduced unit step computation failed:" + e.getMessage());
	    }
	   }
	  }
	 }
	}

return idealSize;
}

/**
 * Defines alternative axis rotation angle in degrees.
 *
 * @param	angle		Single precision degrees value [0..360[.
 */
public void setAngle (float angle) {

	setAngle (new Float (angle));
}

/**
 * Defines alternative axis rotation angle in degrees.
 *
 * @param	angle		Single precision degrees value [0..360[.
 *						The angle may be relative and outside [0..360].
 */
public void setAngle (Number angle) {
	M_angle = (angle != null) ? new Float (angle.floatValue()) : null;
}

/**
 * Assigns the parent chart axes (defines axis defaults).
 *
 * @param	axes	Axes.
 */
public void setAxes (ChartAxes axes) {
	M_axes = axes; setRenderDefaults();
}

/**
 * Defines the axis value assignment for derived/fractional data value types.
 * May either be set for minimum, maximum or step.
 *
 * @param	valueIndex	Data index (MIN/MAX/STEP).
 * @param	dataValue	DataValue object or null to effect recalculation.
 * @param	wasSet		<code>true</code> when object was explicitly (by value) set,
 * 			<code>false</code> when inferred
 */
public void setDataValue (int valueIndex, DataValue dataValue, boolean wasSet) {

	if (M_axis != null)
	 M_axis.setDataValue (valueIndex, dataValue, wasSet);

	else {
 	 M_dataValue[valueIndex] = dataValue;
	 M_wasSet[valueIndex] = wasSet;

	 // Every assignment moves the shared version on, so every axis reading this data recomputes
	 // steps, position and sample lazily on its next getter call.
	 changeState (this);
	}
}

/**
 * Defines default axis location in terms of floats (0 - 1).
 *
 * @param	defaultPosition	Axis position (0.0 or 1.0).
 */
public void setDefaultPosition (float defaultPosition) {

M_defaultPosition = defaultPosition;
}

/**
 * Defines the data range dimension for this axis.
 * Note that in case the value is changed, the type
 * of the domain's named dimension should be changed to the type associated
 * with the new data range.
 *
 * @param	dim			Data range dimension (lower case first letter).
 */
public void setDim (String dim) {

	M_dim = dim;
}

/**
 * Defines string expressions associated with a data range dimension.
 *
 * @param	valueIndex	Data index (MIN/MAX/STEP).
 * @param	stringValue Value string.
 */
public void setStringValue (int valueIndex, String stringValue) {

	if (M_axis != null)
	 M_axis.setStringValue (valueIndex, stringValue);

	else {
	 M_stringValue[valueIndex] = stringValue;
	}
}

/**
 * Sets the axis title text.
 *
 * @param	titleText	Caption fixed title text.
 * A placeholder in this text may also allow outputting of elements on the axis
 * such as the step size and the unit.
 */
public void setTitleText (String titleText) {

M_titleText = titleText;
}

/**
 * Defines the axis unit title or name.
 *
 * @param	unitTitle	Short unit description or tag used for display in place
 * 					of or in addition to the data type format.
 */
public void setUnitTitle (String unitTitle) {

M_unitTitle = unitTitle;
}

/**
 * Reads in the serialized dataset.
 *
 */
private void readObject (ObjectInputStream in)
 throws IOException, ClassNotFoundException {

	M_angle = (Float) in.readObject();
	M_dim = (String) in.readObject();
	M_markers = (ArrayList) in.readObject();
	M_stringValue = (String[]) in.readObject();
	M_titleText = (String) in.readObject();
	M_unitTitle = (String) in.readObject();

	// Transient fields are not restored, and their initialisers do not run during deserialisation,
	// so the arrays are allocated here. Limits must then be recomputed from the string values, and
	// parent and alias start unset.
	M_wasSet = new boolean[LIMITS];
	M_dataValue = new DataValue[LIMITS];
}

/**
 * Writes out the serialized dataset.
 *
 */
private void writeObject (ObjectOutputStream out) throws IOException {

	// Fields are written in the order readObject reads them, so both must change together. Only
	// the string limits are written, so an alias relation and computed limits are not kept.
	out.writeObject (M_angle);
	out.writeObject (M_dim);
	out.writeObject (M_markers);
	out.writeObject (M_stringValue);
	out.writeObject (M_titleText);
	out.writeObject (M_unitTitle);
}
}
