package com.nortatix.graphics.codec;

import com.nortatix.core.Strings;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * The ImageIODecoder class decodes an image using an Image I/O
 * ImageReader.
 */
public final class ImageIODecoder implements ImageDecoder 
{
    private ImageReader reader;

    /**
     * Construct the decoder without an ImageReader
     */
    public ImageIODecoder()
    {
        reader = null;
    }
    /**
     * Construct the decoder for the specified ImageReader
     */
    public ImageIODecoder(Object reader) throws InstantiationException
    {
        // Accepts null as well as an ImageReader. With null, decode fails until setReader supplies
        // a reader.
        if(reader == null || reader instanceof ImageReader) {
            this.reader = (ImageReader)reader;
        } else {
            throw (new InstantiationException(new StringBuffer()
                .append("ImageReader ")
                .append(reader)
                .append(" is not an instance of ")
                .append("javax.imageio.ImageReader")
                .toString()
            ));
        }
    }
    /**
     * Set the reader to use during the decoding process.
     */
    public void setReader(ImageReader reader)
    {
        this.reader = reader;
    }
    /**
     * Read the input stream and decode it as an image.
     *
     * @param input The input stream, must be supplied
     * @return An image produced by decoding the contents of the input stream.
     * @exception IOException If any problem occurs during the decoding process.
     */
    public Image decode(InputStream input)
    throws IOException
    {
    	if(reader == null) {
            throw (new IOException("ImageReader is null"));
    	}

        try {
            ImageInputStream inputStream = ImageIO.createImageInputStream(input);
            BufferedImage image;
            // setInput and read share the reader's lock, so concurrent decodes using one reader
            // cannot swap each other's input. Only image 0 is read, and seekForwardOnly lets the
            // reader discard earlier data.
            try {
                synchronized(reader) {
                	reader.setInput(inputStream,true);
                    image = reader.read(0);
                }
            } finally {
                if(inputStream != null) {
                    inputStream.close();
                }
            }
            return (image);
        } catch(Exception e) {
            // Every failure, IOException included, is rethrown as a new IOException carrying its
            // text.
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
