package com.rsa.ims.session.impl;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Cache implementation that allows all sessions to be contained without limit.
 *
 */
public final class UnlimitedSessionCache extends AbstractSessionCache {
	private static final long serialVersionUID = 3830986801839094859L;

	public UnlimitedSessionCache() {
		// One below Integer.MAX_VALUE, so any count comparison against maxEntries plus one cannot
		// overflow.
		maxEntries = Integer.MAX_VALUE - 1;
	}

	/**
	 * Calls are ignored so that configuration cannot impose a limit.
	 */
	public void setMaxEntries(int maxEntries) {
		// Ignored, because our max entries is already as high as it can be.
	}

	protected void itemRetrieved(Object item) {
		// We don't need to do anything on item retrievals.
	}

	protected void itemPut(Object item) {
		// We don't need to do anything on item puts.
	}

	protected void itemRemoved(Object item) {
		// We don't need to do anything on items being removed.
	}
	
	/**
	 * Always returns null.
	 */
	protected Object removeItem() {
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<SessionImpl> getSessions() {
		// A view built on this cache rather than a copy.
		return this.new SessionSet();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<String> getSessionIds() {
		// A snapshot copy of the keys, so later cache changes do not alter the returned set.
		return new LinkedHashSet<String>(keySet());
	}
}
