/*
 * Manages which authentication, password, lockout and emergency (self-service) policies each
 * security domain is linked to, and the policies a realm owns. The collaborators are injected
 * through setters and must all be set before any public method runs. createDefaultsForRealm copies
 * system default policies into a new realm. getPoliciesForSecurityDomain and
 * setPoliciesForSecurityDomain read and replace a domain's links; the write path checks that each
 * policy is in the domain's realm, writes the links, invalidates the authentication cache,
 * broadcasts an event and writes audit entries. The delete methods remove links, and for a realm
 * also its policies, publishing an event for each removal.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityDomainPolicyAssociationManagerBase;
import com.rsa.ims.admin.data.PolicyTypeGuidPair;
import com.rsa.ims.admin.data.SecurityDomainPoliciesDTO;
import com.rsa.ims.authn.AuthenticationCache;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.authn.PasswordPolicyAdministration;
import com.rsa.ims.authn.SecurityQuestionsPolicyAdministration;
import com.rsa.ims.authn.dal.AuthenticationPolicy;
import com.rsa.ims.authn.dal.AuthenticationPolicyAccess;
import com.rsa.ims.authn.dal.AuthenticationPolicyFactory;
import com.rsa.ims.authn.dal.EmergencyAuthenticationPolicy;
import com.rsa.ims.authn.dal.EmergencyAuthenticationPolicyAccess;
import com.rsa.ims.authn.dal.JoinTableAccess;
import com.rsa.ims.authn.dal.LockoutPolicy;
import com.rsa.ims.authn.dal.LockoutPolicyAccess;
import com.rsa.ims.authn.dal.ManagedPolicyAccess;
import com.rsa.ims.authn.dal.ManagedPolicyDomainObject;
import com.rsa.ims.authn.dal.PasswordPolicy;
import com.rsa.ims.authn.dal.PasswordPolicyAccess;
import com.rsa.ims.authn.dal.SecurityDomainPolicies;
import com.rsa.ims.authn.dal.SecurityQuestionsPolicy;
import com.rsa.ims.authn.dal.SecurityQuestionsPolicyAccess;
import com.rsa.ims.authn.policy.PolicyConverter;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.DomainObjectType;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Has no constructor, so every collaborator field stays null until its setter is called; only the
 * logger field is initialised at construction.
 */
public class PolicyManagerImpl extends SecurityDomainPolicyAssociationManagerBase
{
	// Injection setters
	
	public final void setPasswordPolicyConverter(PolicyConverter passwordPolicyConverter)
	{
		this.passwordPolicyConverter = passwordPolicyConverter;
	}
	
	public final void setLockoutPolicyConverter(PolicyConverter lockoutPolicyConverter)
	{
		this.lockoutPolicyConverter = lockoutPolicyConverter;
	}
	
	public final void setEmergencyAuthenticationPolicyConverter(PolicyConverter emergencyAuthenticationPolicyConverter)
	{
		this.emergencyAuthenticationPolicyConverter = emergencyAuthenticationPolicyConverter;
	}
	
	public final void setSecurityQuestionsPolicyConverter(PolicyConverter securityQuestionsPolicyConverter)
	{
		this.securityQuestionsPolicyConverter = securityQuestionsPolicyConverter;
	}
	public void setPasswordPolicyAccess(PasswordPolicyAccess passwordPolicyDAO)
	{
		this.passwordPolicyDAO = passwordPolicyDAO;
	}
	
	public void setLockoutPolicyAccess(LockoutPolicyAccess lockoutPolicyDAO)
	{
		this.lockoutPolicyDAO = lockoutPolicyDAO;
	}
	
	public void setEmergencyAuthenticationPolicyAccess(EmergencyAuthenticationPolicyAccess emergencyAuthenticationPolicyDAO)
	{
		this.emergencyAuthenticationPolicyDAO = emergencyAuthenticationPolicyDAO;
	}
	
	public void setSecurityQuestionsPolicyAccess(SecurityQuestionsPolicyAccess securityQuestionsPolicyDAO)
	{
		this.securityQuestionsPolicyDAO = securityQuestionsPolicyDAO;
	}
	
	public final void setAuthenticationPolicyAccess(AuthenticationPolicyAccess authenticationPolicyDAO)
	{
		this.authenticationPolicyDAO = authenticationPolicyDAO;
	}
	
	/**
	 * The security domain administration supplies trustedLookup for the realm check in
	 * setPoliciesForSecurityDomain and getRelations for both delete paths.
	 */
	public final void setSecurityDomainAdministration(SecurityDomainAdministration securityDomainAdministration)
	{
		this.securityDomainAdministration = securityDomainAdministration;
	}
	
	/**
	 * The join table access object performs link when links are replaced and unlinkAll when they
	 * are removed.
	 */
	public final void setSecurityDomainPolicyAccess(JoinTableAccess securityDomainPolicyDAO)
	{
		this.securityDomainPolicyDAO = securityDomainPolicyDAO;
	}
	
