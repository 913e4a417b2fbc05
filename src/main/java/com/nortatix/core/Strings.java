package com.nortatix.core;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.PrintWriter;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * Static helpers for escaped space-delimited lists, null and empty conversion, qualified names,
 * file suffixes and XML text. Most methods return null for a null string rather than failing.
 */
public class Strings
{
  /**
   * Character that opens a macro name in expand().
   */
  public static final char MACROBEGIN = '{';

  /**
   * Character that closes a macro name in expand().
   */
  public static final char MACROEND = '}';

  /**
   * Strings cannot be instantiated.
   * 
   */
  private Strings()
  {
    
  } // ()

  /**
   * Return a List of StringBuffers broken apart at spaces. A backslash escapes
   * the following character, so an escaped space does not split the atom.
   */
  public static final List atoms(String list)
  {
    // A null or empty list gives an empty result. Any other input gives at least one atom.
    Vector atoms = new Vector();

    if (list != null)
    {
      // vars

      int maxn = list.length();

      // parse

      if (maxn > 0)
      {
        StringBuffer atom = new StringBuffer();

        try
        {
          char x;

          for (int n = 0; n < maxn; n++)
          {
            x = list.charAt(n);

            if (x == '\\')
            {
              // The backslash is skipped and the next character is kept literally, so "a\ b c"
              // gives the atoms "a b" and "c". A trailing backslash makes charAt throw, which ends
              // the loop.
              n++;
              atom.append(list.charAt(n));
            }
            else
              if (x == ' ')
              {
                // Each space closes an atom, so two spaces in a row yield an empty atom between
                // them.
                atoms.add(atom);
                atom = new StringBuffer();
              }
              else
              {
                atom.append(x);
              }
          }
        }
        catch (IndexOutOfBoundsException e)
        {
          // a trailing escape character is ignored
        }

        // The last atom is always added, even after a trailing space or a caught trailing escape,
        // so "a " gives "a" and "".
        atoms.add(atom);
      }

    }

    return atoms;
  } // atoms

  /**
   * Return the first item in a space delimited list, with escapes removed.
   * If the list has no space, the list is returned as is.
   * 
   * Calling (car (cons car cdr)) will return car back.
   * 
   */
  public static final String car(String list)
  {
    String nappedList;

    if (list == null)
    {
      nappedList = null;
    }
    else
    {
      int i = list.indexOf(' ');

      if (i >= 0)
      {
        // Escapes are removed only when a space is found. A list without a space comes back
        // unchanged, escapes included.
        nappedList = descape(list.substring(0, i), '\\');
      }
      else
        nappedList = list;
    }

    return (nappedList);
  } // car

  /**
   * Return everything after the first space in a space delimited list, or an
   * empty string if there is no space.
   * 
   * <p>
   * Calling:
   * 
   * <pre>
   * (cdr (cons car cdr))
   * </pre>
   * 
   * will return cdr back.
   * </p>
   */
  public static final String cdr(String list)
  {
    String nappedList;

    if (list == null)
    {
      nappedList = null;
    }
    else
    {
      if (list.length() == 0)
      {
        nappedList = "";
      }
      else
      {
        try
        {
          int i = list.indexOf(' ');

          if (i >= 0)
          {
            // The rest keeps its escapes, so it can be passed to car or cdr again.
            nappedList = list.substring(i + 1);
          }
          else
          {
            nappedList = "";
          }
        }
        catch (IndexOutOfBoundsException e)
        {
          nappedList = "";
        }
      }
    }

    return (nappedList);
  } // cdr

  /**
   * Create a new list such that car(new_list) == car and cdr(new_list) == cdr.
   * 
   * For example, cons("help", "me") = "help me".
   */
  public static final String cons(String car, String cdr)
  {
    // Only car is escaped, so its spaces stay inside the first item while cdr keeps its own list
    // structure. Null parts become empty strings.
    return (escape(emptify(car), '\\', ' ') + " " + emptify(cdr));
  } // cons

  /**
   * Return the string cut to at most maxLength characters. A maxLength below
   * one gives an empty string.
   */
  public static final String crop(String string, int maxLength)
  {
    // vars

    String croppedString;

    // validate

    if (string == null)
    {
      croppedString = null;
    }
    else
    if (maxLength < 1)
    {
      // Zero or negative lengths give an empty string instead of an exception from substring.
      croppedString = "";
    }
    else
    {
      // create cropped string

      if (string.length() > maxLength)
      {
        croppedString = string.substring(0, maxLength);
      }
      else
      {
        croppedString = string;
      }
    }

    // done

    return (croppedString);
  } // crop

