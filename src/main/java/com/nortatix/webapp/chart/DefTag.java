package com.nortatix.webapp.chart;

import com.nortatix.core.Strings;
import com.nortatix.text.DOMFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Format;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyTagSupport;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Describes or references a chart.
 * Instances of this class are produced during the processing of a ChartDef JSP tag.
 * A <code>DefTag</code> produces a <code>ChartDef</code>.
 * This class is also the base of the Chart Cache mechanism.
 * <p>
 * <em>Caching Mechanism</em>
 * </p>
 * <p>
 * When the tag is nested in a <code>CacheTag</code>, the chart definition is kept
 * in a Cache and reused until the Cache expires.
 * Note that caching data does not mean caching the rendered image.
 * </p>
 * <p>
 * The Cache is stored in the page context. To identify the cache, the DefTag uses the
 * 'CACHE_PREFIX' followed by the ID of the tag or, if the tag has no ID, the servlet
 * path of the current request (see the protected 'getCacheID()' method).
 * When the Cache expires, a new instance replaces it and a new ChartDef is created.
 * </p>
 * @see Cache
 * @see CacheTag
 */
public class DefTag extends BodyTagSupport
{
    /**
     * Prefix of the ID automatically generated to find the context of the Cache.
     */
    protected static final String CACHE_PREFIX = "com.nortatix.webapp.chart.Cache";
    
    /**
     * The default ID of the ChartDef object.
     */
    protected static final String DEFAULT_CHART_DEF_ID = 
        "com.nortatix.webapp.chart.ChartDef";

    /**
     * The scope of the ChartDef is request-oriented.
     * hence the ChartDef is available for the whole page and included pages,
     * and if the file is forwarded.
     */
    protected static final int CHART_DEF_SCOPE = PageContext.REQUEST_SCOPE;

    /**
     * Constant to indicate the static file-based URL resource as the scope of the export.
     * @see #setDataExportDef(DataTransferDef)
     */
    public static final int FILE_SCOPE = 9283457;
	
	/**
	 * This URL will be used as the default context for resolving relative URLs.
	 * During runtime, the <code>contextURL</code>'s value is used. 
	 * If it is <code>null</code> the context is assumed to be the HTTP request.
	 * @see #getContextURL(HttpServletRequest)
	 */
	public String contextURL; 

	/**
	 * The relative URL of the chart source, in a format suitable to the server.
	 * If it is not specified, the body content is used as the source.
	 * @see #createChartDef(URL, Map, URL, Cache)
	 */
	public String source; 
	
    //
    // Fields from Nested Tag values
    //
    
    /**
     * The <code>DataTransferDef</code>s of the scripting variables that will be used
     * to import external data into the chart definition.
     * @see #addDataImportDef(DataTransferDef)
     */
    protected transient List dataImportDefs;

    /**
     * The <code>DataTransferDef</code> of the created chart data that will be used
     * to export the <code>ChartData</code> object into a scripting variable.
     * @see #setDataExportDef(DataTransferDef)
     */
    protected transient DataTransferDef dataExportDef;
    
    /**
     * Sets the default context for resolving relative URLs.
	 * @param contextURL The URL for the context.
	 * @see #contextURL
	 */
	public void setUrlContext(String contextURL)
	{
	    this.contextURL = contextURL;
	}
	
   /**
	* Sets the URL that points to the XML definition of the chart.
	* The URL can be absolute or relative to the path of the module serving content.
	* @param source The URL of the chart definition.
	* @see #source
    */
	public void setSource(String source)
	{
	    this.source = source;
	}

	/**
	 * Initializes the TagHandler.
	 * @param pageContext The page context for the tag handler.
	 */
	public void setPageContext(PageContext pageContext)
	{
        super.setPageContext(pageContext);
	}

