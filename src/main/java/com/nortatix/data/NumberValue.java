package com.nortatix.data;

/**	NumberValue gives access to number specific behavior of numeric
	DataValues.
	
@see DataValue
*/

public
interface NumberValue extends DataValue {

	/**	Get the byte equivalent of the internal value.
	*/
	byte	byteValue();

	/**	Get the double equivalent of the internal value.
	*/
	double	doubleValue();

	/**	Get the float equivalent of the internal value.
	*/
	float	floatValue();

	/**	Get the int equivalent of the internal value.
	*/
	int	intValue();

	/**	Get the long equivalent of the internal value.
	*/
	long	longValue();

	/**	Get the Number equivalent of the internal value.
	*/
	Number	numberValue();

	/**	Set the internal value from byte.
	*/
	void	setValue(byte o)
	throws InvalidDataException;

	/**	Set the internal value from double.
	*/
	void	setValue(double o)
	throws InvalidDataException;

	/**	Set the internal value from float.
	*/
	void	setValue(float o)
	throws InvalidDataException;

	/**	Set the internal value from int.
	*/
	void	setValue(int o)
	throws InvalidDataException;

	/**	Set the internal value from long.
	*/
	void	setValue(long o)
	throws InvalidDataException;

	/**	Set the internal value from short.
	*/
	void	setValue(short o)
	throws InvalidDataException;

	/**	Set the internal value from a Number.
	*/
	void	setValue(Number o)
	throws InvalidDataException;

	/**	Get the short equivalent of the internal value.
	*/
	short	shortValue();
}
