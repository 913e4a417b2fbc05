package com.nortatix.text.stream;

import com.nortatix.core.MismatchException;
import com.nortatix.core.NotFoundException;

import java.io.FilterOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
* Base class for encoding output stream filters, whose implementations
* are looked up by coder name
*
* @see com.nortatix.text.stream.DecoderStream
*      java.io.FilterOutputStream
************************************************/
public abstract class EncoderStream extends FilterOutputStream
{
  /**
  * This holds the coders that are currently known to the EncoderStream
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
  install("com.nortatix.text.stream.encoderstreams");
}
catch (Exception e)
{
  e.printStackTrace();
}
}

public EncoderStream(String coder)
{
  super(null);
  M_coder = coder;
}

public EncoderStream(String coder, OutputStream out)
{
  super(out);
  M_coder = coder;
}

  /**
  * Creates a new EncoderStream instance based upon the supplied coder name.
  * This method uses the install() method to find<br>
  * it's encoder implementations.
  *
  * @param out The base outputstream to filter
  * @param coder The coder name to base this EncoderStream off of
  *
  * @return A new EncoderStream
  *
  * @exception NotFoundException Thrown if the supplied coder is not
  * supported by the EncoderStream
  ***/
public static EncoderStream create(OutputStream out, String coder)
 throws NotFoundException
{
  // Looks up the exact coder name; a name never installed falls to the else branch.
  Class coderClass = (Class)CODERS.get(coder);
  if(coderClass != null)
{
  try
{
  // newInstance needs a public no-argument constructor. Any failure here, setOutput included, is
  // reported as NotFoundException with the cause's message.
  EncoderStream coderStream = (EncoderStream)coderClass.newInstance();
  // Overwrites the constructor's tag, so a class installed under several names reports the name it
  // was created by.
  coderStream.M_coder = coder;
  coderStream.setOutput(out);
  return coderStream;
}
catch(Exception e)
{
  throw new NotFoundException("EncoderStream:create:Coder instantation failed for'"+coder+"':"+e.getMessage());
}
}
else
{
  throw new NotFoundException("EncoderStream:create:No known implementation for '"+coder+"'");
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
  // Keys are coder names, values class names. The first failing entry stops the loop; entries
  // before it remain installed.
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
  throw new NotFoundException("EncoderStream:install:Loading of bundle '"+
    bundle+
    "' failed:"+
    e.getMessage());
}
}

  /**
  * This method is used to map an Java class to the 'coder' name
  * given.  This name is that which is to be found on the MIME-type header
  * 'Content-Transfer-Encoding' in real-life
  ***/
public static void install(String coder,Class implementation)
{
  // Put the encoder for future reference
  CODERS.put(coder,implementation);
}

/**
 * Class.forName loads and initializes the class; installing the same name again replaces the
 * earlier mapping.
 */
public static void install(String coder, String implementation) throws NotFoundException
{
  try
{
  install(coder,Class.forName(implementation));
}catch (Exception e)
{
  throw new NotFoundException("EncoderStream:install:Coder implementation failed for'"+coder+"':"+e.getMessage());
}
}

  /**
  * Returns the KEY for this EncoderStream
  ***/
public String getCoder()
{
  return M_coder;
}

  /**
  * Set the OutputStream for this EncoderStream filterstream
  *
  * @exception MismatchException Thrown when the name is not valid
  ***/
public void setOutput(OutputStream out) throws MismatchException
{
  // Replaces the target stream; the name is not checked here.
  this.out = out;
}
}
