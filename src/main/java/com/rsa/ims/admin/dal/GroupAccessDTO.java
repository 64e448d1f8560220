/*
 * Holds one group as a serializable bean: its id, name, Active Directory group type, member
 * filter, identity source description, last-modified value and extended attributes. Each accessor
 * reads or writes one field with no checks, and the fields start null or zero.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Attribute;

import java.io.Serializable;

public final class GroupAccessDTO implements Serializable {

    public static final String [] DEFAULT_CORE =
	    new String [] {"NAME", "GROUP_IS_DESCRIPTION"};

    // Active Directory groupType flag values
    public static final String ADS_GROUP_TYPE_GLOBAL_GROUP = Integer.toString(-2147483646);
    /**
     * Integer.toString turns each negative int into signed decimal text with a leading minus sign.
     * A string groupType value matches these constants only in that exact form.
     */
    public static final String ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP = Integer.toString(-2147483644);
    public static final String ADS_GROUP_TYPE_UNIVERSAL_GROUP = Integer.toString(-2147483640);
    // built-in security group: builtin local (0x1), domain local (0x4) and security enabled flags
    public static final String ADS_GROUP_TYPE_BUILT_IN_GROUP = Integer.toString(-2147483643);
    /**
     * Attribute name for the group type; no method in this class reads it.
     */
    public static final String AD_GROUP_TYPE_MAP = "groupType";
    
    private GUID guid = null;
    private String name = null;
    private String adGroupType = null;
    private String memberFilter = null;
    private String idSourceDescription = null;
    /**
     * A long rather than a Date, and 0 until set, so an unset value cannot be told apart from a
     * stored zero.
     */
    private long lastModifiedOn = 0;
    

    private Attribute [] attributes = null;

    public GUID getGuid () {
        return this.guid;
    }

    public void setGuid (GUID argGuid) {
        this.guid = argGuid;
    }

    public String getName () {
        return this.name;
    }

    public void setName (String argName) {
        this.name = argName;
    }
    
    /**
     * get ADGroupType
     */
    public String getADGroupType () {
        return this.adGroupType;
    }
    
    /**
     * set ADGroupType
     */
    public void setADGroupType (String adGroupType) {
        this.adGroupType = adGroupType; 
    }
    
    public String getMemberFilter() {
		return memberFilter;
	}

	public void setMemberFilter(String newMemberFilter) {
		this.memberFilter = newMemberFilter;
	}

    
    /**
     * Get extended attributes
     */
    public Attribute[] getAttributes () {
        return this.attributes;
    }
    
    /**
     * Set extended attributes
     */
    public void setAttributes (Attribute [] argAttributes) {
        this.attributes = argAttributes;
    }

    public String getIdSourceDescription () {
        return this.idSourceDescription;
    }

    public void setIdSourceDescription (String argIdSourceDescription) {
        this.idSourceDescription = argIdSourceDescription;
    }

    public long getLastModifiedOn () {
        return this.lastModifiedOn;
    }

    public void setLastModifiedOn (long argLastModifiedOn) {
        this.lastModifiedOn = argLastModifiedOn;
    }
}
