package com.nortatix.data;

import com.nortatix.core.Strings;

/**
 * SimpleNumberValue defines a simple number data. Value has an associated type,
 * which is optional (ie may be null).
 *
 * @see DoubleData
 */
public abstract class SimpleNumberValue extends Number implements NumberValue
{
  /**
   * Stores type associated with this value (may be null).
   */
  protected NumberType
    M_type;

  /**
   * Stores this data actual value.
   */
  protected Number
    M_value;

  /**
   * Protected constructor used to instanciate sub classes.
   * If deep, type is duplicated.
   */
  protected SimpleNumberValue(SimpleNumberValue snv, boolean deep)
  {
    if (snv != null)
    {
      // The value reference is shared in both cases; only the type is duplicated, and only when
      // deep.
      M_type = (snv.M_type != null && deep) ? (NumberType)snv.M_type.dup() : snv.M_type;
      M_value = snv.M_value;
    }
  }

  /**
   * Protected constructor used to instanciate sub classes.
   */
  protected SimpleNumberValue(NumberType type)
  { M_type = type; }

  /**
   * Protected constructor used to instanciate sub classes.
   */
  protected SimpleNumberValue(NumberType type, Number value)
  {
    M_type = type;
    M_value = value;
  }

  /**
   * Returns -1, 0, or 1 as this SimpleNumberValue is numerically less than,
   * equal to, or greater than parameter (must be a Number).
   * NaN values are ordered before numbers.
   */
  public int compareTo(Object o)
  {
    // A non-Number argument throws ClassCastException. A null or failing value on either side
    // counts as NaN.
    java.lang.Number
      value = (java.lang.Number)o;

    double
      v1, v2;

    try { v1 = M_value.doubleValue(); }
    catch (Throwable t) { v1 = Double.NaN; }

    try { v2 = value.doubleValue(); }
    catch (Throwable t) { v2 = Double.NaN; }

    // NaN sorts before every number and equal to NaN, so every pair gets a consistent order.
    if (Double.isNaN(v1)) return Double.isNaN(v2) ? 0 : -1;
    if (Double.isNaN(v2)) return 1;

    // Uses the raw stored value, not the type-adjusted doubleValue() that equals() uses.
    return (v1 < v2) ? -1 : (v1 > v2) ? 1 : 0;
  }

  /**
   * Returns the associated type or NULL if not set.
   */
  public Type getType()
  throws InvalidDataException
  { return (Type)M_type; }

  /**
   * Returns true iff value is null or NaN.
   */
  public boolean isNull()
  { try { return M_value == null || Double.isNaN(M_value.doubleValue()); } catch (Throwable e) { return true; } }

  /**
   * Returns the value of this number.
   */
  public Number numberValue()
  { return M_value; }

  /**
   * Computes the absolute value of this value.
   *
   * @return A new (identical) value.
   * @throws InvalidDataException If value is invalid (no parent type set, or value is not in the type's domain).
   */
  public abstract DataValue abs()
  throws InvalidDataException;

  /**
   * Sums associated value and given parameter.
   *
   * @return A new value of same type, perhaps with less precision.
   * @throws InvalidDataException If value is invalid (no parent type set, parameter of unexpected class, or resulting value is not in the type's domain).
   */
  public DataValue add(DataValue value)
  throws InvalidDataException
  {
    try
    {
      // A null operand yields an unchanged copy of this value.
      if (Type.isNull(value)) return (DataValue)this.dup();

      // The result is always a DoubleData, whatever the concrete class of this value. A type that
      // is not a SimpleNumberType fails the cast and is reported as InvalidDataException.
      return new DoubleData(
        (SimpleNumberType)getType(),
        doubleValue()+((Number)value).doubleValue());
    }
    catch (Exception e)
    {
      throw new InvalidDataException("SimpleNumberValue:add:Unable to add '"+
				     value+"' to '"+this+"':"+e.getMessage());
    }
  }

  /**
   * Computes the ceil of this value.
   *
   * @param  precision Value of type NumberValue.
   * @return A new value of same type, perhaps with less precision.
   * @throws InvalidDataException If value is invalid (no parent type set, or value is not in the type's domain).
   */
  public DataValue ceil(DataValue precision)
  throws InvalidDataException
  {
    if (isNull()) return (DataValue)this.dup();

    // Rounds up to a multiple of the precision: 17 with precision 5 gives ceil(3.4)*5 = 20.
    double value = ((SimpleNumberValue)precision).doubleValue();

    return new DoubleData(
      (NumberType)getType(),
      Math.ceil(doubleValue()/value)*value);
  }

