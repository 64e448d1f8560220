package com.vmware.vim.sso.replication.misc;

import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.da.Authorization;
import com.rsa.security.SecurityContext;

/**
 * Static helper only; callers pass the Authorization already resolved for the current caller, and
 * a missing role surfaces as an exception rather than a return value.
 */
public final class AccessControl {

    /**
     * @param authz the Authorization object for the caller
     * @param action a string describing the action the caller is attempting to do
     * @throws InsufficientPrivilegeException the caller is not an admin
     */
    public static void checkAdminRole(Authorization authz, String action)
            throws InsufficientPrivilegeException {
        assert authz != null;
        if (!authz.isSystemOrSuperAdmin()) {
            // The message names the principal from the security context, not from authz, so both
            // must describe the same caller.
            String msg = SecurityContext.getCallerPrincipal() +
                " does not have permission to " + action + "!";
            throw new InsufficientPrivilegeException(msg, "INSUFFICIENT_PRIVILEGE");
        }
    }
}
