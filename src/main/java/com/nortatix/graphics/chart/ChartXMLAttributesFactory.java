/*
 * Builds SAX handlers that parse chart attribute XML, each handed the stored URL context;
 * createInstance returns a subclass loaded by reflection when ChartFactory.HAS_3D is set,
 * otherwise a plain instance.
 */
package com.nortatix.graphics.chart;

import com.nortatix.xml.sax.DocumentHandlerFactory;

import java.lang.reflect.Method;
import java.net.URL;

import org.xml.sax.ContentHandler;
import org.xml.sax.DocumentHandler;

public class ChartXMLAttributesFactory implements DocumentHandlerFactory {
	protected URL context = null;

	protected ChartXMLAttributesFactory() {}
	public void setUrlContext(URL context) {
		this.context = context;
	}
	/**
	 * Sets the same field as setUrlContext, so either spelling works.
	 */
	public void setURLContext(URL context) {
		this.context = context;
	}

	public static ChartXMLAttributesFactory createInstance() {

		// With 3D support available, delegate to the 3D factory.
		if (ChartFactory.HAS_3D) {
			try {
				Class c = Class.forName(FACTORY3D);
				Method m = c.getDeclaredMethod("createInstance");

				// The static method is invoked with a null receiver, and the result must extend
				// this class or the cast fails.
				ChartXMLAttributesFactory factory = (ChartXMLAttributesFactory) (m.invoke(null, (Object[]) null));
				return factory;
			} catch (Exception ex) {
				// Any reflection failure becomes an Error rather than a fallback.
				throw new Error("ChartXMLAttributesFactory.createInstance: " + ex);
			}
		}

		return new ChartXMLAttributesFactory();
	}

	public ContentHandler createContentHandler() {
		// Each call creates a new handler that takes the context current at that moment.
		return new ChartXMLAttributes(context);
	}

	public DocumentHandler createDocumentHandler() {
		return new ChartXMLAttributes(context);
	}

	private static final String FACTORY3D = "com.nortatix.graphics.j3d.chart.ChartXMLAttributesFactory3D";
}
