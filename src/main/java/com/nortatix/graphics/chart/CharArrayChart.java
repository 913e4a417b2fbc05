package com.nortatix.graphics.chart;

import java.io.BufferedWriter;
import java.io.CharArrayReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.List;

/**
*  Chart object holding character content.
*/

public class CharArrayChart extends AbstractChart
{
	/** Where we store the dynamic content */
	protected char[] M_content;

	public CharArrayChart(Number width, Number height, Number resolution,
		String contentType, List shapes, char[] content)
	{
		super(width, height, resolution, contentType, shapes);
		// The array is kept without copying, so later changes by the caller show up in the
		// content.
		M_content = content;
	}
	
	public CharArrayChart(Number width, Number height, Number resolution,
		String contentType, List shapes, String content)
	{
		super(width, height, resolution, contentType, shapes);
		// A null string throws NullPointerException.
		M_content = content.toCharArray();
	}
	
	public CharArrayChart(Number width, Number height, Number resolution,
		String contentType, List shapes, StringBuffer buf)
	{
		super(width, height, resolution, contentType, shapes);
		int length = buf.length();
		M_content = new char[length];
		// Copies exactly buf.length() chars, so later edits to buf are not reflected.
		buf.getChars(0, length, M_content, 0);
	}
	
	/**
	*  Writes the chart to an OutputStream.
	*  @param os the place to write it to
	*  @throws IOException if writing fails
	*/

	public void putContent(OutputStream os) throws IOException
	{
		// No charset is given, so the platform default encoding is used.
		Writer w = new BufferedWriter(new OutputStreamWriter(os));
		
		try {
			w.write(M_content);
		} finally {
			// The writer is flushed but not closed, so os stays open for the caller.
			w.flush();
		}
	}
	
	/**
	*  Returns a reference to the raw content, suitable for
	*  querying the length of the buffer, etc. Use this method
	*  at your own risk because we'll be passing out the internal
	*  char array. An easier technique is to use a CharArrayReader.
	*  @see #getContent
	*  @return the raw buffer
	*/
	
	public char[] getBuffer()
	{
		return(M_content);
	}
	
	/**
	*  Returns the content of the chart as a Reader over the
	*  internal char array. If you would like to access the
	*  buffer yourself, use the <code>getBuffer</code> method.
	*  @return a reader of the content
	*/
	
	public Reader getContent()
	{
		// Each call returns a fresh reader from the start, sharing the internal array.
		return(new CharArrayReader(M_content));
	}
}
