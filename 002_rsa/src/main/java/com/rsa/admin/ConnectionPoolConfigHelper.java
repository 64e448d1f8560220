/*
 * Creates, records and removes the directory connection pools behind an identity source, through
 * static methods only. Setup locks a named slot, obtains user, group and bind pool configs for it,
 * stores their pool names on the identity source, and then writes per-pool metadata and extends a
 * semicolon-separated list of pool names in the "ims.connection.manager" configuration. Teardown
 * reverses this. It first prunes that list and removes the per-pool metadata, and then releases
 * the slot, which it finds from the user pool name. Every configuration read and write goes
 * through the ConfigurationService bean, keyed by the deployment GUID id.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.ConnectionPoolConfig;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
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
* This class help configure the connection pool for an identity source.
*/
final class ConnectionPoolConfigHelper {

	/**
	 * Empty private constructor.
	 * 
	 */
    private ConnectionPoolConfigHelper()
    {
    }

    /**
     * Configure the connection pool for this identity source.
     * 
     * @param slotAdministration the SlotAdministration interface.
     * @param slotName the name of the slot to lock and use.
     * @param identitySourceDTO the identity source settings.
     * @param identitySource the interface to access the identity source data store.
     */
    public static void configureIdentitySourceToUseSlot(SlotAdministration slotAdministration,
    													String slotName,
    													IdentitySourceDTO identitySourceDTO,
    													IdentitySource identitySource) throws UnexpectedDataStoreException,
    			  		   														   			  InvalidArgumentException,
    			  		   														   			  InvalidConfigurationException, 
    			  		   														   			  DataNotFoundException,
    			  		   														   			  InsufficientPrivilegeException,
    			  		   														   			  SlotAlreadyInUseException
    {
        // The slot is locked before any pool config is created from it. If the slot is already
        // taken, SlotAlreadyInUseException leaves this method before any config or name is
        // written.
        slotAdministration.markLocked(slotName);

        // create three connection pool configs
        ConnectionPoolConfig userConfigPool = slotAdministration.createConnectionPoolConfig(slotName,
        																					 SlotAdministration.ConnectionPoolPurpose.FOR_USER);

        // The group and bind pools use the same slot with a different purpose, so each of the
        // three pools gets its own config and pool name.
        ConnectionPoolConfig groupConfigPool = slotAdministration.createConnectionPoolConfig(slotName,
																							 SlotAdministration.ConnectionPoolPurpose.FOR_GROUP);

        ConnectionPoolConfig bindConfigPool = slotAdministration.createConnectionPoolConfig(slotName,
																							SlotAdministration.ConnectionPoolPurpose.FOR_BIND);

        // adjust settings based on identity source settings
        boolean readOnly = identitySourceDTO.isReadOnly();
        // All three pools share one flag, the inverse of the read-only setting. For example, a
        // read-only source gives read_write "false" on each pool. updateReadOnlySetting later
        // rewrites this same flag.
        userConfigPool.setReadWrite(!readOnly);
        groupConfigPool.setReadWrite(!readOnly);
        bindConfigPool.setReadWrite(!readOnly);
        
        // set the pool names for the identity source
    	identitySource.setUserPoolName(userConfigPool.getPoolName());
    	// deleteConnectionPoolConfiguration reads these stored names back, and releaseLdapSlot
    	// derives the slot name from the user pool name, so they must match the names written to
    	// configuration.
    	identitySource.setGroupPoolName(groupConfigPool.getPoolName());
    	identitySource.setBindPoolName(bindConfigPool.getPoolName());

        // configure the connection manager
        configureConnectionManager(userConfigPool, groupConfigPool, bindConfigPool,
        						   hasSecondaryUrl(identitySourceDTO));
    }

    /**
     * Returns true as soon as any connection info has a secondary LDAP URL that is not null, empty
     * or whitespace. With no entries, or only blank ones, it returns false. The single result is
     * applied to all three pools.
     */
    private static boolean hasSecondaryUrl(IdentitySourceDTO identitySourceDTO) {
		ConnectionInfoDTO[] connectionInfoDTOs = identitySourceDTO.getConnectionInfos();
		for (int i=0;i<connectionInfoDTOs.length;i++) {
			
			ConnectionInfoDTO cInfo = connectionInfoDTOs[i];
			if (!StringUtils.isBlank(cInfo.getSecondaryLdapUrl())) {
				return true;
			}
		}
		return false;
	}

