package com.nortatix.xml;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers for testing XML name characters and names, and for finding
 * the encoding of an XML document.
 */

public class XMLStrings
{
  /**
   * No instances; all members are static.
   */
  private XMLStrings()
  {
  }

  /**
   * Returns the character encoding of an XML document stream, from its byte
   * order mark or XML declaration (UTF-8 without either), leaving the stream
   * positioned at its start.
   */
  public static String xmlEncoding(BufferedInputStream in)
    throws IOException
  {
    byte[] head = new byte[256];
    in.mark(head.length);
    int n = 0;
    for (int r; n < head.length && (r = in.read(head, n, head.length - n)) > 0; n += r) {}
    in.reset();
    if (n >= 2 && (((head[0] & 0xFF) == 0xFE && (head[1] & 0xFF) == 0xFF)
                   || ((head[0] & 0xFF) == 0xFF && (head[1] & 0xFF) == 0xFE)))
      return "UTF-16";
    if (n >= 2 && head[0] == 0 && head[1] == '<')
      return "UTF-16BE";
    if (n >= 2 && head[0] == '<' && head[1] == 0)
      return "UTF-16LE";
    Matcher m = Pattern.compile("^(?:\u00EF\u00BB\u00BF)?<\\?xml[^>]*?encoding\\s*=\\s*[\"']([A-Za-z][-\\w.]*)[\"']")
      .matcher(new String(head, 0, n, "ISO-8859-1"));
    return m.find() ? m.group(1) : "UTF-8";
  }

  // XML 1.0 character classes

