package com.nortatix.graphics.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The ImageEncoder interface describes the methods required to encode
 * an image to a stream. 
 */
public interface ImageEncoder
{
    /**
     * Frees up any resources held by an image encoder.
     */
    void dispose();
    /**
     * Convert the RenderedImage into encoded data and 
     * store it in, the OutputStream.
     *
     * @param image The image 
     * @param output The output stream the image will be written to
     * @exception IOException If any out of the ordinary error occurs.
     */
    void encode(RenderedImage image, OutputStream output) 
    throws IOException;
    /**
     * Set the properties to be used by the encoder.
     */
    void setProperties(Properties props);
}
