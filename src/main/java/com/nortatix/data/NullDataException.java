package com.nortatix.data;

/**	NullDataException indicates that the DataValue was null and
	should not be.

@see InvalidDataException NullDataStringException
*/

public
class NullDataException extends InvalidDataException {

	public NullDataException(){}

	public NullDataException(String message)
	{
		super(message);
	}

}
