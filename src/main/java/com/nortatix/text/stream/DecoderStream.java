package com.nortatix.text.stream;

import com.nortatix.core.MismatchException;
import com.nortatix.core.NotFoundException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
* Base class for decoding input stream filters, whose implementations
* are looked up by coder name
*
* @see com.nortatix.text.stream.EncoderStream
*      java.io.FilterInputStream
************************************************/
public abstract class DecoderStream extends FilterInputStream
{
  /**
  * This holds the coders that are currently known to the DecoderStream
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
  install("com.nortatix.text.stream.decoderstreams");
}
catch (Exception e)
{
  e.printStackTrace();
}
}

public DecoderStream(String coder)
{
  super(null);
  M_coder = coder;
}

public DecoderStream(String coder, InputStream in)
{
  super(in);
  M_coder = coder;
}

  /**
  * Creates a new DecoderStream instance based upon the supplied coder name.
  * This method uses the install() method to find<br>
  * it's decoder implementations.
  *
  * @param in The base inputstream to filter
  * @param coder The coder name to base this DecoderStream off of
  *
  * @return A new DecoderStream
  *
  * @exception NotFoundException Thrown if the supplied coder is not
  * supported by the DecoderStream
  ***/
public static DecoderStream create(InputStream in, String coder)
 throws NotFoundException
{
  // Looks up the exact coder name; a name never installed falls to the else branch.
  Class coderClass = (Class)CODERS.get(coder);
  if(coderClass != null)
{
  try
{
  // newInstance needs a public no-argument constructor. Any failure here, setInput included,
  // becomes a NotFoundException.
  DecoderStream coderStream = (DecoderStream)coderClass.newInstance();
  // Overwrites the constructor's tag, so one class installed under several names reports the name
  // it was created by.
  coderStream.M_coder = coder;
  coderStream.setInput(in);
  return coderStream;
}
catch(Exception e)
{
  throw new NotFoundException("DecoderStream:create:Coder instantation failed for'"+coder+"':"+e.getMessage());
}
}
else
{
  throw new NotFoundException("DecoderStream:create:No known implementation for '"+coder+"'");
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
  throw new NotFoundException("DecoderStream:install:Loading of bundle '"+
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
  // Put the decoder for future reference
  CODERS.put(coder,implementation);
}

/**
 * Class.forName loads and initializes the class; installing a name again replaces its earlier
 * class.
 */
public static void install(String coder, String implementation) throws NotFoundException
{
  try
{
  install(coder,Class.forName(implementation));
}catch (Exception e)
{
  throw new NotFoundException("DecoderStream:install:Coder implementation failed for'"+coder+"':"+e.getMessage());
}
}

  /**
  * Returns the KEY for this DecoderStream
  ***/
public String getCoder()
{
  return M_coder;
}

/**
 * Bulk reads go octet by octet through read(), so each decoder checks them; a decoder's
 * IOException is thrown, not taken as the end of the read.
 */
public int read(byte[] b, int off, int len) throws IOException
{
  int n = 0;
  while (n < len)
{
  int c = read();
  if (c < 0)
    return (n == 0) ? -1 : n;
  b[off+n++] = (byte)c;
}
  return n;
}

  /**
  * Set the InputStream for this DecoderStream filterstream
  *
  * @exception MismatchException Thrown when the name is not valid
  ***/
public void setInput(InputStream in) throws MismatchException
{
  // Replaces the filtered stream; nothing here checks the name.
  this.in = in;
}
}
