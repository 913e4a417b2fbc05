package com.nortatix.graphics.data;

import com.nortatix.core.Dupable;
import com.nortatix.core.Strings;
import com.nortatix.data.DataValue;
import com.nortatix.data.InvalidDataException;
import com.nortatix.data.NullDataException;
import com.nortatix.data.Type;

import java.awt.Shape;
import java.awt.geom.Area;
import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

/**
 * A Type describing a shape.
 * Named shapes are loaded from the <tt>com.nortatix.graphics.data.shapes</tt>
 * resource bundle, and further shapes and shape properties can be loaded
 * per namespace from resource bundles found in the classpath.
 *
 * @see com.nortatix.graphics.data.ShapeData
 */
public class ShapeType extends Type {

  /**
   * Used by createShape and getShapeById to turn cached ShapeParameters into Shape instances.
   */
  public static final ShapeType DEFAULT = new ShapeType();

  // These constants should never be changed!
  public static final String TYPENAME = "SHAPE";
  public static final String DEFAULTSHAPENAME = "x";

  /**
   * ShapeParameters caches.
   */
  private static Hashtable SHAPEPARAMETERS = new Hashtable();
  /**
   * Maps "namespace:id" to that shape's Properties. The key "namespace:namespace" marks a
   * namespace whose properties were already looked up.
   */
  private static Hashtable SHAPEPROPERTIES = new Hashtable();
  /**
   * Caches shapes combined by getShapeByName, keyed like SHAPEPROPERTIES. Shapes found by id alone
   * are not stored here.
   */
  private static Hashtable NAMEDSHAPES = new Hashtable();
  /**
   * The Class represented by this Type.
   */
  private static Class CLASS = null;

  static {
    try {
      CLASS = Class.forName("java.awt.Shape");

      // Built-in shapes are stored under lower-case names, which is why lookups of names without
      // ':' are lower-cased.
      ResourceBundle shapes = ResourceBundle.getBundle("com.nortatix.graphics.data.shapes", Locale.getDefault());
      Enumeration e = shapes.getKeys();
      while (e.hasMoreElements()) {
        String shapeName = (String)e.nextElement();
        String shapeData = shapes.getString(shapeName);
        // One invalid entry is reported and skipped, so the remaining built-in shapes still load.
        try {
          SHAPEPARAMETERS.put(shapeName.toLowerCase(), new ShapeParameters(shapeData, shapeName));
        } catch(Exception exception) {
          System.err.println("ShapeType:static initializer:Invalid shape '"+shapeName+"':" + Strings.toString(exception));
        }
      }
    } catch(Exception e) {
      System.err.println("ShapeType:static initializer:");
      e.printStackTrace();
    }  
  }


  /**
   * Creates the default ShapeType with no description.
   */
  public ShapeType() {
    super(TYPENAME, null, null, null);
  } // end ShapeType

  /**
   * Constructs a ShapeType as a copy of <tt>st</tt>.
   *
   * @param st the ShapeType to copy.
   */
  public ShapeType(ShapeType st) {
    super(st);
  } // end ShapeType

  /**
   * Creates a ShapeType with the description
   * <tt>dataName</tt>.
   *
   * @param dataName the description to use.
   */
  public ShapeType(String dataName) {
    super(TYPENAME, dataName, null, null);
  } // end ShapeType

  /**
   * Creates a ShapeType with the description
   * <tt>dataName</tt>, the id <tt>id</tt> and the format <tt>format</tt>.
   *
   * @param dataName the description to use.
   * @param id the id to use.
   * @param format the format to use.
   */
  public ShapeType(String dataName, String id, String format) {
    super(TYPENAME, dataName, id, null);
    setFormat(format);
  } // end ShapeType

  public ShapeType(String dataName, String id, Map metaData) {
    this(TYPENAME, dataName, id, metaData);
  } // ctor

  protected ShapeType(String typeName, String dataName, String id, Map metaData) {
    super(typeName, dataName, id, metaData);
  } // ctor

  /**
   * Duplicates the ShapeType.
   *
   * @return the duplicate ShapeType.
   */
  public Dupable dup() {
    return new ShapeType(this);
  } // end dup

  /**
   * Compares this ShapeType to the specified object to determine if they are equal.
   * To be equal, the specified object must be a ShapeType and be equal as a Type.
   *
   * @param o the object to be compared.
   * @return true if this ShapeType and <tt>o</tt> are equal.
   */
  public boolean equals(Object o) {
    return super.equals(o) && o instanceof ShapeType;
  } // end equals

  /**
   * Returns a Shape represented by the specified string.
   *
   * @param format string describing the shape, or the name of a known shape.
   * @return a Shape represented by <tt>format</tt>.
   * @throws InvalidDataException when the data in <tt>format</tt> is invalid.
   */
  public static Shape createShape(String format) throws InvalidDataException {
    return createShape(format, null);
  } // end createShape

