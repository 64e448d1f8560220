package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

/**
 *
 * TableSpaceReadWriteAlreadyException is translated exception for
 * {@link SQLException} can happen in the case where try to set table space
 * read-write and it has been set to be read-write already.
 * 
 */
public class TableSpaceReadWriteAlreadyException extends DataAccessException 
{
    /**
     * Added Serial Version UID
     */
    private static final long serialVersionUID = -4963126858876726027L;

    public TableSpaceReadWriteAlreadyException(String message) {
        super(message);
    }

    /**
     * Keeps the SQLException as the cause so callers can still inspect the vendor error behind
     * this translated exception.
     */
    public TableSpaceReadWriteAlreadyException(String message, SQLException sqlException) {
        super(message, sqlException);
    }
}
