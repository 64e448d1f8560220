/*
 * Updates the stored principal after an authentication method has answered. A success ensures the
 * principal is registered, auto-registering it when configuration and broker state allow, and
 * notes whether its failure counter must be cleared. A failure records an attempt against the
 * security domain's lockout policy and may lock the account. When the context's shouldContinue
 * flag is still set afterwards, the broker result is recorded and counters are cleared.
 * Credential-validation requests skip all of this and go straight down the chain.
 */
package com.rsa.ims.authn.impl.handler;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.PrincipalLocator;
import com.rsa.ims.authn.AuthenticationInfo;
import com.rsa.ims.authn.policy.RuntimeLockoutPolicy;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.Result;

import java.util.Date;

/**
 * Provides handler functionality for principal postlogin needs.
 */
public final class PrincipalPostloginHandler extends PrincipalHandlerBase implements LoginHandler
{

    @Override
    public void execute(HandlerChain chain, AuthenticationContext ctx) throws AuthenticationException
    {
        // Credential-validation requests do no principal bookkeeping; the return keeps
        // super.execute from running twice.
        if (ctx.isCredentialValidation()) {
            super.execute(chain, ctx);
            return;
        }

        //process the auth information that was received from the auth method.
        processMethodResponse(ctx);

        //update the state of the broker authentication machine to reflect the method state.
        //this uses principal data set above, so it needs to happen after that is called.
        if (ctx.shouldContinue()) {
            //process the response from the broker.
            postProcessBrokerResponse(ctx);
        }

        // Reached whether or not the steps above cleared shouldContinue; that flag only gates
        // postProcessBrokerResponse here.
        super.execute(chain, ctx);
    }

    private void processMethodResponse(AuthenticationContext ctx) throws AuthenticationException
    {
        AuthenticationState state = ctx.getMethodAuthenticationState();
        // Only AUTHENTICATED, FAILED and IN_PROGRESS are accepted; any other state throws
        // IllegalStateException out of the handler.
        if (state == AuthenticationState.AUTHENTICATED) {
            processAuthenticationSucceeded(ctx);
        }
        else if (state == AuthenticationState.FAILED) {
            processAuthenticationFailed(ctx);
        }
        else if (state == AuthenticationState.IN_PROGRESS) {
            //this would be acceptable, but there's nothing to do in this case.
        }
        else {
            throw new IllegalStateException("Authentication method returned an unexpected state: " + state);
        }
    }

    private void processAuthenticationSucceeded(AuthenticationContext ctx) throws AuthenticationException
    {
        // Set first so that only registerPrincipal's failure branches, which reset it to false,
        // can skip the fail-count check below.
        ctx.setShouldContinue(true);

        Principal pr = registerPrincipal(ctx);

        if (ctx.shouldContinue()) {
            // Emergency logins keep their own counter: with failEmergencyCount 2 and
            // failPasswordCount 0, an emergency success sets mustClear true, while a password
            // success sets it false.
            int failCount = (ctx.isEmergencyAuthentication()) ? pr.getFailEmergencyCount() : pr.getFailPasswordCount();
            boolean mustClear = (failCount != 0);
            ctx.setMustClearFailures(mustClear);
        }
    }

    private void processAuthenticationFailed(AuthenticationContext ctx) throws AuthenticationException
    {
        Principal pr = ctx.getPrincipal();

        // An unregistered principal has no stored record to count failures against, so the failure
        // goes unrecorded and the flow continues.
        if (!pr.isRegistrationFlag()) {
            ctx.setShouldContinue(true);

            return;
        }

        RuntimeLockoutPolicy lposci = null;
        if (ctx.isEmergencyAuthentication()) {
             // Emergency logins use the emergency policy for the principal's security domain;
             // other logins use the ordinary lockout policy.
             lposci = getAuthenticationCache().locateEmergencyAuthenticationPolicyBySecurityDomain(
                pr.getSecurityDomain());
        }
        else {
            lposci = getAuthenticationCache().locateLockoutPolicyBySecurityDomain(pr.getSecurityDomain());
        }

        // An expiry, computed from the current time, is needed only when lockout is enabled;
        // otherwise null is passed.
        Date lockedUntil = lposci.isEnableUserLockout() ? lposci.computeLockoutExpiration(new Date()) : null;

        boolean lockedOut = false;
        try {
            // Returns true when this failure trips the lockout, judged by the policy's maximum
            // attempts within its interval.
            lockedOut = getPrincipalLocator().recordLoginFailure(pr.getGuid(), lposci.isEnableUserLockout(),
                lposci.getMaxFailedAttempts(), lposci.getFailedAttemptIntervalSec(), lockedUntil,
                ctx.isEmergencyAuthentication());
            if (lockedOut) {
                // audit the principal lockout event
                ctx.addAuditLogDetails(AuthnActionKey.AUTHN_LOCKOUT_EVENT, Result.SUCCESS, null, null, null);
            }

        }
        catch (DataNotFoundException dnfe) {
            // The principal has disappeared from the store, so it is handled as an unknown user
            // and the flow stops.
            handleNullPrincipal(ctx);
            ctx.setShouldContinue(false);
        }

        // Runs after the lockout audit entry was added above; handleLockedPrincipal then sets the
        // failure audit reason and the locked-account broker state.
        if (lockedOut) {
            handleLockedPrincipal(ctx);
            ctx.setShouldContinue(false);
        }
    }