  /**
   * Returns true if the specified character represents a CombiningChar
   * as defined in the XML 1.0 specification.
   */
  public static final boolean isCombiningCharacter(char nameCharacter)
  {
    return
      // CombiningChar ::=
      ('\u0300' <= nameCharacter && nameCharacter <= '\u0345') // [#x0300-#x0345]
      || ('\u0360' <= nameCharacter && nameCharacter <= '\u0361') // | [#x0360-#x0361]
      || ('\u0483' <= nameCharacter && nameCharacter <= '\u0486') // | [#x0483-#x0486]
      || ('\u0591' <= nameCharacter && nameCharacter <= '\u05a1') // | [#x0591-#x05A1]
      || ('\u05a3' <= nameCharacter && nameCharacter <= '\u05b9') // | [#x05A3-#x05B9]
      || ('\u05bb' <= nameCharacter && nameCharacter <= '\u05bd') // | [#x05BB-#x05BD]
      || nameCharacter == '\u05bf' // | #x05BF
      || ('\u05c1' <= nameCharacter && nameCharacter <= '\u05c2') // | [#x05C1-#x05C2]
      || nameCharacter == '\u05c4' // | #x05C4
      || ('\u064b' <= nameCharacter && nameCharacter <= '\u0652') // | [#x064B-#x0652]
      || nameCharacter == '\u0670' // | #x0670
      || ('\u06d6' <= nameCharacter && nameCharacter <= '\u06dc') // | [#x06D6-#x06DC]
      || ('\u06dd' <= nameCharacter && nameCharacter <= '\u06df') // | [#x06DD-#x06DF]
      || ('\u06e0' <= nameCharacter && nameCharacter <= '\u06e4') // | [#x06E0-#x06E4]
      || ('\u06e7' <= nameCharacter && nameCharacter <= '\u06e8') // | [#x06E7-#x06E8]
      || ('\u06ea' <= nameCharacter && nameCharacter <= '\u06ed') // | [#x06EA-#x06ED]
      || ('\u0901' <= nameCharacter && nameCharacter <= '\u0903') // | [#x0901-#x0903]
      || nameCharacter == '\u093c' // | #x093C
      || ('\u093e' <= nameCharacter && nameCharacter <= '\u094c') // | [#x093E-#x094C]
      || nameCharacter == '\u094d' // | #x094D
      || ('\u0951' <= nameCharacter && nameCharacter <= '\u0954') // | [#x0951-#x0954]
      || ('\u0962' <= nameCharacter && nameCharacter <= '\u0963') // | [#x0962-#x0963]
      || ('\u0981' <= nameCharacter && nameCharacter <= '\u0983') // | [#x0981-#x0983]
      || nameCharacter == '\u09bc' // | #x09BC
      || nameCharacter == '\u09be' // | #x09BE
      || nameCharacter == '\u09bf' // | #x09BF
      || ('\u09c0' <= nameCharacter && nameCharacter <= '\u09c4') // | [#x09C0-#x09C4]
      || ('\u09c7' <= nameCharacter && nameCharacter <= '\u09c8') // | [#x09C7-#x09C8]
      || ('\u09cb' <= nameCharacter && nameCharacter <= '\u09cd') // | [#x09CB-#x09CD]
      || nameCharacter == '\u09d7' // | #x09D7
      || ('\u09e2' <= nameCharacter && nameCharacter <= '\u09e3') // | [#x09E2-#x09E3]
      || nameCharacter == '\u0a02' // | #x0A02
      || nameCharacter == '\u0a3c' // | #x0A3C
      || nameCharacter == '\u0a3e' // | #x0A3E
      || nameCharacter == '\u0a3f' // | #x0A3F
      || ('\u0a40' <= nameCharacter && nameCharacter <= '\u0a42') // | [#x0A40-#x0A42]
      || ('\u0a47' <= nameCharacter && nameCharacter <= '\u0a48') // | [#x0A47-#x0A48]
      || ('\u0a4b' <= nameCharacter && nameCharacter <= '\u0a4d') // | [#x0A4B-#x0A4D]
      || ('\u0a70' <= nameCharacter && nameCharacter <= '\u0a71') // | [#x0A70-#x0A71]
      || ('\u0a81' <= nameCharacter && nameCharacter <= '\u0a83') // | [#x0A81-#x0A83]
      || nameCharacter == '\u0abc' // | #x0ABC
      || ('\u0abe' <= nameCharacter && nameCharacter <= '\u0ac5') // | [#x0ABE-#x0AC5]
      || ('\u0ac7' <= nameCharacter && nameCharacter <= '\u0ac9') // | [#x0AC7-#x0AC9]
      || ('\u0acb' <= nameCharacter && nameCharacter <= '\u0acd') // | [#x0ACB-#x0ACD]
      || ('\u0b01' <= nameCharacter && nameCharacter <= '\u0b03') // | [#x0B01-#x0B03]
      || nameCharacter == '\u0b3c' // | #x0B3C
      || ('\u0b3e' <= nameCharacter && nameCharacter <= '\u0b43') // | [#x0B3E-#x0B43]
      || ('\u0b47' <= nameCharacter && nameCharacter <= '\u0b48') // | [#x0B47-#x0B48]
      || ('\u0b4b' <= nameCharacter && nameCharacter <= '\u0b4d') // | [#x0B4B-#x0B4D]
      || ('\u0b56' <= nameCharacter && nameCharacter <= '\u0b57') // | [#x0B56-#x0B57]
      || ('\u0b82' <= nameCharacter && nameCharacter <= '\u0b83') // | [#x0B82-#x0B83]
      || ('\u0bbe' <= nameCharacter && nameCharacter <= '\u0bc2') // | [#x0BBE-#x0BC2]
      || ('\u0bc6' <= nameCharacter && nameCharacter <= '\u0bc8') // | [#x0BC6-#x0BC8]
      || ('\u0bca' <= nameCharacter && nameCharacter <= '\u0bcd') // | [#x0BCA-#x0BCD]
      || nameCharacter == '\u0bd7' // | #x0BD7
      || ('\u0c01' <= nameCharacter && nameCharacter <= '\u0c03') // | [#x0C01-#x0C03]
      || ('\u0c3e' <= nameCharacter && nameCharacter <= '\u0c44') // | [#x0C3E-#x0C44]
      || ('\u0c46' <= nameCharacter && nameCharacter <= '\u0c48') // | [#x0C46-#x0C48]
      || ('\u0c4a' <= nameCharacter && nameCharacter <= '\u0c4d') // | [#x0C4A-#x0C4D]
      || ('\u0c55' <= nameCharacter && nameCharacter <= '\u0c56') // | [#x0C55-#x0C56]
      || ('\u0c82' <= nameCharacter && nameCharacter <= '\u0c83') // | [#x0C82-#x0C83]
      || ('\u0cbe' <= nameCharacter && nameCharacter <= '\u0cc4') // | [#x0CBE-#x0CC4]
      || ('\u0cc6' <= nameCharacter && nameCharacter <= '\u0cc8') // | [#x0CC6-#x0CC8]
      || ('\u0cca' <= nameCharacter && nameCharacter <= '\u0ccd') // | [#x0CCA-#x0CCD]
      || ('\u0cd5' <= nameCharacter && nameCharacter <= '\u0cd6') // | [#x0CD5-#x0CD6]
      || ('\u0d02' <= nameCharacter && nameCharacter <= '\u0d03') // | [#x0D02-#x0D03]
      || ('\u0d3e' <= nameCharacter && nameCharacter <= '\u0d43') // | [#x0D3E-#x0D43]
      || ('\u0d46' <= nameCharacter && nameCharacter <= '\u0d48') // | [#x0D46-#x0D48]
      || ('\u0d4a' <= nameCharacter && nameCharacter <= '\u0d4d') // | [#x0D4A-#x0D4D]
      || nameCharacter == '\u0d57' // | #x0D57
      || nameCharacter == '\u0e31' // | #x0E31
      || ('\u0e34' <= nameCharacter && nameCharacter <= '\u0e3a') // | [#x0E34-#x0E3A]
      || ('\u0e47' <= nameCharacter && nameCharacter <= '\u0e4e') // | [#x0E47-#x0E4E]
      || nameCharacter == '\u0eb1' // | #x0EB1
      || ('\u0eb4' <= nameCharacter && nameCharacter <= '\u0eb9') // | [#x0EB4-#x0EB9]
      || ('\u0ebb' <= nameCharacter && nameCharacter <= '\u0ebc') // | [#x0EBB-#x0EBC]
      || ('\u0ec8' <= nameCharacter && nameCharacter <= '\u0ecd') // | [#x0EC8-#x0ECD]
      || ('\u0f18' <= nameCharacter && nameCharacter <= '\u0f19') // | [#x0F18-#x0F19]
      || nameCharacter == '\u0f35' // | #x0F35
      || nameCharacter == '\u0f37' // | #x0F37
      || nameCharacter == '\u0f39' // | #x0F39
      || nameCharacter == '\u0f3e' // | #x0F3E
      || nameCharacter == '\u0f3f' // | #x0F3F
      || ('\u0f71' <= nameCharacter && nameCharacter <= '\u0f84') // | [#x0F71-#x0F84]
      || ('\u0f86' <= nameCharacter && nameCharacter <= '\u0f8b') // | [#x0F86-#x0F8B]
      || ('\u0f90' <= nameCharacter && nameCharacter <= '\u0f95') // | [#x0F90-#x0F95]
      || nameCharacter == '\u0f97' // | #x0F97
      || ('\u0f99' <= nameCharacter && nameCharacter <= '\u0fad') // | [#x0F99-#x0FAD]
      || ('\u0fb1' <= nameCharacter && nameCharacter <= '\u0fb7') // | [#x0FB1-#x0FB7]
      || nameCharacter == '\u0fb9' // | #x0FB9
      || ('\u20d0' <= nameCharacter && nameCharacter <= '\u20dc') // | [#x20D0-#x20DC]
      || nameCharacter == '\u20e1' // | #x20E1
      || ('\u302a' <= nameCharacter && nameCharacter <= '\u302f') // | [#x302A-#x302F]
      || nameCharacter == '\u3099' // | #x3099
      || nameCharacter == '\u309a' // [#x309A]
      ;
  }

