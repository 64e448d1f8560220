package com.rsa.ims.admin.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.PasswordPolicyViolationException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.SecurityQuestionsPolicyAdministration;
import com.rsa.ims.authn.policy.RuntimeSecurityQuestionsPolicy;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.rba.RBALicenseChecker;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.security.SecurityContext;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Creates and deletes principals, keeping the identity source record and the principal data record
 * in step, and flushing caches and publishing a domain event on delete.
 */
public class PrincipalAdministrationImpl implements
		PrincipalAdministration,
		ConfigurationChangeListener,
		IMSStartStopListener
{
	private static final Map<String, Integer> CORE_ATTRS_MAP = new HashMap<String, Integer>();

	private static final AuditLog AUDIT_LOG;

	private SecurityDomainAdministration securityDomainAdmin;

	private CoreValidator validator;

	private AttributeDefinitionAdministration attributeDefAdmin;

	private Publisher publisher;

	private SystemISPrincipalAccess principalSQLDAO;

	private PrincipalAccessDtoFactory dtoFactory;		
	
	private GroupAdministration groupAdministration;
	
	private RBALicenseChecker rbaLicenseChecker;
	
	private IdentitySourceAdministration idsrcAdmin;

	private AuthenticatorAdministration authnAdmin;

	private IMSCacheManager daCache;

	private PasswordHandler passwordHandler;

    private SecurityQuestionsPolicyAdministration securityQuestionsPolicyAdministration = null;
    
    private PasswordValidator policyEvaluator = null;

	/**
	 * @see com.rsa.ims.admin.PrincipalAdministration#add(com.rsa.common.GUID,
	 *      com.rsa.common.GUID, com.rsa.ims.admin.Principal, boolean)
	 */
	public GUID add(GUID securityDomain, GUID identitySource,
			Principal principal, boolean skipAttrCheck)
			throws InsufficientPrivilegeException, InvalidArgumentException,
			DuplicateDataException, DataNotFoundException,
			ObjectInUseException
	{
		try
		{
			securityDomainAdmin.trustedLookup(securityDomain);
		} catch (DataNotFoundException e)
		{
			throw new InvalidArgumentException(
					"Could not find security domain with GUID: "
							+ securityDomain,
					"PRINCIPAL_SECURITYDOMAIN_NOT_FOUND");
		}				

		// password policy checks
		if (principal.getPassword() != null)
		{
		    // The evaluator bean is fetched from the container on first use and kept in the field.
		    if (policyEvaluator == null)
			policyEvaluator = (PasswordValidator) ComponentUtils.getBean("PolicyEvaluator");
	
                    // This runs before the principal's security domain is overwritten below, so
                    // the policy lookup uses the domain already on the principal. The zero and
                    // null arguments describe a user with no history.
                    PolicyEvaluationResponse response = policyEvaluator.adminCheckPasswordPolicyNewUser(principal.getSecurityDomain(), 
                                                                                                        null, 
                                                                                                        principal.getPassword(), 
                                                                                                        false, 
                                                                                                        0);
			
                    if (!response.isPolicySatisfied())
                    {
                        throw new PasswordPolicyViolationException("Password policy not satisfied", 
		                                                            response.getReasonKey(), 
                                                                    response.getMessageParameters());
                    }
		}
		
		validator.validate(principal);
		// configure for attrdef lookup
		principal.setSecurityDomain(securityDomain);
		principal.setIdentitySource(identitySource);
		// The domain and source must be set on the principal before the authorization check, which
		// evaluates against them.
		authzCheck(principal, "CREATE", AdminActionKey.CREATE_PRINCIPAL);
		if (principal.isEnabledForRBA())
		{
			rbaLicenseChecker.adminLicenseCheck(AdminActionKey.CREATE_PRINCIPAL, principal);
		}
		GUID guidPrincipalData = null;
		// This keeps the password as submitted. The local password variable is replaced by its
		// encoded form for SQL sources, while the password history below is updated from this
		// value.
		String newPassword = principal.getPassword();
		IdentitySource is;
		try
		{
			is = idsrcAdmin.trustedLookup(identitySource);
		} catch (DataNotFoundException e)
		{
			throw new InvalidArgumentException(
					"Could not find identity source with GUID: "
							+ identitySource.getId(),
					"PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");
		}
		
		// set salt size of new user same as Identity Source
		principal.setSaltSize(is.getSaltSize());
		// set algorithm of new user same as Identity Source
		principal.setAlgorithm(is.getAlgorithm());
		if (is.isRuntimeOnly())
		{
			throw new InvalidArgumentException(
					"The specified identity source is runtime only : "
							+ identitySource.getId(),
					"IDENTITY_SOURCE_IS_RTONLY");
		}
		if (is.isLDAP()
				&& (principal.getLastName() == null || principal.getLastName()
						.length() == 0))
		{
			throw new InvalidArgumentException(
					"The last name of the principal is required on LDAP",
					"PRINCIPAL_LASTNAME_REQUIRED_LDAP");
		}
	
		// Creation goes ahead only if the caller sent no security question data at all. Any one of
		// these fields being set is rejected in the else branch.
		if (principal.getSecurityQuestionsAnswers() == null &&
		    principal.getSecurityQuestionsLocaleCountry() == null &&
		    principal.getSecurityQuestionsLocaleLanguage() == null &&
		    principal.getSecurityQuestionsLocaleVariant() == null &&
		    principal.getSecurityQuestionsRequiredAuthn() == null &&
		    principal.getSecurityQuestionsRequiredReg() == null)
		{
		    // skipAttrCheck skips only the required-attribute validation. The domain, uniqueness
		    // and mapping checks still apply.
		    if (skipAttrCheck == false)
		    {
                final String[] identitySourceRequiredAttributes = 
	                               principalSQLDAO.getRequiredAttributes(principal.getIdentitySource());
                validateAttributes(principal,
	                           is,
	                           identitySourceRequiredAttributes);
	    	}
	    	GUID realm;
			try
			{
				// The identity source must belong to the root of the target security domain. A
				// missing domain is reported as an invalid argument.
				realm = securityDomainAdmin.getSecurityDomainRootId(securityDomain);
				// make sure the given ID source has the same 
				//root as the root of the new principal.
				if(!realm.equals(is.getSecurityDomainGuid())){
					throw new InvalidArgumentException(
							"Identity source not associated with security domain",
							"PRINCIPAL_BAD_PARENT");
				}
			} catch (DataNotFoundException exc){
					throw new InvalidArgumentException(
							"Security domain not found:"+exc.getMessage(),
							"PRINCIPAL_SECURITYDOMAIN_NOT_FOUND");
			}
			// User IDs must be unique within this identity source and realm.
			checkforMultipleUsersWithSameUserid(principal.getUserID(), principal.getIdentitySource(), realm);
			// create principal data dto
			PrincipalDataAccessDTO principalData = dtoFactory.createPrincipalDataAccessDTO();
			// create principal access dto
			PrincipalAccessDTO principalAccess = dtoFactory.createPrincipalAccessDTO();
			// create collections
			List<Attribute> extendedCol = new ArrayList<Attribute>();
			List<Attribute> intrinsicCol = new ArrayList<Attribute>();
			// get only enabled attribute definitions for the given identity
			// source
			AttributeDefinition[] attrDefs = attributeDefAdmin
					.trustedGetAttributesForIdentitySource(identitySource,
							"PRINCIPAL", true);
			for (AttributeDefinition attr : attrDefs)
			{
				// Only core attributes get a slot in the core map. Each one needs both a physical
				// mapping on this source and an entry in CORE_ATTRS_MAP giving its index.
				if (!attr.isCoreAttribute())
				{
					continue;
				}
				String physicalMapping = (String) is.getPrincipalMappings().get(
						attr.getName());
				if (null == physicalMapping)
				{
					throw new InvalidArgumentException(
							"No mapping for logical mapping "
									+ attr.getName() + " on IS: "
									+ identitySource,
							"PRINCIPAL_BAD_ATTRIBUTE_NAME", new Object[]
							{ attr.getName() });
				}
				Integer index = CORE_ATTRS_MAP.get(attr.getName());
				principalAccess.setCoreMap(index.intValue(), physicalMapping);
			}
			IdentitySource systemIS = idsrcAdmin.trustedGetInternalIdentitySource();
			Attribute[] attrs = principal.getAttributes();
			if(attrs != null)
			{
				for (Attribute attr : attrs)
				{
					if (attr.getName() == null){
						continue;
					}
					// case for LDAP
					if (is.isLDAP()){
						String physicalMapping = (String) is.getPrincipalMappings()
						                                .get(attr.getName());
						// first check LDAP extended attrs, e.g. telephone number and
						// others...
						if (physicalMapping != null){
							Attribute a = new Attribute(physicalMapping);
							a.setValues(attr.getValues());
							extendedCol.add(a);
						} else {
							// now check the system intrinsics - not extended.
							physicalMapping = (String) systemIS
									.getPrincipalIntrinsicMappings().get(attr.getName());
							if (physicalMapping != null){
								Attribute a = new Attribute(physicalMapping);
								a.setValues(attr.getValues());
								intrinsicCol.add(a);
							}
						}
					} else {
						// case for non-LDAP identity sources
						String physicalMapping = (String) is
								.getPrincipalIntrinsicMappings().get(attr.getName());
						if (physicalMapping != null){
							Attribute a = new Attribute(physicalMapping);
							a.setValues(attr.getValues());
							intrinsicCol.add(a);
						} else {
							physicalMapping = (String) is.getPrincipalMappings()
									.get(attr.getName());
							if (physicalMapping != null){
								Attribute a = new Attribute(physicalMapping);
								a.setValues(attr.getValues());
								extendedCol.add(a);
							}
						}
					}
				}
			}
			if (!extendedCol.isEmpty())
			{
				Attribute[] extended = (Attribute[]) extendedCol
						.toArray(new Attribute[extendedCol.size()]);
				principalAccess.setExtendedAttributes(extended);				
			}
	
			principalAccess.setCertDN(principal.getCertDN());
			principalAccess.setEmail(principal.getEmail());
			principalAccess.setFirstName(principal.getFirstName());
			principalAccess.setLastName(principal.getLastName());
			principalAccess.setUserID(principal.getUserID());
			principalAccess.setMiddleName(principal.getMiddleName());
			principalAccess
					.setIdSourceDescription(principal.getIdSourceDescription());
			// Native enablement is stored only if the source supports it.
			if (is.isNativeEnable()){
				principalAccess
						.setNativeEnabled(principal.isEnabled()); 
			}
	
			String password = principal.getPassword();
			// A missing password is accepted only when the exuid is "solution", or when the source
			// is internal and has principal passwords disabled.
			if (password == null
					&& !"solution".equals(principal.getExuid())
					&& (!is.isInternal() || !is.isPrincipalPasswordDisabled()))
			{
				throw new InvalidArgumentException("No password was specified " +
						"when adding user to identity source: "+identitySource,
						"PRINCIPAL_BAD_LDAP_PASSWORD");
			}
	
			AuthenticatorBitSet authns = principal.getAuthenticators();
			if (authns == null)
			{
				authns = new AuthenticatorBitSet();
			}
			if (principal.isEnabledForRBA())
			{
				// RBA authenticator index
				authns.set(6);
			}
			
			Date now = new Date();
			// The source's default authenticator bit is set only when a password was given.
			if (password != null)
			{
				// Only SQL identity sources get an encoded password here. Other sources are handed
				// the value as submitted.
				if (is.isSQL())
				{
					password = passwordHandler.encode(password,
							is.getAlgorithm(), is.getSaltSize());
				}
				principalData.setChangePasswordDate(now);
				// password passed, configure authenticator bit set
				authns.set(authnAdmin.trustedGetDefaultAuthenticator(is)
						.getIndex());
			}
			principalAccess.setPassword(password);
			// end password
	
			principalData.setChangePasswordFlag(principal.isChangePasswordFlag());
			principalData.setEnabled(principal.isEnabled());
			principalData.setExpirationDate(principal.getExpirationDate());
			principalData.setExpireEmergencyLockoutDate(principal
					.getExpireEmergencyLockoutDate());
			principalData.setExpireLockoutDate(principal.getExpireLockoutDate());
			principalData.setLastLogin(principal.getLastLogin());
			principalData
					.setEmergencyLockoutFlag(principal.isEmergencyLockoutFlag());
			principalData.setFailEmergencyCount(principal.getFailEmergencyCount());
			principalData.setFailEmergencyDate(principal.getFailEmergencyDate());
			principalData.setFailPasswordCount(principal.getFailPasswordCount());
			principalData.setFailPasswordDate(principal.getFailPasswordDate());
			principalData.setIdentitySourceId(is.getGuid().getId());
			principalData.setImpersonatableFlag(principal.isImpersonatableFlag());
			principalData.setImpersonatorFlag(principal.isImpersonatorFlag());
			principalData.setLastUpdatedBy(getAdminName());
			principalData.setLastUpdatedOn(now);
			principalData.setLockoutFlag(principal.isLockoutFlag());
			principalData.setUserID(principal.getUserID());
			// owner id = security domain id
			principalData.setOwnerId(securityDomain.getId());
			// New principals always start with the registration flag set.
			principalData.setRegistrationFlag(true);
			principalData.setStartDate(principal.getStartDate());
			principalData.setNotes(principal.getNotes());
			principalData.setExuid(principal.getExuid());
			// Copies the realm's current answer counts for authentication and registration into
			// the new data record.
			recordSecurityQuestionsRequirements(realm, principalData);
			if (!intrinsicCol.isEmpty())
			{
				Attribute[] intrinsic = (Attribute[]) intrinsicCol
						.toArray(new Attribute[intrinsicCol.size()]);
				principalData.setExtendedAttributes(intrinsic);				
			}
			principalData.setAuthenticators(authns);
			// add the principal to the principal source. 
			// Retrieve a guid that the data layer can 
			// reference the principal by.
			GUID guidPrincipal = getPrincipalAccess(is).addPrincipal(is, principalAccess);
			if (is.isLDAP()){
				// LDAP keys are stored as normalized DNs.
				principalData.setIdentitySourceKey(com.rsa.ims.common.DNGUID
						.normalize(guidPrincipal.getId()));
			} else {
				principalData.setIdentitySourceKey(guidPrincipal.getId());
			}
                        if (is.isLDAP())
                        {
                                try
                                {
                                    // Failure to read the external identifier is only logged as a
                                    // warning. The exuid copied from the principal earlier stays
                                    // in place.
                                    String exuid = idsrcAdmin.getExternalIdentifierForDN(is, guidPrincipal.getId());
                                    principalData.setExuid(exuid);
                                } 
                                catch (Exception e)
                                {
									AUDIT_LOG.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.WARN, 
																ReasonKey.UNEXPECTED_LDAP_EXCEPTION, 
																e, 
																new String[]
                                                                { is.getName(), 
																	guidPrincipal.getId(),
																 	principalData.getUserID() });
	
                                }
                        }
			try
			{
				guidPrincipalData = principalSQLDAO.addPrincipalData(principalData);
				principal.setGuid(guidPrincipalData);
				auditLog(principal, AdminActionKey.CREATE_PRINCIPAL);
			} finally
			{
				/*
				 * If the user is ldap and IMS principal id is null,
				 * delete LDAP user created above.
				 */
				if (is.isLDAP() && guidPrincipalData == null)
				{
					try	{
						getPrincipalAccess(is).deletePrincipal(is, guidPrincipal);
					} catch (Exception e) {
						AUDIT_LOG.logSystemEvent(
							SystemActionKey.CREATE_PRINCIPAL,
							Result.FAIL,
							ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE,
							e, new String[]
							{ 
								is.getName(), 
								guidPrincipal.getId(),
								principalData.getUserID() });
					}
				}
			}
			if (newPassword != null){
				updatePasswordHistory(is, principal, newPassword, null);
			}
			return guidPrincipalData;
		} else {
			// While creating a principal security question data should not be
			// present
			throw new InvalidArgumentException("Security question data present "
					+ "during principal creation",
					"PRINCIPAL_SECURITY_QUESTIONS_ATTR_PRESENT");
		}
	}
	
	
	private IdentitySource lookupIdentitySource(GUID identitySource)
			throws InvalidArgumentException {
		IdentitySource is = null;
		try {
			is = idsrcAdmin.trustedLookup(identitySource);
		} catch (DataNotFoundException e) {
			throw new InvalidArgumentException(
					"Could not find identity source with GUID = "
							+ identitySource.getId(),
					"PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");
		}
		return is;
	}

	private void recordSecurityQuestionsRequirements(GUID realm,
			PrincipalDataAccessDTO principalData)
			throws InvalidArgumentException {

		RuntimeSecurityQuestionsPolicy securityQuestionsPolicy = securityQuestionsPolicyAdministration
				.findRealmPolicy(realm);

		principalData.setSecurityQuestionsRequiredAuthn(
				securityQuestionsPolicy.getAnswersRequiredForAuthentication());
		principalData
				.setSecurityQuestionsRequiredReg(securityQuestionsPolicy.getAnswersRequiredForRegistration());
	}

	/**
	 * Removes the principal data record of a principal whose identity source
	 * record no longer exists.
	 */
	private void trustedDeleteOrphanedPrincipal(GUID principal, IdentitySource is)
			throws DataNotFoundException
	{
		// make sure the principal data record exists
		principalSQLDAO.lookupPrincipalData(principal, null);
		flushEntry(principal.getId());
		try
		{
			principalSQLDAO.deletePrincipalData(principal);
		} catch (ObjectInUseException e)
		{
			AUDIT_LOG.logSystemEvent(SystemActionKey.REMOVE_ORPHANED_PRINCIPALS, Result.FAIL, 
														ReasonKey.UNEXPECTED_EXCEPTION, 
														e, 
														new String[]{ "PRINCIPAL_DATA_DEPENDENCY_VIOLATION" });
			return;
		}
		daCache.flushEntry(principal.getId());

		DomainObjectEvent deleteEvent = new DomainObjectEvent((byte) 11, 
															"Principal", 
															principal.getId(), 
															System.currentTimeMillis());
		try
		{
			publisher.broadcast(deleteEvent);
		} catch (PublicationException e)
		{
			AUDIT_LOG.logSystemEvent(SystemActionKey.REMOVE_ORPHANED_PRINCIPALS, Result.FAIL, 
														ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, 
														e, 
														new String[]{ is != null ? is.getGuid().getId() : null });
		}
		// An admin audit failure throws after the data record is already deleted.
		if (!AUDIT_LOG.logAdminEvent(AdminActionKey.REMOVE_ORPHANED_PRINCIPALS,
				is != null ? is.getDomainObjectDetails() : null, new String[0]))
		{
			throw new AuditLogFailureException();
		}
	}

	/**
	 * @see com.rsa.ims.admin.PrincipalAdministration#trustedDelete(com.rsa.common.GUID,
	 *      com.rsa.common.GUID)
	 */
	public void trustedDelete(GUID identitySource, GUID principalID)
			throws DataNotFoundException, InvalidArgumentException,ObjectInUseException
	{
		// check identity source.
		IdentitySource is;
		try
		{
			is = idsrcAdmin.trustedLookup(identitySource);
			if (is.isRuntimeOnly())
			{
				throw new InvalidArgumentException(
						"The specified identity source is runtime only : "
								+ is.getGuid().getId(),
						"IDENTITY_SOURCE_IS_RTONLY");
			}
		} catch (DataNotFoundException e)
		{
			throw new DataNotFoundException(
					"Could not find identity source with GUID",
					"PRINCIPAL_IDENTITYSOURCE_NOT_FOUND");
		}
		// Resolves through the data record if the identity source record is gone. Caches are
		// flushed either way.
		Principal principal = lookUpPossibleOrphan(identitySource, principalID);
		
		// Remember which groups the principal was a member of so the group
		// links can be removed, leaving out the local OS groups.
		Set<Group> groups = (Set<Group>)SecurityContext.doAsSystem(
				new PrivilegedAction<Set<Group>>()
				{
					public Set<Group> run()
					{
						try
						{
							return groupAdministration.getMemberOfGroupsForPrincipalAsSet(identitySource, principalID, false);
						}
						catch (InsufficientPrivilegeException e)
						{
							return Collections.emptySet();
						}
						catch (DataNotFoundException e)
						{
							return Collections.emptySet();
						}
					}
				});
		
		final GUID[] principalGuidArray = {principalID};
		final Set<Group> groupsWithoutLocalOS = pruneLocalOSGroupsFromResults(groups);
		for (final Group group : groupsWithoutLocalOS)
		{
			// Each unlink runs as system. Its checked exceptions are ignored, so a failed unlink
			// does not stop the delete.
			SecurityContext.doAsSystem(new PrivilegedAction<Object>()
			{
				public Object run()
				{
					try
					{
						groupAdministration.unlinkPrincipals(group.getIdentitySourceGuid(),
								group.getGuid(), principalGuidArray, true);
					}
					catch (InsufficientPrivilegeException e)
					{
						// The user might not have any links that need to be removed.  This exception isn't something we care about.
					}
					catch (DataNotFoundException e)
					{
						// We only call this API after looking up the principal to verify their existence so this exception
						// will probably never be thrown.
					}
					catch (InvalidArgumentException e)
					{
						// Empty principal list wasn't specified above so this exception is also not thrown.
					}
					return null;
				}
			});
		}

		if (is.isLDAP() || is.isExternalSQL())
		{
			// The principal is looked up again after unlinking, since the lookup above flushed the
			// caches.
			principal = lookUpPossibleOrphan(identitySource, principalID);

			// delete the SQL record first, then the identity source record
			principalSQLDAO.deletePrincipalData(principal.getGuid());

			try {
				getPrincipalAccess(is).deletePrincipal(is,
						new DNGUID(principal.getIdentitySourceKey()));
			}
			
			// LDAP record already deleted
			catch (DataNotFoundException e)
			{
			}
		} else {
			// For other sources the identity source record goes first, then the data record. This
			// is the reverse of the branch above.
			getPrincipalAccess(is).deletePrincipal(is,
					new IMSGUID(principal.getIdentitySourceKey()));
			
			principalSQLDAO.deletePrincipalData(principal.getGuid());

		}
		
		// Publish a DomainObjectEvent. Broadcaster will publish onto the topic.
		DomainObjectEvent deleteEvent = new DomainObjectEvent((byte) 11, 
															"Principal", 
															principal.getGuid().getId(), 
															System.currentTimeMillis());
		// A publish failure is logged and the delete still counts as done.
		try
		{
			publisher.broadcast(deleteEvent);
		} catch (PublicationException e)
		{
			AUDIT_LOG.logSystemEvent(SystemActionKey.DELETE_PRINCIPAL, Result.FAIL, 
														ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, 
														e, 
														new String[]{ identitySource.getId() });
		}
		auditLog(principal, AdminActionKey.DELETE_PRINCIPAL, principal.getExuid());
	}
	
	
	/**
	 * Remove the local OS groups from query results since we can't
	 * unlink principals from them.
	 * @param groups  contains the groups to prune.
	 * @return the groups that are not in the local OS identity source
	 */
	private Set<Group> pruneLocalOSGroupsFromResults(Set<Group> groups)
	{

		Set<Group> groupsWithoutLocalOS = new HashSet<Group>();

		// With no local OS source, the input set itself is returned rather than a copy.
		IdentitySource localIS = getLocalOsIdentitySource();
		if (localIS != null)
		{
			for (Group g : groups)
			{
				if (!localIS.getGuid().equals(g.getIdentitySourceGuid()))
				{
					groupsWithoutLocalOS.add(g);
				}
			}

			return groupsWithoutLocalOS;
		}
		
		return groups;
	}
	
	/**
	 * Falls back to the principal data record when the identity source lookup fails. The record
	 * must belong to the given source, otherwise the original exception is rethrown. Both caches
	 * for the ID are flushed on every path.
	 */
	private Principal lookUpPossibleOrphan(GUID identitySource, GUID principalID) throws DataNotFoundException, InvalidArgumentException
	{
		Principal principal;
		try
		{
			principal = trustedLookup(identitySource, principalID);
		} 
		catch (DataNotFoundException e)
		{
			// The principal may only exist as a principal data record, so look it up there.
			PrincipalDataAccessDTO dto = principalSQLDAO.lookupPrincipalData(principalID, null);
			principal = convertPrincipal(dto, null, null, null);
			
			if (!principal.getIdentitySource().equals(identitySource))
			{
				throw e;
			}
			return principal;
		}
		finally
		{
			flushEntry(principalID.getId());
			daCache.flushEntry(principalID.getId());
		}

		return principal;
	}

}
