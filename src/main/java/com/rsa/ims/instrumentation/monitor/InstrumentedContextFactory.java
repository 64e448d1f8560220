package com.rsa.ims.instrumentation.monitor;

import com.rsa.ims.common.instrumentation.EventMeasureQueue;
import com.rsa.ims.common.instrumentation.ObjectLeakMonitor;
import com.rsa.ims.common.instrumentation.ObjectLeakMonitorAware;
import com.rsa.ims.connectionpool.manager.ConnectionManagerUtils;
import com.rsa.ims.connectionpool.manager.DelegatingInitialContextFactory;
import com.rsa.ims.connectionpool.manager.PoolMetaDataProvider;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.ldap.LdapContext;

/**
 * Initial context factory that instruments all contexts it creates by wrapping
 * all returned context objects. The class supports registering an
 * {@link ObjectLeakMonitor} for long-lived objects, by implementing
 * {@link ObjectLeakMonitorAware}.
 *
 */
public class InstrumentedContextFactory extends DelegatingInitialContextFactory implements DataSourceMonitor, ObjectLeakMonitorAware {
    /** Helper for logging durations and create minimum, maximum and average durations */
    private final EventMeasureQueue dataRequestQueue = new EventMeasureQueue();
    /** Current number of active connections */
    private final AtomicInteger activeConnections = new AtomicInteger(0);
    /** Current number of failed requested */
    private final AtomicInteger failedRequests = new AtomicInteger(0);
    /** Active object leak monitor if present */
    private ObjectLeakMonitor leakMonitor = null;

    /*
     * From ObjectLeakMonitorAware interface
     */

    /**
     * Sets the {@link ObjectLeakMonitor} that is used for tracking registered
     * connections. If this is not set, <code>connections</code> would not be
     * tracked by providing object leak monitoring information.
     *
     * @param monitor The leak monitor that should be used for tracking LDAP connections.
     */
    public void setMonitor(ObjectLeakMonitor monitor) {
        leakMonitor = monitor;
    }

    /*
     * From DelegatingInitialContextFactory interface
     */

    /**
     * Always returns an instrumented {@link Context} that is a wrapper for a {@link Context},
     * created by the wrapped factory.
     *
     * @param environment Environmented to pass to the delegate context factory.
     * @return An instrumented context.
     * @throws NamingException If something goes wrong in the context.
     */
    public Context getInitialContext(Hashtable environment) throws NamingException {
        final Context context = super.getInitialContext(environment);

        // LDAP contexts get the LDAP proxy so the LdapContext methods stay reachable.
        if(context instanceof LdapContext)
            return new InstrumentedLdapContextProxy(this, (LdapContext) context);

        // Any context that is not an LdapContext must be a DirContext, otherwise this cast throws
        // ClassCastException.
        return new InstrumentedDirContextProxy(this, (DirContext) context);
    }

    /*
     * From DataSourceMonitor interface
     */

    /**
     * Gets the name of this monitor. Returns the name provided by the delegating
     * {@link com.rsa.ims.connectionpool.manager.PoolMetaDataProvider} if present, else returns default {@link Object#toString} value.
     *
     * @return The name of this monitor.
     */
    public String getName() {
        // The name is looked up on every call, so it can change if the target factory changes, and
        // two unnamed monitors fall back to toString values.
        PoolMetaDataProvider metaData = ConnectionManagerUtils.findTargetContextFactory(PoolMetaDataProvider.class, getTargetFactory());
        return metaData != null ? metaData.getName() : this.toString();
    }

    /**
     * Gets the total number of connections requested.
     * @return  The total number of connections requested.
     */
    public int getTotalRequests() {
        // The request figures come from the shared event queue fed through registerEvent, so they
        // only count requests the proxies report.
        return dataRequestQueue.getNumberOfEvents();
    }

    /**
     * Gets the average number of connections requested per second.
     * @return The average number of connections requested per second.
     */
    public float getRequestsPerSecond() {
        return dataRequestQueue.getEventsPerSecond();
    }

    /**
     * Gets the minimum time for requesting a connection.
     * @return The minimum time for requesting a connection.
     */
    public int getMinResponseTime() {
        return dataRequestQueue.getMinimumDuration();
    }

    /**
     * Gets the average time for requesting a connection.
     * @return The average time for requesting a connection.
     */
    public int getAvgResponseTime() {
        return dataRequestQueue.getAverageDuration();
    }

    /**
     * Gets the maximum time for requesting a connection.
     * @return The maximum time for requesting a connection.
     */
    public int getMaxResponseTime() {
        return dataRequestQueue.getMaximumDuration();
    }

    /**
     * Gets the number of active connections.
     * @return The number of active connections.
     */
    public int getActiveConnections() {
        // Incremented and decremented by the context proxies; it stays accurate only when every
        // increase has a matching decrease.
        return activeConnections.get();
    }

    /**
     * Gets the number of failed connection requests.
     * @return The number of failed connection requests.
     */
    public int getFailedRequests() {
        return failedRequests.get();
    }

    /*
     * From Comparable interface
     */

    /**
     * Compare the names of the monitors.
     *
     * @param object Another monitor object to compare to.
     * @return The result of the compare-call.
     */
    public int compareTo(Object object) {
        // Throws ClassCastException if the argument is not a DataSourceMonitor; ordering follows
        // getName, so equal names compare as 0 even for different monitors.
        return getName().compareTo(((DataSourceMonitor) object).getName());
    }

    /*
     * Various internal methods for updating gathered statistics
     */

    /**
     * Internal method to increase the number of active connections.
     */
    void increaseActiveConnections(Context delegate) {
        // The counter is updated first so it stays right even when no leak monitor is set.
        activeConnections.incrementAndGet();
        // The raw delegate context is registered, not its proxy, so decreaseActiveConnections must
        // pass that same object to deregister it.
        if(leakMonitor != null) leakMonitor.registerObject(delegate);
    }

    /**
     * Internal method to decrease the number of active connections.
     */
    void decreaseActiveConnections(Context delegate) {
        // No floor at zero: a close reported twice drives the count negative.
        activeConnections.decrementAndGet();
        if(leakMonitor != null) leakMonitor.deregisterObject(delegate);
    }

    /**
     * Internal method to increase the number of failed requests.
     */
    void increaseFailedRequests() {
        failedRequests.incrementAndGet();
    }

    /**
     * Internal method to register an event (get connection).
     *
     * @param startTime The time to start count of this event (get connection request).
     */
    void registerEvent(long startTime) {
        // startTime is the moment the request began; the queue works out its duration from it.
        dataRequestQueue.registerEvent(startTime);
    }
}
