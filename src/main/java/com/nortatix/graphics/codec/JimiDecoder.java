package com.nortatix.graphics.codec;

import com.sun.jimi.core.Jimi;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

/**
 * The JimiDecoder class decodes images of a given MIME type using Jimi.
 */
public final class JimiDecoder implements ImageDecoder 
{
    protected String M_mimeType; 

    /**
     * Package-private, so instances come only from this package. The MIME type selects Jimi's
     * format.
     */
    JimiDecoder(String mimeType)
    {
        M_mimeType = mimeType;
    }
    /**
     * Decode the remaining bytes in the input stream to create an Image
     * 
     * @param input The input stream containing the image to be decoded
     * @return An image produced by decoding the contents of the input stream.
     */
    public Image decode(InputStream input)
    throws IOException 
    {
        try {
            return ((Image)Jimi.getImage(input,M_mimeType));
        } catch(Exception e) {
            // Any failure, IOException included, becomes this fixed message, and the original
            // cause is not kept.
            throw (new IOException("Could not decode image"));
        }
    }
    /**
     * Get an array of image signatures (also called "magic numbers")
     *
     * @return The array of image signatures
     */
    public byte[][] getSignatures()
    {
        return ((byte[][])null);
    }
}
