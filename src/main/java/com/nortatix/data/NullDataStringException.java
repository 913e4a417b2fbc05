package com.nortatix.data;

/**	NullDataStringException indicates that the String representation was
	null and shouldn't be.

@see InvalidDataException NullDataException
*/

public
class NullDataStringException extends InvalidDataException {

	public NullDataStringException(){}

	public NullDataStringException(String message)
	{
		super(message);
	}

}
