package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

/**
 *
 * TableSpaceReadonlyAlreadyException is translated exception for
 * {@link SQLException} can happen in the case where try to set table space
 * read-only and it has been set to be read-only already.
 *
 */
public class TableSpaceReadonlyAlreadyException extends DataAccessException 
{
    /**
     * Added Serial Version UID
     */
    private static final long serialVersionUID = -4963126858876726027L;

    public TableSpaceReadonlyAlreadyException(String message) {
        super(message);
    }

    /**
     * Keeps the SQLException as the cause so the underlying database error is still available
     * after translation.
     */
    public TableSpaceReadonlyAlreadyException(String message, SQLException sqlException) {
        super(message, sqlException);
    }
}