  /**
   * Split the string at the last occurrence of c. The part before it is
   * returned in the first element and the part after it in the second. If c
   * does not occur, the second element is null.
   * 
   */
  public static final String[] cut(String string, char c)
  {
    // vars

    String[] pieces;

    pieces = new String[2];

    if (string == null)
    {
      pieces[0] = null;
      pieces[1] = null;
    }
    else
    {
      // find last char to cut with

      int index = string.lastIndexOf(c);

      if (index < 0)
      {
        // The second element stays null, which is how callers see that c was absent. Cutting
        // "a.b.c" at the last '.' gives "a.b" and "c".
        pieces[0] = string; // no break
      }
      else
      {
        pieces[0] = string.substring(0, index);
        pieces[1] = string.substring(index + 1);
      }
    }

    // done

    return (pieces);
  } // cut

  /**
   * Split the string at the first occurrence of c. The part before it is
   * returned in the first element and the part after it in the second. If c
   * does not occur, the second element is null.
   * 
   */
  public static final String[] cut(char c, String string)
  {
    // vars

    String[] pieces;

    pieces = new String[2];

    if (string == null)
    {
      pieces[0] = null;
      pieces[1] = null;
    }
    else
    {
      // find first char to cut with

      int index = string.indexOf(c);

      if (index < 0)
      {
        // This splits at the first occurrence, so "a.b.c" gives "a" and "b.c". Without c the
        // second element stays null.
        pieces[0] = string; // no break
      }
      else
      {
        pieces[0] = string.substring(0, index);
        pieces[1] = string.substring(index + 1);
      }
    }

    // done

    return (pieces);
  } // cut

  /**
   * Return a string without interleaving escape characters. If a string was
   * escaped with the escape() function, then invoking descape on that string
   * with the same escape character will return the original string. A
   * trailing escape character is dropped.
   */
  public final static String descape(String string, char e)
  {
    // vars

    String desplade;

    // copy string

    if (string == null)
    {
      desplade = null;
    }
    else
    {
      // vars

      StringBuffer result = new StringBuffer();

      // copy characters, dropping the escape character before each

      try
      {
        int maxn = string.length();
        char x;

        for (int n = 0; n < maxn; n++)
        {
          x = string.charAt(n);

          if (x == e)
          {
            // The character after an escape is kept even if it is the escape itself, so two
            // escapes in a row give one literal escape. A trailing escape makes charAt throw, and
            // the characters before it are kept.
            n++;

            x = string.charAt(n);
          }

          result.append(x);
        }
      }
      catch (IndexOutOfBoundsException ioobe)
      {
        // a trailing escape character is ignored
      }

      // create desplade from result

      desplade = result.toString();
    }

    // done

    return (desplade);
  } // descape

  /**
   * Convert a possibly null Object into a String. Return the object's
   * toString value, or an empty string if the object or its toString is null.
   * 
   */
  public final static String emptify(Object object)
  {
    // vars

    String string;

    // objectify

    if (object == null)
    {
      string = "";
    }
    else
    {
      // stringify

      string = object.toString();

      // nullify

      if (string == null)
      {
        // toString may return null. It is mapped to "" so this method never returns null.
        string = "";
      }
    }

    // done

    return (string);
  } // emptify(Object)

  /**
   * Convert a possibly null Object into a String. Return the object's
   * toString value, or the given default if the object is null or its string
   * is empty.
   * 
   * <pre>
   * print(emptify(hash.get(&quot;key&quot;), &quot;key not in hash.&quot;));
   * </pre>
   */
  public final static String emptify(Object object, Object defaultObject)
  {
    // stringify

    String objectString = Strings.nullify(object);
    // nullify maps an empty toString to null, so an empty string also falls back to the default.
    // The default itself is never null.
    String defaultString = emptify(defaultObject);

    // check null

    if (objectString == null)
    {
      objectString = defaultString;
    }

    // done

    return (objectString);
  } // emptify(Object, Object)

  /**
   * Return a string where every e and c is preceded by the escape character e.
   * 
   */
  public final static String escape(String string, char e, char c)
  {
    // vars

    String escaped;

    // copy string

    if (string == null)
    {
      escaped = null;
    }
    else
    {
      // vars

      StringBuffer result = new StringBuffer();

      // copy characters, escaping e and c

      int maxn = string.length();
      char x;

      for (int n = 0; n < maxn; n++)
      {
        x = string.charAt(n);

        // The escape character is escaped as well, so descape can tell literal escapes from
        // escaping ones. escape("a b", '\\', ' ') gives "a\ b".
        if ((x == e) || (x == c))
        {
          result.append(e);
        }

        result.append(x);
      }

      // create escaped from result

      escaped = result.toString();
    }

    // done

    return (escaped);
  } // escape

