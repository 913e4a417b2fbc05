package com.nortatix.graphics.chart.pie;

import com.nortatix.graphics.chart.Chart;
import com.nortatix.graphics.chart.ChartAttributes;
import com.nortatix.graphics.chart.ChartFactory;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.awt.geom.AffineTransform;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>A <code>PieContext</code> holds the sizing information necessary
 * to draw the pie chart.  <code>PieSlice</code> members added to the
 * context update the maximum explode amount and label width.</p>
 */
public abstract class PieContext {

	protected static final int DEFAULT_WIDTH = 200;

	/**
	 * The elevation is this fraction of the radius; a radius of 100 gives an elevation of 30.
	 */
	protected static final double WIDTH_SCALE = 0.3;

	/** All of the slices expressed in the pie chart */
	protected List slices;

	/** Radius of  the pie */
	protected double radius;

	protected int labelAlignment;

	protected float width;

	protected float height;

	protected FontRenderContext fontRenderContext;

	private double maxExplode;

	private double maxLabelWidth;

	private float angleX;

	private float angleY;

	private Font labelFont;

	/**
	 * <p>Constructor for <code>PieContext</code>.</p>
	 */
	protected PieContext(float angleX, float angleY, Font labelFont, int labelAlignment) {
		this.angleX = angleX;
		this.angleY = angleY;
		this.labelFont = labelFont;
		this.labelAlignment = labelAlignment;
		slices = new ArrayList();
		maxExplode = 0.0;
		maxLabelWidth = 0.0;

		// These are overridable getters called from the constructor, so a subclass override runs
		// before that subclass's own fields are initialized.
		width = getDefaultWidth();
		height = getDefaultHeight();
	}

	public Font getLabelFont() {
		return labelFont;
	}

	public double getElevation() {
		 return radius * WIDTH_SCALE;
	 }

	/**
	 * Gets the radius value of this pie chart.
	 * @return radius value
	 */
	public double getRadius() {
	 	return radius;
	}

	/**
	 * Sets the radius value of the pie chart.
	 * @param radius the radius value to set
	 */
	 public void setRadius(double radius) {
		this.radius = radius;
	 }

	 /**
		* Gets the maxExplode value of this pie chart.
		* @return maxExplode value
		*/
	 public double getMaxExplode() {
		 return maxExplode;
	 }

	 public int getLabelAlignment() {
		 return labelAlignment;
	 }

	 /**
		* Gets the maxLabelWidth value of this pie chart.
		* @return maxLabelWidth value
		*/
	 public double getMaxLabelWidth() {
		 return maxLabelWidth;
	 }

	 /**
		* Gets the fontRenderContext value of this pie chart.
		* @return fontRenderContext value
		*/
	 public FontRenderContext getFontRenderContext() {
		 // Created lazily with an identity transform, no antialiasing and no fractional metrics,
		 // then reused.
		 if (fontRenderContext == null) {
			 AffineTransform transform = new AffineTransform();
			 fontRenderContext = new FontRenderContext(transform, false, false);
		 }

		 return fontRenderContext;
	 }

	 protected int getDefaultWidth() {
		 return DEFAULT_WIDTH;
	 }

	 /**
	  * Unless overridden, the height follows the width, giving a 200 x 200 area.
	  */
	 protected int getDefaultHeight() {
		 return getDefaultWidth();
	 }

	 public abstract Chart getChart(ChartFactory factory, ChartAttributes chartAtts);

	 protected void add(PieSlice slice) {
		 slices.add(slice);
		 // The maxima only grow as slices are added. A slice without a label leaves maxLabelWidth
		 // unchanged.
		 calculateMaxExplode(slice.explode);
		 if (slice.label != null) {
			 calculateMaxLabelWidth(slice.label.getWidth());
		 }
	 }

	 protected void setSize(Number width, Number height) {
		 // Sizes are truncated by intValue. A single given side is copied to the other, e.g. width
		 // 300 alone gives 300 x 300. If both are null, the size is unchanged.
		 if (width != null && height != null) {
			 this.width = width.intValue();
			 this.height = height.intValue();
		 } else if (width != null && height == null) {
			 this.width = width.intValue();
			 this.height = this.width;
		 } else if (height != null && width == null) {
			 this.height = height.intValue();
			 this.width = this.height;
		 }
	 }

	 protected float getWidth() {
		 return width;
	 }

	 protected float getHeight() {
		 return height;
	 }

	 /**
		* Sets the maxLabelWidth value of this pie context if the given value is
		* greater than the current value.
		* @param labelWidth the label width value
		*/
	 protected void calculateMaxLabelWidth(double labelWidth) {
		 if (maxLabelWidth < labelWidth) {
			 maxLabelWidth = labelWidth;
		 }
	 }

	 /**
	  * Unlike calculateMaxLabelWidth, this overwrites the value unconditionally and can lower it.
	  */
	 protected void setMaxLabelWidth(double maxLabelWidth) {
		 this.maxLabelWidth = maxLabelWidth;
	 }

		/**
		 * Sets the maxExplode value of this pie context if the given value is
		 * greater than the current value.
		 * @param explode the explode amount
		 */
		private void calculateMaxExplode(double explode) {
			// Because maxExplode starts at 0.0, negative explode amounts never change it.
			if (maxExplode < explode) {
				maxExplode = explode;
			}
		}

}
