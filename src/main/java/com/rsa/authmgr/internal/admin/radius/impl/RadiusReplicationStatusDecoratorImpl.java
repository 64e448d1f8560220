package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.admin.radius.data.RadiusReplicationStatus;
import com.rsa.authmgr.admin.radius.data.RadiusServerListDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusReplicationStatusDecorator;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.impl.exception.RadiusReplicationDataAccessException;
import com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Class RadiusReplicationStatusDecoratorImpl.
 */
public class RadiusReplicationStatusDecoratorImpl implements RadiusReplicationStatusDecorator 
{
    
    /** The Constant MORE_THAN_ONE_RADIUS_SERVER. */
    private static final int MORE_THAN_ONE_RADIUS_SERVER = 1;
    
    /** The Constant PATTERN_TO_MATCH_PRIMARY_QUALIFIER. */
    private static final Pattern PATTERN_TO_MATCH_PRIMARY_QUALIFIER = Pattern.compile("^Primary:(.*)");     
    
    /** The Constant PATTERN_TO_MATCH_REPLICA_QUALIFIER. */
    private static final Pattern PATTERN_TO_MATCH_REPLICA_QUALIFIER = Pattern.compile("^Replica:(.*)");
    
    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.radius.RadiusReplicationStatusDecorator#decorateReplicationStatus(com.rsa.common.GUID, com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM, com.rsa.authmgr.internal.radius.jaxb.server.SBRRadiusServer, com.rsa.authmgr.admin.radius.data.RadiusServerListDTO)
     */
    @Override
    public SBRRadiusServer decorateReplicationStatus(GUID realm, RadiusServerHBM server, SBRRadiusServer sbrRadiusServer, RadiusServerListDTO fullRadiusServer) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, RadiusReplicationDataAccessException 
    {
        // Only PRIMARY and REPLICA are handled; any other replica type is rejected with
        // InvalidConfigurationException, which is unchecked here since it is not in the throws
        // clause.
        switch(server.getReplicaType())
        {
        case PRIMARY:
            return decoratePrimaryReplicationStatus(realm, server, sbrRadiusServer, fullRadiusServer);
            
        case REPLICA:
            return decorateReplicaReplicationStatus(server, sbrRadiusServer, fullRadiusServer);
            
        default:
            throw new InvalidConfigurationException("Invalid RADIUS server type", "INVALID_RADIUS_SERVER_TYPE", new Object[] {server});            
        }
    }
    
    /**
     * Decorate primary replication status.
     *
     * @param realm the realm
     * @param server the server
     * @param sbrRadiusServer the sbr radius server
     * @param fullRadiusServer the full radius server
     * @return the SBR radius server
     * @throws InvalidArgumentException the invalid argument exception
     */
    private SBRRadiusServer decoratePrimaryReplicationStatus(GUID realm, RadiusServerHBM server, SBRRadiusServer sbrRadiusServer, RadiusServerListDTO fullRadiusServer) throws InvalidArgumentException
    {
        // A single configured server counts as primary-only, where a pending MODIFIED status still
        // shows as OKAY because there is no replica to fall behind.
        if(!isReplicatedRadiusDeployment(realm))
        {
            decorateReplicationStatusForPrimaryOnlySystem(sbrRadiusServer, fullRadiusServer);
        }   
        else if(RadiusReplicationStatus.UP_TO_DATE.matchStatus(sbrRadiusServer.getStatus()))
        {
            sbrRadiusServer.setStatus(RadiusReplicationStatus.OKAY.decoratedStatus());
        }
        else if(RadiusReplicationStatus.MODIFIED.matchStatus(sbrRadiusServer.getStatus()))
        {
            sbrRadiusServer.setStatus(RadiusReplicationStatus.MODIFIED.decoratedStatus());
        }
        else if(RadiusReplicationStatus.IN_PROGRESS.matchStatus(sbrRadiusServer.getStatus()))
        {
            sbrRadiusServer.setStatus(RadiusReplicationStatus.IN_PROGRESS.decoratedStatus());
        }
        else if(RadiusReplicationStatus.NOT_ENABLED.matchStatus(sbrRadiusServer.getStatus()))
        {
            sbrRadiusServer.setStatus(RadiusReplicationStatus.NOT_ENABLED.decoratedStatus());
        }
        else
        {
            // Any status not recognised above is treated as an error and flags the whole server
            // list, so the UI can report that something is wrong.
            fullRadiusServer.setErrorDetected(true);
            // The "Primary:" prefix is removed so only the error text is shown; a message without
            // that prefix is passed through unchanged.
            sbrRadiusServer.setStatus(extractErrorStatus(sbrRadiusServer.getStatus(), PATTERN_TO_MATCH_PRIMARY_QUALIFIER));
        }
        
        return sbrRadiusServer;
    }
    
