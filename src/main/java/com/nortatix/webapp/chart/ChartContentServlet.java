package com.nortatix.webapp.chart;

import com.nortatix.core.Strings;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

// This servlet renders an image or document from content stored in the
// session or application scope, or generated from a chart definition source.
public class ChartContentServlet extends HttpServlet
{
    // State information
    protected boolean debug = false;

    protected static final String REQUEST_ID_NAME = "id";
    protected static final String REQUEST_SOURCE_NAME = "source";


    // The init() method is called when the page compilation has been performed
    // and the servlet is ready to start processing requests.
    public void init()
    {
        try {
            super.init();

            String value = null;

            // Initialize debug value
            value = getServletConfig().getInitParameter("debug");
            if (value != null)
                debug = new Boolean(value).booleanValue();
        }
        catch(Exception ex) {
            log(new Date() + " Init failed " + ex.toString(), ex);
            if (debug)
                ex.printStackTrace();
        }
    }


    // Implements the HttpServlet::doPost() method
    //
    // @param request The servlet request.
    // @param response The servlet response.
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        doGet(request, response);
    }


    // Implements the HttpServlet::doGet() method
    //
    // @param request The servlet request.
    // @param response The servlet response.
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        try {
            printDebug("com.nortatix.web.chart.ImageServlet.doGet()");

            String imageID = request.getParameter(REQUEST_ID_NAME);
            String source = request.getParameter(REQUEST_SOURCE_NAME);

            StreamableContent image = null;
            if ( imageID != null && imageID.length() > 0 ) {
                image = (StreamableContent) findObject(imageID, request);

                if ( image == null )
                    throw new IllegalArgumentException(
                        "Chart data object not found (id='" + imageID + "').");
                
                if ( ! image.isCacheEnabled() ) 
                	removeObject(imageID, request);
            }
            else if(source != null && source.length() > 0) {

                CustomAttributes attrs = new CustomAttributes(request);

                URL contextURLObject = DefTag.getContextURL(request);
                URL sourceURL = new URL(contextURLObject, attrs.source);
                if ( ! sourceURL.getProtocol().equals(contextURLObject.getProtocol())
                    || ! String.valueOf(sourceURL.getAuthority()).equals(String.valueOf(contextURLObject.getAuthority())) )
                    throw new IllegalArgumentException("Invalid chart source: " + attrs.source);
                Map attributes = DefTag.createContextAttributeMap(request);
                ChartDef chartDef =
                    new LocalChartDef(sourceURL, attributes, contextURLObject, null);

                image = OutTag.createStreamableContent(attrs, null, chartDef, request);
                
                if(image.hasInlineContent())
                    throw new IllegalArgumentException("Invalid content type: " + attrs.contentType);
            }
            else {
                // Either the id or the source must be specified on the request.
                throw new IllegalArgumentException("Request does not contain 'id' or 'source' parameter.");
            }

            // Stream the image.
            response.setContentType(image.getContentType());
            image.putImage(response.getOutputStream());
        }
        catch(Throwable ex) {
            throw new ServletException(Strings.toString(ex));
        }
    }


    // Response to a servlet's deletion from the servlet engine.
    public void destroy()
    {
        try {
            Class chart3DClass = Class.forName("com.nortatix.graphics.j3d.chart.Chart3D");
            Method method = chart3DClass.getMethod("freeResources", null);
            method.invoke(chart3DClass, null);
        }
        catch(Exception ex) {
        }
    }


    // Finds and returns the image object.
    //
    // @param id  The object ID.
    // @param req The servlet request.
    protected Object findObject(String id, HttpServletRequest req)
    {
        // Validate parameter
        if ( id == null )
            throw new NullPointerException("Parameter id is null");

        // Find image item in the session scope
        Object tmp = null;

        HttpSession session = req.getSession(false);
        if ( session != null ) {
            printDebug("session.getAttribute(" + id + ")");
            tmp = session.getAttribute(id);
        }

        if ( tmp == null ) {
            // Find image item in the application scope
            printDebug("application.getAttribute(" + id + ")");
            tmp = getServletContext().getAttribute(id);
        }

        return tmp;
    }


    // Set the object into the given scope.
    //
    // @param id     The object ID.
    // @param object The object to store.
    // @param scope  The scope to store data
    // @param req    The servlet request.
    protected void setObject(String id, Object object, int scope, HttpServletRequest req)
    {
        // Store image in the application scope
        if ( scope == ChartDef.DEFAULT_RESULT_SCOPE + 1 )
            getServletContext().setAttribute(id, object);

        // Store image in the session scope
        if (scope == ChartDef.DEFAULT_RESULT_SCOPE )
            req.getSession().setAttribute(id, object);
    }


    // Gets the object from the the given scope
    //
    // @param id  The object ID.
    // @param scope The scope to store data
    // @param req The servlet request.
    protected Object getObject(String id, int scope, HttpServletRequest req)
    {
        if ( scope == ChartDef.DEFAULT_RESULT_SCOPE + 1 )
            return getServletContext().getAttribute(id);
        else if ( scope == ChartDef.DEFAULT_RESULT_SCOPE )
            return req.getSession().getAttribute(id);
        else
            return null;
    }


    // Clears the object from the session or application scope
    //
    // @param id  The object ID.
    // @param req The servlet request.
    protected void removeObject(String id, HttpServletRequest req)
    {
        // Find image item in the session scope
        Object tmp = null;

        HttpSession session = req.getSession(false);

        if (session != null) {
        	tmp = session.getAttribute(id);
        }

        if(tmp != null) {
            printDebug("session.removeAttribute(" + id + ")");
            session.removeAttribute(id);
        }
        else {
            printDebug("application.removeAttribute(" + id + ")");
            getServletContext().removeAttribute(id);
        }
    }

    
    // Prints out output to the console when debugging is enabled.
    //
    // @param message The message string.
    protected void printDebug(String message)
    {
        if(!debug)
            return;

        // Construct new message
        String threadAndMessage = Thread.currentThread().getName() + ": " + message;

        // Print message to the console
        System.out.println(threadAndMessage);
    }
}
