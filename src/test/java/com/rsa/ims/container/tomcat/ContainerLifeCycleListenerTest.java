package com.rsa.ims.container.tomcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.core.StandardServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The host listener publishes the container's state as JMX notifications and, when Tomcat creates it,
 * takes the server settings from ims.properties and jndi.properties into the system properties.
 */
public class ContainerLifeCycleListenerTest {

    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    private File dir;

    @Before
    public void writeProperties() throws IOException {
        // A fresh folder per test, so files from earlier runs are never read.
        dir = new File( System.getProperty( "java.io.tmpdir" ), "ims-props-" + System.nanoTime() );
        dir.mkdirs();
        write( "ims.properties", "ims.host.name=node1.example\n" );
        write( "jndi.properties", "com.rsa.instanceName=node1\ncom.rsa.db.type=HSQLDB\n" );
        // The listener reads ims.properties and jndi.properties from this folder.
        System.setProperty( "properties.directory", dir.getPath() );
    }

    @After
    public void unregister() throws Exception {
        ObjectName name = new ObjectName( "Catalina:type=IMSService" );
        if ( server.isRegistered( name ) ) {
            server.unregisterMBean( name );
        }
    }

    @Test
    public void publishesStateAndSetsServerProperties() throws Exception {
        ContainerLifeCycleListener listener = new ContainerLifeCycleListener();
        StandardServer host = new StandardServer();
        final List<String> received = new ArrayList<String>();
        listener.addNotificationListener( new NotificationListener() {
            public void handleNotification( Notification n, Object handback ) {
                // The type and sequence number are recorded to show both which states were
                // published and their order.
                received.add( n.getType() + "#" + n.getSequenceNumber() );
            }
        }, null, null );

        listener.lifecycleEvent( new LifecycleEvent( host, "after_start" ) );
        listener.lifecycleEvent( new LifecycleEvent( host, "configure_start" ) );
        // Three events give two notifications, numbered 0 and 1: configure_start publishes nothing
        // and takes no sequence number.
        listener.lifecycleEvent( new LifecycleEvent( host, "before_stop" ) );

        assertEquals( "[j2ee.state.running#0, j2ee.state.stopping#1]", received.toString() );
        assertEquals( "node1", System.getProperty( "com.rsa.instanceName" ) );
        assertEquals( "node1.example", System.getProperty( "ims.host.name" ) );
        // The db type HSQLDB from jndi.properties becomes "hsqldb"; with ORACLE the setter gives
        // "default".
        assertEquals( "hsqldb", System.getProperty( "ims.embedded.db" ) );
        assertTrue( server.isRegistered( new ObjectName( "Catalina:type=IMSService" ) ) );
    }

    private void write( String name, String text ) throws IOException {
        FileWriter w = new FileWriter( new File( dir, name ) );
        w.write( text );
        w.close();
    }
}
