/*
 * Gives data access for RemotePrincipalAttributeValue entirely through the inherited
 * DataObjectAccessSql operations and adds no methods of its own. Its constructor binds the base
 * class to that entity type.
 */
package com.rsa.authmgr.internal.admin.attributemgt.dal.sql;

import com.rsa.authmgr.internal.admin.attributemgt.dal.RemotePrincipalAttributeValue;
import com.rsa.authmgr.internal.admin.attributemgt.dal.RemotePrincipalAttributeValueAccess;
import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;

/**
 * The SQL implementation of the RemotePrincipalAttributeValueAccess.
 */
public final class RemotePrincipalAttributeValueAccessSQL extends
        DataObjectAccessSql<RemotePrincipalAttributeValue> implements RemotePrincipalAttributeValueAccess {

    public RemotePrincipalAttributeValueAccessSQL() {
        super(RemotePrincipalAttributeValue.class);
    }
}
