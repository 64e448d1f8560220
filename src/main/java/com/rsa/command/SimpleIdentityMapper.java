package com.rsa.command;

import com.rsa.ims.admin.Principal;

/**
 * An implementation of IdentityMapper that creates a principal from the
 * identity's name.
 */
public class SimpleIdentityMapper implements IdentityMapper
{

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.IdentityMapper#mapIdentity(java.security.Principal)
     */
    public Principal mapIdentity(java.security.Principal identity)
    {
        // A null name maps to no principal rather than a principal with a null name.
        String name = identity.getName();

        if (name == null)
        {
            return null;
        }

        // Only the name is carried over into the new principal. A null identity throws
        // NullPointerException above.
        return new Principal(name);
    }

}
