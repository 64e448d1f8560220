package com.rsa.ims.configuration.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.configuration.ConfigValidator;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.configuration.dal.ConfigurationDAO;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.CryptoFactory;
import com.rsa.ims.security.crypto.DataEnciphermentKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.keymanager.utils.ManagedKeyGenerator;
import com.rsa.ims.security.utils.DatabaseCryptoKey;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * This class implements the ConfigurationService interface
 */
public class ConfigurationServiceImpl implements ConfigurationService, InitializingBean, ApplicationListener, ApplicationEventPublisherAware {
    
    /**
     * The same string serves as the parameter name and as the section passed to getConfigData.
     */
    private final static String STRICT_SCHEMA = "ims.config.strict_schema";
    /**
     * This one shared entry stands in for parameters that have no metadata, when encoding in
     * lenient mode, when decoding and when auditing.
     */
    private final static MetaDataEntry DEFAULT_METADATA_ENTRY = new MetaDataEntry();
    /**
     * Every builder result is cached under this group, so one flush invalidates all of them.
     */
    private final static String BUILDER_GROUP_KEY = "BUILDER_GROUP";
    private final static String SCOPE_PREFIX = "scope:";
    private final static String METADATA_PREFIX = "metadata:";

    private final AuditLog auditLog = AuditLogFactory.getLog(ConfigurationServiceImpl.class);
    private final TraceLog debugLog = TraceLog.getTraceLogger(ConfigurationServiceImpl.class);
    private ConfigurationDAO dao;
    private Authorization authorization;
    private IMSCacheManager configCache;
    private KeyManager keyManager;
    private DatabaseCryptoKey key = null;
    private CryptoFactory cryptoFactory;
    private static ResourceBundle bundle;
    /**
     * The value starts as true. It can be changed by setStrictSchema or by a change event on the
     * ims.config section, while other threads read it during encoding.
     */
    private final AtomicBoolean strictSchema = new AtomicBoolean(true);
    private List<ConfigValidator> validators;
    public ApplicationEventPublisher publisher;
    
    /* Used to coordinate configuration access with metadata manipulation */
    private final ReadWriteLock configLock = new ReentrantReadWriteLock();

    /**
     * The value stays false until ContextRefreshedEvent arrives. Until then fireChangeEvent drops
     * every event.
     */
    private boolean refreshed;
    
    /**
     * The holder keeps at most one deferred change event for the current thread.
     */
    private static class EventHolder {
        public EventHolder() {
        }
        
        public ConfigurationChangeEvent getEvent() {
            return this.event;
        }
        
        public void setEvent(ConfigurationChangeEvent event) {
            this.event = event;
        }
        
        private ConfigurationChangeEvent event = null;
    }
    
    /**
     * The holder is set only on a thread that is inside getConfiguration(ConfigurationBuilder).
     * The outermost such call creates and removes it.
     */
    private final ThreadLocal<EventHolder> builderActive = new ThreadLocal<EventHolder>();

    /**
     * @param authorization The authorization to set.
     */
    public void setAuthorization(Authorization authorization) {
        this.authorization = authorization;
    }

    /**
     * @param dao
     *            The dao to set.
     */
    public void setDao(ConfigurationDAO dao) {
        this.dao = dao;
    }

