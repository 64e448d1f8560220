package com.rsa.admin.data;

/**
 * This is admin role data TO, It extends the
 * <code>AdminRoleDTOBase</code> which has the basic attributes of role TO
 */
public final class AdminRoleDTO extends AdminRoleDTOBase
{
    /**
     * Serialized form is fixed by this value; changing it breaks deserialization of instances
     * written with the current value.
     */
    static final long serialVersionUID = -1973952544995200873L;

    /**
     * The admin role to's version as it is stored in ADS.
     */
    private int rowVersion = 0;

    /**
     * The admin role to's domain scope - these are the guids of the security
     * domains that the role is scoped to.
     */
    private String[] domainScope = null;

    /**
     * The admin role to's identity source scope - these are the guids of the
     * identity sources that the role is scoped to.
     */
    private String[] identitySourceScope = null;

    /**
     * The permissions assigned to this role.
     */
    private PermissionDTO[] permissions = null;

    /**
     * Constructs an <code>AdminRoleDTO</code>
     * 
     */
    public AdminRoleDTO()
    {
    }

    /**
     * Method to get the role to's row version.
     * 
     * @return The role to's row version.
     */
    @Override
    public int getRowVersion()
    {
        // Returns this class's own field, not the base class value, since both getter and setter
        // are overridden together.
        return this.rowVersion;
    }

    /**
     * Method to set the role to's row version.
     * 
     * @param rowVersion
     *            The role to's row version as it is stored is ADS.
     */
    @Override
    public void setRowVersion(int rowVersion)
    {
        this.rowVersion = rowVersion;
    }

    /**
     * Method to get the domain scope of the role to. This is the list of the
     * guids of the security domains the role to is scoped to.
     * 
     * @return The list of guids of all the security domains that the role is
     *         scoped to.
     */
    public String[] getDomainScope()
    {
        // Returns the stored array itself, so changes made by the caller show through in this
        // object; null when no scope was set.
        return this.domainScope;
    }

    /**
     * Method to set the domain scope of the role to. This is the list of the
     * guids of the security domains the role to is scoped to.
     * 
     * @param domainScope
     *            The list of guids of all the security domains that the role is
     *            scoped to.
     */
    public void setDomainScope(String[] domainScope)
    {
        // Keeps the caller's array rather than a copy; later edits to that array change this
        // role's scope.
        this.domainScope = domainScope;
    }

    /**
     * Method to get the identity source scope of the role to. This is the
     * list of the guids of the identity sources the role to is scoped to.
     * 
     * @return The list of guids of all the identity sources that the role is
     *         scoped to.
     */
    public String[] getIdentitySourceScope()
    {
        return this.identitySourceScope;
    }

    /**
     * Method to set the identity source scope of the role to. This is the
     * list of the guids of the identity sources the role to is scoped to.
     * 
     * @param identitySourceScope
     *            The list of guids of all the identity sources that the role is
     *            scoped to.
     */
    public void setIdentitySourceScope(String[] identitySourceScope)
    {
        this.identitySourceScope = identitySourceScope;
    }

    /**
     * Method to get the permissions associated with the role to.
     * 
     * @return The permissions for the role to.
     */
    public PermissionDTO[] getPermissions()
    {
        // Returns the stored array directly and may be null; callers should handle a role with no
        // permissions set.
        return this.permissions;
    }

    /**
     * Method to set the permissions in the role to.
     * 
     * @param permissions
     *            The permissions for this role to.
     */
    public void setPermissions(PermissionDTO[] permissions)
    {
        this.permissions = permissions;
    }
}
