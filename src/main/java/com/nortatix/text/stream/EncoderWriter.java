package com.nortatix.text.stream;

import com.nortatix.core.MismatchException;
import com.nortatix.core.NotFoundException;

import java.io.FilterWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
* Base class for encoding Writer filters, whose implementations
* are looked up by coder name
*
* @see com.nortatix.text.stream.EncoderStream
************************************************/
public abstract class EncoderWriter extends FilterWriter
{
  /**
  * This holds the coders that are currently known to the EncoderWriter
  * class
  ***/
private final static Hashtable CODERS = new Hashtable();
private String M_coder;

  /**
   * Runs once, when the class loads. A failed bundle load is only printed, leaving the registry
   * empty, so every create throws NotFoundException.
   */
  static
{
  try
{
  install("com.nortatix.text.stream.encoderwriters");
}
catch (Exception e)
{
  e.printStackTrace();
}
}

public EncoderWriter(String coder)
{
  super(new StringWriter());
  M_coder = coder;
}

public EncoderWriter(String coder, Writer out)
{
  super(out);
  M_coder = coder;
}

  /**
  * Creates a new EncoderWriter instance based upon the supplied coder name.
  * This method uses the install() method to find<br>
  * it's encoder implementations.
  *
  * @param out The base Writer to filter
  * @param coder The coder name to base this EncoderWriter off of
  *
  * @return A new EncoderWriter
  *
  * @exception NotFoundException Thrown if the supplied coder is not
  * supported by the EncoderWriter
  ***/
public static EncoderWriter create(Writer out, String coder)
 throws NotFoundException
{
  // Looks up the exact coder name; a name never installed falls to the else branch.
  Class coderClass = (Class)CODERS.get(coder);
  if(coderClass != null)
{
  try
{
  // newInstance needs a public no-argument constructor. Any failure here, setOutput included,
  // becomes a NotFoundException with the cause's message.
  EncoderWriter coderWriter = (EncoderWriter)coderClass.newInstance();
  // Overwrites the constructor's tag, so a class installed under several names reports the name it
  // was created by.
  coderWriter.M_coder = coder;
  coderWriter.setOutput(out);
  return coderWriter;
}
catch(Exception e)
{
  throw new NotFoundException("EncoderWriter:create:Coder instantation failed for'"+coder+"':"+e.getMessage());
}
}
else
{
  throw new NotFoundException("EncoderWriter:create:No known implementation for '"+coder+"'");
}
}

  /**
  * Installs a bundle containing coder name/class name string pairs
  *
  * @param bundle The ResourceBundle of coder name/class name string pairs
  *
  * @exception NotFoundException
  * @see install(String,String)
  ***/
public static void install(String bundle) throws NotFoundException
{
  try
{
  // Keys are coder names, values class names. The first failing entry ends the loop; entries
  // before it stay installed.
  ResourceBundle coders = ResourceBundle.getBundle(bundle, Locale.getDefault());
  Enumeration keys = coders.getKeys();

  while(keys.hasMoreElements())
{
  String coderName = (String)keys.nextElement();
  String coderClass = coders.getString(coderName);
  install(coderName,coderClass);
}
}catch (Exception e)
{
  throw new NotFoundException("EncoderWriter:install:Loading of bundle '"+
    bundle+
    "' failed:"+
    e.getMessage());
}
}

  /**
  * This method is used to map an Java class to the 'coder' name
  * given.
  ***/
public static void install(String coder,Class implementation)
{
  // Put the encoder for future reference
  CODERS.put(coder,implementation);
}

/**
 * Class.forName loads and initializes the class; installing a name again replaces its earlier
 * class.
 */
public static void install(String coder,String implementation) throws NotFoundException
{
  try
{
  install(coder,Class.forName(implementation));
}catch (Exception e)
{
  throw new NotFoundException("EncoderWriter:install:Coder implementation failed for'"+coder+"':"+e.getMessage());
}
}

  /**
  * Returns the KEY for this EncoderWriter
  ***/
public String getCoder()
{
  return M_coder;
}

  /**
  * Returns the Writer for this EncoderWriter
  ***/
public Writer getOutput()
{
  return this.out;
}

  /**
  * Set the Writer for this EncoderWriter filterstream
  *
  * @exception MismatchException Thrown when the name is not valid
  ***/
public void setOutput(Writer out) throws MismatchException
{
  // Replaces the target Writer; the name is not checked here.
  this.out = out;
}
}
