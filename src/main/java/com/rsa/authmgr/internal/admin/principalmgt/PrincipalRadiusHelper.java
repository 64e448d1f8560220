/*
 * Declares checks on RADIUS attributes for the add and update paths, plus a profile-link step.
 * Each check takes the AMPrincipal together with the matching ims Principal.
 */
package com.rsa.authmgr.internal.admin.principalmgt;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;

public interface PrincipalRadiusHelper {
    /**
     * Takes the prior and the new AMPrincipal, and declares DataNotFoundException in addition to
     * InvalidArgumentException.
     */
    void verifyUpdateAuthzAndProperValueForRadiusAttributes(AMPrincipal oldCasbahPr, AMPrincipal casbahPr,
                                                            Principal imsPr) throws InvalidArgumentException,
                                                                                    DataNotFoundException;

    /**
     * The add check has no prior record and declares only InvalidArgumentException.
     */
    void verifyAddAuthzAndProperValueForRadiusAttributes(AMPrincipal casbahPr,
                                                         Principal imsPr) throws InvalidArgumentException;

    /**
     * Update overload: it also receives the prior AMPrincipal and declares no checked exceptions.
     */
    void handleProfileLink(Principal updatedPrincipal, AMPrincipal newCasbahPr,
                           AMPrincipal oldCasbahPr);


    void handleProfileLink(Principal imsPr, AMPrincipal casbahPr);

}
