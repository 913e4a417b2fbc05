package com.nortatix.ejb.chart;

import com.nortatix.graphics.chart.Chart;
import com.nortatix.graphics.chart.ChartException;
import com.nortatix.graphics.chart.ChartXMLDocumentHandler;
import com.nortatix.text.stream.XMLUnicodeDecoder;
import com.nortatix.xml.XMLStrings;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.ejb.CreateException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

/**
 * Chart Seesion Bean EJB class.
 */
public class ChartSessionBean
    implements SessionBean
{
    /**
     * Create a Chart instance.
     * @param context the optional context URL
     * @param chartXMLsource the chart document URL as a string
     * @param attributes the optional attributes
     * @return the new Chart instance
     * @exception MalformedURLException if invalid chart URL
     * @exception ChartException if the chart cannot be constructed
     */
    public Chart createChart (URL context, String chartXMLsource, Map attributes)
        throws ChartException, IOException, MalformedURLException
    {
        URL chartURL = null;

	if (context != null) {
	    chartURL = new URL (context, chartXMLsource);
	} else {
	    chartURL = new URL (chartXMLsource);
	}

        Reader reader = null;

        try {
            URLConnection conn = chartURL.openConnection();
            BufferedInputStream in =
                new BufferedInputStream (conn.getInputStream());
            reader =
                new InputStreamReader (in, XMLStrings.xmlEncoding (in));

            ChartXMLDocumentHandler parser =
                new ChartXMLDocumentHandler (context, attributes);

            parser.parse (reader);

            Chart chart = parser.createChart();

            return chart;
        }
        finally {
            if (reader != null) {
                reader.close();
            }
        }
    }


    /**
     * Create a Chart instance from an XML string.
     * @param context the optional context URL
     * @param chartXML the chart document as an XML string
     * @param attributes the optional attributes
     * @return the new Chart instance
     * @exception ChartException if the chart cannot be constructed
     */
    public Chart createChartFromString (URL context, String chartXML, Map attributes)
        throws ChartException, IOException
    {
        ChartXMLDocumentHandler parser =
            new ChartXMLDocumentHandler (context, attributes);

        Reader reader = new StringReader (chartXML);

        parser.parse (new XMLUnicodeDecoder (reader));

        Chart chart = parser.createChart();

        return chart;
    }


    /**
     * Create an EJB.
     */
    public void ejbCreate()
        throws CreateException
    {}


    /**
     * Set the session context.
     */
    public void setSessionContext (SessionContext context)
    {
        this.context = context;
    }


    /**
     * Remove the EJB.
     */
    public void ejbRemove()
    {}


    /**
     * Activate the EJB.
     */
    public void ejbActivate()
    {}


    /**
     * Passivate the EJB.
     */
    public void ejbPassivate()
    {}


    private SessionContext context;
}
