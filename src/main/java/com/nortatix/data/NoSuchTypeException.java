package com.nortatix.data;

/**	A NoSuchTypeException indicates that the requested data type string
	was not valid.
*/

public
class NoSuchTypeException extends Exception {

	public
	NoSuchTypeException(String message)
	{
		super(message);
	}
}
