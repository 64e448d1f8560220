package com.rsa.ims.common.uri;

import com.rsa.ims.common.util.collections.SizedHashMap;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Simple implementation of a <code>URI</code> factory. Very helpful when repetitive {@link URI} creation is needed and
 * the application mostly uses same URI string values.
 * <p>
 * The factory caches the all created {@link URI}s of default size 1000. If new uri is created which is not existed in
 * the cache, it populates the same with {@link URI} as value and uri string as key.
 * 
 * 
 * @see URI
 */
public class SimpleUriFactory implements UriFactory {

	/**
	 * Bounded by the SizedHashMap capacity; built in insertion order, so the oldest inserted entry
	 * is evicted first, not the least recently used one.
	 */
	private final Map<String, URI> cache;
	private final ReadWriteLock cacheLock;
	
	/**
	 * Default constructor of max size 1000.
	 */
	public SimpleUriFactory() {
		this(1000);
	}
	
	/**
	 * Constructor with max size.
	 * @param maxCapacity The max capacity of the cache.
	 */
	public SimpleUriFactory(final int maxCapacity) {
		this.cache = new SizedHashMap<String, URI>(maxCapacity, false);
		this.cacheLock = new ReentrantReadWriteLock();
	}

	/**
	 * Creates and returns {@link URI} for input path specified.
	 *
	 * @param uri The input value of path. If input value is <code>null</code> method returns <code>null</code>.
	 * @return The {@link URI} instance of the uri string.
	 * @throws URISyntaxException Thrown if uri string given cannot be converted to <code>URI</code>.
	 */
	@Override
	public URI getURI(final String uri) throws URISyntaxException {
		if (uri == null) {
			return null;
		}
		
		URI obj = null;
		// The read lock lets concurrent lookups proceed together; a miss releases it before
		// parsing, so two threads may build the same URI and the later put simply replaces the
		// earlier value.
		this.cacheLock.readLock().lock();
		try {
			obj = this.cache.get(uri);
		} finally {
			this.cacheLock.readLock().unlock();
		}
		
		if(obj == null) {
			// Parsing happens outside any lock so a slow or failing parse never blocks readers; a
			// URISyntaxException leaves the cache unchanged.
			obj = new URI(uri);
			this.cacheLock.writeLock().lock();
			try {
				this.cache.put(uri, obj);
			} finally {
				this.cacheLock.writeLock().unlock();
			}
		}
		
		return obj;
	}

}
