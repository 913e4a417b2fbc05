package com.nortatix.core;

/**
 * Marker for components intended to be subject to code obfuscation.<br>
 */

public interface Obfuscated {
}
