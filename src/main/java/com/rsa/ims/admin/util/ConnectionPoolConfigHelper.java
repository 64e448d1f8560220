package com.rsa.ims.admin.util;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConnectionPoolConfig;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.connectionpool.manager.ConnectionManager;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.SlotAlreadyInUseException;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;

import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.dynamic.DynamicObject;

/**
 * Helper class providing convenience methods for handling connection pool
 * configuration for LDAP and NIS slots.
 */
final public class ConnectionPoolConfigHelper {
    /**
     * These fields are set through the setters. configureIdentitySourceToUseSlot uses its
     * slotAdmin parameter, while releaseLdapSlot uses the slotAdmin field.
     */
    private ConfigurationService configService;
    private SlotAdministration slotAdmin;
    private ConnectionManager connectionManager;

    public void setConfigService(ConfigurationService reference) {
        configService = reference;
    }

    public void setConnectionManager(ConnectionManager reference) {
        connectionManager = reference;
    }

    public void setSlotAdmin(SlotAdministration reference) {
        slotAdmin = reference;
    }

    /**
     * Sets up connection pool configuration for the identity source on the
     * given slot, using the connection information of the command-layer
     * identity source.
     */
    public void configureIdentitySourceToUseSlot(SlotAdministration slotAdmin,
                                                 String slotName,
                                                 IdentitySourceDTO cmdIdentitySource,
                                                 IdentitySource bizIdentitySource)
            throws UnexpectedDataStoreException,
                   InvalidConfigurationException,
                   DataNotFoundException,
                   InsufficientPrivilegeException,
                   SlotAlreadyInUseException
    {
        // Forwards the DTO's connection infos to the overload, which throws if they are null.
        ConnectionInfoDTO[] connectionInfo = cmdIdentitySource.getConnectionInfos();
        configureIdentitySourceToUseSlot(slotAdmin, slotName, bizIdentitySource,
                                         connectionInfo);
    }

    /**
     * Locks the slot, creates the user, group and bind pool configurations
     * for it and registers them with the connection manager configuration.
     */
    public void configureIdentitySourceToUseSlot(SlotAdministration slotAdmin,
                                                 String slotName,
                                                 IdentitySource bizIdentitySource,
                                                 ConnectionInfoDTO[] connectionInfo)
            throws UnexpectedDataStoreException,
                   InvalidConfigurationException,
                   DataNotFoundException,
                   InsufficientPrivilegeException,
                   SlotAlreadyInUseException
    {
        // Cause slot to remain in use, protected from auto unlocking.
        slotAdmin.markLocked(slotName);

        // User, group and bind pools are all created on the same slot, which was locked just
        // above.
        ConnectionPoolConfig userPool = slotAdmin
                .createConnectionPoolConfig(slotName,
                        SlotAdministration.ConnectionPoolPurpose.FOR_USER);
        ConnectionPoolConfig groupPool = slotAdmin
                .createConnectionPoolConfig(slotName,
                        SlotAdministration.ConnectionPoolPurpose.FOR_GROUP);
        ConnectionPoolConfig bindPool = slotAdmin
                .createConnectionPoolConfig(slotName,
                        SlotAdministration.ConnectionPoolPurpose.FOR_BIND);

        boolean isReadOnly = bizIdentitySource.isReadOnly();
        // Pools are read-write exactly when the identity source is not read-only.
        userPool.setReadWrite(!isReadOnly);
        groupPool.setReadWrite(!isReadOnly);
        bindPool.setReadWrite(!isReadOnly);

        // One pool type, taken from the connection URLs, is shared by all three pools.
        ConnectionPoolConfig.PoolType type = getPoolType(connectionInfo);
        userPool.setPoolType(type);
        groupPool.setPoolType(type);
        bindPool.setPoolType(type);

        // Pool names are stored on the identity source so that deleteSlotUsedByIdentitySource can
        // find and remove them later.
        bizIdentitySource.setUserPoolName(userPool.getPoolName());
        bizIdentitySource.setGroupPoolName(groupPool.getPoolName());
        bizIdentitySource.setBindPoolName(bindPool.getPoolName());

        // This runs last, so the connection manager configuration is written only after the pools
        // and identity source are set up.
        configureConnectionManager(userPool, groupPool, bindPool,
                hasSecondaryUrl(connectionInfo));
    }

