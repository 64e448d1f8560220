/*
 * Creates a new, not yet stored SMS authenticator for a principal. The principal's destination
 * attributes are resolved first, then identity, audit fields, a random seed and start-up defaults
 * are filled in. The random source and attribute resolver come in through setters and must be set
 * before building.
 */
package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.AttributeResolver;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorFactory;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.security.SecurityContext;

import java.security.SecureRandom;
import java.util.Date;

/**
 * Default implementation of the {@link SMSAuthenticatorFactory}.
 *
 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorFactory
 * @see com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator
 */
public class SMSAuthenticatorFactoryImpl implements SMSAuthenticatorFactory {

	private SecureRandom randomGenerator;
    private AttributeResolver attrResolver;

	@Override
	public SMSAuthenticator buildNewSMSAuthenticator(Principal principal,
			Date shutdownDate) throws InvalidArgumentException {

		SMSAuthenticator smsAuthenticator = new SMSAuthenticator();
        smsAuthenticator.setPrincipal(principal);

        // The resolver is handed the principal together with the SMS and SMTP destination objects
        // taken from the new authenticator.
        attrResolver.resolveAttributes(principal,
                                smsAuthenticator.getSMSDestination(),
                                smsAuthenticator.getSMTPDestination());

        smsAuthenticator =
            configureSMSAuthenticator(smsAuthenticator, principal, shutdownDate);

        return smsAuthenticator;
	}

	/**
	 * Initializes some additional attributes on <code>smsAuthenticator</code>
	 * and returns it for use by the caller.
	 *
	 * @param smsAuthenticator
	 * @param principal
	 * @param shutdownDate
	 * @return the configured <code>smsAuthenticator</code>
	 */
	private SMSAuthenticator configureSMSAuthenticator
			(SMSAuthenticator smsAuthenticator,
			 Principal principal,
			 Date shutdownDate) {

		smsAuthenticator.setPrincipalId(principal.getGuid());
        // Both assignedBy and lastUpdatedBy use the name of the principal running the request, so
        // a current principal must be present.
        smsAuthenticator.setAssignedBy(SecurityContext.getCurrentPrincipal().getName());

        byte[] seed = new byte[16];
        // Fills a 16-byte seed from the injected SecureRandom; if setRandom was never called, the
        // field is null and this throws a NullPointerException.
        this.randomGenerator.nextBytes(seed);

        // One timestamp serves as both the SMS enabled date and the last update time, so the two
        // match exactly.
        Date currentDate = new Date();

		smsAuthenticator.setSeed(seed);
        smsAuthenticator.setSmsEnabledDate(currentDate);
        smsAuthenticator.setExpiration(shutdownDate);
        // New PIN mode, together with a null PIN and PIN date, means the holder starts without a
        // PIN, and delivery defaults to SMS.
        smsAuthenticator.setNewPinMode(true);
        smsAuthenticator.setDeliveryMechanism(TransmissionMechanism.SMS);
        smsAuthenticator.setLastLogin(null);

        smsAuthenticator.setLastPolicyPinCheckDate(null);
        smsAuthenticator.setLastPolicyPinCheckId(null);

        smsAuthenticator.setLastUpdatedBy(SecurityContext.getCurrentPrincipal().getName());
        smsAuthenticator.setLastUpdatedOn(currentDate);
        smsAuthenticator.setPin(null);
        smsAuthenticator.setPinModifiedDate(null);

		return smsAuthenticator;
	}

	public void setRandom(SecureRandom random) {
        this.randomGenerator = random;
    }

    public void setAttributeResolver(AttributeResolver resolver){
        this.attrResolver = resolver;
    }

}
