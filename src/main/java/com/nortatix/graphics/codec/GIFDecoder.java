package com.nortatix.graphics.codec;

import java.awt.Image;
import java.io.IOException;
import java.io.InputStream;

/**
 * The GIFDecoder class decodes GIF images.
 * The image data is read from the passed InputStream and a Java image
 * is created from it.
 */
public class GIFDecoder implements ImageDecoder 
{
    /**
     * Read the input stream and decode a GIF image
     *
     * @param input The input stream, must be supplied
     * @return An image produced by decoding the contents of the input stream.
     * @exception IOException If any problem occurs during the decoding process.
     */
    public Image decode(InputStream input) throws IOException
    {
        Image image;
        byte[] imageBuffer;

        // A null buffer or null image becomes an IOException, so this method never returns null.
        imageBuffer = CodecFactory.getImageData(input);
        if (imageBuffer == null) {
            throw (new IOException("GIFDecoder:decode: Error in reading InputStream "+input));
        }

        image = CodecFactory.getImage(imageBuffer);
        if (image == null) {
            throw (new IOException("GIFDecoder:decode: Error in decoding image"));
        }

        return (image);
    }
    /**
     * Get an array of image signatures (also called "magic numbers")
     *
     * @return The array of image signatures
     */
    public byte[][] getSignatures()
    {
    	// No signatures are declared. Callers receive null, not an empty array.
    	return ((byte[][])null);
    }
}
