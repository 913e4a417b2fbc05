package com.nortatix.graphics.chart;

import com.nortatix.data.DataValue;
import com.nortatix.data.EnumType;

import java.util.Map;
import java.util.TreeMap;

/**
 * The summary of the data channels of a chart, as computed by
 * {@link ChartFactory#createSummary} and read by the axis factories.
 */
public class ChartDataSummary
{
	/** The chart attributes, if any. */
	ChartAttributes attr;
	/** The axes the summary was made for, if any. */
	ChartAxes axes;
	/** The summarized data channels. */
	int[] channels;
	/** Per channel: whether it stacks onto the previous one. */
	boolean[] cumulative;
	/** Per channel: whether it is hidden. */
	boolean[] hidden;
	/** The number of data elements (rows). */
	int elements;
	/** The number of sequences (series not stacked onto another). */
	int sequences;
	/** The height of the tallest stack of channels. */
	int maxSum;
	/** The overall limits of the channels. */
	DataValue minValue, maxValue;
	/** The limits of the position channels. */
	DataValue minPosValue, maxPosValue;
	/** The type of the category labels, or null. */
	EnumType labelType;

	public ChartDataSummary(ChartAttributes attr, ChartAxes axes, int[] channels,
		boolean[] sums, boolean[] hiddens, int elements, int sequences, int maxSum,
		DataValue min, DataValue max, DataValue posMin, DataValue posMax,
		EnumType labelType)
	{
		this.attr = attr;
		this.axes = axes;
		this.channels = channels;
		this.cumulative = sums;
		this.hidden = hiddens;
		this.elements = elements;
		this.sequences = sequences;
		this.maxSum = maxSum;
		this.minValue = min;
		this.maxValue = max;
		this.minPosValue = posMin;
		this.maxPosValue = posMax;
		this.labelType = labelType;
	}

	/**
	 * Creates a new map of the values a value format may refer to besides the
	 * fields of a data tuple: the data limits "min" and "max". Renderers add
	 * per-value entries to it.
	 *
	 * @return a new map of additional values
	 */
	public Map createAdditionalValues()
	{
		Map values = new TreeMap();
		values.put("min", minValue);
		values.put("max", maxValue);
		return values;
	}
}
