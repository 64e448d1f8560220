package com.rsa.ims.cache.impl;

import com.rsa.ims.cache.IMSCacheConfig;

import java.io.Serializable;

/**
 * The settings of one cache (capacity and refresh period) and the number of entries it holds.
 */
public class IMSCacheConfigImpl implements IMSCacheConfig, Serializable {
	/**
	 * Fixed so that instances written earlier still deserialize. Changing it makes those
	 * serialized forms unreadable.
	 */
	private static final long serialVersionUID = -4183452230618170117L;

	private final String name;
	/**
	 * Only the name is fixed. The setters store each value as given, and currentSize is not kept
	 * within capacity here.
	 */
	private int currentSize;
	private int capacity;
	private int refreshPeriod;

	/**
	 * @param name the name of the cache
	 * @param currentSize the number of entries in the cache
	 * @param capacity the capacity of the cache
	 * @param refreshPeriod the refresh period of the cache entries
	 */
	public IMSCacheConfigImpl(String name, int currentSize, int capacity, int refreshPeriod) {
		this.name = name;
		this.currentSize = currentSize;
		this.capacity = capacity;
		this.refreshPeriod = refreshPeriod;
	}

	public String getName() {
		return this.name;
	}

	public int getCapacity() {
		return this.capacity;
	}

	public void setCapacity(int capacity) {
		this.capacity = capacity;
	}

	public int getCurrentSize() {
		return this.currentSize;
	}

	public void setCurrentSize(int currentSize) {
		this.currentSize = currentSize;
	}

	public int getRefreshPeriod() {
		return this.refreshPeriod;
	}

	public void setRefreshPeriod(int refreshPeriod) {
		this.refreshPeriod = refreshPeriod;
	}
}