	/**
	 * Signals to the DefTag that the end of the tag has been reached.
	 */
	public int doEndTag() throws JspException
	{
	    try
	    {
	        // The CacheTag class is looked up by name once and kept in the static cacheTagClass.
	        // findAncestorWithClass returns null when no CacheTag encloses this tag, and that
	        // selects the uncached path.
	        CacheTag cacheTag = (CacheTag)TagSupport.findAncestorWithClass(
	        		this, cacheTagClass == null? 
	        		    (cacheTagClass = 
	        		        loadClass("com.nortatix.webapp.chart.CacheTag")):
	        		        cacheTagClass);
	        // chartDef stays null when the cache is still valid, or when neither source nor body
	        // content is given. The request attribute is then not set, so an earlier ChartDef
	        // stored under the same ID stays visible.
	        ChartDef chartDef = null;
	        if (cacheTag != null)
	        	chartDef = cachedOperation(cacheTag); 
	        else 
	        	chartDef = createChartDef(null);
	        // Stored in request scope under the tag id, or under DEFAULT_CHART_DEF_ID when there
	        // is none. Later tags in the same request, including included or forwarded pages, can
	        // find it there.
	        if (chartDef != null)
	        	pageContext.setAttribute(getChartDefID(), chartDef, 
	        			CHART_DEF_SCOPE);
	        // On the cached path the export uses the definition kept with the Cache.
	        if (chartDef == null && cacheTag != null)
	        	chartDef = ((Cache)pageContext.findAttribute(getCacheID())).chartDef;
	        
	        // If set, export the data
	        if (dataExportDef != null)
		    {
	        	// The export scope decides between writing the ChartData to a file and storing it
	        	// as a page context attribute.
	        	int scope = dataExportDef.getScope();
	        	if (scope == FILE_SCOPE)
	        	{
		        	String realPath = null;
		        	String fileName = dataExportDef.getID();
	        	    ServletContext servletContext = pageContext.getServletContext();
	        	    // An ID that starts with '/' or the file separator is resolved from the web
	        	    // application root. Any other ID is resolved against the directory of the
	        	    // current servlet path.
	        	    if (fileName.startsWith("/") || fileName.startsWith(File.separator))
	        	    {
	        	        realPath = servletContext.getRealPath(fileName);
	        	    }
	        	    else
	        	    {
	                    String servletPath = ((HttpServletRequest)
	                    	pageContext.getRequest()).getServletPath();
	                    // Keeps the servlet path up to and including its last '/'. For example,
	                    // "/charts/view.jsp" becomes "/charts/", so the ID
	                    // "data.xml" maps to "/charts/data.xml".
	                    servletPath = servletPath.substring(0,
	                            servletPath.lastIndexOf('/') + 1);
	    	            realPath = servletContext.getRealPath(servletPath + fileName);
	        	    }
	        	    // getRealPath returns null when the container cannot map the path to the file
	        	    // system, such as when content is served from an archive.
	        	    if (realPath == null)
	                {
	                    throw new JspException("exportData ('" + fileName + "'): " + 
	                        "No output directory available " +
	                        "(possibly serving content from WAR).");
	                }
	        	    BufferedWriter writer = null;
	        	    try
		        	{
	        	        writer = new BufferedWriter(new FileWriter(realPath));
	        	        Object chartData = chartDef.getChartData();
	        	        Format formatter = new DOMFormat();
	        	        // The string form of the ChartData is passed through DOMFormat before it
	        	        // is written.
	        	        writer.write(formatter.format(chartData.toString()));
		        	}
	        	    catch (Exception ee)
	        	    {
	        	        ee.printStackTrace();
	        	        throw new JspException("ChartDefTag:exportData: " +
	        	                "Error writing data into file '" + realPath + "':" + 
	        	                ee.getMessage());
	        	    }
		        	finally
		        	{
		        	    if (writer != null)
		        	    {
		        	        writer.close();
		        	    }
	        	        // Cleared in finally so a reused handler does not repeat the file export,
	        	        // whether or not the write succeeded.
	        	        dataExportDef = null;
		        	}
	        	}
	        	else
	        	{
		            // Every scope other than FILE_SCOPE stores the ChartData object itself under
		            // the export ID.
		            pageContext.setAttribute(dataExportDef.getID(),
		            		chartDef.getChartData(), scope);
	        	}
		    }
	        return EVAL_PAGE;
	    }
	    catch (Exception ex)
	    {
	        // Any failure, including the JspExceptions thrown above, is wrapped again using the
	        // text from Strings.toString.
	        throw new JspException(Strings.toString(ex));
	    }
	}

	/**
	 * Signals to the DefTag that it can release any resource being held.
	 */
	public void release()
	{
	    // Resets the attributes and the nested-tag state so a reused handler starts empty.
	    super.release();
		source = null;
		contextURL = null;
		dataImportDefs = null;
		dataExportDef = null;
	}

	/**
	 * Copies every request attribute into the map. The session ID is added only when a session
	 * already exists, because getSession(false) never creates one.
	 */
	public static Map createContextAttributeMap(HttpServletRequest request)
    	throws MalformedURLException
	{
		Map contextAttributes = new HashMap();
		
		//
		// Add request attributes
		//
		for (Enumeration reqAttrNames = request.getAttributeNames(); 
			reqAttrNames.hasMoreElements(); )
		{
			String name = (String)reqAttrNames.nextElement();
			contextAttributes.put(name, request.getAttribute(name));
		}

		//
		// If HTTP session is present, add session id 
		//
		HttpSession session = request.getSession(false);
		
		// The key under which the session ID is passed along with the request attributes.
		String DATA_MODEL_SESSION_ID = "com.nortatix.graphics.chart.data.SessionID";
		if (session != null)
			contextAttributes.put(DATA_MODEL_SESSION_ID, session.getId());
		return contextAttributes;
	}

