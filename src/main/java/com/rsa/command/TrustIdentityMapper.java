package com.rsa.command;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.TrustDisabledException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;

import java.util.UUID;

/**
 * An implementation of IdentityMapper that looks up an IMS Principal for a
 * trusted system.
 */
public class TrustIdentityMapper implements IdentityMapper
{

    /**
     * Both admins must be injected before mapIdentity, which dereferences them.
     */
    private PrincipalAdministration principalAdmin;

    private TrustAdministration trustAdmin;

    /**
     * Called by the dependency injection framework.
     * 
     * @param principalAdmin the principalAdmin to set
     */
    public void setPrincipalAdmin(PrincipalAdministration principalAdmin)
    {
        this.principalAdmin = principalAdmin;
    }

    /**
     * Called by the dependency injection framework.
     * 
     * @param trustAdmin the trustAdmin to set
     */
    public void setTrustAdmin(TrustAdministration trustAdmin)
    {
        this.trustAdmin = trustAdmin;
    }

    /**
     * Maps the various information contained in a trusted identity to a Trust,
     * then from that Trust obtains the mapped principal external name from IMS.
     * 
     * @throws TrustDisabledException if the specified trust is disabled.
     */
    public Principal mapIdentity(java.security.Principal identity) throws TrustDisabledException
    {
        String name = identity.getName();

        if (name == null)
        {
            return null;
        }

        try
        {
            /*
             * Split the name into the trust UUID and the name portion
             */
            String[] nameParts = identity.getName().split(":");

            // split drops trailing empty strings, so "uuid:" yields one part and is rejected.
            // "uuid:a:b" yields three parts and is rejected too.
            if (nameParts.length != 2)
            {
                // Name is not in the expected "UUID:name" form.
                return null;
            }
            UUID uuid;
            try
            {
                uuid = UUID.fromString(nameParts[0]);
            } catch (IllegalArgumentException e)
            {
                // Name is not in the expected "UUID:name" form.
                return null;
            }
            Trust[] trusts = trustAdmin.trustedLookupTrustByUUID(uuid, nameParts[1]);

            if (trusts == null || !isOneTrustEnabled(trusts))
            {
                /*
                 * If there is no Trust, or no Trust is enabled, the Trust is treated as disabled.
                 */
                throw new TrustDisabledException("The Trust you are attempting to contact is disabled");
            }

            /*
             * Outside of a user session the trustedLookup methods are used.
             */
            return principalAdmin.trustedLookup(firstEnabledTrust(trusts).getExternalRealmAdmin());
        } catch (DataNotFoundException e)
        {
            // A trust or principal that is not found maps to no principal, whereas a disabled
            // trust throws.
            return null;
        }
    }

    /**
     * Returns null only if no trust is enabled. mapIdentity calls it only after isOneTrustEnabled
     * passed, so there it never returns null.
     */
    private Trust firstEnabledTrust(Trust[] trusts)
    {
        for (Trust trust : trusts)
        {
            if (trust.isEnabled())
            {
                return trust;
            }
        }

        return null;
    }

    private boolean isOneTrustEnabled(Trust[] trusts)
    {
        for (Trust trust : trusts)
        {
            if (trust.isEnabled())
            {
                return true;
            }
        }

        return false;
    }

}
