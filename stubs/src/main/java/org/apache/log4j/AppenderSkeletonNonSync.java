/*
 * Stand-in for org.apache.log4j.AppenderSkeletonNonSync, an appender base that
 * log4j 1.2.17 and apache-log4j-extras 1.1 on Maven Central do not hold.
 */
package org.apache.log4j;

import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * An {@link AppenderSkeleton} whose {@link #doAppend(LoggingEvent)} is not
 * synchronized: subclasses that can take events from many threads at once
 * look after their own locking.
 */
public abstract class AppenderSkeletonNonSync extends AppenderSkeleton {

    /**
     * Checks the threshold and the filters, then appends the event.
     */
    @Override
    public void doAppend(LoggingEvent event) {
        if (closed) {
            LogLog.error("Attempted to append to closed appender named [" + name + "].");
            return;
        }
        if (!isAsSevereAsThreshold(event.getLevel())) {
            return;
        }
        Filter f = getFirstFilter();
        while (f != null) {
            int decision = f.decide(event);
            if (decision == Filter.DENY) {
                return;
            }
            if (decision == Filter.ACCEPT) {
                break;
            }
            f = f.getNext();
        }
        append(event);
    }
}
