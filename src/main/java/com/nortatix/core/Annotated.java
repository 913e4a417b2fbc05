package com.nortatix.core;

import java.util.Properties;

/**
 * Identifies basic properties required by all annotations of markup language
 * elements.  Annotations must be instances of / implement this interface.
 */

public interface Annotated {

  /**
   * Address of the DOM element which this annotation annotates
   */

  public abstract String getAddress();

  /**
   * Text description of the annotated element
   */

  public abstract String getDescription();

  /**
   * Zero-based index of the content channel in which the annotated element
   * appears
   */

  public abstract int getChannelIndex();

  /**
   * Zero-based index of the context to which the annotated element belongs
   */

  public abstract short getContextIndex();

  /**
   * Zero-based index of the annotated element within any collection of
   * elements sharing the same target (e.g. link address).
   */

  public abstract long getElementIndex();

  /**
   * Unique identifying text of the annotation (if any)
   */

  public abstract String getID();

  /**
   * Name / value properties which together provide complete data
   * about the markup language element annotation
   */

  public abstract Properties getProperties();

  /**
   * Value of the named annotation property (if any)
   */

  public abstract String getProperty(String nameRef);

  /**
   * Target of the annotation; i.e. the Internet address (for a link element)
   * or CSS matching pattern (for a class selector) to which the annotation is
   * relevant
   */

  public abstract String getTarget();
}