  /**
   * Returns true if the specified character represents an Extender
   * as defined in the XML 1.0 specification.
   */
  public final static boolean isExtenderCharacter(char nameCharacter)
  {
    // Extenders count as NameChars but cannot start a Name, because isName checks the first
    // character separately.
    return
      // Extender ::=
      nameCharacter == '\u00b7' // #x00B7
      || nameCharacter == '\u02d0' // | #x02D0
      || nameCharacter == '\u02d1' // | #x02D1
      || nameCharacter == '\u0387' // | #x0387
      || nameCharacter == '\u0640' // | #x0640
      || nameCharacter == '\u0e46' // | #x0E46
      || nameCharacter == '\u0ec6' // | #x0EC6
      || nameCharacter == '\u3005' // | #x3005
      || ('\u3031' <= nameCharacter && nameCharacter <= '\u3035') // | [#x3031-#x3035]
      || ('\u309d' <= nameCharacter && nameCharacter <= '\u309e') // | [#x309D-#x309E]
      || ('\u30fc' <= nameCharacter && nameCharacter <= '\u30fe') // [#x30FC-#x30FE]
      ;
  }

  /**
   * Returns true if the specified character represents a NameChar as
   * defined in the XML 1.0 specification.
   *
   * <p>[24] NameChar ::=
   * Letter |
   * Digit |
   * '.' |
   * '-' |
   * '_' |
   * ':' |
   * CombiningChar |
   * Extender
   *
   */
  public final static boolean isNameCharacter(char nameCharacter)
  {
    // Character.isLetter and Character.isDigit use Java's Unicode categories rather than the XML
    // 1.0 Letter and Digit lists, so results can differ from the grammar for some characters. A
    // char holding half of a surrogate pair is neither letter nor digit, so names with
    // supplementary characters fail.
    return
      Character.isLetter(nameCharacter)
      || Character.isDigit(nameCharacter)
      || nameCharacter == '.'
      || nameCharacter == '-'
      || nameCharacter == '_'
      || nameCharacter == ':'
      || isCombiningCharacter(nameCharacter)
      || isExtenderCharacter(nameCharacter);
  }

