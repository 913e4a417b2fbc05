package com.nortatix.graphics;

import java.io.Serializable;

/** A marker interface for serializable annotated shapes.  Annotated shapes have an annotation attached.
*/
public interface AnnotatedSerializableShape
extends AnnotatedShape, Serializable
{
}
