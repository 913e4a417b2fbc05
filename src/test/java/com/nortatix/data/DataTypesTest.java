/*
 * Checks the data types end to end. Types made by name or by SQL type code parse text into values,
 * format them by pattern, compare them and refuse bad text. Dates, relative timestamps, counts and
 * URL text follow, then enums backed by a buffer, and last tuple types, tuple formats and pattern
 * matching.
 */
package com.nortatix.data;

import static org.junit.jupiter.api.Assertions.*;

import com.nortatix.data.stream.*;

import java.sql.Types;
import java.util.*;
import org.junit.jupiter.api.Test;

class DataTypesTest {

  @Test
  void typesByNameParseFormatCompareAndRefuse() throws Exception {
    Type d = Type.create("DOUBLE", "value", null, "0.00");
    // The 0.00 pattern pads 1.5 to two decimals.
    assertEquals("1.50", d.format(d.toData("1.5", null)));
    assertTrue(d.compare("1", "2") < 0 && d.compare("3", "2") > 0);
    assertThrows(InvalidDataException.class, () -> d.toData("abc", null));
    assertEquals("42", Type.create("int", null, null, null).toData("42", null).toString());
    assertThrows(InvalidDataException.class, () -> Type.create("boolean", null, null, null).toData("maybe", null));
    // The pattern 1:10 gives the bounds; 10 decodes, so the upper bound is inclusive, and 11 is
    // refused further down.
    IntegerRangeType range = (IntegerRangeType)Type.create("intrange", null, null, "1:10");
    assertEquals(10, range.decode("10", null));
    // An empty string holds no number: it is refused, not a NullPointerException.
    assertThrows(InvalidDataException.class, () -> range.decode("", null));
    assertThrows(InvalidDataException.class, () -> range.decode("11", null));
    assertEquals("http://h/a", Type.create("url", null, null, null).toData("http://h/a", null).toString());
    assertThrows(InvalidDataException.class, () -> Type.create("url", null, null, null).toData("::bad", null));
    assertThrows(NoSuchTypeException.class, () -> Type.create("nosuch", null, null, null));
    // SQL type codes pick the class: INTEGER gives a LongType and VARCHAR a TextType.
    assertTrue(Type.create(Types.INTEGER, "value", "n", null) instanceof LongType);
    assertTrue(Type.create(Types.VARCHAR, "label", "s", null) instanceof TextType);

    // Dates: formats, the "3 day" keyword of calendarfields, and the Date ordering.
    assertEquals("2024/03/01", Type.create("date", null, null, "yyyy/MM/dd").toData("2024/03/01", null).toString());
    // Without a pattern, the text 3 day comes back as 3d.
    assertEquals("3d", Type.create("date", null, null, null).toData("3 day", null).toString());
    Type ts = Type.create("timestamp", null, null, "yyyy-MM-dd HH:mm");
    DataValue a = ts.toData("2024-03-01 12:30", null), b = ts.toData("2024-03-02 12:30", null);
    assertEquals("2024-03-01 12:30", ts.format(a));
    assertEquals(-1, a.compareTo(b));
    assertEquals(1, b.compareTo(a));
    assertEquals(0, a.compareTo(a.dup()));
    // The two stamps are one day apart: 24 × 60 × 60 × 1000 = 86400000 ms.
    assertEquals(86400000L, ((TimestampData)b).getTime() - ((TimestampData)a).getTime());
    // Comparing with a String is refused with ClassCastException rather than given an order.
    assertThrows(ClassCastException.class, () -> ((Comparable)a).compareTo("x"));
    assertThrows(InvalidDataException.class, () -> ts.toData("x", null));
    // A date taken from an afternoon time starts at midnight.
    Type day = Type.create("date", null, null, "yyyy-MM-dd HH:mm");
    // Taking the 15:30 value through the one-argument toData drops the time of day.
    assertEquals("2024-03-01 00:00", day.format(day.toData(ts.toData("2024-03-01 15:30", null))));

    // A relative timestamp stores the scaled offset from its zero and shows it back as the date.
    RelativeTimestampType rt = new RelativeTimestampType("t", null, null, "yyyy-MM-dd HH:mm:ss", null, 2, null,
        ((TimestampData)ts.toData("2024-01-01 00:00", null)).getTime(), 1000);
    // With zero at 2024-01-01 00:00 and scale 1000, 00:01:40 lies 100000 ms after zero and is
    // stored as 100.
    DataValue rel = rt.toData("2024-01-01 00:01:40", null);
    assertEquals(100, ((NumberValue)rel).doubleValue());
    assertEquals("2024-01-01 00:01:40", rt.format(rel));
  }