	public void setPublisher(Publisher publisher)
	{
		this.publisher = publisher;
	}
	
	/**
	 * The cache is invalidated per security domain after any link change, and has runtime policies
	 * removed for each deleted policy.
	 */
	public final void setAuthenticationCache(AuthenticationCache cache)
	{
		this.cache = cache;
	}
	
	public void setAuthenticationPolicyAdministration(AuthenticationPolicyAdministration authenticationPolicyAdministration)
	{
		this.authenticationPolicyAdministration = authenticationPolicyAdministration;
	}
	
	public void setLockoutPolicyAdministration(LockoutPolicyAdministration lockoutPolicyAdministration)
	{
		this.lockoutPolicyAdministration = lockoutPolicyAdministration;
	}
	
	public void setEmergencyAuthenticationPolicyAdministration(EmergencyAuthenticationPolicyAdministration emergencyAuthenticationPolicyAdministration)
	{
		this.emergencyAuthenticationPolicyAdministration = emergencyAuthenticationPolicyAdministration;
	}
	
	public void setSecurityQuestionsPolicyAdministration(SecurityQuestionsPolicyAdministration securityQuestionsPolicyAdministration)
	{
		this.securityQuestionsPolicyAdministration = securityQuestionsPolicyAdministration;
	}
	
	public void setPasswordPolicyAdministration(PasswordPolicyAdministration passwordPolicyAdministration)
	{
		this.passwordPolicyAdministration = passwordPolicyAdministration;
	}

	/**
	 * Authentication policies are copied in a loop because the DAO returns a collection of system
	 * defaults; the other four types each have a single system default, converted by that type's
	 * converter. SystemException is thrown without being declared, so it is unchecked. Copies
	 * already added stay in place if a later add fails, since this method does not remove them.
	 */
	public void createDefaultsForRealm(GUID realmGuid)
			throws DataNotFoundException, DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException 
	{
		// Create the defaults
		for (AuthenticationPolicy sysDefaultPolicy :  (Collection<AuthenticationPolicy>) authenticationPolicyDAO.getSysDefaultAuthenticationPolicies()) 
		{
			// The factory builds the realm-scoped copy from the system default and the new realm
			// GUID; the system default itself is never changed here.
			AuthenticationPolicy ap = AuthenticationPolicyFactory.getNewRealmDefaultAuthenticationPolicy(sysDefaultPolicy, realmGuid);
			try 
			{
				authenticationPolicyDAO.add(ap);	
			} 
			catch (InvalidArgumentException e) 
			{
				throw new SystemException("Unable to copy system default authentication policy for new realm.");
			}
		}
		
		ManagedPolicyDomainObject sysDefaultPwd = passwordPolicyDAO.getSysDefaultPasswordPolicy();
		
		try
		{
			passwordPolicyDAO.add(passwordPolicyConverter.toRealmDefault(sysDefaultPwd, realmGuid));
		}
		catch(InvalidArgumentException e)
		{
			throw new SystemException("Unable to copy system default password policy for new realm.");
		}
		
		ManagedPolicyDomainObject sysDefaultLockout = lockoutPolicyDAO.getSysDefaultLockoutPolicy();
		
		try
		{
			lockoutPolicyDAO.add(lockoutPolicyConverter.toRealmDefault(sysDefaultLockout, realmGuid));
		}
		catch(InvalidArgumentException e)
		{
			throw new SystemException("Unable to copy system default lockout policy for new realm.");
		}

		ManagedPolicyDomainObject sysDefaultEmergencyAuthenticationPolicy = emergencyAuthenticationPolicyDAO.getSysDefaultEmergencyAuthenticationPolicy();
		
		try
		{
			emergencyAuthenticationPolicyDAO.add(emergencyAuthenticationPolicyConverter.toRealmDefault(sysDefaultEmergencyAuthenticationPolicy, realmGuid));
		}
		catch(InvalidArgumentException e)
		{
			throw new SystemException("Unable to copy system default emergency authentication policy for new realm.");
		}
		ManagedPolicyDomainObject sysDefaultSecurityQuestionsPolicy = securityQuestionsPolicyDAO.getSysDefaultSecurityQuestionsPolicy();
		
		try
		{
			securityQuestionsPolicyDAO.add(securityQuestionsPolicyConverter.toRealmDefault(sysDefaultSecurityQuestionsPolicy, realmGuid));
		}
		catch(InvalidArgumentException e)
		{
			throw new SystemException("Unable to copy system default security questions policy for new realm.");
		}
	}