  /**
   * Deinterpolates associated value with respect to given range [min,max].
   *
   * @param  min     Minimum range value (ie de-interpolate to (t-min)/(max-min)).
   * @param  max     Maximum range value.
   * @return         Deinterpolated value.
   * @throws InvalidDataException If value is invalid (no parent type set, parameters of unexpected class, or resulting value is not in the type's domain).
   */
  public double deinterpolate(DataValue min, DataValue max)
  throws InvalidDataException
  {
    // A null value yields NaN instead of an exception. Example: 15 in range [10,20] gives 0.5.
    // Equal bounds give Infinity or NaN from the double division.
    if (M_value == null) return Double.NaN;

    try
    {
      double thsValue = doubleValue();
      double minValue = ((SimpleNumberValue)min).doubleValue();
      double maxValue = ((SimpleNumberValue)max).doubleValue();

      return (thsValue-minValue)/(maxValue-minValue);
    }
    catch (Exception e)
    {
      throw new InvalidDataException(
	"SimpleNumberValue:deinterpolate:Deinterpolation of '"+this+"' with respect "+
	"to range ["+min+","+max+"] failed:"+Strings.toString(e));
    }
  }

  /**
   * Divides associated value and given parameter.
   * Result will be a double type value. So no precision is lost in the operation.
   *
   * @return A new value of same type, perhaps with less precision.
   * @throws InvalidDataException If value is invalid (no parent type set, parameter of unexpected class, or resulting value is not in the type's domain).
   */
  public DataValue div(DataValue value)
  throws InvalidDataException
  {
    try
    {
      if (Type.isNull(value)) return (DataValue)this.dup();

      // Double division by zero gives Infinity or NaN, not an exception.
      return new DoubleData(
        (SimpleNumberType)getType(),
        doubleValue()/((Number)value).doubleValue());
    }
    catch (Exception e)
    {
      throw new InvalidDataException("SimpleNumberValue:div:'Unable to divide '"+
                                     this+"' with '"+value+"':"+e.getMessage());
    }
  }

  /**
   * Computes the floor of this value.
   *
   * @param  precision Value of type NumberValue.
   * @return A new value of same type, perhaps with less precision.
   * @throws InvalidDataException If value is invalid (no parent type set, or value is not in the type's domain).
   */
  public DataValue floor(DataValue precision)
  throws InvalidDataException
  {
    if (isNull()) return (DataValue)this.dup();

    // Rounds down to a multiple of the precision: 17 with precision 5 gives 15.
    double value = ((SimpleNumberValue)precision).doubleValue();

    return new DoubleData(
      (NumberType)getType(),
      Math.floor(doubleValue()/value)*value);
  }

  /**
   * Returns the format for values.
   *
   * @return Null by default.
   */
  public String getFormat()
  { return null; }

  /**
   * Interpolates associated value with respect to given range.
   *
   * @param  t       Deinterpolated value.
   * @param  max     Maximum range value.
   * @return         Interpolated value of same type, perhaps with less precision.
   * @throws InvalidDataException If value is invalid (no parent type set, parameter of unexpected class, or resulting value is not in the type's domain).
   */
  public DataValue interpolate(double t, DataValue max)
  throws InvalidDataException
  {
    try
    {
      double minValue = doubleValue();
      double maxValue = ((SimpleNumberValue)max).doubleValue();

      // Inverse of deinterpolate: t 0.5 from 10 to 20 gives 15.
      return new DoubleData(
        (NumberType)getType(),
        minValue+t*(maxValue-minValue));
    }
    catch (Exception e)
    {
      throw new InvalidDataException(
	"SimpleNumberValue:interpolate:Interpolation of '"+t+"' with respect to range "+
	"["+this+","+max+"] failed:"+Strings.toString(e));
    }
  }

  /**
   * Returns maximum between this value and given one.
   *
   * @throws InvalidDataException If resulting value is invalid (not a number).
   */
  public DataValue max(DataValue value)
  throws InvalidDataException
  {
    double v1, v2;

    try { v1 = M_value.doubleValue(); }
    catch (Throwable t) { v1 = Double.NaN; }

    try { v2 = ((Number)value).doubleValue(); }
    catch (Throwable t) { v2 = Double.NaN; }

    // NaN, null or failing values lose to any number. With both missing, or on a tie, this value
    // is returned.
    if (Double.isNaN(v1)) return Double.isNaN(v2) ? this : value;
    if (Double.isNaN(v2)) return this;

    return (v1 >= v2) ? this : value;
  }

