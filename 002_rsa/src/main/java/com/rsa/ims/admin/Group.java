/*
 * Holds one group's data: its identity, name, AD group type, description, member filter, attribute
 * array, row version, security domain, identity source, audit stamps and group type. The string
 * constants are column and attribute keys that code elsewhere uses to address these values. clone
 * gives a shallow copy, while deepCopy also rebuilds the attribute array with new Attribute
 * objects. getDomainObjectDetails lazily builds one audit view per instance, and that view reads
 * this group's fields live on every call.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Object representation of Group persistent data.
 */
public final class Group implements Cloneable
{
    // Core attributes
    public static final String NAME                       = "NAME";
    /**
     * Used with NAME by retrieveCoreAttributes, so these two are the only keys that method emits.
     */
    public static final String AD_GROUP_TYPE              = "AD_GROUP_TYPE";

    public static final String DESCRIPTION                = "DESCRIPTION";
    public static final String FILTER                     = "FILTER";
    public static final String ROW_VERSION                = "ROW_VERSION";

    // Data Values
    public static final String DATA_NAME                  = "NAME";

    /**
     * These keys name columns, not Java fields; for example, MODIFIED_BY maps to "LAST_UPDATED_BY"
     * while the field is lastModifiedBy.
     */
    public static final String OWNER                      = "OWNER_ID";
    public static final String IDENTITY_SOURCE            = "IDENTITY_SRC_ID";
    public static final String IDENTITY_KEY               = "IDENTITY_SRC_KEY";
    public static final String MODIFIED_BY                = "LAST_UPDATED_BY";
    public static final String MODIFIED_ON                = "LAST_UPDATED_ON";
    public static final String TYPE                       = "GROUP_TYPE";



    // Group type constants
    public static final int    STATIC                     = 0;
    /**
     * STATIC is 0 and DYNAMIC is 1; the type field starts at STATIC, and setType accepts any int
     * without checking it.
     */
    public static final int    DYNAMIC                    = 1;

    /**
     * These take their values from GroupAccessDTO so both classes share one set of AD group type
     * values.
     */
    public static final String ADS_GROUP_TYPE_GLOBAL_GROUP        = GroupAccessDTO.ADS_GROUP_TYPE_GLOBAL_GROUP;
    public static final String ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP  = GroupAccessDTO.ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP;
    public static final String ADS_GROUP_TYPE_UNIVERSAL_GROUP     = GroupAccessDTO.ADS_GROUP_TYPE_UNIVERSAL_GROUP;

    private GUID guid = null;
    private String name = null;
    private String adGroupType = null;
    private String description = null;
    private String memberFilter = null;
    /**
     * Starts as an empty array, not null, so callers iterating a new Group see zero attributes;
     * setAttributes can still store null.
     */
    private Attribute[] attributes = new Attribute[0];
    /**
     * Holds -1 until a row version is set, so a fresh object carries no stored version.
     */
    private long rowVersion = -1;
    private GUID securityDomain = null;
    private GUID identitySourceGuid = null;
    private String identitySourceKey = null;
    private Date lastModifiedOn = null;
    private String lastModifiedBy = null;
    private int type = STATIC;

    private DomainObjectDetails logDetails;


    /**
     * Group implements Cloneable, so the catch is not expected to run; the result shares the
     * attributes array, GUIDs, Date and any cached logDetails with the original.
     */
    @Override
    public Object clone()
    {
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch(CloneNotSupportedException cnse)
        {
        }
        return obj;
    } // end clone()

