package com.rsa.ims.session.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.StringSearchType;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.session.ConfigAdministration;
import com.rsa.ims.session.ResourceClassConfig;
import com.rsa.ims.session.SessionConfig;
import com.rsa.ims.session.impl.search.ResourceClassNameComparison;
import com.rsa.ims.session.impl.search.ResourceClassNameContains;
import com.rsa.ims.session.impl.search.ResourceClassNameDoesNotContain;
import com.rsa.ims.session.impl.search.ResourceClassNameEndsWith;
import com.rsa.ims.session.impl.search.ResourceClassNameEquals;
import com.rsa.ims.session.impl.search.ResourceClassNameStartsWith;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * The Session Manager's administrative interface for configuration.
 * 
 */

public class ConfigAdministrationImpl implements ConfigAdministration {

    /**
     * The audit log to use.
     */
    private static final AuditLog AUDIT;

    static {
        /*
         * Initialize static members.
         */
        AUDIT = AuditLogFactory.getLog(ConfigAdministrationImpl.class);
    }

    /**
     * Lower bound on the system-wide session cache size enforced by validateSessionConfig; the
     * error text there repeats the value 10, so both must change together.
     */
    private static final int MINIMUM_SESSIONS_CACHED = 10;

    /**
     * Upper bound on the system-wide session cache size; the matching error text states
     * 10,000,000.
     */
    private static final int MAXIMUM_SESSIONS_CACHED = 10000000;

    /**
     * Lower bound for the per-user concurrent session limit; the upper bound is the configured
     * system maximum rather than a constant.
     */
    private static final int MINIMUM_CONCURRENT_USER_SESSIONS = 1;
    
    /**
     * Minimum inactivity timeout; -1 is accepted separately as "no limit" and bypasses this check.
     */
    private static final int MINIMUM_SESSION_INACTIVITY = 1;
    
    /**
     * Minimum time-to-live; -1 is accepted separately as "no limit" and bypasses this check.
     */
    private static final int MINIMUM_SESSION_TIME_TO_LIVE = 1;

    /**
     * Reference to the Authorization instance for security control.
     */
    private Authorization authorization = null;

    /**
     * Reference to the ConfigurationService instance for configuration.
     */
    protected ConfigurationService configurationService = null;

    /**
     * A preobtained PrivelegedExceptionAction for loading session configurations.
     */
    private PrivilegedExceptionAction<ResourceClassConfig[]> loadSessionLifetimeConfigAction = null;

    /**
     * Default Constructor
     */
    public ConfigAdministrationImpl() {
        super();
    }

    /**
     * Set the Authorization to use
     */
    public void setAuthorization(Authorization ref) {
        // This must be set before any public method runs, because checkAccess uses it directly.
        // Only a SystemException thrown by it counts as a denial.
        this.authorization = ref;
    }

    /**
     * Set the ConfigurationService to use
     */
    public void setConfigurationService(ConfigurationService ref) {
        // The lifetime action captures ref itself. loadConfig(GUID) and both saveConfig methods
        // read this field when they run, so reassigning the protected field affects only those
        // paths.
        this.configurationService = ref;

        // The action is built once here and reused by loadConfig(), so loading resource class
        // configs before this setter has run fails because the action is still null. Calling the
        // setter again replaces both the service and the action.
        loadSessionLifetimeConfigAction = new PrivilegedExceptionAction<ResourceClassConfig[]>() {
            // One builder instance is shared by every run of this action, so the builder must not
            // keep per-call state.
            SessionLifetimeConfigBuilder builder = new SessionLifetimeConfigBuilder();

            // This runs under the system identity every time loadConfig() is called.
            public ResourceClassConfig[] run() throws Exception {
                // The cast assumes the builder yields a ResourceClassConfig array; any other
                // result surfaces as a ClassCastException, which loadConfig() wraps in
                // SystemException.
                return (ResourceClassConfig[]) ref.getConfiguration(builder);
            }
        };
    }
    
    // SessionConfig Local Tx Administration Interface

    /**
     * Create a SessionConfig.
     * 
     * @param containerGuid
     *            The GUID of the IMS container that contains the SessionConfig.
     * @param sessionConfig
     *            The SessionConfig to create.
     * 
     * @throws InvalidConfigurationException
     * @throws InvalidArgumentException
     * @throws DuplicateDataException
     * @throws UnexpectedDataStoreException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     */
    public GUID add(GUID containerGuid, SessionConfig sessionConfig)
            throws InvalidConfigurationException, InvalidArgumentException,
            DuplicateDataException, UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {
        // Validate new sessionConfig
        validateSessionConfig(sessionConfig);

        // Check for permission and audit
        checkAccess("CREATE", SystemActionKey.SESSION_ADD_CONFIGURATION, null);

        // Save the config
        saveConfig(containerGuid, sessionConfig);

        // The GUID is read back from the stored config rather than taken from the argument, so the
        // caller gets whatever GUID the builder assigns on load.
        SessionConfig resultConfig = loadConfig(containerGuid);
        // The reload calls loadConfig directly, so it adds no second access check and no audit
        // record.
        return resultConfig.getGuid();
    }

