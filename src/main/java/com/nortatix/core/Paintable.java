package com.nortatix.core;

import java.awt.Graphics2D;

/**
  * Support for drawn images.
  */

public
interface Paintable {

  /**
   * Draws onto the caller's Graphics2D and returns nothing.
   */
  public void paint(Graphics2D graphics);
  }
