package com.rsa.ims.authn.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.AuthenticationContext;
import com.rsa.ims.authn.PrincipalLocator;
import com.rsa.ims.authn.PrincipalResolver;

/**
 * This is the PrincipalResolver used to find users in identity sources.
 */
public class SimplePrincipalResolver implements PrincipalResolver {

    /** Locator of users. */
    private PrincipalLocator principalLocator;

    /**
     * Set the user locator.
     * 
     * @param pl
     *            The user locator.
     */
    public void setPrincipalLocator(final PrincipalLocator pl) {
        principalLocator = pl;
    }

    /**
     * Get the user locator.
     * 
     * @return The user locator.
     */
    public PrincipalLocator getPrincipalLocator() {
        return principalLocator;
    }

    // Javadoc is in the interface.
    @Override
    public Principal[] resolvePrincipal(final AuthenticationContext context)
            throws DataNotFoundException, DuplicateDataException {

        // This local is never read; the locator's result is returned directly.
        final Principal[] users = null;

        // Return all principal matches found by the locator.
        return principalLocator
                .locatePrincipal(context.getIdentitySourceGuid(), context.getPrincipalId(),
                        context.isCredentialValidation());
    }

    /**
     * Behaves exactly like resolvePrincipal and delegates the same three context values to the
     * locator.
     */
    @Override
    public Principal[] resolvePrincipalCustom(final AuthenticationContext context)
            throws DataNotFoundException, DuplicateDataException {
        // Unused, as in resolvePrincipal.
        final Principal[] users = null;

        // Return all principal matches found by the locator.
        return principalLocator
                .locatePrincipal(context.getIdentitySourceGuid(), context.getPrincipalId(),
                        context.isCredentialValidation());

    }
}
