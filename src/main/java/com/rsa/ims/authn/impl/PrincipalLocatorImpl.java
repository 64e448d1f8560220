package com.rsa.ims.authn.impl;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.authn.AuthenticationConfig;
import com.rsa.ims.authn.AuthenticationConfigLocator;
import com.rsa.ims.authn.PrincipalLocator;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Date;

/**
 * Manages all interaction and configuration necessary to locate a user
 * principal during login.
 */
public final class PrincipalLocatorImpl implements PrincipalLocator {

    private static final TraceLog DEBUG_LOG = TraceLog
            .getTraceLogger(PrincipalLocatorImpl.class);

    /**
     * Cap on how many same-ID principals a search across identity sources may return. A result of
     * exactly this size counts as possibly truncated, so the search methods throw instead of
     * picking from a partial list.
     */
    static final int MAX_IDENTICAL_PRINCIPALS_WITH_SAME_ID = 1000;
    /**
     * Shared message for every DataNotFoundException raised when no principal matches the login
     * ID.
     */
    private static final String PRINCIPAL_NOT_FOUND = "Failed to find principal";
    /**
     * A component responsible for resolving principals.
     */
    private PrincipalAdministration principalAdministration;
    /**
     * A component providing the authentication configuration.
     */
    private AuthenticationConfigLocator authenticationConfigLocator;

    /**
     * Sets the instance of {@link AuthenticationConfigLocator} associated with
     * this component.
     * 
     * @param argLocator
     *            the instance.
     */
    public void setAuthenticationConfigLocator(
            AuthenticationConfigLocator argLocator) {
        authenticationConfigLocator = argLocator;
    }

    /**
     * No setup is needed here. Both collaborators arrive through setters and are read lazily on
     * each call.
     */
    public void init() {
    }

    /**
     * Sets the {@link PrincipalAdministration} instance associated with this
     * component.
     * 
     * @param argPrincipalAdministration
     *            the instance.
     */
    public void setPrincipalAdministration(
            PrincipalAdministration argPrincipalAdministration) {
        principalAdministration = argPrincipalAdministration;
    }

    /**
     * Returns a {@link Principal} object based on the user specified login ID.
     * 
     * If an identity source ID is supplied, the supplied value should <b>only</b>
     * identify the user in the scope of that identity source.
     * 
     * Note that if <b>autoregistration</b> is enabled at the IMS server level,
     * then the principal is deemed to be <b>registered if a principal exists in
     * the identity source</b> corresponding to the supplied userid.
     */
    @Override
    public Principal[] locatePrincipal(final GUID identitySourceId,
            final String userId, final boolean untrustedLookup)
            throws DataNotFoundException, DuplicateDataException {
        Object newExceptionObject = null;
        // Config is read once per call, so both flags come from the same snapshot for the whole
        // lookup.
        final AuthenticationConfig config = getConfig();
        final boolean regEnabled = config.isPrincipalAutoRegEnabled();
        final boolean isAuthEnabledAcrossIdSource = config
                .isMultiplePrincipalsAllowedAcrossIdentitySource();
        Principal[] principals = null;
        // A null identity source means search every source. With a source given, the scoped search
        // is used, and it never raises DuplicateDataException.
        if (identitySourceId != null) {
            principals = locatePrincipalByPrincipalId(userId, identitySourceId,
                    regEnabled, isAuthEnabledAcrossIdSource, untrustedLookup);
        } else {
            principals = locatePrincipalByPrincipalId(userId, regEnabled,
                    isAuthEnabledAcrossIdSource, untrustedLookup);
        }
        return principals;
    }

    @Override
    public Principal[] locateRegisteredPrincipalWithoutAutoReg(final GUID identitySourceId,
            final String userId) throws DataNotFoundException, DuplicateDataException {
        // As locatePrincipal with auto-registration and untrusted lookup both off, so only
        // registered principals are found.
        final boolean isAuthEnabledAcrossIdSource = getConfig()
                .isMultiplePrincipalsAllowedAcrossIdentitySource();
        if (identitySourceId != null) {
            return locatePrincipalByPrincipalId(userId, identitySourceId,
                    false, isAuthEnabledAcrossIdSource, false);
        }
        return locatePrincipalByPrincipalId(userId, false,
                isAuthEnabledAcrossIdSource, false);
    }

