package com.nortatix.data;

/**
 * This interface is for the data container objects
 */

public interface Data {
    /**
     * This method returns the type of the object
     */
    public Type getType() throws InvalidDataException;
}
