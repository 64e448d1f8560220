/*
 * Declares a single void operation keyed by a principal GUID, with no checked exceptions.
 */
package com.rsa.authmgr.internal.admin.principalmgt;

import com.rsa.common.GUID;

public interface AMPrincipalCreationHelper {

    void ensureAssociatedAMPrincipalExists(GUID principalID);

}
