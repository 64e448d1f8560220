package com.rsa.ims.common.jmx;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import javax.management.AttributeChangeNotification;
import javax.management.ObjectName;

/**
 * Sample implementation of {@link JMXNotificationListener} that
 * can be registered to receive notifications for our server's
 * state ('RUNNING'/'STANDBY'/etc.).
 *
 */
public abstract class AbstractServerStateListener extends AbstractNotificationListener {

    private static final TraceLog TRACE_LOG =
        TraceLog.getTraceLogger(AbstractServerStateListener.class);


    /**
     * Name of the attribute holding the
     * state of the server.
     */
    private static final String WEBLOGIC_STATE
        = "State";

    private static final String WEBLOGIC_STATE_RUNNING
        = "RUNNING";

    private static final String WEBLOGIC_STATE_RESUMING
        = "RESUMING";

    /**
     * The WebLogic "ADMIN" state is treated as standby.
     */
    private static final String WEBLOGIC_STATE_STANDBY
        = "ADMIN";

    /**
     * States are matched by substring, so any state containing SUSPENDING, such as a prefixed
     * variant, also counts as stopping.
     */
    private static final String WEBLOGIC_STATE_STOPPING
        = "SUSPENDING";
    
    /**
     * These are notification types, not attribute values. handleNotification compares them with
     * info.getType().
     */
    private static final String WEBSPHERE_STATE_RUNNING
    	= "j2ee.state.running";
    
    private static final String WEBSPHERE_STATE_STOPPING
		= "j2ee.state.stopping";

    /**
     * A sentinel name. JMXNotificationServiceImpl.addListener recognises it and registers nothing
     * with the MBean server.
     */
    static final String STANDALONE_SERVER = "StandAlone:Type=Server";
    /**
     * The {@link String} representation where we locate the
     * server state. It must conform to the Jmx spec. ObjectName recommendations.
     */
    private final String objectName;

    /**
     * The notification we are listening to.
     */
    private final String[] notifications;


    /**
     * Create a new instance.
     * @param server the MBeanServer instance.
     * @throws JMXNotificationServiceException in case of a failure.
     */
    public AbstractServerStateListener(Object server )
    throws JMXNotificationServiceException {
        // The superclass constructor must run first, since the choices below depend on the server
        // type and domain it detects.
        super(server);
        try {
            // Both final fields are assigned on every branch, or the constructor throws before
            // finishing.
            if (ServerType.WEBLOGIC == getServerType()) {
                // WebLogic reports its state as an ordinary attribute change, so only that
                // notification type is subscribed.
                notifications = new String[]{
                    AttributeChangeNotification.ATTRIBUTE_CHANGE
                };

                // The name of the server can differ and hence this
                // has to be looked up.
                ObjectName name = new ObjectName(getDomainName() +
                    ":Type=ServerRuntime,*");
                // queryNames returns a set, so iterator().next() takes whichever match comes
                // first. With no match it throws NoSuchElementException, which the catch below
                // wraps.
                name = getMBeanServer()
                .queryNames(name, null).iterator().next();
                // The canonical name lists key properties in lexical order, giving a stable string
                // that addListener parses back into an ObjectName.
                objectName = name.getCanonicalName();
            }
            else if (ServerType.WEBSPHERE == getServerType()) {
                notifications = new String[] {
                    WEBSPHERE_STATE_RUNNING,
                    WEBSPHERE_STATE_STOPPING
                };
                
                ObjectName name = new ObjectName(getDomainName()+
                    ":type=Server,*");
                name = getMBeanServer()
                .queryNames(name, null).iterator().next();
                objectName = name.getCanonicalName(); 
            }
            else if(ServerType.TOMCAT == getServerType()) {
            	// Tomcat subscribes to the same notification types as WebSphere. The pattern has
            	// no wildcard, so only an MBean named exactly Catalina:type=IMSService matches.
            	notifications = new String[] {
            			WEBSPHERE_STATE_RUNNING,
                        WEBSPHERE_STATE_STOPPING
                    };
            	ObjectName name = new ObjectName(getDomainName()+
                    ":type=IMSService");
            	name = getMBeanServer()
	                .queryNames(name, null).iterator().next();
	            objectName = name.getCanonicalName(); 
            }
            else {
                // An empty array would mean all notifications, but the standalone name is never
                // registered with a server.
                notifications = new String[]{};
                objectName = STANDALONE_SERVER;
            }
            TRACE_LOG.log(Level.INFO,
                "Constructed objectName " + objectName );
        }
        catch(Exception e) {
            // Pass up the chain.
            String msg = "Failed to construct valid ObjectName.";
            TRACE_LOG.log(Level.FATAL, msg, e );
            // Any failure in building the name, unchecked ones included, surfaces as the checked
            // JMXNotificationServiceException.
            throw new JMXNotificationServiceException(msg, e);
        }

    }
    @Override
	public String getObjectName() {
        return objectName;
    }
    @Override
	public String[] getNotifications() {
        // The internal array is returned directly, so a caller that changes it changes what this
        // listener reports.
        return notifications;
    }

