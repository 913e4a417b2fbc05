package com.nortatix.text.stream;

import com.nortatix.core.MismatchException;
import com.nortatix.core.NotFoundException;

import java.io.FilterReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
* Base class for decoding Reader filters, whose implementations
* are looked up by coder name
*
* @see java.io.FilterReader
************************************************/
public abstract class DecoderReader extends FilterReader
{
  /**
  * This holds the coders that are currently known to the DecoderReader
  * class
  ***/
private final static Hashtable CODERS = new Hashtable();
private String M_coder;

  /**
   * Runs once, when the class loads. A failed bundle load is only printed, leaving the registry
   * empty, so create then throws NotFoundException.
   */
  static
{
  try
{
  install("com.nortatix.text.stream.decoderreaders");
}
catch (Exception e)
{
  e.printStackTrace();
}
}

public DecoderReader(String coder)
{
  super(new StringReader(""));
  M_coder = coder;
}

public DecoderReader(String coder,Reader in)
{
  super(in);
  M_coder = coder;
}

  /**
  * Creates a new DecoderReader instance based upon the supplied coder name.
  * This method uses the install() method to find<br>
  * it's decoder implementations.
  *
  * @param in The Reader for this DecoderReader
  * @param coder The coder name to base this DecoderReader off of
  *
  * @return A new DecoderReader
  *
  * @exception NotFoundException Thrown if the supplied coder is not
  * supported by the DecoderReader
  ***/
public static DecoderReader create(Reader in, String coder)
 throws NotFoundException
{
  // Looks up the exact coder name; a name never installed takes the else branch.
  Class coderClass = (Class)CODERS.get(coder);
  if(coderClass != null)
{
  try
{
  // newInstance needs a public no-argument constructor. Any failure here, setInput included,
  // becomes a NotFoundException with the cause's message.
  DecoderReader coderReader = (DecoderReader)coderClass.newInstance();
  // Overwrites the name the constructor set, so one class installed under several names reports
  // the name it was created by.
  coderReader.M_coder = coder;
  coderReader.setInput(in);
  return coderReader;
}
catch(Exception e)
{
  throw new NotFoundException("DecoderReader:create:Coder instantation failed for'"+coder+"':"+e.getMessage());
}
}
else
{
  throw new NotFoundException("DecoderReader:create:No known implementation for '"+coder+"'");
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
  // Keys are coder names, values class names. The first failing entry stops the loop, but entries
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
  throw new NotFoundException("DecoderReader:install:Loading of bundle '"+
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
  // Put the decoder for future reference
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
  throw new NotFoundException("DecoderReader:install:Coder implementation failed for'"+coder+"':"+e.getMessage());
}
}

  /**
  * Returns the KEY for this DecoderReader
  ***/
public String getCoder()
{
  return M_coder;
}

  /**
  * Set the Reader for this DecoderReader filterstream
  *
  * @exception MismatchException Thrown when the name is not valid
  ***/
public void setInput(Reader in) throws MismatchException
{
  // Replaces the filtered Reader with no check of the name.
  this.in = in;
}
}
