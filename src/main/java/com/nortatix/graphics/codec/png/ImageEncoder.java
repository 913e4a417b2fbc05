package com.nortatix.graphics.codec.png;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The interface for encoding an image, given either as a
 * 'Raster' with its 'ColorModel' or as a 'RenderedImage',
 * to an output stream.
 */
public interface ImageEncoder {

    public ImageEncodeParam getParam();

    public void setParam(ImageEncodeParam param);

    public OutputStream getOutputStream();

    /**
     * A Raster carries no colour interpretation, so its ColorModel is passed with it; a
     * RenderedImage supplies its own.
     */
    public void encode(Raster ras, ColorModel cm) throws IOException;

    public void encode(RenderedImage im) throws IOException;
}
