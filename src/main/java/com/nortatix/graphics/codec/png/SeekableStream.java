package com.nortatix.graphics.codec.png;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * The stream an <code>ImageDecoder</code> reads its image from. It passes
 * reads on to the wrapped stream; the PNG decoder reads front to back and
 * needs no seeking.
 */
public class SeekableStream extends FilterInputStream {

    public SeekableStream(InputStream in) {
        super(in);
    }
}
