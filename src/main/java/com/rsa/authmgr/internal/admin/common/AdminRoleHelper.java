/*
 * Declares a check of whether a principal holds the named permissions within a realm, under a
 * fixed bean name.
 */
package com.rsa.authmgr.internal.admin.common;

import com.rsa.common.GUID;

public interface AdminRoleHelper {
    String BEAN_NAME = "AMAdminRoleHelper";

    public boolean doesPrincipalHavePermissionsInRealm(GUID principalGuid, String... permissionNames);
}
