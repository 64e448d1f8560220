package com.rsa.ims.authn;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Type-safe value object for defining authentication state.
 */
public final class AuthenticationState
    implements Serializable
{
    /**
     * Fixed serial version, so serialized states stay readable while the class shape is
     * compatible; change it only when old streams must be rejected.
     */
    static final long serialVersionUID = -629181746407380191L;



    // Objects for legal states
    /**
     * The authentication state is initial before any handlers are run
     */
    public static final AuthenticationState INITIAL = new AuthenticationState("initial");

    /**
     * The authentication state indicating authentication succeeded.
     */
    public static final AuthenticationState AUTHENTICATED = new AuthenticationState("authenticated");

    /**
     * The authentication state indicating authentication failed.
     */
    public static final AuthenticationState FAILED = new AuthenticationState("failed");

    /**
     * The authentication state indicating authentication failed
     * while a policy is in progress.
     */
    public static final AuthenticationState FAILED_POLICY_IN_PROGRESS = new AuthenticationState("failed_policy_in_progress");

    /**
     * The authentication state indicating authentication is blocked
     * waiting for the user's choice of authenticators.
     */
    public static final AuthenticationState CHOICE_NEEDED = new AuthenticationState("choice_needed");

    /**
     * Indicates that just the session choice was presented
     */
    public static final AuthenticationState SESSION_CHOICE_NEEDED = new AuthenticationState("session_choice_needed");

    /**
     * The state indicating the auth method exists in policy but is disabled.
     */
    public static final AuthenticationState DISABLED = new AuthenticationState("disabled");

    /**
     * The authentication state indicating authentication is underway but the
     * handlers have not finished running yet.
     */
    public static final AuthenticationState IN_PROGRESS = new AuthenticationState("in_progress");

    /**
     * The authentication state indicating authentication is blocked
     * waiting for the user's choice of security domains.
     */
    public static final AuthenticationState SECURITY_DOMAIN_CHOICE_NEEDED = new AuthenticationState("security_domain_choice_needed");

    /**
     * The authentication state indicating authentication is blocked
     * waiting for the user's choice of identity sources.
     */
    public static final AuthenticationState IDENTITY_SOURCE_CHOICE_NEEDED = new AuthenticationState("identity_source_choice_needed");

    /**
     * The authentication state indicating authentication is blocked
     * waiting for a custom resolution.
     */
    public static final AuthenticationState CUSTOM_RESOLUTION_NEEDED = new AuthenticationState("custom_resolution_needed");

    /**
     * The authentication state indicating authentication succeeded
     * but registration is needed in the auto-registration identity source
     */
    public static final AuthenticationState AUTO_REGISTRATION = new AuthenticationState("auto_registration");
    

    /**
     * The state name.
     */
    private final String name;



    /**
     * Private so the public constants are the only instances; code that compares states by
     * reference relies on this.
     */
    private AuthenticationState(String name)
    {
        this.name = name;
    }



    /**
     * Replaces a deserialized instance with the shared constant of the same name.
     */
    private Object readResolve() throws ObjectStreamException
    {
        AuthenticationState[] states = { INITIAL, AUTHENTICATED, FAILED, FAILED_POLICY_IN_PROGRESS,
            CHOICE_NEEDED, SESSION_CHOICE_NEEDED, DISABLED, IN_PROGRESS, SECURITY_DOMAIN_CHOICE_NEEDED,
            IDENTITY_SOURCE_CHOICE_NEEDED, CUSTOM_RESOLUTION_NEEDED, AUTO_REGISTRATION };
        for (int i = 0; i < states.length; i++) {
            if (states[i].name.equals(name)) {
                return states[i];
            }
        }
        return this;
    }



    public String toString()
    {
        // Returns the lowercase name given at construction, such as "in_progress", not the
        // constant's field name.
        return name;
    }



    /**
     * Maps a name to its shared constant, ignoring case, so both "IN_PROGRESS" and "in_progress"
     * match. Any other name returns null, including FAILED_POLICY_IN_PROGRESS and
     * CUSTOM_RESOLUTION_NEEDED, which have no branch here. A null name throws
     * NullPointerException.
     */
    public static AuthenticationState getAuthenticationState(String name)
    {
        // Stays null unless one of the branches below matches.
        AuthenticationState authenticationState = null;
        
        if(name.equalsIgnoreCase("INITIAL")) {
            authenticationState = INITIAL;
        } else if(name.equalsIgnoreCase("IN_PROGRESS")) {
            authenticationState = IN_PROGRESS;
        } else if(name.equalsIgnoreCase("AUTHENTICATED")) {
            authenticationState = AUTHENTICATED;
        } else if(name.equalsIgnoreCase("FAILED")) {
            authenticationState = FAILED;
        } else if(name.equalsIgnoreCase("CHOICE_NEEDED")) {
            authenticationState = CHOICE_NEEDED;
        } else if(name.equalsIgnoreCase("SESSION_CHOICE_NEEDED")) {
            authenticationState = SESSION_CHOICE_NEEDED;
        } else if(name.equalsIgnoreCase("SECURITY_DOMAIN_CHOICE_NEEDED")) {
            authenticationState = SECURITY_DOMAIN_CHOICE_NEEDED;
        } else if(name.equalsIgnoreCase("IDENTITY_SOURCE_CHOICE_NEEDED")) {
            authenticationState = IDENTITY_SOURCE_CHOICE_NEEDED;
        } else if(name.equalsIgnoreCase("DISABLED")) {
            authenticationState = DISABLED;
        }  else if(name.equalsIgnoreCase("AUTO_REGISTRATION")) {
            authenticationState = AUTO_REGISTRATION;
        }
        
        // Callers must handle a null result for unknown names.
        return authenticationState;
    }



    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Mixes in the identity hash from Object, so two instances with the same name would hash
        // differently; equals is not overridden, so equality is by identity, which is consistent
        // with this.
        return new HashCodeBuilder(1944841007, 1492844913).appendSuper(super.hashCode()).append(name).toHashCode();
    }
}
