package com.nortatix.graphics.chart;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
* One set of chart axes (the &lt;axes&gt; element): the x, y and z axes with their plot, data group and
* sub-chart type. The axis attributes set here are the defaults the axes inherit.
*/
public class ChartAxes extends AxisAttributes {
	/**
	@serial
	*/
	protected ChartAxis[] M_axis = new ChartAxis[3];

	/**
	@serial
	*/
	protected PlotRenderAttributes M_plot;

	/**
	@serial
	*/
	protected String M_dataGroup;

	/**
	@serial
	*/
	protected String M_chartType;

	/**
	@serial
	*/
	protected String M_viewport;

	/**
	@serial
	*/
	protected String M_namespace;

	/**
	* Index of the category axis, as set by the bar factories (0 unless set).
	*/
	private transient int M_categoryAxis;

	/**
	* New axes with empty render attributes and no axes yet; getAxis creates them on demand.
	*/
	public ChartAxes() {
	}

	/**
	* ChartAxes copy constructor. Plot and axes are duplicated, and the copied axes inherit from the copy.
	*
	* 			 @param ca reference to the source ChartAxes
	*/
	public ChartAxes(ChartAxes ca) {
		super(ca);
		M_plot = ca.M_plot != null ? (PlotRenderAttributes) ca.M_plot.dup() : null;
		M_dataGroup = ca.M_dataGroup;
		M_chartType = ca.M_chartType;
		M_viewport = ca.M_viewport;
		M_namespace = ca.M_namespace;
		M_categoryAxis = ca.M_categoryAxis;
		for (int n = 0; n < M_axis.length; n++) {
			if (ca.M_axis[n] != null) {
				M_axis[n] = (ChartAxis) ca.M_axis[n].dup();
				M_axis[n].setAxes(this);
			}
		}
	}

	/**
	* Duplicate these axes.
	* 			 @return Dupable
	*/
	public Dupable dup() {
		return new ChartAxes(this);
	}

	/**
	* Compares the axis attributes, plot, data group, sub-chart type, viewport and the three axes.
	* 			 @param object reference to the Object with which to compare
	* 			 @return true if equal
	*/
	public boolean equals(Object object) {
		if (!(object instanceof ChartAxes) || !super.equals(object)) {
			return false;
		}
		ChartAxes ca = (ChartAxes) object;
		// Like ChartObjectAttributes.equals, comparing fills in the default plot and axes on both sides.
		if (!(Compare.equals(getPlot(), ca.getPlot()) && Compare.equals(M_dataGroup, ca.M_dataGroup) && Compare.equals(M_chartType, ca.M_chartType) && Compare.equals(M_viewport, ca.M_viewport))) {
			return false;
		}
		for (int n = 0; n < M_axis.length; n++) {
			if (!Compare.equals(getAxis(n), ca.getAxis(n))) {
				return false;
			}
		}
		return true;
	}

	/**
	* Hash code.
	* 			 @return integer
	*/
	public int hashCode() {
		return super.hashCode() + Compare.hashCode(M_dataGroup) + Compare.hashCode(M_chartType) + Compare.hashCode(M_viewport);
	}

	/**
	* Returns the &lt;axes&gt; element: the axis attributes, then the plot and the axes as children.
	* 			 @return XML string
	*/
	public String toString() {
		StringBuffer body = new StringBuffer();
		if (M_plot != null) {
			body.append(M_plot.toString());
		}
		for (int n = 0; n < M_axis.length; n++) {
			if (M_axis[n] != null) {
				body.append(M_axis[n].toString());
			}
		}
		// Always written, even when empty, so a list of axes keeps its length.
		String attr = super.toString() + Strings.toXML("dataGroup", M_dataGroup) + Strings.toXML("subChartType", M_chartType) + Strings.toXML("viewport", M_viewport);
		return body.length() == 0 ? "<axes" + attr + "/>" : "<axes" + attr + ">" + body + "</axes>";
	}

	/**
	* Adds an axis in the slot its dimension names ("x", "y", "z" or 0-2), replacing any axis there.
	* An axis with any other dimension is ignored with a warning.
	* 			 @param axis the axis
	*/
	public void addAxis(ChartAxis axis) {
		int dim;
		try {
			dim = ChartXMLAttributes.getDim(axis.getDim());
		} catch (Exception e) {
			dim = -1;
		}
		if (dim < 0 || dim >= M_axis.length) {
			System.err.println("ChartAxes:addAxis:Warning:Invalid axis dimension '" + axis.getDim() + "' (ignored)");
			return;
		}
		M_axis[dim] = axis;
		axis.setAxes(this);
	}

	/**
	* Computes the values of each axis from the limits given for it.
	* 			 @param limits one [min, max] array per axis, from x on
	* 			 @exception InvalidDataException bad limit values
	*/
	public void computeValues(DataValue[][] limits) throws InvalidDataException {
		for (int n = 0; n < limits.length && n < M_axis.length; n++) {
			getAxis(n).computeValues(limits[n]);
		}
	}

	/**
	* Returns an axis, creating a default one on first use.
	* 			 @param n 0 for x, 1 for y, 2 for z
	* 			 @return ChartAxis, never null
	*/
	public ChartAxis getAxis(int n) {
		if (M_axis[n] == null) {
			M_axis[n] = new ChartAxis("xyz".substring(n, n + 1));
			M_axis[n].setAxes(this);
		}
		return M_axis[n];
	}

	/**
	* Returns the sub-chart type (combo charts), or null.
	* 			 @return String
	*/
	public String getChartType() {
		return M_chartType;
	}

	/**
	* Returns the data group the axes draw, or null for the ungrouped data.
	* 			 @return String
	*/
	public String getDataGroup() {
		return M_dataGroup;
	}

	/**
	* Returns the plot attributes of these axes, creating empty ones on first use.
	* 			 @return PlotRenderAttributes, never null
	*/
	public PlotRenderAttributes getPlot() {
		if (M_plot == null) {
			M_plot = new PlotRenderAttributes();
		}
		return M_plot;
	}

	/**
	* The axes are isometric (drawn with depth) when the x or y axis has a non-zero angle.
	* 			 @return boolean
	*/
	public boolean isIsometric() {
		for (int n = 0; n < 2; n++) {
			Number angle = getAxis(n).getAngle();
			if (angle != null && angle.floatValue() != 0) {
				return true;
			}
		}
		return false;
	}

	/**
	* Sets the category axis index.
	* 			 @param categoryAxis axis index
	*/
	public void setCategoryAxis(int categoryAxis) {
		M_categoryAxis = categoryAxis;
	}

	/**
	* Sets the sub-chart type.
	* 			 @param chartType String
	*/
	public void setChartType(String chartType) {
		M_chartType = chartType;
	}

	/**
	* Sets the data group.
	* 			 @param dataGroup String
	*/
	public void setDataGroup(String dataGroup) {
		M_dataGroup = dataGroup;
	}

	/**
	* Sets the plot attributes.
	* 			 @param plot PlotRenderAttributes
	*/
	public void setPlot(PlotRenderAttributes plot) {
		M_plot = plot;
	}

	/**
	* Sets the viewport: the name of a shape in the chart namespace.
	* 			 @param namespace chart namespace
	* 			 @param viewport shape name
	*/
	public void setViewport(String namespace, String viewport) {
		M_namespace = namespace;
		M_viewport = viewport;
	}

	/**
	@serial
	*/
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The axes do not serialize their parent, so it is set again here.
		for (int n = 0; n < M_axis.length; n++) {
			if (M_axis[n] != null) {
				M_axis[n].setAxes(this);
			}
		}
	}
}
