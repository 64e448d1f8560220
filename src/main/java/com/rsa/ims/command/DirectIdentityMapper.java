package com.rsa.ims.command;

import com.rsa.common.DataNotFoundException;
import com.rsa.ims.admin.PrincipalAdministration;

import java.security.Principal;

import javax.security.auth.Subject;

public class DirectIdentityMapper extends AbstractIdentityMapper {

    private PrincipalAdministration principalAdmin;

    /**
     * Injects the principal administration object.
     *
     * @param principalAdmin the principal administration da
     */
    public void setPrincipalAdmin(PrincipalAdministration principalAdmin) {
        this.principalAdmin = principalAdmin;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.command.IdentityMapper#mapIdentity(java.security.Principal)
     */
    public Subject mapIdentity(final Principal identity) {
        // Only null identities are rejected by this class
        if ((identity == null) || (identity.getName() == null)) {
            return null;
        }

        try {
            // The search is by user id only; an empty or ambiguous result maps to nothing.
            com.rsa.ims.admin.Principal[] princes = principalAdmin.trustedSearchByUID(identity.getName(), false);

            // Verify it found the proper identity
            if (princes.length != 1) {

                return null;
            }
            
            // The principal found supplies the identity, realm and user details of the new
            // subject.
            return createSubjectFromPrincipal(princes[0]);
        } catch (DataNotFoundException e) {
            return null;
        }
    }

}
