package com.rsa.ims.authn.impl.handler;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.MissingAuthenticatorsException;
import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.ims.authn.policy.RuntimeAuthenticationPolicy;
import com.rsa.ims.logging.Level;

import java.util.Collection;
import java.util.LinkedList;

public abstract class AuthenticationHandlerBase extends HandlerImpl {

    /**
     * Order follows the component ids from the cache, one authenticator per id, so any duplicates
     * in the bucket are kept.
     */
    protected Collection<Authenticator> convertBucketToMethodIds(AuthenticationMethodBucket authnPolicyBucket)
    throws AuthenticationException {
        String[] componentIds = getAuthenticationCache().convertBucketToComponentIdArray(authnPolicyBucket);
        Collection<Authenticator> authnsRequestedByCurrentPolicy = new LinkedList<Authenticator>();
        for (int i = 0; i < componentIds.length; i++) {
            authnsRequestedByCurrentPolicy.add(getAuthenticationCache().getAuthenticator(componentIds[i]));
        }
        return authnsRequestedByCurrentPolicy;
    }

    /**
     * Returns the authenticators assigned to the principal. If none are assigned and the principal
     * may be auto-registered, the authenticators for auto-assignment or the default authenticator
     * are returned instead.
     * @param userPrincipal
     * @return A Collection of Authenticator's, or null if none found.
     * @throws AuthenticationException
     */
    private Collection<Authenticator> getAssignedAuthenticators(Principal userPrincipal)
    throws AuthenticationException {
        Collection<Authenticator> assignedAuthenticators = 
            getAuthenticationObjectLocator().locateAuthenticators(userPrincipal);
        // Auto-assignment is tried only when nothing is assigned; an assigned but non-empty
        // collection is returned as located.
        if (assignedAuthenticators == null || assignedAuthenticators.isEmpty()) {
            //since there are no assigned authenticators, this means that either:
            // 1. a principal has been created but is not known to AA
            // 2. a principal was created via registration workflows, but this is 
            //    its first successful authentication (hence the registration flag is set)
            if (userPrincipal.isRegistrationFlag()) {
                // A principal that is already flagged for registration gets no fallback, and the
                // caller then reports missing authenticators.
                return null;
            }
            if (!getAuthenticationObjectLocator().getConfig().isPrincipalAutoRegEnabled()) {
                return null;
            }
            if (getAuthenticationObjectLocator().getConfig().isPrincipalAutoAssignAuthncatorsEnabled()) {
                assignedAuthenticators = getAuthenticationObjectLocator().locateAuthenticatorsForAutoAssignment();
            } else {
                assignedAuthenticators = getDefaultAuthenticatorForAutoReg(userPrincipal);
            }
        }
        return assignedAuthenticators;
    }
    
    /**
     * The result always holds exactly one element, even if the default lookup returns null.
     */
    protected Collection getDefaultAuthenticatorForAutoReg(Principal userPrincipal) throws AuthenticationException {
        Collection<Authenticator> assignedAuthenticators;
        //by default, a new user is assigned the default authenticator and is 
        //allowed to auto register
        Authenticator defaultAuthenticator = getDefaultAuthenticationMethodId(userPrincipal);
        assignedAuthenticators = new LinkedList<Authenticator>();
        assignedAuthenticators.add(defaultAuthenticator);
        return assignedAuthenticators;
    }

    /*
     * Present a method to the user. The chosen method depends on what the Policy wants
     * and available authenticators.  
     */
    protected Collection<Authenticator> getNextMethodIds(RuntimeAuthenticationPolicy policy,
            AuthenticationMethodBucket methodRequested,
            Principal userPrincipal) 
    throws MissingAuthenticatorsException, AuthenticationException {
        // Obtain assigned authenticators
        Collection<Authenticator> assignedAuthenticators = getAssignedAuthenticators(userPrincipal);
        // Null and empty are treated alike because getAssignedAuthenticators returns null for both
        // fallback refusals.
        if (assignedAuthenticators == null || assignedAuthenticators.isEmpty()) {
            // If there are no possible authenticators to satisfy this request, fail
            throw new MissingAuthenticatorsException("Principal does not posess the authenticators required to satisfy this policy.");
        }
        //choose next method based on user's assigned authenticators
        AuthenticationMethodBucket methodToPresent = policy.getNextAuthenticationMethods(assignedAuthenticators, methodRequested);
        if (DEBUG_LOG.isEnabled(Level.VERBOSE)) {
            DEBUG_LOG.log(Level.VERBOSE, methodToPresent);
        }
        return convertBucketToMethodIds(methodToPresent);
    }


    protected Collection<Authenticator> getMethodIdsForPolicy(RuntimeAuthenticationPolicy policy)
            throws MissingAuthenticatorsException, AuthenticationException {
        // With a null requested bucket the policy chooses only from all enabled authenticators,
        // ignoring anything assigned to the principal.
        AuthenticationMethodBucket methodToPresent = policy.getNextAuthenticationMethods(getAuthenticationObjectLocator().getEnabledAuthenticators(),
                null);
        if (DEBUG_LOG.isEnabled(Level.VERBOSE)) {
            DEBUG_LOG.log(Level.VERBOSE, methodToPresent);
        }
        return convertBucketToMethodIds(methodToPresent);
    }
    
    protected void determineEmergencyAuthenticationMethod(AuthenticationContext authenticationContext)
            throws AuthenticationException {
        String authenticationMethodId = null;
        // Nothing is set unless the context is an emergency request, so the desired method id
        // stays as it was for normal logins.
        if (authenticationContext.isEmergencyAuthentication()) {
            Principal principal = authenticationContext.getPrincipal();
            if (principal == null) {
                throw new AuthenticationException("Cannot determine emergency authentication method - no principal specified in authentication context.");
            }

            GUID securityDomain = principal.getSecurityDomain();
            String emergencyAuthenticationMethodTypeId =
                    getAuthenticationCache().locateEmergencyAuthenticationPolicyBySecurityDomain(securityDomain)
                            .getEmergencyAuthenticationMethod();

            // The type id must match one of these exact strings; any other value, including a
            // different case, is rejected as invalid.
            if (emergencyAuthenticationMethodTypeId.equals("None")) {
                throw new AuthenticationException("Emergency Authentication not allowed as specified in policy.");
            } else if (emergencyAuthenticationMethodTypeId.equals("Password")) {
                Authenticator defaultAuthenticator = getDefaultAuthenticationMethodId(principal);
                authenticationMethodId = defaultAuthenticator.getMethodName();
            } else if (emergencyAuthenticationMethodTypeId.equals("Security Questions")) {
                // Unlike the Password branch, this id is fixed and does not depend on the
                // principal.
                authenticationMethodId = "Security_Questions";
            } else {
                throw new AuthenticationException("Invalid Emergency Authentication method specified in policy.");
            }
            
            authenticationContext.setDesiredAuthenticationMethodId(authenticationMethodId);
        }
    }
}
