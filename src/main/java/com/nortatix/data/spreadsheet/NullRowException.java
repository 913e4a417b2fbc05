/*
 * Exception type under NullDataException for rows; code catching NullDataException also catches
 * this one.
 */
package com.nortatix.data.spreadsheet;

import com.nortatix.data.NullDataException;

/**
 * 
 * NullRowException
 */
public class NullRowException extends NullDataException {
  public NullRowException() { super(); }
  public NullRowException(String message) { super(message); }
} // End of NullRowException.
