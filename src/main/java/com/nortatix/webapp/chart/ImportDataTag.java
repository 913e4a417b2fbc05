package com.nortatix.webapp.chart;

import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Imports external data into ChartDef.  The following attributes are
 * used:
 * <dl>
 *  <dt><b>id</b></dt>
 *  <dd>The scripting variable ID.</dd>
 *  <dt><b>scope</b></dt>
 *  <dd>The scripting variable scope, one of "page", "request", 
 *   "session" or "application" case-insensitive.  The "file" scope
 *   is not supported for import.  The default value is "request".</dd>
 * </dl>
 */
public class ImportDataTag extends TagSupport
{
	/**
	 * Default scope
	 */
	public static int DEFAULT_SCOPE = PageContext.REQUEST_SCOPE;
	/**
	 * Holds a PageContext scope constant. "file" is accepted here too, but it makes
	 * DefTag.createChartDef throw an IOException.
	 */
	protected int scope = DEFAULT_SCOPE;

	/**
	 * Sets the scripting variable scope attribute.
	 * @param scope The scripting variable scope, one of "page", "request", "session"
	 *  or "application" case-insensitive. The default value is "request".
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

	    // Assumes an enclosing DefTag. Each import tag appends one definition, so several can be
	    // given.
	    defTag.addDataImportDef(new DataTransferDef(id, scope));
	    return EVAL_PAGE;
	}
	
	/**
	 * Release any resources hold.
	 * @see DefTag#release()
	 */
	public void release()
	{
	    // Restores request scope, so a reused handler without a scope attribute imports from
	    // there.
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
