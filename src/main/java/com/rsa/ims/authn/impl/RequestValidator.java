package com.rsa.ims.authn.impl;

import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.AuthenticationState;
import com.rsa.ims.authn.InvalidAuthenticationRequestException;

/**
 * This class validates authentication requests to ensure that their
 * {@link AuthenticationContext} and {@link AuthenticationState} values satisfy
 * the following contract.
 * <ul>
 * <li>INITIAL: direct requests must specify the authentication method id.</li>
 * <li>IN_PROGRESS and AUTO_REGISTRATION: the authentication method id and
 * prompt parameter values must be present.</li>
 * <li>SESSION_CHOICE_NEEDED: no further requirements.</li>
 * </ul>
 * Requests in any other state are rejected.
 */
public final class RequestValidator {

    /**
     * Static utility class. The private constructor stops instances being created.
     */
    private RequestValidator() {
        super();
    }

    /**
     * Validates the structure of an authentication request based on the supplied
     * arguments.
     * 
     * @param context the authentication state corresponding to the request
     * @param loginState the state of the request
     * @throws InvalidAuthenticationRequestException if the supplied arguments do
     *             not satisfy the contract specified above.
     */
    static void validateLoginRequestStructure(
            final AuthenticationContext context, final AuthenticationState loginState)
            throws InvalidAuthenticationRequestException {
        if (context == null) {
            throw new InvalidAuthenticationRequestException(
                    "Authentication request cannot be null");
        }
        String errDesc = null;
        if (loginState == AuthenticationState.IN_PROGRESS) {
            // Both checks run without returning early. If both fail, the prompt-parameter message
            // overwrites the method-ID one, so only the last failure is reported.
            if (!isValidString(context.getDesiredAuthenticationMethodId())) {
                errDesc = "All non-initial requests must specify the current authentication method.";
            }
            if (!context.hasRequestPromptParameters()) {
                errDesc = "All non-initial requests must specify parameter values.";
            }
        } else if (loginState == AuthenticationState.INITIAL) {
            // Only direct initial requests need a method ID. Other initial requests pass without
            // one.
            if (context.isDirectRequest()
                    && !isValidString(context.getDesiredAuthenticationMethodId())) {
                errDesc = "Every initial request must specify either " +
                        "a policy GUID or a component id";
            }
        } else if (loginState == AuthenticationState.AUTO_REGISTRATION) {
            // Auto-registration has the same requirements as IN_PROGRESS, including the
            // last-message-wins reporting.
            if (!isValidString(context.getDesiredAuthenticationMethodId())) {
                errDesc = "All non-initial requests must specify the current authentication method.";
            }
            if (!context.hasRequestPromptParameters()) {
                errDesc = "All non-initial requests must specify parameter values.";
            }
        } else if (loginState == AuthenticationState.SESSION_CHOICE_NEEDED) {
        } else {
            // A null loginState falls through to here and is rejected.
            errDesc = "Authentication requests can only be in "
                    + "initial, in-progress, session_choice_needed, "
                    + "or auto-registration state.";
        }
        if (errDesc != null) {
            throw new InvalidAuthenticationRequestException(errDesc);
        }
    }

    /**
     * Validates the structure of a getParameters authentication request based on
     * the supplied arguments.
     * 
     * @param context the authentication state corresponding to the getParameters
     *            request.
     * @throws InvalidAuthenticationRequestException if the supplied arguments do
     *             not satisfy the contract specified above.
     */
    public static void validateGetParametersRequestStructure(
            final AuthenticationContext context)
            throws InvalidAuthenticationRequestException {
        if (context == null) {
            throw new InvalidAuthenticationRequestException(
                    "Authentication request cannot be null.");
        }
        final String methodId = context.getDesiredAuthenticationMethodId();
        // Same test as isValidString, written inline.
        if ((methodId == null) || ("".equals(methodId))) {
            throw new InvalidAuthenticationRequestException(
                    "GetParameters requests must specify the componet id of the method of interest.");
        }
    }

    /**
     * Convenience method to test if a given string is non-null and non-empty.
     * 
     * @param input the string to be tested.
     * @return <code>true</code> if <code>input</code> is non-null and non-empty,
     *     and <code>false</code> otherwise.
     */
    private static boolean isValidString(final String input) {
        return (input != null) && !("".equals(input));
    }
}
