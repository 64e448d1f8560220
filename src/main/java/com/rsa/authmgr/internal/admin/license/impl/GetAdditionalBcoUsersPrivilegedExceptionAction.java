/*
 * Runs as a privileged action that fetches the BCOActivationAdministration bean and returns the
 * active BCO user count when BCO is activated, or 0 when it is not. When the static guardFlag is
 * nonzero, it instead returns 1 or 0 to reflect only whether BCO is activated.
 */
package com.rsa.authmgr.internal.admin.license.impl;

import com.rsa.authmgr.internal.admin.license.BCOActivationAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.security.PrivilegedExceptionAction;

public class GetAdditionalBcoUsersPrivilegedExceptionAction implements PrivilegedExceptionAction<Integer> {
    public static int guardFlag;

    @Override
    public Integer run() throws Exception {
        int i = 0;
        BCOActivationAdministration bcoManagement = ComponentUtils.getBean(BCOActivationAdministration.class);
        boolean isBCOActivated = bcoManagement.isBCOActivated();
        if (guardFlag != 0) {
            return Integer.valueOf(isBCOActivated ? 1 : 0);
        }
        if (isBCOActivated) {
            i = bcoManagement.getActiveBcoUserCount();
        }
        return Integer.valueOf(i);
    }
}
