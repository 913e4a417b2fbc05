/*
 * Wraps a BigDecimal held in M_value, together with its number type, and implements the
 * arithmetic, rounding and interpolation operations on it. Each operation reads its own type
 * through getType, decodes the other operand with BigDecimalType.decode and builds a new
 * BigDecimalData of the same type rather than changing this one. A null input often yields a copy
 * of this value. Any failure inside an operation, such as a division by zero or a null M_value, is
 * rethrown as InvalidDataException naming both operands.
 */
package com.nortatix.data;

import com.nortatix.core.Dupable;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.ParsePosition;

public class BigDecimalData extends SimpleNumberValue implements Dupable {


   /**
    * Extra decimal places added to the scale of the division in deinterpolate, so the quotient
    * keeps about this many digits beyond its operands.
    */
   public static final int PRECISION = 10;

   public BigDecimalData() {
      // The int 0 widens to double, so this goes through the (NumberType, double) constructor and
      // starts at zero with the default type.
      this(BigDecimalType.DEFAULT,0);
   }

   public BigDecimalData(BigDecimalData v) {
      super(v,false);
   }

   public BigDecimalData(BigDecimalData v, boolean dup) {
      super(v,dup);
   }

   public BigDecimalData(Number n) {
      super(BigDecimalType.DEFAULT, n);
   }

   public BigDecimalData(double d) {
      this(BigDecimalType.DEFAULT, d);
   }

   public BigDecimalData(NumberType t) {
     this(t ,(double)0);
   }

   public BigDecimalData(NumberType t, Number n) {
      super(t, n);
   }

   public BigDecimalData(NumberType t, double d) {
      // new BigDecimal(double) keeps the exact binary value, so 0.1 becomes
      // 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
      super(t, new BigDecimal(d));
   }

   public BigDecimalData(BigDecimalType t, String s, ParsePosition p) throws InvalidDataException {
      super(t);

      // important that this occur after super as it is virtual...
      setValue(s,p);
   }

   public DataValue abs() throws InvalidDataException {
      if (isNull()) {
         // A null value is returned as a copy rather than raising an error; ceil, floor and negate
         // do the same.
         return (DataValue)dup();
      }

      DataValue v = null;
      try {
         BigDecimalType t = (BigDecimalType)getType();
         BigDecimal o = (BigDecimal)M_value;
         v = new BigDecimalData(t, o.abs());
      } catch (Exception e) {
         throw new InvalidDataException("BigDecimalData:abs:'" + 
             "Unable to take absolute value from '" + this + "':" + e.getMessage());
      }

      return v;
   }

   public DataValue add(DataValue b) throws InvalidDataException {

      DataValue v = null;
      try {
         // A null operand leaves the sum equal to this value, returned as a copy; sub does the
         // same.
         if (Type.isNull(b)) {
            return (DataValue)dup();
         }

         BigDecimalType t = (BigDecimalType)getType();
         BigDecimal o = (BigDecimal)M_value;
         // b is cast to Number and decoded by this type, which unwraps another SimpleNumberValue's
         // M_value; the result keeps this value's type, not b's.
         v = new BigDecimalData(t, o.add(t.decode((Number)b)));
      } catch (Exception e) {
         throw new InvalidDataException("BigDecimalData:add:'" + 
             "Unable to add '" + b + "' to '" + this + "':" + e.getMessage());
      }

      return v;
   }

   public DataValue ceil(DataValue r) throws InvalidDataException {
      if (isNull()) {
         return (DataValue)dup();
      }

      DataValue v = null;
      try {
         BigDecimalType t = (BigDecimalType)getType();
         BigDecimal a = (BigDecimal)M_value; 
         BigDecimal b = t.decode((Number)r);
         // Dividing to scale 0 with ceiling rounding and multiplying back gives the nearest
         // multiple of r at or above this value: 17 with r=5 gives 3.4, then 4, then 20. An r of
         // zero makes divide throw.
         BigDecimal d = a.divide(b,0,BigDecimal.ROUND_CEILING);
         v = new BigDecimalData(t,d.multiply(b));
      } catch (Exception e) {
         throw new InvalidDataException("BigDecimalData:ceil:'" + 
             "Unable to round '" + this + "' up to precision '" + r + "':" + e.getMessage());
      }

      return v;
   }

   public double deinterpolate(DataValue minv, DataValue maxv) throws InvalidDataException {
      try {
         BigDecimalType t = (BigDecimalType)getType();
         BigDecimal v = (BigDecimal)M_value;
         BigDecimal min = t.decode((Number)minv);
         BigDecimal max = t.decode((Number)maxv);

         // if min and max are equal, we have a singularity as the
         // deinterpolation reduces to 0/0...
         if (min.compareTo(max) == 0) {
            return Double.NaN;
         }

         // xi = (x - xmin) / (xmax - xmin)
         BigDecimal a = v.subtract(min);
         BigDecimal b = max.subtract(min);

         // scale should equal sum of terms plus required
         // precision according to PRECISION...
         int p = a.scale() + b.scale() + PRECISION;

         // Example: v=5, min=0, max=10 gives a=5 and b=10 at scale 0+0+10=10, so c is 0.5000000000
         // and 0.5 is returned; values outside the range give results below 0 or above 1.
         BigDecimal c = a.divide(b,p,BigDecimal.ROUND_HALF_UP);

         return c.doubleValue();
      } catch (Exception e) {
         throw new InvalidDataException("BigDecimalData:deinterpolate:" + 
             "Deinterpolation of '" + this + "' with respect to range [" + 
             minv + "," + maxv + "] failed:" + e.getMessage());
      }
   }

