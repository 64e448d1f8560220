package com.rsa.authmgr.internal.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusClientStatsDTO;
import com.rsa.authmgr.admin.radius.data.RadiusServerStatsDTO;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;

import java.util.List;

/**
 * APIs to Retrieve the statistics from the Radius server
 */
public interface RadiusServerStatisticsAdministration {

    /* Bean name */
    static final String BEAN_NAME = "RadiusServerStatisticsAdministration";

    /**
     * API to retrieve the system statistics from radius server
     * 
     * @param domainId
     * @param radiusServerId
     * @return RadiusServerStatsDTO
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     */
    RadiusServerStatsDTO getSystemStatistics(GUID domainId, GUID radiusServerId)
            throws InsufficientPrivilegeException, DataNotFoundException;

    /**
     * API to retrieve the radius client statistics from radius server
     * 
     * @param domainId
     * @param radiusServerId
     * @return List<RadiusClientStatsDTO>
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     */
    List<RadiusClientStatsDTO> getRadiusClientStatistics(GUID domainId, GUID radiusServerId)
            throws InsufficientPrivilegeException, DataNotFoundException;
}