    /**
     * Decorate replication status for primary only system.
     *
     * @param sbrRadiusServer the sbr radius server
     * @param fullRadiusServer the full radius server
     */
    private void decorateReplicationStatusForPrimaryOnlySystem(SBRRadiusServer sbrRadiusServer, RadiusServerListDTO fullRadiusServer)
    {
        // Unlike the replicated case, IN_PROGRESS is not listed here, so on a primary-only system
        // it falls through to the error branch.
        if(RadiusReplicationStatus.UP_TO_DATE.matchStatus(sbrRadiusServer.getStatus()))
        {
            sbrRadiusServer.setStatus(RadiusReplicationStatus.OKAY.decoratedStatus());
        }
        else if(RadiusReplicationStatus.MODIFIED.matchStatus(sbrRadiusServer.getStatus()))
        {
            // With no replicas, unpublished changes are harmless, so MODIFIED is reported as OKAY
            // rather than MODIFIED.
            sbrRadiusServer.setStatus(RadiusReplicationStatus.OKAY.decoratedStatus());
        }
        else if(RadiusReplicationStatus.NOT_ENABLED.matchStatus(sbrRadiusServer.getStatus()))
        {
            sbrRadiusServer.setStatus(RadiusReplicationStatus.NOT_ENABLED.decoratedStatus());
        }
        else
        {
            fullRadiusServer.setErrorDetected(true);
            sbrRadiusServer.setStatus(extractErrorStatus(sbrRadiusServer.getStatus(), PATTERN_TO_MATCH_PRIMARY_QUALIFIER));
        }
    }
    
    /**
     * Checks if is replicated radius deployment.
     *
     * @param realm the realm
     * @return true, if is replicated radius deployment
     * @throws InvalidArgumentException the invalid argument exception
     */
    private boolean isReplicatedRadiusDeployment(GUID realm) throws InvalidArgumentException
    {
        // Every server returned for the realm is counted, the primary included; two or more means
        // replication is in use.
        Collection<RadiusServerHBM> radiusServers = serverAccess.search(realm);
        
        // The constant's value is 1, so "more than one server" means size > 1, for example 2
        // servers gives true and 1 gives false.
        return radiusServers.size() > MORE_THAN_ONE_RADIUS_SERVER;
    }
    
