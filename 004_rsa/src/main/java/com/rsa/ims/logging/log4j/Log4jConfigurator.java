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

/**
 * Manages loading and reloading of Log4J configurations.
 * <p>
 * The configuration is loaded from the "ims.logging" section of
 * ConfigurationService and reloaded whenever a ConfigurationChangeEvent
 * for that section is received.
 * <p>
 * When a static log4j properties file is present and a polling interval
 * is set, the file is checked at that interval and logging is reconfigured
 * when it has been modified.
 *  
 */
public class Log4jConfigurator extends Log4jConfiguratorBase
    implements 
        ApplicationListener,
        TimerEventListener,
        PrivilegedAction<Object>
{

    private String instanceId;
    private Map<String, Object> currentConfig;
    private Map<String, Object> mergedConfig;
    private Map<String, Object> currentMetadata;
    private ConfigurationService configService;
    private TimerService timerService;
    private TimerInfo configPoller;
    private long pollingInterval;
    private File file;
    private long lastModified;
    private final AtomicLong lastConfigurationLoadTime = new AtomicLong(0);
    private boolean initialized = false;

    public void setConfigurationService(ConfigurationService configService)
    {
        this.configService = configService;
    }

    public void setTimerService(TimerService timerService)
    {
        this.timerService = timerService;
    }
    
    //interval is given in seconds
    public void setPollingInterval(long pollingInterval)
    {
        // Stored in milliseconds, e.g. 30 seconds becomes 30000.
        this.pollingInterval = pollingInterval * 1000;
    }

    public void initialize() throws TimerServiceException
    {
        //turn off log4j's internal logging
        LogLog.setQuietMode(true);
        LogLog.setInternalDebugging(false);

        //resolve this instance's id
        instanceId = HomeInstanceID.get().getId();
        updateCurrentConfiguration();   //get initial configuration
        
        // Polling starts only when a properties file URL exists and the interval is positive.
        // Otherwise file stays null, and onTimer, which uses file, is never scheduled.
        if (PROP_FILE_URL != null && pollingInterval > 0)
        {
            file = new File(PROP_FILE_URL.getFile());
            lastModified = file.lastModified();
            // The first poll runs one interval after startup.
            Date initial = new Date(System.currentTimeMillis() + pollingInterval);

            timerService.start();
            configPoller = timerService.addTimer(this, null,  initial, pollingInterval);
        }
        
        initialized = true;
    }

    public void destroy()
    {
        if (configPoller != null)
        {
            try
            {
                timerService.removeTimer(configPoller);
                // Stops the whole timer service, not only this timer.
                timerService.stop();
            } catch (TimerServiceException e)
            {
                //ignore
            }
            configPoller = null;
        }
        initialized = false;
    }
    
    //TimerEventListener callback
    public void onTimer(TimerInfo info)
    {
        // Any change in the timestamp triggers a reload, including a timestamp that moves
        // backwards. A missing file reports 0, which counts as a change.
        long modified = file.lastModified();
        if (modified != lastModified)
        {
            lastModified = modified;
            reconfigureLogging();
        }
    }

    //ApplicationListener callback
    public void onApplicationEvent(ApplicationEvent e)
    {
        // The cast through Object allows the instanceof test on a type that is not declared as an
        // ApplicationEvent subtype.
        if (!((Object) e instanceof ConfigurationChangeEvent))
        {
            return;
        }
        ConfigurationChangeEvent changeEvent = (ConfigurationChangeEvent)(Object)e;
        if (!changeEvent.matchesSection("ims.logging"))
        {
            return;
        }

        synchronized (this)
        {
            // The first matching change event performs the full initialization, including starting
            // the poller, if initialize has not run yet.
            if (!initialized)
            {
                try
                {
                    initialize();
                } catch (Exception err)
                {
                    throw new RuntimeException("Unable to initialize and load logging configuration", err);
                }
            } else
            {            
                updateCurrentConfiguration();
            }
        }

    }
    
    synchronized public void updateCurrentConfiguration()
    {
        // The fetch in run executes with system privileges. It must come before
        // reconfigureLogging, which reads the fields that run sets.
        SecurityContext.doAsSystem(this);
        reconfigureLogging();
    }
    
    //handles the actual retrieval of the configuration from the config service
    public Object run()
    {
        try
        {
            // Any failure here is wrapped in a RuntimeException, and the previously loaded
            // configuration is left in place.
            currentConfig = configService.getConfiguration(instanceId, "ims.logging");
            currentMetadata = configService.getMetadata(instanceId, "ims.logging");
        } catch (Exception e)
        {
            throw new RuntimeException("Unable to load logging configuration", e);
        }
        return null;
    }

    /**
     * Merges the current configuration with its metadata and, if the
     * result differs from the last applied configuration, applies it
     * to Log4j.
     */
    private synchronized void reconfigureLogging()
    {
        // Throws NullPointerException if currentConfig was never loaded. A copy is used so that
        // the merge cannot change the loaded configuration.
        Map<String, Object> values = new HashMap<String, Object>(currentConfig);
        try
        {
	        // If the merge with metadata fails, the raw configuration values are applied as they
	        // are.
	        values = update(values, currentMetadata);
        }
        catch (Exception e)
        {
        	//keep the unmerged values
        }
        if (mergedConfig != null)
        {
            // An unchanged result skips reconfiguration, so a file poll or change event that
            // leaves the values the same has no effect.
            if(mergedConfig.equals(values))
            {
                return;
            }        	
        }

        //if we get here, the map has been updated
        processConfiguration(values);
        // Recorded only after processConfiguration returns, so if processing throws, the next
        // attempt compares against the old configuration and retries.
        mergedConfig = values;
        lastConfigurationLoadTime.set(System.currentTimeMillis());
    }

    public long getLastConfigurationLoadTime()
    {
        return lastConfigurationLoadTime.get();
    }
}
