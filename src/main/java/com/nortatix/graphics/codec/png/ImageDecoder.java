package com.nortatix.graphics.codec.png;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;

/**
 * The interface for decoding an image read from a
 * <B>SeekableStream</B>, either as a <B>Raster</B> of the
 * image pixels or as a <B>RenderedImage</B>, optionally
 * selecting a page.
 */
public interface ImageDecoder {

    public ImageDecodeParam getParam();

    public void setParam(ImageDecodeParam param);

    public SeekableStream getInputStream();

    public int getNumPages() throws IOException;

    /**
     * Each decode method has an overload taking a page index, for sources that report more than
     * one page through getNumPages().
     */
    public Raster decodeAsRaster() throws IOException;

    public Raster decodeAsRaster(int page) throws IOException;

    public RenderedImage decodeAsRenderedImage() throws IOException;

    public RenderedImage decodeAsRenderedImage(int page) throws IOException;

}
