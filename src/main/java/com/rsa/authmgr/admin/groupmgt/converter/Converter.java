/*
 * Copies a group's time-restricted access settings between the persistence object
 * TimeRestrictedAccessHours and the serializable TimeRestrictedAccessDTO, in both directions. The
 * access-hours string and time zone ID pass through unchanged. The group IDs change form: the DTO
 * holds them as strings, produced by getTypedGuid in one direction and turned back into GUID
 * objects by IMSGUID.parse in the other.
 */
package com.rsa.authmgr.admin.groupmgt.converter;

import com.rsa.authmgr.admin.groupmgt.data.TimeRestrictedAccessDTO;
import com.rsa.authmgr.internal.admin.groupmgt.dal.TimeRestrictedAccessHours;
import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;

public final class Converter {
    private Converter() {
    }

    /**
     * A group ID that is null on the input is left unset, so the DTO field keeps its null default.
     */
    public static TimeRestrictedAccessDTO convertDalDTO2TimeRestrictedAccessDTO(TimeRestrictedAccessHours in) {
        TimeRestrictedAccessDTO out = new TimeRestrictedAccessDTO();

        out.setAccessHours(in.getRestrictedAccessHours());
        out.setTimeZoneId(in.getTimeZoneId());
        if (in.getGroupId() != null) {
            out.setGroupId(in.getGroupId().getTypedGuid());
        }
        if (in.getTrustedUserGroupId() != null) {
            out.setTrustedUserGroupId(in.getTrustedUserGroupId().getTypedGuid());
        }
        return out;
    }

    public static TimeRestrictedAccessHours convertToDalObject(
            TimeRestrictedAccessDTO timeRestrictedAccessHoursDTO,
            TimeRestrictedAccessHours timeRestrictedAccessHoursDal)
            throws GUID.UnknownGUIDTypeException {
        // An existing DAL object passed in is updated in place, so a loaded row can be changed
        // rather than replaced. A new one is created only when null is given.
        TimeRestrictedAccessHours dalObj = timeRestrictedAccessHoursDal;

        if (dalObj == null) {
            dalObj = new TimeRestrictedAccessHours();
        }
        // Unlike the reverse direction, there is no null guard here. Every mapped field is
        // overwritten from the DTO, and the IDs are parsed from their string form.
        dalObj.setGroupId(IMSGUID.parse(timeRestrictedAccessHoursDTO.getGroupId()));
        dalObj.setTrustedUserGroupId(IMSGUID.parse(timeRestrictedAccessHoursDTO.getTrustedUserGroupId()));
        dalObj.setTimeZoneId(timeRestrictedAccessHoursDTO.getTimeZoneId());
        dalObj.setRestrictedAccessHours(timeRestrictedAccessHoursDTO.getAccessHours());
        return dalObj;
    }
}
