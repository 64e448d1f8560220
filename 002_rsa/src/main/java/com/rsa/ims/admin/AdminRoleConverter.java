package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.AdminRoleAccessDTO;

import java.util.HashSet;
import java.util.Set;

/**
 * Converts AdminRoleAccessDTO and AdminRole by:
 * AdminRole to AdminRoleAccessDTO
 * or vice versa.
 *
 */
public final class AdminRoleConverter {

    private AdminRoleConverter() {
    }

    /**
     * Converts AdminRole to AdminRoleAccessDTO.
     *
     * @param role object to convert.
     * @return AdminRoleAccessDTO that was converted from AdminRole
     */
    public static AdminRoleAccessDTO convert(final AdminRole role) {
        final AdminRoleAccessDTO dto = new AdminRoleAccessDTO();
        dto.setName(role.getName());
        dto.setDelegable(role.isDelegable());
        dto.setDescription(role.getDescription());
        dto.setGroupRestriction(role.getGroupRestriction());
        dto.setId(role.getKey());
        // Null or empty scope arrays turn into empty sets, and null elements and duplicates are
        // dropped. For example, [a, null, a] becomes {a}.
        dto.setIdentitySources(toSet(role.getIdentitySourceScope()));
        dto.setLastModifiedBy(role.getModifiedBy());
        dto.setLastModifiedOn(role.getLastModified());
        // Name is set a second time here with the same value; the result does not change.
        dto.setName(role.getName());
        dto.setOwner(role.getSecurityDomain());
        // Permissions are built from the whole role rather than only from its permission array.
        dto.setPermissions(PermissionConverter.convertPermission(role));
        dto.setPrincipalRestriction(role.getPrincipalRestriction());
        dto.setRowVersion(role.getRowVersion());
        dto.setSecurityDomains(toSet(role.getSecurityDomainScope()));
        dto.setSuperAdmin(role.isSuperAdminRole());
        return dto;
    }

    
    /**
     * Converts AdminRoleAccessDTO to AdminRole.
     *
     * @param dto object to convert.
     * @return AdminRole that was converted from AdminRoleAccessDTO
     */
    public static AdminRole convert(final AdminRoleAccessDTO dto) {
        final AdminRole role = new AdminRole();
        role.setDelegable(dto.isDelegable());
        role.setDescription(dto.getDescription());
        role.setGroupRestriction(dto.getGroupRestriction());
        //Depends on set size, create array of GUID and propagate.
        role.setIdentitySourceScope((GUID[]) dto.getIdentitySources().toArray(
                new GUID[dto.getIdentitySources().size()]));
        role.setKey(dto.getId());
        role.setName(dto.getName());
        // Only last-modified details and scalar fields are copied in this direction; the DTO
        // decides what empty looks like.
        role.setPermissions(PermissionConverter.convert(dto.getPermissions()));
        role.setPrincipalRestriction(dto.getPrincipalRestriction());
        //Depends on set size, create array of GUID and propagate.
        role.setSecurityDomainScope((GUID[]) dto.getSecurityDomains().toArray(
                new GUID[dto.getSecurityDomains().size()]));
        role.setModifiedBy(dto.getLastModifiedBy());
        role.setLastModified(dto.getLastModifiedOn());
        role.setSecurityDomain(dto.getOwner());
        role.setRowVersion(dto.getRowVersion());
        role.setSuperAdminRole(dto.isSuperAdmin());
        return role;
    }

    /**
     * Converts AdminRoleAccessDTO to AdminRoleBase.
     *
     * @param dto object to convert.
     * @return AdminRoleBase that was converted from AdminRoleAccessDTO
     */
    public static AdminRoleBase convertToBase(final AdminRoleAccessDTO dto) {
        final AdminRoleBase base = new AdminRoleBase();
        base.setDelegable(dto.isDelegable());
        base.setDescription(dto.getDescription());
        base.setGroupRestriction(dto.getGroupRestriction());
        base.setKey(dto.getId());
        base.setName(dto.getName());
        base.setPrincipalRestriction(dto.getPrincipalRestriction());
        base.setModifiedBy(dto.getLastModifiedBy());
        base.setLastModified(dto.getLastModifiedOn());
        base.setSecurityDomain(dto.getOwner());
        base.setRowVersion(dto.getRowVersion());
        base.setSuperAdminRole(dto.isSuperAdmin());
        return base;
    }


    /**
     * Creates set of objects from array, skipping null elements.
     *
     * @param array of objects to be stored in set.
     * @return Set of objects.
     */
    private static Set toSet(Object[] array) {
        // Always returns a new, mutable set, even for null or empty input.
        if (array == null || array.length == 0) {
            return new HashSet();
        }
        final HashSet set = new HashSet();
        for (int i = array.length - 1; i >= 0; i--) {
            if (array[i] != null) {
                set.add(array[i]);
            }
        }
        return set;
    }
}
