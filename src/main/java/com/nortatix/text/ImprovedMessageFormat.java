package com.nortatix.text;

import com.nortatix.core.InvalidParameterException;

import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;

/**
* An improvement on the MessageFormat class from the java.text package.
* It adds a method that returns the number of format arguments in the formatting string
*
* @see java.text.MessageFormat
************************************************/
public class ImprovedMessageFormat extends MessageFormat
{
  // Data

private int M_countFormat;
private String M_specs;

/**
 * One tokenizer serves every instance; each count replaces its input, so counts on different
 * instances share this one object.
 */
private static final Tokenizer TOKENIZER = new Tokenizer();
static
{
  TOKENIZER.collapseWhite(true);
  // Double quotes get no special meaning; only the apostrophe token (-6) below switches quoting on
  // and off.
  TOKENIZER.ordinaryChar('"');
}

  // Code

public ImprovedMessageFormat(String pattern)
{
  // MessageFormat's constructor calls applyPattern, which is overridden below, so M_specs and
  // M_countFormat are set here; they have no initializers, so those values survive super().
  super(pattern);
}

  /**
  * Count the number of format arguments in the formatting string.
  * It returns that number by setting M_countFormat, which is
  * returned by this class' getFormatCount() method
  *
  * @exception InvalidParameterException Thrown when the formatting String is invalid
  ***/
private final void countFormats() throws InvalidParameterException
{
  // Counts every unquoted {n} occurrence, not distinct indexes: "{0} and {1}" gives 2, "{0} {0}"
  // also gives 2.
  int returnCount = 0;
  boolean formatStart = false;
  boolean formatEndPending = false;
  boolean quotePending = false;

  synchronized (TOKENIZER)
  {
  try
  {
    TOKENIZER.setInput(new StringReader(M_specs));
    int token;
    do
    {
      token = TOKENIZER.nextToken();
      switch(token)
      {
      case -4: // word
	if (formatStart)
	  throw new InvalidParameterException("CountedMessageFormat:countFormats:'"+
	    M_specs+"' has text characters "+
	    "instead of a number after { character");
	break;
      case -3: // number
	if (!quotePending)
	{
	  if (formatStart)
	  {
	    double formatNumber = TOKENIZER.numericValue();
	    // Rejects a fraction such as {1.5}, since 1.5 differs from its int cast 1.
	    if(formatNumber !=  (int)formatNumber)
	      throw new InvalidParameterException("CountedMessageFormat:countFormats:'"+
		M_specs+"' has a decimal number '"+
		formatNumber+"' instead of an integer "+
		"after { character");
	    else if (formatNumber<0.0 || formatNumber>9.0)
	      throw new InvalidParameterException("CountedMessageFormat:countFormats:'"+
		M_specs+"' has a number '"+
		formatNumber+"' that is not in the range "+
		"of 0-9 after { character");
	    else
	    {
	      // Clearing formatStart stops checking the rest of the element, so "{0,number}" passes on
	      // its ',' and word tokens.
	      returnCount++;
	      formatStart = false;
	    }
	  }
	}
	break;
      case '{':
	if (!quotePending)
	{
	  // A second unquoted '{' before the closing '}' is rejected, so nested braces inside an
	  // element fail.
	  if (formatEndPending)
	    throw new InvalidParameterException("CountedMessageFormat:countFormats:'"+
	      M_specs+"' has an unquoted { character before the previous { "+
	      "character has had a matching } character");
	  else
	  {
	    formatStart = true;
	    formatEndPending = true;
	  }
	}
	break;
      case '}':
	if (!quotePending)
	{
	  if (!formatEndPending)
	    throw new InvalidParameterException("CountedMessageFormat:countFormats:'"+
	      M_specs+"' has an unquoted } character without a preceding { character");
	  else if (formatStart)
	    throw new InvalidParameterException("CountedMessageFormat:countFormats:'"+
	      M_specs+"' has an unquoted {} pair"+
	      " without an argument number between the characters");
	  else
	    formatEndPending = false;
	}
	break;
      case -6: // quote
	if (formatStart)
	  throw new InvalidParameterException("CountedMessageFormat:countFormats:'"+
	    M_specs+"' has a quote character (') "+
	    "instead of a number after { character");
	// While quoting is on, braces and numbers are ignored; a second apostrophe turns it off again.
	quotePending = !quotePending;
	break;
      case -1: // end of input
	// Only an open brace fails at the end; an unclosed quote is not checked.
	if (formatEndPending)
	  throw new InvalidParameterException("CountedMessageFormat:countFormats:'"+
	    M_specs+"' has an uneven number of unquoted { and } characters");
	break;
      default:
	break;
      }
    } while(token!=-1);
    // The count is stored only after the whole pattern is scanned, so a throw leaves the previous
    // value.
    M_countFormat = returnCount;
  }
  catch (IOException e)
  {
    // Reading from a StringReader is not expected to fail; if it does, it surfaces as an Error.
    throw new Error(e.getMessage());
  }
  }
}

  /**
  * Apply the specified pattern to this ImprovedMessageFormat
  *
  * @param newPattern The new pattern
  ***/
public void applyPattern(String newPattern)
{
  // MessageFormat parses first, so a pattern it rejects throws before M_specs changes.
  super.applyPattern(newPattern);
  M_specs = newPattern;
  try
  {
    countFormats();
  }
  catch (InvalidParameterException e)
  {
    // -1 marks a pattern MessageFormat accepted but this counter rejected.
    M_countFormat = -1;
    e.printStackTrace();
  }
}

  /**
  * Get the format count for this ImprovedMessageFormat
  *
  * @return The format count
  ***/
public int getFormatCount()
{
  return M_countFormat;
}
}