	/**
	 * Returns one entry for each of four policy types; security questions policies are not part of
	 * a domain's links.
	 */
	public SecurityDomainPoliciesDTO getPoliciesForSecurityDomain(
			GUID securityDomainGuid) throws DataNotFoundException,
			InsufficientPrivilegeException, InvalidArgumentException 
	{
		SecurityDomainPoliciesDTO sdp = new SecurityDomainPoliciesDTO();
		// The slots are fixed: 0 authentication, 1 password, 2 lockout, 3 emergency under the
		// label "SelfServicePolicy". The labels are the same strings setPoliciesForSecurityDomain
		// matches, so a result can be passed back unchanged. A type with no link still gets a
		// slot, with a null GUID.
		PolicyTypeGuidPair[] retval = new PolicyTypeGuidPair[4];
		
		sdp.setSdGuid(securityDomainGuid);	
		
		ManagedPolicyDomainObject policy;
		policy = authenticationPolicyDAO.getPolicyForSecurityDomain(securityDomainGuid);
		
		if(policy != null)
		{
			retval[0] = new PolicyTypeGuidPair("AuthenticationPolicy", policy.getGuid());
		}
		else
		{
			retval[0] = new PolicyTypeGuidPair("AuthenticationPolicy", null);
		}
		
		policy = passwordPolicyDAO.getPolicyForSecurityDomain(securityDomainGuid);
		
		if(policy != null)
		{
			retval[1] = new PolicyTypeGuidPair("PasswordPolicy", policy.getGuid());
		}
		else
		{
			retval[1] = new PolicyTypeGuidPair("PasswordPolicy", null);
		}
		
		policy = lockoutPolicyDAO.getPolicyForSecurityDomain(securityDomainGuid);
		
		if(policy != null)
		{
			retval[2] = new PolicyTypeGuidPair("LockoutPolicy", policy.getGuid());
		}
		else
		{
			retval[2] = new PolicyTypeGuidPair("LockoutPolicy", null);
		}

		policy = emergencyAuthenticationPolicyDAO.getPolicyForSecurityDomain(securityDomainGuid);
		
		if(policy != null)
		{
			retval[3] = new PolicyTypeGuidPair("SelfServicePolicy", policy.getGuid());
		}
		else
		{
			retval[3] = new PolicyTypeGuidPair("SelfServicePolicy", null);
		}
		
		sdp.setPolicies(retval);

		return sdp;
	}

