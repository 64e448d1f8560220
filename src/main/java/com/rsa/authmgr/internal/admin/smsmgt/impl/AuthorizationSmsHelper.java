package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticator;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

/**
 * Implements authorization checks for SMS specific permissions, including
 * whether principals may be included in search results.
 * <p>
 * The checks make assumptions specific to how we want to filter for sms
 * objects.
 * </p>
 * <p>
 * The checks expect the authorization resource type to match the same type
 * we're searching over.
 * </p>
 */
class AuthorizationSmsHelper {

	public static final String BEAN_NAME = "AuthorizationSmsHelper";

	protected static AuditLog audSysLogger = AuditLogFactory
	.getLog(AuthorizationSmsHelper.class);

	private static TraceLog trace = TraceLog
			.getTraceLogger(AuthorizationSmsHelper.class);

	protected Authorization authorization;

	/**
	 * Both public checks use the MANAGE action on the principal's SMS resource; they differ only
	 * in resource name and audit action key.
	 */
	public void checkSmsAuthenticator(SMSAuthenticator authenticator) throws InsufficientPrivilegeException {
		doSMSAuthzCheck(authenticator, "SMS_AUTHENTICATOR", 
				AMAdminActionKey.MANAGE_SMS_AUTHENTICATOR);
	}
	
	public void checkSmsPin(SMSAuthenticator authenticator) throws InsufficientPrivilegeException
	{
		doSMSAuthzCheck(authenticator, "SMS_PIN", 
				AMAdminActionKey.MANAGE_SMS_PIN);
	}
	
	
	/**
	 * On denial the order is audit event, trace, exception; the audit record is written before the
	 * exception leaves.
	 */
	private void doSMSAuthzCheck(SMSAuthenticator authenticator, String adminResource, AdminActionKey actionKey) throws InsufficientPrivilegeException {
		if (authenticator == null) {
			throw new IllegalArgumentException(
					"Cannot check authorization on a null authenticator.");
		}
		
		ResourceData[] resources = new ResourceData[] { createSmsResourceData(
				authenticator.getPrincipal(), adminResource) };
		
		// The resource carries the principal's security domain and GUID, so access is decided for
		// that assigned principal in its domain.
		if (authorization.checkAccess(
				"MANAGE",
				resources) == false)
		{
			// Log audit on the AuthManager system
			audSysLogger.logAdminEvent(actionKey,
					Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, authenticator
							.getSimpleDomainObjectDetails(), null);
			// Name of the acting admin from the security context, not the target user; it is also
			// the exception argument.
			String principalName = SecurityContext.getCurrentPrincipal()
					.getName();
			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR, "Principal <" + principalName
						+ "> does not have sufficient privilege to perform "
						+ "operation " + actionKey + " for user "
						+ authenticator.getPrincipal());
			}

			throw new InsufficientPrivilegeException(
					"Insufficient privilege exception.",
					"INSUFFICIENT_PRIVILEGE", new Object[] { principalName });
		}
	}

	
	
	/**
	 * Checks if the principal may be returned in the search result.
	 * 
	 * @param principal
	 * @return true if the principal may be included in the search results,
	 *         false otherwise.
	 */
	public boolean canIncludeInSearchResults(Principal principal) {
		// Uses the same SMS_AUTHENTICATOR MANAGE check as checkSmsAuthenticator, but returns false
		// instead of auditing and throwing, so it can filter result lists quietly.
		if (principal == null) {
			throw new IllegalArgumentException(
					"Cannot check authorization on a null principal.");
		}

		ResourceData[] resources = new ResourceData[] { createSmsResourceData(
				principal, "SMS_AUTHENTICATOR") };
		
		return authorization.checkAccess(
				"MANAGE",
				resources);
	}

	/**
	 * Checks if the current identity source admin is authorized to edit the
	 * specified attribute.
	 * <p>
	 * <em>Note:</em> in order to do an authz check, a directory
	 * attribute guid must be passed into this method.  Therefore, it won't be able
	 * to do a schema mapped attribute authz check.  
	 * </p>
	 * @param principal
	 * @param attribute
	 * @return true, if the admin is allowed to edit the attribute, false
	 *         otherwise.
	 */
	public boolean isAdminAllowedToEditAttribute(Principal principal,
			GUID attribute) {
		// Checked against the PRINCIPAL resource with UPDATE on the given attribute GUID, scoped
		// to the principal's identity source and security domain.
		ResourceData resourceData = new ResourceData();
		resourceData.setAdminResource("PRINCIPAL");
		resourceData.setIdentitySource(principal.getIdentitySource());
		resourceData.setSecurityDomain(principal.getSecurityDomain());

		if (authorization.checkAccess("UPDATE",
				resourceData, new GUID[] { attribute }) == false) {
			return false;
		}

		return true;
	}

	private ResourceData createSmsResourceData(Principal prin, String name) {
		ResourceData resource = new ResourceData();
		resource.setAdminResource(name);
		resource.setSecurityDomain(prin.getSecurityDomain());
		resource.setAssignedPrincipal(prin.getGuid());
		return resource;
	}

	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}



}
