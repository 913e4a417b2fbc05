package com.nortatix.xml;

/**
 * Character entities of the XML markup characters.
 */
public class CharacterEntity
{

  /**
   * Replaces &amp;, &lt;, &gt; and the double quote with their entities, so markup shows as text.
   * Null gives null.
   */
  public static String encode(String text)
  {
    if (text == null)
      return null;
    StringBuffer buffer = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': buffer.append("&amp;"); break;
        case '<': buffer.append("&lt;"); break;
        case '>': buffer.append("&gt;"); break;
        case '"': buffer.append("&quot;"); break;
        default: buffer.append(c);
      }
    }
    return buffer.toString();
  }

}
