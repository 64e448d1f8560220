/*
 * Serializable carrier for a group's time-restricted access schedule. It holds a 168-character
 * hours string (one character per hour of a week, 7 × 24), the time zone that string is expressed
 * in, and the group and trusted-user-group IDs as strings. rotateAccessHours shifts the schedule
 * into another zone by rotating the string by the whole-hour difference between the two zones'
 * current offsets. It then records the new zone, so the object itself is changed. rowVersion
 * starts at -1.
 */
package com.rsa.authmgr.admin.groupmgt.data;

import com.rsa.common.InvalidArgumentException;

import java.io.Serializable;
import java.util.Date;
import java.util.TimeZone;

public class TimeRestrictedAccessDTO implements Serializable {
    private static final long serialVersionUID = 7824485760701975877L;
    private long rowVersion = -1;
    private String accessHours = null;
    private String timeZoneId = null;
    private String groupId = null;
    private String trustedUserGroupId = null;

    private static final int RESTRICTED_ACCESS_HOURS_LENGTH = 168;

    /**
     * Rotates the stored hours in place and returns the new string. If the hours are null, it
     * returns null and leaves the time zone untouched.
     */
    public String rotateAccessHours(String targetTimeZoneId) throws InvalidArgumentException {
        if (this.accessHours == null)
            return null;

        if (this.accessHours.length() != RESTRICTED_ACCESS_HOURS_LENGTH) {
            throw new InvalidArgumentException("Invalid length for restricted hours", "RESTRICTED_ACCESS_HOURS_INVALID_LENGTH");
        }
        // A missing source or target zone is treated as UTC, and the defaulted source is written
        // back into the field.
        if (this.timeZoneId == null)
            this.timeZoneId = "UTC";
        if (targetTimeZoneId == null)
            targetTimeZoneId = "UTC";

        TimeZone sourceTimezone = TimeZone.getTimeZone(this.timeZoneId);
        TimeZone targetTimezone = TimeZone.getTimeZone(targetTimeZoneId);

        // Both offsets are taken at the current instant, so whichever daylight-saving rules apply
        // now decide the shift. The same call can give different results at different times of
        // year.
        Date dateNow = new Date();
        int sourceGmtOffset = sourceTimezone.getOffset(dateNow.getTime());
        int targetGmtOffset = targetTimezone.getOffset(dateNow.getTime());

        if (sourceGmtOffset < targetGmtOffset) {

            // Offsets are in milliseconds and are cut down to whole hours, so a 5.5-hour
            // difference rotates by 5. Example: source UTC (0) and target UTC+2 (7,200,000) give
            // 2. The last two characters move to the front, so old index 0 (UTC hour 0) becomes
            // new index 2 (local hour 2).
            int hrsToRotate = ((targetGmtOffset - sourceGmtOffset) / 3600 / 1000);

            // Move the last hours to the front
            String lefthalf = this.accessHours.substring(this.accessHours.length() - hrsToRotate);
            String righthalf = this.accessHours.substring(0, this.accessHours.length() - hrsToRotate);
            this.accessHours = lefthalf.concat(righthalf);
        } else if (sourceGmtOffset > targetGmtOffset) {

            // Example: source UTC+2 and target UTC give 2. The first two characters move to the
            // end, so new index 0 holds what was old index 2.
            int hrsToRotate = ((sourceGmtOffset - targetGmtOffset) / 3600 / 1000);

            // Move the first hours to the end
            String lefthalf = this.accessHours.substring(0, hrsToRotate);
            String righthalf = this.accessHours.substring(hrsToRotate);
            this.accessHours = righthalf.concat(lefthalf);

        }
        // The zone is updated even when both offsets are equal and no rotation happened.
        this.timeZoneId = targetTimeZoneId;
        return this.accessHours;
    }

    /**
     * @return the rowVersion
     */
    public long getRowVersion() {
        return rowVersion;
    }

    /**
     * @param rowVersion the rowVersion to set
     */
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    /**
     * @return the accessHours
     */
    public String getAccessHours() {
        return accessHours;
    }

    /**
     * @param accessHours the accessHours to set
     */
    public void setAccessHours(String accessHours) {
        this.accessHours = accessHours;
    }

    /**
     * @return the groupId
     */
    public String getGroupId() {
        return groupId;
    }

    /**
     * @param groupId the groupId to set
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * @return the timeZoneId
     */
    public String getTimeZoneId() {
        return timeZoneId;
    }

    /**
     * @param timeZoneId the timeZoneId to set
     */
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
    }

    /**
     * @return the trustedUserGroupId
     */
    public String getTrustedUserGroupId() {
        return trustedUserGroupId;
    }

    /**
     * @param trustedUserGroupId the trustedUserGroupId to set
     */
    public void setTrustedUserGroupId(String trustedUserGroupId) {
        this.trustedUserGroupId = trustedUserGroupId;
    }
}
