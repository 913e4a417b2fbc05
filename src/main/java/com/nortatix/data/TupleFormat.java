package com.nortatix.data;

import com.nortatix.core.IndexLabel;
import com.nortatix.core.Strings;
import com.nortatix.xml.CharacterEntity;

import java.net.URLEncoder;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * Formats a TupleData through a pattern of literal text and fields written as {key}, {enc:key} or
 * {enc:key,type,specs}. Literal text is unescaped with apostrophes, and parsing is not supported.
 */
public class TupleFormat extends Format
{
  protected static final int STRING = 0;
  protected static final int KEY = 1;
  protected static final int TYPE = 2;
  protected static final int ENC = 3;

  public static final String ENCODING_NONE = "NONE";
  public static final String ENCODING_URL = "URL";
  public static final String ENCODING_XML = "XML";
  
  protected List M_fields = new Vector();
  protected Locale M_locale;
  protected String M_tail;
  protected Map M_additionalValues;  

  public TupleFormat(String pattern,
                     Locale locale,
                     Map additionalValues)
  {
    M_locale = locale;
    M_additionalValues = additionalValues;
    
    int stop = 0, start;
    do
    {
      // Each field is an Object[4] laid out by the STRING, KEY, TYPE and ENC indexes. STRING holds
      // the literal text that precedes the field.
      Object[] field = new Object[4];
      IndexLabel label = indexOfStart(pattern, stop);
      String unescaped = Strings.emptify(label.getObject());
      start = label.getIndex();
      if (start >= 0)
      {
        field[STRING] = unescaped;
        start++;
        // Braces nest inside a field, so "{a{b}}" yields the key text "a{b}".
        stop = indexOfStop(pattern, start);
        if (stop >= 0)
        {
          String key = pattern.substring(start, stop);

          // Now that we have the string between the pairs of curly
          // brackets, we need to extract from it the key and type.

          int comma = key.indexOf(',');
          Type type;
          // The type is split off at the first comma before the encoding prefix is looked for.
          // "{XML:name,date,short}" gives key "name", encoding "XML", type "date" and specs
          // "short".
          if (comma >= 0)
          {
            try
            {
              type = createType(key.substring(comma+1));
            }
            catch (NoSuchTypeException e)
            {
              // An unknown type name leaves the field untyped, so its value is written with
              // toString.
              type = null;
            }
            key = key.substring(0, comma);
          }
          else
          {
            type = null;
          }
          
          // Is there any encoding implied?  Encoding is specified as
          // a "prefix" of the key rather than a second term.  Here,
          // we extract both the key and encoding.
          
          int colon = key.indexOf(':');
          String encoding = null;
          if (colon >= 0)
          {
            // Only the first colon separates the encoding, so "URL:a:b" gives key "a:b".
            encoding = key.substring(0,colon);
            key = key.substring(colon+1);
          }

          field[KEY] = key;
          field[TYPE] = type;
          field[ENC] = encoding;
          M_fields.add(field);
          // The next scan for a field starts just past the closing brace.
          stop++;
        }
        else
        {
          M_tail = unescaped;
        }
      }
      else
      {
        // The text after the last field is kept as the tail and is written after every field.
        M_tail = unescaped;
        stop = -1;
      }
    }
    while (stop >= 0);
  }

  public StringBuffer format(Object object,
                             StringBuffer toAppendTo,
                             FieldPosition pos)
  {
    if (!(object instanceof TupleData))
      throw new IllegalArgumentException(
        "TupleFormat:format:Expected TupleData, not '"+object
      );
    TupleData tuple = (TupleData)object;
    for (Iterator i=M_fields.iterator(); i.hasNext(); )
    {
      Object[] field = (Object[])i.next();
      Object value = tuple.get(field[KEY], M_additionalValues);
      // The literal text is written even when the value is null, and a null value adds nothing
      // after it.
      toAppendTo.append(field[STRING].toString());
      if (value != null)
      {
        Type type = (Type)field[TYPE];
        if (type != null)
        {
          try
          {
            // If the conversion fails, the message goes to standard error and the unconverted
            // value is written.
            value = type.toData(value);
          }
          catch (InvalidDataException e)
          {
            System.err.println(
              "TupleFormat:format:Invalid data exception while applying "+
              "type '"+type+
              "' on value '"+value+
              "':"+Strings.toString(e)
            );
          }
        }
        String valueStr = value.toString();
        
        String encoding = (String)field[ENC];
        if ((valueStr != null) &&
            (encoding != null))
        {
          // Encoding names are matched case-insensitively. Any other name, NONE included, leaves
          // the text as it is.
          encoding = encoding.toUpperCase();
          if (ENCODING_URL.equals(encoding))
            valueStr = URLEncoder.encode(valueStr);
          else if (ENCODING_XML.equals(encoding))
            valueStr = CharacterEntity.encode(valueStr);
        }
        toAppendTo.append(valueStr);
      }
    }
    toAppendTo.append(M_tail);
    return (toAppendTo);
  }
  
