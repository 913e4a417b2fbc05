package com.nortatix.graphics.codec;

import com.nortatix.core.Strings;
import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGImageDecoder;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

/**
 * The JPEGDecoder class decodes a JPEG image.
 */
public class JPEGDecoder implements ImageDecoder 
{
    private JPEGImageDecoder decoder;

    /**
     * Construct the decoder.
     */
    public JPEGDecoder()
    {
        decoder = null;
    }
    /**
     * Read the input stream and decodes it as an image based on the JPEG 
     * standard.
     *
     * @param input The input stream, must be supplied
     * @exception IOException If any problem occurs during the decoding process.
     */
    public Image decode(InputStream input)
    throws IOException
    {
        try {
            // A new codec decoder is created on each call and stored in the field, replacing the
            // previous one.
            decoder = JPEGCodec.createJPEGDecoder(input);
            java.awt.image.BufferedImage image = decoder.decodeAsBufferedImage();
            return (image);
        } catch(IOException ioe) {
            // IOExceptions pass through unchanged, and other exceptions become an IOException with
            // their text.
            throw (ioe);
        } catch(Exception e) {
            throw (new IOException(Strings.toString(e)));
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
