package com.rsa.riat.replication.internal.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.core.StandardServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import com.rsa.ims.container.tomcat.ContainerLifeCycleListener;
import com.rsa.riat.replication.Cluster;
import com.rsa.riat.replication.ClusterNode;
import com.rsa.riat.replication.listeners.EventListener;

/**
 * The event that starts replication: under Tomcat the host listener sends j2ee.state.running, the
 * server context's IMSContainerStatePublisher (ims-server-events.xml) publishes
 * IMSContainerRunningEvent, and the IMS event multicaster hands it to the replication bootstrap,
 * which in linked mode starts the cluster node with the replication event listeners; the stopping
 * state stops the node.
 */
public class ReplicationStartEventTest {

    /**
     * The platform MBean server is shared by the whole JVM, so whatever a test registers in it
     * stays there until stop() removes it.
     */
    private final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    private final Properties saved = new Properties();
    private ClassPathXmlApplicationContext context;

    @Before
    public void tomcatService() throws Exception {
        // A copy of every system property as it was before the test, which stop() puts back.
        saved.putAll( System.getProperties() );
        // A new folder per run, so no properties files of an earlier run are read.
        File dir = new File( System.getProperty( "java.io.tmpdir" ), "ims-props-" + System.nanoTime() );
        dir.mkdirs();
        write( new File( dir, "ims.properties" ), "" );
        write( new File( dir, "jndi.properties" ), "com.rsa.instanceName=localhost\n" );
        System.setProperty( "properties.directory", dir.getPath() );
        // Tomcat's service, by which the server state listener knows it runs in Tomcat.
        server.registerMBean( new StandardMBean( new Runnable() {
            public void run() {
            }
        }, Runnable.class ), new ObjectName( "Catalina:type=Service,serviceName=Catalina" ) );
    }

    @After
    public void stop() throws Exception {
        if ( context != null ) {
            context.close();
        }
        // Both names are checked, because registering an MBean under a name already registered
        // fails with InstanceAlreadyExistsException and would break the next test's setup.
        for ( String name : new String[] { "Catalina:type=Service,serviceName=Catalina", "Catalina:type=IMSService" } ) {
            if ( server.isRegistered( new ObjectName( name ) ) ) {
                server.unregisterMBean( new ObjectName( name ) );
            }
        }
        // Drops the properties added during the test; putAll then restores the saved values of
        // those that changed.
        System.getProperties().keySet().retainAll( saved.keySet() );
        System.getProperties().putAll( saved );
    }

    @Test
    public void runningContainerStartsTheClusterNodeAndStoppingStopsIt() throws Exception {
        ContainerLifeCycleListener host = new ContainerLifeCycleListener();
        context = new ClassPathXmlApplicationContext( "classpath:ims-server-events.xml",
            "classpath:com/rsa/riat/replication/internal/impl/replication-start-test.xml" );
        RecordingClusterNode node = (RecordingClusterNode) context.getBean( "ClusterNode" );
        StandardServer tomcat = new StandardServer();

        host.lifecycleEvent( new LifecycleEvent( tomcat, "after_start" ) );
        // The node may be started on another thread, so the test waits on the latch, up to 20
        // seconds, instead of reading calls right away.
        assertTrue( node.started.await( 20, TimeUnit.SECONDS ) );
        // The listener handed to start must be the dispatcher bean of this context itself.
        assertSame( context.getBean( "EventListenerDispatcher" ), node.listener );

        host.lifecycleEvent( new LifecycleEvent( tomcat, "before_stop" ) );
        // Exactly one start followed by one stop; a second start would show as a third entry.
        assertEquals( "[start, stop]", node.calls.toString() );
    }

    private static void write( File file, String text ) throws IOException {
        FileWriter w = new FileWriter( file );
        w.write( text );
        w.close();
    }

    /** The cluster node the bootstrap looks up by type; records how it is driven. */
    public static class RecordingClusterNode implements ClusterNode {
        final List<String> calls = new ArrayList<String>();
        final CountDownLatch started = new CountDownLatch( 1 );
        /**
         * Volatile because start may run on a thread other than the one that asserts.
         */
        volatile EventListener listener;

        public Cluster getCluster() {
            return null;
        }

        public void start( EventListener eventListener ) {
            listener = eventListener;
            calls.add( "start" );
            started.countDown();
        }

        public void stop() {
            calls.add( "stop" );
        }
    }
}
