package com.nortatix.webapp.chart;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Exports the data (<code>ChartData</code>) of the ChartDef as a
 * scripting variable or to a file.  The following attributes are
 * used:
 * <dl>
 *  <dt><b>id</b></dt>
 *  <dd>The scripting variable ID.</dd>
 *  <dt><b>scope</b></dt>
 *  <dd>The scripting variable scope, one of "file", "page", "request", 
 *   "session" or "application" case-insensitive.  If the scripting
 *   variable is to be exported to a file, specify "file".  The default
 *   value is "request".</dd>
 * </dl>
 * <p>
 * When the "file" scope is specified the "id" is a URL which points to the
 * file location relative to the root of the Web storage directory for the
 * Web server.
 *   <code>
 *   &lt;%
 *   &lt;d:exportData id="/mydir/chart.xml" scope="file"/&gt;
 *       . . . ChartXML . . .
 *   &lt;/d:DefTag&gt;
 *   %&gt;
 *   </code>
 * </p>
 */
public class ExportDataTag extends TagSupport
{
	/**
	 * Default scope
	 */
	public static int DEFAULT_SCOPE = PageContext.REQUEST_SCOPE;
	/**
	 * Holds a PageContext scope constant or DefTag.FILE_SCOPE.
	 */
	protected int scope = DEFAULT_SCOPE;
	
	/**
	 * Sets the scripting variable scope attribute.
	 * @param scope The scripting variable scope, one of "file", "page", "request",
	 *  "session" or "application" case-insensitive. The default value is "request".
	 */
	public void setScope(String scope)
	{
	    this.scope = DefTag.scopeValue(scope, DEFAULT_SCOPE);
	}
	
	public int doEndTag()
	{
      	DefTag defTag = (DefTag)TagSupport.findAncestorWithClass(
   		this, defTagClass == null? 
		    (defTagClass = 
		        loadClass("com.nortatix.webapp.chart.DefTag")):
		        defTagClass);

      	// Assumes an enclosing DefTag, and replaces any export definition set on it earlier.
      	defTag.setDataExportDef(new DataTransferDef(id, scope));
      	return EVAL_PAGE;
	}
	
	/**
	 * Release any resources hold.
	 * @see DefTag#release()
	 */
	public void release()
	{
	    // Restores request scope, so a reused handler without a scope attribute exports there.
	    scope = DEFAULT_SCOPE;
	    id = null;
	}

	static Class loadClass(String className) 
	{
		try
		{
			return Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class defTagClass;
}
