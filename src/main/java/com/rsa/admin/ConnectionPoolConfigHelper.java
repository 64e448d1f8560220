/*
 * Ties an identity source to a locked LDAP slot by writing connection pool entries into the
 * deployment's "ims.connection.manager" configuration, and undoes that on delete. On setup,
 * configureIdentitySourceToUseSlot locks the slot and creates user, group and bind pool configs
 * from it. It stores their names on the identity source, installs metadata for each pool and
 * appends the names to the semicolon-separated pool name list. On teardown,
 * deleteSlotUsedByIdentitySource strips those names from the list, removes their metadata and then
 * releases the slot, and both steps read the pool names back from the identity source.
 * updateReadOnlySetting rewrites only the read_write values, and refreshConnectionManager asks the
 * ConnectionManager bean to reload.
 */
package com.rsa.admin;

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
 * Static helpers only; all shared state lives in the configuration service and in the pool name
 * fields of the identity source passed in.
 */
public final class ConnectionPoolConfigHelper {
    /**
     * Private so the class cannot be instantiated.
     */
    private ConnectionPoolConfigHelper() {
    }

    /**
     * Locks the given slot, creates the user, group and bind connection pools from it and plugs them into the
     * identity source and the connection manager configuration.
     * 
     * @param slotAdmin
     * @param slotName
     * @param cmdIdentitySource
     * @param bizIdentitySource
     * 
     * @throws UnexpectedDataStoreException
     * @throws InvalidConfigurationException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws SlotAlreadyInUseException
     */
    public static void configureIdentitySourceToUseSlot(SlotAdministration slotAdmin, String slotName,
            IdentitySourceDTO cmdIdentitySource, IdentitySource bizIdentitySource) throws UnexpectedDataStoreException,
            InvalidConfigurationException, DataNotFoundException, InsufficientPrivilegeException,
            SlotAlreadyInUseException {

        // The slot is locked before any pool config is built from it, so the three pools below
        // come from a slot already reserved for this identity source.
        slotAdmin.markLocked(slotName);

        // set up the connection pool configurations
        ConnectionPoolConfig userPool =
                slotAdmin.createConnectionPoolConfig(slotName, SlotAdministration.ConnectionPoolPurpose.FOR_USER);
        // All three pools come from the same slot and differ only in the purpose passed in.
        ConnectionPoolConfig groupPool =
                slotAdmin.createConnectionPoolConfig(slotName, SlotAdministration.ConnectionPoolPurpose.FOR_GROUP);
        ConnectionPoolConfig bindPool =
                slotAdmin.createConnectionPoolConfig(slotName, SlotAdministration.ConnectionPoolPurpose.FOR_BIND);
        // The read-only flag comes from the command DTO, not from the business identity source.
        boolean isReadOnly = cmdIdentitySource.isReadOnly();

        // read_write is the inverse of read-only for every pool, so a read-only source gets
        // "false" in each pool's read_write entry once directoryConfig writes it.
        userPool.setReadWrite(!isReadOnly);
        groupPool.setReadWrite(!isReadOnly);
        bindPool.setReadWrite(!isReadOnly);

        // plug in the connection pool names in the Identity Source
        bizIdentitySource.setUserPoolName(userPool.getPoolName());
        bizIdentitySource.setGroupPoolName(groupPool.getPoolName());
        bizIdentitySource.setBindPoolName(bindPool.getPoolName());

        // configure main connection manager
        configureConnectionManager(userPool, groupPool, bindPool, hasSecondaryUrl(cmdIdentitySource));
    }

