/*
 * Keeps the stored instance lists of remote trusts in step with what each remote side reports. On
 * the primary instance, refresh reads every trust. For each trust of type 1 it opens a remote
 * target through a RuntimeTrust, has that side build a trust package, parses the package locally
 * against the stored trust, and updates the stored trust only when topologyChanged finds a new
 * primary or location. A timer repeats the refresh: it starts with a ten-minute period and, after
 * a refresh reaches every trust, onTimer replaces it with the configured pollingInterval. The
 * state only moves forward, from STARTING to CONNECTED to RUNNING.
 */
package com.rsa.command;

import com.rsa.admin.BuildTrustPackageCommand;
import com.rsa.admin.Converter;
import com.rsa.admin.ParseTrustPackageCommand;
import com.rsa.admin.data.ParsedTrustDTO;
import com.rsa.admin.data.TrustDTO;
import com.rsa.command.factory.RuntimeTrustFactory;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.topology.TopologyHelper;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.util.Date;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Refreshes the list of instances within each remote trust.
 */
public class TrustRefresher implements TimerEventListener, ApplicationListener, PrivilegedAction<Object>
{

    /**
     * STARTING lasts until a refresh counts as many successes as trusts, CONNECTED until the next
     * timer tick swaps the period, and RUNNING from then on.
     */
    private enum TimerState
    {
        STARTING, CONNECTED, RUNNING
    };

    private final static TraceLog traceLog = TraceLog.getTraceLogger(TrustRefresher.class);

    /*
     * Polling period used until all trusts have connected.
     */
    private final long SHORT_POLLING_PERIOD = 1000 * 60 * 10; // 10 minutes

    private TimerService timerService = null;

    private TopologyHelper topologyHelper = null;

    /* Unit: millisecond */
    private long pollingInterval = 0;

    private TrustAdministration trustAdmin = null;

    private RuntimeTrustFactory runtimeTrustFactory = null;

    private TimerState state;
    /**
     * Handle of the live timer; onTimer and destroy remove the timer through it, so it is
     * reassigned whenever a new timer is added.
     */
    private TimerInfo configPoller;

    public TrustRefresher()
    {
        state = TimerState.STARTING;
        configPoller = null;
    }

    public void init()
    {
        // Non-primary instances neither refresh here nor start a timer.
        if (topologyHelper.isPrimaryInstance())
        {
            /*
             * On primary we do the refresh before we start the timer.
             */
            refresh();
        }
    }

    public void destroy()
    {
        // Null when no timer was started, e.g. on a non-primary instance or with a polling
        // interval of zero; a TimerServiceException from removal or stop is ignored and the handle
        // is cleared anyway.
        if (configPoller != null)
        {
            try
            {
                timerService.removeTimer(configPoller);
                timerService.stop();
            } catch (TimerServiceException e)
            {
            }

            configPoller = null;
        }
    }

    public void onApplicationEvent(ApplicationEvent event)
    {
        // A pollingInterval of 0, the value when the setter is never called, skips both the
        // refresh and the timer.
        if (event instanceof IMSApplicationInitializedEvent && topologyHelper.isPrimaryInstance() &&
            pollingInterval > 0)
        {
            refresh();

            try
            {
                Date start = new Date(System.currentTimeMillis());
                timerService.start();
                // The first firing is immediate and repeats every ten minutes until onTimer
                // switches the period.
                configPoller = timerService.addTimer(this, null, start, SHORT_POLLING_PERIOD);
            }
            catch (TimerServiceException e)
            {
                traceLog.log(Level.ERROR, "Failed to start refresh timer", e);
                // Rethrown unchecked to the code that published the event.
                throw new SystemException("Failed to start refresh timer", e);
            }
        }
    }

    public void onTimer(TimerInfo ignored)
    {
        // doAsSystem runs run(), and so refresh, as the system; the state check below sees any
        // change made by this tick's refresh.
        SecurityContext.doAsSystem(this);

        if (state == TimerState.CONNECTED)
        {
            try
            {
                timerService.removeTimer(configPoller);

                // The start is delayed by one full interval because this tick has already
                // refreshed, e.g. a setting of 300 seconds fires first 300000 ms from now and then
                // every 300000 ms. If removing or adding fails, the state still becomes RUNNING,
                // so the switch is not tried again.
                Date start = new Date(System.currentTimeMillis() + pollingInterval);
                configPoller = timerService.addTimer(this, null, start, pollingInterval);
            } catch (TimerServiceException e)
            {
                // even if we fail to change the polling period we want to move on
            }

            state = TimerState.RUNNING;
        }
    }

    public Object run()
    {
        /*
         * Called through SecurityContext.doAsSystem from onTimer
         */
        refresh();
        return null;
    }

