package com.nortatix.graphics.codec;

import com.nortatix.graphics.ImageParams;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The AbstractImageEncoder class provides the abstract processing of 
 * an image to a stream.  Subclasses need only specify how the image
 * should be encoded.
 */
public abstract class AbstractImageEncoder 
implements ImageEncoder, ImageParams
{
    /**
     * The encoding properties (CODEC-dependent)
     */
    protected Properties properties;

    /**
     * Construct an image encoder.
     */
    protected AbstractImageEncoder()
    {
        // Starts empty so subclasses can read properties before setProperties is ever called.
        properties = new Properties();
        return;
    }
    /**
     * Frees up any resources held by an image encoder
     * instance.  The default implementation of this 
     * method does nothing.
     */
    public void dispose()
    {
        // do nothing
        return;
    }
    /**
     * Convert the RenderedImage into encoded data and 
     * store it in, the OutputStream.
     *
     * @param image The image 
     * @param output The output stream the image will be written to
     * @exception IOException If any out of the ordinary error occurs.
     */
    public abstract void encode(RenderedImage image, OutputStream output) throws IOException;

    /**
     * Set the properties to be used by the encoder.
     */
    public void setProperties(Properties props)
    {
        // Replaces the whole set rather than merging. The object is kept by reference, so later
        // changes to it affect later encodes.
        properties = props;
    }
}