	public static URL getContextURL(HttpServletRequest httpRequest)
    	throws MalformedURLException
    {
        String urlString = HttpUtils.getRequestURL(httpRequest).toString();
        int last = urlString.lastIndexOf("/"); // chop off filename

        urlString = urlString.substring(0, last + 1);

        try
        {
            return new URL(urlString);
        }
        catch (MalformedURLException ex)
        {
            // If the protocol of an https request is not accepted,
            // try again with "http" and the server name.

            if (urlString.startsWith("https"))
            {
                int i = urlString.indexOf('/', 8);

                urlString = urlString.substring(i);

                URL url = new URL("http",  httpRequest.getServerName(), urlString);

                return url;
            }
            else
            {
                // Other malformed URLs give null, and callers pass that null on as the context.
                return null;
            }
        }
    }

	/**
	 * Resolves the <code>String</code> the containts a scope, to a scope value.
	 * @param scopeStr A scope name, one of:
	 *  "application", "session", "request", "file", "page".
	 * @param defaultScope The default scope value.
	 * @return One of: PageContext.PAGE_SCOPE, PageContext.REQUEST_SCOPE, 
	 *  PageContext.SESSION_SCOPE, PageContext.APPLICATION_SCOPE, FILE_SCOPE.
	 */
	public static int scopeValue(final String scopeStr, final int defaultScope)
	{
		// A null or unknown name yields defaultScope. Matching ignores case and surrounding
		// whitespace, so " Session " gives SESSION_SCOPE.
		int scope = defaultScope;
		if (scopeStr == null)
			return scope;
		String scopeLowerCase = scopeStr.trim().toLowerCase();
		if (scopeLowerCase.equals("application"))
			scope = PageContext.APPLICATION_SCOPE;
		else if (scopeLowerCase.equals("session"))
			scope = PageContext.SESSION_SCOPE;
		else if (scopeLowerCase.equals("request"))
			scope = PageContext.REQUEST_SCOPE;
		else if (scopeLowerCase.equals("page"))
			scope = PageContext.PAGE_SCOPE;
		else if (scopeLowerCase.equals("file"))
			scope = FILE_SCOPE;
		return scope;
	}
	
	////////////////////////////////////////////////////////////
	// Specific Methods - API for use by subtags of DefTag
	////////////////////////////////////////////////////////////

	/**
	 * Adds a <code>DataTransferDef</code> that will be used to import external data 
	 * from a scripting variable into the chart definition.
	 * @param def The <code>DataTransferDef</code>.
	 */
	public void addDataImportDef(DataTransferDef def)
	{
		// Import definitions accumulate in the order the nested tags end. The list is created on
		// first use and cleared once createChartDef consumes it.
		if (dataImportDefs == null)
		    dataImportDefs = new Vector();
		dataImportDefs.add(def);
	}

    /**
     * Sets the <code>DataTransferDef</code> that will be used to export
     * the <code>ChartData</code> object to the specified scripting variable.
     * @param def The <code>DataTransferDef</code> to use.
     */
    public void setDataExportDef(DataTransferDef def)
    {
        // Only the last export definition given by a nested tag is kept.
        dataExportDef = def;
    }

	////////////////////////////////////////////////////////////
	// Protected Methods - for subclasses to override
	////////////////////////////////////////////////////////////
	
   /**
	* Returns a new LocalChartDef using a local source.
	* @param chartXML The ChartXML document.
	* @return A new LocalChartDef.
	*/
	protected ChartDef createChartDef(final String chartXML,
			final Map pageAttributes, final URL contextURL, final Cache cache)
	{
	    return new LocalChartDef(chartXML, pageAttributes, contextURL, cache);
	}

	/**
	 * Returns a new LocalChartDef using a URL source.
	 * @param sourceURL The URL of the chart definition.
	 * @return A new LocalChartDef.
	 * @throws IOException If there are I/O (streaming) errors.
	 */
	protected ChartDef createChartDef(final URL sourceURL, 
			final Map pageAttributes, final URL contextURL, final Cache cache)
		throws IOException
	{
	    return new LocalChartDef(sourceURL, pageAttributes, contextURL, cache);
	}

	/**
	 * Returns the ID used for the Cache in the PageScope.
	 * @return The ID (if!=null), else-wise, the servlet-path of the
	 * current HTTP-request, prefixed by CACHE_PREFIX.
	 */
	protected String getCacheID()
	{
		// The tag id takes precedence. Without one, every DefTag served by the same servlet path
		// shares one cache key.
		String cacheID = id;
		if (cacheID == null)
			cacheID = ((HttpServletRequest)pageContext.getRequest()).getServletPath();
		cacheID = CACHE_PREFIX + cacheID; 
		return cacheID;
	}

