package com.nortatix.graphics.codec;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

/**
 * The ImageDecoder interface describes the methods required to decode
 * an image from a stream.
 */
public interface ImageDecoder
{
    /**
     * Read the input stream and decode it as an image.
     *
     * @param input The input stream the image is read from
     * @exception IOException If any out of the ordinary error occurs.
     */
    Image decode(InputStream input)
    throws IOException;
    /**
     * Get the leading bytes ("magic numbers") of the formats this decoder
     * reads, or null when it declares none.
     */
    byte[][] getSignatures();
}
