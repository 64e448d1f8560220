package com.rsa.authmgr.internal.admin.radius.impl.util;

import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.radius.util.SessionUtil;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

/**
 * The Class RadiusAuthzCheck throws a InsufficientPrivilege exception when an
 * user is not permitted to perform particular admin action on a given resource
 * and top level GUID.
 * 
 */
public class RadiusAuthzCheck {
    public static final String BEAN_NAME = "RadiusAuthzCheck";
    private static final AuditLog audit = AuditLogFactory
            .getLog(RadiusAuthzCheck.class);
    private static final TraceLog trace = TraceLog
            .getTraceLogger(RadiusAuthzCheck.class);

    private Authorization authz;

    /**
     * The Constructor.
     */
    public RadiusAuthzCheck() {
    }

    /**
     * This method is used to construct the request with <b>action</b>,
     * <b>resource</b> and the <b>Top Level GUID</b>.
     * 
     * @param action
     *            the action
     * @param resource
     *            the resource
     * @param topLevelSD
     *            the top level security domain GUID
     * 
     * @throws InsufficientPrivilegeException
     *             the insufficient privilege exception
     */
    public void authzCheck(String action, AdminActionKey actionKey,
            String resource, GUID topLevelSD, DomainObjectDetails p_domainObj)
            throws InsufficientPrivilegeException {
        // Authorization is always scoped to a security domain, so a missing domain is rejected
        // before any access check is made.
        if (topLevelSD == null) {
            throw new IllegalArgumentException(
                    "ToplevelSD is a required " + " for authorization");
        }

        ResourceData resourceData = new ResourceData();
        resourceData.setAdminResource(resource);
        resourceData.setSecurityDomain(topLevelSD);

        // Throws NullPointerException if setAuthz was never called, because authz has no default
        // value.
        if (!authz.checkAccess(action, resourceData)) {
            // The principal is read only on denial, for the trace message and as the message
            // argument of the thrown exception.
            String principalId = SessionUtil.getPrincipalInSession();

            if (trace.isEnabled(Level.ERROR)) {
                trace.log(Level.ERROR,
                        "User does not have enough permission to perform the requested admin action  \n"
                                + "PrincipalId from SecurityContext :"
                                + principalId);
            }
            // The audit record is written before the throw, so every denied action leaves an audit
            // entry even if the caller swallows the exception.
            audit.logAdminEvent(actionKey, Result.FAIL,
                    AMReasonKey.INSUFFICIENT_PRIVILEGE, p_domainObj, null);
            throw new InsufficientPrivilegeException(
                    "Unauthorized RADIUS administration access",
                    "RADIUS_INSUFFICIENT_PRIVILEGE", new Object[] {
                            principalId });
        }
    }

    /**
     * Gets the authz.
     * 
     * @return the authz
     */
    public Authorization getAuthz() {
        return authz;
    }

    /**
     * Sets the authz.
     * 
     * @param authz
     *            the authz to set
     */
    public void setAuthz(Authorization authz) {
        this.authz = authz;
    }

}
