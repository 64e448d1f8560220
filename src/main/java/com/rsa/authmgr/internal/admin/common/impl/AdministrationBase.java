package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.util.Collection;

/******************************************************************************
 * Base of the authentication manager's administration services: the
 * administrator's authorization, the identity core's services they rely on, and
 * the checks of arguments and privileges they share.
 */
public abstract class AdministrationBase
{
    public static boolean guardFlag = false;
    public static boolean flowFlag = false;

    protected final TraceLog traceLog = TraceLog.getTraceLogger(getClass());

    /** The signed-in administrator's rights. */
    protected Authorization authorization;

    protected SecurityDomainAdministration securityDomainAdministration;

    protected PrincipalAdministration principalAdministration;

    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdministration) {
        this.securityDomainAdministration = securityDomainAdministration;
    }

    public void setPrincipalAdministration(PrincipalAdministration principalAdministration) {
        this.principalAdministration = principalAdministration;
    }

    /** The audit log of this service. */
    protected AuditLog getAuditLogger()
    {
        // Looked up anew on every call, by the concrete service class.
        return AuditLogFactory.getLog(getClass());
    }

    /** The administrative resource (privilege category) this service checks; none by default. */
    protected String getAdminResource()
    {
        return null;
    }

    /** The name of the principal this call runs for, or null outside a session. */
    protected String getPrincipalInSession()
    {
        // The current principal, when set, must be an RSAPrincipal, or the cast fails.
        RSAPrincipal principal = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
        return null != principal ? principal.getName() : null;
    }

    /**
     * Lets only a system or super administrator go on: anyone else is denied,
     * and the attempt is written to the audit log.
     */
    protected void checkForSuperAdmin(String operation, GUID objectId, String objectName, DomainObjectType objectType,
            AdminActionKey action) throws InsufficientPrivilegeException, UnexpectedDataStoreException
    {
        // Without an authorization, the caller is denied like any other non-administrator.
        if (authorization != null && authorization.isSystemOrSuperAdmin())
        {
            return;
        }
        AuditLog audit = getAuditLogger();
        // The denial is audited before the throw, as FAIL with INSUFFICIENT_PRIVILEGE, naming the
        // object the operation aimed at.
        audit.logAdminEvent(action, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                new SimpleDomainObjectDetails(objectType, objectName, objectId, null), null);
        throw new InsufficientPrivilegeException("Operation " + operation + " requires a super administrator",
                "INSUFFICIENT_PRIVILEGE");
    }

    /** Whether the administrator may read the policies of the given realm. */
    protected boolean checkAccessForPolicyLookup(GUID realmId) throws UnexpectedDataStoreException
    {
        // Without an authorization, access is denied and nothing is audited here.
        if (authorization == null)
        {
            return false;
        }
        if (authorization.isSystemOrSuperAdmin())
        {
            return true;
        }
        // Other administrators need the realm among their visible domains by exact id. A null
        // realm or a null domain list denies.
        GUID[] visible = authorization.getVisibleDomains();
        if (visible != null && realmId != null)
        {
            for (GUID id : visible)
            {
                if (realmId.equals(id))
                {
                    return true;
                }
            }
        }
        return false;
    }

    public static void validateRequiredStringParameter(String value, String name, String msgKey) throws InvalidArgumentException
    {
        // A string of only whitespace counts as missing.
        if (value == null || value.trim().length() == 0)
        {
            throw new InvalidArgumentException("Required parameter " + name + " is missing", msgKey, name);
        }
    }

    public static void validateRequiredGuidParameter(GUID value, String name, String msgKey) throws InvalidArgumentException
    {
        if (value == null)
        {
            throw new InvalidArgumentException("Required parameter " + name + " is missing", msgKey, name);
        }
    }

    public static void validateRequiredObjectParameter(Object value, String name, String msgKey) throws InvalidArgumentException
    {
        if (value == null)
        {
            throw new InvalidArgumentException("Required parameter " + name + " is missing", msgKey, name);
        }
    }

    /** Checks that the value lies within the bounds (a null bound is open). */
    public static void validateRequiredIntegerRange(long value, Integer min, Integer max, String name, String msgKey) throws InvalidArgumentException
    {
        // Bounds are inclusive: with min 1 and max 10, the values 1 and 10 pass while 0 and 11
        // fail. The int bounds are widened and compared with the long value.
        if ((min != null && value < min.intValue()) || (max != null && value > max.intValue()))
        {
            throw new InvalidArgumentException("Parameter " + name + " is out of range", msgKey,
                    new Object[] { name, min, max });
        }
    }

    public static void validateMaxCollectionSize(Collection<?> values, int max, String name, String msgKey) throws InvalidArgumentException
    {
        // A null collection passes, and so does one of exactly max values.
        if (values != null && values.size() > max)
        {
            throw new InvalidArgumentException("Parameter " + name + " holds more than " + max + " values", msgKey,
                    new Object[] { name, Integer.valueOf(max) });
        }
    }
}