    @Override
    public boolean isExternalPrincipalLinked(GUID principalId)
            throws DataNotFoundException, InvalidArgumentException {
        if (principalId == null) {
            throw new InvalidArgumentException("Principal id required", "PRINCIPAL_ID_REQUIRED");
        }
        return locatePrincipal(principalId).isExternalAccount();
    }

    @Override
    public Principal locatePrincipal(GUID principalId)
            throws DataNotFoundException {
        // Delegates straight to the trusted lookup, with no registration or auto-registration
        // logic. Any DataNotFoundException passes through unchanged.
        return principalAdministration.trustedRuntimeLookup(principalId);
    }

    @Override
    public Principal locatePrincipal(GUID principalId, GUID identitySourceId)
            throws DataNotFoundException {
        return principalAdministration.trustedRuntimeLookup(principalId,
                identitySourceId);
    }

    @Override
    public boolean recordLoginFailure(GUID principalId, boolean isRegistration,
            Integer maxFailures, Long maxFailedLoginTime,
            Date lastFailedLoginTime, boolean lockoutEnabled)
            throws DataNotFoundException {
        // The lockout counters are kept by PrincipalAdministration. This returns its result as is.
        return principalAdministration.trustedRecordLoginFailure(principalId,
                isRegistration, maxFailures, maxFailedLoginTime,
                lastFailedLoginTime, lockoutEnabled);
    }

    @Override
    public GUID registerPrincipal(GUID authnDomainId,
            GUID userDomainId, GUID policyId)
            throws InvalidArgumentException, DataNotFoundException,
            ConcurrentUpdateException {
        // Registration is delegated. Concurrent updates surface as ConcurrentUpdateException from
        // the administration layer.
        return principalAdministration.trustedRegister(authnDomainId,
                userDomainId, policyId);
    }

    @Override
    public void recordLoginSuccess(GUID principalId,
            boolean isRegistration, boolean lockoutEnabled)
            throws DataNotFoundException {
        principalAdministration.trustedRecordLoginSuccess(principalId,
                isRegistration, lockoutEnabled);
    }

    @Override
    public boolean isPrincipalLocked(GUID principalId,
            boolean includeMaxFailedLoginAttempts) throws DataNotFoundException {
        return principalAdministration.trustedCheckLockout(principalId,
                includeMaxFailedLoginAttempts);
    }

    /**
     * Returns the {@link Principal} instances identified by the
     * <code>loginId</code> argument across all identity sources.
     * 
     * @param loginId
     *            a string that specifies the name of the {@link Principal}
     *            object of interest.
     * @param authnEnabled
     *            if set, unregistered principals are searched as well.
     * @param multiplePrincipalsAllowedAcrossIdentitySource
     *            if set, allows multiple principals with the same loginId
     *            across multiple identity sources.
     * @param untrustedLookup
     *            Allows to search for unregistered principals.
     * @return the registered/unregistered principals.
     * @throws DataNotFoundException
     * @throws IllegalStateException
     *             if the number of matching principals reaches the maximum
     *             retrieval size.
     */
    private Principal[] locatePrincipalByPrincipalId(final String loginId,
            final boolean authnEnabled,
            final boolean multiplePrincipalsAllowedAcrossIdentitySource,
            final boolean untrustedLookup) throws DataNotFoundException,
            DuplicateDataException {
        Principal[] principals = null;
        boolean isPrincipalRegistered = false;
        // Only when neither auto-registration nor an untrusted lookup is allowed is the search
        // limited to registered principals. A miss is then final and throws.
        if (!authnEnabled && !untrustedLookup) {
            principals = searchRegisteredPrincipalAcrossIdentitySources(
                    loginId, multiplePrincipalsAllowedAcrossIdentitySource);
            // A null result means the search itself threw and was logged. It is reported the same
            // way as an empty result.
            if (principals == null || principals.length == 0) {
                throw new DataNotFoundException(PRINCIPAL_NOT_FOUND,
                        "DATA_NOT_FOUND_1", loginId);
            } else {
                isPrincipalRegistered = true;
            }
        }
        // In every other case the unregistered search replaces the result, and it may return null
        // when that search throws. A null or empty result is then reported as not found.
        if (!isPrincipalRegistered) {
            principals = searchUnregisteredPrincipalAcrossIdentitySources(
                    loginId, multiplePrincipalsAllowedAcrossIdentitySource);
            if (principals == null || principals.length == 0) {
                throw new DataNotFoundException(PRINCIPAL_NOT_FOUND,
                        "DATA_NOT_FOUND_1", loginId);
            }
        }
        // More than one match across sources is refused unless the config allows it. With the flag
        // set, the caller receives every match.
        if (principals.length > 1
                && (!multiplePrincipalsAllowedAcrossIdentitySource)) {
            throw new DuplicateDataException("Access Denied",
                    "DUPLICATE_PRINCIPAL");
        }
        return principals;
    }

