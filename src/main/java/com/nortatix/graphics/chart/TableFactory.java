package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.InvalidDataException;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * Table chart factory. It picks a TableRenderer by the chart's content type, from a map that is
 * filled once from the renderer resource bundle.
 */
public class
  TableFactory
  extends
    ChartFactory
{
    public TableFactory()
    {
        super();
    }
    
    public TableFactory(
        TableFactory m)
    {
        super(m);
    }
    
    /**
     *     Create the context for the Chart.
     */
    public ChartContext
      createContext(
        ChartData data,
        ChartAttributes chart_attributes)
        throws ChartException
    {
        // The attributes are not used; the context carries only the data.
        return new ChartContext(data);
    }
    
    /**
     *     Create the metrics for the Table.
     */
    public ChartFactory.ChartMetrics
      createMetrics(
        ChartFactory.ChartContext ctx,
        ChartAttributes chart_attributes)
        throws ChartException
    {
        // We assume a width and height have been passed in.
        //  If none, use 0.
        Number width_number = chart_attributes.getWidth();
        // A missing width or height becomes 0 instead of failing.
        Number height_number = chart_attributes.getHeight();
        
        float
            width = (width_number != null) ? width_number.floatValue() : 0.0f,
            height = (height_number != null) ? height_number.floatValue() : 0.0f;
            
        return new ChartFactory.ChartMetrics(width, height);
    }
    
    /**
     *     Create the chart. If another chart is specified, reuse
     *     it. Otherwise, create a chart from the attributes.
     */
    public Chart
      createChart(
        ChartFactory.ChartContext ctx,
        ChartFactory.ChartMetrics metrics,
        ChartAttributes chart_attributes,
        Chart chart)
        throws ChartException
    {
        // A chart passed in is reused, and createChart(chart_attributes) builds one only when none
        // is given.
        if (chart == null)
        {
            chart = createChart(chart_attributes);
        }
        
        // Get the content type and the corresponding renderer.
        //
        String
            content_type = chart.getContentType();
        TableRenderer
            renderer = (TableRenderer)RENDERERS.get(content_type != null ? content_type.toLowerCase() : null);
            
        // An unsupported content type is not an error: the chart comes back unrendered and a
        // warning is printed.
        if (renderer == null)
        {
            System.err.println("TableFactory:createChart:Warning:Unsupported content type:" +
                               content_type);
            return chart;
        }
        
        try
        {
            return renderer.renderTableChart(
                chart_attributes,
                ctx.data,
                chart);
        }
        catch (InvalidDataException e)
        {
            // Only the exception's text is carried into the ChartException message.
            throw new ChartException("TableFactory:createChart:" + e);
        }
    }
    
    /**
     *     Return the content type specific for this factory.
     */
    public String
      getContentType()
    {
        return "text/html";
    }
    
    
    public Dupable
      dup()
    {
        return new TableFactory(this);
    }
    
    // STATIC INITIALIZATION:
    
    protected static Map
        RENDERERS;
        
    /**
     * Runs once per class load. A renderer class that cannot be loaded or instantiated is logged
     * and skipped. A missing bundle leaves the map empty, so every createChart call returns its
     * chart unrendered.
     */
    static
    {
        RENDERERS = new HashMap();
        
        try
        {
            // Load renderer definition file and initialize renderer hash.
            //
            ResourceBundle
                renderers = ResourceBundle.getBundle("com.nortatix.graphics.chart.tablerenderers", Locale.getDefault());
            Enumeration
                e = renderers.getKeys();
                
            while (e.hasMoreElements())
            {
                String
                    renderer_name = (String)e.nextElement(),
                    renderer_class = renderers.getString(renderer_name);
                    
                try
                {
                    // Keys are stored lower-cased, and createChart lower-cases the content type
                    // before looking it up. Each class needs an accessible no-argument
                    // constructor.
                    RENDERERS.put(renderer_name.toLowerCase(), Class.forName(renderer_class).newInstance());
                }
                catch (Exception e2)
                {
                    System.err.println("TableFactory:<cinit>:Invalid renderer '" + renderer_name +
                                       "':" + renderer_class + ":" + Strings.toString(e2));
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