	/**
	 * Steps in order: read the current links, classify each requested change for auditing, check
	 * realm ownership, tag the policy objects, write the links, invalidate the cache, publish the
	 * event, then write audit entries. Nothing is written until all four realm checks pass.
	 */
	public void setPoliciesForSecurityDomain(GUID callerGuid,
			SecurityDomainPoliciesDTO securityDomainPolicies)
			throws DataNotFoundException, DuplicateDataException,
			InsufficientPrivilegeException, InvalidArgumentException 
	{
		// A type missing from the input array keeps a null GUID, which is passed to link
		// unchanged. Its action key also stays null, so no audit entry is written for it.
		GUID authenticationPolicy = null;
		GUID passwordPolicy = null;
		GUID lockoutPolicy = null;
		GUID emergencyPolicy = null;
		
		PolicyTypeGuidPair[] policies = securityDomainPolicies.getPolicies();
		
		SecurityDomainPolicies sdplDTO = new SecurityDomainPolicies();
		
		sdplDTO.setSecurityDomainGuid(securityDomainPolicies.getSdGuid());

		// The realm of the domain comes from this object's top level id and is used by
		// validateSdPolicyLinkage.
		SecurityDomain sd = securityDomainAdministration.trustedLookup(securityDomainPolicies.getSdGuid());
		// The current links are read before anything is written, so they can be compared with the
		// requested GUIDs to choose associate or disassociate audit actions.
		ManagedPolicyDomainObject policyForSD1 = authenticationPolicyDAO.getPolicyForSecurityDomain(
				securityDomainPolicies.getSdGuid());
		ManagedPolicyDomainObject policyForSD2 = passwordPolicyDAO.getPolicyForSecurityDomain(
				securityDomainPolicies.getSdGuid());		
		ManagedPolicyDomainObject policyForSD3 = lockoutPolicyDAO.getPolicyForSecurityDomain(
				securityDomainPolicies.getSdGuid());
		ManagedPolicyDomainObject policyForSD4 = emergencyAuthenticationPolicyDAO
		.getPolicyForSecurityDomain(securityDomainPolicies.getSdGuid());
		
		int val1 = 0;
		int val2 = 0;
		int val3 = 0;
		int val4 = 0;

		AdminActionKey ak1 = null;
		AdminActionKey ak2 = null;
		AdminActionKey ak3 = null;
		AdminActionKey ak4 = null;		
		
		if(null != policies)
		{
			// Each element must be non-null, because getPolicyType is called on it. Type strings
			// that match none of the four labels are ignored. If a type appears twice, the later
			// entry wins, and both entries are compared against the same current link.
			for(int i=0 ; i < policies.length ; i++)
			{
				PolicyTypeGuidPair ptgp = policies[i];
				
				if("AuthenticationPolicy".equals(ptgp.getPolicyType()))
				{
					authenticationPolicy = ptgp.getGuid();
					if (policyForSD1 != null) 
					{
						// For example, current link X and requested Y give 3, which maps to
						// ASSOCIATE_AUTHN_POLICY_TO_SECURITY_DOMAIN. Requesting X again gives 2,
						// which maps to null, so nothing is logged. Requesting null gives 4, which
						// maps to the DIS_ASSOCIATE key.
						val1 = checkCaseForLog(policyForSD1.getGuid(), authenticationPolicy);
					}
					else
					{
						val1 = checkCaseForLog(null, authenticationPolicy);
					}
					ak1 = getActionKey(val1,AUTHENTICATION_POLICY_TYPE);
				}
				else if("PasswordPolicy".equals(ptgp.getPolicyType()))
				{
					passwordPolicy = ptgp.getGuid();	
					if (policyForSD2 != null)
					{
						val2 = checkCaseForLog(policyForSD2.getGuid(), passwordPolicy);
					}
					else
					{
						val2 = checkCaseForLog(null, passwordPolicy);
					}
					ak2 = getActionKey(val2,PASSWORD_POLICY_TYPE);
				}
				else if("LockoutPolicy".equals(ptgp.getPolicyType()))
				{
					lockoutPolicy = ptgp.getGuid();
					if (policyForSD3 != null)
					{
						val3 = checkCaseForLog(policyForSD3.getGuid(), lockoutPolicy);
					}
					else
					{
						val3 = checkCaseForLog(null, lockoutPolicy);
					}
					ak3 = getActionKey(val3,LOCKOUT_POLICY_TYPE);
				}
				else if("SelfServicePolicy".equals(ptgp.getPolicyType()))
				{
					emergencyPolicy = ptgp.getGuid();
					if(policyForSD4 != null)
					{
						val4 = checkCaseForLog(policyForSD4.getGuid(), emergencyPolicy);
					}
					else
					{
						val4 = checkCaseForLog(null, emergencyPolicy);
					}
					ak4 = getActionKey(val4,EMERGENCY_POLICY_TYPE);
				}
			}
		}

		// Verify that policies are from within the same realm as SD
		ManagedPolicyDomainObject policy1 = validateSdPolicyLinkage(sd, authenticationPolicy , AUTHENTICATION_POLICY_TYPE);
		// Each call looks up the requested policy and throws InvalidArgumentException if that
		// policy belongs to another realm, before the join table is touched. A null GUID skips the
		// lookup and returns null.
		ManagedPolicyDomainObject policy2 = validateSdPolicyLinkage(sd, passwordPolicy , PASSWORD_POLICY_TYPE);
		ManagedPolicyDomainObject policy3 = validateSdPolicyLinkage(sd, lockoutPolicy , LOCKOUT_POLICY_TYPE);
		ManagedPolicyDomainObject policy4 = validateSdPolicyLinkage(sd, emergencyPolicy , EMERGENCY_POLICY_TYPE);
		
		// The policy type tag goes on whichever object will supply audit details. When no new
		// policy was requested, that is the currently linked policy, because it is the one being
		// disassociated.
		if(policy1 != null )
		{
			policy1.setPolicyType(DomainObjectType.AUTHN_POLICY);
		}
		else
		{
			if (policyForSD1 !=null)
			{
				policyForSD1.setPolicyType(DomainObjectType.AUTHN_POLICY);
			}
		}
		if(policy2 != null)
		{
			policy2.setPolicyType(DomainObjectType.PASSWORD_POLICY);
		}
		else
		{
			if (policyForSD2!=null)
			{
				policyForSD2.setPolicyType(DomainObjectType.PASSWORD_POLICY);
			}
		}
		
		if(policy3 != null)
		{
			policy3.setPolicyType(DomainObjectType.LOCKOUT_POLICY);
		}
		else
		{
			if (policyForSD3 != null)
			{
				policyForSD3.setPolicyType(DomainObjectType.LOCKOUT_POLICY);
			}
		}
		
		if(policy4 != null)
		{
			policy4.setPolicyType(DomainObjectType.SELFSERVICE_POLICY);
		}
		
		else
		{
			if (policyForSD4 !=null)
			{
				policyForSD4.setPolicyType(DomainObjectType.SELFSERVICE_POLICY);
			}
		}
		
		// Create DTO with guid and policy guids to bind
		sdplDTO.setAuthenticationPolicyGuid(authenticationPolicy);
		sdplDTO.setPasswordPolicyGuid(passwordPolicy);
		sdplDTO.setLockoutPolicyGuid(lockoutPolicy);
		sdplDTO.setEmergencyAuthenticationPolicyGuid(emergencyPolicy);
		
		// perform the update
		securityDomainPolicyDAO.link(sdplDTO);
		
		// invalidate cache
		cache.invalidateSdPolicyLinkages(sdplDTO.getSecurityDomainGuid());
		
		// generate JMS event
		publishLinkEvent((byte) 10, securityDomainPolicies.getSdGuid(),
				authenticationPolicy, passwordPolicy, lockoutPolicy, emergencyPolicy,
				SystemActionKey.LINK_SECURITY_DOMAIN_POLICIES, SecurityDomainPolicies.class.getName());
		
		//Audit logging to admin event log		
		log_audit(ak1, sd,(policy1 != null) ? policy1 :((policyForSD1 != null) ? policyForSD1 : null));	
		
		// By this point the links are written, the cache is invalidated and the event is
		// published. An AuditLogFailureException from one type stops the entries for the remaining
		// types but does not undo the update. Each call passes the new policy if there is one,
		// otherwise the current one.
		log_audit(ak2, sd,(policy2 != null) ? policy2 :((policyForSD2 != null) ? policyForSD2 : null));
		
		log_audit(ak3, sd,(policy3 != null) ? policy3 :((policyForSD3 != null) ? policyForSD3 : null));
		
		log_audit(ak4, sd,(policy4 != null) ? policy4 :((policyForSD4 != null) ? policyForSD4 : null));
	}
	
