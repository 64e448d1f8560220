package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

/**
 * This exception is thrown when an attempt is made to change the read/write status of a 
 * tablespace but the new status matches the existing status
 * 
 */
public class TableSpaceReadWriteAlreadyException extends DataAccessException
{
    /**
     * Shares its serialVersionUID with TableSpaceReadonlyAlreadyException; being separate classes,
     * the two stay distinct in serialization.
     */
    private static final long serialVersionUID = -4963126858876726027L;

    /**
     * Constructor to create a TableSpaceReadWriteAlreadyException.
     * 
     * @param msg
     *            The detail message
     */
    public TableSpaceReadWriteAlreadyException(String msg)
    {
        // Unchecked, as a Spring DataAccessException, so callers need not declare it.
        super(msg);
    }

    /**
     * Constructor for TableSpaceReadWriteAlreadyException.
     * 
     * @param msg
     *            the detail message
     * @param ex
     *            the SQL tablespace exception that resulted in this
     *            TableSpaceReadWriteAlreadyException
     */
    public TableSpaceReadWriteAlreadyException(String msg, SQLException ex)
    {
        super(msg, ex);
    }

}
