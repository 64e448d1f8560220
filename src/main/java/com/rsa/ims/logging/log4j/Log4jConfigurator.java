/*
 * Loads the ims.logging configuration from the configuration service under the system identity and
 * merges it with its metadata through update. It applies the result with processConfiguration only
 * when the merged map differs from the last one applied. Reloads come from configuration change
 * events for that section, where the first event performs initialize. They also come from a timer
 * that polls the property file's modification time, set up only when a file URL exists and the
 * polling interval is positive. initialize must run before onTimer or reconfigureLogging, because
 * they read file and currentConfig, and each successful apply records its time.
 */
package com.rsa.ims.logging.log4j;

import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

import java.io.File;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.log4j.helpers.LogLog;

public class Log4jConfigurator extends Log4jConfiguratorBase
        implements ConfigurationChangeListener, TimerEventListener, PrivilegedAction<Object>
{
	// private data
	private Map<String, Object> currentConfig;
	/**
	 * Holds the last applied merged map. reconfigureLogging compares against it to skip
	 * reprocessing unchanged configuration.
	 */
	private Map<String, Object> mergedConfig;
	private Map<String, Object> currentMetadata;
	private ConfigurationService configService;
	private TimerService timerService;
	private TimerInfo configPoller;
	private long pollingInterval;
	private File file;
	private long lastModified;
	private final AtomicLong lastConfigurationLoadTime = new AtomicLong(0L);
	private boolean initialized = false;

	/**
	 * Sets the configuration service.
	 * 
	 * @param configService the configuration service.
	 */
	public void setConfigurationService(ConfigurationService configService)
	{
		this.configService = configService;
	}

	/**
	 * Sets the timer service.
	 * 
	 * @param timerService the timer service.
	 */
	public void setTimerService(TimerService timerService)
	{
		this.timerService = timerService;
	}
	
	public void setPollingInterval(long pollingInterval)
	{
		// Converts seconds to milliseconds, so 30 becomes 30000. The value is added to
		// currentTimeMillis and passed as the timer period.
		this.pollingInterval = pollingInterval * 1000;
	}	

	public void initialize() throws TimerServiceException
	{
		// Suppresses log4j's own internal diagnostic output.
		LogLog.setQuietMode(true);
		LogLog.setInternalDebugging(false);
		updateCurrentConfiguration();
		
		if (propertyFileUrl != null && pollingInterval > 0)
		{
			file = new File(propertyFileUrl.getFile());
			// Records the baseline timestamp, so the first timer tick reconfigures only if the
			// file has changed since startup.
			lastModified = file.lastModified();
			// The first poll fires one interval from now and then repeats every interval.
			Date start = new Date(System.currentTimeMillis() + pollingInterval);
			timerService.start();
			configPoller = timerService.addTimer(this, null, start, pollingInterval);
		}
		initialized = true;
	}	

	public void destroy()
	{
		if ( configPoller != null)
		{
			try 
			{
				// Failures while removing or stopping the timer are ignored. configPoller is still
				// cleared, so a second destroy does nothing.
				timerService.removeTimer(configPoller);
				timerService.stop();
			}
			catch ( TimerServiceException ignored )
			{
			}
			configPoller = null;
		}
		initialized = false;
	}

	public void onTimer(TimerInfo ignored)
	{
		long l = file.lastModified();
		// Any difference in the timestamp triggers a reload, not only a newer one. The reload
		// reuses the already loaded currentConfig rather than querying the configuration service.
		if (l != lastModified)
		{
			lastModified = l;
			reconfigureLogging();
		}
	}

	/* (non-Javadoc)
	 * @see com.rsa.ims.components.spring.IMSEventListener#setEventRegister(com.rsa.ims.components.spring.IMSEventRegister)
	 */
	public void setEventRegister(IMSEventRegister eventRegister)
	{
		eventRegister.registerForEvent(this, ConfigurationChangeEvent.class, "ims.logging");
	}
	
	
	/* (non-Javadoc)
	 * @see com.rsa.ims.components.spring.IMSEventListener#onApplicationEvent(com.rsa.ims.components.spring.IMSEvent)
	 */
	public void onApplicationEvent(IMSEvent event)
	{
		synchronized (this) 
		{
			// The first change event performs full initialization, and any failure is rethrown
			// unchecked. Later events only reload the configuration.
			if (!initialized) 
			{
				try {
					initialize();
				} catch (Exception e) {
					throw new RuntimeException("Unable to initialize and load logging configuration",e);
				}
			} 
			else 
			{
				updateCurrentConfiguration();
			}
		}
 	}	
	
	/**
	 * Makes sure the current configuration is loaded and ready.
	 */
	public synchronized void updateCurrentConfiguration()
	{
		// Runs this object's run method as the system, which fills currentConfig and
		// currentMetadata before they are merged.
		SecurityContext.doAsSystem(this);
		reconfigureLogging();
	}

	/**
	 * Load the current configuration from the configuration service.  Should
	 * be executed within a privileged action.
	 */
	public Object run()
	{
		try {
			currentConfig = configService.getConfiguration(getHomeInstanceId(), "ims.logging");
			currentMetadata = configService.getMetadata(getHomeInstanceId(), "ims.logging");
		} catch (Exception e) {
			throw new RuntimeException("Unable to load logging configuration",e);
		}

		return null;
	}

	private synchronized void reconfigureLogging()
	{
		// Works on a copy so update cannot alter currentConfig. If update throws, the unmerged
		// copy is used as is.
		Map<String, Object> values = new HashMap<String, Object>(currentConfig);
		try { values = update(values, currentMetadata); } catch (Exception ignored) {
		}

		// Skips reprocessing when nothing changed. For example, two identical change events apply
		// the configuration only once, and the load time is not updated the second time.
		if (mergedConfig != null && mergedConfig.equals(values)) return;
		processConfiguration(values);
		mergedConfig = values;
		lastConfigurationLoadTime.set(System.currentTimeMillis());
	}

	public long getLastConfigurationLoadTime()
	{
		return lastConfigurationLoadTime.get();
	}
}
