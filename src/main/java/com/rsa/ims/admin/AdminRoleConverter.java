package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.AdminRoleAccessDTO;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Converter from the AdminRole XSD type to the AdminRole class described
 * by the data dictionary.
 *
 */
public final class AdminRoleConverter
{
	/**
	 * Role IDs in this set make copyBaseAttributes mark the converted role read-only. The set is
	 * unmodifiable, so adding an ID means editing this static block.
	 */
	public static final Set<String> READ_ONLY_ROLE_IDS;
	static {
        final Set<String> roles = new HashSet<String>();
        roles.add("000000000000000000001000e0031000");
        roles.add("000000000000000000001000e0031001");
        roles.add("Self-Modification-Role-ID");
        roles.add("Trusted-Application-Role-ID");
        // Wrapping the set keeps other code from adding or removing IDs at run time. Any such
        // attempt throws UnsupportedOperationException.
        READ_ONLY_ROLE_IDS = Collections.unmodifiableSet(roles);
	}

	/**
	 * Converts an AdminRole to an AdminRoleAccessDTO.
	 * 
	 * @param role AdminRole object from the data layer
	 * @return AdminRoleAccessDTO object as specified in the WSDL
	 */
	public static AdminRoleAccessDTO convert( AdminRole role )
	{
		// The DTO-to-role overloads below also set the read-only flag, but this direction has no
		// DTO field to carry it.
		final AdminRoleAccessDTO result = new AdminRoleAccessDTO();
		
		result.setName(role.getName());
		result.setDelegable(role.isDelegable());
		result.setDescription(role.getDescription());
		result.setGroupRestriction(role.getGroupRestriction());
		result.setId(role.getKey());
		// Both scope arrays go through toSet, so a null or empty array becomes an empty set, never
		// null, and null entries are dropped.
		result.setIdentitySources(toSet(role.getIdentitySourceScope()));
		result.setLastModifiedBy(role.getModifiedBy());
		result.setLastModifiedOn(role.getLastModified());
		// The name is set twice with the same value. Removing either call leaves the result
		// unchanged.
		result.setName(role.getName());
		result.setOwner(role.getSecurityDomain());
		result.setPermissions(PermissionConverter.convertPermission(role));
		result.setPrincipalRestriction(role.getPrincipalRestriction());
		result.setRowVersion(role.getRowVersion());
		result.setSecurityDomains(toSet(role.getSecurityDomainScope()));
		result.setSuperAdmin(role.isSuperAdminRole());
		result.setDisableAutoIncludesChildSDs(role.isDisableAutoIncludesChildSDs());
		
		return result;
	}
	
	/**
	 * Converts an AdminRoleAccessDTO to an AdminRole.
	 * 
	 * @param role AdminRoleAccessDTO from the web service layer
	 * @return AdminRole object for use in the data layer
	 */
	public static AdminRole convert( AdminRoleAccessDTO role )
	{
		final AdminRole result = new AdminRole();
		copyBaseAttributes(role, result);
		// Each array is sized to the set's current size. A null identity source or security domain
		// set throws NullPointerException here.
		result.setIdentitySourceScope(role.getIdentitySources().toArray(new GUID[role.getIdentitySources().size()]));
		result.setSecurityDomainScope(role.getSecurityDomains().toArray(new GUID[role.getSecurityDomains().size()]));
		result.setPermissions(PermissionConverter.convert(role.getPermissions()));
		
		return result;
	}
	
	/**
	 * Converts an AdminRoleAccessDTO to an AdminRoleBase.
	 * 
	 * @param role AdminRoleAccessDTO from the web service layer
	 * @return AdminRoleBase object for use in the data layer
	 */
	public static AdminRoleBase convertToBase( AdminRoleAccessDTO role )
	{
		final AdminRoleBase result = new AdminRoleBase();
		copyBaseAttributes(role, result);
		return result;
	}
	
	/**
	 * Copies attributes from the base role object to the role class or base role
	 * class specified.
	 * 
	 * @param base AdminRoleAccessDTO from WSDL declaration
	 * @param copy AdminRole or AdminRoleBase class to copy to
	 */
	private static void copyBaseAttributes( AdminRoleAccessDTO base, AdminRoleBase copy )
	{
		copy.setDelegable(base.isDelegable());
		copy.setDescription(base.getDescription());
		copy.setGroupRestriction(base.getGroupRestriction());
		copy.setKey(base.getId());
		copy.setName(base.getName());
		copy.setPrincipalRestriction(base.getPrincipalRestriction());
		copy.setModifiedBy(base.getLastModifiedBy());
		copy.setLastModified(base.getLastModifiedOn());
		copy.setSecurityDomain(base.getOwner());
		copy.setRowVersion(base.getRowVersion());
		copy.setSuperAdminRole(base.isSuperAdmin());
		// The DTO's id must be non-null, or this throws NullPointerException. Matching is on the
		// exact ID string, so the IDs are case-sensitive.
		copy.setReadOnly( READ_ONLY_ROLE_IDS.contains( base.getId().getId() ) );
		copy.setDisableAutoIncludesChildSDs(base.isDisableAutoIncludesChildSDs());
	}
	
	/**
	 * Convert an array of GUIDs to a set of GUIDs. Null GUIDs in the array will
	 * be ignored.
	 * 
	 * @param array Array to convert to a set
	 * @return Set of GUIDs
	 */
	private static Set<GUID> toSet( GUID[] array ) 
	{
		// A fresh mutable set is returned for empty input, so callers can add to it.
		if ( array == null || array.length == 0 )
		{
			return new HashSet<GUID>();
		}
		
		final HashSet<GUID> result = new HashSet<GUID>(); 
		
		// The walk runs backwards, but a HashSet keeps no order, so the direction does not affect
		// the result. Duplicate GUIDs collapse to one entry.
		for ( int i = array.length - 1; i >= 0; --i )
		{
			if ( array[i] != null )
			{
				result.add( array[i] );
			}
		}
		
		return result;
	}
	
	/**
	 * Prevent instantiation of this class.
	 */
	private AdminRoleConverter() {}
}