	private void log_audit(
			AdminActionKey actionKey,
			SecurityDomain sd,
			ManagedPolicyDomainObject policyDomainObject) 
	{
		// result starts true, so skipping the log because the key or policy is null is not treated
		// as a failure.
		boolean result = true;
		if(actionKey != null && policyDomainObject != null)
		{
			// sd must be non-null here; it supplies the first set of details and the policy
			// supplies the second.
			result = logger.logAdminEvent(actionKey,
					sd.getDomainObjectDetails(), 
					policyDomainObject.getDomainObjectDetails()
					);
		}
		if (!result)
		{
			throw new AuditLogFailureException();
		}
	}

	/**
	 * Determine the proper AdminActionKey to use in logging
	 * @param val flag to indicate which case of assignment or change has taken place
	 * @param policyType the policy type constant
	 * @return the action key, or null when nothing needs to be logged
	 */
	private AdminActionKey getActionKey(int val,String policyType)
	{
		AdminActionKey retval = null;
		
		// 0 (both null) and 2 (same id) mean the link did not change, so no key is returned. A
		// value of 5, or a type string other than the four constants, also falls through to null.
		if(val == 0 || val == 2)
		{
			// no action takes place
		}
		else if(policyType.equals(PASSWORD_POLICY_TYPE) && (val == 1 || val == 3))
		{
				retval = AdminActionKey.ASSOCIATE_PWD_POLICY_TO_SECURITY_DOMAIN;
		}
		else if(policyType.equals(AUTHENTICATION_POLICY_TYPE) && (val == 1 || val == 3))
		{
			retval = AdminActionKey.ASSOCIATE_AUTHN_POLICY_TO_SECURITY_DOMAIN;
		}
		else if(policyType.equals(LOCKOUT_POLICY_TYPE) && (val == 1 || val == 3))
		{
			retval = AdminActionKey.ASSOCIATE_LOCKOUT_POLICY_TO_SECURITY_DOMAIN;
		}
		else if(policyType.equals(EMERGENCY_POLICY_TYPE) && (val == 1 || val == 3))
		{
			retval = AdminActionKey.ASSOCIATE_SELFSERVICE_POLICY_TO_SECURITY_DOMAIN;
		}
		else if(policyType.equals(PASSWORD_POLICY_TYPE) && val == 4)
		{
			retval = AdminActionKey.DIS_ASSOCIATE_PWD_POLICY_FROM_SECURITY_DOMAIN;
		}
		else if(policyType.equals(AUTHENTICATION_POLICY_TYPE) && val == 4)
		{
			retval = AdminActionKey.DIS_ASSOCIATE_AUTHN_POLICY_FROM_SECURITY_DOMAIN;
		}
		else if(policyType.equals(LOCKOUT_POLICY_TYPE) && val == 4)
		{
			retval = AdminActionKey.DIS_ASSOCIATE_LOCKOUT_POLICY_FROM_SECURITY_DOMAIN;
		}
		else if(policyType.equals(EMERGENCY_POLICY_TYPE) && val == 4)
		{
			retval = AdminActionKey.DIS_ASSOCIATE_SELFSERVICE_POLICY_FROM_SEC_DOM;
		}
		return retval;
	}
	
