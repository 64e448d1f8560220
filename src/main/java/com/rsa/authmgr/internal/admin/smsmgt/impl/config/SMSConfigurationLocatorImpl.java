package com.rsa.authmgr.internal.admin.smsmgt.impl.config;

import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationLocator;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

/**
 * Implementation for looking up realm specific SMS configuration
 * for a given user. Executes the lookup in the context of the
 * system subject.
 */
public class SMSConfigurationLocatorImpl implements SMSConfigurationLocator {

	/**
	 * Security domain administration.
	 */
	private SecurityDomainAdministration securityDomainAdministration;
	/**
	 * SMS Manager.
	 */
	private SMSConfigurationManager smsConfigurationManager;

	/**
	 * {@inheritDoc}
	 */
	public SMSConfiguration loadSMSConfigurationForPrincipal(Principal principal) {
		// The principal's own security domain may be a sub-domain; configuration is keyed by the
		// root realm, so the root is resolved first.
		final GUID realmId = locateRootSecurityDomain(principal.getSecurityDomain());
		return loadConfigurationForRealm(realmId);
	}

	/**
	 * {@inheritDoc}
	 */
	public SMSConfiguration loadSMSConfigurationForIdentitySource(IdentitySource is) {
		// Same resolution as for a principal, starting from the identity source's security domain.
		final GUID realmId = locateRootSecurityDomain(is.getSecurityDomainGuid());
		return loadConfigurationForRealm(realmId);
	}

	/**
	 * Locates the root security domain guid for a security domain.
	 * @param sdGuid The guid of security domain whose root is being sought.
	 * @return GUID of root realm.
	 */
	private GUID locateRootSecurityDomain(GUID sdGuid) {
		GUID realmId = null;
		try {
			// A missing domain becomes an unchecked SystemException, so callers never see
			// DataNotFoundException.
			realmId = securityDomainAdministration.getSecurityDomainRootId(sdGuid);
		} catch (DataNotFoundException e) {
			throw new SystemException("Failed to locate realm for security domain " + sdGuid, e);
		}
		return realmId;
	}

	/**
	 * Loads the SMS configuration for a given realm guid.
	 * @param realmId The realm guid whose configuration data is needed.
	 * @return The loaded configuration object.
	 */
	private SMSConfiguration loadConfigurationForRealm(final GUID realmId) {
		SMSConfiguration smsConfiguration = null;
		// Copy held in a final local so the anonymous action below can read it.
		final GUID foundRealmId = realmId;
		try {
			// The lookup runs as the system subject, so it does not depend on the caller's
			// privileges.
			smsConfiguration = SecurityContext.doAs(SecurityContext.getSystemSubject(),
					new PrivilegedExceptionAction<SMSConfiguration>() {

						public SMSConfiguration run() throws InvalidArgumentException, InsufficientPrivilegeException {
							return smsConfigurationManager.lookup(foundRealmId);
						}

					});
		} catch (InvalidArgumentException e) {
			throw new SystemException("Failed to locate configuration data for realm  " + realmId, e);
		} catch (InsufficientPrivilegeException e) {
			// Running as system should always hold the privilege, so this case is reported as
			// unexpected.
			throw new SystemException("Unexpected insufficient privilege error while running as system.", e);
		} catch (Exception e) {
			// Any other exception from doAs is also wrapped, so this method only ever throws
			// SystemException.
			throw new SystemException("Unexpected exception while looking up configuration data.", e);
		}
		return smsConfiguration;
	}

	public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdministration) {
		this.securityDomainAdministration = securityDomainAdministration;
	}

	public void setSMSConfigurationManager(SMSConfigurationManager manager) {
		smsConfigurationManager = manager;
	}
}
