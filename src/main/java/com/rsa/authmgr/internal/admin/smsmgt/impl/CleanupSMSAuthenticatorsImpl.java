/*
 * Disables each On-Demand authenticator that the data-access layer reports as expired as of the
 * current time, one principal at a time. The access collaborator supplies the expired set and the
 * administration collaborator performs each disable; both arrive through the setters and must be
 * injected before deleteExpiredAuthenticators runs. A failure on one principal is logged and
 * audited as a warning, and the loop then moves on to the next. The closing trace and audit
 * entries count only the disables that succeeded.
 */
package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.smsmgt.CleanupSMSAuthenticators;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.authmgr.internal.admin.smsmgt.dal.SMSAuthenticatorAccess;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.Date;

/**
 * CleanupSMSAuthenticatorsImpl
 *      The deleteExpiredAuthenticators() method looks up all of the expired
 *      On-Demand authenticators and disables each one.
 */
public class CleanupSMSAuthenticatorsImpl implements
        CleanupSMSAuthenticators
{
    private SMSAuthenticatorAccess        smsAuthenticatorAccess;
    private SMSAuthenticatorAdministration smsAuthenticatorAdmin;

    private static TraceLog   trace          = TraceLog
                                                     .getTraceLogger(CleanupSMSAuthenticatorsImpl.class);
    private static AuditLog   audSysLogger   = AuditLogFactory
                                                     .getLog(CleanupSMSAuthenticatorsImpl.class);

    /**
     * deleteExpiredAuthenticators
     *      Find all of the expired SMS authenticators and disable (delete) them.
     */
    @Override
    public void deleteExpiredAuthenticators()
    {
        // First, locate expired authenticators
        Collection<SMSAuthenticator> authns =
                smsAuthenticatorAccess.searchExpiredAuthenticators( new Date() );

        // Counts principals whose disable threw; it is subtracted from the collection size so that
        // the reported totals cover only successes.
        int numSkipped = 0;

        for (SMSAuthenticator authenticator : authns)
        {
            try
            {
                // The disable is keyed by the principal ID, not by the authenticator object
                // itself.
                smsAuthenticatorAdmin.disableSMS( authenticator.getPrincipalId() );
                trace.log(Level.VERBOSE, "Disabled expired On-Demand authenticator for principal: "  //$NON-NLS-1$
                        + authenticator.getPrincipalId());
            }
            catch (Exception ex)
            {
                trace.log(Level.ERROR, "Unexpected exception while deleting On-Demand Authenticator for principal: " //$NON-NLS-1$
                                + authenticator.getPrincipalId(), ex);

                // The principal's ID string goes into the audit entry so the failed record can be
                // identified.
                audSysLogger.logSystemEvent( AMSystemActionKey.CLEANUP_EXPIRED_AUTHENTICATORS_JOB_FAILURE,
                        Result.WARN, ReasonKey.UNEXPECTED_EXCEPTION, ex, authenticator.getPrincipalId().getId() );

                numSkipped++;
            }
        }

        // For example, 5 expired found with 2 failures logs "Deleted 3"; an empty collection skips
        // the loop and reports 0.
        trace.log(
                Level.VERBOSE,
                "Deleted " + (authns.size() - numSkipped) + " expired On-Demand authenticators."); //$NON-NLS-1$ //$NON-NLS-2$

        // The summary audit is written even when some disables failed, passing the success count
        // as a single string argument.
        audSysLogger.logSystemEvent(
                AMSystemActionKey.CLEANUP_EXPIRED_AUTHENTICATORS_JOB,
                new String[] { String.valueOf( authns.size() - numSkipped ) });
    }

    /**
     * @param smsAuthenticatorAccess the smsAuthenticatorAccess to set
     */
    public void setSMSAuthenticatorAccess(
            SMSAuthenticatorAccess smsAuthenticatorAccess)
    {
        this.smsAuthenticatorAccess = smsAuthenticatorAccess;
    }

    /**
     * @param smsAuthenticatorAdmin the smsAuthenticatorAdmin to set
     */
    public void setSMSAuthenticatorAdmin(
            SMSAuthenticatorAdministration smsAuthenticatorAdmin)
    {
        this.smsAuthenticatorAdmin = smsAuthenticatorAdmin;
    }
}
