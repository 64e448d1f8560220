/*
 * Data access contract for RADIUS policy entities that adds a lookup of the policy tied to a realm
 * GUID.
 */
package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.GUID;

public interface RadiusPolicyAccess extends DataObjectAccess<RadiusPolicyHBM> {

    /* Bean name */
    static final String BEAN_NAME = "RadiusPolicyAccess";

    RadiusPolicyHBM lookupExistingByRealm(GUID aRealmGuid);
}