    /**
     * Refreshes the Connection Manager so that configuration updates take effect.
     * 
     * @throws InvalidArgumentException
     */
    public static void refreshConnectionManager() throws InvalidArgumentException
    {
    	// The bean is looked up by name on each call rather than held in a field.
    	ConnectionManager connectionManager = (ConnectionManager) ComponentUtils
				.getBean("ConnectionManager");

    	try
    	{
    		// The refresh happens only when the bean is a Spring DynamicObject; otherwise the call
    		// does nothing. Any exception from the refresh becomes an InvalidArgumentException
    		// with code IDENTITY_SOURCE_POOL_RAR_CONFIG_ERROR, and only its message is kept.
    		if(connectionManager instanceof DynamicObject)
    		{
    			((DynamicObject) connectionManager).refresh();
    		}
    	}
    	catch(Exception e)
    	{
    		throw new InvalidArgumentException(e.getMessage(), "IDENTITY_SOURCE_POOL_RAR_CONFIG_ERROR");
    	}

    }

    /**
     * Configure the connection pool and connection pool manager.
     * 
     * @param userConfigPool the user connection pool config.
     * @param groupConfigPool the group connection pool config.
     * @param bindConfigPool the bind connection pool config.
     */
    private static void configureConnectionManager(
    					ConnectionPoolConfig userConfigPool,
    					ConnectionPoolConfig groupConfigPool,
    					ConnectionPoolConfig bindConfigPool,
    					boolean hasSecondaryUrl)
    throws InsufficientPrivilegeException, UnexpectedDataStoreException
    {

        // DataNotFoundException, InvalidConfigurationException and DuplicateDataException are
        // wrapped in UnexpectedDataStoreException. InsufficientPrivilegeException passes through
        // unchanged.
        try {
	        // get configuration service
	        ConfigurationService configSvc = (ConfigurationService)ComponentUtils.getBean(
	        					"ConfigurationService");

	        // The same deployment id is used for every read and write in this class, so all pools
	        // share one configuration.
	        String configId = IMSGUID.DEPLOYMENT_ID.getId();

	        // The current values are read before any metadata is installed, so that the existing
	        // pool-name list can be extended rather than replaced.
	        Map configMetadata = configSvc.getConfiguration(configId, "ims.connection.manager");

	        //
	        // install connection pool metadata
	        //

	        // build configuration metadata for each connection pool
    		Map configList = directoryConfig(userConfigPool, hasSecondaryUrl);
    		// The merged map holds sixteen entries per pool (four settings of four attributes
    		// each). Keys from different pools do not clash as long as their lowercased names
    		// differ.
    		configList.putAll(directoryConfig(groupConfigPool, hasSecondaryUrl));
    		configList.putAll(directoryConfig(bindConfigPool, hasSecondaryUrl));
    		configSvc.installMetadata(configId, configList);

	        //
	        // set connection pool name list value
	        //

	        // get named configuration value for connection pool names
	        Map configMap = new HashMap();
	        // The value is a semicolon-separated string of pool names, and the same key is pruned
	        // by removePoolNames.
	        String connectionPoolNames = (String)configMetadata.get(
	        				"ims.connection.manager.directory.connection_pool.names");


    		// With no list yet, the three names start a new one, "U;G;B". An existing "A" becomes
    		// "A;U;G;B". An existing value that ends in ";" gives an empty segment, which the
    		// StringTokenizer in removePoolNames skips.
    		if(null == connectionPoolNames)
    		{
                connectionPoolNames = userConfigPool.getPoolName() + ";" +
		                			  groupConfigPool.getPoolName() + ";" +
		                			  bindConfigPool.getPoolName();
    		}
    		else
    		{
	        	connectionPoolNames += ";" + userConfigPool.getPoolName();
	        	connectionPoolNames += ";" + groupConfigPool.getPoolName();
	        	connectionPoolNames += ";" + bindConfigPool.getPoolName();
    		}

	        // Only the names list is written here; the per-pool settings were already installed as
	        // metadata.
	        configMap.put("ims.connection.manager.directory.connection_pool.names",
	        				connectionPoolNames);
	        configSvc.setConfiguration(configId, configMap);
        }
        catch(DataNotFoundException e)
        {
    		throw new UnexpectedDataStoreException(e);
        }
        catch(InvalidConfigurationException e)
        {
    		throw new UnexpectedDataStoreException(e);
        }
        catch(DuplicateDataException e)
        {
    		throw new UnexpectedDataStoreException(e);
        }
    }