	/**
	 *
	 * This method detects the different possible cases to differentiate
	 * between a DISassociation or AssociationChange to support admin logging sematics
	 * @param existingGuid existing policy GUID
	 * @param newGuid new policy guid
	 * @return a value between 0-5
	 */
	private int checkCaseForLog(GUID existingGuid,GUID newGuid)
	{
		// Equality is decided by getId, not by GUID identity, so two distinct GUID objects with
		// the same id count as unchanged (2). The order of the checks matters: the null tests come
		// first, so getId is only called on non-null GUIDs.
		if (existingGuid == null && newGuid == null)
		{
			//no status change just details
			return 0;
		}
		
		else if(existingGuid == null && newGuid != null)
		{
			//associating new one
			return 1;
		}
		else if(existingGuid != null && newGuid !=null && 
				existingGuid.getId().equals( newGuid.getId()))
		{
			//no status change just details
			return 2;
		}
		else if(existingGuid != null && newGuid !=null && 
				!existingGuid.getId().equals( newGuid.getId()))
		{
			//dis associating existing and associating new one
			return 3;
		}
		else if(existingGuid != null && newGuid == null )
		{
			//dis associating existing one
			return 4;
		}
		else{
			//error condition
			return 5;
		}		
	}
	
	/**
	 * Links are removed before any policy is deleted, so a delete should not find its policy still
	 * linked. An ObjectInUseException therefore means a link appeared in between, and it is
	 * reported as a concurrent update. The security questions policies are deleted here too,
	 * although they are never linked. An empty relations collection is not rejected: no link or
	 * cache entry is touched, but the unlink event is still published.
	 */
	public void deletePoliciesForRealm(GUID realmGuid) 
			throws InsufficientPrivilegeException,
			InvalidArgumentException, ConcurrentUpdateException 
	{
		Collection guids = securityDomainAdministration.getRelations(realmGuid);
		
		// remove linkages
		removeLink(realmGuid, guids);
		
		// Delete all policies for realm
		try
		{
			// Types are deleted one after another. An exception in one type leaves the types
			// before it deleted and the types after it untouched.
			deletePolicies(authenticationPolicyDAO, realmGuid, SystemActionKey.DELETE_AUTH_POLICY, AuthenticationPolicy.class.getName());
			deletePolicies(passwordPolicyDAO, realmGuid, SystemActionKey.DELETE_PWD_POLICY, PasswordPolicy.class.getName());
			deletePolicies(lockoutPolicyDAO, realmGuid, SystemActionKey.DELETE_LOCKOUT_POLICY, LockoutPolicy.class.getName());
			deletePolicies(emergencyAuthenticationPolicyDAO, realmGuid, SystemActionKey.DELETE_SELFSERVICE_POLICY, EmergencyAuthenticationPolicy.class.getName());
			deletePolicies(securityQuestionsPolicyDAO, realmGuid, SystemActionKey.DELETE_SECURITY_QUESTIONS_POLICY, SecurityQuestionsPolicy.class.getName());	
		}
		catch(ObjectInUseException e)
		{
			throw new ConcurrentUpdateException("Security domain to policy linkages changed during realm deletion.", "CONCURRENT_UPDATE_FKEY");
		}
	}

	/**
	 * Only the links are removed; the policies stay in their realm. An empty or null relations
	 * collection is rejected before any change is made.
	 */
	public void deletePoliciesForSecurityDomain(GUID securityDomainGuid)
		throws InsufficientPrivilegeException, InvalidArgumentException 
	{
		Collection guids = securityDomainAdministration.getRelations(securityDomainGuid);
		
		if(guids==null || guids.isEmpty())
		{
			throw new InvalidArgumentException("Security Domain GUID invalid.", "DATA_NOT_FOUND");
		}

		// remove linkages
		removeLink(securityDomainGuid, guids);
	}

	/**
	 * The map keys match the type labels used in SecurityDomainPoliciesDTO, with one metadata
	 * collection per type from that type's administration component. Security questions policies
	 * are not included.
	 */
	public Map getPolicyMetadataForRealm(GUID realmGuid)
			throws InvalidArgumentException 
	{
		Map retval = new HashMap();

		Collection passwordPolicyList = passwordPolicyAdministration.searchRealmForMetadata(realmGuid);
		Collection lockoutPolicyList = lockoutPolicyAdministration.searchRealmForMetadata(realmGuid);
		Collection selfServiceList = emergencyAuthenticationPolicyAdministration.searchRealmForMetadata(realmGuid);
		List  authenticationPolicyList = authenticationPolicyAdministration.searchRealmForMetadata(realmGuid);

		retval.put("PasswordPolicy", passwordPolicyList);
		retval.put("LockoutPolicy", lockoutPolicyList);
		retval.put("SelfServicePolicy", selfServiceList);
		retval.put("AuthenticationPolicy", authenticationPolicyList);
		
		return retval;
	}
	
