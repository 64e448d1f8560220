package com.rsa.ims.security.keymanager.dal;

/**
 *
 * Common base class for all data access exceptions.
 * 
 */
abstract class DataAccessException extends Exception {

    /**
     * Create a new <code>DataAccessException</code> with a detailed message.
     * @param message the detailed message for the exception.
     */
    public DataAccessException(String message) {
        // The class is package-private, so callers outside this package can catch only the
        // concrete subclasses.
        super(message);
    }

}
