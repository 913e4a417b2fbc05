/*
 * Checks the spreadsheet functions by calling evaluate with DataBuffer arguments and joining the
 * result buffer's elements into one string. b builds a numeric argument as a ListDataBuffer of
 * DoubleData, and v wraps one value, such as a period, quartile number, sort option or colour, in
 * a SimpleDataBuffer. Each function is also checked to refuse input that is missing, of the wrong
 * type or of the wrong size, with NullDataException or InvalidDataException. The cumulative and
 * pivot functions carry a result from one call to the next, so their tests reuse one instance and
 * the order of calls matters.
 */
package com.nortatix.data.spreadsheet.function;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.data.*;
import com.nortatix.data.spreadsheet.DataBufferRange;
import com.nortatix.data.spreadsheet.Function;
import com.nortatix.data.stream.*;

import java.util.*;
import org.junit.jupiter.api.Test;

class FunctionsTest {

  /**
   * Wraps each double in DoubleData, so b(1, 2) is a buffer of two elements.
   */
  static DataBuffer b(double... v) throws Exception {
    List l = new ArrayList();
    for (double d : v)
      l.add(new DoubleData(d));
    return new ListDataBuffer(l);
  }

  static DataBuffer v(DataValue d) { return new SimpleDataBuffer(d); }

  /**
   * Reads the result buffer by index and joins the string form of each element with spaces, for
   * example "1.0 2.0 3.0".
   */
  static String eval(Function f, DataBuffer... args) throws Exception {
    DataBuffer r = f.evaluate(args);
    StringJoiner j = new StringJoiner(" ");
    for (int i = 0; i < r.getSize(); i++)
      j.add(String.valueOf(r.getData(i)));
    return j.toString();
  }

  /**
   * Uses the function's simple class name as the failure message, so a failed check shows which
   * function accepted the input.
   */
  static void refused(Class<? extends Exception> c, Function f, DataBuffer... args) {
    assertThrows(c, () -> f.evaluate(args), f.getClass().getSimpleName());
  }

  @Test
  void aggregates() throws Exception {
    // Sum adds up the elements of all its argument buffers: 1 + 2 + 3 = 6.
    assertEquals("6.0", eval(new Sum(), b(1, 2), b(3)));
    assertEquals("4.0", eval(new Average(), b(2, 4, 6)));
    assertEquals("24.0", eval(new Product(), b(2, 3, 4)));
    assertEquals("1.0", eval(new Minimum(), b(3, 1, 2)));
    assertEquals("3.0", eval(new Maximum(), b(3, 1, 2)));
    assertEquals("2.0", eval(new Median(), b(4, 1, 3, 2)));
    // Variance divides by n - 1: the squared deviations from the mean 2 add up to 2, and 2 / 2 =
    // 1.0.
    assertEquals("1.0", eval(new Variance(), b(1, 2, 3)));
    // The eight values have mean 5 and squared deviations adding up to 32; dividing by n - 1 = 7
    // and taking the root gives about 2.138.
    assertEquals(2.138, Double.parseDouble(eval(new StandardDeviation(), b(2, 4, 4, 4, 5, 5, 7, 9))), 1e-3);
    assertEquals("3.0", eval(new Quartile(), b(1, 2, 3, 4, 5, 6, 7, 8), v(new IntegerData(1))));
    assertEquals("2.5", eval(new Quartile(), b(4, 3, 2, 1), v(new IntegerData(2))));

    TupleType tt = new TupleType("t", null, new DoubleType("value", "a", null), new DoubleType("value", "b", null));
    TupleData t1 = new TupleData(tt), t2 = new TupleData(tt);
    t1.setValue(0, "1"); t1.setValue(1, "2"); t2.setValue(0, "3"); t2.setValue(1, "4");
    // RowSum gives one sum for each tuple, 1 + 2 and 3 + 4, while Sum below adds every member of
    // every tuple to get 10.
    assertEquals("3.0 7.0", eval(new RowSum(), new ListDataBuffer(new ArrayList(List.of(t1.dup(), t2.dup())))));
    assertEquals("10.0", eval(new Sum(), new ListDataBuffer(new ArrayList(List.of(t1.dup(), t2.dup())))));
    // On plain numbers ColumnSum gives the same total as Sum.
    assertEquals("6.0", eval(new ColumnSum(), b(1, 2, 3)));

    // The same instance is used for both calls because the total carries over: 2, then 2 + 3 = 5.
    CumulativeSum cs = new CumulativeSum();
    assertEquals("2.0", eval(cs, b(2)));
    assertEquals("5.0", eval(cs, b(3)));
    CumulativeCount cc = new CumulativeCount();
    // Three elements are counted, and this first result prints as an integer, "3".
    assertEquals("3", eval(cc, b(1, 2, 3)));
    // With no arguments the running count comes back unchanged, now printed as a double; the next
    // call adds two more to reach 5.0.
    assertEquals("3.0", eval(cc));
    assertEquals("5.0", eval(cc, b(1, 1)));

    // Each of these functions throws NullDataException when it gets no arguments.
    for (Function f : new Function[] {new Sum(), new Average(), new ColumnSum(), new Product(), new Minimum(), new Maximum(), new Median(), new Variance()})
      refused(NullDataException.class, f);
    // Variance refuses a buffer that holds only one value.
    refused(InvalidDataException.class, new Variance(), b(1));
    // Quartile number 4 and a text quartile number are refused as invalid, while the two-value
    // buffer below raises NullDataException.
    refused(InvalidDataException.class, new Quartile(), b(1, 2, 3), v(new IntegerData(4)));
    refused(InvalidDataException.class, new Quartile(), b(1, 2, 3), v(new TextData("x")));
    refused(NullDataException.class, new Quartile(), b(1, 2), v(new IntegerData(1)));
  }

