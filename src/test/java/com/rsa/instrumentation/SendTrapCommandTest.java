package com.rsa.instrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.command.CommandTarget;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.servlets.ServerContextFixture;
import com.rsa.ims.instrumentation.SnmpAgentHolder;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.events.SystemLogEvent;

/**
 * The SNMP agent is made from /SnmpAgent.xml and the instance's ims.instrumentation. settings
 * (enabled there, so it runs); SendTrapCommand reaches it through the "SnmpAgent" holder and its
 * test trap is a system event on the trap logger.
 */
public class SendTrapCommandTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the server context the beans below are looked up from by name.
        ServerContextFixture.start();
    }

    @Test
    public void testTrapGoesThroughTheRunningAgent() throws Exception {
        SnmpAgentHolder holder = (SnmpAgentHolder) ComponentUtils.getBean( "SnmpAgent" );
        // Checked first, so a stopped agent fails with its own message rather than as a missing
        // trap.
        assertTrue( "agent started from its settings", holder.getSnmpAgent().isRunning() );

        final List<Object> traps = new ArrayList<Object>();
        AppenderSkeleton capture = new AppenderSkeleton() {
            protected void append( LoggingEvent event ) {
                traps.add( event.getMessage() );
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        Logger trapLog = Logger.getLogger( "trap.system" );
        // The appender is attached only around the command and removed in finally. Events from
        // other work are not counted, and the shared logger keeps no capture.
        trapLog.addAppender( capture );
        try {
            new SendTrapCommand().execute( (CommandTarget) ComponentUtils.getBean( "LocalTransactionalCommandTarget" ) );
        } finally {
            trapLog.removeAppender( capture );
        }
        // Exactly one trap event for one command.
        assertEquals( 1, traps.size() );
        assertEquals( SystemActionKey.SNMP_TEST_TRAP, ( (SystemLogEvent) traps.get( 0 ) ).action );
    }
}
