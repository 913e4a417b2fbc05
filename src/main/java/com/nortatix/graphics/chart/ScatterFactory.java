package com.nortatix.graphics.chart;

import com.nortatix.core.Dupable;

/**
 * This class defines the scatter chart shape factory: a line chart whose points are placed by
 * their position channel. ShapeFactory tests for it when it smooths and stacks lines.
 */
public class ScatterFactory extends LineFactory {


  /**
   * Default constructor.
   */
  public ScatterFactory() {
  }


  /**
   * Copy constructor.
   */
  public ScatterFactory(ScatterFactory factory) {
    super(factory);
  }


  /**
   * Duplicate this shape factory.
   */
  public Dupable dup() {
    return new ScatterFactory(this);
  }
}