  /**
   * Returns a Shape represented by the specified string.
   *
   * @param value string describing the shape, or the name of a known shape.
   * @param status must be <tt>null</tt>; parse positions are not supported.
   * @return a Shape represented by <tt>value</tt>.
   * @throws InvalidDataException when the data in <tt>value</tt> is invalid.
   */
  public static Shape createShape(String value, ParsePosition status) throws InvalidDataException {
    if(value == null) 
      return null;
      
    if(status == null) {
      ShapeParameters shapeParameters;
      synchronized(SHAPEPARAMETERS) {
        // Let's be a little more forgiving here by looking up in lower case. The value keeps its
        // case, as path data is case-sensitive (lower-case commands are relative).
        shapeParameters = (ShapeParameters)SHAPEPARAMETERS.get(value.indexOf(':') <0 ? value.toLowerCase() : value);
      }
      // Not a known name, so the string itself is parsed as shape data. Invalid data throws
      // InvalidDataException.
      if(shapeParameters == null) shapeParameters = new ShapeParameters(value, status);    
      return shapeParameters.toData(DEFAULT);     
    } else {
      // Non-null positions are rejected with an Error, not an InvalidDataException.
      throw new Error("ShapeType:createShape:ParsePosition not supported");
    }
  } // createShape


  public static ShapeParameters getShapes(String name) {
    return getShapeParameters(name);
  } // end getShapes

  public static Shape getShapeById(String namespace, String id) throws InvalidDataException {
    ShapeParameters shapeParams = null;
    if(namespace != null)
    {
      synchronized(SHAPEPARAMETERS) {
        // loadNamespace puts this key first, so each namespace is searched at most once, even when
        // no bundle is found.
        String namespaceId = namespace + ":" + namespace;
        if(!SHAPEPARAMETERS.containsKey(namespaceId)) {
          loadNamespace(namespace);
        }
      }
      String searchName = namespace + ":" + id;
      shapeParams = getShapeParameters(searchName);
    }

    // Falls back to the unqualified id, which also finds built-in shapes.
    if(shapeParams == null) {
      shapeParams = getShapeParameters(id);
    }
    
    if(shapeParams != null) {
      return shapeParams.toData(DEFAULT);
    }

    return null;
  }

  /**
   * Instantiates the named shape, returning <tt>null</tt> if 
   * not found.
   * If the namespace properties of the shape list referenced shapes
   * (<tt>shapeRef</tt>) or shape ids (<tt>shape</tt>), these are combined
   * into one area. Otherwise the shape is looked up by its id.
   * Combined shapes are cached.
   */
  public static Shape getShapeByName(String namespace, String name) throws InvalidDataException {
    Shape retShape = null;

    // This is null only when both namespace and name are null.
    String searchName = namespace != null ? (namespace+":"+name) : name;
    if(searchName == null)
      return null;

    synchronized(NAMEDSHAPES) {
      retShape = (Shape)NAMEDSHAPES.get(searchName);
    }

    if(retShape == null) {
      String shapeIds = null;
      String shapeRefs = null;
      Properties prop = getShapeProperties(namespace, name);
      if(prop != null) {
        // 1st: build up the shape with any referenced named shapes.
        // We use areas to combine them.
        shapeRefs = prop.getProperty("shapeRef");
        if(shapeRefs != null) {
          // Tokens may carry spaces after the comma, so each is trimmed. Each reference is
          // resolved recursively through getShapeByName.
          StringTokenizer tok = new StringTokenizer(shapeRefs, ",");
          while(tok.hasMoreTokens())  {
            String refShapeName = tok.nextToken();
            if(refShapeName != null) {
              refShapeName = refShapeName.trim(); // support spaces after separator
              Shape s = getShapeByName(namespace, refShapeName);
              if(s != null) {
                if(retShape == null) {
                  // The first part is wrapped in an Area so that later parts can be unioned into
                  // it with add.
                  retShape = new Area(s);
                } else {
                  ((Area)retShape).add(new Area(s));
                }
              } else {
System.err.println("ShapeType:Warning: Missing reference shape ("+refShapeName+") for "+namespace+":"+name+"!");
              }
            }
          }
        }

        // 2nd: build up the shape with any shapes listed by id in the 'shape' attribute.
        shapeIds = prop.getProperty("shape");
        if(shapeIds != null) {
          // Ids here are not trimmed, unlike shapeRef entries.
          StringTokenizer tok = new StringTokenizer(shapeIds, ",");
          while(tok.hasMoreTokens())  {
            String shapeId = tok.nextToken();
              Shape s = getShapeById(namespace, shapeId);
              if(s != null) {
                if(retShape == null) {
                  retShape = new Area(s);
                } else {
                  ((Area)retShape).add(new Area(s));
                }
              } else {
System.err.println("ShapeType:Warning: Missing shape ("+shapeId+") for "+namespace+":"+name+"!");
              }
          }
        }
      }

      // 3rd: grab whole thing and instantiate.
      if(retShape == null) {
        // Nothing was combined, so the shape is taken by id, and it is not cached.
        return getShapeById(namespace, name);
      } else {
        synchronized(NAMEDSHAPES) {
          // Another thread may have cached this name since the lookup above. The first stored
          // shape is kept.
          if(retShape != null && !NAMEDSHAPES.containsKey(searchName))
            NAMEDSHAPES.put(searchName, retShape);
        }
      }
    }
    // return the created shape.
    return retShape;
  } // end getShapeByName


