/*
 * Works out, for a principal, which user attribute holds its SMS destination and its e-mail (SMTP)
 * destination, and whether the current admin may edit each one. It also lists the destination
 * attributes configured for an identity source. resolveAttributes loads the principal's SMS
 * configuration and identity source, then runs initializeDestination once per transmission
 * mechanism. That method fills in the attribute and its editable flag only after marking the
 * destination valid. The four collaborators are injected through setters and need to be set before
 * any method is called.
 */
package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.authmgr.internal.admin.smsmgt.AttributeResolver;
import com.rsa.authmgr.internal.admin.smsmgt.SMSDestinationData;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationLocator;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.authmgr.internal.admin.smsmgt.impl.config.SystemSMSConfiguration;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;

import java.util.HashMap;
import java.util.Map;

/**
 * Implements resolution from a destination attribute to a specific user
 * attribute instance, and determination of destination attribute mapped to a
 * given identity source.
 */
public class AttributeResolverImpl implements AttributeResolver {

	private SMSConfigurationLocator smsConfigurationLocator;

	private IdentitySourceAdministration isAdmin;

	private AuthorizationSmsHelper authzHelper;
	
	SMSConfigurationManager configManager;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.authmgr.internal.admin.smsmgt.AttributeResolver#resolveAttributes(com.rsa.ims.admin.Principal,
	 *      com.rsa.authmgr.internal.admin.smsmgt.SMSDestinationData,
	 *      com.rsa.authmgr.internal.admin.smsmgt.SMSDestinationData)
	 */
	public void resolveAttributes(Principal principal,
			SMSDestinationData smsDest, SMSDestinationData smtpDest)
			throws UnexpectedDataStoreException, InvalidArgumentException {

		SMSConfiguration smsConfiguration = smsConfigurationLocator
				.loadSMSConfigurationForPrincipal(principal);

		IdentitySource is = lookupPrincipalIs(principal);

		// Both destinations are initialised even when the first turns out invalid, so each
		// SMSDestinationData comes back with its valid flag set.
		initializeDestination(smsConfiguration, TransmissionMechanism.SMS,
				smsDest, principal, is);
		initializeDestination(smsConfiguration, TransmissionMechanism.SMTP,
				smtpDest, principal, is);
	}

	public Map<TransmissionMechanism, AttributeDefinition> lookupAttributesForIdentitySource(
			GUID isGuid) throws DataNotFoundException,
			UnexpectedDataStoreException, InvalidArgumentException {
		// Here trustedLookup's DataNotFoundException goes straight to the caller, whereas
		// lookupPrincipalIs wraps it in a SystemException.
		IdentitySource is = isAdmin.trustedLookup(isGuid);

		SMSConfiguration config = smsConfigurationLocator
				.loadSMSConfigurationForIdentitySource(is);

		// A mechanism with no configured attribute gets no entry, so callers see a missing key
		// rather than a null value, and an empty map when neither mechanism is configured.
		Map<TransmissionMechanism, AttributeDefinition> retVal = new HashMap<TransmissionMechanism, AttributeDefinition>(
				2);

		if (config.getSMSDestinationAttribute() != null) {
			retVal.put(TransmissionMechanism.SMS, config
					.getSMSDestinationAttribute());
		}
		if (config.getSMTPDestinationAttribute() != null) {
			retVal.put(TransmissionMechanism.SMTP, config
					.getSMTPDestinationAttribute());
		}

		return retVal;
	}


	protected void initializeDestination(SMSConfiguration config,
			TransmissionMechanism mech, SMSDestinationData dest,
			Principal principal, IdentitySource is) {

		boolean isEnabled;
		AttributeDefinition attrDef;

		if (mech == TransmissionMechanism.SMS) {
			isEnabled = config.isSMSTransmissionEnabled();
			attrDef = config.getSMSDestinationAttribute();
		} else {
			isEnabled = config.isSMTPTransmissionEnabled();
			attrDef = config.getSMTPDestinationAttribute();
		}

		// The && chain short-circuits, so attrDef.getName() and the config-manager check run only
		// when the mechanism is enabled and isValidDestinationAttribute returned true. A disabled
		// mechanism skips both calls.
		dest.setValid(isEnabled && SystemSMSConfiguration.isValidDestinationAttribute(attrDef, mech) &&  isAttributeMappedToIs(attrDef.getName(), principal));

		// An invalid destination keeps whatever attribute and editable values it already carried;
		// only valid destinations are filled in.
		if (dest.isValid()) {
			locateAttribute(dest, attrDef.getName(), principal);
			checkIsEditable(dest, attrDef, principal, is);
		}
	}

	protected void locateAttribute(SMSDestinationData destination,
			String attrName, Principal principal) {
		Attribute smsAttribute = SMSAttributeUtility.selectAttributeByName(
				attrName, principal);

		// If the attribute isn't found this means that no value was set for it.
		// So, we will create a new instance.
		if (smsAttribute == null) {
			smsAttribute = new Attribute();
			smsAttribute.setName(attrName);
		}

		destination.setAttribute(smsAttribute);
	}

	protected void checkIsEditable(SMSDestinationData destination,
			AttributeDefinition attrDef, Principal principal,
			IdentitySource is) {

		// The flag starts as true, and any of the three checks below can clear it; none sets it
		// back. For example, an intrinsic attribute in a read-only LDAP source stays editable
		// unless the authorization check or the attribute's own read-only flag clears it.
		boolean isEditable = true;

		// Note that an exception is not thrown when the attribute
		// can't be updated because this check needs to be done by
		// the client anyway.
		if (is.isLDAP() && is.isReadOnly() && attrDef.isIntrinsic() == false) {
			isEditable = false;
		}

		// Need to check authorization
		if (!authzHelper.isAdminAllowedToEditAttribute(principal, attrDef
				.getGuid())) {
			isEditable = false;
		}

		if (attrDef.isReadOnly()) {
			isEditable = false;
		}

		destination.setEditable(isEditable);
	}

	private IdentitySource lookupPrincipalIs(Principal principal)
			throws UnexpectedDataStoreException, InvalidArgumentException {
		try {
			return isAdmin.trustedLookup(principal.getIdentitySource());
		} catch (DataNotFoundException e) {
			// Turning the missing identity source into an unchecked SystemException means
			// resolveAttributes declares only store errors and invalid arguments as checked
			// failures.
			throw new SystemException(
					"Cannot locate principal's identity source: "
							+ principal.getIdentitySource(), e);
		}

	}

	public void setSMSConfigurationLocator(SMSConfigurationLocator locator) {
		this.smsConfigurationLocator = locator;
	}

	public void setIdentitySourceAdmin(IdentitySourceAdministration isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setAuthzHelper(AuthorizationSmsHelper authHelper) {
		this.authzHelper = authHelper;
	}



	public void setConfigManager(SMSConfigurationManager configManager) {
		this.configManager = configManager;
	}
	
	/**
	 * Uses the config manager's validation as a yes/no test. InvalidArgumentException means the
	 * attribute is not mapped and yields false, while DataNotFoundException is escalated to a
	 * SystemException.
	 */
	private boolean isAttributeMappedToIs(String attrName, Principal principal)
	{
		try {
			configManager.validateDestAttrMappedToIs(principal.getIdentitySource(), attrName);
			return true;
		} catch (InvalidArgumentException e) {
			//not valid
			return false;
		} catch (DataNotFoundException e) {
			throw new SystemException("Unable to verify if attribute: "+attrName+" is mapped to identity source.");
		}
	}
	
}
