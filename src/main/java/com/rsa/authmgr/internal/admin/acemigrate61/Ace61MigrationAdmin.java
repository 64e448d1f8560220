package com.rsa.authmgr.internal.admin.acemigrate61;

import com.rsa.authmgr.internal.admin.acemigrate61.data.MigrationParamsDTO;
import com.rsa.common.GUID;

/**
 * Ace61 Migration Admin: the operations that the authentication manager's callers use.
 */
public interface Ace61MigrationAdmin {
    /**
     * Reports a failed check only by throwing InvalidArgumentException, since nothing is returned.
     */
    void validateLogMigrateParameters(MigrationParamsDTO arg0) throws com.rsa.common.InvalidArgumentException;
    void validateDataMigrateParameters(MigrationParamsDTO arg0) throws com.rsa.common.InvalidArgumentException;
    PreMigrationContext preMigration(MigrationParamsDTO arg0, boolean arg1) throws com.rsa.common.InvalidArgumentException, com.rsa.authmgr.internal.admin.acemigrate61.exception.AceMigrationException;
    /**
     * Declared to fail when the staging data is in use or updated concurrently.
     */
    void clearStagingData(String arg0, GUID arg1) throws com.rsa.common.ObjectInUseException, com.rsa.common.ConcurrentUpdateException;}
