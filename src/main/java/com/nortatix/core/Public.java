package com.nortatix.core;

/**
 * Marker for components that make up the public interface and are kept out of code obfuscation.<br>
 */

public interface Public {
}
