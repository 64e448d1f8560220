package com.rsa.authmgr.internal.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusRealmSettingsDTO;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusPolicyHBM;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

import java.util.List;
import java.util.Observer;

/**
 * This interface is responsible for getting the radiusAdmin data from the client side
 * and creation, reading, updating and removing are also to be taken care by this class.
 */
public interface RadiusPolicyAdministration extends Observer{
    
    // Constant for the Spring Beans in the policy-hub configuration files
    public static final String BEAN_NAME = "RadiusPolicyAdministration";

    /**
     * This method would be called on the Realm creation
     * and would pass the radius data to the Spring Beans.
     * 
     * @param radiusRealmSettings
     */
    public GUID createRadiusPolicy( RadiusRealmSettingsDTO radiusRealmSettings )
                    throws InsufficientPrivilegeException, InvalidArgumentException,
                            DuplicateDataException;

    /**
     * This method is for getting all the policy files and then updating them
     * with new/modified details.
     * 
     * @param radiusRealmSettings
     */
    public boolean updateRadiusPolicy( RadiusRealmSettingsDTO radiusRealmSettings )
            throws InsufficientPrivilegeException, ConcurrentUpdateException, InvalidArgumentException, DataNotFoundException, DuplicateDataException;

    /**
     * provides the list of radius Policies
     * 
     * @param securityDomainId
     * @return List of all polices under the given security domain
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     */
    public List<RadiusRealmSettingsDTO> getPolicies(GUID securityDomainId)
                    throws InsufficientPrivilegeException, InvalidArgumentException;

    /**
     * deletes a radius policy
     * 
     * @param securityDomainId
     * @param radiusPolicyId
     */
    public boolean deleteRadiusPolicy(GUID securityDomainId, GUID radiusPolicyId)
                    throws InsufficientPrivilegeException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException;

    /**
     * Looks up a radius policy
     * 
     * @param radiusRealmId
     * @return
     */
    public RadiusRealmSettingsDTO lookupRadiusPolicy(GUID radiusRealmId)
                    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException;

    /**
     * This method is to lookup the Radius policy
     * 
     * @param radiusRealmId
     * @return
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     */
    public RadiusRealmSettingsDTO lookupRadiusPolicyPrivileged(GUID radiusRealmId)
                    throws InvalidArgumentException, DataNotFoundException;
    
    /**
     * This method is for creating the default radius realm policy
     * 
     * @param securityDomainId
     * @return
     */
    public RadiusPolicyHBM createDefaultRadiusRealmSettings(GUID securityDomainId) throws InvalidArgumentException;
    
}
