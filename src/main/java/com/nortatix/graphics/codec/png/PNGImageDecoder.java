/*
 * Decodes one PNG page through the Image I/O PNG reader, wrapping the caller's stream in a
 * SeekableStream when constructed. Every decode method ends in decodeAsRenderedImage(page). Its
 * first call reads the stream and caches the result, so later calls, the raster ones included,
 * reuse that image.
 */
package com.nortatix.graphics.codec.png;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Decodes a PNG image (one page) with the Image I/O PNG reader.
 */
public class PNGImageDecoder implements ImageDecoder {

    private SeekableStream input;
    private ImageDecodeParam param;
    // Decoded on first request, as the stream can be read only once
    private RenderedImage image;

    public PNGImageDecoder(InputStream input, PNGDecodeParam param) {
        this.input = new SeekableStream(input);
        this.param = param;
    }

    public ImageDecodeParam getParam() {
        return param;
    }

    public void setParam(ImageDecodeParam param) {
        this.param = param;
    }

    public SeekableStream getInputStream() {
        return input;
    }

    public int getNumPages() {
        return 1;
    }

    public Raster decodeAsRaster() throws IOException {
        return decodeAsRaster(0);
    }

    public Raster decodeAsRaster(int page) throws IOException {
        // getData gives the whole image as one Raster.
        return decodeAsRenderedImage(page).getData();
    }

    public RenderedImage decodeAsRenderedImage() throws IOException {
        return decodeAsRenderedImage(0);
    }

    public RenderedImage decodeAsRenderedImage(int page) throws IOException {
        // Only page 0 exists, matching getNumPages; any other page number fails before the stream
        // is touched.
        if (page != 0) {
            throw new IOException("PNGImageDecoder:decodeAsRenderedImage:Illegal page requested:" + page);
        }
        if (image == null) {
            ImageReader reader = (ImageReader)ImageIO.getImageReadersByFormatName("png").next();
            ImageInputStream in = ImageIO.createImageInputStream(input);
            try {
                // Passing true lets the reader seek forward only, so it need not keep stream data
                // it has passed.
                reader.setInput(in, true);
                // Index 0 is the first image in the stream.
                image = reader.read(0);
            } finally {
                reader.dispose();
                in.close(); // leaves the source stream open
            }
        }
        return image;
    }
}
