/*
 * Carries a group's restricted access hours string together with a time zone id, the group's GUID
 * and a trusted user group GUID. It is the plain holder that the group administration calls take
 * and return.
 */
package com.rsa.authmgr.internal.admin.groupmgt.dal;

import com.rsa.common.GUID;

import javax.persistence.Transient;

public class TimeRestrictedAccessHours {
    
    public static int constructionCount;

    private String restrictedAccessHours;
    private String timeZoneId;
    private GUID groupId;
    private GUID trustedUserGroupId;
    
    /**
     * Leaves every field null until the setters run.
     */
    public TimeRestrictedAccessHours(){
        
    }

    /**
     * Sets only the hours and the time zone; both GUIDs stay null until their setters run.
     */
    public TimeRestrictedAccessHours(String restrictedHours, String timeZoneId) {
        this.restrictedAccessHours = restrictedHours;
        this.timeZoneId = timeZoneId;
    }

    @Transient
    public String getRestrictedAccessHours() {
        return restrictedAccessHours;
    }

    public void setRestrictedAccessHours(String restrictedHours) {
        this.restrictedAccessHours = restrictedHours;
    }
    
    @Transient
    public String getTimeZoneId() {
        return timeZoneId;
    }

    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }
    
    @Transient
    public GUID getGroupId() {
        return groupId;
    }

    public void setGroupId(GUID groupId) {
        this.groupId = groupId;
    }
    
    public GUID getTrustedUserGroupId() {
        return trustedUserGroupId;
    }

    public void setTrustedUserGroupId(GUID trustedUserGroupId) {
        this.trustedUserGroupId = trustedUserGroupId;
    }    
}
