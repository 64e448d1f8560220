package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

/**
 * This exception indicates that the specified job does not exist in
 * the database.
 */
public class NoSuchJobException extends DataAccessException {

    private static final long serialVersionUID = -2704338127368023786L;

    /**
     * Constructs the exception with the given message and the SQL
     * exception that caused it.
     *
     * @param msg The message detailing the exception cause.
     * @param ex The root cause of this exception.
     */
    public NoSuchJobException(String msg, SQLException ex) {
        super(msg, ex);
    }
}
