package com.rsa.ims.cache.clustersupport;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data object class that represents a notification that is meant to be sent
 * around in the cluster members.
 * 
 */
public class ClusterNotification implements java.io.Serializable {

	private static final long serialVersionUID = 4553346203208976132L;

	/**
	 * Notifies all participants to flush the key value defined in the
	 * notification.
	 */
	public static final int FLUSH_KEY = 1;

	/**
	 * Notifies all participants to flush all cache content that belongs to all
	 * groups defined in the notification data.
	 */
	public static final int FLUSH_GROUP = 2;

	/**
	 * Notifies all participants to flush all keys that match the pattern
	 * defined by the specified regular expression.
	 */
	public static final int FLUSH_PATTERN = 3;

	/**
	 * Notifies all participants to flush all their caches that are defined with
	 * the same date.
	 */
	public static final int FLUSH_CACHE = 4;

	/**
	 * Type names are looked up by type code, so each name must sit at the index of its constant.
	 * ArrayList.add at an index beyond the current size throws, so codes have to be added in order
	 * with no gaps.
	 */
	protected static final List<String> TYPES = new ArrayList<String>();

	static {
		// Index 0 is a placeholder so the codes can start at 1.
		TYPES.add(0, "unknownType");
		TYPES.add(FLUSH_KEY, "flushKey");
		TYPES.add(FLUSH_GROUP, "flushGroup");
		TYPES.add(FLUSH_PATTERN, "flushPattern");
		TYPES.add(FLUSH_CACHE, "flushCache");
	}

	private int type;
	private String cacheId;
	private Serializable data;

	/**
	 * Convenience constructor for creating a cluster notification object.
	 * 
	 * @param type
	 *            type of notification, defined by class constants
	 * @param cacheId
	 *            id of the cache the notification lies for. This is used by the
	 *            cluster notification handler as a key for the cache manager to
	 *            apply the notification to.
	 * @param data
	 *            the operation specific key data used to identify the operation
	 *            to execute. A single <CODE>String</CODE> is used when
	 *            executing a flush specific key or flush by group. A date is
	 *            used for flush all.
	 */
	public ClusterNotification(int type, String cacheId, Serializable data) {
		this.type = type;
		this.cacheId = cacheId;
		this.data = data;
	}

	/**
	 * Gets the value of the type field.
	 * 
	 * @return the id of the notification type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Gets the value of the cacheId field.
	 * 
	 * @return the identification of the specific application specific cache
	 *         handler.
	 */
	public String getCacheId() {
		return cacheId;
	}

	/**
	 * Gets the value of the data field.
	 * 
	 * @return the operation specific data to use when executing the operation
	 *         on the remote cache handler.
	 */
	public Serializable getData() {
		return data;
	}

	/**
	 * Gets the String representation of the object.
	 * 
	 * @return String representation of this class.
	 */
	@Override
	public String toString() {
		StringBuffer b = new StringBuffer(80);
		// TYPES.get throws IndexOutOfBoundsException for a code with no name. For example, code 5
		// has no name until ClusterReplicationNotification has been loaded.
		b.append(TYPES.get(type)).append("(cache=").append(cacheId).append(", data=").append(data).append(')');
		return b.toString();
	}
}