    /**
     * Returns an instance of <code>Principal</code> that matches the specified
     * identity source and <code>principalId</code>.
     * 
     * @param loginId
     *            the login id of the principal of interest.
     * @param sourceId
     *            the GUID of the identity source to be searched.
     * @param authnEnabled
     *            if set, unregistered principals are searched as well.
     * @param multiplePrincipalsAllowedAcrossIdentitySource
     *            if set, allows multiple principals with the same loginId
     *            across multiple identity sources.
     * @param untrustedLookup if set, allows search for principal simply by
     * principal id.
     * @return the desired principal.
     * @throws DataNotFoundException
     */
    private Principal[] locatePrincipalByPrincipalId(final String loginId,
            final GUID sourceId, final boolean authnEnabled,
            final boolean multiplePrincipalsAllowedAcrossIdentitySource,
            final boolean untrustedLookup) throws DataNotFoundException {
        Object newExceptionObject = null;
        // The registered search runs first. Unregistered principals are only tried on a miss, and
        // only when auto-registration or an untrusted lookup permits it.
        Principal[] principals = searchRegisteredPrincipalInIdentitySource(
                loginId, sourceId);
        if (principals == null || principals.length == 0) {
            if (authnEnabled || untrustedLookup) {
                principals = searchUnregisteredPrincipalInIdentitySource(
                        loginId, sourceId);
                // An empty or failed unregistered search ends the lookup with
                // DataNotFoundException. The method therefore never returns null or an empty
                // array.
                if (principals == null || principals.length == 0) {
                    throw new DataNotFoundException(PRINCIPAL_NOT_FOUND,
                            "DATA_NOT_FOUND_1", loginId);
                }
            } else {
                throw new DataNotFoundException(PRINCIPAL_NOT_FOUND,
                        "DATA_NOT_FOUND_1", loginId);
            }
        }
        return principals;
    }