    /**
     * Deletes the SessionConfig.
     * 
     * @param sessionConfigGuid
     *            The GUID of the SessionConfig data to delete.
     * @param containerGuid
     *            Ignored.
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public void delete(GUID sessionConfigGuid, GUID containerGuid)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        // Check for permission and audit
        checkAccess("DELETE", SystemActionKey.SESSION_DELETE_CONFIGURATION,
                null);

        // Nothing to do
    }

    /**
     * Get the specified SessionConfig.
     * 
     * @param sessionConfigGuid
     *            The GUID of the SessionConfig data to retrieve.
     * @param containerGuid
     *            Ignored.
     * 
     * @return The SessionConfig object.
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public SessionConfig lookup(GUID sessionConfigGuid, GUID containerGuid)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        // Check for permission and audit
        checkAccess("READ", SystemActionKey.SESSION_READ_CONFIGURATION, null);

        // The session config GUID is passed where loadConfig expects a container GUID, and its id
        // becomes the instance ID of the builder.
        return loadConfig(sessionConfigGuid);
    }

    /**
     * Locate SessionConfig entries.
     * 
     * @param containerGuid
     *            The IMS container to search.
     * @param maxResults
     *            The maximum number of items to return.
     * 
     * @return An array of SessionConfig. Null if none is found.
     * 
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     */
    public SessionConfig[] search(GUID containerGuid, int maxResults)
            throws InvalidArgumentException, UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException {
        // Check for permission and audit
        checkAccess("READ", SystemActionKey.SESSION_SEARCH_CONFIGURATION, null);

        // Always returns exactly one element, whatever maxResults is, and never returns null.
        return new SessionConfig[] { loadConfig(containerGuid) };
    }

    /**
     * Update the specified container's SessionConfig.
     * 
     * @param containerGuid
     *            The GUID of the IMS container with which to update the
     *            configuration data
     * @param newSessionConfig
     *            The new SessionConfig
     * 
     * @throws InvalidConfigurationException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     */
    public void update(GUID containerGuid, SessionConfig newSessionConfig)
            throws InvalidConfigurationException, InvalidArgumentException,
            UnexpectedDataStoreException, InsufficientPrivilegeException,
            DataNotFoundException, DuplicateDataException {
        // Validate
        validateSessionConfig(newSessionConfig);

        // Check for permission and audit
        checkAccess("UPDATE", SystemActionKey.SESSION_UPDATE_CONFIGURATION,
                null);

        // Save the config
        saveConfig(containerGuid, newSessionConfig);
    }

    /**
     * Create a SessionConfig. Note that the values provided are not verified
     * and will be validated only when this SessionConfig is used in an add or
     * update operation.
     * 
     * @param guid
     *            GUID
     * @param maxSessionsCached
     *            Maximum sessions cached
     * @param concurrentUserSessionLimit
     *            Concurrent user session limit
     * @param singleUserSessionControl
     *            Over limit control
     * @param commandApiTimeoutRef
     *            List of session lifetime configurations in String GUID format
     * 
     * @return SessionConfig
     */
    public SessionConfig newSessionConfig(String guid, int maxSessionsCached,
            int concurrentUserSessionLimit, int singleUserSessionControl,
            String commandApiTimeoutRef) throws GUID.UnknownGUIDTypeException {
        // Values are not checked here; validation happens only when the object reaches add or
        // update.
        return new SessionConfigImpl(guid, maxSessionsCached,
                concurrentUserSessionLimit, singleUserSessionControl,
                commandApiTimeoutRef);
    }

    // ResourceClassConfig Local Tx Administration Interface

