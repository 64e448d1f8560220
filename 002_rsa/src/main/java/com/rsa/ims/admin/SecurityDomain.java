/*
 * Holds one security domain as a mutable bean, with plain accessors for its key, names, parent and
 * top-level ids, top-level flag, row version and last-update fields. toString prints every field
 * except the cached audit details. getDomainObjectDetails builds one DomainObjectDetails object on
 * first call and returns it afterwards. That object reads the domain's live name and key, so
 * values set later show through it.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

public final class SecurityDomain
{
    /**
     * Attribute names for use in searches
     */
    public final static String NAME_ATTRIBUTE = "name";
    /**
     * The last-modified constants have MODIFIED in their names, but their values are the
     * LAST_UPDATED_ strings; matching must use the values.
     */
    public final static String DESCRIPTION_ATTRIBUTE = "description";
    public final static String LAST_MODIFIED_ON      = "LAST_UPDATED_ON";
    public final static String LAST_MODIFIED_BY      = "LAST_UPDATED_BY";

    /**
     * String values for a search scope, one level versus the whole subtree.
     * SecurityDomainAdministration.search takes its scope as a String.
     */
    public final static String SEARCH_SCOPE_ONE_LEVEL = "one-level";
    public final static String SEARCH_SCOPE_SUB = "sub";

    private GUID key = null;
    private String name = null;
    private String parentName = null;
    private boolean topLevel = false;
    private String description = null;

    private GUID parentId = null;
    private GUID topLevelId = null;
    /**
     * Defaults to 0 until a setter stores a loaded version.
     */
    private long rowVersion = 0;
    private String updatedBy = null;
    private java.util.Date updatedOn = null;

    /**
     * Cached audit view created by getDomainObjectDetails; it is not included in toString.
     */
    private DomainObjectDetails logDetails;

    public GUID getKey()
    {
        return key;
    }

    public void setKey( GUID key )
    {
        this.key = key;
    }

    public String getName()
    {
        return name;
    }

    public void setName( String name )
    {
        this.name = name;
    }

    public boolean isTopLevel()
    {
        return this.topLevel;
    }

    public void setTopLevel(boolean val)
    {
        this.topLevel = val;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription( String description )
    {
        this.description = description;
    }

    public void setParentId( GUID parentId )
    {
        this.parentId = parentId;
    }

    public GUID getParentId()
    {
        return this.parentId;
    }

    public void setRowVersion( long rowVersion )
    {
        this.rowVersion = rowVersion;
    }

    public long getRowVersion()
    {
        return this.rowVersion;
    }

    public String getUpdatedBy()
    {
        return updatedBy;
    }

    public void setUpdatedBy( String updatedBy )
    {
        this.updatedBy = updatedBy;
    }

    public java.util.Date getUpdatedOn()
    {
        return updatedOn;
    }

    public void setUpdatedOn( java.util.Date updatedOn )
    {
        this.updatedOn = updatedOn;
    }

    public GUID getTopLevelId()
    {
        return topLevelId;
    }

    public void setTopLevelId( GUID topLevelId )
    {
        this.topLevelId = topLevelId;
    }

    public String getParentName() { return parentName; }

    public void setParentName(String parentName) { this.parentName = parentName; }

    public String toString()
    {
        return "SecurityDomain{" +
                "key=" + key +
                ", name='" + name + '\'' +
                ", parentName='" + parentName + '\'' +
                ", topLevel=" + topLevel +
                ", description='" + description + '\'' +
                ", parentId=" + parentId +
                ", topLevelId=" + topLevelId +
                ", rowVersion=" + rowVersion +
                ", updatedBy='" + updatedBy + '\'' +
                ", updatedOn=" + updatedOn +
                '}';
    }

    /**
     * The anonymous class reads the enclosing fields on every call, not copies taken when it was
     * built. For example, after setName("b") on a domain first named "a", getName returns "b".
     * With key null or key.getId() null, getId and getSecurityDomainId both return "SYSTEM";
     * otherwise both return the key's id. getIdentitySourceId returns null in every case.
     */
    public DomainObjectDetails getDomainObjectDetails()
    {
        if (null == this.logDetails)
        {
            this.logDetails = new DomainObjectDetails()
            {
                public String getName() { return name; }

                public DomainObjectType getType() { return DomainObjectType.SECURITY_DOMAIN;  }

                public String getId()
                                { return key != null && key.getId() != null ? key.getId() : "SYSTEM"; }

                public String getIdentitySourceId() { return null; }

                public String getSecurityDomainId()
                                { return key != null && key.getId() != null ? key.getId() : "SYSTEM"; }
            };
        }
        
        return this.logDetails;
    }
}
