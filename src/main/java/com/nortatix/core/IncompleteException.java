package com.nortatix.core;

/**
 * Some component of the system did not fulfil all of its obligations.
 */

public class IncompleteException
extends Exception {

  /**
   * Checked, so callers must catch or declare it; it carries only a message.
   */
  public IncompleteException(String message) {
    super(message);
  }
}