    /**
     * Add a new ResourceClassConfig to the pre-defined array of
     * ResourceClassConfig
     * 
     * @param config
     *            The new ResourceClassConfig
     * @return The GUID of the new ResourceClassConfig
     * 
     * @throws InvalidConfigurationException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws DuplicateDataException
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     */
    public GUID addResourceClassConfig(ResourceClassConfig config)
            throws InvalidConfigurationException,
            InsufficientPrivilegeException, InvalidArgumentException,
            DuplicateDataException, UnexpectedDataStoreException,
            DataNotFoundException {
        // Validate
        validateResourceClassConfig(config);

        // Check for permission and audit
        checkAccess("CREATE",
                SystemActionKey.SESSION_ADD_LIFETIME_CONFIGURATION, config
                        .getName());

        // Retrieve ResourceClassConfig array
        ResourceClassConfig[] configs = loadConfig();

        // Make sure no ResourceClassConfig with the same name already exists
        String name = config.getName();
        // Names are compared case-insensitively, so "Default" and "default" count as duplicates.
        // The check runs before a GUID is assigned, so a rejected config is left unchanged.
        for (ResourceClassConfig other : configs) {
            // Hidden configs are included in this check, so a name that search never shows still
            // counts as taken.
            if (other.getName().equalsIgnoreCase(name)) {
                // Found the same name. Throw an exception.
                throw new DuplicateDataException(
                        "The specified name for the session lifetime configuration already exists.",
                        "SESSION_LIFETIME_CONFIGURATION_ALREADY_EXISTS",
                        new Object[] { name });
            }
        }

        // Get a larger array of ResourceClassConfig
        ResourceClassConfig[] newConfigs = new ResourceClassConfig[configs.length + 1];

        // Assign a GUID and iterate through the array
        config.setGuid(new IMSGUID());
        // Existing entries are copied by reference, so clearing their default flag changes the
        // loaded objects in place before they are saved.
        for (int i = 0; i < configs.length; i++) {
            // If the new config is not a default, every existing default flag stays as stored.
            newConfigs[i] = configs[i];

            // If the new ResourceClassConfig is set to default,
            // reset it for all other ResourceClassConfig
            if (config.isDefault()) {
                // At most one config keeps the default flag: a new default clears it on every
                // existing entry.
                newConfigs[i].setDefault(false);
            }
        }

        // Add the new ResourceClassConfig
        newConfigs[configs.length] = config;

        // Save all ResourceClassConfig
        saveConfig(newConfigs);

        // This is the GUID set just before the save, not one read back from storage.
        return config.getGuid();
    }

