package com.nortatix.core;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;

/**
 * The efficient linkage of specific keys to corresponding indices.
 */

public class Index
extends Hashtable
implements Cloneable, com.nortatix.core.Dupable {

  /** Kept at the value computed before clone was added, so stored forms still read. */
  private static final long serialVersionUID = -9056529619822447560L;

  /**
   * Reverse map from index to key, sorted by index. Every put and remove keeps it in step with the
   * Hashtable.
   */
  private TreeMap M_keys = new TreeMap();


  public Index() { }


  /**
   * Copies the <code>Index</code> keys and values from the specified
   * <code>Index</code> to a new <code>Index</code> object, duplicating any
   * <code>Dupable</code> keys.<br>
   *@param  indexRef  The source <code>Index</code>.<br>
   */

  public Index(Index indexRef) {
    // Dupable keys are duplicated so the copy does not share them; other keys are shared. A
    // non-Integer value surfaces as a ClassCastException with this message.
    Iterator iter = indexRef.keySet().iterator();
    while (iter.hasNext()) {
      Object key = iter.next();
      if (key instanceof com.nortatix.core.Dupable)
        key = ((com.nortatix.core.Dupable)key).dup();
      try {
        put(key, (Integer)indexRef.get(key));
      } catch (ClassCastException e) {
        throw new ClassCastException(
          "Index:Copy constructor:Invalid non-Integer value");
      }
    }
  }
  
  
  public Index(Object[] keys) {
    this(keys, 0);
  }
  
  
  /**
   * Synthesises a newly allocated {@link Index} conferring a sequence of
   * integral indices, starting from the given index, to the given keys.<br>
   *@param keys Key objects to be indexed.<br>
   *@param indexFirst Starting index offset.<br>
   */

  public Index(Object[] keys, int indexFirst) {
    // Null keys are skipped but still use up their position: {"a", null, "b"} from 5 gives a=5 and
    // b=7.
    for (int n = 0; n < keys.length; ++n)
      if (keys[n] != null)
        put(keys[n], indexFirst + n);
  }


  /**
   * indices must be at least as long as keys, or an ArrayIndexOutOfBoundsException is thrown.
   */
  public Index(Object[] keys, int[] indices) {
    for (int n = 0; n < keys.length; ++n)
      if (keys[n] != null)
        put(keys[n], indices[n]);
  }


  public Index(String keys, boolean ignoreCase) {
    setKeys(keys, ignoreCase);
  }


  /**
   * With ignoreCase, keys are stored lower-cased, so lookups must pass the same flag to
   * index(String, boolean).
   */
  public Index(String[] keys, int indexFirst, boolean ignoreCase) {
    for (int n = 0; n < keys.length; ++n)
      if (keys[n] != null)
        put(keys[n], indexFirst + n, ignoreCase);
  }


  public Index(String[] keys, int[] indices, boolean ignoreCase) {
    for (int n = 0; n < keys.length; ++n)
      if (keys[n] != null)
        put(keys[n], indices[n], ignoreCase);
  }


  // com.nortatix.core.Dupable interface implementation.


  /**
   * Returns a copy of this index, duplicating any <code>Dupable</code> keys.
   */

  public com.nortatix.core.Dupable dup() {
    return new Index(this);
  }


  /**
   * Returns a copy of this index with its own reverse map.
   */

  public synchronized Object clone() {
    Index copy = (Index)super.clone();
    copy.M_keys = (TreeMap)M_keys.clone();
    return copy;
  }


  // java.util.Hashtable interface implementation:


  /**
   * Adds the specified <code>Integer</code> value (only) to this index under
   * the specified key, returning the previous value for that key.
   */

  public Object put(Object key, Object value) {
    // Overrides Hashtable.put so generic Map callers can store only Integers. Holding the monitor
    // makes reading the old value and updating both maps one step.
    if (value instanceof Integer) {
       synchronized (this) {
         Object result = super.get(key);
         put(key, (Integer)value);
         return result;
       }
    } else
       throw new ClassCastException("Index:put:Not an Integer:" + value);
  }


  /**
   * Removes the specified key from this index.
   */

  public Object remove(Object key) {
    // Removes the key from both maps; an absent key returns null and changes nothing.
    synchronized (this) {
      Integer index = (Integer)super.get(key);
      if (index != null) {
         M_keys.remove(index);
         super.remove(key);
      }
      return index;
    }
  }


  // Attribute definitions:


  /**
   * Returns this index's keys, formatted for a command line argument list.
   */

  public String getKeys() {
    // Keys come in ascending index order, each single-quoted and space-separated: {0="a", 1="b"}
    // gives "'a' 'b'". An empty index gives "".
    StringBuffer keys = new StringBuffer();
    Iterator iter = M_keys.values().iterator();
    if (iter.hasNext()) {
      keys.append("'");
      keys.append(iter.next().toString());
      keys.append("'");
      while (iter.hasNext()) {
        keys.append(" '");
        keys.append(iter.next().toString());
        keys.append("'");
      }
    }
    return keys.toString();
  }


  /**
   * Returns a Boolean indication of whether this index contains the given
   * key.
   */

  public boolean contains(Object key) {
    // Unlike Hashtable.contains, which tests values, this tests keys. A null key returns false
    // rather than throwing.
    return key != null && super.get(key) != null;
  }


  /**
   * Returns a Boolean indication of whether this index contains a (key,
   * value) pair with the given value.
   */

  public boolean contains(int index) {
    synchronized(this) {
      return M_keys.get(new Integer(index)) != null;
    }
  }

  
  /**
   * Returns the index conferred to the given key.
   */

  public int index(Object key) throws NotFoundException {
    if (key == null) {
      throw new NotFoundException("Index:index:No index for null value");
    }
    Integer index = (Integer)super.get(key);
    if (index == null) {
      throw new NotFoundException("Index:index:No index for value " + key);
    }
    return index.intValue();
  }


  public int index(String key, boolean ignoreCase) throws NotFoundException {
    if (key == null)
      throw new NotFoundException("Index:index:No index for null value");
    if (ignoreCase)
      key = key.toLowerCase();
    return index(key);
  }


  /**
   * Returns the key which is indexed with the given value.
   */

  public Object index(int index) throws NotFoundException {
    // Locked because the TreeMap is not synchronized; writers update it under the same monitor.
    synchronized(this) {
      Object key = M_keys.get(new Integer(index));
      if (key == null) {
        throw new NotFoundException("Index:index:No value for index " + index);
      }
      return key;
    }
  }


  /**
   * Confers the given index to the given key.
   */

  public Index put(Object key, int index) {
    // Both maps are updated under the lock, so no reader sees one without the other.
    synchronized(this) {
      if (key != null) {
        Integer integerIndex = new Integer(index);
        Object oldIndex = super.get(key);
        if (oldIndex != null && key.equals(M_keys.get(oldIndex)))
          M_keys.remove(oldIndex);
        M_keys.put(integerIndex, key);
        super.put(key, integerIndex);
      } else
        throw new java.lang.NullPointerException(
          "Index:put:Null key for index:" + index);
      return this;
    }
  }


  public Index put(String key, int index, boolean ignoreCase) {
    if (key != null) {
      if (ignoreCase)
         key = key.toLowerCase();
      put(key, index);
    } else
      throw new java.lang.NullPointerException(
        "Index:put:Null key for index " + index);
    return this;
  }


  /**
   * Inserts the given key / index pair and ensures that the index is also
   * assigned to the key in any {@link java.util.Map Map}.
   *@param key Mapping key.<br>
   *@param index Index to be assigned to the given mapping key.<br>
   */

  public Index put(Object key, Integer index) {
    synchronized(this) {
      if (key != null) {
        if (index != null) {
          // M_keys is assigned only by its initializer and by clone, so it is null only while the
          // Hashtable constructor is still running.
          if (M_keys != null) {
            Object oldIndex = super.get(key);
            if (oldIndex != null && key.equals(M_keys.get(oldIndex)))
              M_keys.remove(oldIndex);
            M_keys.put(index, key);
          }
          super.put(key, index);
        } else
          throw new java.lang.NullPointerException(
            "Index:put:Null index for key:" + key);
      } else
        throw new java.lang.NullPointerException(
          "Index:put:Null key for index:" + index);
    }
    return this;
  }


  /**
   * Inserts the given key and index value.
   * <br>
   *@param  key        <code>Hash</code> key.
   *@param  value      <code>Integer</code> index.
   *@param  ignoreCase Flag to indicate that the keys are case insensitive.
   */

  public Object put(String key, Object value, boolean ignoreCase) {
    // A null key with ignoreCase throws NullPointerException. The value must be an Integer, as
    // put(Object, Object) enforces.
    if (ignoreCase)
      key = key.toLowerCase();
    return put(key, value);
  }


  /**
   * Not implemented; always throws an {@link Error}.
   * <br>
   *@param  data Specification, comprising indexed keys in order of
   *             specification.<br>
   *@param  ignoreCase Flag to indicate that the keys are to be treated as if
   *          case is insignificant.<br>
   */

  public
  Index
  setKeys(
    String data, boolean ignoreCase) {
    throw new Error("Index:setKeys(string):Temporarily not implemented");
  }

}
