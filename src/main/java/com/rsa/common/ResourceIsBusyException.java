package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

/**
 *
 * ResourceIsBusyException is a translated exception for
 * {@link SQLException} signalling that a resource is busy.
 *
 */
public class ResourceIsBusyException
    extends DataAccessException
{
    private static final long serialVersionUID = -4963126858876726027L;

    public ResourceIsBusyException(String message)
    {
        super( message );
    }

    /**
     * Keeps the SQLException as the cause so the original database error code stays reachable
     * after translation.
     */
    public ResourceIsBusyException(String message, SQLException sqlException)
    {
        super( message, sqlException );
    }
}