    /**
     * Delete an array of ResourceClassConfig
     * 
     * @param guids
     *            The GUIDs of ResourceClassConfig to delete
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public void deleteResourceClassConfigs(GUID[] guids)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        // Retrieve ResourceClassConfig array
        ResourceClassConfig[] configs = loadConfig();

        // Loop through the ResourceClassConfig array
        ArrayList<ResourceClassConfig> afterDelete = new ArrayList<ResourceClassConfig>();
        // Entries are split into kept and removed in their original order; the first removed entry
        // is the one named in the access check audit.
        ArrayList<ResourceClassConfig> toBeDeleted = new ArrayList<ResourceClassConfig>();
        // GUIDs that match no stored config are ignored unless none match at all, which is caught
        // by the size check below.
        for (ResourceClassConfig config : configs) {
            // If a ResourceClassConfig GUID is among those to delete
            if (contains(guids, config.getGuid())) {
                // Rejecting the default before anything is saved keeps at least one default in
                // storage.
                if (config.isDefault()) {
                    // Throws an exception if the default
                    // ResourceClassConfig is going to be
                    // deleted.
                    throw new InvalidArgumentException(
                            "You are not allowed to delete the default session lifetime configuration.",
                            "SESSION_LIFETIME_DELETE_DEFAULT_NO_ALLOWED");
                }

                // Add it to the list of ResourceClassConfig
                // to be deleted
                toBeDeleted.add(config);
            } else {
                // Entries not named for deletion keep their relative order in the saved array.
                afterDelete.add(config);
            }
        }

        // If no ResourceClassConfig is left
        if (afterDelete.size() == 0) {
            // Throws an exception
            throw new InvalidArgumentException(
                    "You are not allowed to delete the default session lifetime configuration.",
                    "SESSION_LIFETIME_DELETE_DEFAULT_NO_ALLOWED");
        }

        // If the same number of ResourceClassConfig remains
        if (afterDelete.size() == configs.length) {
            // Throws an exception
            throw new InvalidArgumentException(
                    "The specified lifetime configuration does not exist.",
                    "SESSION_LIFETIME_DOES_NOT_EXIST");
        }

        // Check for permission and audit
        checkAccess("DELETE",
                SystemActionKey.SESSION_DELETE_LIFETIME_CONFIGURATION,
                toBeDeleted.remove(0).getName());

        // For each of the rest of the to be deleted ResourceClassConfig
        for (ResourceClassConfig config : toBeDeleted) {
            // Audit
            if (!AUDIT
                    .logSystemEvent(
                            SystemActionKey.SESSION_DELETE_LIFETIME_CONFIGURATION,
                            new String[] { config.getName() })) {
                // Each further deleted config gets its own audit record; one failed write stops
                // the operation before anything is saved.
                throw new AuditLogFailureException();
            }
        }

        // A DuplicateDataException cannot come from removing entries out of an already unique
        // list, so it is swallowed here.
        try {
            // Save the rest of the ResourceClassConfig
            saveConfig(afterDelete
                    .toArray(new ResourceClassConfig[afterDelete.size()]));
        } catch (DuplicateDataException ee) {
            // Ignored
        }
    }

    /**
     * Looking up ResourceClassConfig with its GUID
     * 
     * @param guid
     *            The guid to look up ResourceClassConfig
     * @return The found ResourceClassConfig
     * 
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    public ResourceClassConfig lookupResourceClassConfig(GUID guid)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        // Retrieve ResourceClassConfig
        ResourceClassConfig[] configs = loadConfig();

        // Loop through ResourceClassConfig array
        for (ResourceClassConfig config : configs) {
            // If GUID matches
            if (config.getGuid().equals(guid)) {
                // Check for permission and audit
                checkAccess("READ",
                        SystemActionKey.SESSION_READ_LIFETIME_CONFIGURATION,
                        config.getName());

                // Return the found ResourceClassConfig
                return config;
            }
        }

        // Throws an exception if nothing is found
        throw new DataNotFoundException(
                "The specified lifetime configuration does not exist.",
                "SESSION_LIFETIME_DOES_NOT_EXIST");
    }

    /**
     * Searching ResourceClassConfig based on several criteria
     * 
     * @param searchType
     *            How to search the name
     * @param maxResults
     *            The maximum number of items to return
     * @param name
     *            The string to compare with
     * 
     * @return The array of found ResourceClassConfig
     * 
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     * 
     */
    public ResourceClassConfig[] searchResourceClassConfigs(
            StringSearchType searchType, int maxResults, String name)
            throws InsufficientPrivilegeException, InvalidArgumentException,
            UnexpectedDataStoreException, DataNotFoundException {
        // Check for permission and audit
        checkAccess("READ",
                SystemActionKey.SESSION_SEARCH_LIFETIME_CONFIGURATION, null);

        // Retrieve ResourceClassConfig
        ResourceClassConfig[] configs = filterResourceClassConfigs(loadConfig());

        // If no search string
        if ("".equals(name)) {
            // If total number of existing ResourceClassConfig is not more than
            // maxResults, return the whole array
            if (configs.length <= maxResults) {
                // When maxResults is at least the count, the filtered array itself is returned
                // with no copy.
                return configs;
            }

            // Otherwise, the returned array's size is maxResults
            ResourceClassConfig[] smallerArray = new ResourceClassConfig[maxResults];

            // Assign values to this new array
            for (int i = 0; i < maxResults; i++) {
                // Copies the first maxResults entries in stored order. A negative maxResults
                // throws NegativeArraySizeException at the allocation above.
                smallerArray[i] = configs[i];
            }

            // Example: with five visible configs and a maxResults of 3, the first three are
            // returned.
            return smallerArray;
        }

        // Get an Object of ResourceClassNameComparison
        ResourceClassNameComparison comparison = getComparer(searchType, name);

        // Match the string
        List<ResourceClassConfig> resultList = new ArrayList<ResourceClassConfig>();
        // Stops as soon as maxResults matches are collected, so the results are the earliest
        // matches in stored order; maxResults of zero or less yields an empty array.
        for (int i = 0; resultList.size() < maxResults && i < configs.length; i++) {
            // getComparer returns null for a search type it does not handle, which fails here with
            // a NullPointerException once any config is present.
            if (comparison.matches(configs[i])) {
                // Example: with a maxResults of 2 and matches at positions 1, 4 and 6, positions 1
                // and 4 are returned.
                resultList.add(configs[i]);
            }
        }

        // Clear up and return
        return resultList.toArray(new ResourceClassConfig[resultList.size()]);
    }

    /*
     * Filter out hidden resource class configurations.
     */
    private ResourceClassConfig[] filterResourceClassConfigs(
            ResourceClassConfig[] configs) {
        // Hidden configs are left out of search results only; lookup by GUID, update and delete
        // still see them.
        List<ResourceClassConfig> newlist = new LinkedList<ResourceClassConfig>();

        for (ResourceClassConfig config : configs) {
            // A hidden config is left out even when it is the default.
            if (!config.isHidden()) {
                newlist.add(config);
            }
        }

        // Keeps the original order of the visible configs; an empty input gives an empty array.
        return newlist.toArray(new ResourceClassConfig[newlist.size()]);
    }

