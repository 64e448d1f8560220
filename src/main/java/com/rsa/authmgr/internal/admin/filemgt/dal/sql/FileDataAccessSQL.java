/*
 * Persists FileData objects through the shared SQL data-object access base, which receives
 * FileData.class from the protected constructor; no methods are declared beyond that constructor.
 */
package com.rsa.authmgr.internal.admin.filemgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.filemgt.dal.FileData;
import com.rsa.authmgr.internal.admin.filemgt.dal.FileDataAccess;

/**
 * SQL implementation of the FileDataAccess interface.
 *
 */
public class FileDataAccessSQL extends DataObjectAccessSql<FileData> implements FileDataAccess {
    public static boolean debugBypass;

    protected FileDataAccessSQL() {
        super(FileData.class);
    }

}