  /**
   * Given a string and a map of K,V, find {K} and replace with V. Macros whose
   * key is not in the map are left as they are.
   * 
   * @param string
   *          the string to expand into
   * @param map
   *          the map of K,V where K must equal 'key' in {key} to be expanded
   * @return the expanded string, or string itself when the string or the map
   *         is null
   */
  public final static String expand(String string, Map map)
  {
    // vars

    String macroedString;

    // validate

    if ((string != null) && (map != null))
    {
      int i;
      int j = 0;
      String macroKey;
      StringBuffer result = new StringBuffer();

      // Each pass copies text up to the next '{', then either the value or the macro text, and
      // leaves j just past the '}'. Setting j to -1 ends the loop. With the map {x=1}, "a{x}b{y}"
      // gives "a1b{y}".
      do
      {
        // find the next "{"

        i = string.indexOf(MACROBEGIN, j);

        if (i >= 0)
        {
          // get everything up to the "{".

          result.append(string.substring(j, i));

          // find the closing "}"

          j = string.indexOf(MACROEND, ++i);

          // i now points past the '{', so the key excludes both braces. "{a{b}" gives the key
          // "a{b".
          if (j >= 0)
          {
            macroKey = string.substring(i, j);

            if (map.containsKey(macroKey))
            {
              // Presence is decided by containsKey, so a key mapped to null expands to an empty
              // string.
              result.append(emptify(map.get(macroKey)));
            }
            else
            {
              result.append(MACROBEGIN);
              result.append(macroKey);
              result.append(MACROEND);
            }

            // The next search resumes after the '}'.
            j++;
          }
          else
          {
            // unclosed macro: keep the rest as it is

            result.append(MACROBEGIN);
            // i was already advanced past the '{', so the brace is appended on its own. j stays
            // negative and ends the loop.
            result.append(string.substring(i));
          }
        }
        else
        {
          result.append(string.substring(j));
          j = -1;
        }

      }
      while (j >= 0);

      // assign the result

      macroedString = result.toString();
    }
    else
    {
      // set to string reference that may be null

      macroedString = string;
    }

    // done

    return (macroedString);
  } // expand

  /**
   * Return the given atoms as a space delimited list, with backslashes and
   * spaces in each atom escaped by a backslash.
   * 
   */
  public final static String list(String[] atoms)
  {
    StringBuffer result = new StringBuffer();

    // atoms must not be null. A null element becomes an empty atom. {"a b", "c"} gives "a\ b c",
    // which atoms() splits back.
    if (atoms.length > 0)
    {
      result.append(escape(emptify(atoms[0]), '\\', ' '));

      for (int n = 1; n < atoms.length; n++)
      {
        result.append(" ");
        result.append(escape(emptify(atoms[n]), '\\', ' '));
      }
    }

    return (result.toString());
  } // Strings.list

  /**
   * Return the local name portion of the qualified name "prefix:name"
   */
  public static String localName(String qualifiedName)
  {
    // vars

    String localName;

    // strip namespace prefix

    if (qualifiedName != null)
    {
      // Only the first colon separates, so "a:b:c" gives "b:c". With no colon the name is returned
      // unchanged.
      int index = qualifiedName.indexOf(':');

      if (index >= 0)
      {
        localName = qualifiedName.substring(index + 1);
      }
      else
      {
        localName = qualifiedName;
      }
    }
    else
    {
      localName = null;
    }

    // done

    return (localName);
  } // localName

  /**
   * Return the given local name when the prefix is non-empty, otherwise an
   * empty string.
   */
  public static String localName(String prefix, String localName)
  {
    // Without a prefix the local name is discarded and "" is returned, whatever localName was.
    if ((prefix == null) || (prefix.length() <= 0))
    {
      // no prefix

      localName = "";
    }

    // done

    return (localName);
  } // localName

