package com.nortatix.data;

/**
 * Exception thrown when data is invalid.
 * <p>&nbsp;
 */
public class InvalidDataException extends Exception
{

/**
 * Cunstructs an exception without a message.
 * <p>
 * &nbsp;
 */
public InvalidDataException()
{
     super();
}

/**
 * Cunstructs an exception with the given message.
 * <p>
 *
 * @param message the exception message
 */
public InvalidDataException(String message)
{
     // Checked, so every method that throws it must declare it and callers must handle it.
     super(message);
}

}
