package com.nortatix.graphics.codec.png;

/**
 * Parameters for decoding a PNG image. The decoder has no options, so
 * the default instance is all there is.
 */
public class PNGDecodeParam implements ImageDecodeParam {
}
