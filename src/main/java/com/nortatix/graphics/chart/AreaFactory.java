/*
 * Provides a LineFactory whose default line color is always black and whose default line paint is
 * the inherited default paint, regardless of the multi flag.
 */
package com.nortatix.graphics.chart;

import java.awt.Color;
import java.awt.Paint;

public class AreaFactory
extends LineFactory
{
	public AreaFactory()
	{}

	public AreaFactory(AreaFactory factory)
	{
		super(factory);
	}

	protected Paint getDefaultLineColor(boolean multi){
		return Color.black;
	}

	protected Paint getDefaultLinePaint(boolean multi){
		return getDefaultPaint();
	}

}
