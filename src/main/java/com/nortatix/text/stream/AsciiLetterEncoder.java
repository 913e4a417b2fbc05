package com.nortatix.text.stream;

/**
* This class takes any string and returns an encoded string
* based upon it that contains only ASCII letters.
*
* The bits of the characters are read five at a time, starting
* from the lowest bits of each character, and every 5 bit value
* is converted into a letter: 0-15 become A-P and 16-31 become a-p.
*
****/
public class AsciiLetterEncoder
{
public static String encode(String text)
{
  StringBuffer res = new StringBuffer();
  char[] chars = text.toCharArray();
  int [] mask = { 0, 1, 3, 7, 15, 31 };

  int shift = 0;
  // An empty string has no first character and encodes to an empty string.
  int newChar = (chars.length > 0) ? chars[0] : 0;
  int i = 0;
  while(i < chars.length)
  {
    int fiveBits = newChar & mask[5];

    newChar >>= 5;
    shift += 5;

    if (shift >= 16)
    {
      i++;
      if (i < chars.length)
        newChar = chars[i];
      else
        newChar = 0;

      int newShift = shift % 16;
      fiveBits += (newChar & mask[newShift]) << (5 - newShift);

      newChar >>= newShift;

      shift = newShift;
    }

    // Values 0..15 map to 'A'..'P' and 16..31 to 'a'..'p': 0 gives 'A', 31 gives 'p'.
    char encodedChar = (char)((fiveBits < 16)?('A'+fiveBits):('a'+fiveBits-16));
    res.append(encodedChar);
  }
  return res.toString();
}

/**
 * Needs exactly one argument; with none, args[0] throws.
 */
public static void main(String[] args)
{
  System.out.println(AsciiLetterEncoder.encode(args[0]));
}
}
