package com.rsa.ims.logging.log4j;

import static org.junit.Assert.assertFalse;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

/**
 * An audit event that its log could not take is not reported as delivered: callers that must not
 * go on without an audit record test the returned flag.
 */
public class AuditLogDeliveryTest {

    @Test
    public void eventIsNotReportedDeliveredWhenItsLogFails() {
        AuditLog auditLog = AuditLogFactory.getLog( AuditLogDeliveryTest.class );
        // System events are logged on "system." plus the class name, so a failing appender here
        // makes delivery fail.
        Logger systemLog = Logger.getLogger( "system." + AuditLogDeliveryTest.class.getName() );
        // ALL, so the event reaches the appender whatever level the configuration sets.
        systemLog.setLevel( org.apache.log4j.Level.ALL );
        AppenderSkeleton failing = new AppenderSkeleton() {
            @Override
            protected void append( LoggingEvent event ) {
                // Throwing from append stands for a log that cannot take the event.
                throw new IllegalStateException( "log file unavailable" );
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        systemLog.addAppender( failing );
        try {
            // The failure shows up as false rather than as an exception.
            assertFalse( auditLog.logSystemEvent( SystemActionKey.JMS_PUBLISH_EVENT, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION ) );
        } finally {
            // Removed even on failure, so later uses of this logger are not broken.
            systemLog.removeAppender( failing );
        }
    }
}
