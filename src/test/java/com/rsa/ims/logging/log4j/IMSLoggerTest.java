package com.rsa.ims.logging.log4j;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.events.SystemLogEvent;

/**
 * An audit logger created before its root was configured applies the event filter of its
 * two-level root, as one created after it does.
 */
public class IMSLoggerTest {

    @Test
    public void loggerCreatedBeforeItsTwoLevelRootUsesTheRootsEventFilter() {
        Logger logger = Logger.getLogger("audit.imsloggertest.component", new IMSLoggerFactory(null));
        IMSRootLogger root = (IMSRootLogger) Logger.getLogger("audit.imsloggertest", new IMSLoggerFactory());
        root.setLevel(Level.ERROR);
        root.setEvents(Collections.singletonList(SystemActionKey.JMS_PUBLISH_EVENT.getName()));
        final List<LoggingEvent> delivered = new ArrayList<LoggingEvent>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                delivered.add(event);
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        logger.addAppender(appender);
        try {
            logger.log(IMSLoggerTest.class.getName(), Level.INFO,
                    new SystemLogEvent(SystemActionKey.JMS_PUBLISH_EVENT), null);
        } finally {
            logger.removeAppender(appender);
        }
        assertEquals(1, delivered.size());
    }
}
