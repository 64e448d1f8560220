package com.rsa.authmgr.internal.admin.servermgt.dal;

/**
 * DataAccess interface to get the health of the database.
 */
public interface DatabaseStatusAccess {
    /**
     * This method checks whether the database is in read only mode.
     *
     * @return a boolean indicating whether database is in read only mode.
     */
    boolean isDatabaseReadOnly();
}