	/**
	 * Builds the metadata for one pool under its lowercased name. removeConfig and
	 * addReadWriteConfigValue lowercase the name the same way, so all three address the same keys.
	 */
	private static Map<String, Object> directoryConfig(
			ConnectionPoolConfig poolConfig, boolean hasSecondaryUrl)
	{
		final String poolName = poolConfig.getPoolName().toLowerCase();
		final Map<String, Object> configList=new HashMap<String, Object>();
		appendConfigEntry(configList, poolName, ".primary_jndi_name",poolConfig.getPrimaryJndiName());
		appendConfigEntry(configList, poolName, ".secondary_jndi_name",poolConfig.getSecondaryJndiName());
		// The boolean values are stored as the strings "true" or "false".
		appendConfigEntry(configList, poolName, ".is_using_secondary_pool", String.valueOf(hasSecondaryUrl));
		appendConfigEntry(configList, poolName, ".read_write",String.valueOf(poolConfig.isReadWrite()));
		return configList;
	}

	private static void appendConfigEntry(final Map<String, Object> configList,
			final String poolName, final String keySuffix, final String value)
	{
		// With pool "p1" and suffix ".read_write", the base key is
		// "ims.connection.manager.directory.connection_pool.p1.read_write". Each setting then gets
		// four entries under it: default_value, type, sensitive "false" and multi_value "false".
		final String key = "ims.connection.manager.directory.connection_pool." + poolName + keySuffix;
		configList.put(key+".default_value", value);
		configList.put(key+".type", 
				new Integer(503));
		configList.put(key+".sensitive","false");
		configList.put(key+".multi_value","false");
	}

    /**
     * Delete the slot and connection pool configuration used by an identity source.
     * 
     * @param identitySource the interface to access the identity source data store.
     */
    public static void deleteSlotUsedByIdentitySource(IdentitySource identitySource)
    throws InvalidConfigurationException, InsufficientPrivilegeException,
    	   DataNotFoundException, UnexpectedDataStoreException,
           GUID.UnknownGUIDTypeException, InvalidArgumentException
    {
        // The configuration is removed first, while the pool names are still set. If that step
        // throws, the slot is not released.
        deleteConnectionPoolConfiguration(identitySource);
        releaseLdapSlot(identitySource);
    }

    private static void releaseLdapSlot(IdentitySource identitySource)
    throws UnexpectedDataStoreException, InsufficientPrivilegeException,
    	   DataNotFoundException, InvalidConfigurationException
    {
        SlotAdministration slotAdministration = (SlotAdministration)ComponentUtils.getBean(
		"SlotAdministration");

       	// Only the user pool name is used to locate the slot; the group and bind names play no
       	// part here.
       	String slotName = slotAdministration.extractSlotName(identitySource.getUserPoolName());

       	// no slot found for this identity source, so there's nothing to do
        if(null == slotName)
        {
        	return;
        }

       	// drop the connection info and unlock
        slotAdministration.deleteConnectionInfoAndReleaseLockedSlot(slotName);
    }

    private static void deleteConnectionPoolConfiguration(IdentitySource identitySource)
    throws InsufficientPrivilegeException,
           DataNotFoundException, InvalidConfigurationException
    {
        // get configuration service
        ConfigurationService configSvc = (ConfigurationService)ComponentUtils.getBean(
        				"ConfigurationService");

        String configId = IMSGUID.DEPLOYMENT_ID.getId();

        Map configMetadata = configSvc.getConfiguration(configId, "ims.connection.manager");
        // get named configuration value for connection pool names
        String connectionPoolNames = (String)configMetadata.get(
        													  "ims.connection.manager.directory.connection_pool.names");

        // When no list exists, this returns before any pool metadata is touched.
        if(null == connectionPoolNames)
        {
        	return;
        }

        String userPoolName = identitySource.getUserPoolName();
        String groupPoolName = identitySource.getGroupPoolName();
        String bindPoolName = identitySource.getBindPoolName();

        // The pruned list is written before the per-pool metadata is removed. The checks below
        // still use the original, unpruned string.
        removePoolNames(configSvc,configMetadata, connectionPoolNames,
        				userPoolName, groupPoolName, bindPoolName);

		// Metadata is removed only for a name that is non-null, non-empty and found in the
		// original list. indexOf is a substring search, not a token match.
		if((userPoolName != null) && !userPoolName.equals("")  && connectionPoolNames.indexOf(userPoolName)>=0)
		{
            // The name is lowercased to match the keys built by directoryConfig.
            removeConfig(configMetadata, userPoolName.toLowerCase());
		}
		if((groupPoolName != null) && !groupPoolName.equals("") && connectionPoolNames.indexOf(groupPoolName)>=0)
		{
            removeConfig(configMetadata, groupPoolName.toLowerCase());
		}
		if((bindPoolName != null) && !bindPoolName.equals("") && connectionPoolNames.indexOf(bindPoolName)>=0)
		{
			removeConfig(configMetadata, bindPoolName.toLowerCase());
		}
    }

