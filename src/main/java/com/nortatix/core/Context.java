package com.nortatix.core;

import java.net.URL;
import java.util.Locale;

/**
 * Contextual information relating to a Web page or publication file.
 */

public class Context
implements com.nortatix.core.Dupable {


  private URL M_url;

  private String M_namespace;

  private Locale M_locale;


  public Context() {
  }


  /**
   * Copies field references only, so the copy and the source share the same URL, namespace String
   * and Locale objects.
   */
  public Context(Context contextRef) {
    M_url = contextRef.M_url;
    M_namespace = contextRef.M_namespace;
    M_locale = contextRef.M_locale;
  }

  
  /**
   * Any argument may be null; nothing here checks them.
   */
  public Context(URL url, String namespace, Locale locale) {
    M_url = url;
    M_namespace = namespace;
    M_locale = locale;
  }


  // com.nortatix.core.Dupable interface implementation.


  /**
   * Returns a complete copy of this object.
   */

  public com.nortatix.core.Dupable dup() {
    // Relies on the copy constructor, so any new field must be copied there too.
    return new Context(this);
  }


  // Attribute definitions.


  /**
   * Returns the URL by which this context was referred to.
   */

  public URL getURL() {
    return M_url;
  }


  /**
   * Sets the URL by which this context was referred to.<br>
   *@param url  Value for [M_url].<br>
   *@return Reference to this as amended.<br>
   */

  public Context setURL(URL url) {
    // Returns this so setters chain, e.g. new Context().setURL(u).setLocale(l).
    M_url = url;
    return this; }


  // Attribute definitions.


  /**
   * Returns the document's namespace.
   */

  public String getNamespace() {
    return M_namespace;
  }


  /**
   * Sets the document's namespace.<br>
   *@param namespace  Value for [M_namespace].<br>
   *@return Reference to this as amended.<br>
   */

  public Context setNamespace(String namespace) {
    M_namespace = namespace;
    return this; }


  // Attribute definitions.


  /**
   * Returns the content's locale.<br>
   *@return Value for [M_locale].<br>
   */

  public Locale getLocale() {
    return M_locale;
  }


  /**
   * Sets the content's locale.<br>
   *@param locale  Value for [M_locale].<br>
   *@return Reference to this as amended.<br>
   */

  public Context setLocale(Locale locale) {
    M_locale = locale;
    return this; }
}