  /**
   * Returns the named shape, returning <tt>null</tt> if 
   * not found.
   */
  public static ShapeParameters getShapeParameters(String name) {
    if(name != null) {
      int namespaceSep = name.indexOf(':');
      // Same case rule as createShape: only names without ':' are lower-cased.
      if(namespaceSep < 0) name = name.toLowerCase();
      ShapeParameters sp = (ShapeParameters)SHAPEPARAMETERS.get(name);
      // namespaceSep > 0 skips names that start with ':', because they have no namespace part.
      if(sp == null && namespaceSep > 0) {
        // before giving up, peek to see if the shapes from the namespace have been loaded.
        String namespace = name.substring(0,namespaceSep);
        // The namespace is loaded only if its "ns:ns" marker is absent, so a missing entry does
        // not trigger reloading.
        synchronized(SHAPEPARAMETERS) {
          if((SHAPEPARAMETERS.get(namespace + ":" + namespace)) == null) {
            loadNamespace(namespace);
          }
          sp = (ShapeParameters)SHAPEPARAMETERS.get(name);
        }
      }

      return sp;
    } else {
      return null;
    }
  } // end getShapeParameters

  /**
   * Returns cached shape list.
   */
  public static Hashtable getShapeParameters() {
    return SHAPEPARAMETERS;
  } // end getShapeParameters

  public static Properties getShapeProperties(String namespace, String name) {
    Properties prop = null;
    // With a null namespace nothing is looked up and null is returned.
    String searchName = namespace + ":" + name;
    if(namespace != null)
    {
      synchronized(SHAPEPROPERTIES) {
        if(!SHAPEPROPERTIES.containsKey(namespace + ":" + namespace)) {
          loadNamespaceProperties(namespace);
        }
        prop = (Properties)SHAPEPROPERTIES.get(searchName);
      }      
    }
    return prop;
  }


