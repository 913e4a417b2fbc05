/*
 * Stand-in for com.sun.jimi.core.Jimi, the static entry point of Sun's Jimi image
 * library. Only the members this project calls (directly or by reflection); the
 * formats and the work are those of javax.imageio, and the typed readers and
 * writers are Image I/O ImageReader and ImageWriter objects.
 */
package com.sun.jimi.core;

import java.awt.Image;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

public class Jimi {

    private Jimi() {
    }

    public static String[] getEncoderTypes() {
        return ImageIO.getWriterMIMETypes();
    }

    public static String[] getDecoderTypes() {
        return ImageIO.getReaderMIMETypes();
    }

    public static ImageWriter createTypedJimiWriter(String mimeType) throws IOException {
        Iterator writers = ImageIO.getImageWritersByMIMEType(mimeType);
        if (!writers.hasNext()) throw new IOException("Jimi:no writer for " + mimeType);
        return (ImageWriter)writers.next();
    }

    public static ImageReader createTypedJimiReader(String mimeType) throws IOException {
        Iterator readers = ImageIO.getImageReadersByMIMEType(mimeType);
        if (!readers.hasNext()) throw new IOException("Jimi:no reader for " + mimeType);
        return (ImageReader)readers.next();
    }

    /** Decodes a stream of any readable format; null when no reader knows it. */
    public static Image getImage(InputStream in) throws IOException {
        return ImageIO.read(in);
    }

    public static Image getImage(InputStream in, String mimeType) throws IOException {
        ImageReader reader = createTypedJimiReader(mimeType);
        ImageInputStream iis = ImageIO.createImageInputStream(in);
        try {
            reader.setInput(iis, true);
            return reader.read(0);
        } finally {
            reader.dispose();
            iis.close();
        }
    }

    /** Encodes the image, which must be a RenderedImage such as a BufferedImage. */
    public static void putImage(String mimeType, Image image, OutputStream out) throws IOException {
        ImageWriter writer = createTypedJimiWriter(mimeType);
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            writer.write((RenderedImage)image);
        } finally {
            writer.dispose();
            ios.close();
        }
    }
}
