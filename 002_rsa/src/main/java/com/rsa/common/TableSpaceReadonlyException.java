package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

/**
 * This exception is thrown because some operation is not allowed when a tablespace is marked as read-only.
 * 
 */
public class TableSpaceReadonlyException extends DataAccessException
{
    private static final long serialVersionUID = 7536429541743254999L;

    /**
     * Constructor to create a TableSpaceReadonlyException.
     * 
     * @param msg
     *            The detail message
     */
    public TableSpaceReadonlyException(String msg)
    {
        // Unchecked through DataAccessException. The SQLException overload keeps the driver error
        // as cause.
        super(msg);
    }

    /**
     * Constructor for TableSpaceReadonlyException.
     * 
     * @param msg
     *            the detail message
     * @param ex
     *            the SQL tablespace exception that resulted in this
     *            TableSpaceReadonlyException
     */
    public TableSpaceReadonlyException(String msg, SQLException ex)
    {
        super(msg, ex);
    }

}
