package com.rsa.ims.common.jmx;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Arrays;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Sample implementation of {@link JMXNotificationListener}.
 * This class is not intended to be used 'As Is'.
 * Subclasses <b>MUST</b> implement the abstract 
 * methods that are relevant to this layer.
 * 
 */
public abstract class AbstractNotificationListener  
implements JMXNotificationListener {
    private static final TraceLog TRACE_LOG =
        TraceLog.getTraceLogger(AbstractNotificationListener.class);
     
    /**
     * Only the four instances below can exist because the constructor is private. Equality is
     * identity, so callers compare with ==. hashCode uses the name, which agrees because equal
     * objects are the same instance.
     */
    protected static final class ServerType {
        public static final ServerType WEBLOGIC = new ServerType("WebLogic");
        public static final ServerType TOMCAT = new ServerType("Tomcat");
        public static final ServerType WEBSPHERE = new ServerType("WebSphere");
        public static final ServerType STANDALONE = new ServerType("Standalone");

        private final String typeName;

        private ServerType(String n) {
            typeName = n;
        }

        @Override
		public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            else {
                return false;
            }
        }
        @Override
        public int hashCode() {
            return typeName.hashCode();
        }
        @Override
        public String toString() {
            return typeName;
        }
    }

    /* --------------------------- Fields ---------------------------------- */

    /**
     * An instance of MBeanServer to be used in all the implementations. 
     * An implementation to the JMX Agent specification must
     * provide an instance of {@link MBeanServer}.
     */
    private final MBeanServer mbeanServer;

    /**
     * The type of server this listener runs in.
     */
    private final ServerType serverType;

    /**
     * The domain this server is in. Always non-null, may be "N/A" if
     * server is not in a domain.
     */
    private final String domainName;

    /**
     * The name of this server.
     */
    private final String serverName;

    /**
     * The name of this server's process in a group of servers,
     * such as a WebSphere process.
     * Always non-null, may be "N/A".
     */
    private final String processName;

    /**
     * The name of this server's node in a group of servers,
     * such as a WebSphere node.
     * Always non-null, may be "N/A".
     */
    private final String nodeName;

    /**
     * The name of this server's cell in a group of servers,
     * such as a WebSphere cell.
     * Always non-null, may be "N/A".
     */
    private final String cellName;


    /* --------------------------- Constructors ---------------------------- */

    /**
     * Create a new instance.
     * @param server the {@link MBeanServer} instance. 
     * @throws JMXNotificationServiceException in case of a failure, ex:
     *         Unable to identify the JMX service.
     */
    public AbstractNotificationListener(Object server ) 
    throws JMXNotificationServiceException {
        // A server that is not an MBeanServer fails here with ClassCastException, which is not
        // wrapped.
        mbeanServer = (MBeanServer) server;
        try {
            TRACE_LOG.log(Level.INFO, 
                "Looking up WebLogic ServerRuntime MBean");
            // The probe order is WebLogic, then Tomcat, then WebSphere, then standalone. The first
            // pattern with any match decides the type, so a server exposing several of these is
            // classified by the earliest one.
            ObjectName obj = 
                new ObjectName("*:Type=ServerRuntime,*");
            Set<?> beans = mbeanServer.queryNames(obj, null);
            if (!beans.isEmpty()) {
                TRACE_LOG.log(Level.INFO, 
                    "Collecting WebLogic specific attributes");
                // When several MBeans match, an arbitrary one is taken from the set.
                obj = (ObjectName)beans.iterator().next();
                serverType = ServerType.WEBLOGIC;
                // getKeyProperty returns null when the key is absent, so serverName can be null
                // here.
                serverName = obj.getKeyProperty("Name");
                processName = "N/A";
                nodeName = "N/A";
                cellName = "N/A";
                // The domain of the matched MBean is kept. AbstractServerStateListener builds its
                // own lookup pattern from it.
                domainName = obj.getDomain();                
            }
            else {
                TRACE_LOG.log(Level.INFO, 
                    "Looking up Tomcat ServerRuntime MBean");
                obj = 
                    new ObjectName("Catalina:type=Service,*");
                beans = mbeanServer.queryNames(obj, null);
                if (!beans.isEmpty()) { // Find if tomcat exists
                    TRACE_LOG.log(Level.INFO, 
                        "Collecting Tomcat specific attributes");
                    obj = (ObjectName)beans.iterator().next();
                    serverType = ServerType.TOMCAT;
                    serverName = obj.getKeyProperty("serviceName");
                    processName = "N/A";
                    nodeName = "N/A";
                    cellName = "N/A";
                    // This is fixed to the domain used in the Tomcat query pattern above.
                    domainName = "Catalina";                    
                }
                else {
                    TRACE_LOG.log(Level.INFO, 
                        "Looking up WebSphere Server MBean");
                    obj = 
                        new ObjectName("WebSphere:type=Server,*");
                    beans = mbeanServer.queryNames(obj, null);
                    if (!beans.isEmpty()) {
                        TRACE_LOG.log(Level.INFO, 
                            "Collecting WebSphere specific attributes");
                        obj = (ObjectName)beans.iterator().next();
                        serverType = ServerType.WEBSPHERE;
                        serverName = obj.getKeyProperty("name");
                        processName = obj.getKeyProperty("process");
                        nodeName = obj.getKeyProperty("node");
                        cellName = obj.getKeyProperty("cell");
                        domainName = obj.getDomain();  
                    }
                    else {
                        TRACE_LOG.log(Level.INFO, 
                            "Assuming standalone operation");
                        serverType = ServerType.STANDALONE;
                        serverName = "Localhost";
                        processName = "N/A";
                        nodeName = "N/A";
                        cellName = "N/A";
                        domainName = "N/A";
                    }
                }                
            }
        }
        catch(MalformedObjectNameException e) {
            // Only a malformed pattern is wrapped here. The patterns are constants, so this is not
            // expected in practice.
            throw new JMXNotificationServiceException
                ( "Unexpected exception", e );
        }
    }


    public abstract String getObjectName();

 
    public abstract String[] getNotifications();

  
    public abstract void startup();


    protected MBeanServer getMBeanServer() {
        return mbeanServer;
    }

    protected ServerType getServerType() {
        return serverType;
    }
    
    protected String getDomainName() {
        return domainName;
    }

 
    protected String getServerName() {
        return serverName;
    }

 
    protected String getCellName() {
        return cellName;
    }

   
    protected String getNodeName() {
        return nodeName;
    }

    protected String getProcessName() {
        return processName;
    }

	@Override
	public String toString()
	{
		// getNotifications may return null, which is printed as "null". The cast to Object lets
		// the conditional yield either the List or the String.
		String[] notifications = getNotifications();
		return new StringBuilder("[AbstractNotificationListener objectName=").append(getObjectName()).append(" notifications=").append(notifications != null ? (Object) Arrays.asList(notifications) : "null").append(" serverType=").append(getServerType()).
				append(" serverName=").append(getServerName()).append(" domainName=").append(getDomainName()).append("]").toString();
	}
}
