/*
 * Carries one administrative role between layers as a serializable bean. It holds identity and
 * audit fields, a name, an owner, flags, free-text restrictions, sets of identity source, security
 * domain and attribute ids, and a set of permissions. Every accessor reads or writes one field,
 * with no checks or derived values, so each field holds whatever a caller last set.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

public class AdminRoleAccessDTO implements Serializable {
    private GUID id;
    private Date lastModifiedOn;
    private String lastModifiedBy;
    /**
     * An int here, unlike the long row version of PrincipalDataAccessDTO, so a value copied
     * between them needs a narrowing cast.
     */
    private int rowVersion;
    private String name;
    private GUID owner;
    private boolean delegable;
    /**
     * The explicit false initializers here and on summaryDataOnly equal the boolean default, so a
     * new instance starts with both off. The set fields start null, not empty.
     */
    private boolean disableAutoIncludesChildSDs = false;
    private String description;
    private Set<GUID> identitySources;
    private Set<GUID> securityDomains;
    /**
     * Membership follows Permission.equals and Permission.hashCode. Two permissions with the same
     * action, resource names, condition and attribute ids therefore count once.
     */
    private Set<Permission> permissions;
    private String principalRestriction;
    private String groupRestriction;
    private boolean superAdmin;
    private boolean summaryDataOnly = false;
    private Set<GUID> conditionReferencedAttributes;

    public boolean isSummaryDataOnly() {
        return summaryDataOnly;
    }

    public void setSummaryDataOnly(boolean summaryDataOnly) {
        this.summaryDataOnly = summaryDataOnly;
    }

    public GUID getId() {
        return id;
    }

    public void setId(GUID id) {
        this.id = id;
    }

    public Date getLastModifiedOn() {
        return lastModifiedOn;
    }

    public void setLastModifiedOn(Date lastModifiedOn) {
        this.lastModifiedOn = lastModifiedOn;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public int getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public GUID getOwner() {
        return owner;
    }

    public void setOwner(GUID owner) {
        this.owner = owner;
    }

    public boolean isDelegable() {
        return delegable;
    }

    public void setDelegable(boolean canDelegate) {
        this.delegable = canDelegate;
    }

    public boolean isDisableAutoIncludesChildSDs() {
        return disableAutoIncludesChildSDs;
    }

    public void setDisableAutoIncludesChildSDs(boolean disableAutoIncludesChildSDs) {
        this.disableAutoIncludesChildSDs = disableAutoIncludesChildSDs;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Set<GUID> getIdentitySources() {
        return identitySources;
    }

    /**
     * Stores the caller's set itself, not a copy, and the getter returns that same object. Later
     * changes made through either reference show up here, and the same holds for the other set
     * setters.
     */
    public void setIdentitySources(Set<GUID> identitySources) {
        this.identitySources = identitySources;
    }

    public Set<GUID> getSecurityDomains() {
        return securityDomains;
    }

    public void setSecurityDomains(Set<GUID> securityDomains) {
        this.securityDomains = securityDomains;
    }

    public Set<Permission> getPermissions() {
        return permissions;
    }

    public void setPermissions(Set<Permission> permissions) {
        this.permissions = permissions;
    }

    public String getPrincipalRestriction() {
        return principalRestriction;
    }

    public void setPrincipalRestriction(String principalRestriction) {
        this.principalRestriction = principalRestriction;
    }

    public String getGroupRestriction() {
        return groupRestriction;
    }

    public void setGroupRestriction(String groupRestriction) {
        this.groupRestriction = groupRestriction;
    }

    public boolean isSuperAdmin() {
        return superAdmin;
    }

    public void setSuperAdmin(boolean superAdmin) {
        this.superAdmin = superAdmin;
    }

    public Set<GUID> getConditionReferencedAttributes() {
        return conditionReferencedAttributes;
    }

    public void setConditionReferencedAttributes(Set<GUID> conditionReferencedAttributes) {
        this.conditionReferencedAttributes = conditionReferencedAttributes;
    }
}
