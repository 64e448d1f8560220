package com.rsa.ims.cache.clustersupport;

/**
 * Thrown on a node asked for the contents of a cache that it can't send, for instance because
 * it doesn't hold that cache.
 */
public class RejectedCacheDownloadRequest extends Exception {
	/**
	 * Changing this value stops instances serialized before the change from deserializing.
	 */
	private static final long serialVersionUID = -2906521760823914412L;

	/**
	 * @param message the reason of the refusal
	 */
	public RejectedCacheDownloadRequest(String message) {
		super(message);
	}
}
