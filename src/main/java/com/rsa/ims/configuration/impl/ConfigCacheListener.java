/*
 * Reloads a configuration scope when a cache entry whose key starts with "scope:" is flushed: the
 * key "scope:global" reloads scope "global" through the configuration service, which also fires
 * its change event. Flushes with no origin, or with an origin in the blacklist, are ignored.
 */
package com.rsa.ims.configuration.impl;

import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.rsa.ims.cache.impl.CacheEventListenerAdapter;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.List;

public class ConfigCacheListener extends CacheEventListenerAdapter {
	private final static TraceLog trace = TraceLog.getTraceLogger(ConfigCacheListener.class);
	private final static String SCOPE_PREFIX = "scope:";

	/**
	 * Holds "TXSYNC" by default; setOriginBlacklist replaces the whole list rather than adding to
	 * it.
	 */
	private List<String> originBlacklist = new ArrayList<String>();
	private ConfigurationServiceImpl configurationService;
	
	public ConfigCacheListener() {
		originBlacklist.add("TXSYNC");
	}

	public void setOriginBlacklist(List<String> originBlacklist) {
		this.originBlacklist = originBlacklist;
	}

	public void setConfigurationService(ConfigurationServiceImpl configurationService) {
		this.configurationService = configurationService;
	}

	@Override
	public void cacheEntryFlushed(CacheEntryEvent event) {
		if (event.getOrigin() == null || originBlacklist.contains(event.getOrigin())) {
			// ignore flushes without an origin or from a blacklisted origin
			return;
		}
		final String key = event.getKey();
		if (key.startsWith(SCOPE_PREFIX)) {
			final String scope = key.substring(SCOPE_PREFIX.length());
			try {
				// The reload runs in the system security context. Any failure is only logged at
				// WARN, so handling of the flush still completes.
				SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
					public Object run() throws Exception {
						configurationService.loadConfigurationAndFireChangeEvent(scope);
						return null;
					}
				});
			} catch (Exception e) {
				trace.log(Level.WARN, "Unable to reload configuration on cache flush", e);
			}
		}
	}
}