    private Principal registerPrincipal(AuthenticationContext ctx) throws AuthenticationException
    {
        Principal pr = ctx.getPrincipal();

        // An already registered principal is returned unchanged, leaving shouldContinue true.
        if (pr.isRegistrationFlag()) {
            return pr;
        }

        PrincipalLocator locator = getPrincipalLocator();

        // Auto-registration needs both the configuration switch and broker state
        // AUTO_REGISTRATION; any other unregistered principal is treated as not found.
        if (getAuthenticationObjectLocator().getConfig().isPrincipalAutoRegEnabled()
                && ctx.getBrokerState() == AuthenticationState.AUTO_REGISTRATION) {
            GUID isGuid = pr.getIdentitySource();
            GUID secDomGuid = getAuthenticationObjectLocator().locateIdentitySource(isGuid).getSecurityDomainGuid();
            GUID principalGuid = pr.getGuid();

            try {
                // The locator's returned GUID replaces the original one and is used for the
                // refresh below.
                principalGuid = locator.registerPrincipal(secDomGuid, isGuid, principalGuid);
            }
            catch (InvalidArgumentException iae) {
                if (DEBUG_LOG.isEnabled(Level.INFO) == true) {
                    DEBUG_LOG.log(Level.INFO, "Unable to register principal", iae);
                }
                throw new SystemException(
                        "Problem encountered while attempting to register principal during authentication");
            }
            catch (DataNotFoundException dnf) {
                handleNullPrincipal(ctx);
                ctx.setShouldContinue(false);
            }
            catch (ConcurrentUpdateException | DuplicateDataException cue) {
                if (DEBUG_LOG.isEnabled(Level.INFO) == true) {
                    DEBUG_LOG.log(Level.INFO, "Unable to register principal", cue);
                }
                throw new SystemException(
                        "Problem encountered while attempting to register principal during authentication");
            }

            // refreshPrincipal already stores the reloaded principal in the context.
            pr = refreshPrincipal(principalGuid, ctx.getPrincipal().getIdentitySource(), ctx);
            ctx.setPrincipal(pr);
            modifyAuthenticationInfoForRegisteredPrincipal(ctx);
        }
        else { //Don't proceed because the user shouldn't be authenticated.
            handleNullPrincipal(ctx);
            ctx.setShouldContinue(false);
        }

        return pr;
    }

    private void modifyAuthenticationInfoForRegisteredPrincipal(AuthenticationContext ctx)
    {
        // Registration is appended to the pending auth info, so a missing one is a system error.
        AuthenticationInfo authInfo = ctx.getNewAuthInfo();

        if (authInfo == null) {
            if (DEBUG_LOG.isEnabled(Level.INFO) == true) {
                DEBUG_LOG.log(Level.INFO, "Session does not contain Authentication info");
            }
            throw new SystemException("Session does not contain Authentication info");
        }

        // addRegistrationInfo returns an instance, which must be stored back into the context to
        // take effect.
        authInfo = authInfo.addRegistrationInfo(ctx.getPrincipal().getGuid());
        ctx.setNewAuthInfo(authInfo);
    }

    /**
     * Records a successful login for the principal in the authentication context and clears its failure counts
     * where needed.
     * 
     * @param context
     *            Representation of the authentication effort.
     * @throws AuthenticationException
     *             Thrown if there is a problem in updating the principal instance.
     */
    public void postProcessBrokerResponse(AuthenticationContext context) throws AuthenticationException
    {
        // On full broker authentication, success is recorded with true and mustClearFailures is
        // reset, so the clearing step below is skipped.
        if (context.getAuthenticationState() == AuthenticationState.AUTHENTICATED) {
            try {
                getPrincipalLocator().recordLoginSuccess(context.getPrincipal().getGuid(), true,
                    context.isEmergencyAuthentication());
                context.setMustClearFailures(false);
            }
            catch (DataNotFoundException | InvalidArgumentException dnfe) {
                handleNullPrincipal(context);
                context.setShouldContinue(false);
                return;
            }
        }

        // Reached when a method succeeded on a principal with failures but the broker has not
        // finished; success is recorded with false for the second argument to clear the counter.
        if (context.mustClearFailures()) {
            try {
                getPrincipalLocator().recordLoginSuccess(context.getPrincipal().getGuid(), false,
                    context.isEmergencyAuthentication());
            }
            catch (DataNotFoundException | InvalidArgumentException dnfe) {
                handleNullPrincipal(context);
                context.setShouldContinue(false);
                return;
            }
        }

        // Both paths that fail on a missing principal return early, so this is reached only when
        // every record call succeeded.
        context.setShouldContinue(true);
    }
}