    /**
     * Invokes the callbacks matching the current server state.
     * In standalone operation invokes in sequence:
     * <ol>
     *   <li>{@link #onServerResuming()}</li>
     *   <li>{@link #onServerRunning()}</li>
     * </ol>
     * Note - Subclasses can override this method to do custom
     *        processing at startup.
     */
    @Override
	public void startup() {
        // The current state is read at startup so callbacks fire for a state the server entered
        // before the listener was registered.
        try {
            if (ServerType.WEBLOGIC == getServerType()) {
                // The name is parsed back from the canonical string stored by the constructor. A
                // malformed one throws MalformedObjectNameException, which is wrapped below.
                ObjectName obj = new ObjectName(getObjectName());
                // The cast assumes the State attribute is a String. Any other type throws
                // ClassCastException, which is also wrapped below.
                String state = (String)
                    getMBeanServer().getAttribute(obj, WEBLOGIC_STATE);
                TRACE_LOG.log(Level.INFO, "Server state is " + state );                
                // States are matched by substring in this order, and an unrecognised state fires
                // nothing. A null state throws NullPointerException, which the catch below wraps.
                if ( state.indexOf(WEBLOGIC_STATE_RUNNING) != -1 ) {
                    // At startup, RUNNING fires resuming then running, and ADMIN fires stopping
                    // then standby. Subclasses therefore see the whole sequence even though no
                    // transition was observed.
                    onServerResuming();
                    onServerRunning();
                }
                else if ( state.indexOf(WEBLOGIC_STATE_RESUMING) != -1 ) {
                    // RESUMING fires onServerResuming alone, so running is reported only once the
                    // server reaches RUNNING.
                    onServerResuming();
                }
                else if ( state.indexOf(WEBLOGIC_STATE_STOPPING) != -1 ) {
                    onServerStopping();
                }
                else if ( state.indexOf(WEBLOGIC_STATE_STANDBY) != -1 ) {
                    onServerStopping();
                    onServerStandby();
                }
            }
            else if (ServerType.TOMCAT == getServerType()) {
            	// The web apps start before Tomcat's after_start, on which ContainerLifeCycleListener
            	// sends the running notification: the state arrives through handleNotification.
            }
            else if (ServerType.WEBSPHERE == getServerType()) {
            	// This is thrown inside the try, so the catch below wraps it again as "Unexpected
            	// exception".
            	throw new SystemException("This operation is not implemented yet.");            	
            	
            }
            else {
                // Standalone has no server to query, so it is treated as already running.
                onServerResuming();
                onServerRunning();
            }
        }
        catch(Exception e) {
            // Every failure, the WebSphere case included, reaches the caller as the unchecked
            // SystemException.
            throw new SystemException("Unexpected exception", e);
        }
    }
    @Override
	public void handleNotification(NotificationInfo info) {
        // For WebLogic, each State attribute change fires only the one callback for the new state,
        // unlike startup.
        if (ServerType.WEBLOGIC == getServerType()) {
            // Other attribute changes on the same MBean are ignored.
            if (WEBLOGIC_STATE.equals(info.getName())) {
                // The new value is cast to String. A null value throws from indexOf, and nothing
                // in this method catches it, unlike startup.
                String state = (String)info.getNewValue();
                TRACE_LOG.log(Level.INFO, "Server state changed to " + state );
                if ( state.indexOf(WEBLOGIC_STATE_RUNNING) != -1 ) {
                    onServerRunning();
                }
                else if ( state.indexOf(WEBLOGIC_STATE_RESUMING) != -1 ) {
                    onServerResuming();
                }
                else if ( state.indexOf(WEBLOGIC_STATE_STOPPING) != -1 ) {
                    onServerStopping();
                }
                else if ( state.indexOf(WEBLOGIC_STATE_STANDBY) != -1 ) {
                    onServerStandby();
                }
            }
        }
        else if  ((ServerType.TOMCAT == getServerType()) || (ServerType.WEBSPHERE == getServerType())) {
            // Tomcat and WebSphere are matched on the notification type, not on an attribute
            // value. Running fires resuming then running, and stopping fires stopping then
            // standby.
            String type = info.getType();
            // Notification types other than running and stopping are ignored.
            if (WEBSPHERE_STATE_RUNNING.equals(type)) {
                TRACE_LOG.log(Level.INFO, "Server state changed to RUNNING.");
                onServerResuming();
                onServerRunning();
            }
            else if (WEBSPHERE_STATE_STOPPING.equals(type)) {
            	TRACE_LOG.log(Level.INFO, "Server state changed to STOPPING.");
                onServerStopping();
                onServerStandby();
            }
        }
    }
    /**
     * Subclasses can override this method to do custom
     * processing when that indicates that the server
     * is in 'pre-running' phase.
     */
    protected void onServerResuming() {
    }
    /**
     * Subclasses can override this method to do custom
     * processing when that indicates that the server
     * has gone to 'running' phase.
     */
    protected void onServerRunning() {
    }
    /**
     * Subclasses can override this method to do custom
     * processing when that indicates that the server
     * has gone into stopping phase.
     */
    protected void onServerStopping() {
    }
    /**
     * Subclasses can override this method to do custom
     * processing when that indicates that the server
     * has gone into standby phase.
     */
    protected void onServerStandby() {
    }

}
