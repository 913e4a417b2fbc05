package com.nortatix.graphics.chart.data;

import com.nortatix.data.InvalidDataException;

import java.util.Map;

/**
 * Interface for chart data source handler.
 * Contract which defines how chart data source handlers handle <code>SAX</code>
 * parsing data.
 *
 * @see ChartDataSourceHandlerFactory
 */
public interface ChartDataSourceHandler {
    /**
   * Start element method handles start element end element calls from data stream parser
   * Method gets this call from parser constructor.
   *
   * @param name Name of the attributes
   * @param atts Attribute objects
   * @throws InvalidDataException This exception is thrown in a case of initialization problems.
   */
    public void startElement(String name, Map atts) throws InvalidDataException;

    /**
   * Generic characters object's data calls this method
   *
   * @param ch character array of object's data
   * @param start index of the starting point for the character data
   * @param length length of the character data in index
   * @throws InvalidDataException This exception is thrown in a case of initialization problems.
   */
    public void characters(char[] ch, int start, int length) throws InvalidDataException;

    /**
   * Generic parser end element container generic end element function
   * is called by parser object.
   *
   * @param name Name of the element being ended
   * @throws InvalidDataException This exception is thrown in a case of initialization problems.
   */
    public void endElement(String name) throws InvalidDataException;

    /**
   * Method returns data source boolean  value being open.
   * @return boolean Returns true, if data source has not been closed.
   */
    public boolean isOpen();
}
