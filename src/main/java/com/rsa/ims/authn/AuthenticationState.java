package com.rsa.ims.authn;

import java.io.ObjectStreamException;
import java.io.Serializable;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * This class represents the state of the authentication mechanism and any decisions that could result from
 * an operation performed within it.
 * 
 * For instance, after performing a login, the state may be any of those listed herein.
 * 
 * State changes and their implied operation are described below:
 * 
 * From (state)     | To (state)    | Condition
 * =================+===============+==========================================================================
 * Initial          | Authenticated | Login was successful and authentication complete.
 * Initial          | In-progress   | Login needs to occur at a later stage of the mechanism.
 * Initial          | Failed        | Login was not successful.
 * Initial          | Choice needed | Login occurred in an environment that allows multiple authentication methods.
 * In-progress      | Authenticated | Login was successful and authentication is complete.
 * In-progress      | Failed        | Login failed at some point during a login lifecycle or have been rolled back completely.
 * In-progress      | Choice needed | Login occurred in an environment that allows multiple authentication methods.
 * Initial          | Disabled      | The authentication mechanism is disabled. 
 * Choice needed    | Authenticated | Login occurred in an environment that allows multiple authentication methods. No alternate choice required.
 * Choice needed    | In-progress   | Login not yet complete, however choice for method type has been completed (at a later date, chosen method will be performed).
 * Authenticated    | Choice needed | Once completely authenticated, it is needed to change how the authenticated user operates through an authentication realm.
 * In-progress      | Choice needed | Initial method completed successfully, however another method needs completed in a forced realm environment.
 * 
 * Any state IS subject to be altered during the logout phase.  To be explicit:
 * 
 * Authenticated    | Initial       | Log out operation successful.   
 * Choice needed    | Initial       | Log out operation successful.   
 * Initial          | Initial       | Log out operation successful.   
 * Disabled         | Disabled      | Log out operation successful (user can logout even if method is disabled).   
 * 
 * 
 */
public final class AuthenticationState implements Serializable {

    /**
     * Package-private, unlike the other serialVersionUIDs; changing it breaks deserialization of
     * stored states.
     */
    static final long serialVersionUID = -629181746407380191L;

    /**
     * Initial state. State used when the authentication mechanism is first installed or when the
     * session and authentication context is reset.
     */
    public static final AuthenticationState INITIAL = new AuthenticationState("initial");

    /**
     * Authenticated state. State used when the user has completed an authentication method successfully.
     */
    public static final AuthenticationState AUTHENTICATED = new AuthenticationState("authenticated");

    /**
     * Failed state. State used when any logged in user has failed to authenticate completely. Lockout
     * counters cannot be increased at a later time and/or durations cannot be applied, only terminated
     * all together.
     */
    public static final AuthenticationState FAILED = new AuthenticationState("failed");

    /**
     * Failed Policy in Progress state. State used when a logged in user has been successful in completing 
     * a login attempt but then been unsuccessful at satisfying a subsequent factor in a realm policy.
     */
    public static final AuthenticationState FAILED_POLICY_IN_PROGRESS = new AuthenticationState("failed_policy_in_progress");
    
    /**
     * Choice needed state. State used when the user completed an authentication method only partially.
     * At most, nested policies are partially complete at this stage. Multiple difference paradigms exist
     * that could mean this state needs to be invoked.
     *
     * The first example would mean where 2 possible methods are required to login, and if a user has performed
     * one, while not the other. The caller should halt the login process and kick the user to try the other.
     * 
     *  The second example would mean where a policy has additional methods that need to be performed before the
     *  user is logged in. The caller should drive the user to additional authentication methods, using a
     *  default or selected method.
     */
    public static final AuthenticationState CHOICE_NEEDED = new AuthenticationState("choice_needed");
    
    /**
     * Session choice needed state. State used when there are multiple possible realms defined for the server session.
     * In a hierarchial environment any number of realms can be defined, prior to the login stage the user must choose
     * which realm they wish to be authenticated in. This should terminate the server side session, and drive the user
     * to the initial page to choose the realm.
     */
    public static final AuthenticationState SESSION_CHOICE_NEEDED = new AuthenticationState("session_choice_needed");

    /**
     * Disabled state, any operation (except a logout operation will be rejected.)
     */
    public static final AuthenticationState DISABLED = new AuthenticationState("disabled");
    
    /**
     * Used when the user is partway through login. This indicates that a chunk of the assigned policies have
     * been successfully performed.
     */
    public static final AuthenticationState IN_PROGRESS = new AuthenticationState("in_progress");
    
    /**
     * Used when the server session has multiple possible realms defined. You must choose which realm you wish to be
     * authenticated in.
     */
    public static final AuthenticationState SECURITY_DOMAIN_CHOICE_NEEDED = new AuthenticationState(
            "security_domain_choice_needed");

    /**
     * Used when the user has multiple identity sources and needs to choose which one they want to use
     * for authentication.
     */
    public static final AuthenticationState IDENTITY_SOURCE_CHOICE_NEEDED = new AuthenticationState(
    		"identity_source_choice_needed");

    /**
     * Used when custom resolution logic identifies multiple principals and
     * needs the user to choose one from the set.
     */
    public static final AuthenticationState CUSTOM_RESOLUTION_NEEDED = new AuthenticationState(
            "custom_resolution_needed");
    
