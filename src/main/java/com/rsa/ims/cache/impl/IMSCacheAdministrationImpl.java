package com.rsa.ims.cache.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.cache.BeanFactoryCacheResolver;
import com.rsa.ims.cache.CacheResolver;
import com.rsa.ims.cache.IMSCacheAdministration;
import com.rsa.ims.cache.IMSCacheConfig;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.cache.SynchAware;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextClosedEvent;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * Concrete implementation of IMSCacheAdministration.
 * 
 * @see IMSCacheAdministration
 */
public class IMSCacheAdministrationImpl implements IMSCacheAdministration,
		ApplicationListener, BeanFactoryAware, PrivilegedExceptionAction<List<String>>{
	/**
	 * Administers capacity and refresh settings of all resolved caches, keeping the in-memory
	 * settings of the home instance and the stored settings of any instance in step.
	 */
	private static TraceLog trace = TraceLog.getTraceLogger(IMSCacheAdministrationImpl.class);
	/**
	 * This key names both the configuration section and the list inside it. Each list entry is
	 * "name,capacity,refresh", for example "users,200,600".
	 */
	private static final String CACHE_CAPACITIES_CONFIG_KEY = "ims.cache.capacities_list";
	/**
	 * Capacity 0 is accepted alongside 4 to 10000000. Both validate and configure let 0 through
	 * while refusing 1 to 3.
	 */
	private static final int MINIMUM_CACHE_CAPACITY = 4;
	/**
	 * validate's error message spells this limit out as "10,000,000", so the two must change
	 * together.
	 */
	private static final int MAXIMUM_CACHE_CAPACITY = 10000000;
	/**
	 * This is used when a stored capacity is missing or not a number. It is also used when a cache
	 * has no stored entry and its cache.capacity property is absent or "-1".
	 */
	private static final int DEFAULT_CACHE_CAPACITY = 50;
	/**
	 * -1 and -2 are accepted despite this minimum, and -2 means "keep the current refresh period".
	 */
	private static final int MINIMUM_REFRESH_PERIOD = 0;
	/**
	 * Seconds: 10 * 60 = 600, ten minutes.
	 */
	private static final int DEFAULT_REFRESH_PERIOD = 10 * 60;
	
	private ConfigurationService configurationService = null;
	private Authorization authorization = null;
	/**
	 * Iterating or copying this synchronized map still needs a lock on the map itself, as synch
	 * and the update methods do.
	 */
	private final Map<String, IMSCacheConfig> configs = Collections.synchronizedMap(new HashMap<String, IMSCacheConfig>());
	/**
	 * This stays null until setConfigurationService runs.
	 */
	private String homeInstance = null;
	private CacheResolver cacheResolver = null;
	/**
	 * This is the list last applied by configure. An equal list is not processed again.
	 */
	private List<String> currentConfig = null;
	/**
	 * This guards the one-time load on the first ContextRefreshedEvent. It is cleared on close so
	 * that a later refresh loads again.
	 */
	private boolean initialized = false;
	
	/**
	 * Create a new instance.
	 */
	public IMSCacheAdministrationImpl() {
		super();
	}

	/**
	 * {@inheritDoc}
	 * 
	 * The cache capacity configuration is loaded from configuration service
	 * as the application context is first loaded. If a change to the cache
	 * capacity configuration is detected later by the server/application it is reloaded.
	 * 
	 * @param event the application event
	 * @see ApplicationListener#onApplicationEvent(ApplicationEvent)
	 */
	public void onApplicationEvent(final ApplicationEvent event) {
		if (event instanceof ContextRefreshedEvent) {
			// makes sure the configuration is loaded only when all beans are initialized.
			if (!this.initialized) {
				// Loading fills configs with cache names first, because synch only visits names
				// already in configs.
				reloadConfiguration();
				synch();
				// This is set only after synch returns. reloadConfiguration swallows its own
				// failures but synch does not, so a throwing synch leaves this false and the next
				// refresh loads again.
				this.initialized = true;
			}
		} else if (event instanceof ContextClosedEvent) {
			// The next ContextRefreshedEvent reloads and synchs again. currentConfig is kept, so
			// an unchanged list is not reapplied to the caches.
			this.initialized = false;
		} else if (event instanceof ConfigurationChangeEvent) {
			ConfigurationChangeEvent configurationChangeEvent = (ConfigurationChangeEvent) event;
			// Only changes to the capacities section reload. configure then skips the work if the
			// list is unchanged.
			if (configurationChangeEvent.matchesSection(CACHE_CAPACITIES_CONFIG_KEY)) {
				reloadConfiguration();
			}
		}
	}

	/**
	 * Set the bean factory.
	 * 
	 * @param beanFactory the bean factory
	 * @see BeanFactoryAware#setBeanFactory(BeanFactory)
	 */
	public void setBeanFactory(final BeanFactory beanFactory) {
		// setCacheResolver replaces this resolver. Whichever setter runs last wins.
		this.cacheResolver = new BeanFactoryCacheResolver(beanFactory);
	}

	/**
	 * Set the cache accessor.
	 * 
	 * @param cacheResolver the cache accessor
	 */
	public void setCacheResolver(final CacheResolver cacheResolver) {
		this.cacheResolver = cacheResolver;
	}

	/**
	 * Set the configuration service.
	 * 
	 * @param configurationService the configuration service
	 */
	public void setConfigurationService(
			final ConfigurationService configurationService) {
		this.configurationService = configurationService;
		// update and getConfigs compare instance IDs with this value to decide whether live caches
		// are touched.
		this.homeInstance = configurationService.getHomeInstanceID().getId();
	}

	/**
	 * Set the authorization manager.
	 * 
	 * @param authorization the authorization manager
	 */
	public void setAuthorization(final Authorization authorization) {
		this.authorization = authorization;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param instanceId the instance ID
	 * @return the {@link IMSCacheConfig} represented as a collection
	 */
	public Collection<IMSCacheConfig> getConfigs(String instanceId) 
			throws InsufficientPrivilegeException {
		Collection<IMSCacheConfig> configs = new HashSet<IMSCacheConfig>();		
		
		// For the home instance, only names that are both stored and in configs are returned, with
		// their live size. For other instances the current size is reported as 0.
		Map<String, int[]> configValuesMap = getConfigValues(instanceId);
		// A null instanceId gives false here and is handled as another instance.
		boolean homeMachine = this.homeInstance.equals(instanceId);
		Iterator<Map.Entry<String, int[]>> iter = configValuesMap.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, int[]> entry = iter.next();
			String key = entry.getKey();
			int[] configValues = entry.getValue();
			if (homeMachine) {
				IMSCacheConfigImpl config = (IMSCacheConfigImpl) this.configs.get(key);
				if (config != null) {
					// This updates the shared config object in place, so configs now carries the
					// stored values.
					config.setCapacity(configValues[0]);
					config.setRefreshPeriod(configValues[1]);
					// The resolver must return an IMSCacheManagerImpl for every name in configs,
					// or this cast throws ClassCastException.
					IMSCacheManagerImpl cache = (IMSCacheManagerImpl) this.cacheResolver.getCache(key);
					config.setCurrentSize(cache.size());
					configs.add(config);
				}
			} else {
				// Entries for other instances always report size 0.
				configs.add(new IMSCacheConfigImpl(key, 0, configValues[0], configValues[1]));
			}
		}
		return configs;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * @param instanceId the instance ID
	 * @param config the {@link IMSCacheConfig} to update
	 * @throws InvalidArgumentException if the configuration settings are not valid
	 * @throws UnexpectedDataStoreException if an error occurs accessing the data store
	 * @throws InsufficientPrivilegeException if the caller does not have sufficient privileges
	 * @throws DataNotFoundException if the data is not found for some reason
	 */
	public void update(String instanceId, IMSCacheConfig config) 
			throws InvalidArgumentException, UnexpectedDataStoreException, 
			InsufficientPrivilegeException, DataNotFoundException {
		Map<String, int[]> configValues = getConfigValues(instanceId);
		Collection<IMSCacheConfig> configList = null;
		
		// An unknown name or out-of-range value throws here, before anything changes.
		validate(configValues.keySet(), config);
		
		if (this.homeInstance.equals(instanceId)) {
			String name = config.getName();
			
			// -2 keeps the currently configured refresh period
			if (config.getRefreshPeriod() == -2) {
				IMSCacheConfig oldConfig = this.configs.get(name);
				// The caller's config object is changed in place and then stored in configs. Later
				// changes the caller makes to it show up there.
				config.setRefreshPeriod(oldConfig.getRefreshPeriod());
			}
			// The in-memory map and the live cache change before saving. If saveConfigs throws,
			// the running cache keeps the new values.
			this.configs.put(name, config);
			IMSCacheManagerImpl cache = (IMSCacheManagerImpl) this.cacheResolver.getCache(name);	
			cache.setCacheCapacity(config.getCapacity());
			cache.setRefreshPeriod(config.getRefreshPeriod());
			synchronized (this.configs) {
				// The saved list covers every cache in configs, not just the updated one.
				configList = new HashSet<IMSCacheConfig>(this.configs.values());
			}
		} else {
			// On another instance the full stored list is rebuilt, replacing only the entry whose
			// name matches config.
			configList = new HashSet<IMSCacheConfig>();
			Iterator<Map.Entry<String, int[]>> iter = configValues.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, int[]> entry = iter.next();
				String key = entry.getKey();
				int[] configFromProperties = entry.getValue();
				int refreshPeriod = configFromProperties[1];
				
				// The stored entry's values are dropped for the matching name. The caller's object
				// takes its place.
				if (key.equals(config.getName())) {
					if (config.getRefreshPeriod() == -2) {
						config.setRefreshPeriod(refreshPeriod);
					}
					configList.add(config);
				} else {
					configList.add(new IMSCacheConfigImpl(key, 0, configFromProperties[0], configFromProperties[1]));
				}
			}
		}
		saveConfigs(instanceId, configList);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param instanceId the instance ID
	 * @param configList the list of {@link IMSCacheConfig} to update
	 * @throws InvalidArgumentException if the configuration settings are not valid
	 * @throws UnexpectedDataStoreException if an error occurs accessing the data store
	 * @throws InsufficientPrivilegeException if the caller does not have sufficient privileges
	 * @throws DataNotFoundException if the data is not found for some reason
	 */
	public void update(String instanceId, Collection<IMSCacheConfig> configList) 
			throws InvalidArgumentException, UnexpectedDataStoreException, 
			InsufficientPrivilegeException, DataNotFoundException {
		Map<String, int[]> configValues = getConfigValues(instanceId);
		boolean homeMachine = this.homeInstance.equals(instanceId);
		Set<String> nameList;
		Collection<IMSCacheConfig> config = null;
		
		if (homeMachine) {
			synchronized (this.configs) {
				// On the home instance names are checked against the in-memory configs, elsewhere
				// against the stored keys.
				nameList = new HashSet<String>(this.configs.keySet());
			}
		} else {
			// The caller's check uses the stored names here. On the home instance it uses configs,
			// which skips caches with cache.capacity.admin "false".
			nameList = configValues.keySet();
		}
		// Every entry is validated before any is applied, so one invalid entry leaves everything
		// unchanged.
		Iterator<IMSCacheConfig> iter = configList.iterator();
		while (iter.hasNext()) {
			IMSCacheConfig config2 = iter.next();
			validate(nameList, config2);
		}
		if (homeMachine) {
			iter = configList.iterator();
			while (iter.hasNext()) {
				IMSCacheConfig target = iter.next();
				String name = target.getName();
				
				if (target.getRefreshPeriod() == -2) {
					IMSCacheConfig oldConfig = this.configs.get(name);
					target.setRefreshPeriod(oldConfig.getRefreshPeriod());
				}
				// There is no rollback. If a later entry throws, the entries before it stay
				// applied in configs and on their caches, and nothing is saved.
				this.configs.put(name, target);
				IMSCacheManager cache = this.cacheResolver.getCache(name);
				cache.setCacheCapacity(target.getCapacity());
				cache.setRefreshPeriod(target.getRefreshPeriod());
			}
			synchronized (this.configs) {
				config = new HashSet<IMSCacheConfig>(this.configs.values());
			}
		} else {
			// Names in configList that are not stored were already rejected by validate. So every
			// saved entry is a stored name.
			config = new HashSet<IMSCacheConfig>(configValues.size());
			
			Iterator<Map.Entry<String, int[]>> iter2 = configValues.entrySet().iterator();
			while (iter2.hasNext()) {
				Map.Entry<String, int[]> entry = iter2.next();
				String key = entry.getKey();
				int[] configFromProperties = entry.getValue();
				
				// Each stored name takes the matching entry from configList if present, otherwise
				// its stored values.
				config.add(updateConfig(configList, key, configFromProperties[0], configFromProperties[1]));
			}
		}
		saveConfigs(instanceId, config);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param cacheIds the IDs of the caches to flush
	 * @throws InvalidArgumentException if any of the specified cache IDs do not exist
	 * @throws InsufficientPrivilegeException if the caller does not have sufficient privileges
	 */
	public void flushCaches(String[] cacheIds) 
			throws InvalidArgumentException, InsufficientPrivilegeException {
		// Access is checked before any ID is resolved.
		if (!this.authorization.checkAccess("UPDATE", "CONFIGURATION")) {
			// Flushing needs UPDATE access on CONFIGURATION even when cacheIds is empty.
			throw new InsufficientPrivilegeException("Caller does not have permission to flush");
		}
		Iterator<?> iter;
		// A null array flushes every cache the resolver reports.
		if (cacheIds != null) {
			List<IMSCacheManager> flushList = new ArrayList<IMSCacheManager>(cacheIds.length);
			for (String id: cacheIds) {
				try {
					// Every ID is resolved before any flush. An unknown ID (the resolver answers null)
					// reports the failure and flushes nothing.
					IMSCacheManager cache = this.cacheResolver.getCache(id);
					if (cache == null) {
						// This is caught just below, like any other exception from getCache, and
						// reported as InvalidArgumentException for this ID.
						throw new IllegalArgumentException(id);
					}
					flushList.add(cache);
				} catch (Exception e) {
					throw new InvalidArgumentException("Cache ID " + id
							+ " does not exist.", 
							"CACHE_INSTANCE_DOES_NOT_EXIST", id);
				}
			}
			iter = flushList.iterator();
		} else {
			iter = this.cacheResolver.getCaches();
		}
		while (iter.hasNext()) {
			// A cache flushed here must be an IMSCacheManagerImpl, otherwise the cast throws
			// ClassCastException.
			IMSCacheManagerImpl cache = (IMSCacheManagerImpl) iter.next();
			String configurable = cache.getProperty("cache.capacity.admin");
			
			// Only "false" in any case opts a cache out. A missing property counts as
			// administrable.
			if (!"false".equalsIgnoreCase(configurable)) {
				cache.flushAll();
			}
		}
	}
	
	/**
	 * Returns the first entry in config with the given name, turning a refresh of -2 into
	 * refreshDefault. Otherwise it builds an entry from the stored values with size 0.
	 */
	private IMSCacheConfig updateConfig(Collection<IMSCacheConfig> config, String name, int capacity, int refreshDefault) {
		Iterator<IMSCacheConfig> iter2 = config.iterator();
		while (iter2.hasNext()) {
			IMSCacheConfig override = iter2.next();
			if (name.equals(override.getName())) {
				// The entry from the caller is changed in place, so the caller sees the stored
				// refresh period afterwards.
				if (override.getRefreshPeriod() == -2) {
					override.setRefreshPeriod(refreshDefault);
				}
				return override;
			}
		}
		// A stored name the caller did not mention is saved with its stored capacity and refresh.
		return new IMSCacheConfigImpl(name, 0, capacity, refreshDefault);
	}

	/**
	 * Create a new {@link IMSCacheConfig}.
	 * 
	 * @param name the name
	 * @param capacity the capacity
	 * @param refreshPeriod the refresh period
	 * @return the new {@link IMSCacheConfig}
	 */
	public IMSCacheConfig newIMSCacheConfig(String name, int capacity, int refreshPeriod) {
		return new IMSCacheConfigImpl(name, 0, capacity, refreshPeriod);
	}

	/**
	 * The name must be in cacheConfigList. Capacity must be 0 or 4 to 10,000,000. Refresh must be
	 * -1, -2 (keep the current refresh period) or at least MINIMUM_REFRESH_PERIOD.
	 */
	private void validate(Set<String> cacheConfigList, IMSCacheConfig config) throws InvalidArgumentException {
		String name = config.getName();
		
		if (!cacheConfigList.contains(name)) {
			throw new InvalidArgumentException("Cannot update cache " + name
					+ " configuration, it does not exist.", 
					"CACHE_INSTANCE_DOES_NOT_EXIST", name);
		}
		// Capacities 0, 4 and 10,000,000 pass. Capacities 3, -1 and 10,000,001 fail.
		if (((config.getCapacity() < MINIMUM_CACHE_CAPACITY) && (config.getCapacity() != 0)) 
				|| (config.getCapacity() > MAXIMUM_CACHE_CAPACITY)) {
			throw new InvalidArgumentException("Cannot set cache " + name
					+ " configuration capacity to less than "
					+ MINIMUM_CACHE_CAPACITY + " items or more than "
					+ "10,000,000 items.", 
					"CACHE_INVALID_CAPACITY_VALUE", 
					String.valueOf(MINIMUM_CACHE_CAPACITY));
		}
		// With a minimum of 0, -1 and -2 pass and -3 fails.
		if ((config.getRefreshPeriod() != -1) 
				&& (config.getRefreshPeriod() != -2)
				&& (config.getRefreshPeriod() < MINIMUM_REFRESH_PERIOD)) {
			throw new InvalidArgumentException("Cannot set cache " + name
					+ " configuration refresh to less than "
					+ MINIMUM_REFRESH_PERIOD + " seconds.", 
					"CACHE_INVALID_REFRESH_VALUE", 
					String.valueOf(MINIMUM_REFRESH_PERIOD));
		}
	}

	/**
	 * Only managers implementing SynchAware are told to synch. This runs under the configs lock.
	 */
	private void synch() {
		// The lock is held while every manager synchs, so a configs.put on another thread waits
		// until all are done.
		synchronized (this.configs) {
			for (String name : this.configs.keySet()) {
				IMSCacheManager manager = this.cacheResolver.getCache(name);
				if (manager instanceof SynchAware) {
					((SynchAware) manager).synch();
				}
			}
		}
	}
	
	private void reloadConfiguration() {
		// The lock covers both the read and the update of every cache. A concurrent update waits
		// for the whole reload.
		synchronized(this.configs) {
			try {
				// run() is the action passed here, so the read happens under the system context
				// rather than the caller's.
				List<String> config = SecurityContext.doAsSystem(this);
				// With -2, entries without a refresh field fall back to the cache's own
				// cache.refresh property, or to 600.
				configure(config, -2);
			} catch (Exception e) {
				// ignore, defaults will be used
			}
		}
	}
	
	private void configure(List<String> config, int defaultRefresh) {
		// run() returns an empty list rather than null, so this equals call has a receiver. The
		// first call always processes, because currentConfig starts null.
		if (!config.equals(this.currentConfig)) {
			trace.log(Level.INFO, "Starting cache capacity configurations processing.");
			this.currentConfig = config;
			Map<String, int[]> configValues = parseConfig(this.currentConfig, defaultRefresh);
			// Every resolved cache is visited, including ones with no stored entry. A cache with
			// cache.capacity.admin "false" is skipped and never enters configs.
			Iterator<?> iter = this.cacheResolver.getCaches();
			while (iter.hasNext()) {
				IMSCacheManagerImpl cache = (IMSCacheManagerImpl) iter.next();
				String configurable = cache.getProperty("cache.capacity.admin");
				if (!"false".equalsIgnoreCase(configurable)){
					String property = cache.getProperty("cache.capacity");
					// Capacity comes from the stored entry, else from the cache.capacity property
					// unless it is "-1", else 50.
					int capacity = DEFAULT_CACHE_CAPACITY;
					// -2 marks the refresh as not yet decided. A stored refresh of -2 ends up the
					// same way.
					int refresh = -2;
					String refreshProperty = cache.getProperty("cache.refresh");
					String cacheName = cache.getName();
					int[] cacheConfig = configValues.get(cacheName);
					
					if (cacheConfig == null) {
						if ((property != null) && (!property.equals("-1"))) {
							// A non-numeric property throws NumberFormatException out of
							// configure, which reloadConfiguration swallows. The caches after it
							// keep their settings, and since currentConfig is already set, the
							// same list is not processed again.
							capacity = Integer.parseInt(property, 10);
						}
					} else {
						capacity = cacheConfig[0];
						refresh = cacheConfig[1];
					}
					if (refresh == -2) {
						if (refreshProperty != null) {
							// A non-numeric cache.refresh throws NumberFormatException, with the
							// same outcome as a bad cache.capacity above.
							refresh = Integer.parseInt(refreshProperty, 10); // in secs
						} else {
							refresh = DEFAULT_REFRESH_PERIOD; // in secs
						}
					}
					// A capacity of 1 to 3, or a negative one, is not applied to the cache but is
					// still recorded in configs.
					if (capacity >= MINIMUM_CACHE_CAPACITY || capacity == 0) {
						cache.setCacheCapacity(capacity);
						trace.log(Level.INFO, "Cache capacity for cache "
								+ cacheName + " set to " + capacity + ".");
					}
					// The refresh is applied without any range check. A stored -1 reaches the
					// cache as it is.
					cache.setRefreshPeriod(refresh);
					trace.log(Level.INFO, "Cache refresh period for cache "
							+ cacheName + " set to " + refresh + ".");
					// The size is 0 here. getConfigs fills in the live size.
					this.configs.put(cacheName, new IMSCacheConfigImpl(cacheName, 0, capacity, refresh));
				}
			}
			trace.log(Level.INFO, "Cache capacity configurations processing complete.");
		}
	}

	/**
	 * Provide privileged access.
	 * 
	 * @return the configuration list from the configuration service
	 * @throws Exception if anything unexpeced happens
	 * @see PrivilegedExceptionAction
	 */
	public List<String> run() throws Exception {
		try {
			// Always reads the home instance. Any failure yields an empty list.
			Map<?, ?> config = this.configurationService.getConfiguration(this.homeInstance, CACHE_CAPACITIES_CONFIG_KEY);
			
			return (List<String>) config.get(CACHE_CAPACITIES_CONFIG_KEY);
		} catch (Exception e) {}
		return Collections.emptyList();
	}

	private Map<String, int[]> getConfigValues(String instanceId) 
			throws InsufficientPrivilegeException {
		try {
			// DataNotFoundException and UnexpectedDataStoreException both give an empty map, so
			// every name is then rejected by validate.
			Map<?, ?> value = this.configurationService.getConfiguration(instanceId, CACHE_CAPACITIES_CONFIG_KEY);
			// A missing refresh field defaults to 600 here, unlike the -2 used when loading.
			return parseConfig((List<String>) value.get(CACHE_CAPACITIES_CONFIG_KEY), DEFAULT_REFRESH_PERIOD);
		} catch (DataNotFoundException e) {
			return Collections.emptyMap();
		} catch (UnexpectedDataStoreException e2) {
			return Collections.emptyMap();
		}
	}
	
	private Map<String, int[]> parseConfig(List<String> value, int defaultRefreshPeriod) {
		Map<String, int[]> properties = new HashMap<String, int[]>();
		
		Iterator<String> iter = value.iterator();
		while (iter.hasNext()) {
			// "users,200" gives capacity 200 and the default refresh. "users,abc,30" gives
			// capacity 50 and refresh 30. A later entry with the same name replaces an earlier
			// one.
			String[] prop = iter.next().split(",");
			// Index 0 holds the capacity and index 1 the refresh period.
			int[] config = new int[2];
			try {
				// Nothing is trimmed or range-checked. "users, 200" gives 50, because " 200" does
				// not parse. "users,2,-5" gives capacity 2 and refresh -5.
				config[0] = Integer.parseInt(prop[1], 10);
			} catch (RuntimeException e) {
				// missing or malformed capacity falls back to the default
				config[0] = DEFAULT_CACHE_CAPACITY;
			}
			try {
				config[1] = Integer.parseInt(prop[2], 10);
			} catch (RuntimeException e) {
				// missing or malformed refresh period falls back to the given default
				config[1] = defaultRefreshPeriod;
			}
			// The name is the text before the first comma, spaces included, so " users" and
			// "users" are different keys.
			properties.put(prop[0], config);
		}
		return properties;
	}
	
	/**
	 * Saves the configs.
	 * 
	 * @param instanceId the instance ID
	 * @param config the config to set
	 * @throws UnexpectedDataStoreException if an error occurs accessing the data store
	 * @throws InsufficientPrivilegeException if the caller does not have sufficient privileges
	 * @throws DataNotFoundException if the data is not found for some reason
	 * @throws InvalidArgumentException if the configuration settings are not valid
	 */
	private void saveConfigs(String instanceId, Collection<IMSCacheConfig> config) 
			throws UnexpectedDataStoreException, InsufficientPrivilegeException, 
			DataNotFoundException, InvalidArgumentException {
		List<String> values = new ArrayList<String>();
		Iterator<IMSCacheConfig> iter = config.iterator();
		while (iter.hasNext()) {
			IMSCacheConfig config2 = iter.next();
			// This writes the same "name,capacity,refresh" form that parseConfig reads.
			values.add(config2.getName() + "," + config2.getCapacity() + ","
					+ config2.getRefreshPeriod());
		}
		Map<String, Object> configToSet = new HashMap<String, Object>();
		configToSet.put(CACHE_CAPACITIES_CONFIG_KEY, values);
		// The whole list for the instance is replaced, not merged.
		this.configurationService.setConfiguration(instanceId, configToSet);
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see Object#toString()
	 */
	public String toString() {
		// 2000 is only the starting capacity, and the buffer grows for longer text.
		StringBuffer sb = new StringBuffer(2000);
		sb.append("IMSCacheAdministrationImpl[");
		// The synchronized map's toString takes its lock, so this waits while a reload or synch
		// holds configs.
		sb.append("configs=").append(this.configs).append("]");
		return sb.toString();
	}
}