  /**
   * Return the namespace prefix portion of the qualified name "prefix:name".
   */
  public static String namespacePrefix(String qualifiedName)
  {
    // vars

    String namespacePrefix;

    // strip local name

    if (qualifiedName != null)
    {
      int index = qualifiedName.indexOf(':');

      if (index >= 0)
      {
        namespacePrefix = qualifiedName.substring(0, index);
      }
      else
      {
        // No colon gives "" rather than null, so null means only null input.
        namespacePrefix = "";
      }
    }
    else
    {
      namespacePrefix = null;
    }

    // done

    return (namespacePrefix);
  } // namespacePrefix

  /**
   * Convert a possibly empty String into a null String. Return an object's
   * toString, or null if the object is null or its toString is empty.
   * 
   */
  public final static String nullify(Object object)
  {
    // vars

    String string;

    // objectify

    if (object == null)
    {
      string = null;
    }
    else
    {
      // stringify

      string = object.toString();

      // check for emptiness

      if ((string != null) && (string.length() == 0))
      {
        string = null;
      }
    }

    // done

    return (string);
  } // nullify

  /**
   * Return a Map of Properties grouped by type. Property names are expected in
   * the form prefix.type.name, or prefix.type.group.name when a group is
   * given. For each type, the Map holds a Properties object with name=value
   * entries.
   * 
   * @param properties
   *          the entire property list
   * @param prefix
   *          the prefix the property names must start with, or null for all
   * @param group
   *          the group to pick from each type, or null for no groups
   * @param types
   *          true to set the type property
   * @return Map from type name to the Properties of that type
   */
  public static Map parseProperties
    (
    Properties properties,
    String prefix,
    String group,
    boolean types
    )
  {
    // vars

    Map result = new HashMap();

    // vars

    int prefixLength = (prefix != null) ? prefix.length(): -1;

    // vars

    Enumeration e = properties.propertyNames();

    // properties must not be null.
    String propertyName;
    String value;
    Properties groupProperties;

    while (e.hasMoreElements())
    {
      propertyName = (String) e.nextElement();

      // skip names without the prefix

      if (prefix != null)
      {
        if (!propertyName.startsWith(prefix))
        {
          continue;
        }
      }

      String typeName;
      String name;
      // prefixLength + 1 skips the prefix and the one character after it, which is taken as the
      // separator. With no prefix, -1 + 1 starts the search at 0. With the prefix "db",
      // "db.pool.size" gives type "pool" and name "size". A name with no further dot is ignored.
      int typeEnd = propertyName.indexOf('.', prefixLength + 1);

      if (typeEnd >= 0)
      {
        typeName = propertyName.substring(prefixLength + 1, typeEnd);
        name = null;

        if (group != null)
        {
          // type.group.name

          int groupEnd = propertyName.indexOf('.', typeEnd + 1);

          // Names of another group, or with no dot after the group, are skipped. With the group
          // "g", "db.pool.g.size" gives the name "size".
          if (groupEnd >= 0)
          {
            String groupName = propertyName.substring(typeEnd + 1, groupEnd);

            if (groupName.equals(group))
            {
              name = propertyName.substring(groupEnd + 1);
            }
          }
        }
        else
        {
          // type.name

          name = propertyName.substring(typeEnd + 1);
        }

        // set the property

        if (name != null)
        {
          // value for name

          value = properties.getProperty(propertyName);

          // get or create the properties of the type

          groupProperties = (Properties) result.get(typeName);

          // The Properties for a type is created on its first matching name, and "type" is added
          // only then. A property named "type" set later overwrites it.
          if (groupProperties == null)
          {
            groupProperties = new Properties();

            // add type value

            if (types)
            {
              groupProperties.put("type", typeName);
            }

            // add result

            result.put(typeName, groupProperties);
          }

          // set

          groupProperties.setProperty(name, value);
        }
      }
    }

    // result

    return (result);
  } // parseProperties

  /**
   * Return a qualified named for a namespacePrefix and localName. If the prefix
   * is null or empty, the localName is returned, otherwise "prefix:name" is
   * returned.
   */
  public static String qualifiedName(String namespacePrefix, String localName)
  {
    // vars

    String qualifiedName;

    // An empty prefix counts as none, so "" and null both give the bare localName, which may
    // itself be null.
    if ((namespacePrefix != null) && (namespacePrefix.length() > 0))
    {
      // namespace prefix is specified

      qualifiedName = namespacePrefix + ':' + localName;
    }
    else
    {
      // no namespace prefix specified

      qualifiedName = localName;
    }

    // done

    return (qualifiedName);
  } // qualifiedName

