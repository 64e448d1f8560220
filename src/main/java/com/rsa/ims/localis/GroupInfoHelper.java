/*
 * Holds a group's name, identifier and description as immutable values, built either from a JNA
 * GroupInfo structure or directly from Java values. The native constructor copies each
 * wide-character string field separately and keeps null for any field the structure leaves unset,
 * turning the ID string into a LISGUID. Each getter carries an AttributeNameMapping annotation
 * kept at runtime, so code reading it can match the getter to a field name. equals and hashCode
 * compare the same three fields, keeping the two consistent.
 */
package com.rsa.ims.localis;

import com.rsa.common.GUID;
import com.rsa.ims.common.LISGUID;
import com.rsa.ims.localis.jna.GroupInfo;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Simple helper class to wrap up the returned JNA LocalIS {@link GroupInfo} structure.  
 */
public class GroupInfoHelper implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private final String name;
    private final GUID guid;
    private final String description;
    
    public GroupInfoHelper(GroupInfo groupInfo) {
        // Each native field is checked on its own, so a structure with only some fields set still
        // yields a helper with nulls for the rest.
        if(groupInfo.ID != null) {
            guid = new LISGUID(groupInfo.ID.getPointer().getString(0, true));
        } else {
            guid = null;
        }
        if(groupInfo.name != null) {
            name = groupInfo.name.getPointer().getString(0, true);
        } else {
            name = null;
        }

        if(groupInfo.description != null) {
            description = groupInfo.description.getPointer().getString(0, true);
        } else {
            description = null;
        }
    }
    
    public GroupInfoHelper(String name, GUID guid, String description) {
        this.name = name;
        this.guid = guid;
        this.description = description;
    }
    
    /**
     * These name values are what the runtime annotation lookup sees, so changing one changes which
     * field name the getter is matched to.
     */
    @AttributeNameMapping(name = "NAME")
    public String getName() {
        return name;
    }

    @AttributeNameMapping(name = "IDENTITY_SRC_KEY")
    public GUID getGuid() {
        return guid;
    }

    @AttributeNameMapping(name = "GROUP_IS_DESCRIPTION")
    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        tsb.append("name", name)
           .append("guid", guid)
           .append("description", description);
        return tsb.toString();
    }

    @Override
    public int hashCode() {
        // Same odd seeds as DomainInfoHelper; guid, name and description all feed the hash, and
        // null fields are accepted by the builder.
        HashCodeBuilder hcb = new HashCodeBuilder(2435719, 439651);
        return hcb.append(guid)
                  .append(name)
                  .append(description)
                  .toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        if(this == obj) {
            return true;
        }
        
        if(!(obj instanceof GroupInfoHelper)) {
            return false;
        }
        
        GroupInfoHelper other = (GroupInfoHelper) obj;
        EqualsBuilder eb = new EqualsBuilder();
        
        // Fields are compared in the same order they are hashed, and two null values of the same
        // field count as equal.
        return eb.append(guid, other.guid)
                 .append(name, other.name)
                 .append(description, other.description)
                 .isEquals();
    }

}
