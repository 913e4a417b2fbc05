/*
 * Maps element names, lower-cased, to chart data source handler classes read from resource
 * bundles, and builds handlers from them by reflection. The single instance is made on the first
 * getInstance call. Its constructor loads the default bundle, then a second bundle only if the SOM
 * chart factory class loads; keys in the second bundle replace the same keys from the first.
 * createDataSourceHandler looks names up in the map that putDataSourceHandler and
 * removeDataSourceHandler change.
 */
package com.nortatix.graphics.chart.data;

import com.nortatix.core.Strings;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

public class ChartDataSourceHandlerFactory {
    private static ChartDataSourceHandlerFactory instance = null;
    private Map dataSourceHandlers = new HashMap();
    public static String propertyFileName = "com.nortatix.graphics.chart.data.datasources";

    private ChartDataSourceHandlerFactory() {
        Locale locale = Locale.getDefault();
        loadDataSourceHandlers(propertyFileName, locale);
        try {
            // Loading the class only tests whether the option pack is present;
            // ClassNotFoundException skips the extra bundle quietly, and any other failure is only
            // logged.
            Class.forName("com.nortatix.som.chart.SOMChartFactory");
            loadDataSourceHandlers("com.nortatix.som.chart.datasources", locale);
        } catch (ClassNotFoundException ce) {
        } catch (Throwable th) {
            System.err.println("ChartDataSourceHandlerFactory:<cinit>:" + "Unable to load SOM Option Pack: " + Strings.toString(th));
        }
    }

    public static ChartDataSourceHandlerFactory getInstance() {
        if (instance == null) instance = new ChartDataSourceHandlerFactory();
        return instance;
    }

    public ChartDataSourceHandler createDataSourceHandler(String name, Map attributes, Map objectMap) throws Exception {
        // Lookup ignores case because keys are stored lower-cased; a null name throws
        // NullPointerException, and an unknown name returns null.
        Class handlerClass = (Class) dataSourceHandlers.get(name.toLowerCase());
        if (handlerClass == null) return null;
        // Without attributes the no-argument constructor is used; otherwise the class needs a
        // public (Map, Map) constructor, or getConstructor throws NoSuchMethodException.
        if (attributes == null) return (ChartDataSourceHandler) handlerClass.newInstance();
        // mapClass caches the Map class; the first element fills it and the second reuses it.
        Class[] paramTypes = { (mapClass == null ? mapClass = classForName("java.util.Map") : mapClass), (mapClass == null ? mapClass = classForName("java.util.Map") : mapClass) };
        Constructor constructor = handlerClass.getConstructor(paramTypes);
        Object[] initArgs = { attributes, objectMap };
        Object handlerObject = null;
        try {
            handlerObject = constructor.newInstance(initArgs);
        } catch (InvocationTargetException ite) {
            Throwable tr = ite.getTargetException();
            System.err.println("ChartDataSourceHandlerFactory:createDataSourceHandler:Invocation" + " target exception" + ite);
            ite.printStackTrace();
            String exceptionString = tr.getMessage();
            // The handler's own exception is unwrapped so its message, such as a missing source
            // attribute, reaches the caller; a null or empty message becomes a generic one naming
            // the element.
            throw new Exception(exceptionString != null && exceptionString.length() > 0 ? exceptionString : "Instantiating of the data source of: " + name + " did not succeed. Check the given attributes " + "and content of the data source.");
        }
        return (ChartDataSourceHandler) handlerObject;
    }

    public void putDataSourceHandler(String name, Class clazz) {
        dataSourceHandlers.put(name.toLowerCase(), clazz);
    }

    public void removeDataSourceHandler(String name) {
        dataSourceHandlers.remove(name.toLowerCase());
    }

    public Map getDataSourceHandlerMap() {
        // The live map is returned, so the caller's changes affect later lookups.
        return dataSourceHandlers;
    }

    private void loadDataSourceHandlers(String propertyFile, Locale locale) {
        try {
            // A missing bundle throws MissingResourceException, which is printed and leaves the
            // map unchanged; each key is an element name and each value a class name, and a class
            // that fails to load is logged and skipped.
            ResourceBundle handlers = ResourceBundle.getBundle(propertyFile, locale);
            Enumeration e = handlers.getKeys();
            while (e.hasMoreElements()) {
                String handlerName = (String) e.nextElement();
                String handlerClass = handlers.getString(handlerName);
                try {
                    putDataSourceHandler(handlerName, Class.forName(handlerClass));
                } catch (Throwable exception) {
                    System.err.println(new StringBuffer().append("ChartDataSourceHandlerFactory:Invalid element handler '").append(handlerName).append("':").append(handlerClass).append(":").append(Strings.toString(exception)).toString());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turning the checked exception into an error lets this be called inside an
            // expression.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class mapClass;
}
