package com.nortatix.graphics;

import com.nortatix.core.Annotated;

import java.awt.Shape;

/** A marker interface for annotated shapes.  Annotated shapes have an annotation attached.
*/
public interface AnnotatedShape
extends Annotated, Shape
{
}
