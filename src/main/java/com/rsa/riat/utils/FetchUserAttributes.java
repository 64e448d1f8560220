/*
 * Builds the SAML attribute list for a principal. fetch(String) splits a domain-qualified user
 * name, looks the principal up through IMSUtil and delegates to fetch(Principal). That method adds
 * a subject type attribute, then the group attribute when the STS policy enables groups, then the
 * name attributes from IMSUtil. Data store faults become InternalCoreException; a missing user or
 * a plugin error becomes WSTrustException reporting failed authentication.
 */
package com.rsa.riat.utils;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.authn.policy.RuntimeSTSPolicy;
import com.rsa.riat.core.InternalCoreException;
import com.rsa.riat.core.STSMessageKey;
import com.rsa.riat.ws.security.trust.WSTrustException;
import com.rsa.riat.ws.security.trust.authn.AttributeInfo;
import com.rsa.riat.ws.security.trust.authn.AuthnPluginException;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 *         This class is used to fetch attributes for principal from IMS Server
 * 
 */

public class FetchUserAttributes {
	private static final TraceLog logger = TraceLog
			.getTraceLogger(FetchUserAttributes.class);
	/**
	 * Shared message for every authentication failure raised here, so a missing user and a plugin
	 * error look the same to the caller.
	 */
	private static String authn_failed_msg = "Authentication Failed";

	@Autowired(required = true)
	private IMSUtil imsUtil;

	@Autowired(required = true)
	private STSConfigUtil stsConfigUtil;

	/**
	 * @param userName
	 *            - User whose attributes needs to be fetched
	 * @return an array of AttributeInfo
	 * @throws WSTrustException
	 *             If error is received while fetching the user attributes
	 */
	public AttributeInfo[] fetch(String userName) throws WSTrustException {

		logger.log(Level.INFO, "fetching attributes for user " + userName);

		String dnqUserName = null;
		String domainName = null;
		String user = null;
		// For a domain-qualified name, the user and domain are split out. Otherwise the whole name
		// is the user and the domain stays null for the lookup.
		if (PrincipalUtil.verifyIfDNQUsername(userName)) {
			dnqUserName = userName;
			user = PrincipalUtil.getUserNameFromDNQUsername(dnqUserName);
			domainName = PrincipalUtil.getDomainNameFromDNQUsername(dnqUserName);
			
		} else {
			user = userName;
		}
		
		Principal principal;
		try {
			principal = imsUtil.getPrincipal(domainName,user);
		} catch (UnexpectedDataStoreException e) {
			throw new InternalCoreException("Principal lookup failed",
					STSMessageKey.PRINCIPAL_LOOKUP_FAILED, e);
		} catch (DataNotFoundException e) {
			// An unknown user is reported as failed authentication, not as a lookup error.
			throw new WSTrustException(authn_failed_msg,
					STSMessageKey.STS_AUTHENTICATION_FAILED,
					"FailedAuthentication", e);
		} catch (AuthnPluginException e) {
			// Only the plugin failure is logged here; the other two cases just rethrow.
			logger.log(Level.ERROR,"Principal lookup failed",e);
			throw new WSTrustException(authn_failed_msg,
					STSMessageKey.STS_AUTHENTICATION_FAILED,
					"FailedAuthentication", e);
		}
		return fetch(principal);
		
	}

	public AttributeInfo[] fetch(Principal principal) throws WSTrustException {

		logger.log(Level.INFO,
				"fetching attributes for user " + principal.getUserID());

		List<AttributeInfo> attributeInfos = new ArrayList<AttributeInfo>();

		// STS policy
		RuntimeSTSPolicy stsPolicy = stsConfigUtil.getSTSPolicy();

		// add subject type attribute
		AttributeInfo attrInfo = null;
		try {
			// Principals whose exuid is exactly "solution" get the solution subject type. All
			// others, including those with a null exuid, are typed as user.
			if (principal.getExuid() != null
					&& principal.getExuid().equals("solution")) {
				attrInfo = new AttributeInfo(
						"http://rsa.com/schemas/attr-names/2009/01/SubjectType",
						new URI[] { new URI(
								"http://www.rsa.com/names/2009/12/std-ext/SAML2.0/subjects/solution") },
						"Subject Type",
						"urn:oasis:names:tc:SAML:2.0:attrname-format:uri");

			} else {
				attrInfo = new AttributeInfo(
						"http://rsa.com/schemas/attr-names/2009/01/SubjectType",
						new URI[] { new URI(
								"http://www.rsa.com/names/2009/12/std-ext/SAML2.0/subjects/user") },
						"Subject Type",
						"urn:oasis:names:tc:SAML:2.0:attrname-format:uri");
			}
			attributeInfos.add(attrInfo);
		} catch (URISyntaxException ex) {
			// A URI syntax error only drops the subject type attribute; the rest of the list is
			// still built.
			logger.log(Level.FATAL,
					"Unable to add subject type attribute in the SAML token",
					ex);
		}

		// add group info
		if (stsPolicy.isGroupEnable()) {
			AttributeInfo groupInfo = imsUtil.fetchGroups(principal);
			// A null group result adds nothing, so the array may hold only the subject type and
			// name attributes.
			if (groupInfo != null)
				attributeInfos.add(groupInfo);
		}
		
		// add principal info
		AttributeInfo[] nameInfo = imsUtil.fetchNameInfo(principal);

		for (AttributeInfo element : nameInfo) {
			attributeInfos.add(element);
		}
		// Array order follows insertion: subject type, then groups, then name attributes.
		return attributeInfos.toArray(new AttributeInfo[0]);
	}

}
