package com.nortatix.webapp.chart;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

// This class contains all of the attributes used to generate a
// chart or a javascript markup.
public class CustomAttributes
{
    // Attribute variables
    String ID;
    String attributesID;
    String chartType;
    String contentType;
    String defID;
    String height;
    String markupType;
    String outputFile;
    String resolution;
    String servletURL;
    String source;
    Map tagAttributes;
    String width;
    String ignoreError;
    String liveDesign;

    static final String REQUEST_SOURCE_NAME = "source";


    public CustomAttributes(String ID,
                            String attributesID,
                            String chartType,
                            String contentType,
                            String defID,
                            String height,
                            String markupType,
                            String outputFile,
                            String resolution,
                            String servletURL,
                            String source,
                            Map tagAttributes,
                            String width,
                            String ignoreError,
                            String liveDesign)
    {
        this.ID = ID;
        this.attributesID = attributesID;
        this.chartType = chartType;
        this.contentType = contentType;
        this.defID = defID;
        this.height = height;
        this.markupType = markupType;
        this.outputFile = outputFile;
        this.resolution = resolution;
        this.servletURL = servletURL;
        this.source = source;
        this.tagAttributes = tagAttributes;
        this.width = width;
        this.ignoreError = ignoreError;
        this.liveDesign = liveDesign;
    }


    public CustomAttributes(OutTag outTag)
    {
        ID = outTag.getId();
        attributesID = outTag.attributesID;
        chartType = outTag.chartType;
        contentType = outTag.contentType;
        defID = outTag.defID;
        height = outTag.height;
        markupType = outTag.markupType;
        outputFile = outTag.outputFile;
        resolution = outTag.resolution;
        servletURL = outTag.servletURL;
        source = outTag.source;
        tagAttributes = outTag.tagAttributes;
        width = outTag.width;
        ignoreError = outTag.ignoreError;
        liveDesign = outTag.liveDesign;
    }


    public CustomAttributes(HttpServletRequest request)
    {
        ID = request.getParameter("ID");
        attributesID = request.getParameter("attributesID");
        chartType = request.getParameter("chartType");
        contentType = request.getParameter("contentType");
        defID = request.getParameter("defID");
        height = request.getParameter("height");
        markupType = request.getParameter("markupType");
        outputFile = request.getParameter("outputFile");
        resolution = request.getParameter("resolution");
        servletURL = request.getParameter("servletURL");
        source = request.getParameter(REQUEST_SOURCE_NAME);
        width = request.getParameter("width");
        ignoreError = request.getParameter("ignoreError");
        liveDesign = request.getParameter("liveDesign");
    }


    // Specify the id of the attributes object.
    //
    // @param attributesID The id of the attributes object.
    public void setAttributes(String attributesID)
    {
        this.attributesID = attributesID;
    }


    // Specify the chart type -- "scatter", "pie", etc.
    //
    // @param chartType The chart type.
    public void setChartType(String chartType)
    {
        this.chartType = chartType;
    }


    // Specify the content type -- "gif", "flash", etc.
    //
    // @param contentType The content type.
    public void setContentType(String contentType)
    {
        this.contentType = contentType;
    }


    // Specify the id to be attributed to the chart def object.
    //
    // @param defID The id of the chart def object.
    public void setDef(String defID)
    {
        this.defID = defID;
    }


    // Specify the file name to store chart image to be stored on disk.
    //
    // @param outputFile The file name to store chart image.
    public void setFile(String outputFile)
    {
        this.outputFile = outputFile;
    }


    // The default canvas height of the chart in pixels.
    public void setHeight(String height)
    {
        this.height = height;
    }


    // Specify the markup type -- "url", "url+context", "html", "control"
    public void setMarkupType(String markupType)
    {
        this.markupType = markupType;
    }


    // Sets the resolution for the generated image.
    public void setResolution(String resolution)
    {
        this.resolution = resolution;
    }


    // The URL of the chart definition resource.
    public void setSource(String source)
    {
        this.source = source;
    }


    // The servlet path for the servlet library
    public void setServlet(String servletURL)
    {
        this.servletURL = servletURL;
    }


    // The default canvas width of the chart in pixels.
    public void setWidth(String width)
    {
        this.width = width;
    }


    // Sets the ignore-error flag of the chart tag.
    public void setIgnoreError(String ignoreError)
    {
        this.ignoreError = ignoreError;
    }


    // Set live design URL.
    public void setLiveDesign(String liveDesign)
    {
        this.liveDesign = liveDesign;
    }
}
