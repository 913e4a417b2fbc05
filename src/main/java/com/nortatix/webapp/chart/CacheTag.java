package com.nortatix.webapp.chart;

import javax.servlet.jsp.tagext.BodyTagSupport;

// This class is the tag handler for implementing a
// cache tag for set caching information.
public class CacheTag extends BodyTagSupport
{
  // State information (set by tag handler attributes properties)
  protected String shared;
  protected String timeout;


  // Specify the shared attribute of the tag.
  //
  // @param shared The scope of the object, true = application.
  public void setShared(String shared)
  {
  	this.shared = shared;
  }
  
  
  // Specify the timeout attribute of the tag.
  //
  // @param timeout The expiration time of the object.
  public void setTimeout(String timeout)
  {
  	this.timeout = timeout;
  }


  /**
   * This method should be called when the translated servlet
   * releases their instance of this tag handler.
   */
  public void release()
  {
	shared = null;
	timeout = null;
  }
}
