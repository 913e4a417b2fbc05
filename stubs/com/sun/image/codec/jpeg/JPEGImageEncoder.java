/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGImageEncoder of the Sun JDK 1.2-6
 * (removed in Java 7): writes a JPEG with the javax.imageio JPEG writer at the
 * quality of its JPEGEncodeParam.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {

    private OutputStream dest;
    private JPEGEncodeParam param;

    JPEGImageEncoder(OutputStream dest, JPEGEncodeParam param) {
        this.dest = dest;
        this.param = param;
    }

    public void encode(BufferedImage bi) throws IOException {
        ImageWriter writer = (ImageWriter)ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageOutputStream out = ImageIO.createImageOutputStream(dest);
        try {
            ImageWriteParam iwp = writer.getDefaultWriteParam();
            iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            iwp.setCompressionQuality(param.quality);
            writer.setOutput(out);
            writer.write(null, new IIOImage(bi, null, null), iwp);
        } finally {
            writer.dispose();
            out.close(); // flushes to dest and leaves dest open
        }
    }
}