    /**
     * Used when auto-registration is needed to complete the authentication process.
     */
    public static final AuthenticationState AUTO_REGISTRATION = new AuthenticationState("auto_registration");
    
    
    /**
     * Name of the state.
     */
    private final String name;

    /**
     * Build a new authentication state from scratch. This should only be used
     * internally for state definition.
     * 
     * @param newName
     *            The name of the state. Should be the name of the public static
     *            constant.
     */
    private AuthenticationState(String newName)
    {
        // Private so the set of states is fixed to the constants declared here.
        super();
        // The name is the lowercase form, for example "in_progress". readResolve matches on it
        // exactly, so every constant needs a distinct name, or readResolve returns the first
        // constant that matches.
        this.name = newName;
    }

    /**
     * Replaces a deserialized state with the constant of the same name, so states still compare
     * by reference after a session is serialized.
     */
    private Object readResolve() throws ObjectStreamException
    {
        // Every constant must be listed here. A constant left out comes back from deserialization
        // as a separate instance, and that instance is neither == nor equals to its constant,
        // since equals is identity.
        AuthenticationState[] states = { INITIAL, AUTHENTICATED, FAILED, FAILED_POLICY_IN_PROGRESS,
            CHOICE_NEEDED, SESSION_CHOICE_NEEDED, DISABLED, IN_PROGRESS, SECURITY_DOMAIN_CHOICE_NEEDED,
            IDENTITY_SOURCE_CHOICE_NEEDED, CUSTOM_RESOLUTION_NEEDED, AUTO_REGISTRATION };
        for (int i = 0; i < states.length; i++) {
            // This match is case-sensitive on the stored lowercase name, unlike
            // getAuthenticationState, which ignores case.
            if (states[i].name.equals(name)) {
                return states[i];
            }
        }
        // A name that matches no constant keeps the deserialized instance, and that instance
        // equals no public constant.
        return this;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() 
    {
        // Returns the lowercase name, e.g. "in_progress", which getAuthenticationState still
        // accepts because matching ignores case.
        return name;
    }

    /**
     * Translate a string representation of an authentication state to an authentication state.
     * Example: INITIAL returns AuthenticationState.INITIAL state.
     * 
     * @param state
     *            The string repr of the state.
     * @return The converted state, of null if it can't be translated.
     */
    public static AuthenticationState getAuthenticationState(String state)
    {
        // Stays null when nothing matches.
        AuthenticationState authState = null;
        // A null argument throws NullPointerException here instead of returning null.
        if (state.equalsIgnoreCase("INITIAL"))
            authState = AuthenticationState.INITIAL;
        else if (state.equalsIgnoreCase("IN_PROGRESS"))
            authState = AuthenticationState.IN_PROGRESS;
        else if (state.equalsIgnoreCase("AUTHENTICATED"))
            authState = AuthenticationState.AUTHENTICATED;
        else if (state.equalsIgnoreCase("FAILED"))
            authState = AuthenticationState.FAILED;
        else if (state.equalsIgnoreCase("FAILED_POLICY_IN_PROGRESS"))
            authState = AuthenticationState.FAILED_POLICY_IN_PROGRESS;
        else if (state.equalsIgnoreCase("CHOICE_NEEDED"))
            authState = AuthenticationState.CHOICE_NEEDED;
        else if (state.equalsIgnoreCase("SESSION_CHOICE_NEEDED"))
            authState = AuthenticationState.SESSION_CHOICE_NEEDED;
        else if (state.equalsIgnoreCase("SECURITY_DOMAIN_CHOICE_NEEDED"))
            authState = AuthenticationState.SECURITY_DOMAIN_CHOICE_NEEDED;
        else if (state.equalsIgnoreCase("IDENTITY_SOURCE_CHOICE_NEEDED"))
        	authState = AuthenticationState.IDENTITY_SOURCE_CHOICE_NEEDED;
        else if (state.equalsIgnoreCase("DISABLED"))
            authState = AuthenticationState.DISABLED;
        else if (state.equalsIgnoreCase("AUTO_REGISTRATION"))
            authState = AuthenticationState.AUTO_REGISTRATION;
        else if (state.equalsIgnoreCase("CUSTOM_RESOLUTION_NEEDED"))
            authState = AuthenticationState.CUSTOM_RESOLUTION_NEEDED;
        // This returns null for any unmatched text, such as "" or "unknown". A new state also
        // needs its own branch here. toString output round-trips:
        // getAuthenticationState("in_progress") gives IN_PROGRESS.
        return authState;
    }

    /**
     * {@inheritDoc}
     * 
     */
    @Override
    public int hashCode() {
        // Object's identity hash is mixed in, so two states with the same name but different
        // instances hash differently; equals is not overridden, so identity is what compares them.
        final int prime = 1492844913;
        // HashCodeBuilder requires both numbers to be non-zero and odd, and it throws
        // IllegalArgumentException otherwise. The seed is passed first and the multiplier second.
        final int seed = 1944841007;
        // The identity hash changes between runs, so this value must not be persisted or compared
        // across JVMs.
        return (new HashCodeBuilder(seed, prime)).appendSuper(super.hashCode())
                .append(name).toHashCode();
    }

}
