package com.rsa.ims.admin.dal.localis;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.dal.GroupAccessDTO;

import java.util.Collection;

/**
 * Fetch AD groups members if group is a local OS group.
 */
public interface LocalISGroupWithDomainGroupMemberSearch {

    /**
     * Retrieve all group (AD) members of local OS group.
     *
     * @param localOsGroupName local OS group name
     * @return the group members of the local OS group
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     */
    Collection<GroupAccessDTO> getADGroupsMembersOfLocalISGroup(String localOsGroupName) throws UnexpectedDataStoreException, DataNotFoundException;
}
