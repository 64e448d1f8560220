package com.rsa.ims.common.util.collections;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * {@link SizedHashMap} is fixed size map. Once the maximum size is exceeded the eldest entry is removed; with access
 * order enabled this makes it an LRU cache.
 * 
 */
public class SizedHashMap<K, V> extends LinkedHashMap<K, V> {

	private static final long serialVersionUID = -7379601590815518105L;
	private int maxSize;

	/**
	 * Creates a fixed size {@link SizedHashMap} instance. Map keeps items in the order of insertion.
	 * 
	 * @param maxSize
	 *            capacity of the map
	 */
	public SizedHashMap(final int maxSize) {
		this(maxSize, false);
	}

	/**
	 * Create an instance of SizedHashMap.
	 * 
	 * @param maxSize
	 *            capacity of the map
	 * @param accessOrder
	 *            flag to indicate if the order of items should be preserved based on last access
	 */
	public SizedHashMap(final int maxSize, final boolean accessOrder) {
		this(maxSize, accessOrder, 0.75f);
	}

	/**
	 * Create an instance of SizedHashMap.
	 * 
	 * @param maxSize
	 *            capacity of the map
	 * @param accessOrder
	 *            flag to indicate if the order of items should be preserved based on last access
	 * @param loadFactor
	 *            maximum load factor allowed for the map
	 */
	public SizedHashMap(final int maxSize, final boolean accessOrder, final float loadFactor) {
		// Initial capacity is sized so maxSize + 1 entries fit without rehashing. Example: maxSize
		// 1000 and load factor 0.75 give (int)(1001 / 0.75) = 1334.
		super((int) ((maxSize + 1) / loadFactor), loadFactor, accessOrder);
		this.maxSize = maxSize;
	}

	/** {@inheritDoc} */
	@Override
	protected boolean removeEldestEntry(final Map.Entry<K, V> eldest) {
		// Called after each insertion; removing the eldest whenever size exceeds maxSize keeps the
		// map at most maxSize entries.
		if (this.size() > this.maxSize) {
			return true;
		}
		return false;
	}
}
