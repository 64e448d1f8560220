package com.rsa.authmgr.internal.admin.radius;

import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Principal;

import java.util.Collection;

/**
 * Reads and changes the links between RADIUS profiles and principals, aliases and agents. The
 * search methods return every linked item and take no search filter.
 */
public interface RadiusProfileLinkAdministration {

    // Constant for the Spring Beans in the policy-hub configuration files
    public static final String BEAN_NAME = "RadiusProfileLinkAdministration";

    /**
     * This method will return the list of principals linked to the radius profile
     * id. independent of any search filters.
     * 
     * @param radiusProfileId
     * @return
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public Collection<Principal> searchPrincipalsByProfileId( GUID radiusProfileId )
                    throws InsufficientPrivilegeException, DataNotFoundException,
                    InvalidArgumentException;

    /**
     * This method will provide the list of aliases linked to the profile id
     * 
     * @param radiusProfileId
     * @return
     * @throws InvalidArgumentException
     */
    public Collection<AMPrincipalAlias> searchAliasesByProfileId( GUID radiusProfileId )
                    throws InvalidArgumentException;

    /**
     * This method will update the principal with the correct profile id
     * 
     * @param securityDomainId
     * @param principalId
     * @param currentRadiusProfileId
     * @param newRadiusProfileId
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ConcurrentUpdateException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     */
    public void updatePrincipalProfile( GUID securityDomainId, GUID principalId,
                                        GUID currentRadiusProfileId, GUID newRadiusProfileId )
                    throws InsufficientPrivilegeException, DataNotFoundException,
                    ConcurrentUpdateException, DuplicateDataException, InvalidArgumentException;

    /**
     * This method will delete the linkage from selected principal to the profile
     * 
     * @param principalId
     * @param radiusProfileId
     * @throws ConcurrentUpdateException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     */
    public void unlinkPrincipalFromProfile( GUID principalId, GUID radiusProfileId )
                    throws InsufficientPrivilegeException, DataNotFoundException,
                    ConcurrentUpdateException, DuplicateDataException, InvalidArgumentException;

    /**
     * This method will return the list of agents linked to the radius profile id independent of any
     * search filters.
     * 
     * @param radiusProfileId
     * @return
     * @throws InvalidArgumentException
     */
    public Collection<Agent> searchAgentsByProfileId( GUID radiusProfileId )
                    throws InvalidArgumentException;

    /**
     * This method will update the agent with the correct profile id
     * 
     * @param securityDomainId
     * @param agentId
     * @param newRadiusProfileId
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws ConcurrentUpdateException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     */
    public void updateAgentProfile( GUID securityDomainId, GUID agentId, GUID newRadiusProfileId )
                    throws InsufficientPrivilegeException, DataNotFoundException,
                    ConcurrentUpdateException, DuplicateDataException, InvalidArgumentException;

}
