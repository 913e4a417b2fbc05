package com.nortatix.webapp.chart;

import com.nortatix.core.Strings;

import java.util.HashMap;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class AttrTag extends TagSupport
{
    // State information (set by tag handler attributes properties)
    protected String value;
    protected String name;


    // Specify the name of the attribute.
    //
    // @param name The attribute name.
    public void setName(String name)
    {
        this.name = name;
    }


    // Specify the value of the attribute.
    //
    // @param value The attribute value.
    public void setValue(String value)
    {
        this.value = value;
    }


    // The doEndTag() method stores the name/value pair in the
    // tag attributes of the enclosing OutTag, if there is one.
    public int doEndTag() throws JspException
    {
        try {
            OutTag outTag = (OutTag) findAncestorWithClass(this, OutTag.class);
            if (outTag != null) {
                if(outTag.tagAttributes == null)
                    outTag.tagAttributes = new HashMap();
                outTag.tagAttributes.put(name, value);
            }

            return EVAL_PAGE;
        }
        catch (Exception ex) {
            throw new JspException(Strings.toString(ex));
        }
    }


    /**
     * This method should be called when the translated servlet
     * releases their instance of this tag handler.
     */
    public void release()
    {
        super.release();
        name = null;
        value = null;
    }
}
