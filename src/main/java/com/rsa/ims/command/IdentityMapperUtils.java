package com.rsa.ims.command;

import com.rsa.ims.admin.Principal;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.RealmPrincipal;

import java.util.Set;

import javax.security.auth.Subject;

/**
 * Kept for older callers; unlike AbstractIdentityMapper it always adds just the principal's own
 * security domain as realm.
 */
@Deprecated
public class IdentityMapperUtils {
    /**
     * Creates a subject holding the identity, security domain and user
     * details taken from the given principal.
     *
     * @param aPrincipal the RSA principal object from which to pull the
     *                   IMS principal information
     * @return the subject containing the mapped identity
     */
    @Deprecated
    public static Subject createSubjectFromPrincipal(Principal aPrincipal) {
        if (aPrincipal == null) {
            return null;
        }

        // Subject containing the IMS identity
        RSAPrincipal rsaPrincipal = new RSAPrincipal(aPrincipal.getUserID(), aPrincipal.getGuid(), null, null);
        Subject subject = new Subject();
        Set<java.security.Principal> subjectPrincipals = subject.getPrincipals();
        subjectPrincipals.add(rsaPrincipal);
        // Exactly one realm principal is added, whatever domains the user could otherwise see.
        subjectPrincipals.add(new RealmPrincipal(aPrincipal.getSecurityDomain()));
        //Create user details
        SimpleUserDetails principal = new SimpleUserDetails(null, aPrincipal.getGuid(), aPrincipal.getSecurityDomain(),
                        aPrincipal.getIdentitySource(), aPrincipal.getUserID(), aPrincipal.getFirstName(),
                        aPrincipal.getLastName());
        subjectPrincipals.add(principal);

        return subject;
    }
}
