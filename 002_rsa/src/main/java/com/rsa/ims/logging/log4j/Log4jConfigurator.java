/*
 * Loads the ims.logging configuration section for this instance, merges it with its metadata
 * through update, and applies it through processConfiguration only when the merged result differs
 * from the last one applied. Reloads come from Spring ConfigurationChangeEvent for that section,
 * which also runs initialize lazily, and from a timer that watches the properties file's
 * modification time. initialize must run before the timer fires, since it sets the file and its
 * baseline time.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

import java.io.File;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.helpers.LogLog;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class Log4jConfigurator extends Log4jConfiguratorBase 
	implements ApplicationListener, TimerEventListener, PrivilegedAction<Object> {
	
	private String instanceId;
	private Map<String,Object> currentConfig;
	private Map<String,Object> mergedConfig;
	private Map<String,Object> currentMetadata;
	private ConfigurationService configService;
	private TimerService timerService;
	private TimerInfo configPoller;
	private long pollingInterval;
	private File file;
	private long lastModified;
	private final AtomicLong lastConfigurationLoadTime = new AtomicLong(0);
	private boolean initialized = false;

	public void setConfigurationService(ConfigurationService configService) {
		this.configService = configService;
	}
	
	public void setTimerService(TimerService timerService) {
		this.timerService = timerService;
	}
	
	public void setPollingInterval(long seconds) {
		// Converts seconds to milliseconds, so 30 gives 30000; zero or less turns file polling off
		// in initialize.
		this.pollingInterval = seconds * 1000;
	}

	public void initialize() throws TimerServiceException {
		LogLog.setQuietMode(true); // disabling error messages
		LogLog.setInternalDebugging(false);
		this.instanceId = HomeInstanceID.get().getId();
		updateCurrentConfiguration();
		if (PROP_FILE_URL != null && pollingInterval > 0) {
			file = new File(PROP_FILE_URL.getFile());
			// Baseline time, so a tick reloads only after the file changes; the first tick comes
			// one interval after start.
			lastModified = file.lastModified();
			Date pollStart = new Date(System.currentTimeMillis() + pollingInterval);
			timerService.start();
			configPoller = timerService.addTimer(this, null, pollStart, pollingInterval);
		}
		initialized = true;
	}

	public void destroy() {
		if (configPoller != null) {
			try {
				timerService.removeTimer(configPoller);
				timerService.stop();
			} catch (TimerServiceException e) {
				// ignore
			}
			configPoller = null;
		}
		// Cleared so the next matching change event runs initialize again.
		initialized = false;
	}

	public void onTimer(TimerInfo timerInfo) {
		long newLastModidied = file.lastModified();
		// Any change in the time, even to an earlier one, reapplies the cached configuration,
		// though reconfigureLogging still skips it if the merged map is equal.
		if (newLastModidied != lastModified) {
			lastModified = newLastModidied;
			reconfigureLogging();
		}
	}

	public void onApplicationEvent(ApplicationEvent event) {
		if (!(event instanceof ConfigurationChangeEvent)) {
			return;
		} else {
			if (!((ConfigurationChangeEvent) event).matchesSection("ims.logging")) {
				return;
			}
		}
		synchronized (this) { 
			if (!initialized) {
				try {
					initialize();
				} catch (Exception e) {
					throw new RuntimeException("Unable to initialize and load logging configuration", e);
				}
			} else {
				updateCurrentConfiguration();
			}
		}
	}
	
	public synchronized void updateCurrentConfiguration() {
		// Runs run below as a system action to refresh the cached maps before they are merged and
		// applied.
		SecurityContext.doAsSystem(this);
		reconfigureLogging();
	}

	public Object run() {
	    	// This invocation needs elevated privileges.
		try {
			currentConfig = configService.getConfiguration(instanceId, "ims.logging");
			currentMetadata = configService.getMetadata(instanceId, "ims.logging");
		} catch (Exception e) {
			throw new RuntimeException("Unable to load logging configuration", e);
		}
		return null;
	}
	
	private synchronized void reconfigureLogging() {
		// Merged into a copy so currentConfig stays as loaded; if update throws, the unmerged copy
		// is applied.
		Map<String,Object> config = new HashMap<String,Object>(currentConfig);
		try {
			config = update(config, currentMetadata);
		} catch (Exception e) {
			// nothing much to do here
		}
		if (mergedConfig != null && mergedConfig.equals(config)) {
			return; // configuration unchanged
		}
		processConfiguration(config);
		// Stored only after processConfiguration returns, so a failed apply is retried on the next
		// call.
		mergedConfig = config;
		lastConfigurationLoadTime.set(System.currentTimeMillis());
	}
	
	public long getLastConfigurationLoadTime() {
		return lastConfigurationLoadTime.get();
	}
	
}
