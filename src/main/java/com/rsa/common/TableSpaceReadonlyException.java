package com.rsa.common;

import java.sql.SQLException;

import org.springframework.dao.DataAccessException;

/**
 *
 * TableSpaceReadonlyException is translated exception for {@link SQLException}
 * which is thrown when the table spaces are read-only.
 * 
 */
public class TableSpaceReadonlyException
    extends DataAccessException
{
    /**
     * Added Serial Version UID
     */
    private static final long serialVersionUID = 7536429541743254999L;

    public TableSpaceReadonlyException(String message)
    {
        super( message );
    }

    /**
     * Keeps the SQLException as the cause so the database error code stays available after
     * translation.
     */
    public TableSpaceReadonlyException(String message, SQLException sqlException)
    {
        super( message, sqlException );
    }

}