    /**
     * Decorate replica replication status.
     *
     * @param server the server
     * @param sbrReplicaServer the sbr replica server
     * @param fullRadiusServer the full radius server
     * @return the SBR radius server
     * @throws InvalidConfigurationException the invalid configuration exception
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     * @throws DataNotFoundException the data not found exception
     */
    private SBRRadiusServer decorateReplicaReplicationStatus(RadiusServerHBM server, SBRRadiusServer sbrReplicaServer, RadiusServerListDTO fullRadiusServer) throws InvalidConfigurationException, InsufficientPrivilegeException, DataNotFoundException, RadiusReplicationDataAccessException 
    {
        // A replica's own UP_TO_DATE is not taken at face value; it is checked further against the
        // primary before being shown.
        if(RadiusReplicationStatus.NOT_ENABLED.matchStatus(sbrReplicaServer.getStatus()))
        {
            sbrReplicaServer.setStatus(RadiusReplicationStatus.NOT_ENABLED.decoratedStatus());
        }
        else if(RadiusReplicationStatus.IN_PROGRESS.matchStatus(sbrReplicaServer.getStatus()))
        {
            sbrReplicaServer.setStatus(RadiusReplicationStatus.IN_PROGRESS.decoratedStatus());
        }
        else if(RadiusReplicationStatus.OUT_OF_DATE.matchStatus(sbrReplicaServer.getStatus()))
        {
            sbrReplicaServer.setStatus(RadiusReplicationStatus.OUT_OF_DATE.decoratedStatus());
        }
        else if(RadiusReplicationStatus.TRYING_TO_CONNECT.matchStatus(sbrReplicaServer.getStatus()))
        {
            sbrReplicaServer.setStatus(RadiusReplicationStatus.TRYING_TO_CONNECT.decoratedStatus());
        }
        else if(RadiusReplicationStatus.UNPUBLISHED.matchStatus(sbrReplicaServer.getStatus()))
        {
            sbrReplicaServer.setStatus(RadiusReplicationStatus.UNPUBLISHED.decoratedStatus());
        }
        else if(RadiusReplicationStatus.UP_TO_DATE.matchStatus(sbrReplicaServer.getStatus()))
        {   
            // Needs a lookup of the primary, so this branch can throw the data-access and
            // privilege exceptions declared by this method.
            handleUpToDateStatusDecorationForReplica(server, sbrReplicaServer);
        }
        else if(RadiusReplicationStatus.UNREACHABLE.matchStatus(sbrReplicaServer.getStatus()))
        {
            // An unreachable replica is decorated with its known status but still marks the server
            // list as having an error.
            fullRadiusServer.setErrorDetected(true);
            sbrReplicaServer.setStatus(RadiusReplicationStatus.UNREACHABLE.decoratedStatus());
        }
        else
        {
            fullRadiusServer.setErrorDetected(true);
            // Unknown replica statuses have the "Replica:" prefix removed; text without that
            // prefix is shown unchanged.
            sbrReplicaServer.setStatus(extractErrorStatus(sbrReplicaServer.getStatus(), PATTERN_TO_MATCH_REPLICA_QUALIFIER));
        }
        
        return sbrReplicaServer;
    }
    
    /**
     * Handle up to date status decoration for replica.
     *
     * @param server the server
     * @param sbrReplicaServer the sbr replica server
     * @throws InvalidConfigurationException the invalid configuration exception
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     * @throws DataNotFoundException the data not found exception
     */
    private void handleUpToDateStatusDecorationForReplica(RadiusServerHBM server, SBRRadiusServer sbrReplicaServer) throws InvalidConfigurationException, RadiusReplicationDataAccessException, InsufficientPrivilegeException, DataNotFoundException 
    {
        SBRRadiusServer sbrPrimaryServer = getSBRPrimaryAttachedToThisReplica(server);
        
        // If the primary has unpublished changes, the replica is out of date whatever its stamp
        // says, so the stamp comparison is skipped.
        if(RadiusReplicationStatus.MODIFIED.matchStatus(sbrPrimaryServer.getStatus()))
        {
            sbrReplicaServer.setStatus(RadiusReplicationStatus.OUT_OF_DATE.decoratedStatus());
        }
        else
        {
            updateReplicationStatusByComparingReplicationPackageTimeStamp(sbrReplicaServer, sbrPrimaryServer);
        }
    }
    
