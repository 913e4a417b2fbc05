package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.text.ParsePosition;

/**	Number types give access to number specific behavior.
*/

public
interface NumberType extends Dupable
{

	/**	Convert the String value to a byte value.
	*/
	byte	byteValue(String s, ParsePosition pp)
	throws InvalidDataException;

	/**	Convert the String value to a double value.
	*/
	double	doubleValue(String s, ParsePosition pp)
	throws InvalidDataException;

	/**	Convert the String value to a float value.
	*/
	float	floatValue(String s, ParsePosition pp)
	throws InvalidDataException;

	/**	Convert the String value to an int value.
	*/
	int	intValue(String s, ParsePosition pp)
	throws InvalidDataException;

	/**	Convert the String value to a long value.
	*/
	long	longValue(String s, ParsePosition pp)
	throws InvalidDataException;

	/**	Convert the String value to a Number value.
	*/
	Number	numberValue(String s, ParsePosition pp)
	throws InvalidDataException;

	/**	Convert the String value to a short value.
	*/
	short	shortValue(String s, ParsePosition pp)
	throws InvalidDataException;

	/**	Convert the byte value to a String value.
	*/
	String	stringValue(byte o)
	throws InvalidDataException;

	/**	Convert the double value to a String value.
	*/
	String	stringValue(double o)
	throws InvalidDataException;

	/**	Convert the float value to a String value.
	*/
	String	stringValue(float o)
	throws InvalidDataException;

	/**	Convert the int value to a String value.
	*/
	String	stringValue(int o)
	throws InvalidDataException;

	/**	Convert the long value to a String value.
	*/
	String	stringValue(long o)
	throws InvalidDataException;

	/**	Convert the short value to a String value.
	*/
	String	stringValue(short o)
	throws InvalidDataException;

	/**	Convert the Number value to a String value.
	*/
	String	stringValue(Number o)
	throws InvalidDataException;

	// Semantic conversions.

	/**	Semantic conversion of a byte value.
	*/
	byte	byteValue(byte b);

	/**	Semantic conversion of a double value.
	*/
	double	doubleValue(double d);

	/**	Semantic conversion of a float value.
	*/
	float	floatValue(float f);

	/**	Semantic conversion of an int value.
	*/
	int	intValue(int i);

	/**	Semantic conversion of a long value.
	*/
	long	longValue(long l);

	/**	Semantic conversion of a short value.
	*/
	short	shortValue(short s);
}