    /**
     * Returns the pool type that will be used with this collection
     * of connections.
     * 1. The first URL specifying LDAP(S) or NIS decides the type
     * 2. If none of the URLs specify LDAP/NIS, then the protocol is JDBC
     */
    private ConnectionPoolConfig.PoolType getPoolType(ConnectionInfoDTO[] connectionInfo)
    {
        // Only primary URLs are checked, in array order. For example, {"jdbc:...", "nis:...",
        // "ldap:..."} gives NIS. An empty array gives JDBC.
        for (ConnectionInfoDTO info : connectionInfo) {
            String url = info.getPrimaryLdapUrl();
            // Matching is case-sensitive, so "LDAP:" does not count as LDAP.
            if (url.startsWith("ldap:") || 
                url.startsWith("ldaps:")) {
                return ConnectionPoolConfig.PoolType.LDAP;
            } else if (url.startsWith("nis:")) {
                return ConnectionPoolConfig.PoolType.NIS;
            }
        }

        // If we are here, none of the connections involved LDAP or NIS
        return ConnectionPoolConfig.PoolType.JDBC;
    }

    /**
     * Returns true if any of the connection info data set's secondary LDAP
     * URL setting is not blank.
     */
    private boolean hasSecondaryUrl(ConnectionInfoDTO[] connectionInfo) {
        // Every entry is checked, not only the first one, so a single secondary URL turns the
        // secondary pools on for all three pools.
        for (ConnectionInfoDTO info : connectionInfo) {
            // Blank means null, empty or whitespace only.
            if (! StringUtils.isBlank(info.getSecondaryLdapUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Refreshes the connection manager so that its pools use the latest
     * configuration, if it supports refreshing.
     */
    public void refreshConnectionManager() throws InvalidArgumentException
    {
        try {
            // A connection manager that is not a DynamicObject is left as it is.
            if (connectionManager instanceof DynamicObject) {
                ((DynamicObject) connectionManager).refresh();
            }
        }
        catch( Exception ex )
        {
        	// Any refresh failure, whether checked or not, is rethrown as an invalid argument with
        	// this message key.
        	throw new InvalidArgumentException(ex.getMessage(), "IDENTITY_SOURCE_POOL_RAR_CONFIG_ERROR");
        }
    }
    
    /**
     * Updates the Connection Manager (RAR) configuration, to use
     * the new pool configurations.
     */
    private void configureConnectionManager(
        ConnectionPoolConfig userPool,
        ConnectionPoolConfig groupPool,
        ConnectionPoolConfig bindPool,
        boolean hasSecondaryUrl) 
        throws InsufficientPrivilegeException, UnexpectedDataStoreException
    {
        try {
            // The names list is read from this snapshot, which is taken before the new metadata is
            // installed.
            Map<String, Object> serverProps = 
                configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), "ims.connection.manager");
            
            // The three maps are merged; keys do not collide because each is prefixed with its own
            // pool name.
            Map<String, Object> poolConfig = directoryConfig(userPool, hasSecondaryUrl);
            poolConfig.putAll(directoryConfig(groupPool, hasSecondaryUrl));
            poolConfig.putAll(directoryConfig(bindPool, hasSecondaryUrl));
            // The metadata is installed before the names list is written, so if installing throws,
            // the names list stays unchanged.
            configService.installMetadata(IMSGUID.DEPLOYMENT_ID.getId(), poolConfig);
            
            Map<String, Object> pools = new HashMap<String,Object>();
            String configName = "ims.connection.manager.directory.connection_pool.names";
            String poolNames = (String)serverProps.get( configName );
            // The new names are appended to the ';'-separated list. For example, "a" becomes
            // "a;u;g;b". Existing entries are not checked for duplicates.
            if( null == poolNames ) poolNames = userPool.getPoolName()+";"+groupPool.getPoolName()+";"+bindPool.getPoolName();
            else poolNames = poolNames+";"+userPool.getPoolName()+";"+groupPool.getPoolName()+";"+bindPool.getPoolName();
            pools.put( configName , poolNames );
            // Only the names key is written here, not the whole serverProps map.
            configService.setConfiguration( IMSGUID.DEPLOYMENT_ID.getId(), pools );
        }
        catch (DataNotFoundException e){
            // The store exceptions are wrapped as UnexpectedDataStoreException, while
            // InsufficientPrivilegeException passes through unchanged.
            throw new UnexpectedDataStoreException(e);
        }
        catch (InvalidConfigurationException ice ) {
            throw new UnexpectedDataStoreException( ice );
        }
        catch(DuplicateDataException e){
            throw new UnexpectedDataStoreException(e);
        }
    }
    
    private Map<String,Object> directoryConfig( 
        ConnectionPoolConfig pc, 
        boolean isUsingSecondaryPool )
    {
        // Pool names are lower-cased in the metadata keys but kept in their original case in the
        // names list.
        String poolName = pc.getPoolName().toLowerCase();
        // Five values with four keys each give 20 entries per pool.
        Map<String,Object> config = new HashMap<String,Object>();
        appendConfigEntry( config, poolName, ".primary_jndi_name", pc.getPrimaryJndiName() );
        appendConfigEntry( config, poolName, ".secondary_jndi_name", pc.getSecondaryJndiName() );
        // The same secondary flag is written for all three pools.
        appendConfigEntry( config, poolName, ".is_using_secondary_pool", String.valueOf(isUsingSecondaryPool) );
        appendConfigEntry( config, poolName, ".read_write", String.valueOf(pc.isReadWrite()) );
        appendConfigEntry( config, poolName, ".type", pc.getPoolType().name() );
        return config;
    }

    private void appendConfigEntry( Map<String,Object> config, String poolName, String valueName, String value )
    {
        // For example, a pool named "UserPool" and ".type" give
        // "ims.connection.manager.directory.connection_pool.userpool.type.default_value".
        String property = "ims.connection.manager.directory.connection_pool"+"."+poolName+valueName;
        config.put( property+".default_value", value );
        // Every entry is typed 503, the same as the other entries written here.
        config.put( property+".type", new Integer(503) );
        // The sensitive and multi_value flags are stored as the strings "false", not as booleans.
        config.put( property+".sensitive", "false" );
        config.put( property+".multi_value", "false" );
    }
    /**
     * Called in the second phase of deleting an identity source.
     * Delete the connection pools, & delete slot data from db.
     * Does nothing for the slot when there is no ldap slot.
     */
    public void deleteSlotUsedByIdentitySource(IdentitySource bizIdentitySource)
            throws InvalidConfigurationException,
                   InsufficientPrivilegeException,
                   DataNotFoundException,
                   UnexpectedDataStoreException

    {
        // Make sure that the RAR pools get deleted.
        deleteConnectionPoolConfiguration(bizIdentitySource);

        // Make sure that we delete the slot and configuration if any.
        releaseLdapSlot(bizIdentitySource);
    }

    private void releaseLdapSlot(IdentitySource identitySource)
            throws UnexpectedDataStoreException,
                   InsufficientPrivilegeException,
                   DataNotFoundException,
                   InvalidConfigurationException
    {
        // Extraction from the user pool name alone decides whether a slot exists.
        String slotName = slotAdmin.extractSlotName(identitySource.getUserPoolName());

        // No slot name, so this identity source might not be an LDAP one
        if (slotName == null) {
            // Nothing is released here, because the pool configuration has already been handled by
            // the caller.
            return;
        }

        // Some ldap slot exists. Remove the slot info stored in the database.
        slotAdmin.deleteConnectionInfoAndReleaseLockedSlot(slotName);
    }

	/**
	 * This must run before the slot is released. It only changes configuration, and it leaves the
	 * identity source's pool names as they are.
	 */
	private void deleteConnectionPoolConfiguration(IdentitySource identitySource)
            throws InsufficientPrivilegeException,
                   DataNotFoundException,
                   InvalidConfigurationException
    {
    	// The names list is rewritten before each pool's metadata is removed.
    	Map<String,Object> configuration =
            configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), "ims.connection.manager");
    	String poolNames = (String)configuration.get("ims.connection.manager.directory.connection_pool.names");
        // Without a names list, no pool metadata is removed either.
        if (poolNames == null) {
            return;
        }

    	// Any of these names may be null. A null name never equals a token, so it removes nothing.
    	String userPoolName = identitySource.getUserPoolName();
    	String groupPoolName = identitySource.getGroupPoolName();
    	String bindPoolName = identitySource.getBindPoolName();

	    removePoolNames( configService, configuration, poolNames, userPoolName, groupPoolName, bindPoolName, identitySource.isNIS() );

    	//Remove the directory configuration of {user|group|bind}PoolName if found
    	if(userPoolName != null && !userPoolName.equals("") && (poolNames.indexOf(userPoolName) >= 0))
    	{
    		// The name is lower-cased to match the keys written by directoryConfig.
    		removeConfig(configuration, userPoolName.toLowerCase());
    	}
    	if(groupPoolName != null && !groupPoolName.equals("") && (poolNames.indexOf(groupPoolName) >= 0))
    	{
    		removeConfig(configuration, groupPoolName.toLowerCase());
    	}
    	if(bindPoolName != null && !bindPoolName.equals("") && (poolNames.indexOf(bindPoolName) >= 0))
    	{
    	    removeConfig(configuration, bindPoolName.toLowerCase());
    	}
    }

