package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.Type;
import com.nortatix.util.Units;

/**
* This class implements a marker for a chart axis.
*/
public class AxisMarker implements com.nortatix.core.Dupable {
	/**
	 * The position string is kept as given. The render attributes always start non-null, and
	 * copying and toString rely on that.
	 */
	public AxisMarker(String position) {
		M_position = position;
		M_render = new MarkerRenderAttributes();
	}

	/**
	@serial
	*/
	protected String M_labelText;

	/**
	@serial
	*/
	protected Number M_labelRotation;

	/**
	@serial
	*/
	protected String M_position;

	/**
	@serial
	*/
	protected MarkerRenderAttributes M_render;

	private transient DataValue M_dataValue;

	/**
	* AxisMarker copy constructor.
	*/
	public AxisMarker(AxisMarker am) {
		M_position = am.M_position;
		M_labelText = am.M_labelText;
		M_labelRotation = am.M_labelRotation;
		// Render attributes are duplicated, while position and text are shared. The cached data
		// value is not copied and is rebuilt on first request.
		M_render = (MarkerRenderAttributes) am.M_render.dup();
	}

	/**
	* AxisMarker constructor with parameters.
	*/
	public AxisMarker(String position, String labelText, Number labelRotation, MarkerRenderAttributes render) {
		this(position);
		M_labelText = labelText;
		M_labelRotation = labelRotation;
		if (render != null) {
			M_render = render;
		}
	}

	/**
	* Get marker data value.
	*/
	public DataValue getDataValue(Type type) throws InvalidDataException {
		// Converted once and cached, so later calls return the first result even when a different
		// type is passed. If the conversion throws, the cache stays empty and the next call tries
		// again.
		if (M_dataValue == null) {
			M_dataValue = type.toData(M_position, null);
		}
		return M_dataValue;
	}

	/**
	* Get marker label text.
	*/
	public String getLabelText() {
		return M_labelText;
	}

	/**
	* Get marker label rotation.
	*/
	public Number getLabelRotation() {
		return M_labelRotation;
	}

	/**
	* Get marker position.
	*/
	public String getPosition() {
		return M_position;
	}

	/**
	* Get marker render attributes.
	*/
	public MarkerRenderAttributes getRender() {
		return M_render;
	}

	/**
	* Returns true if marker value is infinite.
	*/
	public boolean isInfinite() {
		if (!isAbove() && !isBelow()) {
			return false;
		}
		return true;
	}

	/**
	* Returns true if marker value is above max value.
	*/
	public boolean isAbove() {
		// Compares against the literal keywords used in AxisAttributes. Any other position,
		// including null, is neither above nor below.
		if (!"after".equals(M_position) && !"max".equals(M_position)) {
			return false;
		}
		return true;
	}

	/**
	* Returns true if marker value is below min value.
	*/
	public boolean isBelow() {
		if (!"before".equals(M_position) && !"min".equals(M_position)) {
			return false;
		}
		return true;
	}

	/**
	* Set marker label text.
	*/
	public void setLabelText(String labelText) {
		M_labelText = labelText;
	}

	/**
	* Set marker label rotation.
	*/
	public void setLabelRotation(Number labelRotation) {
		M_labelRotation = labelRotation;
	}

	/**
	* Dup.
	*/
	public Dupable dup() {
		return new AxisMarker(this);
	}

	/**
	* Equals.
	*/
	public boolean equals(Object object) {
		if (!(object instanceof AxisMarker)) {
			return false;
		}
		AxisMarker am = (AxisMarker) object;
		// Position must be non-null here and in hashCode. Render attributes and rotation play no
		// part in equality.
		return M_position.equals(am.M_position) && (M_labelText == null ? am.M_labelText == null : M_labelText.equals(am.M_labelText));
	}

	/**
	* Hash code.
	*/
	public int hashCode() {
		return M_position.hashCode() + (M_labelText != null ? M_labelText.hashCode() : 0);
	}

	/**
	* toString.
	*/
	public String toString() {
		StringBuffer xml = new StringBuffer();
		xml.append("<marker ");
		xml.append("position=\"" + M_position + "\"");
		xml.append(Strings.toXML("labelText", M_labelText));
		if (M_labelRotation != null) {
			java.lang.Float rot = new java.lang.Float(Units.radToDeg(M_labelRotation.floatValue()));
			xml.append(Strings.toXML("labelRotation", rot, false));
		}
		xml.append(M_render.toString());
		xml.append("/>");
		return xml.toString();
	}
}
