package com.nortatix.graphics.codec.png;

import java.io.Serializable;

/**
 * An interface which is implemented by classes which wish to
 * serve as objects for setting and retrieving parameters to be
 * used by an <code>ImageEncoder</code>.
 *
 * @see ImageDecodeParam
 */
public interface ImageEncodeParam extends ImageDecodeParam, Cloneable, Serializable {
}