  /**
   * Returns true if the specified string is an XML Name: it starts with a
   * letter, '_' or ':' and the remaining characters are NameChar characters.
   *
   */
  public final static boolean isName(String name)
  {
    // Null and empty strings are never Names.
    if (name == null || name.length() == 0) {
      return false;
    }
    char firstChar = name.charAt(0);
    // Digits, '.', '-', combining characters and extenders are NameChars but cannot start a Name.
    if (Character.isLetter(firstChar) == false
        && firstChar != '_'
        && firstChar != ':') {
      return false;
    }
    // For a one-character name the remainder is "", which the string overload accepts, so "a" is a
    // Name.
    return isNameCharacter(name.substring(1));
  }

  /**
   * Returns true if the specified string contains only NameChar characters
   * as defined in the XML 1.0 specification.
   *
   * <p>[24] NameChar ::=
   * Letter |
   * Digit |
   * '.' |
   * '-' |
   * '_' |
   * ':' |
   * CombiningChar |
   * Extender
   *
   */
  public final static boolean isNameCharacter(String nameCharacters)
  {
    // Null is rejected, but an empty string passes because the loop never runs.
    if (nameCharacters == null) {
      return false;
    }

    for (int n = 0, maxn = nameCharacters.length(); n < maxn; n++) {
      if (isNameCharacter(nameCharacters.charAt(n)) == false) {
        return false;
      }
    }
    return true;
  }
}