  protected static void loadNamespaceProperties(String namespace) {
    try {
      // The marker goes in before any bundle search, so a namespace with no bundle is not searched
      // again.
      SHAPEPROPERTIES.put(namespace + ":" + namespace, new Properties());
      ResourceBundle shapeProperties = null;
      // Bundles are tried in order: the bare namespace name, then the chart map data package, then
      // this package. The first one found wins.
      String bundleName = namespace;
      try { shapeProperties = ResourceBundle.getBundle(bundleName, Locale.getDefault());
      } catch(MissingResourceException mre) {
      }
      if(shapeProperties == null) {
        try { bundleName = "com.nortatix.graphics.chart.map.data." + namespace;
          shapeProperties = ResourceBundle.getBundle(bundleName, Locale.getDefault());
        } catch(MissingResourceException mre) {
        }
      }
      if(shapeProperties == null) {
        try { bundleName = "com.nortatix.graphics.data." + namespace;
          shapeProperties = ResourceBundle.getBundle(bundleName, Locale.getDefault());
        } catch(MissingResourceException mre) {
        }
      }

      if(shapeProperties != null) {
        Enumeration e = shapeProperties.getKeys();
        while(e.hasMoreElements()) {
          String wholeName = (String)e.nextElement();
          String value = shapeProperties.getString(wholeName);
          // Keys have the form "id.property", split at the last dot. For example, "a.b.shape"
          // gives id "a.b" and property "shape". Keys with no dot, a leading dot or a trailing dot
          // are ignored.
          int sep = wholeName.lastIndexOf('.');
          if((sep >= 1) && (sep != wholeName.length() - 1)) {
            String id = wholeName.substring(0, sep);
            String propName = wholeName.substring(sep+1);
            Properties currProp = (Properties)SHAPEPROPERTIES.get(namespace + ":" + id);
            if(currProp == null) {
              currProp = new Properties();
              SHAPEPROPERTIES.put(namespace + ":" + id, currProp);
            }
            currProp.setProperty(propName, value);
          }
        }
      } else {
        System.err.println("ShapeType:loadNamespaceProperties:Cannot find namespace:" + namespace);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }  
  }


  protected static void loadNamespace(String namespace) {
    try {
      // An empty ShapeParameters serves as the "namespace:namespace" loaded marker.
      SHAPEPARAMETERS.put(namespace + ":" + namespace, new ShapeParameters());
      ResourceBundle shapes = null;
      // The "_shapes" suffix keeps shape data apart from the properties bundle of the same
      // namespace, which uses the bare name.
      String bundleName = namespace + "_shapes";
      try { shapes = ResourceBundle.getBundle(bundleName, Locale.getDefault());
      } catch(MissingResourceException mre) {
      }
      if(shapes == null) {
        try { bundleName = "com.nortatix.graphics.chart.map.data." + namespace + "_shapes";
          shapes = ResourceBundle.getBundle(bundleName, Locale.getDefault());
        } catch(MissingResourceException mre) {
        }
      }
      if(shapes == null) {
        try { bundleName = "com.nortatix.graphics.data." + namespace + "_shapes";
          shapes = ResourceBundle.getBundle(bundleName, Locale.getDefault());
        } catch(MissingResourceException mre) {
        }
      }

      if(shapes != null) {
        Enumeration e = shapes.getKeys();
        while(e.hasMoreElements()) {
          String shapeName = (String)e.nextElement();
          String shapeData = shapes.getString(shapeName);
          // Namespaced shapes keep their case, unlike built-in ones.
          if(namespace != null) shapeName = namespace + ":" + shapeName;
          try {
             SHAPEPARAMETERS.put(shapeName, new ShapeParameters(shapeData, shapeName));
          } catch(Exception exception) {
            System.err.println("ShapeType:loadNamespace:Invalid shape '"+shapeName+"':" + Strings.toString(exception));
          }
        }
      } else {
        System.err.println("ShapeType:loadNamespace: Cannot find namespace:" + namespace);
      }
    } catch(Exception e) {
      e.printStackTrace();
    }  
  }


  /**
   * Returns the java.awt.Shape class as the Class instance.
   *
   * @return the Class instance representing java.awt.Shape.
   */
  public Class getValueClass() {
    return CLASS;
  } // end getValueClass
 
  /**
   * Not implemented; always throws an Error.
   */
  public DataValue one() {
    throw new Error("ShapeType:one:Unimplemented");
  } // end one
 
  /**
   * Returns a ShapeData contain the specified data object.
   *
   * @param value the specifed Shape data to contain.
   * @return an ShapeData that contains <tt>value</tt>.
   */
  public DataValue toData(Object value) throws InvalidDataException {
    if(value == null) 
      throw new NullDataException("ShapeType:toData");
    else if(value instanceof Shape)
      return new ShapeData(this, (Shape)value);
    else
      return toData(value.toString(), null);
  } // end toData

  /**
   * Returns a ShapeData contain the data at position<tt>column</tt> 
   * in the specified CallableStatement.
   *
   * @return an ShapeData that contains the data at position<tt>column</tt> 
   * in the specified CallableStatement.
   */
  public DataValue toData(CallableStatement call, int column) throws SQLException {
    String shapeFormat = call.getString(column);
    try {
      return new ShapeData(this, shapeFormat, null);
    } catch(InvalidDataException e) {
      throw new SQLException("ShapeType:toData:Invalid shape data in column " + column+":" + shapeFormat);
    }
  } // end toData

  /**
   * Returns a ShapeData contain the data at position<tt>column</tt> 
   * in the specified ResultSet.
   *
   * @return an ShapeData that contains the data at position<tt>column</tt> 
   * in the specified ResultSet.
   */
  public DataValue toData(ResultSet set, int column) throws SQLException {
    String shapeFormat = set.getString(column);
    try {
      return new ShapeData(this, shapeFormat, null);
    } catch(InvalidDataException e) {
      throw new SQLException("ShapeType:toData:Invalid shape data in column " + column+":" + shapeFormat);
    }
  } // end toData
 
  /**
   * Returns a ShapeData with a Shape represented by specified string.
   *
   * @param value string describing the shape.
   * @param status the parse position.
   * @return a ShapeData represented by <tt>value</tt>.
   * @throws InvalidDataException when the data in <tt>value</tt> is invalid.
   */
  public DataValue toData(String value, ParsePosition status) throws InvalidDataException {
    return new ShapeData(this, value, status);
  } // end toData

  /**
   * Not implemented; always throws an Error.
   */
  public DataValue zero() {
    throw new Error("ShapeType:zero:Unimplemented");
  } // end zero
}
