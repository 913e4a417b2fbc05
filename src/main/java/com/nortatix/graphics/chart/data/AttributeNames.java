package com.nortatix.graphics.chart.data;

/**
 *    Names under which additional objects are passed to data sources.
 */
public interface AttributeNames {

    /**
     * Keys into the object map handed to data source constructors.
     */
    public static final String
        URL_CONTEXT = "com.nortatix.graphics.chart.data.URLContext",
        SESSION_ID  = "com.nortatix.graphics.chart.data.SessionID";
}
