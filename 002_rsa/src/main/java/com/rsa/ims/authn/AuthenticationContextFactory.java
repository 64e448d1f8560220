package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.ims.authn.data.Parameter;

import java.net.InetAddress;
import java.util.Map;

/**
 * Builds fresh contexts for each entry point; only the request inputs are filled in.
 */
public interface AuthenticationContextFactory {
	public static final String COMPONENT_ID = "AuthenticationContextFactory";
	
	/**
	 * Creates an AuthenticationContext from scratch, utilizing only the custom login parameters.
	 * @param sessionId ID of an existing session, or null to start a new one
	 * @param direct true = broker, false = manager login policy flow
	 * @param policyRequest true if the manager was called to fire a policy
	 * @param desiredPolicyGuid desired policy, or policy being fired (GUID_ZERO for none)
	 * @param desiredMethodId ad hoc desired method
	 * @param credentialValidation true if just validating credentials, false otherwise
	 * @param requestPromptParameters the request prompt parameter map
	 * @param requestHiddenParameters the request hidden parameter map
	 * @param identitySourceGuid the optional Identity Source we're given to use
	 * @param netAddress the IP address of the originating user
	 * @return the login context, which isn't populated with anything besides the request parameters
	 */
	AuthenticationContext getLoginContext(String sessionId, boolean direct, boolean policyRequest,
		  GUID desiredPolicyGuid, String desiredMethodId, boolean credentialValidation,
		  Map<String, Parameter> requestPromptParameters, Map<String, Parameter> requestHiddenParameters,
		  GUID identitySourceGuid, InetAddress netAddress);
	
	/**
	 * Creates an AuthenticationContext from scratch for the logout method, utilizing only
	 * the custom logout parameters.
	 * @param sessionId ID of an existing session, or null if there isn't one
	 * @return the logout context, which only is populated with the user's session ID, if provided
	 */
	AuthenticationContext getLogoutContext(String sessionId);
	
	/**
	 * Creates an AuthenticationContext from scratch for the lookupParameters method
	 * @param sessionId ID of an existing session, or null if there isn't one
	 * @return the lookupParameters context, populated enough to get a list of prompt parameters
	 */
	AuthenticationContext getLookupParametersContext(String sessionId);
	
	/**
	 * Context with nothing populated.
	 */
	AuthenticationContext getEmptyContext();
}
