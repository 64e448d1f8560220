/*
 * Contract for one operation that takes an SBR radius server record with the security domain, the
 * matching AM server record and the AM server list, and returns an SBRRadiusServer. By its
 * signature it can fail on invalid arguments, missing privileges, missing data or a replication
 * data access error.
 */
package com.rsa.authmgr.internal.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusServerListDTO;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.impl.exception.RadiusReplicationDataAccessException;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;

public interface RadiusReplicationStatusDecorator {

    /**
     * Key under which an implementation is fetched, following the BEAN_NAME pattern of the other
     * administration interfaces here.
     */
    public static final String BEAN_NAME = "RadiusReplicationStatusDecorator";

    public SBRRadiusServer decorateReplicationStatus( GUID securityDomainId,
                                                             RadiusServerHBM RadiusServer,
                                                             SBRRadiusServer sbrServer,
                                                             RadiusServerListDTO amServerList )
                                                                throws InvalidArgumentException,
                                                                InsufficientPrivilegeException,
                                                                DataNotFoundException,
                                                                RadiusReplicationDataAccessException;
}
