package com.rsa.ims.command;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.TrustDisabledException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;

import java.security.Principal;
import java.util.Collection;

import javax.security.auth.Subject;

public class TrustIdentityMapper extends AbstractIdentityMapper {
    private PrincipalAdministration principalAdmin;
    private TrustAdministration trustAdmin;

    /**
     * Injects the principal administration object.
     * 
     * @param principalAdmin the principal administration da
     */
    public void setPrincipalAdmin(PrincipalAdministration principalAdmin) {
        this.principalAdmin = principalAdmin;
    }

    /**
     * Injects the trust administration object.
     * 
     * @param trustAdmin the trust administration da
     */
    public void setTrustAdmin(TrustAdministration trustAdmin) {
        this.trustAdmin = trustAdmin;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.ims.command.IdentityMapper#mapIdentity(java.security.Principal)
     */
    public Subject mapIdentity(Principal identity) throws TrustDisabledException {
        if (identity == null) {
            return null;
        }
        String username = identity.getName();
        if (username == null) {
            return null;
        }

        Trust trust = null;
        // A colon after the first character marks a UUID-style name; a colon at position 0 falls
        // through to the subject lookup.
        int index = username.indexOf(':');
        if (index > 0) {
            // behavior if the Trust username was a UUID: take the first enabled trust
            Collection<Trust> trusts = trustAdmin.trustedLookupTrustByUUID(username);
            // Several trusts may share a UUID; the first enabled one wins, so a disabled match
            // only throws below when none is enabled.
            for (Trust oTrust : trusts) {
                if (oTrust.isEnabled()) {
                    trust = oTrust;
                    break;
                }
            }
        } else {
            // the normal trust lookup for its username
            trust = trustAdmin.trustedLookupBySubject(identity.getName());
        }

        try {
            // An unknown trust yields null, while a known but disabled trust throws so callers can
            // tell the two apart.
            if (trust == null) {
                return null;
            } else if (!trust.isEnabled()) {
                // a disabled trust cannot be used
                throw new TrustDisabledException("The Trust you are attempting to contact is disabled");
            }

            // Pull out the external system admin associated to this trust and
            // find them
            com.rsa.ims.admin.Principal mappedIdentity = principalAdmin.trustedLookup(trust.getExternalRealmAdmin());

            // The resulting subject is the trust's external realm administrator, not the name the
            // caller presented.
            return createSubjectFromPrincipal(mappedIdentity);
        } catch (DataNotFoundException e) {
            return null;
        }
    }
}
