/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageDecoder of the Sun JDK 1.2-6
 * (removed in Java 7): decodes a JPEG stream with the javax.imageio JPEG reader.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class JPEGImageDecoder {

    private InputStream src;

    JPEGImageDecoder(InputStream src) {
        this.src = src;
    }

    public BufferedImage decodeAsBufferedImage() throws IOException {
        ImageReader reader = (ImageReader)ImageIO.getImageReadersByFormatName("jpeg").next();
        ImageInputStream in = ImageIO.createImageInputStream(src);
        try {
            reader.setInput(in, true);
            return reader.read(0);
        } finally {
            reader.dispose();
            in.close(); // leaves the source stream open
        }
    }
}
