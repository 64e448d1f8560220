/*
 * Builds a fresh AuthenticationContextImpl for each request and fills in only the fields that its
 * case needs, whether logout, parameter lookup, empty or login. The twelve-argument login variant
 * calls the ten-argument one, then sets the unregistered-principal flag and the agent id. The
 * ten-argument variant takes the principal id from the input map under the key
 * AUTHENTICATIONSERVICE_PRINCIPALID. It passes that id and the other values to the constructor,
 * then sets the identity source and the network address. No state is kept between calls.
 */
package com.rsa.ims.authn.impl;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationContextFactory;
import com.rsa.ims.authn.data.FieldParameter;
import com.rsa.ims.authn.data.Parameter;

import java.net.InetAddress;
import java.util.Map;

/**
 * The Class AuthenticationContextFactoryImpl.
 */
public final class AuthenticationContextFactoryImpl implements AuthenticationContextFactory {
    
    /**
     * @see com.rsa.ims.authn.AuthenticationContextFactory#getLogoutContext(java.lang.String)
     */
    public AuthenticationContext getLogoutContext(String sessionId) {
        // Only the session id is set, and every other field keeps what the no-argument constructor
        // gives it.
        AuthenticationContext _context = new AuthenticationContextImpl();
        _context.setSessionId(sessionId);
        return _context;
    }

    /**
     * @see com.rsa.ims.authn.AuthenticationContextFactory#getLookupParametersContext(java.lang.String)
     */
    public AuthenticationContext getLookupParametersContext(String desiredAuthenticationMethodId) {
        // Only the desired method id is set, and the session and principal are left as the
        // no-argument constructor gives them.
        AuthenticationContext _context = new AuthenticationContextImpl();
        _context.setDesiredAuthenticationMethodId(desiredAuthenticationMethodId);
        return _context;
    }

    /**
     * @see com.rsa.ims.authn.AuthenticationContextFactory#getEmptyContext()
     */
    public AuthenticationContext getEmptyContext() {
        return new AuthenticationContextImpl();
    }
    
    /**
     * Returns the login context, marked with whether an unregistered principal may authenticate
     * and with the id of the agent that sent the request.
     * @see #getLoginContext(String, boolean, boolean, GUID, String, boolean, Map, Map, GUID, InetAddress)
     */
    public AuthenticationContext getLoginContext(String sessionId, boolean isTransient,
                                                 boolean isPersistent, GUID desiredAuthenticationMethodId,
                                                 String domainName, boolean ignoreLockout,
                                                 Map<String, Parameter> inputParameters,
                                                 Map<String, Parameter> returnParameters,
                                                 GUID identitySourceGuid, InetAddress netAddress,
                                                 boolean authenticateUnregisteredPrincipal, String agentId) {
        // Delegating keeps principal-id extraction in one place. The two extra values are set
        // afterwards because the ten-argument path does not take them.
        AuthenticationContext _context = getLoginContext(sessionId, isTransient, isPersistent,
                desiredAuthenticationMethodId, domainName, ignoreLockout, inputParameters, returnParameters,
                identitySourceGuid, netAddress);
        _context.setAuthenticateUnregisteredPrincipal(authenticateUnregisteredPrincipal);
        _context.setAgentId(agentId);
        return _context;
    }

    /**
     * Returns the login context.
     * @param sessionId
     * @param isTransient
     * @param isPersistent
     * @param desiredAuthenticationMethodId
     * @param domainName
     * @param ignoreLockout
     * @param inputParameters
     * @param returnParameters
     * @param identitySourceGuid 
     * @param netAddress
     * @return AuthenticationContext
     * @throws SystemException
     */
    public AuthenticationContext getLoginContext(String sessionId, boolean isTransient, 
                                                 boolean isPersistent, GUID desiredAuthenticationMethodId,
                                                 String domainName, boolean ignoreLockout,
                                                 Map<String, Parameter> inputParameters,
                                                 Map<String, Parameter> returnParameters,
                                                 GUID identitySourceGuid, InetAddress netAddress) {
        // Stays null when the map is null, when the key is absent, or when the parameter holds a
        // null value; the context is still built in each of these cases.
        String _principalId = null;
        
        if (null != inputParameters) {
            try {
                // An entry under this key that is some other Parameter type fails this cast and is
                // reported through the catch below.
                FieldParameter _param = (FieldParameter) inputParameters.get("AUTHENTICATIONSERVICE_PRINCIPALID");
                
                if (null != _param) {
                    // A FieldParameter holding a non-string value, such as an Integer 42, fails
                    // here and lands in the same catch as a wrong parameter type.
                    _principalId = (String) _param.getValue();
                }
            }
            catch (ClassCastException e) {
                // Both casts report through this one message, so a wrong parameter type and a
                // non-string value produce the same error.
                throw new SystemException("Principal id must be a string.");
            }
        }
        
        // The extracted principal id is passed next to the full input map, which still holds the
        // same entry, so the context receives the id both ways.
        AuthenticationContext _context = new AuthenticationContextImpl(sessionId, isTransient,
                isPersistent, desiredAuthenticationMethodId, _principalId, domainName, ignoreLockout,
                inputParameters, returnParameters);
        
        // Set after construction with no checks, so a null identity source or address is stored as
        // given.
        _context.setIdentitySourceGuid(identitySourceGuid);
        _context.setNetAddress(netAddress);
        
        return _context;
    }

}
