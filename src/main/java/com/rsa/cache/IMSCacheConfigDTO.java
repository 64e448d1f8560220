package com.rsa.cache;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

/**
 * Holds cache configuration information to be sent across the wire.
 *
 */
public class IMSCacheConfigDTO implements Serializable {
	
	/** serial version id */
	private static final long serialVersionUID = -249476277519223434L;
	
	/**
	 * The corresponding cache will use the refresh period specified in the
	 * configuration.
	 */
	public static final int USE_SPECIFIED_REFRESH = -1;
	
	/** The unique name of the cache */
	private String name;

	/** The capacity of the cache */
	private int capacity;

	/** The current size of the cache in entries */
	private int currentSize;
	
    /**
     * The time in milliseconds between refreshes for instances of this cache or
     * {@link #USE_SPECIFIED_REFRESH} if the cache should use the specified refresh.
     */
	private int refreshPeriod;	
	
	/**
	 * Empty constructor.
	 */
	public IMSCacheConfigDTO() {}

	/**
	 * Constructs a default configuration.
	 * 
	 * @param name the unique name of the cache, never <code>null</code>
	 * @param capacity the capacity of the cache
	 * @param refreshPeriod the time in milliseconds between refreshes for this
	 * instance of this cache, never less than zero
	 */
	public IMSCacheConfigDTO(String name, int capacity, int refreshPeriod) {
		this.name = name;
		// Configuration not yet backed by a live cache, so the size starts at zero.
		this.currentSize = 0;
		this.capacity = capacity;
		this.refreshPeriod = refreshPeriod;
	}
	
	/**
	 * Constructs a default configuration.
	 * 
	 * @param name the unique name of the cache, never <code>null</code>
	 * @param currentSize the current size of the cache
	 * @param capacity the capacity of the cache
	 * @param refreshPeriod the time in milliseconds between refreshes for this
	 * instance of this cache, never less than zero
	 */
	public IMSCacheConfigDTO(String name, int currentSize,int capacity, int refreshPeriod) {
		this.name = name;
		this.currentSize = currentSize;
		this.capacity = capacity;
		this.refreshPeriod = refreshPeriod;
	}
	
	/**
	 * Provides the maximum capacity of the cache as specified by the 
	 * administrator. When this maximum is reached, oldest values will be 
	 * discarded from the cache to make room for new values.
	 *
	 * @param capacity positive integer indicating max capacity or zero to
	 * indicate no maximum
	 */
	public void setCapacity(int capacity) { 
		this.capacity = capacity; 
	}
	
	/**
	 * Provides the maximum capacity of the cache as specified by the 
	 * administrator. When this maximum is reached, oldest values will be 
	 * discarded from the cache to make room for new values. If the maximum
	 * is zero, the cache treats this as if there is no maximum.
	 *
	 * @return positive integer indicting max capacity or zero to indicate
	 * no maximum
	 */
	public int getCapacity() { 
		return capacity; 
	}

	/**
	 * Sets the number of items currently held by the cache.
	 *
	 * @param currentSize positive integer indicting number of current values in cache
	 */
	public void setCurrentSize(int currentSize) { 
		this.currentSize = currentSize; 
	}

	/**
	 * Provides the number of items currently held by the cache.
	 *
	 * @return positive integer indicting number of current values in cache
	 */
	public int getCurrentSize() { 
		return currentSize; 
	}	
	
	/**
	 * Returns the name of the cache.
	 * 
	 * @return the name of the cache, never <code>null</code>
	 */
	public String getName() { 
		return name; 
	}

	/**
	 * Sets the name of the cache.
	 * 
	 * @param name the name of the cache, never <code>null</code>
	 */
	public void setName(String name) { 
		this.name = name; 
	}
	
	/**
	 * Provides the current refresh period for this cache.
	 * 
	 * @return the time in milliseconds between refreshes for this cache or
	 * {@link #USE_SPECIFIED_REFRESH} if the cache should use the specified
	 * refresh 
	 */
	public int getRefreshPeriod() {
		return refreshPeriod;
	}

	/**
	 * Sets the refresh period for this cache to the specified value.
	 * 
	 * @param refreshPeriod the time in milliseconds between refreshes for this
	 * instance of this cache, never less than zero
	 */
	public void setRefreshPeriod(int refreshPeriod) {
		this.refreshPeriod = refreshPeriod;
	}
	
	/**
	 * Provides a string representation of the configuration for logging
	 * purposes.
	 */
	@Override
	public String toString() {
		// Initial capacity only sizes the buffer; longer output still works.
		StringBuffer sb = new StringBuffer(200);
		sb.append("[IMSCacheConfigDTO name=").append(name);
		sb.append(" currentSize=").append(currentSize);
		sb.append(" capacity=").append(capacity);
		sb.append(" refreshPeriod=").append(refreshPeriod);
		sb.append("]");
		return sb.toString();
	}
	
	/**
	 * Sets refreshPeriod to a value below USE_SPECIFIED_REFRESH before the
	 * fields are read, so it keeps that value when the stream holds no
	 * refresh period.
	 */
	private void readObject(ObjectInputStream in) 
	throws IOException, ClassNotFoundException {
		// USE_SPECIFIED_REFRESH - 1 is -2. defaultReadObject only overwrites the field when the
		// stream holds a refreshPeriod, so -2 marks a stream without one, distinct from both -1
		// and any real period.
		refreshPeriod = USE_SPECIFIED_REFRESH - 1;
		in.defaultReadObject();
	}
}
