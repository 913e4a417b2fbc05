package com.nortatix.graphics.chart;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.List;

/**
*  Chart object holding character content in a growing buffer; the
*  mutable sibling of {@link CharArrayChart}.
*/

public class StringBufferChart extends AbstractChart
{
	/** Where the factories append the content */
	protected StringBuffer M_content = new StringBuffer();

	public StringBufferChart(Number width, Number height, Number resolution,
		String contentType, List shapes)
	{
		super(width, height, resolution, contentType, shapes);
	}

	/**
	*  Writes the chart to an OutputStream.
	*  @param os the place to write it to
	*  @throws IOException if writing fails
	*/

	public void putContent(OutputStream os) throws IOException
	{
		Writer w = new BufferedWriter(new OutputStreamWriter(os));

		try {
			w.write(M_content.toString());
		} finally {
			w.flush();
		}
	}

	/**
	*  Returns the live buffer; text appended to it becomes chart content.
	*  @return the buffer
	*/

	public StringBuffer getBuffer()
	{
		return(M_content);
	}
}
