package com.nortatix.data;

import java.text.ParsePosition;

/**
 * Integer object with range check.
 */
public class IntegerRangeData extends IntegerData
{

/**
 * Cunstructs the value object.
 * <p>&nbsp;
 *
 * @param type
 */
public IntegerRangeData(IntegerRangeType type)
{
     // Starts at 0, which is set directly without the type's range check.
     super(type);
}

/**
 * Parsing values from strings is not supported.
 *
 * @param vString the string that contains the value
 * @param status
 * @exception InvalidDataException always.
 */
public void setValue(String vString, ParsePosition status)
        throws InvalidDataException
{
     // Always throws, so values cannot be parsed from strings for this class.
     throw new InvalidDataException("IntegerRangeData:setValue:Not implemented yet");
}


}
