/*
 * Data-access contract for a principal's runtime permissions on given resources, its runtime roles
 * as a raw List, and its domains for one permission.
 */
package com.rsa.ims.da.dal;

import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.da.ResourceData;

import java.util.List;

public interface RTAdminRoleAccess
{
    public List<RTPermission> getRunTimePermissions(GUID principal, String permission, ResourceData[] resourceData) throws UnexpectedDataStoreException;
    public List getPrincipalRunTimeRoles(GUID principal) throws UnexpectedDataStoreException;
    public SecurityDomainsResult getDomains(GUID principal, String permission) throws UnexpectedDataStoreException;
}