	/**
	 * A single unlink event is published for the GUID passed in, which is the realm or the
	 * security domain, not one event per related GUID. The cache is invalidated for each related
	 * GUID after the join rows are removed, so a reload after invalidation sees the unlinked
	 * state.
	 */
	private void removeLink(GUID securityDomainGuid, Collection guids)
	{
		// Delete security domain to policy linkage
		securityDomainPolicyDAO.unlinkAll(guids);
		
		// invalidate the cache
		for(Iterator i = guids.iterator() ; i.hasNext() ; )
		{
			cache.invalidateSdPolicyLinkages((GUID)i.next());
		}
		
		// generate event to delete
		publishEvent((byte) 11, securityDomainGuid, SystemActionKey.UNLINK_SECURITY_DOMAIN_POLICIES, SecurityDomainPolicies.class.getName());
	}
	
	/**
	 * Each policy is removed from storage, then from the runtime cache, then announced. The first
	 * exception stops the loop, and policies already handled in this call stay deleted.
	 */
	private void deletePolicies(ManagedPolicyAccess access, GUID realmGuid, SystemActionKey action, String name)
		throws InsufficientPrivilegeException, ObjectInUseException
	{
		Collection guids = access.getPoliciesForRealm(realmGuid);
		
		for(Iterator i = guids.iterator() ; i.hasNext() ; )
		{
			ManagedPolicyDomainObject mp = (ManagedPolicyDomainObject)i.next();
			GUID guid = mp.getGuid();
			access.delete(guid);
			cache.removeRuntimePolicy(guid);
			
			publishEvent((byte) 11, guid, action, name);
		}
	}
	
	/**
	 * Broadcasts a domain object event; on failure logs a system event and throws.
	 * @param eventType the event type code
	 * @param guid the affected object
	 * @param action the action key used when logging a failure
	 * @param name the class name of the affected object
	 */
	private void publishEvent( byte eventType, GUID guid, SystemActionKey action, String name ) 
	{
		// The event carries the class name, the GUID as a string and the current time in
		// milliseconds. If the broadcast fails, a FAIL system event is logged first. If that
		// logging also fails, AuditLogFailureException is thrown instead of SystemException. Both
		// are unchecked, because this method declares no exceptions.
		try
        {
            DomainObjectEvent e = new DomainObjectEvent(eventType, name,
            		guid.toString(), System.currentTimeMillis());
            
            publisher.broadcast(e);
        }
        catch (PublicationException e)
        {
            if (!logger.logSystemEvent(action, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, guid.toString()))
            {
            	throw new AuditLogFailureException();
            }
            throw new SystemException(e.getMessage(), e);
        }
	}
	
	/**
	 * Broadcasts a security domain linkage event; on failure logs a system event
	 * with all linked policy guids and throws.
	 * @param eventType the event type code
	 * @param securityDomain the security domain
	 * @param action the action key used when logging a failure
	 * @param name the class name of the linkage object
	 */
	private void publishLinkEvent( byte eventType, GUID securityDomain, GUID authPolicy,
			GUID pwdPolicy, GUID lockoutPolicy, GUID selfServicePolicy,
			SystemActionKey action, String name ) 
	{
		// The broadcast event identifies only the security domain. The four policy GUIDs are
		// recorded only in the failure log, where String.valueOf turns a null GUID into "null"
		// rather than failing.
		try
        {
            DomainObjectEvent e = new DomainObjectEvent(eventType, name,
            		securityDomain.toString(), System.currentTimeMillis());
            
            publisher.broadcast(e);
        }
        catch (PublicationException e)
        {
            if (!logger.logSystemEvent(action, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, securityDomain.toString(),
            		String.valueOf(authPolicy), String.valueOf(pwdPolicy), String.valueOf(lockoutPolicy), String.valueOf(selfServicePolicy)))
            {
            	throw new AuditLogFailureException();
            }
            throw new SystemException(e.getMessage(), e);
        }
	}
	
	/**
	 * The type constant chooses which DAO performs the lookup. A null GUID, or a type not handled
	 * here such as the security questions constant, returns null without any lookup.
	 */
	private ManagedPolicyDomainObject validateSdPolicyLinkage(SecurityDomain sd, GUID policyGuid, String policyType)
		throws DataNotFoundException, InvalidArgumentException
	{
		GUID realmGuid = sd.getTopLevelId();
		ManagedPolicyDomainObject pData = null;
		if(policyGuid != null && policyType.equals(AUTHENTICATION_POLICY_TYPE)){
			pData = blockCrossRealmLinkage(realmGuid, policyGuid, authenticationPolicyDAO);
		}else if(policyGuid != null && policyType.equals(LOCKOUT_POLICY_TYPE)){
			pData = blockCrossRealmLinkage(realmGuid, policyGuid, lockoutPolicyDAO);
		}else if(policyGuid != null && policyType.equals(EMERGENCY_POLICY_TYPE)){
			pData = blockCrossRealmLinkage(realmGuid, policyGuid, emergencyAuthenticationPolicyDAO);
		}else if(policyGuid != null && policyType.equals(PASSWORD_POLICY_TYPE)){
			pData = blockCrossRealmLinkage(realmGuid, policyGuid, passwordPolicyDAO);
		}
		return pData;
	}
	
