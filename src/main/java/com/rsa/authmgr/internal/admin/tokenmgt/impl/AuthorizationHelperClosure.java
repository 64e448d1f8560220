package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.common.GUID;
import com.rsa.ims.admin.AdminRole;

import java.security.PrivilegedExceptionAction;

/**
 *  This class wraps an action to get the admin roles assigned to a principal, to be performed with
 *  elevated privileges.
 */
class AuthorizationHelperClosure implements PrivilegedExceptionAction<AdminRole[]> {

	// The GUID of the principal whose admin roles are to be retrieved.
    private final GUID principalId;

    // The AuthorizationHelper that holds the necessary resources.
    final AuthorizationHelper helper;

    // Straightforward constructor that saves off the parameters as instance variables.
    AuthorizationHelperClosure(AuthorizationHelper helper, GUID principalId) {
        this.helper = helper;
        this.principalId = principalId;
    }

    /* (non-Javadoc)
     * @see java.security.PrivilegedExceptionAction#run()
     */
    @Override
    public AdminRole[] run() throws Exception {
        return helper.adminRoleAccess.getAdminRolesForPrincipal(principalId);
    }

}