    /**
     * Returns the principals associated with existing registered users in the
     * identity source with the supplied GUID.
     * 
     * @param loginId
     *            the unique identifier of the {@link Principal} of interest.
     * @param sourceId
     *            the GUID associated with the identity source of interest.
     * @return the principals corresponding to the loginId argument, or
     *         <code>null</code> if the search failed.
     */
    private Principal[] searchRegisteredPrincipalInIdentitySource(
            final String loginId, final GUID sourceId) {
        Object newExceptionObject = null;
        Principal[] principals = null;
        try {
            // The final boolean picks registered (false) or unregistered (true) principals. The
            // same flag is used in the other three search helpers.
            principals = principalAdministration.trustedSearchByUID(loginId,
                    sourceId, false);
        } catch (final Exception exception) {
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG.log(Level.INFO,
                        "Unable to find registered principal with principalid: "
                                + loginId, exception);
            }
            return null;
        }
        // Within one identity source a login ID must be unique. Two or more hits is treated as
        // corrupt state, not as a login failure.
        if (principals.length > 1) {
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG
                        .log(Level.INFO,
                                "System does not allow for multiple principals with the same login id within an identity source");
            }
            throw new IllegalStateException(
                    "System does not allow for multiple principals with the same login id within an identity source");
        }
        return principals;
    }

    /**
     * Returns the {@link Principal} instances associated with existing
     * registered users across identity sources having the supplied loginId.
     * 
     * @param loginId
     *            the unique identifier of the {@link Principal} of interest.
     * @param isMultiplePrincipalsAllowed
     *            whether multiple principals with the same loginId are allowed.
     * @return the principals corresponding to the loginId argument, or
     *         <code>null</code> if the search failed.
     */
    private Principal[] searchRegisteredPrincipalAcrossIdentitySources(
            final String loginId, final boolean isMultiplePrincipalsAllowed) {
        Object newExceptionObject = null;
        Principal[] principals = null;
        try {
            principals = principalAdministration.trustedSearchByUID(loginId,
                    false);
        } catch (final Exception exception) {
            // Logged at ERROR here, while the other three helpers log at INFO.
            if (DEBUG_LOG.isEnabled(Level.ERROR)) {
                DEBUG_LOG.log(Level.ERROR,
                        "Unable to find registered principal with principalid: "
                                + loginId, exception);
            }
            return null;
        }
        // Only an exact match with the cap throws. With a cap of 1000, 999 results pass and 1000
        // is treated as a truncated result.
        if (principals.length == MAX_IDENTICAL_PRINCIPALS_WITH_SAME_ID) {
            throw new IllegalStateException(
                    "Number of principals with identical userIDs is at the maximum retrieval:"
                            + MAX_IDENTICAL_PRINCIPALS_WITH_SAME_ID);
        }
        return principals;
    }

    /**
     * Returns the principals associated with unregistered users in the
     * identity source with the supplied GUID.
     * 
     * @param loginId
     *            the unique identifier of the {@link Principal} of interest.
     * @param sourceId
     *            the GUID associated with the identity source of interest.
     * @return the principals corresponding to the loginId argument, or
     *         <code>null</code> if the search failed.
     */
    private Principal[] searchUnregisteredPrincipalInIdentitySource(
            final String loginId, final GUID sourceId) {
        Object newExceptionObject = null;
        Principal[] principals = null;
        try {
            principals = principalAdministration.trustedSearchByUID(loginId,
                    sourceId, true);
        } catch (final Exception exception) {
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG.log(Level.INFO,
                        "Unable to find registered principal with principalid: "
                                + loginId, exception);
            }
            return null;
        }
        // Same uniqueness rule as the registered in-source search.
        if (principals.length > 1) {
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG
                        .log(Level.INFO,
                                "System does not allow for multiple principals with the same login id within an identity source");
            }
            throw new IllegalStateException(
                    "System does not allow for multiple principals with the same login id within an identity source");
        }
        return principals;
    }

    /**
     * Returns the principals associated with unregistered users
     * across identity sources having the supplied loginId.
     * 
     * @param loginId
     *            the unique identifier of the {@link Principal} of interest.
     * @param isMultiplePrincipalsAllowed
     *            whether multiple principals with the same loginId are allowed.
     * @return the principals corresponding to the loginId argument, or
     *         <code>null</code> if the search failed.
     */
    private Principal[] searchUnregisteredPrincipalAcrossIdentitySources(
            final String loginId, final boolean isMultiplePrincipalsAllowed) {
        Object newExceptionObject = null;
        Principal[] principals = null;
        try {
            principals = principalAdministration.trustedSearchByUID(loginId,
                    true);
        } catch (final Exception exception) {
            if (DEBUG_LOG.isEnabled(Level.INFO)) {
                DEBUG_LOG.log(Level.INFO,
                        "Unable to find registered principal with principalid: "
                                + loginId, exception);
            }
            return null;
        }
        // Same truncation guard as the registered cross-source search.
        if (principals.length == MAX_IDENTICAL_PRINCIPALS_WITH_SAME_ID) {
            throw new IllegalStateException(
                    "Number of principals with identical userIDs is at the maximum retrieval:"
                            + MAX_IDENTICAL_PRINCIPALS_WITH_SAME_ID);
        }
        return principals;
    }

    /**
     * Convenience method to return an instance of {@link AuthenticationConfig}
     * 
     * @return the configuration object.
     */
    public AuthenticationConfig getConfig() {
        // Fetched on every call rather than cached, so configuration changes apply to the next
        // login.
        return authenticationConfigLocator.getConfig();
    }
}
