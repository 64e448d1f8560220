/*
 * Decides which authenticators a principal may have assigned automatically during auto
 * registration, and this is only ever the default authenticator of the principal's identity
 * source. Both public methods first check the principal's registration flag: when it is set they
 * return an empty set or false, and when it is clear they resolve the identity source and its
 * default authenticator through the injected locator. The locator must be set before either public
 * method runs.
 */
package com.rsa.ims.authn.impl;

import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.authn.AuthenticationException;
import com.rsa.ims.authn.AuthenticationObjectLocator;
import com.rsa.ims.authn.AuthenticatorAutoAssigner;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collections;
import java.util.Set;

public class AutoRegistrationAuthenticatorAutoAssigner implements AuthenticatorAutoAssigner {

    private static final TraceLog TRACE_LOG =
        TraceLog.getTraceLogger(AutoRegistrationAuthenticatorAutoAssigner.class);

    private AuthenticationObjectLocator authenticationObjectLocator;

    /**
     * Must be called before any lookup, since both public methods dereference this locator when
     * the registration flag is clear.
     */
    public final void setAuthenticationObjectLocator(AuthenticationObjectLocator objectLocator) {
        this.authenticationObjectLocator = objectLocator;
    }

    public Set<Authenticator> getAutoAssignableAuthenticators(Principal principal) throws AuthenticationException {

        // Only principals with the registration flag clear get an authenticator; flagged
        // principals get an empty set.
        if (!principal.isRegistrationFlag()) {
            return getAutoRegAssignableAuthenticators(principal);
        }
        return Collections.emptySet();
    }

    private Set<Authenticator> getAutoRegAssignableAuthenticators(Principal principal)
        throws AuthenticationException {
        // The && short-circuits, so the config is read only when WARN tracing is enabled.
        if (TRACE_LOG.isEnabled(Level.WARN) &&
            authenticationObjectLocator.getConfig().isPrincipalAutoAssignAuthncatorsEnabled()) {
            TRACE_LOG.log(Level.WARN, "Auto registration with assignment of authenticators other than the identity " +
                "source default is not supported so the config value " +
                "'ims.authentication.user.auto_assign_authncators' is ignored.");
        }
        // Always a one-element set holding the identity source default, whatever the auto-assign
        // config says.
        return Collections.singleton(getDefaultAuthenticatorForAutoReg(principal));
    }

    private Authenticator getDefaultAuthenticatorForAutoReg(Principal principal) throws AuthenticationException {
        // Two lookups: the principal's identity source reference becomes an IdentitySource, then
        // that source gives its default authenticator.
        IdentitySource identitySource = authenticationObjectLocator.locateIdentitySource(principal.getIdentitySource());
        return authenticationObjectLocator.locateDefaultAuthenticator(identitySource);
    }

    public boolean requestAuthenticatorAutoAssignment(Principal principal, String componentId)
        throws AuthenticationException {

        // Same registration-flag gate as getAutoAssignableAuthenticators; flagged principals get
        // false.
        if (!principal.isRegistrationFlag()) {
            return isPrincipalAllowedToUseDesiredAuthMethod(principal, componentId);
        }

        return false;
    }

    private boolean isPrincipalAllowedToUseDesiredAuthMethod(Principal principal, String componentId)
        throws AuthenticationException {

        Authenticator defaultAuthenticator = getDefaultAuthenticatorForAutoReg(principal);
        // Exact, case-sensitive match, so a componentId of "X" is allowed only when the default's
        // component name is exactly "X".
        return componentId.equals(defaultAuthenticator.getComponentName());
    }
}
