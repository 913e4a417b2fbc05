package com.nortatix.graphics.codec.png;

import java.awt.image.RenderedImage;
import java.util.zip.Deflater;

/**
 * Parameters for encoding a PNG image: the deflate compression level and
 * the row filtering level. The colour type follows the image's colour
 * model when the image is encoded.
 */
public class PNGEncodeParam implements ImageEncodeParam {

    private int compressionLevel = Deflater.DEFAULT_COMPRESSION;
    private int filteringLevel = 0;

    /**
     * Returns the default parameters for the image: default compression,
     * no filtering.
     */
    public static PNGEncodeParam getDefaultEncodeParam(RenderedImage im) {
        return new PNGEncodeParam();
    }

    /**
     * Compression level from -1 (deflate default) through 0 (none) to 9 (best).
     */
    public void setCompressionLevel(int level) {
        compressionLevel = level;
    }

    public int getCompressionLevel() {
        return compressionLevel;
    }

    /**
     * Filtering level from 0 to 3: 0 filters no row, 1 picks None or Sub
     * per row, 2 adds Up, 3 tries all five PNG filter types.
     */
    public void setFilteringLevel(int level) {
        filteringLevel = level;
    }

    public int getFilteringLevel() {
        return filteringLevel;
    }
}
