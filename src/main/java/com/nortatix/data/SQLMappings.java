package com.nortatix.data;

import com.nortatix.core.Strings;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * SQLMappings provides mappings between data types and sql type
 * names. Mappings are dynamically read in the static initializer from
 * a resource bundle ('com.nortatix.data.sqlmappings' by default).
 * Each mapping specifies the sql name which must be used for a data
 * type in a sql statement.
 * </p><p>
 * As a data type can be used by different databases, mappings may vary
 * according to the database in which the sql statement will be interpreted.
 * For this reason, mappings are accessed according to a 'database type',
 * which is chosen by the users. Users can also select the language they
 * prefer for the resource bundle.
 * </p>
 */
public class SQLMappings
{
  /**
   * Stores the Map of SQL name mappings: data type / sql name as a HashMap,
   * for each database type (key).
   */
  private static Map
    S_SQLNAMES = new HashMap();

  /**
   * Default SQLMappings bundle.
   * Used to retrieve language bundles.
   */
  private static final String
    S_DEFAULTBUNDLE = "com.nortatix.data.sqlmappings";

  /**
   * Attribute in default sql mappings specifying the default database type.
   */
  private static final String
    S_DEFAULTDBATTR = "default.db";

  /**
   * Prefix for an attribute specifying a type mapping for a certain database type.
   */
  private static final String
    S_SQLNAME = "sqlname.";

  /**
   * Default database type used when reading a bundle without an explicit
   * database type.
   */
  private static String
    S_DEFAULTDB = "";

  /*
   * Class initializer.
   */
  static
  {
    // The default database type is read before readBundle runs below, because readBundle files
    // mappings that have no explicit database type under S_DEFAULTDB. If the bundle or key is
    // missing, the error is printed and S_DEFAULTDB stays "".
    try
    {
      ResourceBundle types =
	ResourceBundle.getBundle(S_DEFAULTBUNDLE,Locale.getDefault());

      S_DEFAULTDB = types.getString(S_DEFAULTDBATTR);
    }
    catch (Exception e)
    {
      System.err.println("SQLMappings:static initializer:"+
			 Strings.toString(e));
      e.printStackTrace();
    }

    // Registers the default bundle for the default locale under the default database type just
    // read.
    readBundle(null,null,null);
  }

  /**
   * Prevents instantiation.
   */
  private SQLMappings()
  {
  }

  /**
   * Ensures that mappings for the given database type and locale
   * have been registered, using resource bundle bundleName.
   * It's OK to register more than one locale and/or database type
   * along the registered mappings are used as soon as a getSQLname
   * has been requested for a specific database type.
   */
  public static void register(String bundleName, String dbType, Locale locale)
  {
    readBundle(bundleName,dbType,locale);
  }

  /**
   * Returns the mapping between data type type and sql name using the given
   * database type dbType.
   *
   * @param type    Data type to map.
   * @param dbType  Database type in which the sql statement is interpreted. If
   *                null, the empty database type is used.
   * @see           #register(String,String,Locale)
   */
  public static String getSQLName(Type type, String dbType)
  {
    // A null database type looks up the "" entry, which only exists when mappings were registered
    // while S_DEFAULTDB was "".
    if (dbType == null) dbType = "";

    Map namemap = (Map)S_SQLNAMES.get(dbType);

    if (namemap == null) return null;

    // Keys are exact runtime classes, so a subclass of a mapped type gets null unless it is mapped
    // itself.
    return (String)namemap.get(type.getClass());
  }

  /**
   * Returns default database type for sql mappings.
   */
  public static String getDefaultDB()
  {
    return S_DEFAULTDB;
  }

  /**
   * Sets default database type for sql mappings.
   */
  public static void setDefaultDB(String dbtype)
  {
    // Only later registrations without a database type use the new default; maps already stored
    // keep their keys.
    if (dbtype != null) S_DEFAULTDB = dbtype;
  }

  /**
   * Initializes sql mappings reading the given resource bundle for given
   * database type and locale.
   */
  private static void readBundle(String bundleName, String dbtype, Locale locale)
  {
    if (bundleName == null || "".equals(bundleName)) bundleName = S_DEFAULTBUNDLE;
    if (locale == null) locale = Locale.getDefault();
    if (dbtype == null || "".equals(dbtype)) dbtype = S_DEFAULTDB;

    try
    {
      ResourceBundle types = ResourceBundle.getBundle(bundleName,locale);
      HashMap namemap = new HashMap();
      // The new map replaces any earlier one for this database type, even one read from another
      // bundle or locale. If getBundle throws, the earlier map survives.
      S_SQLNAMES.put(dbtype,namemap);

      // Keys have the form "sqlname.<dbtype>.<class name>", e.g.
      // "sqlname.mydb.com.nortatix.data.TextType" for database type "mydb".
      dbtype += ".";
      Enumeration keys = types.getKeys();

      while (keys.hasMoreElements())
      {
	// retrieve the type key and sql type name from the resource

	String key = (String)keys.nextElement();
	
	if (!key.startsWith(S_SQLNAME+dbtype)) continue;

	// The rest of the key is a fully qualified class name. A name Class.forName cannot load is
	// reported and skipped without stopping the loop.
	String sqlName = key.substring((S_SQLNAME+dbtype).length());
	String sqlTypename = types.getString(key);

	// try to instanciate proper type and store sql type name

	try
	{ namemap.put(Class.forName(sqlName),
		      sqlTypename); }
	catch (Exception e)
	{ System.err.println("Type:readInit:Invalid sql type name '"+
			     sqlName+"' or type string '"+sqlTypename+"' in '"+
			     bundleName+"':"+Strings.toString(e)); }
      }
    }
    catch (Exception e)
    {
      System.err.println("SQLMappings:readBundle:"+
			 Strings.toString(e));
      e.printStackTrace();
    }
  }
}
