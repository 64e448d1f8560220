package com.rsa.ims.session.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.session.SessionConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * The ConfigurationBuilder for the Session manager configuration service.
 * 
 */

public class ConfigBuilder implements ConfigurationBuilder {

    /*
     * Default values.
     */
    private static final Integer DEFAULT_MAXIMUM_SESSIONS_CACHED = new Integer(
            10000);

    /**
     * Also used as the lower bound on load: stored values below 1 are raised to 1.
     */
    private static final Integer DEFAULT_CONCURRENT_USER_SESSION_LIMIT = new Integer(
            1);

    /**
     * Used when no over-limit handling value is stored; stored values are not range-checked on
     * load.
     */
    private static final Integer DEFAULT_USER_SESSION_CONTROL = new Integer(
            0);

    /*
     * Cache key and keys for elements.
     */
    public static final String CACHE_KEY = "ims.session.manager";

    /**
     * Each stored key is the cache key followed by a suffix, for example
     * "ims.session.manager.maximum_sessions_cached".
     */
    private static final String MAXIMUM_SESSIONS_CACHED_KEY = CACHE_KEY
            + ".maximum_sessions_cached";

    private static final String CONCURRENT_USER_SESSION_LIMIT_KEY = CACHE_KEY
            + ".concurrent_user_session_limit";

    private static final String USER_SESSION_CONTROL_KEY = CACHE_KEY
            + ".user_session_control";

    private static final String COMMAND_API_TIMEOUT_REF_KEY = CACHE_KEY
            + ".command_api_timeout_ref";

    /*
     * GUID of configuration value.
     */
    private static final GUID CONFIG_GUID = new IMSGUID("SessionConfig-01");

    /**
     * The ID for the instance requesting the SessionConfig.
     */
    private String instanceID = null;

    /**
     * The cache key for the requesting instance.
     */
    private String cacheKey = null;

    /**
     * Ctr
     * 
     * @param instanceID
     *            The ID of the instance
     */
    public ConfigBuilder(String instanceID) {
        // The cache key puts the instance ID before CACHE_KEY, so each container caches
        // separately.
        super();
        this.instanceID = instanceID;
        // Example: instance "abc" gives the cache key "abc.ims.session.manager". A null ID gives a
        // key starting with "null.".
        this.cacheKey = instanceID + "." + CACHE_KEY;
    }

    /**
     * Get cache key
     * 
     * @return cache key
     */
    public String getCacheKey() {
        // Used by the configuration service to tell cached configurations apart; two builders with
        // the same instance ID share an entry.
        return cacheKey;
    }

    /**
     * Build configuration from ConfigurationService
     * 
     * @param configurationService
     *            The ConfigurationService from which to extract configuration
     *            values.
     * @return The new configuration.
     */
    public Object buildConfiguration(ConfigurationService configurationService)
            throws Exception {
        // Get configuration
        Map configuration = configurationService.getConfiguration(instanceID,
                CACHE_KEY);

        // Initialize our configuration values
        Integer maximumSessionsCached = (Integer) configuration
                .get(MAXIMUM_SESSIONS_CACHED_KEY);
        // A missing value falls back to 10000. A stored value is not range-checked here, unlike
        // the per-user limit below.
        if (maximumSessionsCached == null) {
            maximumSessionsCached = DEFAULT_MAXIMUM_SESSIONS_CACHED;
        }

        // The casts assume the stored values are Integer and String; any other type throws
        // ClassCastException.
        Integer concurrentUserSessionLimit = (Integer) configuration
                .get(CONCURRENT_USER_SESSION_LIMIT_KEY);
        // A missing value or one below 1 becomes 1, so a loaded config always has a per-user limit
        // of at least 1.
        if (concurrentUserSessionLimit == null) {
            concurrentUserSessionLimit = DEFAULT_CONCURRENT_USER_SESSION_LIMIT;
        } else if (DEFAULT_CONCURRENT_USER_SESSION_LIMIT
                .compareTo(concurrentUserSessionLimit) > 0) {
            concurrentUserSessionLimit = DEFAULT_CONCURRENT_USER_SESSION_LIMIT;

        }

        Integer userSessionControl = (Integer) configuration
                .get(USER_SESSION_CONTROL_KEY);
        if (userSessionControl == null) {
            userSessionControl = DEFAULT_USER_SESSION_CONTROL;
        }

        // Stays null when nothing is stored, and the loaded SessionConfig then carries a null
        // reference.
        IMSGUID commandApiTimeoutRef = null;
        // The reference may be absent
        String commandApiTimeoutRef_s = (String) configuration
                .get(COMMAND_API_TIMEOUT_REF_KEY);
        if (commandApiTimeoutRef_s != null) {
            // The stored string is the id written by saveConfig, so it is turned back into a GUID
            // here.
            commandApiTimeoutRef = new IMSGUID(commandApiTimeoutRef_s);
        }

        // Return SessionConfig
        return new SessionConfigImpl(CONFIG_GUID, maximumSessionsCached
                .intValue(), concurrentUserSessionLimit.intValue(),
                userSessionControl.intValue(), commandApiTimeoutRef);
    }

    /**
     * Save an IMS container configuration.
     * 
     * @param configurationService
     *            The ConfigurationService to which to configuration is to be
     *            saved.
     * @param instanceID
     *            The IMS container that owns the session configuration.
     * @param sessionConfig
     *            The session configuration to save.
     * 
     * @throws UnexpectedDataStoreException
     * @throws InsufficientPrivilegeException
     * @throws DataNotFoundException
     * @throws InvalidArgumentException
     */
    static void saveConfig(ConfigurationService configurationService,
            String instanceID, SessionConfig sessionConfig)
            throws UnexpectedDataStoreException,
            InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        // Create the Map to set.
        Map map = new HashMap();

        // Set values.
        map.put(MAXIMUM_SESSIONS_CACHED_KEY, new Integer(sessionConfig
                .getMaximumSessionsCached()));
        // Values are written exactly as given; only the load path clamps the per-user limit.
        map.put(CONCURRENT_USER_SESSION_LIMIT_KEY, new Integer(sessionConfig
                .getConcurrentUserSessionLimit()));
        map.put(USER_SESSION_CONTROL_KEY, new Integer(sessionConfig
                .getSingleUserSessionControl()));
        // Throws a NullPointerException if the reference is null; the validation in the callers
        // prevents that.
        map.put(COMMAND_API_TIMEOUT_REF_KEY, sessionConfig.getCommandApiTimeoutRef()
                .getId());

        // Save configuration.
        configurationService.setConfiguration(instanceID, map);
    }
}