    /**
     * Update ResourceClassConfig
     * 
     * @param config
     *            The new value of the object
     * 
     * @throws InvalidConfigurationException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     * @throws DataNotFoundException
     * @throws DuplicateDataException 
     */
    public void updateResourceClassConfig(ResourceClassConfig config)
            throws InvalidConfigurationException,
            InsufficientPrivilegeException, InvalidArgumentException,
            UnexpectedDataStoreException, DataNotFoundException, DuplicateDataException {
        // Validate
        validateResourceClassConfig(config);

        // Check for permission and audit
        checkAccess("UPDATE",
                SystemActionKey.SESSION_UPDATE_LIFETIME_CONFIGURATION, config
                        .getName());

        // re-Retrieve ResourceClassConfig
        ResourceClassConfig[] configs = loadConfig();

        // Initial foundOne flag as false
        boolean foundOne = false;

        // For each of the ResourceClassConfig retrieved
        for (int i = 0; i < configs.length; i++) {

            // If the GUID doesn't match
            if (!configs[i].getGuid().equals(config.getGuid())) {

                // If the new configuration is set to default
                if (config.isDefault()) {
                    // Set isDefault flag for this one to false
                    configs[i].setDefault(false);
                }
            } else {
                // The incoming object replaces the stored entry whole, so every field it carries,
                // including hidden, is saved as given.
                configs[i] = config;
                // More than one entry with the same GUID would all be replaced; the flag only
                // records that one matched.
                foundOne = true;
            }
        }

        // If the specified configuration is not found
        if (!foundOne) {
            // Throws an exception
            throw new DataNotFoundException(
                    "The specified lifetime configuration does not exist.",
                    "SESSION_LIFETIME_DOES_NOT_EXIST");
        }

        // Save the array of ResourceClassConfig
        saveConfig(configs);
    }

    /**
     * Create a session lifetime configuration. This will not affect the client
     * configuration. This new configuration can used in either an add or update
     * operation.
     * 
     * @param guid
     *            The existing session timeout configuration GUID
     * @param name
     *            The session timeout configuration name
     * @param isDefault
     *            Is this the default configuration
     * @param maxInactivity
     *            The inactivity timeout for this configuration
     * @param maxDuration
     *            The maximum duration for this configuration
     * @param description
     *            A description of this configuration
     */
    public ResourceClassConfig newResourceClassConfig(String guid,
            String name, boolean isDefault, int maxInactivity, int maxDuration,
            String description) throws GUID.UnknownGUIDTypeException {
        // Configs created through this API are always visible; the hidden flag is fixed to false.
        return new ResourceClassConfigImpl(guid, name, isDefault, // hidden
                false, maxInactivity, maxDuration, description);
    }

    /**
     * Load the specified configuration.
     */
    private SessionConfig loadConfig(GUID instanceGuid)
            throws InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException, SystemException {

        // The read runs as the system identity, so the caller's rights are checked only by
        // checkAccess, not by the store.
        try {
            // A new action is built on each call because the GUID varies. The lifetime action, by
            // contrast, is built once in setConfigurationService.
            return SecurityContext
                    .doAsSystem(new PrivilegedExceptionAction<SessionConfig>() {
                        // Copies the parameter into a field of the anonymous class so run() can
                        // use it.
                        GUID guid = instanceGuid;

                        public SessionConfig run() throws Exception {
                            // Only the GUID's id reaches the builder. A null GUID fails inside
                            // run, not before the privileged call.
                            ConfigBuilder builder = new ConfigBuilder(guid
                                    .getId());

                            // The cast assumes the builder produces a SessionConfig. Any other
                            // result fails here and is wrapped by the generic catch below.
                            return (SessionConfig) configurationService
                                    .getConfiguration(builder);
                        }
                    });
        } catch (InsufficientPrivilegeException ipe) {
            // Known checked exceptions pass through unchanged; only other exceptions are wrapped
            // as SystemException below.
            throw ipe;
        } catch (DataNotFoundException dnfe) {
            throw dnfe;
        } catch (UnexpectedDataStoreException udse) {
            throw udse;
        } catch (SystemException se) {
            throw se;
        } catch (Exception e) {
            // The original exception is kept as the cause. All load and save paths use the same
            // message, so only the cause shows which one failed.
            throw new SystemException(
                    "Session Configuration error: Unexpected exception while getting configuration data.",
                    e);
        }
    }

