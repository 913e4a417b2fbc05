package com.nortatix.graphics.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The JAIEncoder class is a placeholder encoder; encoding is not implemented.
 */
public final class JAIEncoder extends AbstractImageEncoder
{
    protected String M_format;

    /**
     * Construct an instance of a JAIEncoder.
     */
    public JAIEncoder() {}

    /**
     * Construct an instance of a JAIEncoder.
     */
    public JAIEncoder(String format) { M_format = format; }

    /**
     * Always fails, as encoding is not implemented.
     *
     * @param image The image 
     * @param output The output stream the image would be written to
     * @exception IOException always
     */
    public void encode(RenderedImage image, OutputStream output) 
    throws IOException
    {
        // Fails for any image and stream, and nothing is written to output.
        throw (new IOException("JAIEncoder:encode:Not yet implemented"));
    }
}
