package com.rsa.ims.authn;

import com.rsa.common.GUID;
import com.rsa.ims.authn.data.Parameter;

import java.net.InetAddress;
import java.util.Map;

public interface AuthenticationContextFactory {
    /**
     * This is the registry key for the factory component.
     */
    public static final String COMPONENT_ID = "AuthenticationContextFactory";

    /**
     * Return a login context for use in logins; set all parameter values appropriately, and set "response" parameters to null.
     * The resulting context should be ready to use.
     *
     * @param loginString
     * @param directRequest
     * @param gradedRequest
     * @param policyGuid
     * @param agentId
     * @param emergencyRequest
     * @param requestPromptParameters
     * @param requestHiddenParameters
     * @param identitySourceGuid
     * @param netAddress
     * @param credentialValidation
     * @param sessionId
     */
    public AuthenticationContext getLoginContext(final String loginString, final boolean directRequest, final boolean gradedRequest, final GUID policyGuid,
                                                 final String agentId, final boolean emergencyRequest, final Map<String, Parameter> requestPromptParameters,
                                                 final Map<String, Parameter> requestHiddenParameters, final GUID identitySourceGuid, final InetAddress netAddress,
                                                 final boolean credentialValidation, final String sessionId);

    /**
     * This context carries only the session id and is meant for the logout or parameter lookup
     * flows.
     */
    public AuthenticationContext getLogoutContext(final String sessionId);

    public AuthenticationContext getLookupParametersContext(final String sessionId);

    /**
     * Every field is left unset, and callers fill in what they need.
     */
    public AuthenticationContext getEmptyContext();
}
