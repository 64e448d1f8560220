/*
 * Data access contract for RADIUS server entities. It offers domain-wide and filtered searches,
 * and single lookups by host id, server instance id, hostname or a domain's primary server. It
 * also lists all primary or all replica servers. RadiusServerHBM defines filter attributes over
 * the same host fields and its stored replica type.
 */
package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;

import java.util.Collection;

public interface RadiusServerAccess extends DataObjectAccess<RadiusServerHBM> {

    /* Bean name */
    static final String BEAN_NAME = "RadiusServerAccess";

    public Collection<RadiusServerHBM> search(GUID securityDomainId) throws InvalidArgumentException;
    
    public Collection<RadiusServerHBM> search(Filter filter, GUID securityDomainId) throws InvalidArgumentException;


    public RadiusServerHBM lookupByHostId(GUID hostId) throws InvalidArgumentException, DataNotFoundException;

    public RadiusServerHBM lookupByServerInstanceId(GUID serverInstanceId) throws InvalidArgumentException, DataNotFoundException;

    /**
     * Raises DataNotFoundException when no primary server is found for the domain.
     */
    public RadiusServerHBM lookupPrimaryServerBySecurityDomain(GUID securityDomainId)
            throws InvalidArgumentException, DataNotFoundException;

    public Collection<RadiusServerHBM> getAllPrimaryRadiusServers();
    
    public Collection<RadiusServerHBM> getAllReplicaRadiusServers();

    public RadiusServerHBM lookupByHostname(String hostname) throws InvalidArgumentException, DataNotFoundException;

}