    /**
     * Compares each token exactly, including case. Each kept token is followed by ";". For
     * example, "A;U;G;B" with U, G and B removed becomes "A;". If every token is removed, the
     * result is an empty string.
     */
    private static void removePoolNames(ConfigurationService configSvc, Map<String, Object> configMetadata,
    									String connectionPoolNames, String userPoolName, String groupPoolName,
    									String bindPoolName)
    throws InsufficientPrivilegeException, InvalidConfigurationException,
    	   DataNotFoundException, UnexpectedDataStoreException
    {
        StringTokenizer st = new StringTokenizer(connectionPoolNames, ";");
        StringBuffer newCPList = new StringBuffer();
        while (st.hasMoreTokens()) {
            String connectionPoolGUID = st.nextToken();
            if(!connectionPoolGUID.equals(userPoolName) &&
               !connectionPoolGUID.equals(groupPoolName) &&
               !connectionPoolGUID.equals(bindPoolName) )
            {
            	newCPList.append(connectionPoolGUID + ";");
            }
        }
        
        // The pruned list is put into the map that was read earlier, so the write also carries
        // every other value read for "ims.connection.manager".
        configMetadata.put("ims.connection.manager.directory.connection_pool.names", newCPList.toString());
        configSvc.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), configMetadata);
    }

    /**
     * Removes the metadata under the pool-level prefix, then drops the four setting keys from the
     * map passed in.
     */
    private static void removeConfig(Map configMetadata, String lowercasePoolName)
    throws InsufficientPrivilegeException, DataNotFoundException
    {
        // delete configuration for connection pool properties
        ConfigurationService configSvc = (ConfigurationService)ComponentUtils.getBean(
		                    "ConfigurationService");

        // The prefix ends at the lowercased pool name, with no setting suffix.
        configSvc.removeMetadata(IMSGUID.DEPLOYMENT_ID.getId(),
	        	"ims.connection.manager.directory.connection_pool." + lowercasePoolName);
	        
        configMetadata.remove("ims.connection.manager.directory.connection_pool." +
                lowercasePoolName+".primary_jndi_name");
        
        configMetadata.remove("ims.connection.manager.directory.connection_pool." +
                lowercasePoolName+".secondary_jndi_name");
        
        configMetadata.remove("ims.connection.manager.directory.connection_pool." +
                lowercasePoolName+".is_using_secondary_pool");
        
        configMetadata.remove("ims.connection.manager.directory.connection_pool." +
                lowercasePoolName+".read_write");
    }

    /**
     * Update the identity source's read-only status.
     * 
     * @param identitySource the interface to access the identity source data store.
     * @param readOnly whether the identity source is to be read-only or not.
     */
    public static void updateReadOnlySetting(IdentitySource identitySource, boolean readOnly)
    throws UnexpectedDataStoreException, InsufficientPrivilegeException
    {
    	// Only the read_write value of each pool is written; the JNDI names and the secondary flag
    	// are left unchanged.
    	Map properties = new HashMap();
    	// The flag is inverted: readOnly true stores "false" for each of the three pools.
    	addReadWriteConfigValue(properties, identitySource.getUserPoolName(), !readOnly);
    	addReadWriteConfigValue(properties, identitySource.getGroupPoolName(), !readOnly);
    	addReadWriteConfigValue(properties, identitySource.getBindPoolName(), !readOnly);
        ConfigurationService configSvc = (ConfigurationService)ComponentUtils.getBean(
				"ConfigurationService");
        // Configuration and not-found errors are wrapped in UnexpectedDataStoreException, while
        // privilege errors pass through.
        try {
	        configSvc.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), properties);
        }
        catch(InvalidConfigurationException e) {
            throw new UnexpectedDataStoreException(e);
        }
        catch(DataNotFoundException e) {
            throw new UnexpectedDataStoreException(e);
        }
    }

    private static void addReadWriteConfigValue(Map<String, Object> properties, String poolName, boolean isReadWrite)
    {
		// The key follows the same lowercased layout that directoryConfig uses for ".read_write".
		properties.put("ims.connection.manager.directory.connection_pool." +
					   String.valueOf(poolName).toLowerCase() + ".read_write", String.valueOf(isReadWrite));

    }

    /**
     * Copy pool names.
     * 
     * @param newIS the identity source receiving the pool names.
     * @param oldIS the identity source the pool names are copied from.
     */
    public static void copyPoolNames(IdentitySource newIS, IdentitySource oldIS)
    {
    	// Only the three names are copied; no slot, pool or configuration entry is created or
    	// changed.
    	newIS.setUserPoolName(oldIS.getUserPoolName());
    	newIS.setGroupPoolName(oldIS.getGroupPoolName());
    	newIS.setBindPoolName(oldIS.getBindPoolName());
    }
}
