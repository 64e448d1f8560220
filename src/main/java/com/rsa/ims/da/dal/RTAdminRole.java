/*
 * Runtime view of an administrative role: its id, the identity sources and security domains it
 * covers as string sets, a super-admin flag, and permissions keyed by PermissionType.
 * addPermission builds each key from group, name and action through IMSPermissionType and creates
 * the map on first use. Until then getPermissions returns null.
 */
package com.rsa.ims.da.dal;

import com.rsa.common.PermissionType;
import com.rsa.ims.admin.IMSPermissionType;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class RTAdminRole
{
    private String id;
    private Set<String> identitySources;
    private Set<String> securityDomains;
    private boolean superAdmin;
    private Map<PermissionType, RTPermission> permissions;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Set<String> getIdentitySources() {
        return identitySources;
    }

    public void setIdentitySources(Set<String> identitySources) {
        this.identitySources = identitySources;
    }

    public Set<String> getSecurityDomains() {
        return securityDomains;
    }

    public void setSecurityDomains(Set<String> securityDomains) {
        this.securityDomains = securityDomains;
    }

    public boolean isSuperAdmin() {
        return superAdmin;
    }

    public void setSuperAdmin(boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    /**
     * Raw Map type that returns the live field, not a copy, so callers must cast keys to
     * PermissionType and values to RTPermission.
     */
    public Map getPermissions() {
        return permissions;
    }

    public void addPermission(String typeGroup, String typeName, String typeAction, RTPermission permission) {
        if (permissions == null) {
            permissions = new HashMap<PermissionType, RTPermission>();
        }
        // If IMSPermissionType yields an equal key, a later add replaces the earlier permission.
        permissions.put(IMSPermissionType.getPermissionType(typeGroup, typeName, typeAction), permission);
    }
}