    /**
     * Removes the RAR pool names from the IMS runtime config.
     */
    private void removePoolNames( ConfigurationService configService, Map<String,Object> configuration, String poolNames, String userPoolName, String groupPoolName, String bindPoolName, boolean isNIS )
        throws InsufficientPrivilegeException, InvalidConfigurationException, DataNotFoundException, UnexpectedDataStoreException
    {
	// Names are kept in order, each followed by ';'. For example, "a;u;g;b" with u, g and b
	// removed gives "a;". Empty tokens are skipped.
	StringTokenizer st = new StringTokenizer( poolNames, ";" );
        // The list is rebuilt from scratch, and a ';' follows every kept name.
        StringBuffer newPoolNames = new StringBuffer();
        while( st.hasMoreTokens() )
        {
	    String name = st.nextToken();
	    // Tokens must match exactly, so removing "u" leaves "u2" in place.
	    if( !( name.equals(userPoolName) || name.equals(groupPoolName) || name.equals(bindPoolName) ) ) newPoolNames.append( name+";" );
        }
	// When every name is removed, an empty string is stored instead of deleting the key.
	configuration.put( "ims.connection.manager.directory.connection_pool.names", newPoolNames.toString() );
        // The whole configuration map is written back, including the updated names list.
        configService.setConfiguration( IMSGUID.DEPLOYMENT_ID.getId(), configuration );
    }

