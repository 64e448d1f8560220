package com.rsa.ims.admin.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessAttributeMask;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.SecurityQuestionsPolicyAdministration;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.IdentifiableDomainObject;
import com.rsa.ims.common.search.FilterPhysical;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.security.SecurityContext;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class PrincipalAdministrationImpl implements PrincipalAdministration, ConfigurationChangeListener, IMSStartStopListener  {

	static final private AuditLog AUDIT_LOG;

	/**Authz instance **/
	private Authorization authz;
	private AttributeDefinitionAdministration attributeDefAdmin;

	private PrincipalAccess principalLDAPDAO;
	private SystemISPrincipalAccess principalSQLDAO;
	private PrincipalAccess principalNISDAO;
	private PrincipalAccess principalLISDAO;
	private IdentitySourceAdministration idsrcAdmin;

	private AuthenticatorAdministration authnAdmin;

	private IMSCacheManager adminCache;
	private IMSCacheManager runtimeCache;

	private IMSCacheManager daCache;

	private SecurityQuestionsHelper securityQuestionsHelper = null;

	private SecurityQuestionsPolicyAdministration securityQuestionsPolicyAdministration = null;

	/**
	 * Simple struct used to accumulate state data while processing <code>Modifications</code>
	 * on a <code>Principal</code> during an update. This state data is used to
	 * authorize the modifications.
	 */
	static class UpdateModsAuthzTracker {
		/**State of "non-special", data modifications that always require the "Update" privilege **/
		boolean nonHelpdeskMods;

		/**State of any lockout modifications that may require the "Lock Account" privilege **/
		boolean lockoutMods;

		/**State of any password change modifications that may require the "Reset Password" privilege **/
		boolean passwordChanged;

		/**State of principal "enabled" status changes that may require the "Lock Account" privilege **/
		boolean enableChanged;

		/**State of RBA status changes that may require the "ManageRBAEnablement" privilege **/
		boolean rbaStatusChanged;

		/**
		 * Initialize all tracking state to it's beginning/uninitialized state.
		 */
		UpdateModsAuthzTracker() {
			nonHelpdeskMods = false;
			lockoutMods = false;
			passwordChanged = false;
			enableChanged = false;
			rbaStatusChanged = false;
		}

		/**
		 * Track state on a modification to update
		 * @param mod Modification to update on the <code>Principal</code> - must not be null
		 */
		void recordModification(Modification mod) {
			String attrName = mod.getName();

			if ( attrName.equals("ENABLE_FLAG")) {
				enableChanged = true;
			} else if ( attrName.equals("LOCKOUT_FLAG") ||
					    attrName.equals("EMERGENCY_LOCKOUT_FLAG")) {
				lockoutMods = true;
			} else if ( attrName.equals("ENABLED_FOR_RBA")) {
				rbaStatusChanged = true;
			} else if ( attrName.equals("CHANGE_PASSWORD_FLAG") ||
					    attrName.equals("PASSWORD")) {
				passwordChanged = true;
			} else {
				nonHelpdeskMods = true;
			}
		}
	}

	/**
	 * Select the principal access object for the given identity source type
	 * @param is the identity source to get a PrincipalAccess for
	 * @return appropriate <code>PrincipalAccess</code> implementation for the given identity source type.
	 */
	protected PrincipalAccess getPrincipalAccess(IdentitySource is) {
		PrincipalAccess pa;
		if(is == null) {
			pa = principalSQLDAO;
		} else if (is.isSQL()) {
			pa = principalSQLDAO;
		} else if (is.isNIS()) {
			pa = principalNISDAO;
		} else if (is.isLocalIS()) {
			pa = principalLISDAO;
		} else if (is.isLDAP()) {
			pa = principalLDAPDAO;
		} else {
			// None of the known identity source types matched
			throw new SystemException("Invalid identity source type requested.");
		}

		return pa;
	}

	protected void logPermissionError(AdminActionKey action, Principal principal) throws InsufficientPrivilegeException {
		// Log the failure
		AUDIT_LOG.logAdminEvent(action, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, principal.getDomainObjectDetails(), null, new String[0]);

		// Throw the exception
		throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.", "INSUFFICIENT_PRIVILEGE");
	}

	/**
	 * Authorize the action and principal passed in to see whether or not the currently logged
	 * in administrator is allowed to perform this action on the <code>Principal</code> passed.
	 * @param principal Principal for whom the action is affecting
	 * @param authAction action being performed
	 * @param action audit key that will be logged if this check failes
	 *
	 * @throws InsufficientPrivilegeException
	 */
	private void authzCheck(Principal principal, String authAction, AdminActionKey action) throws InsufficientPrivilegeException {
		ResourceData resourceData = new ResourceData("PRINCIPAL", principal.getSecurityDomain(), principal.getIdentitySource(), principal.getGuid(),
				new PrincipalValues(principal) );

		if( ! authz.checkAccess(authAction, resourceData)) {
			AUDIT_LOG.logAdminEvent(action, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, principal.getDomainObjectDetails(), null, new String[0]);

			throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
		}
	}


	/**
	 * Handles the trickiness of performing security authorization on Principal updates. Based on the
	 * principal and its state along with information on the modifications actually performed
	 * this method will perform the appropriate authorization checks for the update.
	 *
	 * @param principal the principal being updated
	 * @param sourceDomain security domain principal is in before update
	 * @param targetDomain security domain after the update - current if there is not a change
	 * @param attrGuid list of attribute guids that will need authorization for the edit
	 * @param modTracker object gathering various state about all of the modifications to perform
	 */
	private void authzCheckUpdate(Principal principal, GUID sourceDomain, GUID targetDomain, List<GUID> attrGuid, UpdateModsAuthzTracker modTracker) throws InsufficientPrivilegeException {
		ResourceData resourceData = new ResourceData("PRINCIPAL", targetDomain, principal.getIdentitySource(), principal.getGuid(),
				new PrincipalValues(principal) );

		boolean authzFailed = true;
		GUID[] attributes = attrGuid.toArray(new GUID[attrGuid.size()]);
		if(targetDomain != null) {
			authzFailed =  ! authz.checkAccess("UPDATE", resourceData, attributes);
		}

		if(targetDomain == null || ( targetDomain != null && !authzFailed ) ) {
			// Now check against current security domain
			resourceData.setSecurityDomain(sourceDomain);
			if(authz.checkAccess("UPDATE", resourceData, attributes)) {
				authzFailed = false;
			}


			if(authzFailed && !modTracker.nonHelpdeskMods) {
				/*
				 * Run through helpdesk priviliges if necessary and possible. All the
				 * modifications that we have tracked only touched helpdesk attributes
				 * so checking against the helpdesk table is valid.
				 */

				// If password was changed check for Password Reset
				if(modTracker.passwordChanged) {
					authzFailed =  ! authz.checkAccess("RESET_PASSWORD", resourceData);
				}

				if(modTracker.lockoutMods || modTracker.enableChanged) {
					authzFailed =  ! authz.checkAccess("LOCK_ACCOUNT", resourceData);
				}

				// ENABLED_FOR_RBA was changed check for Manage RBA Enablement
				if(modTracker.rbaStatusChanged) {
					authzFailed =  ! authz.checkAccess("MANAGE_RBA_ENABLEMENT", resourceData);
				}
			}

			if(authzFailed) {

				// Reset the principal back to its source domain for auditing
				principal.setSecurityDomain(sourceDomain);

				AUDIT_LOG.logAdminEvent(AdminActionKey.UPDATE_PRINCIPAL, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, principal.getDomainObjectDetails(), null, new String[0]);

				throw new InsufficientPrivilegeException("Unauthorized Principal action attempted.");
			}
		}
	}

	/**
	 * Attempts to log the given admin event. If the audit logging fails an
	 * <code>AuditLogFailureException</code> is thrown - on success this method
	 * will return silently.
	 *
	 * @param principal principal the admin action is performed on
	 * @param actionKey admin action being logged
	 * @throws AuditLogFailureException if the log process fails
	 */
	private void auditLog(Principal principal, AdminActionKey actionKey) throws AuditLogFailureException {
		if(!AUDIT_LOG.logAdminEvent(actionKey, principal.getDomainObjectDetails(), new String[0])) {
			throw new AuditLogFailureException();
		}
	}
	private void auditLog(Principal principal, AdminActionKey actionKey, String arg1) throws AuditLogFailureException {
		if(!AUDIT_LOG.logAdminEvent(actionKey, principal.getDomainObjectDetails(), new String[]{arg1})) {
			throw new AuditLogFailureException();
		}
	}

	/**
	 * Returns a total count of <code>Principal</code>s marked
	 * as registered via the "REGISTRATION_FLAG" attribute.
	 *
	 * This method is peformed via a <code>SystemISPrincipalAccess</code> call and will
	 * return it's data as a single number.
	 *
	 * This method does not perform any security authorization.
	 *
	 * @return count of registered principals
	 */
	public int trustedGetRegisteredPrincipalCount() {
		// Pass to the SQL DAO to return a single number to us
		return principalSQLDAO.countPrincipalData(Filter.equal("REGISTRATION_FLAG", true));
	}


	private static String getAdminName() {
		return SecurityContext.getCurrentPrincipal().getName();
	}

	/**
	 * Spring setter for IMSCacheManager instance to be used for the Admin cache.
	 * @param imsCacheMgr IMSCacheManager instance.
	 */
	public void setCache(IMSCacheManager imsCacheMgr){

		this.adminCache = imsCacheMgr;
	}

	/**
	 * Spring setter for IMSCacheManager instance to be used for the Runtime cache.
	 * @param imsCacheMgr IMSCacheManager instance.
	 */
	public void setRuntimeCache(IMSCacheManager imsCacheMgr){

		this.runtimeCache = imsCacheMgr;
	}

	/**
	 * Spring setter for the daCache instance.
	 * @param daCache instance.
	 */
	public void setDaCache(IMSCacheManager daCache) {
		this.daCache = daCache;
	}
	
	/**
	 * Spring setter for the SecurityQuestionsHelper instance.
	 * @param securityQuestionsHelper instance.
	 */
	public void setSecurityQuestionsHelper(SecurityQuestionsHelper securityQuestionsHelper) {
		this.securityQuestionsHelper = securityQuestionsHelper;
	}

	/**
	 * Spring setter for the SecurityQuestionsPolicyAdministration instance.
	 * @param securityQuestionsPolicyAdministration instance.
	 */
	public void setSecurityQuestionsPolicyAdministration(SecurityQuestionsPolicyAdministration securityQuestionsPolicyAdministration) {
		this.securityQuestionsPolicyAdministration = securityQuestionsPolicyAdministration;
	}

	private List<PrincipalAccessDTO> searchPrincipalAccess(Filter filter, IdentitySource is,
			PrincipalAccessAttributeMask mask) throws UnexpectedDataStoreException, InvalidArgumentException {

		// Convert the filter to be physical
		Filter physicalFilter = new FilterPhysical(filter,
				is.getPrincipalCoreLogical(),
				is.getPrincipalMappings()).getFilter();

		PrincipalAccess dao = getPrincipalAccess(is);
		return dao.searchPrincipal(is, false, physicalFilter, 1, mask);
	}

	/**
	 * Setter for the Authenticator Administration object.
	 * @param authnAdmin the Authenticator Administration object to use.
	 */
	public void setAuthenticatorAdministration(AuthenticatorAdministration authnAdmin) {
		this.authnAdmin = authnAdmin;
	}


	/**
	 * Validates the attributes if requiredAttribute is defined for the identity source.
	 * @param is the identity source.
	 * @throws InvalidArgumentException the exception thrown if required attribute is missing.
	 */
	private void validateAttributes(Principal principal, IdentitySource is, String [] identitySourceRequiredAttributes) throws InvalidArgumentException {

		String requiredAttributeValue = is.getPrincipalRequiredAttributeValue();
		if(requiredAttributeValue != null && is.getPrincipalRequiredAttribute() != null &&
				is.getPrincipalReverseMappings().get(requiredAttributeValue.toLowerCase()) == null) {
			throw new InvalidArgumentException("No value was provided for the attribute " +
					requiredAttributeValue + " which is required by this identity source.",
					"IDENTITY_SOURCE_ATTR_REQUIRED",
					new Object[]{requiredAttributeValue});
		}

		Attribute[] principalAttributes = principal.getAttributes();
		if(identitySourceRequiredAttributes != null && identitySourceRequiredAttributes.length > 0) {
			if(principalAttributes == null || principalAttributes.length == 0) {
				throw new InvalidArgumentException("No value specified for required attribute " +
						"for add/update of a Principal", "PRINCIPAL_REQ_ATTRIBUTE",
						new Object[] {identitySourceRequiredAttributes[0]});
			}

			for(String identitySourceRequiredAttribute : identitySourceRequiredAttributes)
				validateRequiredAttributesForPrincipal(identitySourceRequiredAttribute,
						principalAttributes);
		}
	}

	/**
	 * Checks if the required attributes are set to something non-empty for the
	 * principalAttributes sent for update. This function adds to the set of required attributes
	 * which are either a part of the existing set of principal attributes or getting added as
	 * a part of the update. It then checks to see if there are any attributes remaining in
	 * the required attribute set other than the existing principal attributes. If yes, it is
	 * a required attribute being reset in the update.
	 * @param mods the collection of modifications (attributes and operations)
	 * @param principal the principal object (along with the existing attributes)
	 * @param identitySourceRequiredAttributes the set of attributes that are required by an identity source
	 * @throws InvalidArgumentException if a required attribute is being reset in ths principal update.
	 */

	private void validateAttributesForUpdate(Modification[] mods, Principal principal,
			String[] identitySourceRequiredAttributes) throws InvalidArgumentException {
		if(identitySourceRequiredAttributes != null && identitySourceRequiredAttributes.length > 0) {
			Attribute[] principalAttributes = principal.getAttributes();
			Collection<String> attributes = new HashSet<String>();
			// populate the existing principal attributes into the list.
			if(principalAttributes != null && principalAttributes.length != 0) {
				for(Attribute principalAttribute : principalAttributes) {
					if(principalAttribute != null)
						attributes.add(principalAttribute.getName());
				}
			}
			// Now add/remove other attributes.
			for (Modification modification: mods) {
				if(modification.isOperationRemove()) {  // Remove operation
					attributes.remove(modification.getAttribute().getName());
				}
				else  if (modification.getAttribute().getValues() != null) {
					attributes.add(modification.getAttribute().getName());
				}
			}
			Collection<String> requiredAttributes = new HashSet<String>();
			for(String identitySourceRequiredAttribute : identitySourceRequiredAttributes)
				requiredAttributes.add(identitySourceRequiredAttribute);

			// Remove required attributes that are part of the principal attributes.
			requiredAttributes.removeAll(attributes);

			if(requiredAttributes.size() > 0) {
				// We have checked all attributes and if one of the attribute values being
				// set to null in the update of that a principal is a required attribute.
				// This is not permitted.
				// Get the attribute name and throw exception with the same
				String requiredAttribute = requiredAttributes.iterator().next();
				throw new InvalidArgumentException(requiredAttribute +
						" is a required attribute for Add/Update of a Principal",
						"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {requiredAttribute});
			}
		}
	}

	private void validateRequiredAttributesForPrincipal(String identitySourceRequiredAttribute,
			Attribute[] principalAttributes) throws InvalidArgumentException {
		boolean found = false;
		for(Attribute attr : principalAttributes) {
			if(attr == null)
				throw new SystemException("Principal attribute can not be null");

			if(identitySourceRequiredAttribute.equalsIgnoreCase(attr.getName())) {
				checkIfRequiredAttributeValuesForPrincipalValid(identitySourceRequiredAttribute, attr.getValues());
				found = true;
				break;
			}
		}

		if(! found) {
			throw new InvalidArgumentException(identitySourceRequiredAttribute +
					" is a required attribute for Add/Update of a Principal",
					"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {identitySourceRequiredAttribute});
		}

	}
	// Helper function for validateRequiredAttributesForPrincipal: rejects a null value array
	// as well as any null or empty value in it
	private void checkIfRequiredAttributeValuesForPrincipalValid(String identitySourceRequiredAttribute,
			Object [] attributeValues) throws InvalidArgumentException {
		if(attributeValues == null)  // null value
			throw new InvalidArgumentException(identitySourceRequiredAttribute +
					" is a required attribute for Add/Update of a Principal",
					"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {identitySourceRequiredAttribute});
		for(Object attrValue : attributeValues) {
			if(attrValue == null ||  ( attrValue instanceof String && StringUtils.isEmpty( (String)attrValue ) ) ) {
				//Empty string or null string
				throw new InvalidArgumentException(identitySourceRequiredAttribute +
						" is a required attribute for Add/Update of a Principal",
						"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {identitySourceRequiredAttribute});
			}
		}
	}

	private void validateAttributes(Modification[] modifications, String [] identitySourceRequiredAttributes)
	throws InvalidArgumentException {

		if (modifications==null) {
			return;
		}
		List<String> reqList = Arrays.asList(identitySourceRequiredAttributes);

		List<String> securityQuestionsAttrs = new ArrayList<>();
		securityQuestionsAttrs.add("SECURITY_QUES_ANSWERS");
		securityQuestionsAttrs.add("SECURITY_QUES_LANGUAGE");
		int securityQuestionsAttrCount = securityQuestionsAttrs.size();		

		for(Modification mod:modifications) {
			securityQuestionsAttrs.remove(mod.getName());
			if(reqList.contains(mod.getName())) {
				if(mod.getOperation() == 1) {
					if(mod.getValues() == null || !checkValue(mod.getValues())) {
						throw new InvalidArgumentException(mod.getName() + " is a required attribute for adding or updating a principal",
								"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {mod.getName()});
					}
				} else if(mod.getOperation() == 3) {

					throw new InvalidArgumentException(mod.getName() + " is a required attribute for adding or updating a principal",
							"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {mod.getName()});
				}
				else if(mod.getOperation() == 2) {
					if(!reqList.contains(mod.getName()))  {
						continue;
					}
					if(mod.getValues() == null || !checkValue(mod.getValues())) {
						throw new InvalidArgumentException(mod.getName() + " is a required attribute for adding or updating a principal",
								"PRINCIPAL_REQ_ATTRIBUTE", new Object[] {mod.getName()});
					}
				}
			}
		}

		if (!securityQuestionsAttrs.isEmpty() && securityQuestionsAttrs.size() != securityQuestionsAttrCount) {
			throw new InvalidArgumentException("Some of the security questions attributes are missing.",
					"PRINCIPAL_SECURITY_QUESTIONS_ATTR_MISSING");
		}

	}

	private boolean checkValue(Object[] obj) {
		boolean found = false;
		for(int i=0;i<obj.length;i++) {
			if(obj[i]!=null && !obj[i].equals("")) {
				found = true;
				break;
			}
		}
		return found;
	}
	// Helper function to get the root level security domain guid for a given IS.
	private GUID getTopLevelSecurityDomain(GUID identitySourceGuid) throws InvalidArgumentException, DataNotFoundException {
		if(IMSGUID.ALL_IDENTITY_SOURCES_ID.equals(identitySourceGuid)) {
			throw new InvalidArgumentException("Security domain required for principal search " +
					"across multiple identity sources", "SEARCH_MISSING_SECURITY_DOMAIN");
		}

		IdentitySource is = idsrcAdmin.trustedLookup(identitySourceGuid);
		return is.getSecurityDomainGuid();
	}

	/**
	 * Utility method to assist in removing attributes that are not visible to the caller
	 * @param principal Principal
	 * @param is IdentitySource for the Principal
	 * @return a clone of the principal carrying only the visible attributes
	 * @throws UnexpectedDataStoreException
	 */
	private Principal filterVisibleAttr(Principal principal, IdentitySource is)
			throws UnexpectedDataStoreException {

		// Get all the attribute definitions
		AttributeDefinition[] attrDefs = attributeDefAdmin.trustedGetAttributesForIdentitySource(is.getGuid(), "PRINCIPAL", false);
		Map<String, GUID> attrNameToGuid = new HashMap<String, GUID>(attrDefs.length);
		Map<String, Integer> attrNameToType = new HashMap<String, Integer>(attrDefs.length);
		for(AttributeDefinition attr : attrDefs) {
			attrNameToGuid.put(attr.getName(), attr.getGuid());
			attrNameToType.put(attr.getName(), new Integer(attr.getDataType()));
		}

		// Get the list from Authz of which guids can be seen in the security
		// domain of the Principal
		GUID[] fg = authz.filterVisibleAttributes("PRINCIPAL", is.getGuid(), principal.getSecurityDomain(),
				attrNameToGuid.values().toArray(new GUID[attrNameToGuid.size()]));

		// Collect the intrinsic attributes as well
		GUID sdRoot = is.getSecurityDomainGuid();
		GUID[] filterIntrinsic = null;
		if(sdRoot != null) {
			AttributeDefinition[] intrinsicDefs = attributeDefAdmin.trustedGetIntrinsicAttributes(sdRoot);
			for(AttributeDefinition attr : intrinsicDefs) {
				attrNameToGuid.put(attr.getName(), attr.getGuid());
				attrNameToType.put(attr.getName(), new Integer(attr.getDataType()));
			}
			IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
			filterIntrinsic = authz.filterVisibleAttributes(
				"PRINCIPAL", 
				systemIS.getGuid(), sdRoot,
				attrNameToGuid.values().toArray(
						new GUID[attrNameToGuid.size()]));
		}

		// Gather all visible attribute guids
		Set<GUID> filteredAttrGuids = new HashSet<GUID>(Arrays.asList(fg));
		List<Attribute> filteredAttrs = new ArrayList<Attribute>(filteredAttrGuids.size());
		if(filterIntrinsic != null) {
			filteredAttrGuids.addAll(new HashSet<GUID>(Arrays.asList(filterIntrinsic)));
		}

		Attribute[] attrs = principal.getAttributes();
		for(int i = 0; null != attrs && i < attrs.length; i++) {
			// Get the matching attribute definition
			String name = attrs[i].getName();
			if(filteredAttrGuids.contains(attrNameToGuid.get(name))) {
				filteredAttrs.add( new Attribute(name, attrs[i].getValues()));
			}
		}

		// Return a clone carrying only the visible attributes
		Principal clone = (Principal)principal.clone();
		clone.setAttributes(filteredAttrs.toArray(new Attribute[filteredAttrs.size()]));

		return clone;
	}	
	
	private Set<AttributeDefinition> getAuthorizedExtendedAttributeDefs(GUID identitySource, GUID securityDomain) {
		Set<IdentifiableDomainObject> result = new HashSet<IdentifiableDomainObject>();
		for (AttributeDefinition ad: attributeDefAdmin.trustedGetAttributesForIdentitySource(identitySource, "PRINCIPAL", false))    
		{
			((Set) result).add(ad);
		}
		result = authz.filterVisibleAttributes("PRINCIPAL", identitySource, securityDomain, result);
		Set<AttributeDefinition> fResult = new HashSet<AttributeDefinition>();
		for (IdentifiableDomainObject ido:result) {
			fResult.add((AttributeDefinition)(Object)ido);
		}
		return fResult;
	}	
	
	
	private Set<AttributeDefinition> getAuthorizedIntrinsicAttributeDefs(GUID securityDomain) {
		Set<IdentifiableDomainObject> result = new HashSet<IdentifiableDomainObject>();
		for (AttributeDefinition ad: attributeDefAdmin.trustedGetIntrinsicAttributes(securityDomain))    
		{
			((Set) result).add(ad);
		}
		
		IdentitySource sysIS = idsrcAdmin.trustedGetInternalIdentitySource();
		result = authz.filterVisibleAttributes("PRINCIPAL", sysIS.getGuid(), securityDomain, result);
		
		Set<AttributeDefinition> fResult = new HashSet<AttributeDefinition>();
		for (IdentifiableDomainObject ido:result) {
			fResult.add((AttributeDefinition)(Object)ido);
		}
		return fResult;
	}
	
}
