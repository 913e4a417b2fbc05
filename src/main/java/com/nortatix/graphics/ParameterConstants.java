package com.nortatix.graphics;

/**
 * Common interface of the parameter classes (fonts, paints, shapes, strokes) that parse and write
 * the dash-separated graphics specifications. Each class declares its own keywords.
 */
public interface ParameterConstants
{
}