	/**
	 * Returns the ID used for the ChartDef in the PageScope.
	 * @return The ID (if!=null), else-wise, the the default ID.
	 * @see #DEFAULT_CHART_DEF_ID
	 */
	protected String getChartDefID()
	{
		String chartDefID = id;
		if (chartDefID == null)
			chartDefID  = DEFAULT_CHART_DEF_ID;
		return chartDefID;
	}
	
	/**
	 * Returns a new <code>ChartDef</code> if the Cache (<code>Cache</code>)
	 * associated with this tag is missing or expired.
	 * <p>
	 * The <code>cachedOperation(CacheTag)</code> method implements the Caching Mechanism 
	 * as described in the class definition's description.
	 * </p>
	 * @param cacheTag Helper tag that contains attributes for the cache, can not be null.
	 * @return A new <code>ChartDef</code>, or <code>null</code> if the Cache is still valid.
	 * @throws MalformedURLException If there are URL errors.
	 * @throws IOException If there are I/O (streaming) errors.
	 * @see CacheTag
	 * @see Cache
	 */
	protected ChartDef cachedOperation(CacheTag cacheTag) 
	    throws MalformedURLException, IOException
	{
		ChartDef chartDef = null;
		String cacheID = getCacheID();
		// findAttribute searches all scopes, so a cache stored in any scope is found.
		Cache cache = (Cache)pageContext.findAttribute(cacheID);
		if (cache == null)
		{
			cache = new Cache(cacheTag);
			chartDef = cache.chartDef = createChartDef(cache);
			pageContext.setAttribute(cacheID, cache, cache.getScope());
		}
		else if (cache.isExpired())
		{
			cache = new Cache(cacheTag);
			chartDef = cache.chartDef = createChartDef(cache);
			// Removal uses the scope of the new cache, which comes from the CacheTag, and the
			// replacement is stored in that same scope.
			pageContext.removeAttribute(cacheID, cache.getScope());
			pageContext.setAttribute(cacheID, cache, cache.getScope());
		}
		// Null when a cache exists and has not expired, so doEndTag keeps the earlier ChartDef.
		return chartDef;
	}

	/**
	 * Creates a ChartDef.
	 * @param cache The current Cache.
	 * @return Returns a new {@link ChartDef}.
	 * @throws MalformedURLException If there are URL errors.
	 * @throws IOException If there are I/O (streaming) errors.
	 */
	protected ChartDef createChartDef(Cache cache) 
		throws MalformedURLException, IOException
	{
		//
		// See if we need to gather data from other variables or from the page context
		//
	    Map pageAttributes = createContextAttributeMap(
	            (HttpServletRequest)pageContext.getRequest());
		// Each imported variable is copied into the map under its ID and overrides a request
		// attribute of the same name. File scope is rejected.
		if (dataImportDefs != null)
		{
			for (Iterator it = dataImportDefs.iterator(); it.hasNext(); )
			{
			    DataTransferDef dtd = (DataTransferDef)it.next();
			    int scope = dtd.getScope();
			    if (scope == FILE_SCOPE)
			    	throw new IOException("DefTag: importData does not " +
			    		"currently support'file' scope");
				pageAttributes.put(dtd.getID(), 
				        pageContext.getAttribute(dtd.getID(), dtd.getScope()));
			}
			// Cleared so each set of imports is consumed by only one ChartDef creation.
			dataImportDefs = null;
		}
		
		//
		// Resolve context base URL.
		//
		URL contextURLObject = null;
		// Without contextURL, relative URLs resolve against the directory of the current request
		// URL.
		if (contextURL == null)
		{
		    contextURLObject = getContextURL((HttpServletRequest)pageContext.getRequest());
		}
		else
		{
		    try
		    {
		        contextURLObject = new URL(contextURL);
		    }
		    catch (MalformedURLException ex)
		    {
	            URL ctx = getContextURL((HttpServletRequest)pageContext.getRequest());
                contextURLObject = new URL(ctx, contextURL);
		    }
		}

		//
		// Instance Source URL
		//
		ChartDef chartDef = null;
		String ChartXML = null;
		// source takes precedence over the body content. When neither is present, null is
		// returned.
		if (source != null)
		{
	        URL sourceURL = new URL(contextURLObject, source);
			chartDef = createChartDef(sourceURL, pageAttributes, 
					contextURLObject, cache);
		}
	    else if (getBodyContent() != null)
	    {
			ChartXML = getBodyContent().getString();
			chartDef = createChartDef(ChartXML, pageAttributes, 
				contextURLObject, cache);
	    }
		return chartDef;
	}

	static Class loadClass(String className) 
	{
		try
		{
			// A failed class lookup becomes an Error, so a missing class surfaces as an unchecked
			// failure.
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Set on the first doEndTag. Concurrent first calls may each load the class, and each gets the
	 * same Class object.
	 */
	static Class cacheTagClass;
}