    /**
     * Gets the sBR primary attached to this replica.
     *
     * @param server the server
     * @return the sBR primary attached to this replica
     * @throws InvalidConfigurationException the invalid configuration exception
     * @throws InsufficientPrivilegeException the insufficient privilege exception
     * @throws DataNotFoundException the data not found exception
     */
    private SBRRadiusServer getSBRPrimaryAttachedToThisReplica(RadiusServerHBM server) throws InvalidConfigurationException, RadiusReplicationDataAccessException, InsufficientPrivilegeException, DataNotFoundException 
    {
        RadiusServerHBM primary = getPrimaryRadiusServerAttachedToThisReplica(server);
        // The primary is looked up by host name and security domain, which must match how the
        // server list was fetched.
        SBRRadiusServer sbrPrimaryServer = serverAdmin.lookupSBRRadiusServer(primary.getHost().getName(), primary.getSecurityDomainId());
        
        return sbrPrimaryServer;
    }
    
    /**
     * Update replication status by comparing replication package time stamp.
     *
     * @param sbrReplicaServer the sbr replica server
     * @param sbrPrimaryServer the sbr primary server
     */
    private void updateReplicationStatusByComparingReplicationPackageTimeStamp(SBRRadiusServer sbrReplicaServer, SBRRadiusServer sbrPrimaryServer)
    {
        String primaryTimeStamp = sbrPrimaryServer.getPublicationStamp();
        String replicatTimeStamp = sbrReplicaServer.getCurrentStamp();
        
        // A replica is current only when its current stamp equals the primary's publication stamp
        // exactly; a null replica stamp throws NullPointerException here.
        if(!replicatTimeStamp.equals(primaryTimeStamp))
        {
            sbrReplicaServer.setStatus(RadiusReplicationStatus.OUT_OF_DATE.decoratedStatus());
        }
        else
        {
            sbrReplicaServer.setStatus(RadiusReplicationStatus.UP_TO_DATE.decoratedStatus());
        }
    }
    
    /**
     * Gets the primary radius server attached to this replica.
     *
     * @param server the server
     * @return the primary radius server attached to this replica
     * @throws InvalidConfigurationException the invalid configuration exception
     */
    private RadiusServerHBM getPrimaryRadiusServerAttachedToThisReplica(RadiusServerHBM server)            
            throws InvalidConfigurationException 
    {
        Collection<RadiusServerHBM> primaryServers = serverAccess.getAllPrimaryRadiusServers();
        
        // Exactly one primary must exist; zero or several make it unclear which primary a replica
        // follows, so that is rejected.
        if(primaryServers.size() != 1)
            throw new InvalidConfigurationException("Invalid RADIUS server configuration", "RADIUS_SERVER_NOT_PROPERLY_CONFIGURED", new Object[] {server});
        
        // Collection has no indexed get, so it is copied to an array to take its only element.
        RadiusServerHBM[] srvArray = new RadiusServerHBM[primaryServers.size()];        
        srvArray = primaryServers.toArray(srvArray);
        
        RadiusServerHBM primary = srvArray[0];
        
        return primary;
    }
    
    /**
     * Extract error status.
     *
     * @param origMsg the orig msg
     * @param patternToUse the pattern to use
     * @return the string
     */
    private String extractErrorStatus(String origMsg, Pattern patternToUse)
    {
        // find() with the "^" anchor matches only at the start of the message; group(1) is
        // everything after the colon, with whitespace trimmed.
        Matcher matcher = patternToUse.matcher(origMsg);
        
        return matcher.find() ? matcher.group(1).trim() : origMsg;
    }
    
    /**
     * Sets the server access.
     *
     * @param serverAccess the new server access
     */
    public void setServerAccess(RadiusServerAccess serverAccess) 
    {
        this.serverAccess = serverAccess;
    }
    
    /**
     * Sets the server admin.
     *
     * @param serverAdmin the new server admin
     */
    public void setServerAdmin(RadiusServerAdministration serverAdmin) 
    {
        this.serverAdmin = serverAdmin;
    }
    
    /** The server access. */
    private RadiusServerAccess serverAccess = null;
    
    /** The server admin. */
    private RadiusServerAdministration serverAdmin = null;
}