    /**
     * Load the specified configuration.
     */
    private ResourceClassConfig[] loadConfig()
            throws InsufficientPrivilegeException, DataNotFoundException,
            UnexpectedDataStoreException, SystemException {

        try {
            // This throws a NullPointerException, wrapped as SystemException, if
            // setConfigurationService has not been called.
            return SecurityContext.doAsSystem(loadSessionLifetimeConfigAction);
        } catch (InsufficientPrivilegeException ipe) {
            throw ipe;
        } catch (DataNotFoundException dnfe) {
            throw dnfe;
        } catch (UnexpectedDataStoreException udse) {
            throw udse;
        } catch (SystemException se) {
            throw se;
        } catch (Exception e) {
            throw new SystemException(
                    "Session Configuration error: Unexpected exception while getting configuration data.",
                    e);
        }
    }

    /**
     * Save the specified configuration.
     */
    private void saveConfig(final GUID instanceGuid,
            final SessionConfig sessionConfig)
            throws InsufficientPrivilegeException, DataNotFoundException,
            DuplicateDataException, UnexpectedDataStoreException,
            SystemException {
        // The write runs as the system identity, after the caller has passed checkAccess.
        try {
            // Nothing is returned. A successful save is shown only by the absence of an exception.
            SecurityContext
                    .doAsSystem(new PrivilegedExceptionAction<Object>() {

                        public Object run() throws Exception {
                            // The command API timeout reference must be non-null here, which
                            // validateSessionConfig ensures before any save.
                            ConfigBuilder.saveConfig(configurationService,
                                    instanceGuid.getId(), sessionConfig);

                            return null;
                        }
                    });
        } catch (InsufficientPrivilegeException ipe) {
            throw ipe;
        } catch (DataNotFoundException dnfe) {
            throw dnfe;
        } catch (DuplicateDataException dde) {
            throw dde;
        } catch (UnexpectedDataStoreException udse) {
            throw udse;
        } catch (SystemException se) {
            throw se;
        } catch (Exception e) {
            // The message says "getting" even though this is a save, so log searches for save
            // failures must match that text.
            throw new SystemException(
                    "Session Configuration error: Unexpected exception while getting configuration data.",
                    e);
        }
    }

    /**
     * Save the specified configuration.
     */
    private void saveConfig(final ResourceClassConfig[] configs)
            throws InsufficientPrivilegeException, DataNotFoundException,
            DuplicateDataException, UnexpectedDataStoreException,
            SystemException {
        // The whole array is written in one call, so any entry that is left out is deleted from
        // storage.
        try {
            SecurityContext
                    .doAsSystem(new PrivilegedExceptionAction<Object>() {

                        public Object run() throws Exception {
                            // configurationService is read when run executes, not when the action
                            // is created.
                            SessionLifetimeConfigBuilder.saveConfig(
                                    configurationService, configs);

                            return null;
                        }
                    });
        } catch (InsufficientPrivilegeException ipe) {
            throw ipe;
        } catch (DataNotFoundException dnfe) {
            throw dnfe;
        } catch (DuplicateDataException dde) {
            throw dde;
        } catch (UnexpectedDataStoreException udse) {
            throw udse;
        } catch (SystemException se) {
            throw se;
        } catch (Exception e) {
            throw new SystemException(
                    "Session Configuration error: Unexpected exception while getting configuration data.",
                    e);
        }
    }

    /**
     * Get an instance of ResourceClassNameComparison based on the search type
     * 
     * @param searchType
     *            How to search the name
     * @param name
     *            The name to compare with
     * @return An instance of ResourceClassNameComparison
     */
    private ResourceClassNameComparison getComparer(
            StringSearchType searchType, String name) {
        // Stays null for a search type not listed below; the caller does not check for this.
        ResourceClassNameComparison comparison = null;
        // name may be null here, because the caller sends only the empty string to the whole-list
        // branch. Each comparison receives the name unchanged.
        if (searchType == StringSearchType.EQUALS) {
            comparison = new ResourceClassNameEquals(name);
        } else if (searchType == StringSearchType.CONTAINS) {
            comparison = new ResourceClassNameContains(name);
        } else if (searchType == StringSearchType.DOES_NOT_CONTAIN) {
            comparison = new ResourceClassNameDoesNotContain(name);
        } else if (searchType == StringSearchType.STARTS_WITH) {
            comparison = new ResourceClassNameStartsWith(name);
        } else if (searchType == StringSearchType.ENDS_WITH) {
            comparison = new ResourceClassNameEndsWith(name);
        }

        return comparison;
    }

