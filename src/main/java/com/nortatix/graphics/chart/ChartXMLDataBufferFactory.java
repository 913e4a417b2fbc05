/*
 * Creates ChartXMLDataBuffer handlers for a SAX parse, each new one built from the factory's
 * current URL context and attributes map.
 */
package com.nortatix.graphics.chart;

import com.nortatix.xml.sax.DocumentHandlerFactory;

import java.net.URL;
import java.util.Map;

import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;

public class ChartXMLDataBufferFactory implements DocumentHandlerFactory
{
	protected URL context;
	protected Map pageAttributesMap;

	public
	ChartXMLDataBufferFactory ()
	{
	}

	public
	ChartXMLDataBufferFactory (
		URL context
	)
	{
		this.context = context;
	}

	public
	void
	setAttributesMap (
		Map attributesMap
	)
	{
		// This map is handed to each handler, which writes the context and its metadata map into
		// it, so handlers from one factory share these entries.
		pageAttributesMap = attributesMap;
	}

	public
	ContentHandler
	createContentHandler ()
	{
		return new ChartXMLDataBuffer(context, pageAttributesMap);
	}

	public
	DocumentHandler
	createDocumentHandler ()
	{
		return new ChartXMLDataBuffer(context, pageAttributesMap);
	}

	public
	URL
	getURLContext ()
	{
		return context;
	}

	public
	void
	setURLContext (
		URL context
	)
	{
		this.context = context;
	}
}