    public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
        this.publisher = publisher;
    }

    /**
     * @param configCache The configCache to set.
     */
    public void setConfigCache(IMSCacheManager configCache) {
        this.configCache = configCache;
    }

    /**
     * @param keyManager
     *            The keyManager to set.
     */
    public void setKeyManager(KeyManager keyManager) {
        this.keyManager = keyManager;
    }

    /**
     * @param strictMetaData
     *            the value of strictMetaData
     */
    public void setStrictSchema(boolean strictMetaData) {
        this.strictSchema.set(strictMetaData);
    }

    /**
     * @return Returns the value of strictMetaData.
     */
    public boolean isStrictSchema() {
        return this.strictSchema.get();
    }

    /**
     * @param cryptoFactory
     *            The cryptoFactory to set.
     */
    public void setCryptoFactory(CryptoFactory cryptoFactory) {
        this.cryptoFactory = cryptoFactory;
    }

    /**
     * The key is resolved before the bundle is loaded. If the key manager fails, the key error
     * propagates. A missing bundle is only logged, and audit entries then carry an empty
     * description.
     */
    public void afterPropertiesSet() {
        this.key = getCryptoKey("com.ims.configuration");
        try {
            // The bundle is static, so the last instance to load it sets it for all instances and
            // for the static getLogArgs.
            ConfigurationServiceImpl.bundle = ResourceBundle.getBundle("IMS_CONFIG_RESOURCE_BUNDLE");
        } catch (Exception ex) {
            this.debugLog.log(
                    Level.ERROR,
                    "Error loading IMS confiugration resource bundle",
                    ex);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#installMetadata(java.lang.String,
     *      java.util.Map)
     */
    public void installMetadata(String muid, Map<String, Object> metaData)
            throws InsufficientPrivilegeException, DuplicateDataException {
        if (debugLog.isEnabled(Level.INFO)) {
            debugLog.log(Level.INFO, "Installing metadata for scope " + muid);
        }

        // Permission is checked before parsing or locking. A denied caller causes only a FAIL
        // audit entry.
        checkPermission(
                "CREATE",
                SystemActionKey.CONF_METADATA_INSTALLED,
                new String[] {"", muid, "", ""});

        // Parsing runs before the lock, so malformed input fails without touching the store or the
        // cache.
        Map<String, MetaDataEntry> parsedMetaData = internalizeMetaData(metaData);

        try {
            // Metadata changes take the write lock so readers never see config encoded against
            // metadata that is being replaced. reloadCacheAndUnlock in the finally clause releases
            // the lock.
            this.configLock.writeLock().lock();

            // oldConfig stays null only if setMetaData throws, and the catch clause then rethrows
            // before it is read.
            Map<String, Object> oldConfig = null;
            try {
                // Add the metadata to the DB
                this.dao.setMetaData(muid, parsedMetaData);

                // Create a map of default values.
                oldConfig = new HashMap<String, Object>();
                // The metadata defaults become the initial config values, keyed by parameter name.
                // They are then encoded under the new metadata and stored.
                for (MetaDataEntry entry : parsedMetaData.values()) {
                    oldConfig.put(entry.getName(), entry.getValue());
                }
            } catch (UnexpectedDataStoreException e) {
                this.debugLog
                        .log(Level.WARN,
                                "Unexpected exception: "
                                        + ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE
                                                .getName(),
                                e);
                throw e;
            }

            try {
                // The defaults go through the same encoding as caller values, so strict mode
                // applies and any failure surfaces as SystemException.
                Map<String, Object> newConfig = internalizeConfigurationValues(
                        parsedMetaData,
                        oldConfig);

                // Persist the default values to the DB
                this.dao.setConfigData(muid, newConfig);
            } catch (Exception e) {
                this.debugLog
                        .log(Level.WARN,
                                "Unexpected exception: "
                                        + ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE
                                                .getName(),
                                e);
                // Any failure while storing defaults surfaces as SystemException. By then the
                // metadata has already been stored, because the two writes are separate DAO calls.
                throw new SystemException(e);
            }
        } finally {
            // Force the config to be loaded from the DB and cached
            reloadCacheAndUnlock(muid, true);
        }

        // Log the entries added.
        for (MetaDataEntry metaDataEntry : parsedMetaData.values()) {
            // Log the configuration parameter addition
            this.auditLog
                    .logSystemEvent(
                            SystemActionKey.CONF_METADATA_INSTALLED,
                            true,
                            getLogArgs(
                                    metaDataEntry.getName(),
                                    muid,
                                    renderValue(
                                            metaDataEntry.isSensitive(),
                                            metaDataEntry.getType(),
                                            metaDataEntry.getValue())));
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#removeMetadata(java.lang.String)
     */
    public void removeMetadata(String muid) throws DataNotFoundException,
            InsufficientPrivilegeException {
        if (debugLog.isEnabled(Level.INFO)) {
            debugLog.log(Level.INFO, "Removing metadata for scope " + muid);
        }

        checkPermission(
                "DELETE",
                SystemActionKey.CONF_METADATA_REMOVED,
                new String[] {muid, ""});

        // Remove the metadata from the DB
        try {
            // The lock is taken inside the try, so the finally clause unlocks it. If lock() itself
            // threw, the unlock would fail because this thread does not hold the lock.
            this.configLock.writeLock().lock();
            this.dao.removeMetaData(muid);
        } catch (UnexpectedDataStoreException e) {
            this.debugLog
                    .log(Level.WARN,
                            "Unexpected exception: "
                                    + ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE
                                            .getName(),
                            e);
            throw e;
        } finally {
            // Force the config to be loaded from the DB and cached
            // (This will also clear up the cached configuration)
            reloadCacheAndUnlock(muid, true);
        }

        // Log the command
        this.auditLog.logSystemEvent(
                SystemActionKey.CONF_METADATA_REMOVED,
                true,
                new String[] {muid, ""});
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#removeConsoleMetadata(java.lang.String)
     */
    public void removeConsoleMetadata(String muid) {
        // Like removeMetadata(String), without the permission check; a scope without metadata
        // is left as it is.
        try {
            this.configLock.writeLock().lock();
            // Only DataNotFoundException is absorbed. Other failures propagate once the finally
            // clause has released the lock.
            this.dao.removeMetaData(muid);
        } catch (DataNotFoundException e) {
            this.debugLog.log(Level.INFO, "No metadata to remove for scope " + muid);
        } finally {
            reloadCacheAndUnlock(muid, true);
        }

        // This entry is written even when the scope had no metadata.
        this.auditLog.logSystemEvent(
                SystemActionKey.CONF_METADATA_REMOVED,
                true,
                new String[] {muid, ""});
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#removeMetadata(java.lang.String,
     *      java.lang.String)
     */
    public void removeMetadata(String muid, String name)
            throws DataNotFoundException, InsufficientPrivilegeException {
        if (debugLog.isEnabled(Level.INFO)) {
            debugLog.log(
                    Level.INFO,
                    "Removing metadata for scope " + muid + "." + name);
        }

        checkPermission(
                "DELETE",
                SystemActionKey.CONF_METADATA_REMOVED,
                new String[] {muid, name});

        // Remove the metadata from the DB
        try {
            this.configLock.writeLock().lock();
            this.dao.removeMetaData(muid, name);
        } catch (UnexpectedDataStoreException e) {
            this.debugLog
                    .log(Level.WARN,
                            "Unexpected exception: "
                                    + ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE
                                            .getName(),
                            e);
            throw e;
        } finally {
            // Force the config to be loaded from the DB and cached
            reloadCacheAndUnlock(muid, true);
        }

        // Log the command
        this.auditLog.logSystemEvent(
                SystemActionKey.CONF_METADATA_REMOVED,
                true,
                new String[] {muid, name});
    }

    public void setSensitivity(String muid, String name, boolean sensitive)
            throws DataNotFoundException, InsufficientPrivilegeException {
        if (debugLog.isEnabled(Level.INFO)) {
            debugLog.log(Level.INFO,
                    "Updating sensitivity flag to " + sensitive + " for " + muid + "." + name);
        }

        checkPermission(
                "UPDATE",
                SystemActionKey.CONF_METADATA_CHANGED,
                getLogArgs(
                        name,
                        muid,
                        Boolean.toString(sensitive)));

        try {
            this.configLock.writeLock().lock();
            // Get the existing meta data entry for the given parameter
            Map<String, MetaDataEntry> currentMetaData = new HashMap<String, MetaDataEntry>();
            // If the parameter has no metadata, a null entry is stored here, and the loop below
            // then fails with NullPointerException.
            currentMetaData.put(name, getInternalMetadata(muid).get(name));

            // Update the sensitivity flag
            Map<String, MetaDataEntry> newMetaData = new HashMap<String, MetaDataEntry>();
            Map<String, Object> oldConfig = new HashMap<String, Object>();
            // currentMetaData holds exactly one key, so this loop runs once.
            for (MetaDataEntry metadata : currentMetaData.values()) {
                MetaDataEntry newValue = new MetaDataEntry(
                        metadata);
                newValue.setSensitive(sensitive);
                newMetaData.put(newValue.getName(), newValue);
                // getConfiguration takes the read lock. ReentrantReadWriteLock allows this because
                // the thread already holds the write lock, which can be downgraded to a read.
                oldConfig.putAll(getConfiguration(muid, newValue.getName()));
            }

            // The metadata is written before the values are re-encoded. If encoding or the config
            // write fails, the new flag stays in the store, and the finally clause still reloads
            // the cache.
            this.dao.updateMetaData(muid, newMetaData);

            try {
                Map<String, Object> parsedConfig = internalizeConfigurationValues(
                        newMetaData,
                        oldConfig);

                // The values are re-encoded so that stored data matches the new sensitivity flag.
                // Validation failures count as store errors, because the data came from the store.
                this.dao.setConfigData(muid, parsedConfig);
            } catch (InvalidConfigurationException ex) {
                throw new UnexpectedDataStoreException(
                        ex);
            }
        } finally {
            reloadCacheAndUnlock(muid, true);
        }

        // Log the set data command
        this.auditLog.logSystemEvent(
                SystemActionKey.CONF_METADATA_CHANGED,
                true,
                getLogArgs(
                        name,
                        muid,
                        Boolean.toString(sensitive)));
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#getMetadata(java.lang.String)
     */
    public Map<String, Object> getMetadata(String muid)
            throws DataNotFoundException, InsufficientPrivilegeException {
        // An empty section matches every parameter, because every name starts with "".
        return getMetadata(muid, "");
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#getMetadata(java.lang.String,
     *      java.lang.String)
     */
    public Map<String, Object> getMetadata(String muid, String section)
            throws DataNotFoundException, InsufficientPrivilegeException {
        if (debugLog.isEnabled(Level.INFO)) {
            debugLog
                    .log(Level.INFO, "Fetching metadata for scope " + muid + "." + section);
        }

        checkPermission(
                "READ",
                SystemActionKey.CONF_READ,
                new String[] {muid, section});

        try {
            // Several readers may hold this at once. They are excluded only while a metadata or
            // config write holds the write lock.
            this.configLock.readLock().lock();
            // Get all the metadata for the given scope
            Collection<MetaDataEntry> metaData = getInternalMetadata(muid).values();

            // Extract the metadata for the given section
            Map<String, Object> requestedMetaData = externalizeMetaData(
                    metaData,
                    section != null ? section
                            : "");

            // An empty result counts as not found even when the scope exists, for example when no
            // parameter starts with the section prefix.
            if (requestedMetaData.isEmpty()) {
                // The requested metadata couldn't be found.
                throw new DataNotFoundException(
                        "No metadata for " + muid + "/" + section + " found",
                        "DATA_NOT_FOUND_1",
                        new Object[] {muid, section});
            }

            return requestedMetaData;
        } finally {
            this.configLock.readLock().unlock();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#getConfiguration(java.lang.String)
     */
    public Map<String, Object> getConfiguration(String muid)
            throws DataNotFoundException, InsufficientPrivilegeException {
        // A null section returns every parameter, the same as the empty section that getMetadata
        // uses.
        return getConfiguration(muid, null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#getConfiguration(java.lang.String,
     *      java.lang.String)
     */
    public Map<String, Object> getConfiguration(String muid, String section)
            throws DataNotFoundException, InsufficientPrivilegeException {
        checkPermission(
                "READ",
                SystemActionKey.CONF_READ,
                new String[] {muid, section});

        /*
         * Get the configuration for an IMS scope ID. This call is cached.
         */
        Map<String, Object> config = loadConfigurationAndFireChangeEvent(muid);

        /*
         * Filter the configuration for the section. A callers can specify a configuration section and have the service return
         * only those elements.
         */
        Map<String, Object> returnedConfig = null;
        // A null map from the loader is treated like an empty one and reported as not found.
        if (config != null) {
            // The result is a new map, so callers that modify it do not alter the cached map.
            returnedConfig = new HashMap<String, Object>();
            for (Entry<String, Object> edata : config.entrySet()) {
                String paramName = edata.getKey();
                // Sections match by plain string prefix, so "a.b" also selects "a.bc.x". A null
                // section returns every parameter.
                if (section != null && !paramName.startsWith(section)) {
                    continue;
                }
                returnedConfig.put(
                        paramName,
                        edata.getValue());
            }
        }

        if (returnedConfig == null || returnedConfig.isEmpty()) {
            throw new DataNotFoundException(
                    "No data found",
                    "CONFIGURATION_DATA_NOT_FOUND",
                    new Object[] {muid});
        }

        return returnedConfig;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#setConfiguration(java.lang.String,
     *      java.util.Map)
     */
    @SuppressWarnings("unchecked")
    public void setConfiguration(String muid, Map<String, Object> newValues)
            throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidConfigurationException {
        checkPermission(
                "UPDATE",
                SystemActionKey.CONF_VALUE_UPDATED,
                new String[] {"", muid, "", ""});

        // Validators see the caller's raw values before any encoding. A rejection stops the call
        // before any lock or store access.
        validateConfig(
                muid,
                newValues);

        /*
         * Start a transaction, save the old configuration and metadata in memory, then save the new data to the database,
         * then commit the transaction, then reload and cache the configuration, then start logging to the audit log the
         * parameter changes.
         */
        boolean reloadConfig = false;
        // metaData is set before setConfigData can run, and the logging below is reached only
        // after a successful write, so the logging never sees null here.
        Map<String, MetaDataEntry> metaData = null;
        // Validation runs before this check. It skips empty input itself, so empty input returns
        // here without locking or auditing.
        if (newValues == null || newValues.size() == 0) {
            return;
        }

        Map<String, Object> removed = new HashMap<String, Object>();
        Map<String, Object> modified = new HashMap<String, Object>();
        Map<String, Object> added = new HashMap<String, Object>();
        try {
            this.configLock.writeLock().lock();

            metaData = getInternalMetadata(muid);
            // In strict mode an unknown name throws InvalidConfigurationException here while the
            // write lock is held. reloadConfig is still false, so the finally clause only unlocks.
            Map<String, Object> parsedValues = internalizeConfigurationValues(
                    metaData,
                    newValues);

            // The DAO fills added, removed and modified and reports whether anything changed.
            // Caches are flushed and reloaded only in that case; otherwise the lock is simply
            // released.
            reloadConfig = this.dao.setConfigData(muid, parsedValues, added, removed, modified) > 0;
        } finally {
            // If an exception is thrown before setConfigData returns, reloadConfig stays false and
            // only the lock is released.
            if (reloadConfig) {
                // Force the config to be loaded from the DB and cached
                reloadCacheAndUnlock(muid, false);
            } else {
                this.configLock.writeLock().unlock();
            }
        }

        // Log changes
        logConfigChanges(removed, muid, SystemActionKey.CONF_VALUE_DELETED, metaData);
        logConfigChanges(modified, muid, SystemActionKey.CONF_VALUE_UPDATED, metaData);
        logConfigChanges(added, muid, SystemActionKey.CONF_VALUE_ADDED, metaData);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#getConfiguration(com.rsa.ims.configuration.ConfigurationBuilder)
     */
    public Object getConfiguration(ConfigurationBuilder builder)
            throws DataNotFoundException, InsufficientPrivilegeException {
        // getCacheKey is called several times in this method. get, put and cancelUpdate must all
        // see the same key, so a builder has to return a stable value.
        checkPermission(
                "READ",
                SystemActionKey.CONF_READ,
                new String[] {builder.getCacheKey(), ""});

        Object config = null;
        boolean cancelUpdate = true;
        // A non-null holder means this call is nested inside another builder call on the same
        // thread. The nested call neither creates nor removes the holder, and its events go to the
        // outer call's holder.
        EventHolder outer = this.builderActive.get();

        try {
            // The holder defers any change event raised while the builder runs until the builder
            // is done and its result is cached. This avoids publishing from inside the build.
            if (outer == null) {
                this.builderActive.set(new EventHolder());
            }
            try {
                // A NeedsRefresh from the cache obliges this thread to put a value or call
                // cancelUpdate. cancelUpdate stays true until one of those puts succeeds.
                config = this.configCache.get(builder.getCacheKey());
                cancelUpdate = false;
            } catch (IMSCacheEntryNeedsRefreshException ex) {
                // Handled later
            }

            if (config == null) {
                // The builder is handed this service. Any configuration reads it makes run while
                // the holder is set, so their change events are deferred until the builder
                // returns.
                config = builder.buildConfiguration(this);
                // Builder results share one group, so reloadCacheAndUnlock can discard all of them
                // with one flushGroup after any scope changes.
                this.configCache.put(
                        builder.getCacheKey(),
                        config,
                        new String[] {BUILDER_GROUP_KEY});
                cancelUpdate = false;
            }
        } catch (DataNotFoundException ex) {
            // DataNotFoundException passes through unchanged. Every other failure, including a
            // privilege failure inside the builder, is wrapped in SystemException.
            throw ex;
        } catch (Exception e) {
            this.debugLog.log(
                    Level.WARN,
                    "Unexpected builder exception",
                    e);
            throw new SystemException(
                    e);
        } finally {
            if (cancelUpdate) {
                /*
                 * The configuration could not be reloaded, so there will be no subsequent call to updateCache,
                 * so cancel the cache update.
                 */
                this.configCache.cancelUpdate(builder.getCacheKey());
            }
            // The outermost call removes the holder on every path so the thread does not carry it
            // into later calls.
            if (outer == null) {
                // The stored event is published from the finally clause, so it goes out even when
                // the build failed, and the exception propagates afterwards. The holder is removed
                // first, so a listener that calls this method again starts a fresh outer call.
                ConfigurationChangeEvent event = this.builderActive.get().getEvent();
                this.builderActive.remove();
                if (event != null) {
                    this.publisher.publishEvent(event);
                }
            }
        }

        return config;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.ims.configuration.ConfigurationService#getHomeInstanceID()
     */
    public GUID getHomeInstanceID() throws SystemException {
        return HomeInstanceID.get();
    }

    /**
     * Flush the cache of a configuration object identified by its key
     * 
     * @param muid
     */
    public void flushConfigCache(String muid) {
        if (muid != null) {
            // Only the config entry is flushed. Cached metadata and builder results are kept. A
            // null muid is ignored.
            this.configCache.flushEntry(SCOPE_PREFIX + muid);
        }
    }

    /**
     * @return the value of validators.
     */
    public List<ConfigValidator> getValidators() {
        return this.validators;
    }

    /**
     * @param validators the value of validators.
     */
    public void setValidators(List<ConfigValidator> validators) {
        this.validators = validators;
    }

    /**
     * Retrieve the up-to-date configuration from the DAO. If it differs from the object in the
     * cache, then fire an event indicating that it has been changed.
     * 
     * @param muid The muid to check.
     * @return The configuration.
     * @throws DataNotFoundException If the configuration cannot be found in the DAO.
     */
    Map<String, Object> loadConfigurationAndFireChangeEvent(String muid)
            throws DataNotFoundException {
        /*
         * Track changed key/value pairs between what was in the cache, and what is now in the cache.
         */
        Set<String> changedNames = new HashSet<String>();

        /*
         * Load the cached configuration, and update the cache with whatever new content is returned from
         * the DAO.
         */
        Map<String, Object> config = null;
        try {
            // The read lock is released before any event fires. A thread holding only the read
            // lock of a ReentrantReadWriteLock cannot take the write lock, so a listener running
            // on this thread that writes configuration would otherwise block forever.
            this.configLock.readLock().lock();
            config = loadConfiguration(muid, changedNames);
        } finally {
            this.configLock.readLock().unlock();
        }

        /*
         * If there was a change, fire the event.
         */
        if (!changedNames.isEmpty()) {
            fireChangeEvent(muid, changedNames);
        }

        return config;
    }

    /*
     * Retrieve the new (non-cached) configuration from the DAO to update the cache and compare old
     * and new data.
     */
    private Map<String, Object> loadConfiguration(String muid, Set<String> changes)
            throws DataNotFoundException {
        // The "scope:" and "metadata:" prefixes keep config and metadata entries for the same muid
        // apart in the shared cache. Both entries are tagged with the muid as their group.
        String cacheKey = SCOPE_PREFIX + muid;

        Map<String, Object> config = null;
        Map<String, Object> old = null;
        boolean cancelUpdate = true;
        // The cache protocol works like this: when get throws NeedsRefresh, this thread is
        // expected either to put a new value or to call cancelUpdate. The cancelUpdate flag tracks
        // which of the two must happen so the entry is never left waiting.
        try {
            try {
                /*
                 * Load the cached content.
                 */
                config = (Map<String, Object>) this.configCache.get(cacheKey);
                cancelUpdate = false;
            } catch (IMSCacheEntryNeedsRefreshException e) {
                /*
                 * Store the existing content, but don't commit any change. We're just looking
                 * for changes here, not updating the cache.
                 */
                old = (Map<String, Object>) e.getCacheContent();
            }

            if (config == null) {
                Map<String, MetaDataEntry> metaData = null;

                /*
                 * No config was in the cache, so we're going to load the metadata and the config
                 * data from the database
                 */
                metaData = getInternalMetadata(muid);

                // Fetch the raw (non-processed) config from the DAO
                Map<String, Object> rawConfig = this.dao.getConfigData(
                        muid,
                        null);

                // Calculate final user-facing config
                config = externalizeConfigValues(
                        metaData,
                        rawConfig);

                // The entry is grouped under the muid, like its metadata entry.
                this.configCache.put(
                        cacheKey,
                        config,
                        new String[] {muid});
                cancelUpdate = false;
            }
        } finally {
            if (cancelUpdate) {
                /*
                 * The configuration could not be reloaded, so there will be no subsequent call to updateCache,
                 * so cancel the cache update.
                 */
                this.configCache.cancelUpdate(cacheKey);
            }

            /*
             * Compare the maps to see what really changed.
             */
            compareMaps(old, config, changes);
        }

        return config;
    }

    /*
     * Check whatever the caller is permissioned to perform an operation. If not, log it, and throw an exception.
     */
    private void checkPermission(String operation, SystemActionKey actionKey, String[] attributes)
            throws InsufficientPrivilegeException {
        // With no authorization bean configured, every operation is allowed.
        if (this.authorization == null) {
            return;
        }

        if (!this.authorization
                .checkAccess(
                        operation,
                        "CONFIGURATION")) {
            // The failure is audited before the exception is thrown, using the attributes supplied
            // by the caller.
            this.auditLog
                    .logSystemEvent(
                            actionKey,
                            Result.FAIL,
                            ReasonKey.INSUFFICIENT_PRIVILEGE,
                            attributes);

            throw new InsufficientPrivilegeException(
                    SecurityContext.getCallerPrincipal()
                            + " does not have permission "
                            + operation
                            + " for configuration");
        }
    }

    private void logConfigChanges(Map<String, Object> changes, String muid, SystemActionKey action,
            Map<String, MetaDataEntry> metaData) {
        for (Entry<String, Object> pair : changes.entrySet()) {
            String name = pair.getKey();
            // Names without metadata are rendered with the default entry, so they are shown with
            // its sensitivity and type.
            MetaDataEntry entry = metaData.get(name);
            if (entry == null) {
                entry = ConfigurationServiceImpl.DEFAULT_METADATA_ENTRY;
            }
            // Log the change
            this.auditLog.logSystemEvent(
                    action,
                    true,
                    getLogArgs(
                            name,
                            muid,
                            renderValue(
                                    entry.isSensitive(),
                                    entry.getType(),
                                    pair.getValue())));
        }
    }

    /*
     * Build the variable parameter array for the audit log.
     */
    static String[] getLogArgs(String readableName, String... args) {
        // The result holds the name, then args, then a localized description. For example, ("p",
        // "m", "v") gives ["p","m","v",desc], where desc is "" when the bundle or the key is
        // missing.
        String[] params = new String[args.length + 2];
        params[0] = readableName;
        System.arraycopy(
                args,
                0,
                params,
                1,
                args.length);
        // The description slot starts as "", so it is never null.
        params[args.length + 1] = "";
        if (ConfigurationServiceImpl.bundle != null) {
            try {
                params[args.length + 1] = ConfigurationServiceImpl.bundle
                        .getString(readableName);
            } catch (MissingResourceException ex) {
                // Don't care
            }
        }

        return params;
    }

    private void validateConfig(String muid, Map<String, Object> newValues)
            throws InvalidConfigurationException {
        // With no validators, or with null or empty input, nothing is checked.
        if (this.validators == null || newValues == null || newValues.size() == 0) {
            return;
        }

        // Validators run in reverse list order. Each runs at most once, and only when some new key
        // starts with its section name. Each validator receives the full map, not only its
        // section.
        for (int i = this.validators.size()-1; i >= 0; i--) {
            ConfigValidator validator = this.validators.get(i);

            String sectionName = validator.getSectionName();

            for (String name : newValues.keySet()) {
                // A validator whose section name is "" matches any key.
                if (name.startsWith(sectionName)) {
                    validator.validate(muid, newValues);
                    break;
                }
            }
        }
    }

    private Map<String, MetaDataEntry> getInternalMetadata(String muid)
            throws DataNotFoundException {
        Map<String, MetaDataEntry> metaData = null;
        String cacheKey = METADATA_PREFIX + muid;
        boolean cancelUpdate = true;
        try {
            metaData = (Map<String, MetaDataEntry>) this.configCache.get(cacheKey);
            cancelUpdate = false;
        } catch (IMSCacheEntryNeedsRefreshException e) {
            // Handle later
        }

        if (metaData == null) {
            try {
                // A DataNotFoundException from the DAO propagates, after the finally clause has
                // cancelled any pending update.
                metaData = this.dao.getMetaData(muid);
                this.configCache.put(
                        cacheKey,
                        metaData,
                        new String[] {muid});
                cancelUpdate = false;
            } finally {
                // cancelUpdate is true only when get threw NeedsRefresh and the put has not yet
                // succeeded. A plain miss needs no cancel, so a DAO failure after a plain miss
                // just propagates.
                if (cancelUpdate) {
                    /*
                     * The configuration could not be reloaded, so there will be no subsequent call to updateCache,
                     * so cancel the cache update.
                     */
                    this.configCache.cancelUpdate(cacheKey);
                }
            }
        }

        return metaData;
    }

    private Map<String, MetaDataEntry> internalizeMetaData(Map<String, Object> external) {
        Map<String, MetaDataEntry> parsedMetaData = new HashMap<String, MetaDataEntry>();
        for (Entry<String, Object> metaDataRawEntry : external.entrySet()) {
            // The name of the raw metadata entry is the name of the
            // parameter followed by ".[key]". For example, if the
            // entry is for a type key, the name of the parameter will
            // be 'serverName.enable.type'. Accordingly, we need to
            // extract the prefix ('serverName.enable')
            String metaDataEntryName = metaDataRawEntry.getKey();
            // The key is split at its last dot. A key with no dot makes lastIndexOf return -1, and
            // substring then throws.
            String paraName = metaDataEntryName
                    .substring(
                            0,
                            metaDataEntryName.lastIndexOf('.'));

            // fromMapEntries reads every raw key of the parameter from the full map, so each
            // parameter is built only once.
            if (!parsedMetaData.containsKey(paraName)) {
                // This is the first metadata read for the given parameter,
                // so we need to create a new metadata entry.
                MetaDataEntry newEntry = new MetaDataEntry();
                // fromMapEntries receives the full raw map, not only the current key.
                newEntry.fromMapEntries(
                        paraName,
                        external);
                parsedMetaData.put(
                        paraName,
                        newEntry);
            }
        }
        return parsedMetaData;
    }

    private Map<String, Object> externalizeMetaData(Collection<MetaDataEntry> metaData, String prefix) {
        HashMap<String, Object> metadataMap = new HashMap<String, Object>();
        for (MetaDataEntry ameta : metaData) {
            if (ameta.getName().startsWith(prefix)) {
                // Entries are selected by plain prefix, the same rule getConfiguration uses for
                // sections.
                ameta.toMapEntries(metadataMap);
            }
        }
        return metadataMap;
    }

    private Map<String, Object> internalizeConfigurationValues(Map<String, MetaDataEntry> metaData,
            Map<String, Object> input) throws InvalidConfigurationException {
        /*
         * If a configuration entry for an object that doesn't exist is assigned, cause an error.
         */
        Map<String, Object> parsedConfig = new HashMap<String, Object>();
        try {
            for (Entry<String, Object> entry : input.entrySet()) {
                String name = entry.getKey();
                Object data = entry.getValue();
                MetaDataEntry aentry = null;

                aentry = metaData.get(name);
                // Strictness is read once for each entry, so a concurrent change from
                // onApplicationEvent can give one call a mix of strict and lenient handling.
                boolean strict = this.strictSchema.get();
                if (aentry == null) {
                    if (strict) {
                        // This parameter isn't known to us
                        throw new InvalidConfigurationException(
                                "Unknown configuration parameter " + name,
                                "INVALID_CONFIGURATION_VALUE",
                                new Object[] {name});
                    }
                    // In lenient mode, names that have no metadata are encoded as plain strings
                    // through the toString branches below.
                    aentry = DEFAULT_METADATA_ENTRY;
                }

                // In lenient mode a collection stays a list of strings, even for single-valued
                // parameters. Strict mode accepts a collection only for multi-valued ones;
                // otherwise the whole collection goes to encodeSingleValue.
                if (data instanceof Collection
                        && (aentry.isMulti() || !strict)) {
                    List<String> values = new ArrayList<String>(
                            ((Collection<Object>) data).size());
                    for (Object object : (Collection<Object>) data) {
                        if (strict) {
                            // In strict mode null elements are passed to encodeSingleValue as
                            // well. How they are handled is up to the metadata entry.
                            values.add(aentry.encodeSingleValue(this.key, object));
                        } else if (object != null) {
                            values.add(object.toString());
                        }
                        else {
                            // Lenient mode keeps null elements, so the stored list has the same
                            // length as the input.
                            values.add(null);
                        }
                    }
                    parsedConfig.put(name, values);
                } else {
                    if (strict) {
                        parsedConfig.put(
                                name,
                                aentry.encodeSingleValue(this.key, data));
                    } else if (data != null) {
                        parsedConfig.put(
                                name,
                                data.toString());
                    } else {
                        parsedConfig.put(name, null);
                    }
                }
            }
        } catch (InvalidArgumentException e) {
            // Encoding errors must carry at least one parameter, because the first one is used as
            // the parameter name in both messages.
            this.debugLog.log(
                    Level.WARN,
                    "Error parsing configuration value " + e.getParameters()[0],
                    e);
            // The error key and parameters are passed through unchanged, so callers see the same
            // parameters that encoding reported.
            throw new InvalidConfigurationException(
                    "Invalid value for " + e.getParameters()[0],
                    "INVALID_CONFIGURATION_VALUE",
                    e.getParameters());
        }
        return parsedConfig;
    }

    private Map<String, Object> externalizeConfigValues(Map<String, MetaDataEntry> metaData,
            Map<String, Object> raw) {
        // A scope with no stored config decodes to an empty map. getConfiguration then reports it
        // as not found.
        if (raw == null) {
            /* Returns an empty collection */
            return Collections.emptyMap();
        }

        Map<String, Object> result = new HashMap<String, Object>();
        for (Entry<String, Object> entry : raw.entrySet()) {
            String name = entry.getKey();
            Object value = entry.getValue();

            MetaDataEntry aentry = metaData.get(name);
            if (aentry == null) {
                /*
                 * Maintain compatibility in the case that the meta data does not contain the
                 * config.
                 */
                aentry = DEFAULT_METADATA_ENTRY;
            }

            /*
             * When a multi-valued value is null, then create an *empty list* rather than null.
             * This should keep callers from throwing NullPointerExceptions.
             * 
             * When the value is a single-valued configuration, then leave it as a single-valued
             * object.
             * 
             * When the value is a multi-valued configuration or a collection, then build a list.
             */
            if (aentry.isMulti() || (value instanceof Collection)) {
                if (value == null) {
                    result.put(
                            name,
                            Collections.emptyList());
                } else if (value instanceof Collection) {
                    List<Object> parsedValues = new ArrayList<Object>();
                    for (Object avalue : (Collection<Object>) value) {
                        // Stored list elements are cast to String before decoding, so the DAO must
                        // return string elements here.
                        Object parsedValue = aentry
                                .decodeSingleValue(this.key, (String) avalue);
                        // Values that decode to null are dropped from lists, so a list can come
                        // back shorter than what was stored.
                        if (parsedValue != null)
                        {
                            parsedValues.add(parsedValue);
                        }
                    }
                    result.put(
                            name,
                            parsedValues);
                } else {
                    // A plain value stored for a multi-valued parameter becomes a list. A value
                    // that decodes to x gives [x], and a value that decodes to null gives an empty
                    // list.
                    List<Object> parsedValues = new ArrayList<Object>();
                    Object parsedValue = aentry
                            .decodeSingleValue(this.key, (String) value);
                    if (parsedValue != null)
                    {
                        parsedValues.add(parsedValue);
                    }
                    result.put(name, parsedValues);
                }
            } else {
                // A list stored for a single-valued parameter keeps only its first element. An
                // empty list omits the parameter entirely.
                if (value instanceof List) {
                    this.debugLog.log(
                            Level.WARN,
                            "Collection found when single value expected for parameter "
                                    + name);
                    /*
                     * Skip an empty list, otherwise take the first element.
                     */
                    if (((List<?>) value).isEmpty()) {
                        continue;
                    }
                    value = ((List<?>) value).get(0);
                }
                // A single value that decodes to null is kept as a null entry. Only list elements
                // are dropped when they decode to null.
                result.put(
                        name,
                        aentry.decodeSingleValue(this.key, (String) value));
            }
        }

        return result;
    }

    private DatabaseCryptoKey getCryptoKey(String itemName) {
        // Without a key manager the key stays null and is passed to every encode and decode call.
        if (this.keyManager == null) {
            return null;
        }
        DatabaseCryptoKey key = null;
        DataEnciphermentKey encryptionKey = null;
        DataEnciphermentKey macKey = null;
        ManagedKey managedKey = null;
        try {
            // KeyManagerUtils.getKey is given a generator of DataEnciphermentKey so a key can be
            // produced if none exists under this item name.
            ManagedKeyGenerator keyGen = new ManagedKeyGenerator(
                    DataEnciphermentKey.class);
            managedKey = KeyManagerUtils.getKey(
                    itemName, null, this.keyManager, keyGen);

            // A CryptoException is rethrown as UnexpectedDataStoreException. During startup this
            // fails afterPropertiesSet.
            encryptionKey = this.cryptoFactory
                    .constructDataEnciphermentKey(managedKey
                            .getKey());
            // The same key is used both to encrypt and to compute the MAC.
            macKey = encryptionKey;
            key = new DatabaseCryptoKey(encryptionKey,
                    macKey);

        } catch (CryptoException e) {
            this.debugLog.log(
                    Level.WARN,
                    "Unexpected exception: "
                            + ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE
                                    .getName(),
                    e);
            throw new UnexpectedDataStoreException(e);
        }

        return key;
    }

    /*
     * Force the cached configuration to be loaded from the DAO. This is called after a set of metadata is updated.
     */
    private void reloadCacheAndUnlock(String muid, boolean reloadMetadata) {
        /*
         * Reload the configuration, unlock, then propagate the events.
         */
        Set<String> changedNames = new HashSet<String>();
        // Reload failures are logged and swallowed so that the write lock is still released and
        // the caller's own result or exception stands; the cache then refills on the next read.
        try {
            // Only metadata operations pass true. setConfiguration passes false, so the cached
            // metadata is kept and only config and builder results are rebuilt.
            if (reloadMetadata) {
                // We need to reload the metadata
                this.configCache.flushEntry(ConfigurationServiceImpl.METADATA_PREFIX + muid);
            }

            // Flush the cached configuration.
            this.configCache.flushEntry(ConfigurationServiceImpl.SCOPE_PREFIX + muid);

            // Force all the builders to recompute.
            this.configCache.flushGroup(BUILDER_GROUP_KEY);

            // Re-fill the cache for the given configuration.
            this.loadConfiguration(muid, changedNames);
        } catch (Exception ex) {
            this.debugLog
                    .log(Level.WARN, "Unable to reload configuration for scope " + muid);

            // Don't care
        } finally {
            // Every caller must already hold the write lock when it calls this method. The unlock
            // here runs on every path, so a caller that did not lock would get
            // IllegalMonitorStateException.
            this.configLock.writeLock().unlock();
        }

        if (!changedNames.isEmpty()) {
            // The event fires only after the write lock has been released.
            fireChangeEvent(muid, changedNames);
        }
    }

    private void fireChangeEvent(String muid, Set<String> changedNames) {
        // Events are held back until the Spring context has been refreshed, because listeners may
        // not be ready earlier. Changes before then are dropped, not queued.
        if (!this.refreshed) {
            return;
        }

        ConfigurationChangeEvent event = new ConfigurationChangeEvent(this, muid, changedNames);
        // A holder is present only while getConfiguration(ConfigurationBuilder) runs on this
        // thread. That method publishes the stored event after the builder finishes. Only the last
        // event survives, because setEvent overwrites any earlier one.
        EventHolder holder = this.builderActive.get();
        // If a holder is present, the event waits for the builder to finish.
        if (holder != null) {
            /*
             * We are building a configuration for a builder, so send the event to the holder
             * so it can be broadcast out once the builder finishes.
             */
            holder.setEvent(event);
        } else {
            this.publisher.publishEvent(event);
        }
    }

    private void compareMaps(Map<String, Object> old, Map<String, Object> changed,
            Set<String> changes) {
        /*
         * Build a set of changed keys/values. The following cases can fire changes:
         * 
         * A key uniquely present in the old map.
         * A key uniquely present in the new map.
         * A key coincident in both the old and new map, with different values.
         */
        if (old == null || changed == null) {
            /*
             * Nothing to compare.
             */
            return;
        }

        // The whole-map equals check is a fast path. byte[] values compare by identity there, so
        // the loop below compares them again by content.
        if (!old.equals(changed)) {
            /*
             * Dump out the old and new keys.
             */
            Set<String> oldCopy = new HashSet<String>(old.keySet());
            Set<String> newCopy = new HashSet<String>(changed.keySet());
            Set<String> coincident = new HashSet<String>(old.keySet());

            /*
             * Remove any keys that exist in both the old and new data.
             */
            oldCopy.removeAll(changed.keySet());
            newCopy.removeAll(old.keySet());

            /*
             * Add both the old and new data to the changes. This will result in things that were uniquely in
             * just the old or just the new data being captured, so we only have to test the common keys.
             */
            changes.addAll(oldCopy);
            changes.addAll(newCopy);

            /*
             * Compare values. If they don't compare, mark it changed.
             */
            coincident.retainAll(changed.keySet());

            // For example, old {a=1, b=2} and new {b=3, c=4} give oldCopy {a}, newCopy {c} and
            // coincident {b}, so changes becomes {a, b, c}.
            for (String key : coincident) {
                Object oldV = old.get(key);
                Object newV = changed.get(key);

                // A key present in both maps with a null old value and a null new value is not a
                // change.
                if (oldV == null) {
                    if (newV != null) {
                        changes.add(key);
                    }
                } else if ((oldV instanceof byte[]) && (newV instanceof byte[])) {
                    if (!Arrays.equals((byte[]) oldV, (byte[]) newV)) {
                        changes.add(key);
                    }
                } else if (!oldV.equals(newV)) {
                    changes.add(key);
                }
            }
        }
    }

    static String renderValue(boolean sensitive, int type, Object value) {
        // Sensitive values are never rendered, whatever their type, so audit and log output never
        // shows them.
        if (sensitive) {
            // Sensitive values get translated into a placeholder
            return "<sensitive>";
        } else if (value instanceof List<?>) {
            // This is a list of values for a multi-valued type, render each
            // entry.
            StringBuilder builder = new StringBuilder();
            builder.append('[');
            for (Object childValue : (List<Object>) value) {
                if (childValue == null) {
                    builder.append("<null>");
                } else if (type == 509
                        && !(childValue instanceof String)) {
                    // Binary values get translated into a placeholder
                    builder.append("<blob: "
                            + ((byte[]) childValue).length
                            + ">");
                } else {
                    builder.append(childValue.toString());
                }
                builder.append(',');
            }
            builder.append(']');
            return builder.toString();
        } else {
            if (value != null) {
                // Only type 509 gets the length placeholder. Every other type is shown with
                // toString, so a byte array of another type prints as an array identity string.
                if (type == 509
                        && !(value instanceof String)) {
                    // Binary values get translated into a placeholder
                    return "<blob: "
                            + ((byte[]) value).length
                            + ">";
                } else {
                    return value.toString();
                }
            } else {
                return "<null>";
            }
        }
    }

    public void onApplicationEvent(ApplicationEvent event) {
        // This only sets refreshed; events are not replayed.
        if (event instanceof ContextRefreshedEvent) {
            // Only the flag is set. Events dropped before the context refresh are not replayed.
            this.refreshed = true;
        } else if (!(event instanceof ConfigurationChangeEvent)) {
            return;
        } else {
            /*
             * Don't let multiple change events execute this all at the same time.
             */
            synchronized (this) {
                /*
                 * All changed events on the ims.config section are relevant
                 */
                if (((ConfigurationChangeEvent) event).matchesSection("ims.config")) {
                    /*
                     * Fetch the new version of the ims.config section.
                     */
                    try {
                        // The value is read straight from the DAO for the home instance scope,
                        // without the cache or configLock, so the stored value is seen even while
                        // the cached copy is being rebuilt.
                        String homeInstanceID = HomeInstanceID.get().getId();
                        Map<String, Object> config =
                                this.dao.getConfigData(homeInstanceID, STRICT_SCHEMA);
                        // This is the raw stored value, not decoded through metadata, which is why
                        // a String is expected.
                        Object newValue = config == null ? null : config.get(STRICT_SCHEMA);

                        // Only a String value changes strictness. A missing or non-String value
                        // leaves the current setting, and Boolean.parseBoolean maps any text other
                        // than "true" (ignoring case) to false.
                        if (newValue != null && newValue instanceof String) {
                            boolean newSchema = Boolean.parseBoolean((String) newValue);
                            // Later encodings read the new value, each one reading it once per
                            // entry.
                            this.strictSchema.set(newSchema);
                        }
                    } catch (DataNotFoundException e) {
                        // Only DataNotFoundException is caught. Other failures propagate to the
                        // code that published the event.
                        this.debugLog
                                .log(Level.ERROR, "Unable to reload configuration", e);
                    }
                }
            }
        }
    }
}
