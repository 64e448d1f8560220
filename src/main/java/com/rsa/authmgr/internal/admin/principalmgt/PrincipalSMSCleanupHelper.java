/*
 * Declares one void handler taking a principal GUID, plus a fixed name constant.
 */
package com.rsa.authmgr.internal.admin.principalmgt;

import com.rsa.common.GUID;

public interface PrincipalSMSCleanupHelper {

    String BEAN_NAME = "PrincipalSMSCleanupHelper";

    void handlePrincipalDeletion(GUID id);
}
