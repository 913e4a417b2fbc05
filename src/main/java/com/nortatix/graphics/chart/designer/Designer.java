/*
 * Loads a chart description as XML and builds a chart from it, optionally saving the chart image.
 * main reads the arguments and passes the document path to loadChart. loadChart either reads a
 * built-in default document or opens the path relative to the current directory. It then takes the
 * first attributes and data buffer from the parsed document and has the factory for the chart type
 * create the chart. In test mode, main prints diagnostics and saves the image before exiting.
 */
package com.nortatix.graphics.chart.designer;

import com.nortatix.graphics.chart.AbstractChart;
import com.nortatix.graphics.chart.Chart;
import com.nortatix.graphics.chart.ChartData;
import com.nortatix.graphics.chart.ChartFactory;
import com.nortatix.graphics.chart.ChartXMLAttributes;
import com.nortatix.graphics.chart.ChartXMLDataBuffer;
import com.nortatix.graphics.chart.ChartXMLDocumentHandler;
import com.nortatix.xml.XMLStrings;

import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JFrame;

/**
 * The Designer class implements the main program entry point, which
 * loads a chart and optionally saves its image.
 */
public abstract class Designer extends JFrame implements ActionListener {

	/**
	 * Fallback document used when no path is given: a pie chart with one value column.
	 */
	private static final String DEFAULT_XML = "<chart><data><column type=\"value\" values=\"10 20 30\"/></data><attributes chartType=\"pie\"><plot paint=\"default\"/></attributes></chart>";

    //
    // Utilities
    //

    /** Save chart image to a file. */
    protected static void saveChartImage(Chart chart, String name) throws IOException {

	// A null name falls back to chart.png, which is the name main's test mode gets.
	if (name == null) name = "chart.png";
	System.out.println("*** Saving image '" + name + "'");
	AbstractChart.putChart(name, chart);
    }

    /** Load chart. */
    protected static Chart loadChart(String doc, String defaultXML) throws Exception {
	
	// Read document
	Reader reader = null;
	URL contextURL = null;
	if (doc == null) {
	    
	    // Read default XML document
	    reader = new StringReader(defaultXML);
	}
	else {

	    // Read XML document
	    int li = doc.lastIndexOf("/");
	    // For doc "charts/a.xml", li is 6, so the context "charts/" is resolved against the
	    // current directory and the file is "a.xml"; with no slash, li is -1 and the context is
	    // the current directory itself.
	    if (li != -1) {
		String context = doc.substring(0, li + 1);
		contextURL = new URL(new File(".").toURL(), context);
	    }
	    else {
		File dir = new File(".");
		contextURL = dir.toURL();
	    }
	    // When li is -1, li + 1 is 0, so the whole path is kept as the file name.
	    String file = doc.substring(li + 1);
	    System.out.println("*** Loading XML '" + contextURL.toString() + file + "'");
	    URL XMLDocURL = new URL(contextURL, file);
	    URLConnection conn = XMLDocURL.openConnection();
	    BufferedInputStream in = new BufferedInputStream(conn.getInputStream());
	    // The encoding is read from the buffered stream itself before the reader wraps it.
	    reader = new InputStreamReader(in, XMLStrings.xmlEncoding(in));
	}

	// Create chart
	ChartXMLDocumentHandler XMLDocHandler = new ChartXMLDocumentHandler(contextURL, reader);
	// Only the first attributes and the first data buffer of the document are used; the chart type
	// string then selects the factory.
	ChartXMLAttributes chartAttributes = XMLDocHandler.getFirstAttributes();
	ChartXMLDataBuffer dataBuffer = XMLDocHandler.getFirstDataBuffer();
	ChartData chartData = new ChartData(dataBuffer);
	String chartType = chartAttributes.getChartType();
	ChartFactory factory = ChartFactory.getFactory(chartType);
	Chart chart = factory.createChart(chartData, chartAttributes);

	return chart;
    }

    /** Print system properties. */
    protected static void printSystemProperties(PrintStream out) {
	out.println("*** System properties:");
	    Properties props = System.getProperties();
	    String name = null;
	    for (Enumeration e = props.keys(); e.hasMoreElements();) {
		name = (String)e.nextElement();
		out.println(name + "=" + props.getProperty(name));
	    }
	    out.println();
    }

    //
    // MAIN
    //

    /** Main program. */
    public static void main(String[] args) {

	PrintStream out = System.out;

	try {

	    boolean test = false;
	    String doc = null;
	    // "-test" as the first argument turns on test mode, and the document path then comes from
	    // the second argument; otherwise the first argument is the path.
	    if (args.length > 0) {
		if (args[0].equals("-test")) test = true;
		else                         doc = args[0];
	    }
	    if (args.length > 1) doc = args[1];

	    Chart chart = loadChart(doc, DEFAULT_XML);
	    if (!(chart instanceof Chart)) {
		out.println();
		out.println("Error: Chart type is not 2D chart. Can't continue.");
		System.exit(1);
	    }
	    // Test mode prints the date and system properties and saves the image; both branches exit
	    // with status 0.
	    if (test) {

		Date date = new Date();
		out.println("*** Date:" + date);

		// Print out system properties
		printSystemProperties(out);

		// Save image to file
		saveChartImage(chart, null);

		// Exit
		System.exit(0);
	    }
	    else {

		// Exit
		System.exit(0);
	    }
	}
	catch (Exception ex) {
	    // On failure, the stack trace goes to standard output and main returns without calling
	    // System.exit.
	    out.println("*** Error:");
	    ex.printStackTrace(out);
	}
    }

} // class Designer