  @Test
  void elementFunctions() throws Exception {
    // Power reads the base and the exponent from one two-element buffer: 2 to the power 10 is
    // 1024.
    assertEquals("1024.0", eval(new Power(), b(2, 10)));
    assertEquals("3.0", eval(new SquareRoot(), b(9)));
    // Range joins the elements of every argument buffer, in order.
    assertEquals("1.0 2.0 3.0", eval(new Range(), b(1, 2), b(3)));
    assertEquals("3.0 2.0 1.0", eval(new Reverse(), b(1, 2, 3)));
    assertEquals("1.0 2.0 3.0", eval(new Sort(), b(3, 1, 2)));
    TupleType tt = new TupleType("t", null, new DoubleType("value", "a", null), new DoubleType("value", "b", null));
    TupleData t1 = new TupleData(tt), t2 = new TupleData(tt);
    t1.setValue(0, "1"); t1.setValue(1, "2"); t2.setValue(0, "3"); t2.setValue(1, "4");
    DataBuffer tuples = new ListDataBuffer(new ArrayList(List.of(t1, t2)));
    // With the integer 1 and true as options, the tuples come out largest first.
    assertEquals("(3.0,4.0) (1.0,2.0)", eval(new Sort(), tuples, v(new IntegerData(1)), v(new BooleanData(true))));
    // Sorting the reversed buffer on member "a" brings back the ascending order.
    assertEquals("(1.0,2.0) (3.0,4.0)", eval(new Sort(), new Reverse().evaluate(new DataBuffer[] {tuples}), v(new TextData("a"))));
    // Null returns as many null elements as the integer asks for.
    assertEquals("null null null", eval(new Null(), v(new IntegerData(3))));
    // Each element of the first buffer is compared with the element at the same position in the
    // second: white where the first is lower (1 < 2), and black where it is higher or equal (5 >
    // 4, 3 = 3).
    assertEquals("white black black", eval(new CandlestickColor(), b(1, 5, 3), b(2, 4, 3)));
    // Two text buffers take the place of white and black.
    assertEquals("green red", eval(new CandlestickColor(), b(1, 5), b(2, 4), v(new TextData("green")), v(new TextData("red"))));

    // Power needs exactly two numeric elements, so three elements or a text base are refused.
    refused(InvalidDataException.class, new Power(), b(1, 2, 3));
    refused(InvalidDataException.class, new Power(), v(new TextData("a")), b(1));
    refused(InvalidDataException.class, new SquareRoot(), b(9, 4));
    refused(NullDataException.class, new SquareRoot());
    refused(NullDataException.class, new Range());
    // A null buffer is refused as invalid, not with NullDataException.
    refused(InvalidDataException.class, new Reverse(), (DataBuffer)null);
    refused(InvalidDataException.class, new Reverse(), b(1), b(2));
    refused(InvalidDataException.class, new Sort());
    refused(NullDataException.class, new Null());
    refused(InvalidDataException.class, new Null(), v(new TextData("x")));
    refused(InvalidDataException.class, new CandlestickColor(), b(1));
    refused(InvalidDataException.class, new CandlestickColor(), b(1), b(1, 2));
  }