	/**
	 * Performs the same realm check as blockCrossRealmLinkage but discards the looked-up policy.
	 * The realm comparison uses GUID.equals, unlike checkCaseForLog, which compares getId values.
	 */
	public void blockCrossRealmLinkages(GUID topLevelGuid, GUID policy, ManagedPolicyAccess access)
		throws DataNotFoundException, InvalidArgumentException
	{
		ManagedPolicyDomainObject pData = access.lookup(policy);
		
		if(!topLevelGuid.equals(pData.getRealmGuid()))
		{
			throw new InvalidArgumentException("Security domains may only link to policies defined within their realm.", 
					"SD_CANNOT_LINK_POLICY_OUTSIDE_REALM");
		}
	}
	
	/**
	 * Returns the looked-up policy so the caller can tag and audit it without a second lookup. The
	 * policy's realm must equal topLevelGuid, otherwise InvalidArgumentException is thrown with
	 * the SD_CANNOT_LINK_POLICY_OUTSIDE_REALM code.
	 */
	public ManagedPolicyDomainObject blockCrossRealmLinkage(GUID topLevelGuid, GUID policy, ManagedPolicyAccess access)
	throws DataNotFoundException, InvalidArgumentException
	{
		ManagedPolicyDomainObject pData = access.lookup(policy);
		
		if(!topLevelGuid.equals(pData.getRealmGuid()))
		{
			throw new InvalidArgumentException("Security domains may only link to policies defined within their realm.", 
					"SD_CANNOT_LINK_POLICY_OUTSIDE_REALM");
		}
		return pData;
	}
	
	/** The password policy access layer */
	private PasswordPolicyAccess passwordPolicyDAO;
	
	/** The authentication policy access layer*/
	private AuthenticationPolicyAccess authenticationPolicyDAO;
	
	/** The lock out policy access layer*/
	private LockoutPolicyAccess lockoutPolicyDAO;
	
	/** The emergency authentication policy access layer*/
	private EmergencyAuthenticationPolicyAccess emergencyAuthenticationPolicyDAO;
	
	/** The security questions policy access layer */
	private SecurityQuestionsPolicyAccess securityQuestionsPolicyDAO;
	
	/** The password policy converter used to create realm defaults*/
	private PolicyConverter passwordPolicyConverter;
	
	/** The lockout policy converter used to create realm defaults*/
	private PolicyConverter lockoutPolicyConverter;
	
	/** The emergency authentication converter used to create realm defaults*/
	private PolicyConverter emergencyAuthenticationPolicyConverter;
	
	/** The security questions policy converter used to create realm defaults*/
	private PolicyConverter securityQuestionsPolicyConverter;
	
	/** The security domain administration component */
	private SecurityDomainAdministration securityDomainAdministration;
	
	/** The security domain to policy linkage access object */
	private JoinTableAccess securityDomainPolicyDAO;
		
	/** The JMS publisher */
	private Publisher publisher;
	/** The Authentication Cache */
	private AuthenticationCache cache;

	/**
	 * These administration components are used only for the per-realm metadata searches in
	 * getPolicyMetadataForRealm.
	 */
	private PasswordPolicyAdministration passwordPolicyAdministration;
	private LockoutPolicyAdministration lockoutPolicyAdministration;
	private EmergencyAuthenticationPolicyAdministration emergencyAuthenticationPolicyAdministration;
	private SecurityQuestionsPolicyAdministration securityQuestionsPolicyAdministration;
	private AuthenticationPolicyAdministration authenticationPolicyAdministration;
	
	/**
	 * Package-private and created per instance; used both for admin audit entries in log_audit and
	 * for system events after a failed broadcast. Its boolean results decide whether
	 * AuditLogFailureException is thrown.
	 */
	AuditLog logger = AuditLogFactory.getLog(PolicyManagerImpl.class);
	
	/**
	 * These internal type keys are different from the DTO labels such as "AuthenticationPolicy".
	 * They only select action keys in getActionKey and DAOs in validateSdPolicyLinkage.
	 */
	private static final String AUTHENTICATION_POLICY_TYPE = "AUTHENTICATION";
	private static final String EMERGENCY_POLICY_TYPE = "EMERGENCY";
	private static final String LOCKOUT_POLICY_TYPE = "LOCKOUT";
	private static final String PASSWORD_POLICY_TYPE = "PASSWORD";
	private static final String SECURITY_QUESTIONS_POLICY_TYPE = "QUESTIONS";
}