    /**
     * Returns true as soon as any connection info has a secondary URL, and false for an empty
     * list; the single result is applied to all three pools.
     */
    private static boolean hasSecondaryUrl(IdentitySourceDTO cmdIdentitySource) {
        for (ConnectionInfoDTO info : cmdIdentitySource.getConnectionInfos()) {
            // isBlank treats null, empty and whitespace-only URLs alike as absent.
            if (!StringUtils.isBlank(info.getSecondaryLdapUrl())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks up the ConnectionManager bean and refreshes it only if it implements DynamicObject;
     * otherwise nothing happens.
     */
    public static void refreshConnectionManager() throws InvalidArgumentException {
        ConnectionManager cm = (ConnectionManager) ComponentUtils.getBean("ConnectionManager");
        try {
            if (cm instanceof DynamicObject) {
                ((DynamicObject) cm).refresh();
            }
        } catch (Exception ex) {
            // Any failure during refresh is reported as an invalid argument with the pool
            // configuration error key, keeping only the original message.
            throw new InvalidArgumentException(ex.getMessage(), "IDENTITY_SOURCE_POOL_RAR_CONFIG_ERROR");
        }
    }

    /**
     * Makes the given connection pools available to the ConnectionManager.
     * 
     * @param userPool
     * @param groupPool
     * @param bindPool
     * @param hasSecondaryUrl
     * 
     * @throws InsufficientPrivilegeException
     * @throws UnexpectedDataStoreException
     */
    private static void configureConnectionManager(ConnectionPoolConfig userPool, ConnectionPoolConfig groupPool,
            ConnectionPoolConfig bindPool, boolean hasSecondaryUrl) throws InsufficientPrivilegeException,
            UnexpectedDataStoreException {
        // Pool metadata is installed before the name list is updated, so each name added to the
        // list already has its entries defined.
        try {
            // get the current connection manager configuration information
            ConfigurationService configService = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");

            // The current configuration is read only to obtain the existing pool name list.
            Map<String, Object> serverProps =
                    configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), "ims.connection.manager");

            // first add the metadata entries for each pool
            Map<String, Object> poolConfig = directoryConfig(userPool, hasSecondaryUrl);
            // Keys contain each pool's lower-cased name, so merging the three maps overwrites
            // nothing unless two pools share a name.
            poolConfig.putAll(directoryConfig(groupPool, hasSecondaryUrl));
            poolConfig.putAll(directoryConfig(bindPool, hasSecondaryUrl));
            // Installs the metadata for all three pools in one call; with three pools of four
            // properties each, that is 48 keys.
            configService.installMetadata(IMSGUID.DEPLOYMENT_ID.getId(), poolConfig);

            // then append the new pool names to the configured list

            Map<String, Object> pools = new HashMap<String, Object>();
            // Existing list of pool names, separated by semicolons; null when none has been
            // configured yet.
            String poolNames = (String) serverProps.get("ims.connection.manager.directory.connection_pool.names");

            // With no existing list the three names are joined directly, for example "u;g;b".
            if (poolNames == null) {
                poolNames =
                        new StringBuilder(String.valueOf(userPool.getPoolName())).append(";")
                                .append(groupPool.getPoolName()).append(";").append(bindPool.getPoolName()).toString();
            } else {
                // An existing list is extended, for example "a;b" becomes "a;b;u;g;b"; names
                // already present are not checked, so they would appear twice.
                poolNames =
                        new StringBuilder(String.valueOf(poolNames)).append(";").append(userPool.getPoolName())
                                .append(";").append(groupPool.getPoolName()).append(";")
                                .append(bindPool.getPoolName()).toString();
            }

            // The map written back holds only the name list key, so no other connection manager
            // setting is rewritten.
            pools.put("ims.connection.manager.directory.connection_pool.names", poolNames);

            configService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), pools);
        } catch (DataNotFoundException e) {
            // These three failures are wrapped as UnexpectedDataStoreException, while
            // InsufficientPrivilegeException passes through unchanged.
            throw new UnexpectedDataStoreException(e);
        } catch (InvalidConfigurationException ice) {
            throw new UnexpectedDataStoreException(ice);
        } catch (DuplicateDataException e) {
            throw new UnexpectedDataStoreException(e);
        }
    }

    /**
     * Builds the metadata for one pool: four properties, each expanded by appendConfigEntry into
     * four keys, for 16 entries in all.
     */
    private static Map<String, Object> directoryConfig(ConnectionPoolConfig pc, boolean isUsingSecondaryPool) {
        // The pool name must be non-null; it is lower-cased here, and the delete and read-only
        // code lower-case it the same way to find these keys.
        String poolName = pc.getPoolName().toLowerCase();
        Map<String, Object> config = new HashMap<String, Object>();

        appendConfigEntry(config, poolName, ".primary_jndi_name", pc.getPrimaryJndiName());
        appendConfigEntry(config, poolName, ".secondary_jndi_name", pc.getSecondaryJndiName());
        // The secondary pool flag is computed once per identity source, so every pool gets the
        // same value.
        appendConfigEntry(config, poolName, ".is_using_secondary_pool", String.valueOf(isUsingSecondaryPool));
        appendConfigEntry(config, poolName, ".read_write", String.valueOf(pc.isReadWrite()));
        return config;
    }

    /**
     * For pool "p1" and ".read_write" the property becomes
     * "ims.connection.manager.directory.connection_pool.p1.read_write", and four keys are added
     * under it: default_value, type, sensitive and multi_value.
     */
    private static void appendConfigEntry(Map<String, Object> config, String poolName, String valueName, String value) {
        String property =
                new StringBuilder("ims.connection.manager.directory.connection_pool.").append(poolName)
                        .append(valueName).toString();

        // The actual value is stored as the property's default value.
        config.put(new StringBuilder(String.valueOf(property)).append(".default_value").toString(), value);
        // The type is stored as an Integer, while the other three entries are strings.
        config.put(new StringBuilder(String.valueOf(property)).append(".type").toString(), new Integer(503));
        config.put(new StringBuilder(String.valueOf(property)).append(".sensitive").toString(), "false");
        config.put(new StringBuilder(String.valueOf(property)).append(".multi_value").toString(), "false");
    }

    /**
     * Removes the connection pool configuration of the identity source and releases the slot underneath it.
     * 
     * @param bizIdentitySource
     * 
     * @throws InvalidConfigurationException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws UnexpectedDataStoreException
     */
    public static void deleteSlotUsedByIdentitySource(IdentitySource bizIdentitySource)
            throws InvalidConfigurationException, InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException {
        // Unplug the connection pool configurations from the main connection pool
        deleteConnectionPoolConfiguration(bizIdentitySource);
        // Runs after the configuration is removed; neither step clears the pool names on the
        // identity source, and the slot is found from the user pool name.
        releaseLdapSlot(bizIdentitySource);
    }

    /**
     * Unlocks the x_slot and deletes the connection info.
     * 
     * @param identitySource
     * 
     * @throws UnexpectedDataStoreException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidConfigurationException
     */
    private static void releaseLdapSlot(IdentitySource identitySource) throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException, InvalidConfigurationException {
        // Slot administration is looked up here instead of being passed in as it is during setup.
        SlotAdministration slotAdmin = (SlotAdministration) ComponentUtils.getBean("SlotAdministration");

        // The slot name is derived from the user pool name only; the group and bind pool names are
        // not consulted.
        String slotName = slotAdmin.extractSlotName(identitySource.getUserPoolName());

        // A null slot name means the pool name yields no slot, so no lock is released and no
        // connection info is deleted.
        if (slotName == null) {
            // No slot name could be extracted from the pool name, so leave the slot as it is.
            return;
        }

        slotAdmin.deleteConnectionInfoAndReleaseLockedSlot(slotName);
    }

    /**
     * Remove the specified connection pools from the connection manager configuration.
     * 
     * @param identitySource
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidConfigurationException
     */
    private static void deleteConnectionPoolConfiguration(IdentitySource identitySource)
            throws InsufficientPrivilegeException, DataNotFoundException, InvalidConfigurationException {
        // Reads the whole connection manager configuration, because removePoolNames writes this
        // same map back.
        ConfigurationService configService = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");

        Map<String, Object> configuration =
                configService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), "ims.connection.manager");

        String poolNames = (String) configuration.get("ims.connection.manager.directory.connection_pool.names");

        // With no pool name list, nothing is removed, including the per-pool metadata.
        if (poolNames == null) {
            return;
        }

        // remove the identity source's pool names from 'poolNames'
        String userPoolName = identitySource.getUserPoolName();
        String groupPoolName = identitySource.getGroupPoolName();
        String bindPoolName = identitySource.getBindPoolName();

        // The shortened list is saved before the per-pool entries are removed below.
        removePoolNames(configService, configuration, poolNames, userPoolName, groupPoolName, bindPoolName);

        // removes ims.connection.manager.directory.connection_pool.{poolName}....
        if (userPoolName != null && !userPoolName.equals("")) {
            // indexOf is a substring test on the list as it was read before removal, not a match
            // on whole names.
            if (poolNames.indexOf(userPoolName) >= 0) {
                // Lower-cased to match the keys directoryConfig created.
                removeConfig(configuration, userPoolName.toLowerCase());
            }
        }
        if (groupPoolName != null && !groupPoolName.equals("")) {
            if (poolNames.indexOf(groupPoolName) >= 0) {
                removeConfig(configuration, groupPoolName.toLowerCase());
            }
        }
        if (bindPoolName != null && !bindPoolName.equals("")) {
            if (poolNames.indexOf(bindPoolName) >= 0) {
                removeConfig(configuration, bindPoolName.toLowerCase());
            }
        }
    }

    /**
     * Rebuilds the list without the three names, matching whole names exactly and with case. For
     * example, "a;u;g;b" with u, g and b removed becomes "a;". Each kept name is followed by ";",
     * and empty tokens from ";;" are dropped by StringTokenizer.
     */
    private static void removePoolNames(ConfigurationService configService, Map<String, Object> configuration,
            String poolNames, String userPoolName, String groupPoolName, String bindPoolName)
            throws InsufficientPrivilegeException, InvalidConfigurationException, DataNotFoundException,
            UnexpectedDataStoreException {
        StringTokenizer st = new StringTokenizer(poolNames, ";");
        StringBuffer newPoolNames = new StringBuffer();

        while (st.hasMoreTokens()) {
            String name = st.nextToken();

            if (!name.equals(userPoolName) && !name.equals(groupPoolName) && !name.equals(bindPoolName)) {
                newPoolNames.append(new StringBuilder(String.valueOf(name)).append(";").toString());
            }
        }

        // Replaces the list in the full configuration map that was read earlier.
        configuration.put("ims.connection.manager.directory.connection_pool.names", newPoolNames.toString());
        // Writes the full configuration map back, not just the list entry.
        configService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), configuration);
    }

    /**
     * Removes a pool's metadata from the service, then drops its four value keys from the map
     * passed in; the lower-cased name must match the keys directoryConfig created.
     */
    private static void removeConfig(Map<String, Object> configuration, String poolName)
            throws InsufficientPrivilegeException, DataNotFoundException {
        ConfigurationService configService = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");

        // Metadata is removed under the pool's property prefix rather than key by key.
        configService.removeMetadata(IMSGUID.DEPLOYMENT_ID.getId(),
                new StringBuilder("ims.connection.manager.directory.connection_pool.").append(poolName).toString());

        // These removals change only the map object passed in; this method does not save it.
        configuration.remove(new StringBuilder("ims.connection.manager.directory.connection_pool.").append(poolName)
                .append(".primary_jndi_name").toString());
        configuration.remove(new StringBuilder("ims.connection.manager.directory.connection_pool.").append(poolName)
                .append(".secondary_jndi_name").toString());
        configuration.remove(new StringBuilder("ims.connection.manager.directory.connection_pool.").append(poolName)
                .append(".is_using_secondary_pool").toString());
        configuration.remove(new StringBuilder("ims.connection.manager.directory.connection_pool.").append(poolName)
                .append(".read_write").toString());
    }

    /**
     * Writes only the three read_write values, as the inverse of isReadOnly. The pool names are
     * lower-cased as directoryConfig does.
     */
    public static void updateReadOnlySetting(IdentitySource is, boolean isReadOnly) throws UnexpectedDataStoreException,
            InsufficientPrivilegeException {
        // Only the three read_write keys go into this map, so no other pool setting is touched.
        Map<String, Object> configData = new HashMap<String, Object>();

        addReadWriteConfigValue(configData, is.getUserPoolName(), !isReadOnly);
        addReadWriteConfigValue(configData, is.getGroupPoolName(), !isReadOnly);
        addReadWriteConfigValue(configData, is.getBindPoolName(), !isReadOnly);
        ConfigurationService configService = (ConfigurationService) ComponentUtils.getBean("ConfigurationService");
        try {
            // Writes just these three values for the deployment.
            configService.setConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), configData);
        } catch (InvalidConfigurationException e) {
            // Configuration and not-found failures become UnexpectedDataStoreException; privilege
            // failures pass through.
            throw new UnexpectedDataStoreException(e);
        } catch (DataNotFoundException e) {
            throw new UnexpectedDataStoreException(e);
        }
    }

    /**
     * StringUtils.lowerCase returns null for a null name, which StringBuilder appends as "null",
     * giving the key "ims.connection.manager.directory.connection_pool.null.read_write".
     */
    private static void addReadWriteConfigValue(Map<String, Object> configData, String poolName, boolean isReadWrite) {
        configData.put(new StringBuilder("ims.connection.manager.directory.connection_pool.")
                .append(StringUtils.lowerCase(poolName)).append(".read_write").toString(), String.valueOf(isReadWrite));
    }

    /**
     * Copy the pool names of the existing identity source to the other.
     * 
     * @param is
     * @param existingIs
     */
    public static void copyPoolNames(IdentitySource is, IdentitySource existingIs) {
        // Copies all three names as they are, nulls included, so the target identity source points
        // at the same pools as the existing one.
        is.setUserPoolName(existingIs.getUserPoolName());
        is.setGroupPoolName(existingIs.getGroupPoolName());
        is.setBindPoolName(existingIs.getBindPoolName());
    }
}
