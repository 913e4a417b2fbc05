package com.nortatix.graphics;

import com.nortatix.core.Annotated;

import java.awt.Paint;

/** A marker interface for annotated paints.  Annotated paints have an annotation attached.
*/
public interface AnnotatedPaint
extends Annotated, Paint
{
}
