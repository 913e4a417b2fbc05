package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.text.DOMFormat;

import java.text.Format;

/**
 * This factory dumps the chart data and attributes as formatted XML.
 */

public class DumpFactory extends ChartFactory {

  /**
   * Creates and returns a factory.
   */

  public DumpFactory() {
    super();
  }

  /**
   * Creates and returns a factory
   * whose values are those of the
   * object supplied as a source. As this
   * is used to create a duplicate, the resulting
   * object may not be null.
   *
   * @param  factory  source from which new
   *                  object receives values
   * @see #dup()
   */

  public DumpFactory(DumpFactory factory) {
    super(factory);
  }

  /**
   * Creates and returns a context to hold information for the creation
   * of a chart.
   *
   * @param  data           information to be plotted
   * @param  attrs          chart attributes
   * @return corresponding context
   * @see #createMetrics(ChartContext,ChartAttributes)
   */

//@ OVERRIDE
  public ChartContext createContext(ChartData data, ChartAttributes attrs)
    throws ChartException {
    // attrs is ignored. The context only carries the data.
    return new ChartContext(data);
  }

  /**
   * Creates and returns the metrics corresponding to the data.
   *
   * @param  context   context holding relevant rendering information
   * @param  attrs     chart attributes
   * @return corresponding metrics
   * @see #createContext(ChartData,ChartAttributes)
   */

//@ OVERRIDE
  public ChartMetrics createMetrics(ChartContext context, ChartAttributes attrs)
    throws ChartException {
    Number width = attrs.getWidth();
    Number height = attrs.getHeight();
    // A missing width or height becomes 0, so the metrics may be 0 by 0.
    float w = (float)((width == null) ? 0 : width.floatValue());
    float h = (float)((height == null) ? 0 : height.floatValue());
    return new ChartMetrics(w, h);
  }

  /**
   * Creates and returns a chart. A chart is really an environment in which
   * one or more views will be rendered. The context and metrics contain
   * global information to render the chat.
   *
   * @param  context           context defining visualization
   * @param  metrics           metrics used to render the chart
   * @param  attrs             global charting attributes
   * @param  chart             destination chart
   *                           for the rendering
   * @return corresponding chart
   */

//@ OVERRIDE
  public Chart createChart(
    ChartContext context,
    ChartMetrics metrics,
    ChartAttributes attrs,
    Chart chart
  ) throws ChartException {
    // A null chart is replaced by one built from attrs, so attrs must not be null in that case.
    if (null == chart) {
      chart = createChart(attrs);
    }
    // Only a StringBufferChart receives output. Any other chart is returned unchanged.
    if (chart instanceof StringBufferChart) {
      StringBuffer xml = new StringBuffer();
      xml.append("<chart>");
      // context itself must not be null. Only its data may be missing.
      if (null != context.data) {
        xml.append(context.data.toString());
      }
      if (null != attrs) {
        xml.append(
          (attrs instanceof ChartXMLAttributes) ?
          ((ChartXMLAttributes)attrs).toString(true) :
          attrs.toString());
      }
      xml.append("</chart>");

      StringBuffer buffer = ((StringBufferChart)chart).getBuffer();
      Format formatter = new DOMFormat();
      // The formatted XML is appended to what the buffer already holds, so repeated calls on the
      // same chart add up.
      buffer.append(formatter.format(xml.toString()));
    }
    return chart;
  }

  /**
   * Returns the content type for the data rendered by this factory.
   * Examples include <CODE>"text/html"</CODE>,
   * <CODE>"image/svg-xml</CODE>, etc.
   *
   * @return mime type fo the data portrayed by this factory
   */

//@ OVERRIDE
  public String getContentType() {
    return "text/xml";
  }

  /**
   * Queries if this kind of renderer is capable of rendering
   *  a legend locally.
   *
   * @return true if legend may/should be pulled out and rendered separately
   */

//@ OVERRIDE
  public boolean mayHaveLegend() {
    // The legend stays inside the dumped XML rather than being pulled out.
    return false;
  }

  /**
   * Creates a polymorphic duplicate of this object.
   *
   * @return  copy of the object
   * @see     #dup()
   */

//@ OVERRIDE
  public Dupable dup() {
    return new DumpFactory(this);
  }
}
