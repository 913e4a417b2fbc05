package com.nortatix.graphics.chart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
* This class implements in memory chart.
*/
public class ByteArrayChart extends AbstractChart {
	/**
	@serial
	*/
	protected byte[] M_content;

	/**
	* ByteArrayChart constructor with parameters.
	*
	* 			 @param chart Chart
	*/
	public ByteArrayChart(Chart chart) throws java.io.IOException {
		super(new Float(chart.getWidth()), new Float(chart.getHeight()), chart.getResolution(), chart.getContentType(), null);
		M_annotatedShapes = chart.getAnnotatedShapes();
		// Another ByteArrayChart's array is shared, not copied. Any other chart is rendered once
		// into a new array.
		if (chart instanceof ByteArrayChart) {
			ByteArrayChart bac = (ByteArrayChart) chart;
			M_content = bac.M_content;
		}
		else {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				chart.putContent(baos);
				M_content = baos.toByteArray();
			}
			finally {
				baos.close();
			}
		}
	}

	/**
	* ByteArrayChart constructor with parameters.
	*
	* 			 @param width chart width
	* 			 @param height chart height
	* 			 @param resolution chart resolution
	* 			 @param contentType chart content type
	* 			 @param annotatedShapes List of annotated shapes
	* 			 @param content byte array
	*/
	public ByteArrayChart(Number width, Number height, Number resolution, String contentType, java.util.List annotatedShapes, byte[] content) {
		super(width, height, resolution, contentType, annotatedShapes);
		M_content = content;
	}

	/**
	* Write chart content to specified stream.
	* 			 @param stream OutputStream
	* 			 @exception java.io.IOException I/O error
	*/
	public void putContent(OutputStream stream) throws java.io.IOException {
		stream.write(M_content);
	}

	/**
	* Get byte array buffer.
	* 			 @return byte array
	*/
	public byte[] getBuffer() {
		// Returns the internal array itself, so writing into it changes what putContent and
		// getContent deliver.
		return M_content;
	}

	/**
	* Get chart byte array content stream.
	* 			 @return ByteArrayInputStream
	*/
	public InputStream getContent() {
		// Each call returns a fresh stream positioned at the start of the same array.
		return new ByteArrayInputStream(M_content);
	}
}
