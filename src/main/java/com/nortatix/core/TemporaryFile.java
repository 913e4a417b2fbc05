package com.nortatix.core;

import java.io.File;
import java.util.Hashtable;

/**
 * A File named by a serial number in the temporary directory. The number stays reserved in INDEX
 * until the object is finalized, and finalization deletes the file.
 */
public class TemporaryFile extends File
{
  /**
   * The serial number of this file, or -1 if it has none.
   */
  
  private int M_serial = -1;

  /**
   * The next serial number to try.
   */
  
  private static int SERIAL = 0;

  /**
   * The temporary directory used. Defaults to /tmp.
   */
  
  private static String PATH = File.separator + "tmp";

  /**
   * The exclusive upper bound of the serial numbers; they run from 0 to
   * MAX - 1.
   */
  
  private static int MAX = 1000;

  /**
   * The serial numbers in use. Each key is mapped to itself.
   */
  
  private static Hashtable INDEX = new Hashtable();

  /**
   * Read the temporary directory from the 'tmp.dir' property and the number
   * of serial numbers from the 'tmp.max' property.
   */
  static
  {
    // vars

    String path;
    String max;

    // read the properties

    try
    {
      // getProperty may throw a SecurityException, which is treated here like a missing property.
      path = System.getProperty("tmp.dir");
    }
    catch (Exception e)
    {
      path = null;
    }

    try
    {
      max = System.getProperty("tmp.max");
    }
    catch (Exception e)
    {
      max = null;
    }

    // set the path

    if (path != null)
    {
      PATH = path;
    }
    else
    {
      System.err.println("TemporaryFile:<cinit>:Warning:'tmp.dir' property"
        + " not available:Defaulting to '" + PATH + "'");
    }

    // set the max

    if (max != null)
    {
      try
      {
        // A tmp.max that is not an integer fails class initialization with an Error.
        MAX = new Integer(max).intValue();
      }
      catch (Exception e)
      {
        throw new Error("TemporaryFile:<cinit>:Fatal:Invalid tmp.max property"
          + " '" + max + "'");
      }
    }
    else
    {
      System.err.println("TemporaryFile:<cinit>:Warning:'tmp.max' property"
        + " not available:defaulting to '" + MAX + "'");
    }
  } // <cinit>

  /**
   * Construct a temporary file named by a free serial number in the
   * temporary directory.
   */
  
  public TemporaryFile()
  {
    // construct

    super(new File(PATH, createSerialNumber().toString()).getAbsolutePath());

    // vars

    M_serial = new Integer(this.getName()).intValue();

  } // ()

  /**
   * Construct a TemporaryFile with a given path.
   */
  
  public TemporaryFile(String path)
  {
    // The path constructors leave M_serial at -1, which is never reserved, so finalize frees no
    // serial number for them.
    super(path);
  } // ()

  /**
   * Construct a TemporaryFile within a given directory.
   */
  
  public TemporaryFile(String directory, String name)
  {
    super(directory, name);
  } // ()

  /**
   * Construct a TemporaryFile within a given directory.
   */
  
  public TemporaryFile(File directory, String name)
  {
    super(directory, name);
  } // ()

  /**
   * When finalized, free the serial number for reuse and delete the file.
   * 
   */
  
  protected void finalize() throws Throwable
  {
    // free the serial number

    INDEX.remove(new Integer(M_serial));

    // Every TemporaryFile deletes its file here, including one built from a given path.
    System.err.println("TemporaryFile:finalize:" + "Deleting '"
      + getAbsolutePath() + "'");

    delete();

    // finalize the instance

    super.finalize();
  } // finalize

  /**
   * Reserve and return a serial number (0 <= n < MAX) that is not in use.
   * Serial numbers are tried in turn, wrapping around at MAX. An Error is
   * thrown if all of them are taken.
   */
  
  public static Integer createSerialNumber()
  {
    // make sure there is only one creator at a time.

    synchronized (INDEX)
    {
      // vars

      int counter = 0;

      // search for a free value to use for n.

      do
      {
        // vars

        Integer serial;

        // try this index

        serial = new Integer(SERIAL++);

        // SERIAL wraps to 0 after MAX - 1, so with MAX 1000 the search continues at 0 after 999.
        // counter limits the search to MAX attempts, so each slot is tried once before the Error.
        if (SERIAL >= MAX)
        {
          SERIAL = 0;
        }

        // if slot is not taken

        if (INDEX.containsKey(serial) != true)
        {
          // map key to itself

          INDEX.put(serial, serial);

          // done

          return (serial);
        }

        // Complain that it's taken and try again.

        System.err.println("TemporaryFile:createSerialNumber:Warning:" + PATH
          + File.separator + serial + " is still taken.");

        // increment events

        counter++;
      }
      while (counter < MAX);

      // all serial numbers are taken

      throw new Error("TemporaryFile:createSerialNumber:Fatal:" + PATH
        + File.separator + "0-" + MAX + " are all taken");
    }
  } // createSerialNumber

} // TemporaryFile
