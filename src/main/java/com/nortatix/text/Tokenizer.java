package com.nortatix.text;

import java.io.IOException;
import java.io.Reader;

/**
 * Splits text into tokens. nextToken returns one of the token codes below, or any other
 * character as itself. Both quote characters, ' and ", are returned as single QUOTE tokens until
 * ordinaryChar makes one of them plain.
 */
public class Tokenizer
{
  // Data

public static final int EOF = -1;
public static final int WHITE = -2;
public static final int NUMBER = -3;
public static final int WORD = -4;
public static final int QUOTE = -6;

private Reader M_input;
private int M_pushBack = -2;
private boolean M_collapseWhite;
private String M_quoteChars = "'\"";
private double M_numericValue;

  // Code

/**
 * With collapsing, a run of white space gives one WHITE token; without, each white space
 * character comes back as itself.
 */
public void collapseWhite(boolean collapse)
{
  M_collapseWhite = collapse;
}

public void ordinaryChar(int c)
{
  M_quoteChars = M_quoteChars.replace((char)c,' ').trim();
}

public void setInput(Reader input)
{
  M_input = input;
  M_pushBack = -2;
}

public double numericValue()
{
  return M_numericValue;
}

private int read() throws IOException
{
  int c = M_pushBack;
  M_pushBack = -2;
  return (c != -2) ? c : M_input.read();
}

public int nextToken() throws IOException
{
  int c = read();
  if (c < 0)
    return EOF;
  StringBuffer text = new StringBuffer();
  if (M_collapseWhite && Character.isWhitespace((char)c))
  {
    while (c >= 0 && Character.isWhitespace((char)c))
      c = read();
    M_pushBack = c;
    return WHITE;
  }
  if (Character.isDigit((char)c) || c == '.')
  {
    while (c >= 0 && (Character.isDigit((char)c) || (c == '.' && text.indexOf(".") < 0)))
    {
      text.append((char)c);
      c = read();
    }
    M_pushBack = c;
    if (text.toString().equals("."))
      return '.';
    M_numericValue = Double.parseDouble(text.toString());
    return NUMBER;
  }
  if (Character.isLetter((char)c) || c == '_')
  {
    while (c >= 0 && (Character.isLetterOrDigit((char)c) || c == '_'))
    {
      text.append((char)c);
      c = read();
    }
    M_pushBack = c;
    return WORD;
  }
  if (M_quoteChars.indexOf(c) >= 0)
    return QUOTE;
  return c;
}
}
