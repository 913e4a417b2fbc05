package com.nortatix.core;

/**
 * Throw when a type is not found.
 */
public class TypeNotFoundException extends NotFoundException
{
  /**
   * Construct with a message.
   * 
   */
  public TypeNotFoundException(String message)
  {
    // Passes only the message on and adds no state.
    super(message);
  } // ()

} // TypeNotFoundException
