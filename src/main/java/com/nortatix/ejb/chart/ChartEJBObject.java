package com.nortatix.ejb.chart;

import com.nortatix.graphics.chart.Chart;
import com.nortatix.graphics.chart.ChartException;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.Map;

import javax.ejb.EJBObject;

/**
 * Chart EJB interface.
 */
public interface ChartEJBObject
    extends EJBObject
{
    /**
     * Create a Chart instance.
     * @param context the optional context URL
     * @param chartURLAsString the chart URL as a string
     * @param attributes the optional attributes
     * @return the new Chart instance
     * @exception MalformedURLException if invalid chart URL
     * @exception ChartException if the chart cannot be constructed
     */
    Chart createChart (URL context, String chartURLAsString,  Map attributes)
        throws ChartException, IOException,
               MalformedURLException, RemoteException;



    /**
     * Create a Chart instance from an XML string.
     * @param context the optional context URL
     * @param chartXML the chart document as an XML string
     * @param attributes the optional attributes
     * @return the new Chart instance
     * @exception ChartException if the chart cannot be constructed
     */
    Chart createChartFromString (URL context, String chartXML, Map attributes)
        throws ChartException, IOException, RemoteException;
}