  public Object parseObject(String source, ParsePosition status)
  {
    // Parsing is not supported.
    return null;
  }

  protected Type createType(String elementFormat)
    throws NoSuchTypeException
  {
    String typeName, specs;
    int comma = elementFormat.indexOf(',');
    if (comma >= 0)
    {
      typeName = elementFormat.substring(0,comma);
      specs = elementFormat.substring(comma+1);
    }
    else
    {
      typeName = elementFormat;
      specs = null;
    }
    return (Type.create(typeName, null, null, specs));
  }

  protected IndexLabel indexOfStart(String pattern, int start)
  {
    // Pulls out the index of the first unquoted "{" at or after start,
    // together with the text before it.  As the text is pulled out, it
    // is unescaped.  That is, pairs of apostrophes ("''") are replaced
    // by one apostrophe and apostrophe-bounded pieces of the text are
    // placed without change into the buffer.  Ex./ "Here''s a test
    // '{escaped' here {." would yield the text "Here's a test {escaped
    // here " and the index of the last "{".
    
    StringBuffer unescaped = new StringBuffer();
    boolean previousSingleQuote = false;
    boolean openSingleQuote = false;
    int maxn = pattern.length();
    int pending = 0;
    for (int n=start; n < maxn; n++)
    {
      char c = pattern.charAt(n);
      if (c == '\'')
      {
        if (previousSingleQuote)
        {
          previousSingleQuote = false;
          unescaped.append(c);
        }
        else
        {
          previousSingleQuote = true;
        }
      }
      else
      {
        // A lone apostrophe is only known to be lone once a non-apostrophe follows it, so quoting
        // is toggled at that character. A "{" right after an opening apostrophe is therefore
        // already quoted.
        if (previousSingleQuote)
        {
          openSingleQuote = !openSingleQuote;
        }
        previousSingleQuote = false;
        if ((c == '{') && !openSingleQuote) return (new IndexLabel(unescaped,n));
        unescaped.append(c);
      }
    }
    return (new IndexLabel(unescaped,-1));
  }

  protected int indexOfStop(String pattern, int start)
  {
    // Returns the index of the first "}" at or after start that is not
    // matched by a "{" after start, or -1 if there is none.

    int maxn = pattern.length();
    int pending = 0;
    for (int n=start; n < maxn; n++)
    {
      switch (pattern.charAt(n))
      {
      case '{':
        pending++;
        break;
      case '}':
        // Apostrophe quoting is not applied here, so quoted braces inside a field still count
        // toward nesting.
        if (--pending < 0)
          return (n);
        break;
      }
    }
    return (-1);
  }

  public Map getAdditionalValues() { return (M_additionalValues); }
  public String getEncoding(int index)
  {
    Object[] field = (Object[])M_fields.get(index);
    return (field != null ? (String)field[ENC] : null);
  }
  public String getKey(int index)
  {
    Object[] field = (Object[])M_fields.get(index);
    return (field != null ? (String)field[KEY] : null);
  }
  public String getString(int index)
  {
    Object[] field = (Object[])M_fields.get(index);
    return (field != null ? (String)field[STRING] : null);
  }
  public Type getType(int index)
  {
    Object[] field = (Object[])M_fields.get(index);
    return (field != null ? (Type)field[TYPE] : null);
  }
  public void setAdditionalValues(Map additionalValues)
  {
    M_additionalValues = additionalValues;
  }
  public int size() { return (M_fields.size()); }
}
