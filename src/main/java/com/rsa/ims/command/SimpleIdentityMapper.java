/*
 * Maps any principal with a non-null name to a subject by building an IMS principal from that name
 * alone, without searching stored principals, and letting the base class build the subject.
 */
package com.rsa.ims.command;

import java.security.Principal;

import javax.security.auth.Subject;

public class SimpleIdentityMapper extends AbstractIdentityMapper {

    /* (non-Javadoc)
     * @see com.rsa.ims.command.IdentityMapper#mapIdentity(java.security.Principal)
     */
    public Subject mapIdentity(Principal identity) {
        if ((identity != null) && (identity.getName() != null)) {
            com.rsa.ims.admin.Principal principal = new com.rsa.ims.admin.Principal(identity.getName());
            return createSubjectFromPrincipal(principal);
        } else {
            // A null identity or a null name gives no subject rather than an exception.
            return null;
        }
    }

}