    public void refresh()
    {
        int connections = 0;
        int expected = 0;

        try
        {
            Trust[] trusts = trustAdmin.getAllTrusts();
            // expected counts all trusts, while connections counts only type 1 trusts refreshed
            // without an exception. For example, three type 1 trusts with one failing give 2
            // against 3, so the state stays STARTING. With no trusts both counts are zero and the
            // state advances.
            expected = trusts.length;
            for (Trust trust : trusts)
            {
                try
                {
                    // Trusts of any other type are not contacted.
                    if (trust.getType() == 1)
                    {
                        RuntimeTrust rt = runtimeTrustFactory.getRuntimeTrust(trust);
                        CommandTarget target = rt.getRemoteTarget();

                        BuildTrustPackageCommand buildTrustPackageCommand = new BuildTrustPackageCommand();
                        buildTrustPackageCommand.setRealmName(trust.getExternalRealmName());
                        // The package is built on the remote side through the chosen target.
                        buildTrustPackageCommand.execute(target);

                        TrustDTO trustDTO = Converter.convert(trust);

                        ParseTrustPackageCommand parse = new ParseTrustPackageCommand();
                        parse.setFileContents(buildTrustPackageCommand.getFileContents());
                        parse.setDefaultTrust(trustDTO);
                        // Runs with no target, so CommandTargetPolicy picks where it executes; the
                        // stored trust serves as the default for the parse.
                        parse.execute();

                        ParsedTrustDTO parsedTrustDTO = parse.getParsedTrust();

                        TrustDTO mergedTrustDTO = parsedTrustDTO.getTrust();
                        Trust convertedTrust = Converter.convert(mergedTrustDTO);

                        if (topologyChanged(trust, convertedTrust))
                        {
                            trustAdmin.update(convertedTrust);
                        }

                        connections++;
                    }
                }
                catch (Exception e)
                {
                    // One trust's failure is logged and the loop moves on to the next trust.
                    traceLog.log(Level.WARN, "Failed to refresh trusts", e);
                }
            }
        }
        catch (Exception e)
        {
            traceLog.log(Level.WARN, "Failed to retrieve trust wile refreshing trusts", e);
            // If the trust list cannot be read, the method returns before the state check.
            return;
        }

        if (connections == expected && state == TimerState.STARTING)
        {
            state = TimerState.CONNECTED;
        }
    }

    /**
     * Decides whether the parsed trust should replace the stored one by comparing primary names
     * and instance locations.
     */
    private boolean topologyChanged(Trust trust, Trust converted)
    {
        /*
         * If we didn't receive primary instance data in the trust package, we
         * should not be attempting to update locations.
         */
        if (converted.getPrimaryName() == null || converted.getPrimaryName().equalsIgnoreCase(""))
        {
            // Without primary data in the package, the stored locations are never updated.
            return false;
        }

        TrustInstance[] origInstances = trust.getTrustInstances();
        TrustInstance[] convertedInstances = converted.getTrustInstances();
        boolean matched = false;

        for (TrustInstance match : convertedInstances)
        {
            matched = false;

            // If locations aren't there, we should fail.
            if (match.getName() == null || match.getName().equals("") || match.getLocation() == null ||
                match.getLocation().equalsIgnoreCase(""))
            {
                // A converted instance with no name or location makes the result false before the
                // primary names are compared, so even a new primary is not stored.
                return false;
            }

            for (TrustInstance instance : origInstances)
            {
                // Locations are compared case-insensitively and only from converted to original,
                // so a converted list that is a subset of the original counts as matched.
                if (match.getLocation().equalsIgnoreCase(instance.getLocation()))
                {
                    matched = true;
                    break;
                }
            }

            // If any instance in the proposed list is not in the existing list, exit
            // and consider the set unmatched.
            if (!matched)
            {
                // Stops at the first unmatched location, leaving matched false.
                break;
            }
        }

        /*
         * Even if we have the same instances, if we have a new primary we need to process it.
         */
        if (!trust.getPrimaryName().equalsIgnoreCase(converted.getPrimaryName()))
        {
            return true;
        }

        // Original A,B against converted A,C with the same primary: C is unmatched, so the result
        // is true. An empty converted list leaves matched false, so the result is also true.
        return !matched;
    }

    /**
     * @param timerService the timerService to set
     */
    public void setTimerService(TimerService timerService)
    {
        this.timerService = timerService;
    }

    /**
     * @param pollingInterval the pollingInterval to set, in seconds
     */
    public void setPollingInterval(long pollingInterval)
    {
        // Converts seconds to milliseconds, e.g. 600 becomes 600000.
        this.pollingInterval = (pollingInterval * 1000);
    }

    /**
     * @param trustAdmin the trustAdmin to set
     */
    public void setTrustAdministration(TrustAdministration trustAdmin)
    {
        this.trustAdmin = trustAdmin;
    }
    
    /**
     * @param topologyHelper the topologyHelper to set
     */
    public void setTopologyHelper(TopologyHelper topologyHelper)
    {
        this.topologyHelper = topologyHelper;
    }

    /**
     * @param runtimeTrustFactory the runtimeTrustFactory to set.
     */
    public void setRuntimeTrustFactory(RuntimeTrustFactory runtimeTrustFactory)
    {
        this.runtimeTrustFactory = runtimeTrustFactory;
    }

}
