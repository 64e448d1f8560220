/*
 * Turns a group's string SID into filter-ready text: SidUtils parses the SID to binary bytes, and
 * each byte is then written as a backslash and two hex digits.
 */
package com.rsa.ims.admin.dal.localis.search;

import com.rsa.common.search.Filter;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.dal.localis.SidUtils;

public class LocalOsGroupSidConverter implements Filter.StringConverter<GroupAccessDTO>
{
    public String convert(GroupAccessDTO group)
    {
        // Group SIDs need escaping in the search filter
        byte[] sidBytes = SidUtils.convertStringSidToSidBytes(group.getGuid().getId());

        return SidUtils.convertBytesToEscapedString(sidBytes);
    }
}
