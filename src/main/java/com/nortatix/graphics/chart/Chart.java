package com.nortatix.graphics.chart;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.List;

/**
 * An interface that defines all the properties that an object must have in order to be considered a chart.
 * <p>
 * A <code>Chart</code> only has to have dimensions, a content type, a resolution, annotated shapes
 * and content that can be written to a stream.
 */

public interface Chart extends Serializable
{
	/** Gets the shapes associated for hit detection. */

	public List getAnnotatedShapes();

	/** Gets the suggested content type. */

	public String getContentType();

	/** Gets the suggested height when inserted into a screen. */

	public float getHeight();

	/** Gets the suggested resolution. */

	public Number getResolution();

	/** Gets the suggested width when inserted into a screen. */

	public float getWidth();

	/**
	 * Writes the content to the OutputStream. The actual content written should have the characteristics
	 * of what the getContentType method returns.
	 *
	 * @param stream where the content belongs
	 */

	public void putContent(OutputStream stream) throws IOException;
}
