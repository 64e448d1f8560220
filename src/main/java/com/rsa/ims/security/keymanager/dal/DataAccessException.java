/*
 * Package-private checked base exception for data-access failures, holding only a message.
 */
package com.rsa.ims.security.keymanager.dal;

abstract class DataAccessException extends Exception {

    private static final long serialVersionUID = 8260292806154283753L;

    public DataAccessException(String message) {
        super(message);
    }

}
