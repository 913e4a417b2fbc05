/*
 * Describes a text data type whose values may be capped to a maximum length and carry a fixed
 * prefix. The two settings live in fields, can be read and written together as one format string
 * of the form "length prefix", and take part in equality and hashing. Parsing through stringValue
 * starts at an optional ParsePosition, skips a prefix already present in the input, cuts the text
 * to the length cap, advances the position and returns the prefix plus the taken text. Values are
 * built as TextData objects bound to this type, and the Java value class is String, looked up once
 * and cached.
 */
package com.nortatix.data;

import com.nortatix.core.Compare;
import com.nortatix.core.Dupable;

import java.text.ParsePosition;
import java.util.Map;

public class TextType extends Type
{
  public static final String TYPENAME= "TEXT";
  public static final TextType DEFAULT= new TextType();
  /**
   * Zero, or any value not above zero, means no length limit in stringValue; getFormat writes a
   * zero limit as "0" when only a prefix is set.
   */
  private int M_maxLength= 0;
  /**
   * Put in front of every parsed value, and skipped in the input when the input already starts
   * with it at the parse position; null means no prefix.
   */
  private String M_prefix;


  // ============================================================
  public TextType()
  { super(TYPENAME, null, null, null);
  }				// constructor


  public TextType(TextType tt)
  { super(tt);
    M_maxLength= tt.M_maxLength;
    M_prefix= tt.M_prefix;
  }				// constructor


  public TextType(String prompt)
  { this(prompt, null, null);
  }				// constructor


  public TextType(String prompt, String hint, String format)
  { super(TYPENAME, prompt, hint, null);
    // A null or unparsable format leaves no length limit and no prefix, as handled in setFormat.
    setFormat(format);
  }				// constructor


  public TextType(String prompt, String hint, Map metaData, int maxLength,
			String prefix)
  { this(TYPENAME, prompt, hint, metaData, maxLength, prefix);
  }				// constructor


  protected TextType(String name, String prompt, String hint,
			    Map metaData, int maxLength, String prefix)
  { super(name, prompt, hint, metaData);
    M_maxLength= maxLength;
    M_prefix= prefix;
  }				// constructor


  // ============================================================
  public Dupable dup()
  { return new TextType(this);
  }				// dup


  // ============================================================
  public boolean equals(Object object)		// override
  { boolean result= this == object;
    // The superclass fields and also this class's limit and prefix must match, so two TextTypes
    // that differ only in limit or prefix are unequal.
    if (!result && super.equals(object) && object instanceof TextType)
    { TextType otypes= (TextType)object;
      result= M_maxLength == otypes.M_maxLength &&
	      Compare.equals(M_prefix, otypes.M_prefix);
    }
    return result;
  }				// equals


  // ============================================================
  public int hashCode()
  { return super.hashCode()+ M_maxLength+ Compare.hashCode(M_prefix);
  }				// hashCode


  // ============================================================
  public String stringValue(String text, ParsePosition status)
      throws InvalidDataException
  { String result= null;
    if (text != null)		// -- use whole string if no status passed
    { int pos= status != null? status.getIndex(): 0;
      // Skipping an existing prefix keeps it from being doubled in the result; if the input lacks
      // it, nothing is skipped and the prefix is still added below.
      pos+= M_prefix == null || !text.startsWith(M_prefix, pos) ? 0:
	    M_prefix.length();
      int max= text.length()-pos;
      // Example: with prefix "ID-" and limit 4, the text "ID-12345" with no status gives pos 3, a
      // max of 5 cut to 4, an end of 7 and the result "ID-1234"; the text "12345" gives the same
      // result.
      if (M_maxLength > 0 && max > M_maxLength)
	max= M_maxLength;
      int end= pos+max;
      // Moves the caller's position past the consumed characters so a following parse continues
      // there; text beyond the limit stays unread.
      if (status != null)
	status.setIndex(end);
      result= new StringBuffer().append(M_prefix != null ? M_prefix : "")
		    .append(text.substring(pos, end)).toString();
    }
    return result;
  }				// stringValue


  // ============================================================
  public int getMaxLength()
  { return M_maxLength;
  }				// getMaxLength


  public TextType setMaxLength(int maxLength)
  { M_maxLength= maxLength;
    return this;
  }				// setMaxLength


  public String getPrefix()
  { return M_prefix;
  }				// getPrefix


  public TextType setPrefix(String prefix)
  { M_prefix= prefix;
    return this;
  }				// setPrefix


  // ============================================================
  public String check(String text) throws InvalidDataException
  { return stringValue(text, null);
  }				// check


  /**
   * Inverse of setFormat: limit 128 with prefix "x" gives "128 x", no limit with a prefix gives "0
   * x", and no limit with no prefix gives null.
   */
  public String getFormat()	// like "128 prefix"
  { String result= null;
    if (M_maxLength > 0)
    { result= ""+M_maxLength;
      if (M_prefix != null)
	result+= " "+M_prefix;
    }
    else if (M_prefix != null)
      result= "0 "+M_prefix;
    return result;
  }				// getFormat


  public int getSQLCode()
  { return java.sql.Types.LONGVARCHAR;
  }				// getSQLCode


  public void setFormat(String format)
  { if (format == null)
    { setMaxLength(0);
      setPrefix(null);
    }
    else
    { try
      { int pos= format.indexOf(" ");
	if (pos < 0)
	{ setMaxLength(Integer.parseInt(format));
	  setPrefix(null);
	}
	else
	{ setMaxLength(Integer.parseInt(format.substring(0, pos)));
	  setPrefix(format.substring(pos+1));
	}
      }
      catch (Exception fail)
      { setMaxLength(0);
	setPrefix(null);
      }
    }
  }				// setFormat


  // ============================================================
  public float getCompatibility(Class jclass)
  { return getValueClass().isAssignableFrom(jclass) ? 1.0F: 0.1F;
  }				// getCompatibility


  // ============================================================
  static Class stringClass;
  /**
   * Caches String's class in a shared static on the first call; classForName turns a missing class
   * into NoClassDefFoundError.
   */
  public Class getValueClass()
  { if (stringClass == null)
      stringClass= classForName("java.lang.String");
    return stringClass;
  }				// getValueClass


  // ============================================================
  public DataValue toData(String text, ParsePosition status)
      throws InvalidDataException
  { return new TextData(this, text, status);
  }				// toData


  /**
   * Builds an empty TextData bound to this type, while toData parses text from the given position.
   */
  public DataValue zero()
  { return new TextData(this);
  }				// zero


  // ============================================================
  static Class classForName(String name)
  { Class result= null;
    try
    { result= Class.forName(name);
    }
    catch (ClassNotFoundException fail)
    { throw new NoClassDefFoundError(fail.getMessage());
    }
    return result;
  }				// classForName
}				// class TextType
