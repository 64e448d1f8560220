/*
 * Supplies the add-specific steps for persisting an SMS authenticator on top of
 * SMSAuthenticatorPersisterBase: storing a new record, enabling and linking the owning principal,
 * and naming the audit action and the license check used when a principal is enabled for SMS.
 */
package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.auditsys.SystemActionKey;

/**
 * Adds SMS/Transaction Authenticators.
 */
public class SMSAuthenticatorAdder extends SMSAuthenticatorPersisterBase
        {

	protected void doPersist(SMSAuthenticator smsAuthenticator) 
			throws DuplicateDataException, InvalidArgumentException {
		// The store assigns the identifier, and writing it back lets callers of this authenticator
		// read the new record's GUID.
		GUID authnGuid = smsAuthenticatorAccess.add(smsAuthenticator);

		smsAuthenticator.setId(authnGuid);
	}

	protected void performPrincipalHandling(GUID principalId, SMSAuthenticator smsAuthenticator) 
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DataNotFoundException, ConcurrentUpdateException, DuplicateDataException {

        // The principal is enabled for SMS before its record is looked up and attached.
        authenticatorHelper.enableSMSAuthenticator(principalId);

        Principal aPrincipal = principalAdministration.lookup(principalId);
        smsAuthenticator.setPrincipal(aPrincipal);
        // The id is taken from the looked-up principal rather than from the principalId argument.
        smsAuthenticator.setPrincipalId(aPrincipal.getGuid());

        amPrincipalHelper.ensureAssociatedAMPrincipalExists
              (aPrincipal.getGuid());
	}

	@Override
	protected SystemActionKey getSystemActionKey() {
		return AMSystemActionKey.AM_ENABLE_PRINCIPAL_FOR_SMS;
	}

	@Override
	protected void enforceLicenseLimitIfNecessary(Principal aPrincipal) {
        licenseChecker.checkEnablePrincipalForOda(AMAdminActionKey.AM_ENABLE_PRINCIPAL_FOR_SMS, aPrincipal);
	}


}
