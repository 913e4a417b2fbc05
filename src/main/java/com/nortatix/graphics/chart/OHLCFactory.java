package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.data.InvalidDataException;
import com.nortatix.graphics.data.ShapeType;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.Line2D;

/**
 * This class defines the stock ohlc chart shape factory.
 *
 */
public class OHLCFactory extends StockChartFactory {
 
 
  /**
   * Default constructor.
   */
  public OHLCFactory() {
  }


  /**
   * Copy constructor.
   */
  public OHLCFactory(BarFactory factory) {
    super(factory);
  }


  /**
   * Duplicate the factory.
   */
  public Dupable dup() {
   return new OHLCFactory(this);
  }


  /**
   * Returns the shape used by the legend renderer.
   */
  public Shape getLegendShape() {
    // Falls back to the superclass legend shape, printing the stack trace, when the "ohlc" shape
    // cannot be created.
    try {
      return ShapeType.createShape("ohlc");
    } catch(InvalidDataException ide) {
      ide.printStackTrace();
      return super.getLegendShape();
    }
  }


  /**
   * Draw an ohlc.
   * @param g    Graphics
   * @param color   Value color.
   * @param background  Background
   * @param sg    Group index
   * @param bar   Bar index
   * @param zrow   Zero row
   * @param sgs   Space between groups
   * @param bs   Space between bars
   * @param es   Space beteween element.
   * @param borderWidth Border with.
   */
  protected void
  drawOHLCBar(
    Graphics2D g,
    Paint color,
    Paint background,
    int  sg, int bar,
    float zrow,
    float sgs, float bs, float es,
    float borderWidth, 
    float o, float h, float l, float c
    ) throws InvalidDataException
  {
    // Example with zrow 0, sg 1, sgs 100, bar 0, bs 20 and es 2: x1 is 52 and the centre line is
    // at 62. The open tick then spans 52 to 62 and the close tick 62 to 72.
    float x1 = zrow + (sg-0.5f)*sgs+bar*bs + es;

    // Compute Height
    float height = (float)Math.abs(o-c);

    g.setPaint(color);
   
    // Compute central vertical line.
    float x=x1+bs/2;
    
    // Vertical line.
    Line2D line = new Line2D.Float(x,h,x,l);
    
    // The high-low line is always drawn. The open and close ticks are drawn only when their value
    // is not NaN.
    g.draw(line);
    
    if(!Float.isNaN(o)) {
      // Open tick on the left.
      Line2D leftLine = new Line2D.Float(x1,o,x,o);
      g.draw(leftLine);
    }
    
    if(!Float.isNaN(c)) {
      // Close tick on the right.
      Line2D rightLine = new Line2D.Float(x,c,x1+bs,c);
      g.draw(rightLine);
    }
  }

}
