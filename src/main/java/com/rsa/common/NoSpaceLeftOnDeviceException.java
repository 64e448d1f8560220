package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

/**
 * A logical name denoting the exception type that is thrown by the
 * underlying DBMS when the database disk space has no space remaining
 * on the file system.
 *
 * @see org.springframework.dao.DataAccessException
 */
public class NoSpaceLeftOnDeviceException extends DataAccessException {
    private static final long serialVersionUID = -4963126858876726027L;

    /**
     * Constructs the exception with the given message.
     *
     * @param msg The message detailing the exception cause.
     */
    public NoSpaceLeftOnDeviceException(String msg) {
        super(msg);
    }

    /**
     * Constructs the exception with the given message and the SQL
     * exception that caused it.
     *
     * @param msg The message detailing the exception cause.
     * @param ex The root cause of this exception.
     */
    public NoSpaceLeftOnDeviceException(String msg, SQLException ex) {
        super(msg, ex);
    }
}