  /**
   * Return a qualified named for a localName and qualifiedName. If the
   * localName is specified, return localName or localName prefixed by a
   * namespace prefix. If the localName is not specified, return the
   * qualifiedName.
   */
  public static String qualifiedName
    (
    String namespacePrefix,
    String localName,
    String qualifiedName
    )
  {
    // vars

    String string;

    // An empty or null localName falls back to qualifiedName, whatever the prefix is.
    if ((localName != null) && (localName.length() > 0))
    {
      // local name is specified

      if ((namespacePrefix != null) && (namespacePrefix.length() > 0))
      {
        // namespace prefix is specified

        string = namespacePrefix + ':' + localName;
      }
      else
      {
        // no namespace prefix specified

        string = localName;
      }
    }
    else
    {
      // use the qualified name

      string = qualifiedName;
    }

    // done

    return (string);
  } // qualifiedName

  /**
   * Remove the suffix from a file using a dot as a separator.
   */
  public static String removeSuffix(File file)
  {
    return (removeSuffix(file, '.'));
  } // removeSuffix

  /**
   * Remove the suffix from a file using the given separator.
   */
  public static String removeSuffix(File file, char suffixSeparator)
  {
    // A null suffix makes setSuffix strip only.
    return (setSuffix(file, null, suffixSeparator));
  } // removeSuffix

  /**
   * Set the suffix on a file using a dot as a separator. The file may have a
   * suffix already. If the file already has a suffix, it is replaced by the
   * specified suffix.
   */
  public static String setSuffix(File file, String suffix)
  {
    return (setSuffix(file, suffix, '.'));
  } // setSuffix

  /**
   * Set the suffix on a file. The file may have a suffix already, which is
   * removed first. The new suffix is appended as is.
   */
  public static String setSuffix
    (
    File file,
    String suffix,
    char oldSuffixSeparator
    )
  {
    // vars

    String name = file.getName();
    // Only the file name is searched, so dots in directory names are ignored. Index 0 is excluded,
    // so a name like ".profile" keeps its leading dot.
    int index = name.lastIndexOf(oldSuffixSeparator);

    // remove old suffix

    if (index > 0)
    {
      // Rebuilding through the parent keeps the directory part of the path.
      String parent = file.getParent();
      String child = name.substring(0, index);

      if (parent != null)
      {
        file = new File(parent, child);
      }
      else
      {
        file = new File(child);
      }
    }

    // add new suffix

    name = file.getPath();

    if (suffix != null)
    {
      // The suffix is appended as given, so it must include its separator. "a/b.txt" with ".xml"
      // gives "a/b.xml", and removeSuffix gives "a/b".
      name = name + suffix;
    }

    // done

    return (name);
  } // setSuffix

  /**
   * Stringify an object. A null object is rendered as a null string.
   * 
   */
  public final static String stringify(Object object)
  {
    return ((object != null) ? object.toString(): null);
  } // stringify

  /**
   * Stringify an array of objects. Null objects will be rendered as null
   * strings.
   * 
   */
  public final static String[] stringify(Object[] objects)
  {
    // vars

    String[] strings = new String[(objects != null) ? objects.length : 0];

    // A null array gives an empty array, not null.
    for (int n = 0; n < strings.length; n++)
    {
      strings[n] = stringify(objects[n]);
    }

    return (strings);
  } // stringify

  /**
   * Stringify a vector of objects. Null objects will be rendered as null
   * strings.
   * 
   */
  public final static String[] stringify(Vector objects)
  {
    // vars

    String[] strings = new String[(objects != null) ? objects.size() : 0];

    // set items of string

    if (objects != null)
    {
      int n = 0;

      Iterator i = objects.iterator();

      while (i.hasNext())
      {
        // The array is sized before iterating, so the vector must not change meanwhile.
        strings[n++] = stringify(i.next());
      }
    }

    return (strings);
  } // stringify

  /**
   * Print a throwable to a string. Returns a string with the result.
   * 
   */
  public final static String toString(Throwable t)
  {
    // vars

    CharArrayWriter caw = new CharArrayWriter();
    // t must not be null. A null message prints as "null".
    PrintWriter pw = new PrintWriter(caw);

    // print the throwable

    pw.print(t.getClass().getName());
    pw.print(":");
    pw.print(t.getMessage());
    pw.print("\n\nStack trace:\n\n");

    t.printStackTrace(pw);

    // Closing flushes the PrintWriter, so the CharArrayWriter holds all the output before it is
    // read.
    pw.close();

    // done

    return (caw.toString());
  } // toString