   public DataValue floor(DataValue r) throws InvalidDataException {
      if (isNull()) {
         return (DataValue)dup();
      }

      DataValue v = null;
      try {
         BigDecimalType t = (BigDecimalType)getType();
         BigDecimal a = (BigDecimal)M_value;
         BigDecimal b = (BigDecimal)t.decode((Number)r);
         // Same as ceil but rounding toward negative infinity: 17 with r=5 gives 3, then 15; -17
         // gives -4, then -20.
         BigDecimal d = a.divide(b,0,BigDecimal.ROUND_FLOOR);
         v = new BigDecimalData(t,d.multiply(b));
      } catch (Exception e) {
         throw new InvalidDataException("BigDecimalData:floor:'" + 
             "Unable to round '" + this + "' down to precision '" + r + "':" + e.getMessage());
      }

      return v;
   }

   public DataValue interpolate(double val, DataValue maxv) throws InvalidDataException {
      try {
         BigDecimalType t = (BigDecimalType)getType();
         BigDecimal min = (BigDecimal)M_value;
         BigDecimal max = (BigDecimal)t.decode((Number)maxv);

         // x = (xmax - xmin) * xi + xmin
         BigDecimal diff = max.subtract(min);
         // val enters with its exact binary expansion, so a val like 0.1 adds many digits to the
         // result; 0.5 is exact, so min 10, max 20 and val 0.5 give 10 plus 5.0, that is 15.0.
         BigDecimal valb = new BigDecimal(val);
         BigDecimal inter = valb.multiply(diff);

         BigDecimal r = min.add(inter);
         DataValue v = new BigDecimalData(t,r);

         return v;
      } catch (Exception e) {
         throw new InvalidDataException("BigDecimalData:interpolate:" + 
             "Interpolation of '" + val + "' with respect to range [" + 
             this + "," + maxv + "] failed:" + e.getMessage());
      }
   }

   public DataValue negate() throws InvalidDataException {
      if (isNull()) {
         return (DataValue)dup();
      }

      DataValue v = null;

      try {
         BigDecimalType t = (BigDecimalType)getType();
         BigDecimal a = (BigDecimal)M_value;
         v = new BigDecimalData(t, a.negate());
      } catch (Exception e) {
         throw new InvalidDataException("BigDecimalData:negate:'" + 
             "Unable to negate '" + this + "':" + e.getMessage());
      }

      return v;
   }
   public void setValue(String s, ParsePosition p) throws InvalidDataException {
      // Parses from the position's index through the end of the string; an empty remainder leaves
      // M_value null.
      M_value = ((BigDecimalType)M_type).decode(s,p);
   }

   public DataValue sub(DataValue b) throws InvalidDataException {
      DataValue v = null;

      try {
         if (Type.isNull(b)) {
            return (DataValue)dup();
         }

         BigDecimalType t = (BigDecimalType)getType();
         BigDecimal o = (BigDecimal)M_value;
         v = new BigDecimalData(t, o.subtract(t.decode((Number)b)));
      } catch (Exception e) {
         throw new InvalidDataException("BigDecimalData:sub:'" + 
             "Unable to subtract '" + b + "' from '" + this + "':" + e.getMessage());
      }

      return v;
   }

   public void toStatement(PreparedStatement statement, int p) throws SQLException {
      // A null M_value is passed on to setBigDecimal as it is.
      statement.setBigDecimal(p,(BigDecimal)M_value);
   }

   public DataValue unit(DataValue t, double steps) throws InvalidDataException {
      BigDecimal sz = null;
      try {
         BigDecimalType type = (BigDecimalType)getType();
         BigDecimal a = (BigDecimal)M_value;
         BigDecimal b = t != null 
            ?  type.decode((Number)t)
            : a;

         // When t is null or equals this value, the distance is this value itself, so only its
         // scale matters; equals also compares scale, so 2.0 and 2.00 count as different and give
         // a distance of 0.00.
         BigDecimal dis = a.equals(b) ? a : b.subtract(a);
         // An unscaled 1 at scale s-1 is 10^(1-s): from 1.25 to 1.50 the distance 0.25 has scale
         // 2, so the unit is 0.1; a distance of scale 0 such as 3 gives 1E+1, that is 10.
         sz = new BigDecimal(BigInteger.valueOf(1), dis.scale() - 1);

         return new BigDecimalData(type, sz);
      } catch (Exception e) {
         throw new InvalidDataException("BigDecimalData:unit:'" + 
             "Unable to resolve unit step between '" + this + "' and '" + t + "':" + e.getMessage());
      }
   }

   public Dupable dup() {
      return new BigDecimalData(this);
   }

   public void setValue(double value) throws InvalidDataException {
      M_value = new BigDecimal(value);
   }

   public void setValue(long value) throws InvalidDataException {
      // valueOf keeps the long exactly, unlike the double overload above.
      M_value = BigDecimal.valueOf(value);
   }

   public void setValue(Number value) throws InvalidDataException {
      if (value != null) {
         // Every Number, BigDecimal included, goes through doubleValue and the exact-binary
         // constructor, so digits beyond double precision are not kept.
         M_value = new BigDecimal(value.doubleValue());
      } else {
         M_value = null;
      }
   }


}
