package com.rsa.ims.authn;

import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Principal;

import java.util.Set;

/**
 * An interface for dealing with the automatic assignment of an authenticator to a principal
 * 
 */
public interface AuthenticatorAutoAssigner {

    /**
     * Determine the list of methods that can be automatically assigned
     * @param principal The principal
     * @return A Set of Authenticators that can be assigned the the specified principal @return The
     *         Set of Authenticators describing acceptable authenticators.
     * @throws AuthenticationException
     *             Thrown if authentication engine encounters problems.
     */
    public Set<Authenticator> getAutoAssignableAuthenticators(
            Principal principal) throws AuthenticationException;

    /**
     * Request the assignment of the specified authenticator to the specified principal
     * @param principal The principal
     * @param authenticatorType The type of authenticator to be assigned @return True if the
     *        assignment was done.  False otherwise
     * @throws AuthenticationLicenseException
     *             Thrown if the specifed authenticator cannot be used because it is not licensed.
     * @throws AuthenticationException
     *             Thrown if authentication engine encounters problems.
     */
    public boolean requestAuthenticatorAutoAssignment(Principal principal,
            String authenticatorType) throws AuthenticationLicenseException,
            AuthenticationException;

}
