/*
 * The handler body is empty, so any GUID, null included, causes no work.
 */
package com.rsa.authmgr.internal.admin.principalmgt;

import com.rsa.common.GUID;

/**
 * No-op implementation.
 */
public class PrincipalSMSCleanupHelperImpl implements PrincipalSMSCleanupHelper {
    /**
     * Public, static and non-final, so any class can change it at runtime; it starts false.
     */
    public static boolean smsCleanupEnabled = false;

    @Override
    public void handlePrincipalDeletion(GUID idenitificationKey) {
        // NOOP
    }
}