    private void removeConfig( Map<String,Object> configuration, String poolName )
        throws InsufficientPrivilegeException, DataNotFoundException
    {
    	// The metadata is removed before the local map, but only the local map is changed here; it
    	// is not written back afterwards.
    	configService.removeMetadata(IMSGUID.DEPLOYMENT_ID.getId(),
                                     "ims.connection.manager.directory.connection_pool"+"."+poolName );
    	configuration.remove( "ims.connection.manager.directory.connection_pool"+"."+poolName+".primary_jndi_name" );
    	configuration.remove( "ims.connection.manager.directory.connection_pool"+"."+poolName+".secondary_jndi_name" );
    	configuration.remove( "ims.connection.manager.directory.connection_pool"+"."+poolName+".is_using_secondary_pool" );
    	configuration.remove( "ims.connection.manager.directory.connection_pool"+"."+poolName+".read_write" );
    	configuration.remove( "ims.connection.manager.directory.connection_pool"+"."+poolName+".type" );
    }
    /**
     *  Update the readOnly setting on an identity source by having the
     *   RAR update its connection pools.
     */
    public void updateReadOnlySetting(IdentitySource is, boolean isReadOnly)
            throws UnexpectedDataStoreException,
                   InsufficientPrivilegeException
    {
        // Only the read_write values are updated, and the pool names are lower-cased as in the
        // stored keys.
        Map<String, Object> configData = new HashMap<String, Object>();
        addReadWriteConfigValue(configData, is.getUserPoolName(), !isReadOnly);
        addReadWriteConfigValue(configData, is.getGroupPoolName(), !isReadOnly);
        addReadWriteConfigValue(configData, is.getBindPoolName(), !isReadOnly);

        try
        {
            // Only the three read_write keys are written, so the other pool settings stay
            // unchanged.
            configService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), configData);
        }
        catch (InvalidConfigurationException e)
        {
            // The store exceptions are wrapped, while InsufficientPrivilegeException passes
            // through unchanged.
            throw new UnexpectedDataStoreException(e);
        }
        catch (DataNotFoundException e)
        {
            throw new UnexpectedDataStoreException(e);
        }
    }

    private void addReadWriteConfigValue(Map<String, Object> configData, String poolName, boolean isReadWrite)
    {
        // A null pool name produces a key containing "null".
        configData.put("ims.connection.manager.directory.connection_pool" + "."
                       + String.valueOf(poolName).toLowerCase() + ".read_write", String.valueOf(isReadWrite));
    }


    /**
     * Copy the connection pool names from an existing identity source
     * to the identity source being updated.
     */
    public void copyPoolNames(IdentitySource is, IdentitySource existingIs)
    {
        // These are shared references; no new pools are created.
        is.setUserPoolName(existingIs.getUserPoolName());
        // The identity source being updated ends up naming the same pools as the existing one.
        is.setGroupPoolName(existingIs.getGroupPoolName());
        is.setBindPoolName(existingIs.getBindPoolName());
    }

}
