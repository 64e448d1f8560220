package com.rsa.ims.authn.dal.sql;

/**
 * This exception is thrown when a foreign key constraint is violated.  The process of adding, updating, or deleting data cannot be satisfied
 * as a result.
 */
public class ForeignKeyConstraintViolationException extends Exception
{
    /**
     * Serialization compatibility.
     */
    private static final long serialVersionUID = 2368215514922038822L;

    /**
     * C'tor
     * @param msg The error message.
     */
    ForeignKeyConstraintViolationException(String msg)
    {
        // Checked exception, so callers must translate it into a domain exception as the access
        // classes do.
        super(msg);
    }
}