  @Test
  void rangeTakesTheMemberOfEachColumn() throws Exception {
    // Both column tuple types have a member with id "m", and the row type nests one of each.
    TupleType c0 = new TupleType("c0", "c0", new DoubleType("value", "m", null));
    TupleType c1 = new TupleType("c1", "c1", new DoubleType("value", "m", null));
    TupleType rowType = new TupleType("r", null, c0, c1);
    TupleData d0 = new TupleData(c0), d1 = new TupleData(c1), row = new TupleData(rowType);
    d0.setValue(0, "1"); d1.setValue(0, "2"); row.setValue(0, d0); row.setValue(1, d1);
    DataBuffer rows = new ListDataBuffer(rowType, new ArrayList(List.of(row)));
    // Given "m", the range takes that member from each nested column of the row, which gives the
    // tuple (1.0,2.0).
    assertEquals("(1.0,2.0)", String.valueOf(new DataBufferRange(0, 0, 1, 0, rows, null, "m").getStream().next()));
  }

  @Test
  void movingAverages() throws Exception {
    // Only full windows of 3 give a value: (1 + 2 + 3) / 3 = 2 and (2 + 3 + 4) / 3 = 3.
    assertEquals("2.0 3.0", eval(new SimpleMovingAverage(), b(1, 2, 3, 4), v(new IntegerData(3))));
    // The average starts at 2, the mean of the first three values, then uses the weight 2 / (3 +
    // 1) = 0.5: 2 + 0.5 * (4 - 2) = 3 and 3 + 0.5 * (5 - 3) = 4.
    assertEquals("2.0 3.0 4.0", eval(new ExponentialMovingAverage(), b(1, 2, 3, 4, 5), v(new IntegerData(3))));
    for (Function f : new Function[] {new SimpleMovingAverage(), new ExponentialMovingAverage()}) {
      // Both refuse a buffer shorter than the period and a period given as text.
      refused(InvalidDataException.class, f, b(1), v(new IntegerData(3)));
      refused(InvalidDataException.class, f, b(1, 2), v(new TextData("x")));
    }
  }

  @Test
  void pivotAggregators() throws Exception {
    PivotCount count = new PivotCount(), other = new PivotCount();
    // The first buffer carries the result so far: with null the count starts at 1.0.
    assertEquals("1.0", eval(count, null, b(5)));
    // Passing the earlier result back in with a new value gives 2.0.
    assertEquals("2.0", eval(count, b(1), b(6)));
    other.evaluate(new DataBuffer[] {b(1)});
    // Combined with another PivotCount that has seen one value, the expected total is this
    // instance's 2 plus that 1.
    assertEquals("3.0", count.evaluate(new DataBuffer[] {b(1)}, other).getData(0).toString());
    // Combining with a different aggregator class is refused.
    assertThrows(InvalidDataException.class, () -> count.evaluate(new DataBuffer[] {b(1)}, new PivotAverage()));

    PivotAverage avg = new PivotAverage(), avg2 = new PivotAverage();
    // Starting from null, the average of a single 4 is 4.0.
    assertEquals("4.0", eval(avg, null, b(4)));
    // Passing 4 back in with 8 gives (4 + 8) / 2 = 6.
    assertEquals("6.0", eval(avg, b(4), b(8)));
    avg2.evaluate(new DataBuffer[] {null, b(12)});
    // Combined with avg2, which has seen 12, the result is the mean of all the values seen: (4 + 8
    // + 12) / 3 = 8.
    assertEquals("8.0", avg.evaluate(new DataBuffer[] {b(6), b(12)}, avg2).getData(0).toString());
    // A missing second buffer, whether left out or passed as null, is refused.
    refused(InvalidDataException.class, avg, b(4));
    refused(InvalidDataException.class, avg, b(4), null);
    assertThrows(InvalidDataException.class, () -> avg.evaluate(new DataBuffer[] {b(1), b(2)}, new PivotCount()));
  }
}