  /**
   * Returns minimum between this value and given one.
   *
   * @throws InvalidDataException If resulting value is invalid (not a number).
   */
  public DataValue min(DataValue value)
  throws InvalidDataException
  {
    double v1, v2;

    try { v1 = M_value.doubleValue(); }
    catch (Throwable t) { v1 = Double.NaN; }

    try { v2 = ((Number)value).doubleValue(); }
    catch (Throwable t) { v2 = Double.NaN; }

    if (Double.isNaN(v1)) return Double.isNaN(v2) ? this : value;
    if (Double.isNaN(v2)) return this;

    return (v1 <= v2) ? this : value;
  }

  /**
   * Multiplies associated value with given parameter.
   *
   * @return A new value of same type, perhaps with less precision.
   * @throws InvalidDataException If value is invalid (no parent type set, parameter of unexpected class, or resulting value is not in the type's domain).
   */
  public DataValue mul(DataValue value)
  throws InvalidDataException
  {
    try
    {
      if (Type.isNull(value)) return (DataValue)this.dup();

      return new DoubleData(
        (SimpleNumberType)getType(),
        doubleValue()*((Number)value).doubleValue());
    }
    catch (Exception e)
    {
      throw new InvalidDataException("SimpleNumberValue:mul:'Unable to multiply '"+
                                     this+"' with '"+value+"':"+e.getMessage());
    }
  }

  /**
   * Returns a negated version of this value (ie multiply by -1).
   */
  public abstract DataValue negate()
  throws InvalidDataException;

  /**
   * Substracts parameter from associated value.
   *
   * @return A new value of same type, perhaps with less precision.
   * @throws InvalidDataException If value is invalid (no parent type set, parameter of unexpected class, or resulting value is not in the type's domain).
   */
  public DataValue sub(DataValue value)
  throws InvalidDataException
  {
    try
    {
      if (Type.isNull(value)) return (DataValue)this.dup();

      return new DoubleData(
        (SimpleNumberType)getType(),
        doubleValue()-((SimpleNumberValue)value).doubleValue());
    }
    catch (Exception e)
    {
      throw new InvalidDataException("SimpleNumberValue:sub:'Unable to substract '"+value+
				     "' from '"+this+"':"+e.getMessage());
    }
  }

  /**
   * Returns toString().
   */
  public String toXML()
  { return toString(); }

  /**
   * Computes a round step value (1, 2, 5 or 10 times a power of 10,
   * or its fractions 1/2 and 1/5) for the distance to targetValue, using
   * supplied maximal number of steps.
   *
   * @throws InvalidDataException If value is invalid (not a number).
   */
  public DataValue unit(DataValue targetValue, double maxSteps)
  throws InvalidDataException
  {
    double dif;

    // With no target, or one equal to this value, the step is computed for this value's own
    // magnitude.
    if (targetValue != null && !this.equals(targetValue))
    { dif = ((Number)targetValue).doubleValue()-this.doubleValue(); }
    else dif = Math.abs(this.doubleValue());

    double unit;

    if (dif == 0.0)
    { unit = 1.0; }
    else
    {
      // A step count below 1 falls back to 10.
      if (maxSteps < 1.0) maxSteps = 10;

      double sgn = dif < 0.0 ? -1.0 : 1.0;
      // The 0.1 offset keeps an exact power of ten, whose computed logarithm may land a hair
      // either side of an integer, in the lower decade: a distance of 100 starts from 10.
      int pow = (int)Math.floor(Math.log(dif*sgn)/Math.log(10)-0.1);

      unit = Math.pow(10,pow);
      dif = dif*sgn;

      // On the distance's magnitude, the starting step widens to 2, 5 or 10 times itself until
      // maxSteps steps cover the distance, or narrows to a half or a fifth while those still cover
      // it. Example with maxSteps 10: distance 37 starts at 10; 5 still covers it (50 >= 37) but 2
      // does not (20 < 37), so the step is 5. Distance 100 keeps 10.
      if (maxSteps*unit < dif)
      {
	double u = unit*2.0;

	if (maxSteps*u < dif)
	{
	  u = unit*5.0;

	  unit = (maxSteps*u < dif) ? (unit*10.0) : u;
	}
	else unit = u;
      }
      else
      {
	double u = unit/2.0;

	if (maxSteps*u >= dif)
	{
	  double smaller = unit/5.0;

	  unit = (maxSteps*smaller >= dif) ? smaller : u;
	}
      }

      unit = unit*sgn;
    }

    return new DoubleData((NumberType)this.getType(),unit);
  }

