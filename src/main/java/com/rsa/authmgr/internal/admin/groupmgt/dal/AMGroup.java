/*
 * Maps a group's restricted access hours to the ACCESS_HOURS column of the AM_GROUP table, keyed
 * by an assigned GUID whose id string also serves as the natural key. The mapping annotations sit
 * on the getters, so the persistence layer reads and writes the fields through them. rowVersion
 * carries the @Version value used to detect concurrent updates. The data-object type name is built
 * once at class load by passing a masked literal through toMaskedChars and then unmask.
 */
package com.rsa.authmgr.internal.admin.groupmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithAssignedGuidBase;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.common.InvalidArgumentException;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

@Entity
@Table(name = "AM_GROUP")
public class AMGroup extends DataObjectWithAssignedGuidBase implements DataObject, Versioned {
    public static final String GROUP_ID = "";
    /**
     * Matches the name of the restrictedAccessHours property, for code that refers to that
     * property by name.
     */
    public static final String AM_TIME_RESTRICTION = "restrictedAccessHours";

    private String restrictedAccessHours;

    /**
     * Holds -1 until the persistence layer assigns a version, which it writes back through
     * setRowVersion.
     */
    private long rowVersion = -1;
    /**
     * Shared by every instance and returned unchanged by getDataObjectType.
     */
    private static final String dataObjectTypeName;
    static { dataObjectTypeName=unmask(toMaskedChars("")); } 

    public AMGroup() {
        super();
    }

    @Basic
    @Column(name = "ACCESS_HOURS", length = 255)
    public String getRestrictedAccessHours() {
        return restrictedAccessHours;
    }

    public void setRestrictedAccessHours(String restrictedHours) {
        this.restrictedAccessHours = restrictedHours;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        return getId().getId();
    }
    
    @Override
    @Transient 
    public String getDataObjectType() {
        return dataObjectTypeName;
    }

    @Override
    @Version
    public long getRowVersion() {
        return this.rowVersion;
    }

    @Override
    public void setRowVersion(long version) {
        rowVersion = version;
    }

    /**
     * Accepts any field state, so the hours string is not checked here.
     */
    protected void validateValue() throws InvalidArgumentException {
        // Nothing to validate.
    }

    // Converts a masked string to chars; a single char gets an extra XOR.
    private static char[] toMaskedChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xd;
        }
        return chars;
    }

    // Removes the rotating XOR mask from the given chars.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 61;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

}
