package com.rsa.ims.container.tomcat;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.Notification;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

import org.apache.catalina.LifecycleEvent;
import org.apache.catalina.LifecycleListener;

/**
 * Listener to the Apache Tomcat container state. This implementation currently
 * supports only a subset of Apache Tomcat state management.
 */
public final class ContainerLifeCycleListener extends NotificationBroadcasterSupport implements
        ContainerLifeCycleListenerMBean, LifecycleListener {

    /**
     * Object name the MBean is registered under
     */
    private static final String MBEAN_NAME = "Catalina:type=IMSService";

    /**
     * All the lifecycle events of Tomcat that this listener can send
     * notifications on.
     */

    private static final String STATE_INIT_EVENT = "j2ee.state.init_event";

    private static final String STATE_DESTROY_EVENT = "j2ee.state.destroy_event";

    private static final String STATE_BEFORE_START = "j2ee.state.before_start";

    private static final String STATE_START_EVENT = "j2ee.state.start_event";

    private static final String STATE_RUNNING = "j2ee.state.running";

    private static final String STATE_STOPPING = "j2ee.state.stopping";

    private static final String STATE_STOP_EVENT = "j2ee.state.stop_event";

    private static final String STATE_STOPPED = "j2ee.state.stopped";

    private static final String STATE_PERIODIC_EVENT = "j2ee.state.periodic_event";

    /**
     * Maps the Tomcat lifecycle events that we are interested on to the
     * notification that we send for it.
     */
    private final Map<String, String> lifecycleEvents;

    /**
     * The sequence number for the notifications
     */
    private final AtomicInteger sequenceNumber;

    /**
     * Construct the listener.
     */
    public ContainerLifeCycleListener() throws InstanceNotFoundException, InstanceAlreadyExistsException,
            MBeanRegistrationException, NotCompliantMBeanException, MalformedObjectNameException, NullPointerException,
            IOException {
        // Add the events that we currently support
        Map<String, String> events = new HashMap<String, String>();
        // Keys are the Tomcat lifecycle event type strings; a type not listed here sends no
        // notification.
        events.put("init", STATE_INIT_EVENT);
        events.put("before_start", STATE_BEFORE_START);
        events.put("start", STATE_START_EVENT);
        events.put("after_start", STATE_RUNNING);
        events.put("periodic", STATE_PERIODIC_EVENT);
        events.put("before_stop", STATE_STOPPING);
        events.put("stop", STATE_STOP_EVENT);
        events.put("after_stop", STATE_STOPPED);
        events.put("destroy", STATE_DESTROY_EVENT);
        // Read-only after construction, so lifecycleEvent can look up from any thread without
        // locking.
        lifecycleEvents = Collections.unmodifiableMap(events);
        sequenceNumber = new AtomicInteger();

        // Register with the MBean server
        MBeanServer server = getServer();
        // Registration happens before the properties are set, so a failure in PropertiesSetter
        // leaves this MBean registered under the fixed name. A second instance then fails with
        // InstanceAlreadyExistsException.
        server.registerMBean(this, new ObjectName(MBEAN_NAME));

        // Set any properties we may need
        PropertiesSetter ps = new PropertiesSetter();
        // Missing ims.properties or jndi.properties, or a required value that stays null, makes
        // this throw and aborts construction.
        ps.initializeContainerProperties();
    }

    /**
     * This is the implementation of the LifecycleListener interface
     */
    public void lifecycleEvent(LifecycleEvent event) {
        // The map uses exact, case-sensitive keys; an unknown or null type gives null and is
        // ignored.
        String eventMsg = lifecycleEvents.get(event.getType());
        if (eventMsg != null) {
            // getAndIncrement gives each notification a distinct sequence number, starting at 0,
            // even under concurrent events.
            sendNotification(new Notification(eventMsg, this, sequenceNumber.getAndIncrement()));
        }
    }

    /**
     * Get the first registered MBean server.
     */
    private MBeanServer getServer() throws InstanceNotFoundException {
        // A null agent id returns every registered MBean server; the first in the list is used.
        List<MBeanServer> mbservers = MBeanServerFactory.findMBeanServer(null);
        if (mbservers != null && mbservers.size() > 0) {
            return mbservers.get(0);
        } else {
            throw new InstanceNotFoundException("MBean server not found");
        }
    }
}
