package com.nortatix.webapp.chart;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

// This class abstracts a chart or report content. All contents have common
// resources like markup.
public abstract class Content implements Serializable
{
    public static final String AMP = "&amp;";

    // Content information
    protected int scope;
    protected String markup;
    protected String contentType;
    protected boolean isCacheEnabled;
    protected boolean hasInlineContent;

    // Constructs a new content instance
    // @param isCacheEnabled Determines whether caching is enabled.
    // @param scope          Indicates the scope to store object.
    protected Content(boolean isCacheEnabled, int scope)
    {
        this.isCacheEnabled = isCacheEnabled;
        this.scope = scope;
    }


    // Determines if the caching is enabled for this content.
    //
    // @return <code>true</code> if caching is enabled. Otherwise, returns <code>false</code>.
    protected boolean isCacheEnabled() {
        return isCacheEnabled;
    }


    // Puts out markup to the given writer.
    //
    // @param writer The writer.
    public void putMarkup(Writer writer) throws IOException
    {
        writer.write(markup);
    }

    // Return markup of this content.
    // @return markup String for this content
    public String getMarkup() {
        return markup;
    }


    // Return content type so that application can take action base on the type of content.
    // @return content type of this Content object
    public String getContentType() {
        return contentType;
    }


    // Return the scope in which this content is stored.
    // @return scope of this Content object
    public int getScope() {
        return scope;
    }


    // Return whether this content has inline content.
    //
    // @return whether this content has inline content
    public boolean hasInlineContent()
    {
        return hasInlineContent;
    }
}
