/*
 * Stand-in for com.sun.image.codec.jpeg.JPEGEncodeParam of the Sun JDK 1.2-6
 * (removed in Java 7): only the quality setting this project uses.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

    float quality = 0.75f;

    JPEGEncodeParam() {
    }

    /** Quality from 0 (smallest) to 1 (best); baseline output is what Image I/O writes anyway. */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }
}
