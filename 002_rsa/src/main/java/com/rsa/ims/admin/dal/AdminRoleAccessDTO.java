/*
 * Carries one administrative role between callers and the AdminRoleAccess store: its identity and
 * audit fields, name, owner, flags, the security domains and identity sources it covers, its
 * permissions and its restriction strings. Each accessor reads or writes one field directly.
 * Nothing is validated, copied or defaulted beyond the Java defaults, so a set passed to a setter
 * or returned by a getter is the same object the DTO keeps.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.util.Date;
import java.util.Set;

public class AdminRoleAccessDTO
{

    private GUID m_id;
    private Date m_lastModifiedOn;
    private String m_lastModifiedBy;
    /**
     * Stored as given; this class never increments or compares it.
     */
    private int m_rowVersion;
    private String m_name;
    private GUID m_owner;
    private boolean m_delegable;
    private String m_description;
    private Set<GUID> m_identitySources;
    private Set<GUID> m_securityDomains;
    /**
     * Permission equality covers the action, both resource names, the condition and the attribute
     * set, but its hash uses only the permission type. In a hash-based set, two permissions that
     * differ only in condition share a hash bucket yet stay distinct members.
     */
    private Set<Permission> m_permissions;
    private String m_principalRestriction;
    private String m_groupRestriction;
    private boolean m_superAdmin;


    public AdminRoleAccessDTO()
    {
    }

    /**
     * Whether this object carries summary data only.
     */
    private boolean m_summaryDataOnly=false;
    /**
     * Returns false for any DTO whose setter was never called, because the field starts false.
     */
    public boolean isSummaryDataOnly()
    {
        return m_summaryDataOnly;
    }


    public void setSummaryDataOnly(
            boolean p_summaryDataOnly)
    {
        m_summaryDataOnly = p_summaryDataOnly;
    }


    public GUID getId()
    {
        return m_id;
    }


    public void setId(
		    GUID p_id)
    {
        m_id = p_id;
    }


    public Date getLastModifiedOn()
    {
        return m_lastModifiedOn;
    }


    public void setLastModifiedOn(
		    Date p_lastModifiedOn)
    {
        m_lastModifiedOn = p_lastModifiedOn;
    }


    public String getLastModifiedBy()
    {
        return m_lastModifiedBy;
    }


    public void setLastModifiedBy(
		    String p_lastModifiedBy)
    {
        m_lastModifiedBy = p_lastModifiedBy;
    }


    public int getRowVersion()
    {
        return m_rowVersion;
    }


    public void setRowVersion(
		    int p_rowVersion)
    {
        m_rowVersion = p_rowVersion;
    }


    public String getName()
    {
        return m_name;
    }


    public void setName(
		    String p_name)
    {
        m_name = p_name;
    }


    public GUID getOwner()
    {
        return m_owner;
    }


    public void setOwner(
		    GUID p_owner)
    {
        m_owner = p_owner;
    }


    public boolean isDelegable()
    {
        return m_delegable;
    }


    public void setDelegable(
		    boolean p_delegable)
    {
        m_delegable = p_delegable;
    }


    public String getDescription()
    {
        return m_description;
    }


    public void setDescription(
		    String p_description)
    {
        m_description = p_description;
    }


    /**
     * Returns the live set, not a copy, so adding to it changes this DTO. It stays null until
     * setIdentitySources runs.
     */
    public Set<GUID> getIdentitySources()
    {
        return m_identitySources;
    }


    public void setIdentitySources(
		    Set<GUID> p_identitySources)
    {
        m_identitySources = p_identitySources;
    }


    public Set<GUID> getSecurityDomains()
    {
        return m_securityDomains;
    }


    public void setSecurityDomains(
		    Set<GUID> p_securityDomains)
    {
        m_securityDomains = p_securityDomains;
    }


    public Set<Permission> getPermissions()
    {
        return m_permissions;
    }


    public void setPermissions(
		    Set<Permission> p_permissions)
    {
        m_permissions = p_permissions;
    }


    public String getPrincipalRestriction()
    {
        return m_principalRestriction;
    }


    public void setPrincipalRestriction(
            String p_principalRestriction)
    {
        m_principalRestriction = p_principalRestriction;
    }


    public String getGroupRestriction()
    {
        return m_groupRestriction;
    }


    public void setGroupRestriction(
            String p_groupRestriction)
    {
        m_groupRestriction = p_groupRestriction;
    }


    /**
     * A plain stored flag, false by default; nothing here ties it to the permission set.
     */
    public boolean isSuperAdmin()
    {
        return m_superAdmin;
    }

    public void setSuperAdmin(boolean SuperAdmin) {

        m_superAdmin = SuperAdmin;
    }


    /**
     * A raw Set, so the compiler does not check its element type, and callers must agree on what
     * it holds.
     */
    private Set m_conditionReferencedAttributes;


    public Set getConditionReferencedAttributes()
    {
        return m_conditionReferencedAttributes;
    }


    public void setConditionReferencedAttributes(
            Set p_conditionReferencedAttributes)
    {
        m_conditionReferencedAttributes = p_conditionReferencedAttributes;
    }

}
