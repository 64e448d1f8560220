package com.rsa.ims.authn.impl.handler;

import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.HandlerChain;
import com.rsa.ims.authn.LoginHandler;
import com.rsa.ims.authn.UnsatisfiableRequestException;

import java.util.Collection;

/**
 * Handle situations where the caller provides an unknown principal ID.  If the
 * authentication policy or desired method for the request contains a login ID sensitive
 * authentication method and the configuration does not allow logging user IDs that are
 * not found, the context is flagged so that the login ID is logged as unknown.
 *
 */
public final class UnknownPrincipalIdResolutionHandler extends AuthenticationHandlerBase
        implements LoginHandler {

    /**
     * Do the work of this handler.
     */
    public void execute(HandlerChain chain, AuthenticationContext context)
            throws AuthenticationException {

        if (context.isUnknownLoginIdResolutionCase()) {
            try {
                resolveLoginIdForLogging(context);
            } catch (UnsatisfiableRequestException ure) {
                // An unsatisfiable request stops the chain here, whatever the zombie state.
                handleUnsatisfiableRequest(context, ure);
                context.setShouldContinue(false);
            }

            // Only a zombie session goes on after an unknown ID, so the rest of the login looks
            // the same as for a known user.
            if (!context.isZombieSession()) {
                context.setShouldContinue(false);
            }
        }

        super.execute(chain, context);
    }

    /**
     * Decide whether the provided ID should be logged as unknown.
     *
     * @param context the {@link AuthenticationContext} for this request
     * @throws UnsatisfiableRequestException thrown if the request cannot be satisified
     * @throws AuthenticationException a problem occurred during the authentication
     *      processing
     */
    private void resolveLoginIdForLogging(AuthenticationContext context)
            throws AuthenticationException, UnsatisfiableRequestException {

        boolean useLoginIdForLogging = false;

        // Policy requests check every method of the policy; a direct non-emergency request checks
        // only the method that an unknown principal would get.
        if (context.isPolicyRequest()) {
            Collection<Authenticator> methods =
                    getMethodIdsForPolicy(context.getAuthenticationPolicy());

            if (isLoginIdSensitiveMethodInList(methods)) {
                // The flag is true only when a sensitive method is involved and the configuration
                // forbids logging unfound IDs; emergency requests always leave it false.
                if (getConfig().isLogUserIdWhenNotFound()) {
                    useLoginIdForLogging = false;
                } else {
                    useLoginIdForLogging = true;
                }
            }

        } else if (!context.isEmergencyAuthentication()) {
            String methodId = context.getDesiredAuthenticationMethodId();

            // Find the method that would be used for an unknown principal
            Authenticator method = locateMethodIdForUnknownPrincipal(methodId,
                        context.isCredentialValidation());


            if (isLoginIdSensitiveMethod(method)) {
                if (getConfig().isLogUserIdWhenNotFound()) {
                    useLoginIdForLogging = false;
                } else {
                    useLoginIdForLogging = true;
                }
            }

        }

        // Set boolean in context for later use
        context.setShouldLogUnknownForLoginId(useLoginIdForLogging);
    }

    /**
     * Return true if any of the methods in the specified set are login ID sensitive.
     *
     * @param methods the methods to check
     * @return true if any of the methods are sensitive
     */
    protected boolean isLoginIdSensitiveMethodInList(Collection<Authenticator> methods) {

        boolean loginIdIsSensitive = false;

        // The loop does not stop at the first match; the result is true if any method matches and
        // false for an empty collection.
        for (Authenticator method : methods) {
            if (isLoginIdSensitiveMethod(method)) {
                loginIdIsSensitive = true;
            }
        }

        return loginIdIsSensitive;
    }

    /**
     * Return true if the given authentication method is login ID sensitive.
     *
     * @param methodName the authentication method
     * @return true if the method is the password method
     */
    private boolean isLoginIdSensitiveMethod(Authenticator methodName) {

        boolean loginIdIsSensitive = false;

        // Only a method named exactly "Password" counts; a null name would throw here.
        if (methodName.getName().equals("Password")) {
            loginIdIsSensitive = true;
        }

        return loginIdIsSensitive;
    }
}
