package com.rsa.ims.common.util.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/*
 * A simple LinkedHashMap that will only contain a set number of entries before the eldest entry is removed.
 * This Map is not thread safe.
 */
public class SizedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = -7379601590815518105L;
	private int maxSize;

	/**
	 * Constructs a new SizedHashMap with the specified maxSize in terms of the number of entries to be cached. The default loadFactor and access-order data member is used.
	 * @param maxSize The maximum number of entries to be maintained in the cache. 
	 */
	public SizedHashMap(int maxSize) {
		this(maxSize, false);
	}

	/**
	 * Constructs a new SizedHashMap with the specified maxSize and access order in terms of the number of entries to be cached. The default loadFactor is used.
	 * @param maxSize The maximum number of entries to be maintained in the cache. 
	 * @param accessOrder If set to true maintains the cache based upon the most-recently accessed entries rather than the order in which they were inserted.
	 */
	public SizedHashMap(int maxSize, boolean accessOrder) {
		this(maxSize, accessOrder, 0.75f);
	}

	/**
	 * Constructs a new SizedHashMap with the specified maxSize, accessOrder, and loadFactor in terms of the number of entries to be cached.
	 * @param maxSize The maximum number of entries to be maintained in the cache. 
	 * @param accessOrder If set to true maintains the cache based upon the most-recently accessed entries rather than the order in which they were inserted.
	 * @param loadFactor This value is used for the formula that identifies the maximum number of entries before the @link(java.util.HashMap) must resize its underlying array.
	 */
	public SizedHashMap(int maxSize, boolean accessOrder, float loadFactor) {
		// The initial capacity is sized so that maxSize + 1 entries fit without a rehash, since
		// the map briefly holds one entry over the limit before eviction. For example, (100 + 1) /
		// 0.75 gives 134.
		super((int) ((maxSize + 1) / loadFactor), loadFactor, accessOrder);
		this.maxSize = maxSize;
	}

	/*
	 * If the maximum number of entries have been exceeded the oldest entry in the cache is removed after inserting the new entry.
	 * @param eldest The eldest entry
	 * @return true if the maximum number of entries was exceeded by inserting a new entry
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// When accessOrder is true, the eldest entry is the least recently accessed one, so this
		// gives LRU eviction; otherwise it is the oldest insertion.
		return size() > maxSize;
	}
}