    /**
    * Creates a copy of this object with a fresh array of copied attributes.
    *
    * @return  A copy of the Group object.
    */
   public Object deepCopy()
   {
       Object copy = null;
       Group group = null;

       try
       {
           // Every field, logDetails included, is copied by reference here; only the attribute
           // array is replaced below.
           group = (Group) super.clone();
       }
       catch(CloneNotSupportedException e)
       {
           return null;
       }

       // If attributes is null, the copy keeps null rather than getting an empty array.
       if (getAttributes() != null)
       {
           List<Attribute> list = new ArrayList<Attribute>(getAttributes().length);
           Attribute[] copies = getAttributes();
           // Each element gets a new Attribute built from its name and values, so two attributes
           // yield a new array holding two new Attribute objects.
           for (int i = 0; null != copies && i < copies.length; i++) {
               list.add(new Attribute(copies[i].getName(), copies[i].getValues()));
           }
           // Without this step the copy would share the original's array, and changes to one
           // group's attributes would show in the other.
           group.setAttributes(list.toArray(new Attribute[list.size()]));
       }

       copy = group;
       return copy;
   }//end of method deepCopy

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getADGroupType() {
        return adGroupType;
    }

    public void setADGroupType(String type) {
        this.adGroupType = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMemberFilter() {
        return memberFilter;
    }

    public void setMemberFilter(String memberFilter) {
        this.memberFilter = memberFilter;
    }

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public long getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    public GUID getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(GUID securityDomain) {
        this.securityDomain = securityDomain;
    }

    public GUID getIdentitySourceGuid() {
        return identitySourceGuid;
    }

    public void setIdentitySourceGuid(GUID identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }

    public String getIdentitySourceKey() {
        return identitySourceKey;
    }

    public void setIdentitySourceKey(String identitySourceKey) {
        this.identitySourceKey = identitySourceKey;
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

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Attribute[] retrieveCoreAttributes()
    {
        // A fresh two-element array is built on each call, so changing it does not affect the
        // group; either value is null if unset.
        Attribute[] attribs = new Attribute[2];
        attribs[0] = new Attribute(Group.NAME, getName());
        attribs[1] = new Attribute(Group.AD_GROUP_TYPE, getADGroupType());
        return attribs;
    }

    @Override
    public String toString() {
        // Reports most fields, but adGroupType and logDetails are left out; a null attributes
        // array prints as null.
        return "Group{" +
                "guid=" + guid +
                ", name='" + name + '\'' +
                ", description='" + description + '\'' +
                ", memberFilter='" + memberFilter + '\'' +
                ", attributes=" + (attributes == null ? null : Arrays.asList(attributes)) +
                ", rowVersion=" + rowVersion +
                ", securityDomain=" + securityDomain +
                ", identitySourceGuid=" + identitySourceGuid +
                ", identitySourceKey='" + identitySourceKey + '\'' +
                ", lastModifiedOn=" + lastModifiedOn +
                ", lastModifiedBy='" + lastModifiedBy + '\'' +
                ", type=" + type +
                '}';
    }

    /**
     * Returns a dto object that holds on to target identifying details that are logged in AuditSystem.
     */
    public DomainObjectDetails getDomainObjectDetails() {
        // The view is built only on the first call and cached. Because it reads Group.this each
        // time, a later setName or setGuid is reflected without rebuilding it.
        if (logDetails == null) {
            logDetails = new DomainObjectDetails() {
                public String getName() {
                    return Group.this.name;
                }

                public DomainObjectType getType() {
                    return DomainObjectType.GROUP;
                }

                public String getId() {
                    // A null guid is not a DNGUID, so it takes this branch and yields "UNKNOWN",
                    // as does a guid whose id is null.
                    if (!(Group.this.guid instanceof DNGUID)) {
                        return Group.this.guid == null || Group.this.guid.getId() == null
                                ? "UNKNOWN"
                                : Group.this.guid.getId();
                    } else {
                        // Any DNGUID reports this fixed marker instead of its id.
                        return "UNREGISTERED";
                    }
                }

                public String getIdentitySourceId() {
                    // Unlike getId, a missing identity source or security domain id is reported as
                    // null, not as a marker string.
                    return Group.this.identitySourceGuid == null || Group.this.identitySourceGuid.getId() == null
                            ? null
                            : Group.this.identitySourceGuid.getId();
                }

                public String getSecurityDomainId() {
                    return Group.this.securityDomain == null || Group.this.securityDomain.getId() == null
                            ? null
                            : Group.this.securityDomain.getId();
                }
            };
        }
        return logDetails;
    }
} // end class Group
