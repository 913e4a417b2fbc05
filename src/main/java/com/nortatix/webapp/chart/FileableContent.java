/*
 * Builds a chart from a ChartDef using the output tag's size, resolution, type and attributes,
 * writes nothing itself but chooses a file under a real path, and gets embedding markup for that
 * file from an Exporter. The constructor runs initFile first, because createSrc and the chart
 * registration both read the file it sets. The chart is registered under the file's absolute path.
 * When the object is removed from an HTTP session, the file is deleted.
 */
package com.nortatix.webapp.chart;

import com.nortatix.graphics.chart.AbstractChart;
import com.nortatix.graphics.chart.Chart;

import java.io.File;
import java.io.IOException;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.jsp.PageContext;

/**
 * This class provides an auto-deleteable implementation of Content
 * for usage with JavaServer Pages.
 */
public class FileableContent extends Content implements HttpSessionBindingListener
{
    /**
     * Set only by initFile; stays null if initFile throws, in which case valueUnbound skips
     * deletion.
     */
    protected File file;

    public FileableContent(final CustomAttributes outTag, 
    		final String ID, ChartDef chartDef, String realPath, Exporter exporter) 
        	throws Exception
    {
        super(chartDef.isCacheEnabled(), chartDef.getResultScope());
        Chart chart = chartDef.getChart(outTag.width, outTag.height,
                outTag.resolution, outTag.chartType,
                outTag.contentType, outTag.attributesID);

        contentType = chart.getContentType();

        // Must run before createSrc, which reads the file's name, and before putChart, which keys
        // on its absolute path.
        String srcPath = initFile(realPath, outTag.outputFile, contentType);
        String src = createSrc(srcPath);

        markup = exporter.getCode(chart, ID, src, outTag.tagAttributes);
        AbstractChart.putChart(file.getAbsolutePath(), chart);
    }

    public void valueBound(HttpSessionBindingEvent event)
    {
        // do nothing
    }

    /**
     * Deletion failures are only printed, so unbinding from the session never fails because of the
     * file.
     */
    public void valueUnbound(HttpSessionBindingEvent event)
    {
        try
        {
            if (file != null)
                file.delete();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * The result joins the relative path and the file name, for example "/charts/" and
     * "chart123.png" give "/charts/chart123.png", with a timestamp query added when caching is
     * off.
     */
    protected String createSrc(String relativePath)
    {
        StringBuffer buf = new StringBuffer();
        buf.append(relativePath);
        buf.append(file.getName());

        if (!isCacheEnabled())
        {
            // force the image to refresh
            buf.append("?ts=");
            buf.append(System.currentTimeMillis());
        }

        return buf.toString();
    }

    protected String initFile(String realPath, String outputFile, String imageType)
        throws IOException
    {
        String relativePath = null;

        if (outputFile.startsWith("file:"))
        {
            throw new RuntimeException("ImageFile: createFile(): file: not implemented");
        }
        else if (outputFile.endsWith("*"))
        {
        	String path = outputFile;
        	if (path.length() > 1)
        		path = path.substring(0, path.length()-1);
        	file = File.createTempFile("chart", createFileSuffix(imageType), 
        			new File(realPath));
            relativePath = outputFile.substring(0, outputFile.lastIndexOf('/') + 1);
            // Application-scoped temp files outlive sessions, so they are instead removed when the
            // JVM exits.
            if (getScope() == PageContext.APPLICATION_SCOPE)
                file.deleteOnExit();
        }
        else // just a filename
        {
            // Only the name after the last '/' is used under realPath; "/charts/pie.png" gives
            // realPath + "/pie.png" and relative path "/charts/".
            file = new File(realPath + "/" + 
                    outputFile.substring(outputFile.lastIndexOf('/') + 1));
            relativePath = outputFile.substring(0, outputFile.lastIndexOf('/') + 1);
        }
        return relativePath;
    }
    
    public static String createFileSuffix(String imageType)
    {
        // A null type gives ".tmp", and a vnd.nortatix.wbmp type gives ".png". Otherwise the part
        // after '/' is cut at '-' or '+', so "image/svg+xml" gives ".svg".
        if(imageType==null)       
           return ".tmp";
        else if(imageType.indexOf("vnd.nortatix.wbmp")!=-1)
           return ".png";
        else
        {
           //image/png => .png
           String type = imageType.substring(imageType.lastIndexOf('/')+1);
           String dot = ".";           
           
           // '-' is checked before '+', so a type containing both is cut at the '-'.
           int end = type.indexOf('-');
           if(end!=-1)
              return dot+type.substring(0,end);
              
           end = type.indexOf('+');
           if(end!=-1)
              return dot+type.substring(0,end);
           
           return dot+type;           
        }       
    } 
}
