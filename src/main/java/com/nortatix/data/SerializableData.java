package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.io.Serializable;

/**
 * SerializableData defines a piece of data which can be duplicated and
 * serialized.
 */
public interface SerializableData extends Data, Dupable, Serializable
{
  /**
   * Returns the property signaling whether data is NULL.
   */
  public boolean isNull();
}
