package com.rsa.ims.common.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A simple implmentation of the UriFactory that utilizes a simple LinkedHashMap
 * with a configurable size. If a URI is found in the cache the cached value is
 * used, if not a new instance of the URI is created and then added the cache.
 * As this class does not attempt to dispose of unneeded URI instances it would
 * be realistic to expect a memory leak if URIs are exclusively added to the
 * cache and never removed. To address this issue the SimpleUriFactory
 * implementations a first-in, first-out queue strategy to manage the cache.
 * When adding a URI to the cache, if there is no longer space for the URI to be
 * inserted the oldest entry in the cache is removed. The presumption being the
 * older entries are less likely going to be accessed again.
 */
public class SimpleUriFactory implements
		UriFactory {

	private Map<String, URI> cache;

	/**
	 * Constructs a new SimpleUriFactory with a default cache size of 1000.
	 */
	public SimpleUriFactory() {
		this(1000);
	}

	/**
	 * Constructs a new SimpleUriFactory with the specified cache size.
	 * 
	 * @param maxCapacity
	 *            the total number of URI instances to cache.
	 */
	public SimpleUriFactory(final int maxCapacity) {
		// The anonymous subclass makes LinkedHashMap evict its eldest entry after each put once
		// size exceeds the capacity; insertion order is kept, so eviction is first-in, first-out
		// and a cache hit does not refresh an entry.
		this.cache = new LinkedHashMap<String, URI>() {
			private static final long serialVersionUID = 9168712495653699348L;
			private int capacity = maxCapacity;

			@Override
			protected boolean removeEldestEntry(Map.Entry eldest) {
				// With a capacity of 1000, the 1001st distinct put evicts the first key inserted.
				// A capacity of zero or less evicts every entry right after it is added.
				return size() > capacity;
			}
		};
	}

	/**
	 * Returns a URI based upon the supplied uri string. If the value is null
	 * this method returns null. If an instance based upon the supplied value
	 * exists in the current cache it is returned. If not, a new URI is
	 * instantiated and added to the cache prior to being returned.
	 * 
	 * @param uri
	 *            a string containing the requested URI.
	 * 
	 */
	public URI getURI(String uri) throws URISyntaxException {

		if (uri == null) {
			return null;
		}

		URI value = null;
		// Reads and writes lock on the map itself, because a get or put on a LinkedHashMap is not
		// safe under concurrent use.
		synchronized (this.cache) {
			value = this.cache.get(uri);
		}

		// The lookup and the insert are locked separately, so two threads can both miss and each
		// build a URI. The later put replaces the earlier one, which is harmless because equal
		// strings parse to equal URIs.
		if (value == null) {
			// A malformed string throws URISyntaxException here before anything is cached, so
			// invalid input is never stored.
			value = new URI(uri);
			synchronized (this.cache) {
				this.cache.put(uri, value);
			}
		}

		return value;
	}

}
