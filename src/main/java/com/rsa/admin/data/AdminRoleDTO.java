package com.rsa.admin.data;

/**
 * Data transfer object for an administrative role, adding the domain scope,
 * identity source scope and permissions to the base role data.
 * 
 */
public final class AdminRoleDTO extends AdminRoleDTOBase
{

	/**
	 * Serialized form of this subclass is versioned separately from the base class; changing the
	 * fields here without updating this value breaks deserialization of older streams only if the
	 * change is incompatible.
	 */
	static final long serialVersionUID = -1973952544995200873L;

	/* Row Version */
	private int rowVersion = 0;

	/* Domain scope for this role */
	private String[] domainScope = null;

	/* Identity source scope for this role */
	private String[] identitySourceScope = null;

	/* Permission for this role */
	private PermissionDTO[] permissions = null;

	/**
	 * Default Constructor
	 */
	public AdminRoleDTO()
	{
		super();
	}

	/**
	 * Gets the row version
	 * 
	 * @return row version
	 */
	@Override
	public int getRowVersion()
	{
		// This class keeps its own rowVersion field that shadows the private one in the base
		// class, so the base class copy stays at zero unless set through a base reference that
		// does not dispatch here; both overrides must stay together.
		return rowVersion;
	}

	/**
	 * Sets the row version
	 * 
	 * @param version
	 *            - row version of the row
	 */
	@Override
	public void setRowVersion(int version)
	{
		this.rowVersion = version;
	}

	/**
	 * Retrieves the domain scope for this administration role
	 * 
	 * @return the domain scope for this administration role
	 * 
	 */
	public String[] getDomainScope()
	{
		// The array is returned and stored by reference, so callers that modify it change this
		// DTO; null means no domain scope was set.
		return domainScope;
	}

	/**
	 * Set administrative roles's domain scope
	 * 
	 * @param aDomains
	 *            - domains for this administration role
	 */
	public void setDomainScope(String[] aDomains)
	{
		this.domainScope = aDomains;
	}

	/**
	 * Retrieves the identity source scope for this administration role
	 * 
	 * @return the identity source scope for this administration role
	 * 
	 */
	public String[] getIdentitySourceScope()
	{
		return identitySourceScope;
	}

	/**
	 * Set administrative roles's identity source scope
	 * 
	 * @param aIdentitySources
	 *            - identity sources for this administration role
	 */
	public void setIdentitySourceScope(String[] aIdentitySources)
	{
		this.identitySourceScope = aIdentitySources;
	}

	/**
	 * Get the permissions associated with this role
	 * 
	 * @return the permission
	 */
	public PermissionDTO[] getPermissions()
	{
		return permissions;
	}

	/**
	 * Set the permission for this role
	 * 
	 * @param aPermissions
	 *            - permissions for this role
	 */
	public void setPermissions(PermissionDTO[] aPermissions)
	{
		this.permissions = aPermissions;
	}
}