    /**
     * Check authorization and audit the operation.
     * 
     * @param action
     *            action
     * @param key
     *            key
     * @param name
     *            name
     * 
     * @throws InsufficientPrivilegeException
     * @throws AuditLogFailureException
     */
    private void checkAccess(String action, SystemActionKey key, String name)
            throws InsufficientPrivilegeException, AuditLogFailureException {
        // An error from the authorization service counts as a denial, so failures block access
        // instead of allowing it.
        boolean allowed;

        // Check for permission
        try {
            // Every operation checks the same resource, SESSION_MANAGEMENT, so only the action
            // string separates read rights from write rights. name may be null and is passed to
            // the audit as given.
            allowed = authorization.checkAccess(action,
                    "SESSION_MANAGEMENT");
        } catch (SystemException e) {
            // Only SystemException is treated as a denial. Any other runtime exception from the
            // authorization check reaches the caller with no audit record.
            allowed = false;
        }

        // If not allowed
        if (!allowed) {
            // Create audit log
            if (!AUDIT.logSystemEvent(key, Result.FAIL,
                    ReasonKey.INSUFFICIENT_PRIVILEGE, name)) {
                // A denied attempt must be audited; if the audit record cannot be written,
                // AuditLogFailureException is thrown instead of the privilege exception.
                throw new AuditLogFailureException();
            }

            // Throws an exception
            throw new InsufficientPrivilegeException(
                    "Unauthorized session management configuration access attempt: "
                            + action);
        }

        // Audit for successful operation that requires
        // audit log
        if (!AUDIT.logSystemEvent(key, new String[] { name })) {
            // A permitted operation is audited before it runs, so a failed audit write stops the
            // operation even after access was granted.
            throw new AuditLogFailureException();
        }
    }

