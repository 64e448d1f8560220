/*
 * Binds the generic SQL data-object access base to the PUK entity by passing PUK.class to its
 * constructor, and offers it as PUKAccess.
 */
package com.rsa.authmgr.internal.admin.puk.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.puk.PUKAccess;
import com.rsa.authmgr.internal.admin.puk.dal.PUK;

public class PUKAccessSQL extends DataObjectAccessSql<PUK> implements PUKAccess {
    public static int accessCount = 0;

    protected PUKAccessSQL() {
        super(PUK.class);
    }
}
