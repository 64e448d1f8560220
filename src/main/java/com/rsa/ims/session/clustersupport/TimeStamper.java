/*
 * Measures how long session changes take to reach this node through the cluster, using cache add
 * and update events. A local change stamps the session with this node's nanoTime under AddTime.
 * When the replicated entry later arrives with origin CLUSTER, the stored stamp is subtracted from
 * the current nanoTime. The result is added to static count, sum, min and max under staticLock and
 * is also stored on the session as TransitTime. Flush and remove events are ignored. getStats
 * formats the totals and resetStats clears them.
 */
package com.rsa.ims.session.clustersupport;

import com.opensymphony.oscache.base.events.CacheEntryEvent;
import com.opensymphony.oscache.base.events.CacheEntryEventListener;
import com.opensymphony.oscache.base.events.CacheGroupEvent;
import com.opensymphony.oscache.base.events.CachePatternEvent;
import com.opensymphony.oscache.base.events.CachewideEvent;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.impl.SessionImpl;

import java.text.MessageFormat;

public class TimeStamper implements CacheEntryEventListener {
    private static final String CLUSTER_ORIGIN = "CLUSTER";
        
    private static final String ADD_TIME = "AddTime";
    private static final String TRANSIT_TIME = "TransitTime";
    
    private static Object staticLock = new Object();
    /**
     * These statistics are shared by every instance and guarded by staticLock. Min and max start
     * at sentinel values so the first sample replaces both; for example, a first transit of 5000
     * ns sets both to 5000.
     */
    private static long sessions = 0;
    private static long minTime = Long.MAX_VALUE;
    private static long maxTime = Long.MIN_VALUE;
    private static double transitTimeSum = 0.0;
    
    public void cacheEntryAdded(CacheEntryEvent event) {
        calculate(event);
    }

    public void cacheEntryUpdated(CacheEntryEvent event) {
        calculate(event);
    }

    public void cacheEntryFlushed(CacheEntryEvent event) {
    }

    public void cacheEntryRemoved(CacheEntryEvent event) {
    }

    public void cacheGroupFlushed(CacheGroupEvent event) {
    }

    public void cachePatternFlushed(CachePatternEvent event) {
    }

    public void cacheFlushed(CachewideEvent event) {
    }

    private void calculate(CacheEntryEvent event) {
        SessionImpl sessionImpl = (SessionImpl)event.getEntry().getContent();
        // The time is read once, before any checks, so the measured interval ends when the event
        // is received.
        long nowNanos = System.nanoTime();
        try {
            if (CLUSTER_ORIGIN.equals(event.getOrigin())) {
                Long addTime = (Long)sessionImpl.getAttribute(ADD_TIME);
                // addTime may be missing
                if (addTime != null) {
                    // transit time
                    long tt = nowNanos - addTime.longValue();
                    synchronized (staticLock) {
                        sessions++;
                        transitTimeSum += tt;
                        if (tt < minTime) minTime = tt;
                        if (tt > maxTime) maxTime = tt;
                    }
                    // The measured interval is also kept on the session itself, written with
                    // origin NESTED.
                    sessionImpl.setAttribute(TRANSIT_TIME, new Long(tt), "NESTED");
                }
            }
            else {
                // Any origin other than CLUSTER counts as a local change and restamps AddTime,
                // which a receiving node later subtracts from its own clock.
                sessionImpl.setAttribute(ADD_TIME, new Long(nowNanos), "NESTED");
            }
        } 
        catch (InvalidSessionException e) {
        }
    }
    
    public static String getStats() {
        synchronized (staticLock) {
            // This guards the average against division by zero; for example, 2 sessions with a sum
            // of 3000 ns print Avg=1,500.
            if (sessions == 0)
                return "No statistics collected yet!";
            MessageFormat format = new MessageFormat("Sessions={0,number,#,##0}, Avg={1,number,#,##0.#}, max={2,number,#,##0}, min={3,number,#,##0}");
            Object[] args = { new Long(sessions), new Double(transitTimeSum/sessions), new Long(maxTime), new Long(minTime) };
            return format.format(args);
        }
    }
    
    public static void resetStats() {
        synchronized (staticLock) {
            sessions = 0;
            minTime = Long.MAX_VALUE;
            maxTime = Long.MIN_VALUE;
            transitTimeSum = 0.0;
        }
    }

}