    /**
     * Look up within array of GUID whether a GUID exists.
     * 
     * @param guids
     *            The GUID array to look up
     * @param guid
     *            The GUID to look for
     * @return If the specified GUID exists
     */
    private boolean contains(GUID[] guids, GUID guid) {
        // guids must be non-null and guid must be non-null; null elements inside guids are
        // tolerated because equals is called on guid.
        for (GUID g : guids) {
            // A GUID listed twice in guids has no extra effect.
            if (guid.equals(g)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Validating that the data is correct
     * 
     * @param config
     *            The ResourceClassConfig object to validate
     * 
     * @throws InvalidArgumentException
     * @throws InvalidConfigurationException
     */
    private void validateResourceClassConfig(ResourceClassConfig config)
            throws InvalidConfigurationException, InvalidArgumentException {
        // If no ResourceClassConfig is specified
        if (config == null) {
            // Throws an exception
            throw new InvalidArgumentException(
                    "Session lifetime configuration data must be passed.",
                    "SESSION_LIFETIME_CONFIGURATION_NOT_SPECIFIED", null);
        }

        // If name is null or an empty string
        if (config.getName() == null || config.getName().equals("")) {
            // Throws an exception
            throw new InvalidConfigurationException(
                    "The specified name for the session lifetime configuration is invalid.",
                    "SESSION_LIFETIME_NAME_VALUE_INVALID", null);
        }

        // -1 means no limit
        if (config.getMaxSessionInactivity() != -1
                && config.getMaxSessionInactivity() < MINIMUM_SESSION_INACTIVITY) {
            // Only the first out-of-range timeout is reported, because this is an else-if chain.
            throw new InvalidConfigurationException(
                    "The specified session lifetime configuration timeout value is too small.",
                    "SESSION_LIFETIME_TIMEOUT_VALUE_INVALID", null);
        } else if (config.getMaxSessionTimeToLive() != -1
                && config.getMaxSessionTimeToLive() < MINIMUM_SESSION_TIME_TO_LIVE) {
            // Example: inactivity 30 with time-to-live 0 is rejected here as too small.
            throw new InvalidConfigurationException(
                    "The specified session lifetime configuration maximum lifetime value is too small.",
                    "SESSION_LIFETIME_MAXIMUM_VALUE_INVALID", null);
        }

        // With an unlimited time-to-live (-1) any inactivity value passes. Inactivity of -1 is
        // never greater than a positive time-to-live, so it also passes. Example: inactivity 60
        // with time-to-live 30 fails.
        if (config.getMaxSessionTimeToLive() != -1
                && config.getMaxSessionInactivity() > config
                        .getMaxSessionTimeToLive()) {
            // Equal values pass: an inactivity of 30 with a time-to-live of 30 is accepted.
            throw new InvalidConfigurationException(
                    "The specified session lifetime configuration maximum lifetime value is smaller than the timeout.",
                    "SESSION_LIFETIME_MAXIMUM_VALUE_SMALLER_THAN_TIMEOUT",
                    null);
        }
    }

    /**
     * Validating the correctness of the data
     * 
     * @param config
     *            SessionConfig
     * 
     * @throws InvalidArgumentException
     * @throws InvalidConfigurationException
     */
    private void validateSessionConfig(SessionConfig config)
            throws InvalidConfigurationException, InvalidArgumentException {
        // If sessionConfig is null, throw an exception
        if (config == null) {
            // Checks run in order and the first failure wins; the per-user check below relies on
            // the system maximum already being in range.
            throw new InvalidArgumentException(
                    "Session configuration data must be passed.",
                    "SESSION_CONFIGURATION_NOT_SPECIFIED", null);
        }

        // The maximum number of concurrent sessions in
        // the system cannot be less than 10
        if (config.getMaximumSessionsCached() < MINIMUM_SESSIONS_CACHED) {
            // The message text hard-codes 10 to match MINIMUM_SESSIONS_CACHED.
            throw new InvalidConfigurationException(
                    "The maximum number of concurrent sessions in the system cannot be less than 10.",
                    "SESSION_MAXIMUM_SYSTEM_CONCURRENT_VALUE_INVALID", null);
        }

        // The maximum number of concurrent sessions in
        // the system cannot be more than 10,000,000
        if (config.getMaximumSessionsCached() > MAXIMUM_SESSIONS_CACHED) {
            // The message text hard-codes 10,000,000 to match MAXIMUM_SESSIONS_CACHED.
            throw new InvalidConfigurationException(
                    "The maximum number of concurrent sessions in the system cannot be more than 10,000,000.",
                    "SESSION_MAXIMUM_SYSTEM_CONCURRENT_VALUE_INVALID", null);
        }

        // The maximum number of concurrent per user sessions cannot be less
        // than 1
        if (config.getConcurrentUserSessionLimit() < MINIMUM_CONCURRENT_USER_SESSIONS) {
            // Both this check and the next one use the same error key, so callers tell them apart
            // only by the message.
            throw new InvalidConfigurationException(
                    "The maximum number of concurrent per user sessions cannot be less than 1.",
                    "SESSION_MAXIMUM_PER_USER_CONCURRENT_VALUE_INVALID", null);
        }

        // The maximum number of concurrent per user sessions cannot be more
        // than the system maximum.
        if (config.getConcurrentUserSessionLimit() > config
                .getMaximumSessionsCached()) {
            // Example: a system maximum of 10 with a per-user limit of 11 is rejected.
            throw new InvalidConfigurationException(
                    "The maximum number of concurrent per user sessions cannot be more than the system maximum.",
                    "SESSION_MAXIMUM_PER_USER_CONCURRENT_VALUE_INVALID", null);
        }

        // The specified value for per user session over limit
        // handling is invalid
        if (config.getSingleUserSessionControl() < 0
                || config.getSingleUserSessionControl() > 3) {
            // Accepted over-limit handling values are 0 through 3 inclusive.
            throw new InvalidConfigurationException(
                    "The specified value for per user session over limit handling is invalid.",
                    "SESSION_OVER_LIMIT_HANDLING_VALUE_INVALID", null);
        }

        // The specified value for console session lifetime is invalid
        if (config.getCommandApiTimeoutRef() == null) {
            // A null reference is rejected because the save step reads its id unconditionally.
            throw new InvalidConfigurationException(
                    "The specified value for console session lifetime is invalid.",
                    "SESSION_COMMAND_API_LIFETIME_REF_INVALID", null);
        }

        // A null array means the resource classes are not being changed and are skipped; an empty
        // array is rejected.
        if (config.getResourceClasses() != null) {
            // Each entry is validated on its own. Duplicate names and more than one default across
            // the array are not checked here.
            if (config.getResourceClasses().length == 0) {
                // This uses the same error key as the delete-default refusal in
                // deleteResourceClassConfigs.
                throw new InvalidConfigurationException(
                        "You are not allowed to delete the last session lifetime configuration.",
                        "SESSION_LIFETIME_DELETE_DEFAULT_NO_ALLOWED", null);
            } else
                // for each resource class configuration
                for (ResourceClassConfig resourceClassConfig : config
                        .getResourceClasses()) {
                    // Validate data
                    validateResourceClassConfig(resourceClassConfig);
                }
        }
    }
}