  /**
   * Returns this value as a byte (uses property from associated type, if set).
   */
  public byte byteValue()
  {
    byte i = M_value.byteValue();
    // The associated type may adjust every conversion. A null stored value throws
    // NullPointerException here and in the other getters.
    return (M_type != null) ? M_type.byteValue(i) : i;
  }

  /**
   * Returns this value as a double.
   */
  public double doubleValue()
  {
    double d = M_value.doubleValue();
    return (M_type != null) ? M_type.doubleValue(d) : d;
  }

  /**
   * Returns this value as a float.
   */
  public float floatValue()
  {
    float f = M_value.floatValue();
    return (M_type != null) ? M_type.floatValue(f) : f;
  }

  /**
   * Returns this value as an int.
   */
  public int intValue()
  {
    int i = M_value.intValue();
    return (M_type != null) ? M_type.intValue(i) : i;
  }

  /**
   * Returns this value as a long.
   */
  public long longValue()
  {
    long l = M_value.longValue();
    return (M_type != null) ? M_type.longValue(l) : l;
  }

  /**
   * Returns this value as a short.
   */
  public short shortValue()
  {
    short s = M_value.shortValue();
    return (M_type != null) ? M_type.shortValue(s) : s;
  }

  /**
   * Stores parameter as a short value.
   */
  public void setValue(byte value)
  throws InvalidDataException
  { setValue((short)value); }

  /**
   * Stores parameter as a double value.
   */
  public abstract void setValue(double value)
  throws InvalidDataException;

  /**
   * Stores parameter as a double value.
   */
  public void setValue(float value)
  throws InvalidDataException
  { setValue((double)value); }

  /**
   * Stores parameter as a long value.
   */
  public void setValue(int value)
  throws InvalidDataException
  { setValue((long)value); }

  /**
   * Stores parameter as a Number value (should be normalized/converted by concrete class).
   */
  public abstract void setValue(Number value)
  throws InvalidDataException;

  /**
   * Sets this value from given parameter.
   */
  public abstract void setValue(long value)
  throws InvalidDataException;

  /**
   * Stores parameter as an int value.
   */
  public void setValue(short value)
  throws InvalidDataException
  { setValue((int)value); }

  /**
   * Returns true iff given object is a Number with the same double value.
   */
  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || !(o instanceof Number)) return false;

    Number data = (Number)o;

    // Types are not compared: any Number whose doubleValue matches this value's type-adjusted
    // doubleValue() counts as equal. NaN is only equal to the same instance.
    return this.doubleValue() == data.doubleValue();
  }

  /**
   * Returns integer value of this object, for hashcode.
   */
  public int hashCode()
  { return intValue(); }

  /**
   * Returns this value as a string.
   */
  public String toString()
  {
    // Null and NaN values print as "", and so does a value the type cannot format.
    if (isNull()) return "";

    if (M_type == null) return M_value.toString();

    try
    { return M_type.stringValue(M_value); }
    catch (InvalidDataException e)
    { return ""; }
  }

  /**
   * Returns a suited format for a double value, according to the magnitude
   * of its absolute value: scientific format with decimals for very small
   * values, a format with as many decimals as leading zeros for values
   * below 1, integer format for values up to about 10^6, and scientific
   * format without decimals above. Zero uses the "0.0" format.
   */
  public static String getFormat(double value)
  {
    String format;

    value = Math.abs(value);

    if (value > 0)
    {
      // The cast truncates toward zero, so values between 0.1 and 1 get power 0 and the integer
      // format. Examples: 0.003 gives power -2 and "0.00"; 5e-8 gives power -7 and "0.0###E0";
      // 2500000 gives power 6 and "0E0".
      int power = (int)(Math.log(value)/Math.log(10));

      if (power < -6)
      {
        format = "0.0###E0";
      }
      else if (power < 0)
      {
        format = "0.";
        for (int n = 0; n > power; n--) { format += "0"; }
      }
      else if (power < 6)
      {
        format = "0";
      }
      else
      {
        format = "0E0";
      }
    }
    else
    {
      format = "0.0";
    }

    return format;
  }
}
