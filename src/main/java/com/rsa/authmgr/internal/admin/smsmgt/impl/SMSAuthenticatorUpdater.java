/*
 * Supplies the hooks that the base class's execute calls to update an existing SMS authenticator:
 * a license check that logs rather than fails, no principal handling, and a persist step. The
 * persist step writes the authenticator through the data access object and then tells the user
 * behavior listener which on-demand settings changed.
 */
package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.rba.UserBehaviorEvent;
import com.rsa.license.LicenseException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * This utility updates existing SMS authenticators.
 */
public class SMSAuthenticatorUpdater extends SMSAuthenticatorPersisterBase {

    private static AuditLog auditLog = AuditLogFactory.getLog(SMSAuthenticatorUpdater.class);
    
    @Override
    protected SystemActionKey getSystemActionKey() {
        // This key tags the audit record written when the license check fails.
        return AMSystemActionKey.AM_UPDATE_SMS_FOR_PRINCIPAL;
    }

    @Override
    protected void enforceLicenseLimitIfNecessary(Principal aPrincipal) {

        try {
            // A LicenseException is only audited here and not rethrown, so execute goes on to
            // validate the PIN and persist.
            licenseChecker.checkRbaOdaEnabled();
       } catch (LicenseException le ) {
           auditLog.logSystemEvent(getSystemActionKey(), Result.FAIL,
                   AMReasonKey.LICENSE_FEATURE_MISSING, new String[] { null });
       }
    }
    
    /**
     * Nothing underlying needs to be done here, like .. creating a
     * principal or anything. This is used for just updating the
     * SMSAuthenticator. 
     * @see SMSAuthenticatorPersisterBase#doPersist(SMSAuthenticator smsAuthn)
     */
    @Override
    protected void performPrincipalHandling(GUID principalId, SMSAuthenticator smsAuthn)
    throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException,
    ConcurrentUpdateException { }

    @Override
    protected void doPersist(SMSAuthenticator smsAuth) 
    throws DuplicateDataException, InvalidArgumentException, ConcurrentUpdateException, 
    DataNotFoundException {

        // Events are gathered before the update and sent after it, so an update that throws sends
        // none.
        List<UserBehaviorEvent> events = new ArrayList<>();
        
        if (smsAuth.isDeliveryMechanismModified()) {
        	events.add(UserBehaviorEvent.CHANGE_ODA_DELIVERY);
        }
        
        // A null or blank PIN sends no PIN event, even if it is flagged as modified.
        if (!StringUtils.isBlank(smsAuth.getPin()) && smsAuth.isPinModified()) {
        	events.add(UserBehaviorEvent.CHANGE_ODA_PIN);
        }
        
        smsAuthenticatorAccess.update(smsAuth);

        // For example, if both the delivery and the PIN changed, CHANGE_ODA_DELIVERY is sent
        // before CHANGE_ODA_PIN.
        for (UserBehaviorEvent event : events) {
            userBehaviorListener.notify(smsAuth.getPrincipalId(), event);
        }
    }
}