  @Test
  void countsAndUrlTexts() throws Exception {
    assertEquals("12", new CountType("n").toData("12").toString());
    // 70000 is outside what a count accepts, while 12 passes.
    assertThrows(InvalidDataException.class, () -> new CountType("n").toData("70000"));
    Type ut = Type.create("urltext", null, null, null);
    // URL text is form-encoded: the space becomes + and & becomes %26.
    assertEquals("a+b%26c", ut.toData("a b&c", null).toString());
    assertTrue(ut.toData("x", null).compareTo(ut.toData("y", null)) < 0);
  }

  @Test
  void enumsFromABuffer() throws Exception {
    DataBuffer names = new ListDataBuffer(new ArrayList(List.of(new TextData("low"), new TextData("high"))));
    EnumDataBufferType t = new EnumDataBufferType("level", null, names);
    assertEquals("high", new EnumData(t, 1).toString());
    assertEquals("low", t.format(t.toData("0", null)));
    // Only indexes 0 and 1 name a value in the two-entry buffer, so 5 is refused.
    assertThrows(InvalidDataException.class, () -> t.stringValue(5));
    // Showing a stream as text leaves its values to be read.
    DataStream s = names.getStream();
    assertEquals("lowhigh", s.toString());
    assertEquals("low", s.next().toString());
  }

  @Test
  void tuplesPatternsAndFormat() throws Exception {
    TupleType tt = new TupleType("pt", null, "({x,double,0.00}; {y,text})");
    assertEquals(2, tt.getSize());
    // The text 1.5 ab is split at the space into x and y.
    TupleData one = (TupleData)tt.toData("1.5 ab", null);
    TupleData two = new TupleData(tt);
    two.setValue(0, "2");
    two.setValue(1, "a b&c");
    assertEquals("(1.50; ab)", tt.format(one));
    // The copy parses and formats the same as the type it came from.
    TupleType copy = (TupleType)tt.dup();
    assertEquals("(1.50; ab)", copy.format(copy.toData("1.5 ab", null)));
    // one, with x 1.5, orders before two, with x 2.
    assertTrue(one.compareTo(two) < 0);
    // {URL:y} form-encodes a b&c, and {XML:x,double,0.00} writes 2 as 2.00.
    assertEquals("<a href=\"a+b%26c\">2.00</a>",
        new TupleFormat("<a href=\"{URL:y}\">{XML:x,double,0.00}</a>", null, null).format(two));

    // A pattern type takes unmatched members of another tuple type by data name.
    TuplePatternType pt = new TuplePatternType("pp", null, 1, 1);
    pt.setType(0, new TextType("label", "lab", null));
    pt.setPattern(0, new DoubleType("value", null, null));
    // The copy must keep the type and the pattern set above.
    pt = (TuplePatternType)pt.dup();
    TupleType in = new TupleType("in", null, new TextType("label", "a", null),
        new DoubleType("value", "b", null), new DoubleType("value", "c", null));
    int[] map = pt.getTypeIndexMap(in);
    // The map has four entries for the three members of in.
    assertArrayEquals(new int[] {0, -1, 0, 0}, map);
    TupleType made = pt.create(map);
    assertEquals(3, made.getSize());
    // The third member, matched by the pattern, gets the ID value1 rather than value.
    assertEquals("value1", made.getType(2).getID());
  }
}
