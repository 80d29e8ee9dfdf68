package com.zentafen.common.database;

/**
 * Raised by the data set layer when a query, a record or its save cannot be carried out.
 */
public class DataSetException extends Exception {

    private static final long serialVersionUID = 1L;

    public DataSetException(String message) {
        super(message);
    }

    public DataSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
