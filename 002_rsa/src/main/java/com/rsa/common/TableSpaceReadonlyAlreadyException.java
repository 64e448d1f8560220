package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

/**
 * This exception is thrown when an attempt is made to change the read-only status of a 
 * tablespace but the new status matches the existing status
 * 
 */
public class TableSpaceReadonlyAlreadyException extends DataAccessException
{
    /**
     * Unchecked, through DataAccessException. Catch it apart from TableSpaceReadonlyException:
     * that one means a write was refused, this one means no state change was needed.
     */
    private static final long serialVersionUID = -4963126858876726027L;

    /**
     * Constructor to create a TableSpaceReadonlyAlreadyException.
     * 
     * @param msg
     *            The detail message
     */
    public TableSpaceReadonlyAlreadyException(String msg)
    {
        super(msg);
    }

    /**
     * Constructor for TableSpaceReadonlyAlreadyException.
     * 
     * @param msg
     *            the detail message
     * @param ex
     *            the SQL tablespace exception that resulted in this
     *            TableSpaceReadonlyAlreadyException
     */
    public TableSpaceReadonlyAlreadyException(String msg, SQLException ex)
    {
        super(msg, ex);
    }

}
