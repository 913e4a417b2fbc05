package com.nortatix.graphics.chart;

import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.TupleData;
import com.nortatix.data.TupleType;
import com.nortatix.data.Type;
import com.nortatix.data.stream.DataStream;
import com.nortatix.graphics.RenderAttributes;
import com.nortatix.graphics.data.PaintValue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;

/**
 * Base of the stock charts. The value channels of a row give, four at a time, the open, high,
 * low and close of one stock bar; they may be plain value channels or members of a value group.
 * Each stock bar takes the place of a column, and the subclass draws it in drawOHLCBar.
 */
public abstract class StockChartFactory extends ColumnBarFactory
{
	/**
	 * StockChartFactory constructor.
	 */
	public StockChartFactory()
	{
	}

	/**
	 * StockChartFactory constructor.
	 *
	 * @param factory the BarFactory to copy
	 */
	public StockChartFactory(BarFactory factory)
	{
		super(factory);
	}

	/**
	 * Draws one stock bar. The bar is placed like a column (see ColumnBarFactory.drawBar); the four
	 * values are value-axis positions, NaN where a value is missing.
	 *
	 * @param g the graphics
	 * @param color line and border paint
	 * @param paint fill paint
	 * @param group the group (category)
	 * @param bar the bar within the group
	 * @param x the category axis origin
	 * @param groupWidth the width of a group
	 * @param barWidth the width of a bar
	 * @param gap the gap before the first bar of a group
	 * @param borderWidth the width of the border
	 * @param open the open position
	 * @param high the high position
	 * @param low the low position
	 * @param close the close position
	 * @throws InvalidDataException if the bar cannot be drawn from the values
	 */
	protected abstract void drawOHLCBar(Graphics2D g, Paint color, Paint paint, int group, int bar, float x, float groupWidth, float barWidth, float gap, float borderWidth, float open, float high, float low, float close) throws InvalidDataException;

	/**
	 * Draws the stock bars in place of the columns.
	 */
	protected void renderChart(AxisFactory.AxisContext context, AxisFactory.AxisMetrics metrics, ChartAxes axes, Chart chart) throws InvalidDataException
	{
		int valueIndex = getValueAxis();
		ChartAxis valueAxis = axes.getAxis(valueIndex);
		ChartAxis barAxis = axes.getAxis(getCategoryAxis());
		DataValue minValue = valueAxis.getDataValue(0);
		DataValue maxValue = valueAxis.getDataValue(1);
		boolean reversed = valueAxis.isReversedDefault();
		float size = metrics.getCoreSize()[valueIndex];
		float zero = metrics.getPlotOffset()[getCategoryAxis()];
		float groupSize = ((BarFactory.BarMetrics) metrics).getGroupSize();
		float gapSize = getGap(barAxis) * groupSize;

		Graphics2D g = ((ImageChart) chart).getGraphics();
		Stroke stroke = (context.plotPointStroke != null) ? context.plotPointStroke : STROKE;
		float borderWidth = RenderAttributes.getStrokeWidth(stroke);
		g.setStroke(stroke);
		Paint firstColor = (context.plotPointColor != null) ? context.plotPointColor : Color.black;
		Paint firstPaint = (context.plotPointPaint != null) ? context.plotPointPaint : getDefaultPaint();

		// A group channel counts with each of its members.
		int[] members = new int[context.valueChannels.length];
		int values = 0;
		for (int c = 0; c < members.length; c++)
		{
			Type type = context.data.getType(context.valueChannels[c]);
			members[c] = (type instanceof TupleType) ? ((TupleType) type).getSize() : 1;
			values += members[c];
		}
		int bars = values / 4;
		if (bars == 0)
			throw new InvalidDataException("StockChartFactory:renderChart:4 value channels needed:Open High Low Close");
		float barSize = (groupSize - gapSize * 2) / bars;

		DataStream stream = context.data.getStream();
		for (int element = 0; stream.hasNext(); element++)
		{
			TupleData tuple = (TupleData) stream.next();
			int group = barAxis.isReversedDefault() ? context.summary.elements - 1 - element : element;

			// Value positions along the value axis, like the column ends of BarFactory.
			float[] pos = new float[bars * 4];
			int p = 0;
			for (int c = 0; c < members.length; c++)
			{
				DataValue value = tuple.getValue(context.valueChannels[c]);
				for (int m = 0; m < members[c] && p < pos.length; m++, p++)
				{
					DataValue v = (value instanceof TupleData) ? ((TupleData) value).getValue(m) : value;
					if (Type.isNull(v) || Type.isNull(minValue) || Type.isNull(maxValue))
					{
						pos[p] = Float.NaN;
						continue;
					}
					float f = (float) v.deinterpolate(minValue, maxValue);
					if (reversed) f = 1 - f;
					pos[p] = Math.max(0, Math.min(1, f)) * size;
				}
			}

			// Colors rotate from bar to bar and restart with each row; color and paint channels
			// (e.g. from CandlestickColor) override them as they do for columns.
			Paint color = firstColor, paint = firstPaint;
			for (int bar = 0; bar < bars; bar++)
			{
				Paint c = getChannelPaint(tuple, bar, context.colorChannels, context.colorChannelTypes, context.lastPlotColorChannel);
				Paint f = getChannelPaint(tuple, bar, context.paintChannels, context.paintChannelTypes, context.lastPlotPaintChannel);
				drawOHLCBar(g, (c != null) ? c : color, (f != null) ? f : paint, group, bar, zero, groupSize, barSize, gapSize, borderWidth, pos[bar * 4], pos[bar * 4 + 1], pos[bar * 4 + 2], pos[bar * 4 + 3]);
				if (color instanceof PaintValue) color = ((PaintValue) color).next();
				if (paint instanceof PaintValue) paint = ((PaintValue) paint).next();
			}
		}
	}

	/**
	 * Returns the paint a color or paint channel gives the bar, or null. A bar past the last channel
	 * uses the last plot channel, as in BarFactory.
	 */
	private static Paint getChannelPaint(TupleData tuple, int bar, int[] channels, Type[] types, int lastChannel)
	{
		if (channels.length == 0)
			return null;
		int channel = (bar < channels.length) ? bar : lastChannel;
		if (channel < 0 || types.length <= channel || types[channel] == null)
			return null;
		DataValue value = tuple.getValue(channels[channel], types[channel]);
		return (value instanceof Paint) ? (Paint) value : null;
	}
}