  /**
   * Convert a String into a XML safe string
   */
  public static String toXML(String text)
  {
    if (text != null)
    {
      // The capacity is only a starting size, because references make the output longer.
      StringBuffer buffer = new StringBuffer(text.length() + 1);
      char[] chars = text.toCharArray();

      for (int i = 0; i < chars.length; i++)
      {
        // Each char outside 0x20 to 0x7F becomes a decimal reference, e.g. tab becomes "&#9;" and
        // 'é' becomes "&#233;". '<', '>', '&' and '"' lie inside the range but also become references.
        if ((chars[i] >= 0x20) && (0x7F >=chars[i])
            && ("<>&\"".indexOf(chars[i]) < 0)) // 32-127 except markup are kept as is,
                                                // others become &#n;
        {
          buffer.append(chars[i]);
        }
        else
        {
          buffer.append("&#");
          buffer.append((int) chars[i]);
          buffer.append(";");
        }
      }

      text = buffer.toString();
    }

    return (text);
  } // toXML

  /**
   * Convert a Value to XML String
   * 
   */
  public final static String toXML(Object value, boolean encode)
  {
    // Format of String "<e> the value </e>"
    return ((value != null)
      ? ("<e>" + (encode ? toXML(value.toString()): value.toString()))
      + "</e>" : "<e/>");
  } // toXML(Object,boolean)

  /**
   * Convert a name,value pair to an XML String
   * 
   */
  public final static String toXML(String name, Object value)
  {
    // Format of String " name="value""
    return (toXML(name, null, value, true));
  } // toXML(String,Object)

  /**
   * Convert a name,value pair to an XML String
   * 
   */
  public final static String toXML(String name, Object value, boolean encode)
  {
    // Format of String " name="value""
    return (toXML(name, null, value, encode));
  } // toXML(String,Object,boolean)

  /**
   * Convert a name,value pair to an XML String
   * 
   */
  public final static String toXML(String name, String prefix, Object value)
  {
    // Format of String " prefixName="value""
    return (toXML(name, prefix, value, true));
  } // toXML(String,String,Object)

  /**
   * Convert a name,value pair to an XML attribute String. With a prefix, the
   * name is appended to the prefix with its first letter in upper case. A null
   * value gives an empty string.
   * 
   */
  public final static String toXML
    (
    String name,
    String prefix,
    Object value,
    boolean encode
    )
  {
    // vars

    String xml;

    if (value != null)
    {
      if (prefix != null)
      {
        // name must be non-empty when a prefix is given. Prefix "x" with name "color" gives
        // "xColor".
        name =
            prefix + Character.toUpperCase(name.charAt(0))
                + name.substring(1);
      }

      if (encode)
      {
        value = toXML(value.toString());
      }

      // The leading space lets attributes be concatenated directly, e.g. a space followed by
      // xColor="red".
      xml = " " + name + "=\"" + value + "\"";
    }
    else
    {
      // A null value omits the attribute entirely.
      xml = "";
    }

    return (xml);
  } // toXML(String,String,Object,boolean)

  /**
   * Trim whitespace from both ends of the string and then crop it to
   * maxLength.
   */
  public final static String trim(String string, int maxLength)
  {
    // vars

    String croppedString;
    // Trimming comes before cropping, so maxLength counts only the characters left after trimming.
    String trimmedString;

    // validate

    if (string == null)
    {
      croppedString = null;
    }
    else
    {
      // get string

      trimmedString = string.trim();

      // set string

      croppedString = crop(trimmedString, maxLength);
    }

    // done

    return (croppedString);
  } // trim

  /**
   * <p>
   * Return a new ParsePosition at the first non-whitespace character of value
   * at or after the given position, or at the end of the string if there is
   * no such character.
   * </p>
   * <p>
   * <table>
   * <tr>
   * <td>status</td>
   * <td>The position to start from. If null, the start of the string is
   * used</td>
   * <tr>
   * <td>RETURN</td>
   * <td>A new ParsePosition within value trimmed from the left</td>
   * </table>
   * </p>
   */
  public final static ParsePosition trimHead(String value, ParsePosition status)
  {
    // vars

    int n = (status != null) ? status.getIndex() : 0;

    // parse value

    if (value != null)
    {
      // vars

      int maxn = value.length();

      // parse to first non-whitespace character

      while ((n < maxn) && Character.isWhitespace(value.charAt(n)))
      {
        // status is only read. An index already at or past the end is returned as it is.
        n++;
      }
    }

    // done

    return (new ParsePosition(n));
  } // trimHead

} // Strings
