/*
 * Base for components that call refresh once when the container reports it is running and then on
 * a repeating timer. Subclasses supply refresh and shouldRun, and can override refreshImmediately
 * to skip the first call. setEventRegister subscribes the instance to the running and stopping
 * events. setTimerService and setPollingInterval must be called before the running event arrives
 * if a timer is wanted. The stopping event removes the timer and stops the service.
 */
package com.rsa.ims.common;

import com.rsa.common.SystemException;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSContainerStoppingEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedAction;
import java.util.Date;

public abstract class AbstractPeriodicRefresher
        implements TimerEventListener, IMSStartStopListener
{

    protected TraceLog traceLog;
    protected TimerService timerService;
    protected long pollingInterval;
    /**
     * Handle of the active timer; non-null only between a successful timer start and the stopping
     * event.
     */
    protected TimerInfo configPoller;

    public AbstractPeriodicRefresher()
    {
        // getClass gives the concrete subclass, so each subclass logs under its own name.
        traceLog = TraceLog.getTraceLogger( getClass() );
        timerService = null;
        pollingInterval = 0L;
        configPoller = null;
    }

    @Deprecated
    public void init()
    {
    }

    @Deprecated
    public void destroy()
    {
    }

    public void onApplicationEvent( IMSEvent event )
    {
        if ( event instanceof IMSContainerRunningEvent )
        {
            if ( shouldRun() )
            {
                if ( refreshImmediately() )
                    refresh();
                // A zero or negative interval means no timer, so refresh runs at most once.
                if ( getPollingInterval() > 0L )
                    try
                    {
                        timerService.start();
                        // The first timer fire comes one interval from now, for example 60000 ms
                        // after start for a 60-second setting, then once per interval after that.
                        Date start = new Date( System.currentTimeMillis() +
                                               getPollingInterval() );
                        configPoller = timerService.addTimer( this, null, start,
                                getPollingInterval() );
                    }
                    catch ( TimerServiceException e )
                    {
                        traceLog.log( Level.ERROR, "Failed to start refresh timer", e );
                        // Rethrown unchecked so the failure leaves the event handler instead of
                        // being swallowed.
                        throw new SystemException( "Failed to start refresh timer", e );
                    }
            }
        }
        else
        if ( ( event instanceof IMSContainerStoppingEvent ) && configPoller != null )
        {
            try
            {
                // Errors from removing the timer or stopping the service are ignored, and
                // configPoller is cleared either way.
                timerService.removeTimer( configPoller );
                timerService.stop();
            }
            catch ( TimerServiceException e )
            {
            }
            configPoller = null;
        }
    }

    public void onTimer( TimerInfo timerInfo )
    {
        // Timer callbacks run refresh through SecurityContext.doAsSystem rather than under the
        // caller's context.
        SecurityContext.doAsSystem( new PrivilegedAction<Object>()
        {

            public Object run()
            {
                refresh();
                return null;
            }

        } );
    }

    public abstract void refresh();

    protected abstract boolean shouldRun();

    protected boolean refreshImmediately()
    {
        return true;
    }

    public void setEventRegister( IMSEventRegister eventRegister )
    {
        eventRegister.registerForEvent( this, IMSContainerRunningEvent.class, null );
        eventRegister.registerForEvent( this, IMSContainerStoppingEvent.class, null );
    }

    public void setTimerService( TimerService timerService )
    {
        this.timerService = timerService;
    }

    // the interval is given in seconds and kept in milliseconds
    public void setPollingInterval( long pollingInterval )
    {
        // For example, 30 becomes 30000 ms.
        this.pollingInterval = pollingInterval * 1000L;
    }

    public long getPollingInterval()
    {
        return pollingInterval;
    }
}
