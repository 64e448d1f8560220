package com.rsa.ims.cache.impl;

import com.opensymphony.oscache.base.events.CacheEventListener;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.cache.UpdatableCacheManager;

import java.util.List;
import java.util.Properties;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.FactoryBean;

/**
 * FactoryBean for setting up an IMSCacheManager.
 * 
 * @see IMSCacheManagerImpl
 */
public class IMSCacheManagerFactoryBean implements FactoryBean, BeanNameAware {
	/**
	 * Built on the first getObject and returned from then on, matching isSingleton.
	 */
	private IMSCacheManager cacheManager = null;
	private Properties properties = new Properties();
	private boolean blocking = true;
	private boolean memory = true;
	private boolean administratable = true;
	private boolean transactional = true;
	private List<CacheEventListener> cacheEventListeners = null;
	private int capacity = 1000;
	private String algorithm = null;
	private String beanName = null;

	/**
	 * Explicit properties win: a key already present is never overwritten, and a null value, such
	 * as an unset algorithm, is skipped.
	 */
	private void addProperty(final String key, final String value) {
		if ((!this.properties.containsKey(key)) && (value != null)) {
			this.properties.put(key, value);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the cacheManager singleton
	 * @throws Exception if anything goes wrong in setting it up
	 * @see FactoryBean#getObject()
	 */
	public Object getObject() throws Exception {
		// Setters called after the first getObject do not affect the returned manager. addProperty
		// writes into the Properties object given to setProperties.
		if (this.cacheManager == null) {
			addProperty("cache.memory", Boolean.toString(this.memory));
			addProperty("cache.blocking", Boolean.toString(this.blocking));
			// The administration layer falls back to this key when no stored entry names the
			// cache.
			addProperty("cache.capacity", Integer.toString(this.capacity));
			addProperty("cache.algorithm", this.algorithm);
			// "false" here keeps the cache out of administrative flushes and capacity
			// configuration.
			addProperty("cache.capacity.admin", Boolean
					.toString(this.administratable));
			addProperty("cache.transactional", Boolean
					.toString(this.transactional));
			IMSCacheManagerImpl manager = new IMSCacheManagerImpl(this.properties);
			manager.setBeanName(this.beanName);
			manager.setCacheEventListeners(this.cacheEventListeners);
			// init runs after the bean name and listeners are set.
			manager.init();
			this.cacheManager = manager;
		}
		return this.cacheManager;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @return the type of the created cache manager
	 * @see FactoryBean#getObjectType()
	 */
	public Class<UpdatableCacheManager> getObjectType() {
		return UpdatableCacheManager.class;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see FactoryBean#isSingleton()
	 */
	public boolean isSingleton() {
		return true;
	}

	/**
	 * Set the properties.
	 * 
	 * @param properties the properties
	 */
	public void setProperties(final Properties properties) {
		this.properties = properties;
	}

	/**
	 * Set the blocking.
	 * 
	 * @param blocking the blocking
	 */
	public void setBlocking(final boolean blocking) {
		this.blocking = blocking;
	}

	/**
	 * Set the memory.
	 * 
	 * @param memory the memory
	 */
	public void setMemory(final boolean memory) {
		this.memory = memory;
	}

	/**
	 * Set the administratable.
	 * 
	 * @param administratable the administratable
	 */
	public void setAdministratable(final boolean administratable) {
		this.administratable = administratable;
	}

	/**
	 * Set the transactional.
	 * 
	 * @param transactional the transactional
	 */
	public void setTransactional(final boolean transactional) {
		this.transactional = transactional;
	}

	/**
	 * Set the cacheEventListeners to register.
	 * 
	 * @param cacheEventListeners the cacheEventListeners to register
	 */
	public void setCacheEventListeners(
			final List<CacheEventListener> cacheEventListeners) {
		this.cacheEventListeners = cacheEventListeners;
	}

	/**
	 * Set the capacity.
	 * 
	 * @param capacity the capacity
	 */
	public void setCapacity(final int capacity) {
		this.capacity = capacity;
	}

	/**
	 * Set the algorithm class name.
	 * 
	 * @param algorithm the algorithm class name
	 */
	public void setAlgorithm(final String algorithm) {
		this.algorithm = algorithm;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @param beanName the beanName
	 * @see BeanNameAware#setBeanName(String)
	 */
	public void setBeanName(final String beanName) {
		this.beanName = beanName;
	}
}
