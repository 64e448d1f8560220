package com.rsa.ims.registry.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.LocalizableException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.CommonValidator;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.registry.HomeInstanceUnknownException;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.dal.ComponentAccess;
import com.rsa.ims.registry.dal.InstanceAccess;
import com.rsa.ims.registry.data.Component;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.InstanceVersion;
import com.rsa.ims.registry.data.Node;
import com.rsa.ims.registry.data.Status;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.registry.PatchDTO;
import com.rsa.security.SecurityContext;

import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.apache.commons.validator.ValidatorResources;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.io.DefaultResourceLoader;
import org.xml.sax.SAXException;

/**
 * Registry service. confirmClusterInfo discovers the server nodes and stores them, a timer
 * refreshes this node's last-updated time, and every registry write is checked with authorization
 * and audited. A context refresh sets up the deployment UUID.
 */
public final class RegistrationServiceImpl implements RegistrationService, ApplicationListener {
    
    /**
     * Instance access Data Access layer implementation. 
     */
    private InstanceAccess          instanceAccess;
    private ComponentAccess         componentAccess;
    
    /**
     * Authorization checker.
     */
    private Authorization           authorization;

    /**
     * Publisher used for publishing administrative domain messages. 
     */
    private Publisher               publisher;
    
    /**
     * Audit logger.
     */
    private AuditLog                auditLog;

    /**
     * JMX server reference.
     */
    private MBeanServer             jmxServer;
    
    /**
     * TimerService instance.
     */
    private TimerService            timerService;
    
    /**
     * Configuration Service instance.
     */
    private ConfigurationService    configService;
    
    /**
     * NodeStatusUpdater timer task.
     */
    private TimerInfo               nodeUpdater;
    
    /**
     * Interval at which the local Node status is refreshed (in ms.)
     */
    private long                    updateInterval;
    
    /**
     * Domain objects validation resources shared.
     */
    private static ValidatorResources   resources;

    /**
     * GUID of this node.
     */
    private GUID                    thisNodeGuid;
    
    /**
     * Host name of this node.
     */
    private String                  thisNodeHostName;
    
    /**
     * IP address of this node.
     */
    private String                  thisNodeIPAddress;
    
    /**
     * Null until onApplicationEvent or initDeploymentUUID has run, so getDeploymentUUID can return
     * null before then.
     */
    private UUID deploymentUUID;
    /*
     * The time in ms since the last update, after which a node is considered DOWN.
     * Default value is 2 minutes. Can be changed in configuration.
     */
    private long                    nodeStatusThreshold = 2*60*1000L;

    private static final String IMS_DEPLOYMENT_UUID = "ims.deployment.uuid";

    /**
     * Default constructor.
     */
    public RegistrationServiceImpl() {
        super();
        // Created here so the audit log is usable before any setter is called.
        auditLog = AuditLogFactory.getLog(RegistrationServiceImpl.class);
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.registry.RegistrationService#getDeploymentUUID()
     */
    public UUID getDeploymentUUID() throws DataNotFoundException, InsufficientPrivilegeException {
        return deploymentUUID;
    }
    
    /**
     * Reads the stored deployment UUID and generates and persists a new one only when none is
     * stored. A malformed stored value makes UUID.fromString throw IllegalArgumentException, which
     * is not caught here.
     */
    public void initDeploymentUUID() throws DataNotFoundException, DuplicateDataException, 
                                    InsufficientPrivilegeException, InvalidConfigurationException {
        try{
            String id = IMSGUID.DEPLOYMENT_ID.getId();
            Map m = configService.getConfiguration(id, IMS_DEPLOYMENT_UUID);
            String uuidString = (String) m.get(IMS_DEPLOYMENT_UUID);
            if(uuidString !=null){
                deploymentUUID = UUID.fromString(uuidString);
            }
        }catch(DataNotFoundException de){
            //UUID not found in configuration.
        }
        // Reached both when the configuration entry is missing and when it holds no UUID value.
        if(deploymentUUID == null){
            createDeploymentUUID();
        }
    }
    
    /**
     * Persists first and sets the field only after, so if setConfiguration throws, deploymentUUID
     * stays null and the next context refresh tries again.
     */
    private void createDeploymentUUID() throws DataNotFoundException, DuplicateDataException, 
                                InsufficientPrivilegeException, InvalidConfigurationException {
        String id = IMSGUID.DEPLOYMENT_ID.getId();
        Map<String, Object> config = new HashMap<String, Object>();
        UUID uuid = UUID.randomUUID();
        config.put(IMS_DEPLOYMENT_UUID, uuid.toString());
        configService.setConfiguration(id, config);
        deploymentUUID = uuid;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.registry.RegistrationService#setJmxServer(javax.management.MBeanServer)
     */
    public void setJmxServer(MBeanServer jmxServer) {
        this.jmxServer = jmxServer;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.registry.RegistrationService#getRunningServerName()
     */
    public String getRunningServerName() {
        // Set by discoverWeblogicCluster; before discovery it holds whatever Global started with.
        return Global.NODE_ID;
    }
    
    
    /**
     * Discovers the WebLogic Cluster with which this server is associated and returns the
     * servers that participate in the cluster. For a single-server installation this method returns a
     * list holding only the local server.
     * @param instanceId id of the instance this method will return nodes for.
     * @return List of Node instances
     * @throws ReflectionException
     * @throws InstanceNotFoundException
     * @throws MBeanException
     * @throws AttributeNotFoundException
     * @throws MalformedObjectNameException 
     */
    private List<Node> discoverWeblogicCluster(String instanceId) throws 
                                                ReflectionException, InstanceNotFoundException, 
                                                MBeanException, AttributeNotFoundException, 
                                                MalformedObjectNameException {
        List<Node> res = new LinkedList<Node>();
        
        /* In the default domain, return the server it is running on. */
        if ("DefaultDomain".equalsIgnoreCase(jmxServer.getDefaultDomain())) {
            try {
                InetAddress ia = InetAddress.getLocalHost();
                String hostName = ia.getHostName();
                // A constant, so the single-server node gets the same GUID on every discovery.
                String singleServerUUID = "c76663fe031d2c0a00da5bc0dafa383a";
                String ipAddress = ia.getHostAddress();
                // The IP is used as the listening address. With no addresses array, updateNodes
                // skips the address comparison for this node.
                Node n = new Node(instanceId, "AdminServer", hostName, ipAddress, null);
                n.setGuid(new IMSGUID(singleServerUUID));
                n.setActivationTime(new Date());// For a single server, consider the node is active at the current moment.
                // Both times are new on each call, so updateNodes sees a changed activation time
                // and replaces the stored node on every confirmClusterInfo.
                n.setLastUpdatedOn(new Date());
                res.add(n);
                /* For a single-server, define the current node as the admin node. */
                thisNodeGuid = n.getGuid();
                thisNodeHostName = hostName;
                thisNodeIPAddress = ipAddress;
                Global.NODE_ID = "AdminServer";
                Global.NODE_HOSTNAME = hostName;
                Global.NODE_IP = ipAddress;
                Global.IS_ADMIN_NODE = true;
            
            } catch (UnknownHostException e) {
                /* Guess we can't get it... */
            }
            // Empty if the local host cannot be resolved; then none of the node globals are set.
            return res;
        }

        ObjectName runtimeService = new ObjectName(
                "com.bea:Name=RuntimeService,Type=weblogic.management.mbeanservers.runtime.RuntimeServiceMBean");
        ObjectName serverRuntime = (ObjectName) jmxServer.getAttribute(runtimeService, "ServerConfiguration");
        // Null when this server is not part of a cluster.
        ObjectName cluster = (ObjectName) jmxServer.getAttribute(serverRuntime, "Cluster");

        // Server name to configured listen address; the address may be null or empty.
        Map<String, String> serversInCluster = new HashMap<String, String>();
        // Stays null outside a cluster or when no admin server name is configured; then the admin
        // check below never matches.
        String adminServerIp = null;

        /*
         * Fix up the non-cluster case, and collate all servers and their IPs
         * into a set.
         */
        if (null == cluster) {
            /* Non-cluster... Just make one */
            serversInCluster.put((String) jmxServer.getAttribute(serverRuntime, "Name"), (String) jmxServer
                    .getAttribute(serverRuntime, "ListenAddress"));
            /* Must be the admin node if not a cluster */
            Global.IS_ADMIN_NODE = true;

        } else {
            // The assignment happens only if getClusterServers succeeds. On any failure the
            // fallback therefore starts from the empty map and reads the cluster through the local
            // MBean server.
            try {
                /* Try to get the cluster data using Weblogic Client JAR */
                serversInCluster = getClusterServers();
            } catch (Exception e) {
                /* Weblogic Client JAR is not available, try to extract cluster data using an internal API */
                try {
                    // An IOException here is swallowed. The map may then be empty or partly
                    // filled, and so may the returned list. Other JMX exceptions propagate.
                    updateServersMap(serversInCluster, jmxServer, cluster);
                } catch (IOException e2) {
                    /* Guess we cannot discover the cluster data*/
                }
            }
            ObjectName domainConfiguration = (ObjectName) jmxServer.getAttribute(runtimeService, "DomainConfiguration");
            String adminServerName = (String) jmxServer.getAttribute(domainConfiguration, "AdminServerName");
            if (adminServerName != null && !"".equals(adminServerName)) {
                ObjectName adminServer = (ObjectName) jmxServer.invoke(domainConfiguration, "lookupServer",
                        new Object[] { adminServerName }, new String[] { String.class.getName() });
                String adminServerListenAddress = (String) jmxServer.getAttribute(adminServer, "ListenAddress");
                try {
                    // Resolved to an IP so it can be compared with the local IP strings. If it
                    // cannot be resolved, the raw listen address is kept and matches only as
                    // identical text.
                    adminServerIp = InetAddress.getByName(adminServerListenAddress).getHostAddress();
                } catch (UnknownHostException ex) {
                    adminServerIp = adminServerListenAddress;
                }
            }
        }

        /*
         * Construct a Node for each entry in the servers map given the IP
         * addresses we just got above, and the matching server name pulled from
         * the weblogic.management APIs.
         */
        try {
            /* Now try and determine the current server. */
            boolean foundSelf = false;
            Set<String> ips = getIPAddresses();
            Iterator<String> serverIterator = serversInCluster.keySet().iterator();
            while (serverIterator.hasNext()) {
                String name = serverIterator.next();
                String addr = serversInCluster.get(name);
                InetAddress ia = null;

                /*
                 * If the listen address is empty outside a cluster, then
                 * assume that the listen address is local.
                 */
                if (null == addr || addr.length() == 0) {
                    if (null != cluster) {
                        /*
                         * This should never be reached, or we're in serious
                         * trouble.
                         */
                        ia = InetAddress.getByName(addr);
                    } else {
                        ia = InetAddress.getLocalHost();
                    }
                } else if (addr != null){
                    ia = InetAddress.getByName(addr);
                }
                String ip = ia.getHostAddress();
                // Reverse lookup; if it fails, the library returns the IP text instead of a name.
                String host = ia.getCanonicalHostName();
                /*
                 * If the current Cluster node has not yet been found, and the
                 * current IP address is a local one, then the current server
                 * must be this node.
                 */
                if (!foundSelf && ips.remove(ip)) {
                    if (!Global.IS_ADMIN_NODE) {
                        /*
                         * This is not a very reliable way to determine if we're
                         * running on the admin server node Doing it this way
                         * because we'd have to be running in the AdminServer
                         * JVM in order to correctly call lookupServer:
                         */
                        if (ip.equals(adminServerIp) || ips.contains(adminServerIp)) {
                            Global.IS_ADMIN_NODE = true;
                        }
                    }
                    foundSelf = true;
                    Node newNode = new Node(instanceId, name, host, ip, ips.toArray(new String[ips.size()]));
                    ObjectName serverRuntime1 = (ObjectName) jmxServer.getAttribute(runtimeService, "ServerRuntime");
                    // Read from this JVM's ServerRuntime, so only the local node gets an
                    // activation time, taken as milliseconds since the epoch.
                    Long activationTime = (Long) jmxServer.getAttribute(serverRuntime1, "ActivationTime");
                    if(activationTime!=null){
                        newNode.setActivationTime(new Date(activationTime));
                    }
                    res.add(newNode);
                    Global.NODE_ID = name;
                    thisNodeHostName = host;
                    Global.NODE_HOSTNAME = host;
                    thisNodeIPAddress = ip;
                    Global.NODE_IP = ip;
                } else {
                    // Other servers get no addresses and no activation time, so updateNodes
                    // compares them only through Node.equals.
                    res.add(new Node(instanceId, name, host, ip, null));
                }
            }
            return res;
        } catch (IOException e) {
            // UnknownHostException and SocketException are IOExceptions, so one unresolvable
            // server address aborts the whole discovery.
            auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_READ, Result.FAIL,
                    ReasonKey.UNEXPECTED_EXCEPTION, e);
            throw new SystemException(e);
        }

    }

    /**
     * Returns a Map of server name as key and server host name or IP address as value, for all servers 
     * in the cluster where this server is running.
     * @return Map of server name, server IP address.
     * @throws Exception
     */
    private static Map<String, String> getClusterServers() throws Exception {
        // Any failure here, including an unparsable port or a missing setting, goes to the caller,
        // which falls back to the local MBean server.
        HashMap<String, String> res = new HashMap<String, String>();
        ServerAccessInfo sai = new ServerAccessInfo();
        String protocol = sai.getStringValue("com.rsa.appserver.protocol");
        String hostname = sai.getStringValue("com.rsa.appserver.hostname");
        int port = Integer.parseInt(sai.getStringValue("com.rsa.appserver.port"));
        String serviceUrlPath = "/jndi/weblogic.management.mbeanservers.domainruntime";
        JMXServiceURL serviceUrl = new JMXServiceURL(protocol,hostname,port,serviceUrlPath);
        Hashtable<String,String> connectionEnv = new Hashtable<String,String>();
        connectionEnv.put("java.naming.security.principal", sai.getStringValue("com.rsa.appserver.admin"));
        connectionEnv.put("java.naming.security.credentials", sai.getStringValue("com.rsa.appserver.admin.password"));
        connectionEnv.put(JMXConnectorFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
        // Closed in the finally block even when a query fails.
        JMXConnector connector = JMXConnectorFactory.connect(serviceUrl,  connectionEnv);
        try{
            MBeanServerConnection serverConnection = connector.getMBeanServerConnection();
            ObjectName domainService = new ObjectName(
                        "com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
            ObjectName domainConfiguration = (ObjectName) serverConnection.getAttribute(domainService, "DomainConfiguration"); 
            ObjectName[] clusters = (ObjectName[]) serverConnection.getAttribute(domainConfiguration, "Clusters");
            // Only the first cluster of the domain is read. An empty array throws here, which the
            // caller handles like any other failure.
            updateServersMap(res, serverConnection, clusters[0]);
        } finally {
            connector.close();
        }
        return res;
    }
    
    /**
     * Get the servers in a cluster.
     * 
     * @param serversMap
     *            A map of servername to server IP or hostname
     * @param mbs
     *            An MBeanServerConnection to use for accessing the weblogic
     *            management apis
     * @param cluster
     *            The specific cluster whose members are to be discovered
     * @throws AttributeNotFoundException
     * @throws MBeanException
     * @throws InstanceNotFoundException
     * @throws ReflectionException
     * @throws IOException
     */
    private static void updateServersMap(Map<String, String> serversMap, MBeanServerConnection mbs, ObjectName cluster)
            throws AttributeNotFoundException, MBeanException, InstanceNotFoundException, ReflectionException,
            IOException {
        ObjectName[] onServers = (ObjectName[]) mbs.getAttribute(cluster, "Servers");
        // A null Servers attribute leaves the map unchanged. A repeated server name overwrites the
        // earlier entry.
        if (null != onServers) {
            for (ObjectName on : onServers) {
                serversMap.put((String) mbs.getAttribute(on, "Name"), (String) mbs.getAttribute(on, "ListenAddress"));
            }
        }
    }
    
    /**
     * Retrieves the non-loopback IPv4 addresses of the local host, or only the
     * address given by the "ims.host.ip" system property when it is set.
     * @return Set of local IP address Strings, in the order they were enumerated.
     * @throws SocketException
     */
    private static Set<String> getIPAddresses() throws SocketException {
        Set<String> res = new LinkedHashSet<String>();
        
        String hostIp = System.getProperty("ims.host.ip");
        // The property replaces enumeration entirely and its value is used as given, even if no
        // interface has that address.
        if (null != hostIp) {
            res.add(hostIp);
            return res;
        }
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        while (interfaces.hasMoreElements()){
            //loop all interfaces
            Enumeration<InetAddress> addrs = interfaces.nextElement().getInetAddresses();
            while(addrs.hasMoreElements()){
                // loop all IP address associated with the interface.
                InetAddress current = addrs.nextElement();
                if(current instanceof Inet6Address || current.isLoopbackAddress()) continue;
                res.add(current.getHostAddress());
            }
        }
        return res;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.ims.registry.RegistrationService#confirmClusterInfo()
     */
    public synchronized void confirmClusterInfo() throws ReflectionException, InstanceNotFoundException, MBeanException, AttributeNotFoundException, DataNotFoundException, DuplicateDataException, MalformedObjectNameException, TimerServiceException, InsufficientPrivilegeException, InvalidConfigurationException {
        // Stop the timer if in progress, and reset the node status.
        destroy();
        // destroy has already stopped the timer, so a failure from here on leaves this node's
        // status unrefreshed until a later call succeeds.
        GUID homeInstanceID = getHomeInstanceID();
        Instance instnace = instanceAccess.lookupInstance(homeInstanceID);
        // Also sets thisNodeHostName and thisNodeIPAddress, which are used below to find this
        // node's GUID.
        List<Node> discoveredNodesList = discoverWeblogicCluster(homeInstanceID.getId());
        List<Node> existingNodesList = instanceAccess.getNodes(homeInstanceID);
        // updateNodes changes both lists: matched entries leave discoveredNodesList, and new nodes
        // are appended to existingNodesList.
        if(updateNodes(discoveredNodesList, existingNodesList)){
            DomainObjectEvent event = new DomainObjectEvent((byte) 20, 
                    instnace.getHostname(), homeInstanceID.getId(), System.currentTimeMillis());
            try {
                // A failed broadcast is audited but does not stop the update or the audit entry
                // that follows.
                publisher.broadcast(event);
            } catch (PublicationException e) {
                auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_WRITE, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, instnace.getHostname());
            }
            auditLog.logSystemEvent(SystemActionKey.REGISTRY_CLUSTER_UPDATED, new String[]{instnace.getHostname()});
        }else{
            auditLog.logSystemEvent(SystemActionKey.REGISTRY_CLUSTER_UNCHANGED, new String[]{instnace.getHostname()});
        }
        if(existingNodesList==null||thisNodeHostName==null||thisNodeIPAddress==null){
            // "Node discovered" information has not been persisted, check next time.
            return;
        }else{
            for(Node n: existingNodesList){
                // Exact match on the discovered host name and listening IP; replaced nodes keep
                // their old GUID, so the stored entry still identifies this node.
                if(thisNodeHostName.equals(n.getHostName()) && thisNodeIPAddress.equals(n.getListeningAddress())){
                    thisNodeGuid = n.getGuid();
                    break;
                }
            }
        }
        // The timer runs only when an interval above zero is configured and this node was
        // identified.
        if(updateInterval>0 && thisNodeGuid !=null ){
            // schedule the Nodestatus updater timer
            timerService.start();
            // First run is immediate, then every updateInterval milliseconds.
            nodeUpdater = timerService.addTimer(new NodeStatusUpdater(), null, new Date(), updateInterval);
        }
    }
    
    /**
     * Initializes the deployment UUID on application context refresh.
     */
    public void onApplicationEvent(ApplicationEvent event) {
        // Once the UUID is set, later refresh events are ignored. A failure is audited and
        // rethrown unchecked, so the refresh fails.
        if(deploymentUUID==null){
            if(event instanceof ContextRefreshedEvent){             
                try{
                    initDeploymentUUID();
                }catch(LocalizableException le){
                    auditLog.logSystemEvent(SystemActionKey.REGISTRY_INIT_DEPLOYMENT_UUID, Result.FAIL, ReasonKey.UNEXPECTED_EXCEPTION, le);
                    throw new SystemException(le);
                }
            }
        }
    }
    
    /**
     * Stops any timers and sets the node status to null instead of "UP".
     */
    public void destroy(){
        // The timer is removed before the service is stopped, and nodeUpdater is cleared even if
        // either call throws.
        if(nodeUpdater!=null){
            try {
                timerService.removeTimer(nodeUpdater);
                timerService.stop();
            } catch (TimerServiceException e) {
                // ignored, the timer is discarded anyway
            }
            nodeUpdater = null;
        }
        if(thisNodeGuid!=null){
            // Runs as the system subject so the update does not depend on the calling thread's
            // user.
            SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedAction<Object>(){
                public Object run() {
                    // Writes null where the timer writes the current time.
                    instanceAccess.updateNodeStatus(thisNodeGuid, null);
                    return null;
                }
            });
        }
    }
    
    /**
     * Updates existing Nodes list with discovered Nodes.
     * @param discovered
     * @param existing
     * @return true if any node was added, removed or replaced
     */
    private boolean updateNodes(List<Node> discovered, List<Node> existing){
        // Nodes are matched by Node.equals, which uses name, listening address, instance ID and
        // short host name. A changed match is deleted and re-added under the old GUID, so its GUID
        // survives. Whatever remains in discovered afterwards is new.
        boolean updated = false; 
        // existing is not changed in this loop, so the cached size stays valid.
        int size = existing.size();
        for(int i=0; i<size;i++){
            Node n = null;
            Node existingNode = existing.get(i);
            // Matched entries are removed so they are not added again in the second loop; indexOf
            // finds only the first equal node.
            int index = discovered.indexOf(existingNode);
            if(index>-1){
                n = discovered.remove(index);
            }
            // The address check applies only when the discovered node has addresses (the local
            // node). Activation times are compared only when the discovered one is set: existing
            // null and discovered set means replace, existing set and discovered null means keep.
            if(n==null//no such node discovered
                || (n.getAddresses()!=null && !n.addressesEquals(existingNode.getAddresses()))//addresses changed
                || (existingNode.getActivationTime()!=null && n.getActivationTime()!=null 
                        && !existingNode.getActivationTime().equals(n.getActivationTime())) // weblogic restarted JVMs
                || (existingNode.getActivationTime()==null && n.getActivationTime()!=null) // activation time information added. 
                ){
                instanceAccess.deleteNode(existingNode.getGuid());
                if(n!=null){
                    //same nodeguid different Node information.
                    n.setGuid(existingNode.getGuid());
                    instanceAccess.addNode(n);
                }
                updated = true;
            }
        }
        size = discovered.size();
        for(int i=0; i<size;i++){
            Node newNode = discovered.get(i);
            instanceAccess.addNode(newNode);
            // Also appended to the caller's list, so it then includes the new nodes.
            existing.add(newNode);
            updated =true;
        }
        return updated;
    }
    
    /**
     * Retrieves the Nodes of a specified Instance, with their status set to UP
     * if they were updated within the node status threshold, DOWN otherwise.
     * 
     * @param aInstanceID the Instance GUID for which nodes are desired
     * @throws InsufficientPrivilegeException when the current user is not an administrator
     * @return an array of the Instance's Node objects
     * @see com.rsa.ims.registry.RegistrationService#getInstanceNodes
     */
    public Node[] getInstanceNodes(GUID aInstanceID) throws InsufficientPrivilegeException {
        
        confirmTopologyReadAccess();
        List<Node> res = instanceAccess.getNodes(aInstanceID);
        Node[] nodes = res.toArray(new Node[res.size()]);
        // The status is worked out on each read from the last update. With the default 120000 ms
        // threshold, an update 90 s ago gives UP, 150 s ago gives DOWN, and exactly 120 s or a
        // null time gives DOWN.
        for(Node n: nodes){
            n.setNodeStatus(Status.DOWN);
            Date lastUpdated = n.getLastUpdatedOn();
            if(lastUpdated!=null){
                if(System.currentTimeMillis() - lastUpdated.getTime() < nodeStatusThreshold){
                    n.setNodeStatus(Status.UP);
                }
            }
        }
        return nodes;
    }
    
    /**
     * Sets the DAO to use when registering an Instance. This method must be called in order
     * to prime this interface for run-time calls (attempts to invoke the interface prior to
     * setting this DAO will result in a NullPointerException being thrown).
     * 
     * @param anInstanceDAO the InstanceDAO
     */
    public void setInstanceAccess(InstanceAccess anInstanceDAO) {
        
        instanceAccess = anInstanceDAO;
        
    }
    
    /**
     * Sets the DAO to use when registering a Component. This method must be called in order
     * to prime this interface for run-time calls (attempts to invoke the interface prior to
     * setting this DAO will result in a NullPointerException being thrown).
     * 
     * @param aComponentDAO the ComponentDAO
     */
    public void setComponentAccess(ComponentAccess aComponentDAO) {
       
        componentAccess = aComponentDAO;
        
    }
    
    
    /**
     * Sets the Authorization Object used within this Instance.
     * @param anAuthorization the Authorization
     */
    public void setAuthorization(Authorization anAuthorization) {    
        authorization = anAuthorization;
    }
    
    /**
     * When setting the value, set it in milliseconds. This value is used to determine a {@link Node}'s 
     * status: a node not updated within this time is considered DOWN.
     * @param nodeStatusThreshold
     */
    public void setNodeStatusThreshold(long nodeStatusThreshold){
        this.nodeStatusThreshold = nodeStatusThreshold;
    }
    
    /**
     * {@inheritDoc}
     */
    public void setValidationResource(String[] resourcePaths) throws IOException, SAXException {
        // Every stream opened is closed in the finally block, including when a later path fails to
        // load; close errors are ignored.
        InputStream[] in  = new InputStream[resourcePaths.length];
        try{
            DefaultResourceLoader springResourceLoader = new DefaultResourceLoader();
            for(int i=0;i<resourcePaths.length;i++){
                in[i] = springResourceLoader.getResource(resourcePaths[i]).getInputStream();
            }
            // resources is static, so this replaces the validation rules for every instance of
            // this class.
            resources = new ValidatorResources(in);
        }finally{
            for(int i=0;i<in.length;i++){
                try{
                    if(in[i]!=null) 
                    in[i].close();
                }catch(IOException ex){}
            }
        }
    }

    /**
     * Confirms that the current thread has privilege to write to the Registry.
     * Causes an audit message to be written when access is denied.
     * 
     * @param anEvent the event type to audit
     * @param args arguments for the audit message
     * @throws InsufficientPrivilegeException when the current user lacks
     *                                        update access to the registry
     */
    private void confirmWriteAccess(final SystemActionKey anEvent, final String[] args) throws InsufficientPrivilegeException {
        
        boolean ok;
        try {
            // A SystemException from the check counts as a denial, so an error never grants
            // access.
            ok = authorization.checkAccess
                ("UPDATE", "REGISTRY");
        }
        catch ( SystemException e ) {
            ok = false;
        }
        
        if ( !ok ) {
            InsufficientPrivilegeException e = new InsufficientPrivilegeException
                ("Unauthorized registry modification attempt rejected.");
            auditLog.logSystemEvent(anEvent, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, e, args);
            throw e;
        }
        
    }

    /**
     * Confirms that the current thread has privilege to read the Registry topology.
     * Causes an audit message to be written when access is denied.
     * 
     * @param args
     * @throws InsufficientPrivilegeException when the current user is not
     *                                        an administrator
     */
    private void confirmTopologyReadAccess(final String...args) throws InsufficientPrivilegeException {
        
        boolean ok;
        try {
            // Reads need administrator rights rather than the UPDATE permission used for writes.
            ok = authorization.isAdmin();
        }
        catch ( SystemException e ) {
            ok = false;
        }
        
        if ( !ok ) {
            InsufficientPrivilegeException e = new InsufficientPrivilegeException
                ("Unauthorized registry topology read attempt rejected.");
            auditLog.logSystemEvent(SystemActionKey.REGISTRY_TOPOLOGY_READ, Result.FAIL,
                    ReasonKey.INSUFFICIENT_PRIVILEGE, e, args);
            throw e;
        }
        
    }

    /**
     * Obtains the name of the specified Instance.
     * 
     * @param anInstanceID the Instance GUID
     * @return the instance name if an Instance with that GUID is found, or
     *         "UNKNOWN" if no such Instance can be located
     */
    private String getInstanceName(final GUID anInstanceID) {
        
        String res = "UNKNOWN";
        // Any failure, including an unknown or null ID, gives "UNKNOWN". Callers use this for
        // audit arguments before authorization, so it never stops them.
        try {
            res = instanceAccess.lookupInstance(anInstanceID).getHostname();
        }
        catch ( Exception e ) {}
        
        return res;
        
    }

    /**
     * Retrieve the ID for the Instance the current executing thread runs on.
     * 
     * @return the Instance GUID
     * @throws HomeInstanceUnknownException if the home instance GUID cannot be
     *                                      established
     * @see com.rsa.ims.registry.RegistrationService#getHomeInstanceID
     */
    public GUID getHomeInstanceID() throws HomeInstanceUnknownException {
        return HomeInstanceID.getHomeInstanceID(false, instanceAccess);
    }
    
    /**
     * Retrieve the ID for the node this instance runs on. It will be null until it can be determined.
     * @return the Node ID for this node.
     */
    public GUID getNodeID(){
       return this.thisNodeGuid; 
    }

    
    /**
     * Registers a new Instance in the Registry. 
     * 
     * @param anInstance an Instance object with at least the name and cpuCount populated
     * @return the GUID assigned to the newly registered Instance
     * @throws InvalidArgumentException when any Instance attributes are invalid
     * @throws DuplicateDataException when an Instance already exists with the specified name
     * @throws InsufficientPrivilegeException if the current user lacks update
     *                                        access to the registry
     * @throws SystemException if any other error occurs
     * 
     * @see com.rsa.ims.registry.RegistrationService#registerInstance
     */
    public GUID registerInstance(final Instance anInstance)
    throws InvalidArgumentException, DuplicateDataException, InsufficientPrivilegeException, SystemException {
        
        // not an update...
        
        // validate...
        validateInstanceDTO(anInstance); 
        
        // authorize...
        final String[] args = new String [] { anInstance.getHostname() };
        // Runs after validation, so invalid input is rejected without a denial being audited.
        confirmWriteAccess(SystemActionKey.REGISTRY_INSTANCE_REGISTRATION, args);
        
        // attempt to register
        GUID res = null;
        res = instanceAccess.registerInstance(anInstance);
        
        // The instance is already stored when this throws; it is not undone here.
        if ( !auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_REGISTRATION, args) ) {
            
            throw new AuditLogFailureException();
                        
        }
        
        return res;
        
    }
    
    
    /**
     * Updates the specified Instance, which must already exist.
     * 
     * @param anInstance an Instance object to be updated; must have
     *                   the GUID attribute assigned
     * @throws InvalidArgumentException when the incoming Instance
     *                                  attributes are invalid
     * @throws DataNotFoundException if no Instance with the specified
     *                               GUID exists
     * @throws DuplicateDataException when some attribute value changes
     *                                cause a duplicate Instance to
     *                                come into existence
     * @throws InsufficientPrivilegeException if the current user lacks
     *                                        update access to the registry
     * @throws SystemException if some other error occurs
     * 
     * @see com.rsa.ims.registry.RegistrationService#updateInstance
     */
    public void updateInstance(final Instance anInstance)
    throws InvalidArgumentException, DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, SystemException {
        
        // check input for GUID...
        if ( anInstance.getGuid() == null ) {
            // A missing GUID is reported before validation and authorization.
            throw new DataNotFoundException("Instance ID required.", "REGISTRY_INSTANCE_ID_NULL");
        }
        
        // validate...
        validateInstanceDTO(anInstance);
        
        // authorize...
        final String[] args = new String[] { anInstance.getHostname() };
        confirmWriteAccess(SystemActionKey.REGISTRY_INSTANCE_UPDATE, args);
        
        instanceAccess.updateInstance(anInstance);
        
        if ( !auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_UPDATE, args) ) {
            
            throw new AuditLogFailureException();
            
        }
        
    }
    
    
    /**
     * Obtains the Instance that corresponds to the specified GUID.
     * 
     * @param aGUID the Instance GUID
     * @return a populated Instance DTO
     * @throws DataNotFoundException when no Instance can be found
     *                               corresponding to the specified
     *                               GUID value
     * @throws SystemException for some other error
     * 
     * @see com.rsa.ims.registry.RegistrationService#lookupInstance
     */
    public Instance lookupInstance(final GUID aGUID)
    throws DataNotFoundException, SystemException {
        
        if ( aGUID == null ) {
            throw new DataNotFoundException("Instance lookup requires Instance ID.", "REGISTRY_INSTANCE_ID_NULL");
        }
        
        return instanceAccess.lookupInstance(aGUID);
        
    }
    
    
    /**
     * Stores the product version installed on an instance.
     * 
     * @see com.rsa.ims.registry.RegistrationService#updateInstanceVersion
     */
    public void updateInstanceVersion(final InstanceVersion anInstanceVersion)
    throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, SystemException {
        
        if ( anInstanceVersion == null || anInstanceVersion.getInstanceGuid() == null ) {
            // Unlike the other null checks here, a missing ID is an InvalidArgumentException.
            throw new InvalidArgumentException("Instance version requires Instance ID.", "REGISTRY_INSTANCE_ID_NULL");
        }
        
        // authorize...
        final String[] args = new String[] { getInstanceName(anInstanceVersion.getInstanceGuid()) };
        confirmWriteAccess(SystemActionKey.REGISTRY_INSTANCE_UPDATE, args);
        
        instanceAccess.updateInstanceVersion(anInstanceVersion);
        
        if ( !auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_UPDATE, args) ) {
            throw new AuditLogFailureException();
        }
    }
    
    /**
     * @see com.rsa.ims.registry.RegistrationService#getMostRecentInstanceUpdateTime
     */
    public long getMostRecentInstanceUpdateTime() throws SystemException {
        return instanceAccess.getMostRecentInstanceUpdateTime();
    }
    
    /**
     * Obtains the product version of an instance; the caller must be an administrator.
     * 
     * @see com.rsa.ims.registry.ReadOnlyInstanceRegistry#lookupInstanceVersion
     */
    public InstanceVersion lookupInstanceVersion(final GUID anInstanceID)
    throws InvalidArgumentException, DataNotFoundException, SystemException, InsufficientPrivilegeException {
        // The null check happens after authorization, in trustedLookupInstanceVersion.
        confirmTopologyReadAccess(anInstanceID == null ? null : anInstanceID.getId());
        return trustedLookupInstanceVersion(anInstanceID);
    }
    
    /**
     * Obtains the product version of an instance without checking the caller.
     * 
     * @see com.rsa.ims.registry.ReadOnlyInstanceRegistry#trustedLookupInstanceVersion
     */
    public InstanceVersion trustedLookupInstanceVersion(final GUID anInstanceID)
    throws InvalidArgumentException, DataNotFoundException, SystemException {
        if ( anInstanceID == null ) {
            throw new InvalidArgumentException("Instance version lookup requires Instance ID.", "REGISTRY_INSTANCE_ID_NULL");
        }
        return instanceAccess.lookupInstanceVersion(anInstanceID);
    }
    
    /**
     * Obtains the product versions of all instances; the caller must be an administrator.
     * 
     * @see com.rsa.ims.registry.ReadOnlyInstanceRegistry#getInstanceVersions
     */
    public InstanceVersion[] getInstanceVersions() throws InsufficientPrivilegeException, SystemException {
        confirmTopologyReadAccess();
        return instanceAccess.getInstanceVersions();
    }
    
    
    /**
     * Locates Instances matching the specified pattern in the name.
     * 
     * @param aPattern a portion of the Instance name
     * @return an array of Instance objects
     * @throws SystemException for some other error
     * 
     * @see com.rsa.ims.registry.RegistrationService#searchInstances
     */
    public Instance[] searchInstances(final String aPattern) throws SystemException {
        
        return instanceAccess.searchInstances(aPattern);
        
    }
    
    
    /**
     * Deregisters the specified Instance.
     * 
     * @param anInstanceID the Instance GUID
     * @throws DataNotFoundException is no such Instance exists
     * @throws InsufficientPrivilegeException if the current user lacks update
     *                                        access to the registry
     * @throws SystemException for any other error
     * 
     * @see com.rsa.ims.registry.RegistrationService#deregisterInstance
     */
    public void deregisterInstance(final GUID anInstanceID)
    throws DataNotFoundException, InsufficientPrivilegeException, SystemException {
        
        if ( anInstanceID == null ) {
            throw new DataNotFoundException("Instance deregistration requires Instance ID.",
                    "REGISTRY_INSTANCE_ID_NULL");
        }
        // The name is read before deregistration; afterwards it would be "UNKNOWN". It is used in
        // both the audit entry and the event.
        String[] args = new String[] { getInstanceName(anInstanceID) };
        confirmWriteAccess(SystemActionKey.REGISTRY_INSTANCE_DEREGISTER, args);
        ConfigurationService configurationService = 
                (ConfigurationService)ComponentUtils.getBean("ConfigurationService");
        try{
            // Metadata is removed before the instance; missing metadata is ignored.
            configurationService.removeMetadata(anInstanceID.getId());
        }catch(DataNotFoundException de){}// No metadata present, safe to ignore the exception.
        
        instanceAccess.deregisterInstance(anInstanceID);
        DomainObjectEvent event = new DomainObjectEvent((byte) 21, 
                args[0], anInstanceID.getId(), System.currentTimeMillis());
        try {
            // A failed broadcast is audited, and the deregistration stands.
            publisher.broadcast(event);
        } catch (PublicationException e) {
            auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_DEREGISTER, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, e, args);
        }
        
        if ( !auditLog.logSystemEvent(SystemActionKey.REGISTRY_INSTANCE_DEREGISTER, args) ) {
            
            throw new AuditLogFailureException();
            
        }
        
    }

    /**
     * Returns the map key to identify the current primary Instance.
     * 
     * @return the current primary Instance key, as a String
     * @throws InsufficientPrivilegeException
     */
    public String getPrimaryInstance() throws InsufficientPrivilegeException {
        
        confirmTopologyReadAccess();
        return instanceAccess.getPrimaryInstance();
        
    }
    
    
    /**
     * Updates the replication status of the array of Instances.
     * 
     * @param instances a clone of the initially retrieved Instance
     *                  list (so that the appropriate metadata can
     *                  be used to complete the update)
     * @throws InsufficientPrivilegeException
     */
    public void updateReplicationStatus(final Instance[] instances) throws InsufficientPrivilegeException {
        
        // A null or empty array returns at once, without an authorization check.
        if ( instances != null && instances.length != 0 ) {
            
            confirmTopologyReadAccess();
            instanceAccess.updateReplicationStatus(instances);
            
        }
        
    }
    
    
    /**
     * Registers the specified Component in the Registry repository.
     * 
     * @param aComponent the Component to be registered
     * @throws InvalidArgumentException in the unlikely event the specified
     *                                  Component has not been populated
     *                                  with valid attribute values
     * @throws DataNotFoundException if no Instance exists with the specified GUID
     * @throws DuplicateDataException if such a Component already exists
     * @throws InsufficientPrivilegeException if the current user lacks update
     *                                        access to the registry
     * @throws SystemException in the event of some other error
     * 
     * @see com.rsa.ims.registry.RegistrationService#registerComponent
     */
    public void registerComponent(final Component aComponent)
    throws InvalidArgumentException, DataNotFoundException, DuplicateDataException,
           InsufficientPrivilegeException, SystemException {
        
        // validate
        validateComponentDTO(aComponent);
        
        // authorize
        final String[] args = new String[] { getInstanceName(aComponent.getInstanceGuid()), aComponent.getCode() };
        confirmWriteAccess(SystemActionKey.REGISTRY_COMPONENT_REGISTRATION, args);
        
        // process
        componentAccess.registerComponent(aComponent);
        
        // audit
        if ( !auditLog.logSystemEvent(SystemActionKey.REGISTRY_COMPONENT_REGISTRATION, args) ) {
            
            throw new AuditLogFailureException();
                        
        }
        
    }

    
    /**
     * Update the metadata that rests on the specified Component.
     * 
     * @param aComponent the Component to be updated
     * @throws InvalidArgumentException when the specified Component has not been
     *                                  populated with valid values
     * @throws DataNotFoundException if no Instance can be found with the specified GUID value
     * @throws InsufficientPrivilegeException if the current user lacks update
     *                                        access to the registry
     * @throws SystemException for any other error
     * 
     * @see com.rsa.ims.registry.RegistrationService#updateComponent
     */
    public void updateComponent(final Component aComponent)
    throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, SystemException {
        
        // validate
        validateComponentDTO(aComponent);
        
        // authorize
        final String[] args = new String[] { getInstanceName(aComponent.getInstanceGuid()), aComponent.getCode() };
        confirmWriteAccess(SystemActionKey.REGISTRY_COMPONENT_UPDATE, args);
        
        // process
        componentAccess.updateComponent(aComponent);
        
        // audit
        if ( !auditLog.logSystemEvent(SystemActionKey.REGISTRY_COMPONENT_UPDATE, args) ) {
            
            throw new AuditLogFailureException();
                        
        }
        
    }
    
    
    /**
     * Obtains the Component associated with the specified GUID.
     * 
     * @param aComponentID the Component GUID
     * @return the Component
     * @throws DataNotFoundException if no Component with the specified GUID exists
     * @throws SystemException for any other error
     * 
     * @see com.rsa.ims.registry.RegistrationService#lookupComponent
     */
    public Component lookupComponent(final GUID aComponentID)
    throws DataNotFoundException, SystemException {
        
        if ( aComponentID == null ) {
            throw new DataNotFoundException("Component ID cannot be null.", "REGISTRY_COMPONENT_UNSPECIFIED");
        }
        
        return componentAccess.lookupComponent(aComponentID);
        
    }
    
    
    /**
     * Tries to obtain the Component for the specified Instance GUID and
     * component code.
     * 
     * @param anInstanceID the Instance GUID
     * @param code the Component code
     * @return the specified Component object
     * @throws DataNotFoundException if no such Component exists
     * @throws SystemException for some other error
     * 
     * @see com.rsa.ims.registry.RegistrationService#lookupComponent
     */
    public Component lookupComponent(final GUID anInstanceID, final String code)
    throws DataNotFoundException, SystemException {
        
        if ( anInstanceID == null || code == null ) {
            throw new DataNotFoundException("Instance ID and component code cannot be null.", "REGISTRY_COMPONENT_UNSPECIFIED");
        }

        return componentAccess.lookupComponent(anInstanceID, code);
                
    }

    /**
     * Performs a search for multiple Component objects that match user-specified
     * criteria. If both the Instance ID and the Component code are given, a direct
     * lookup is performed instead.
     * 
     * @param anInstanceID an (optional) Instance ID to look in
     * @param aCode an (optional) Component code, effectively a wildcard
     * @param aType an (optional) string for Component type; careful here
     * @param aStatus an (optional) string for Component status
     * @return an array of Component objects, which may be empty if no
     *         matching Components can be found
     * @throws SystemException in the face of any other error
     * @see com.rsa.ims.registry.RegistrationService#searchComponents
     */
    public Component[] searchComponents(final GUID anInstanceID, final String aCode,
                                        final String aType, final String aStatus)
    throws SystemException {
        
        // shortcut: if instance ID and component code are specified, perform
        // a direct lookup...
        if ( anInstanceID != null && aCode != null ) {
            try {
                // A not-found result becomes an empty array, as the search path returns. Type and
                // status are not applied in this path.
                return new Component[] { componentAccess.lookupComponent(anInstanceID, aCode) };
            }
            catch ( DataNotFoundException e ) {
                return new Component[0];
            }
        }
        
        return componentAccess.searchComponents(anInstanceID, aCode, aType, aStatus);
        
    }
    
    
    /**
     * Obtains the list of Components that depend upon the specified Component
     * (i.e., the Components that contain the specified Component in their
     * dependency lists).
     * 
     * @param anInstanceID the Instance GUID on which to search for dependent
     *                     Components
     * @param aSourceCode the Component code to be processed
     * @return a list (possibly empty) of all Components that contain the
     *         specified Component in their dependency lists
     * @throws DataNotFoundException if the specified Instance ID or code is null
     * @throws SystemException in the face of some other error
     * 
     * @see com.rsa.ims.registry.RegistrationService#getDependentComponents
     */
    public Component[] getDependentComponents(final GUID anInstanceID, final String aSourceCode)
    throws DataNotFoundException, SystemException {
        
        if ( anInstanceID != null && aSourceCode != null ) {
            
            return componentAccess.getDependentComponents(anInstanceID, aSourceCode);
            
        }
        else {
            throw new DataNotFoundException("Instance ID and component code required.",
                                            "REGISTRY_COMPONENT_UNSPECIFIED");
        }
        
    }
    
    
    /**
     * Removes the specified Component from the Registry.
     * 
     * @param anInstanceID the Instance GUID of the Component to be removed
     * @param code the Component code
     * @throws DataNotFoundException if no such Component exists
     * @throws InsufficientPrivilegeException if the current user lacks update
     *                                        access to the registry
     * @throws ObjectInUseException when the Component on which the Registry tries to operate is
     *                                 in active use by other Components
     * @throws SystemException in response to any other error
     * 
     * @see com.rsa.ims.registry.RegistrationService#deregisterComponent
     */
    public void deregisterComponent(final GUID anInstanceID, final String code)
    throws DataNotFoundException, InsufficientPrivilegeException, SystemException, ObjectInUseException {
        
        if ( anInstanceID == null || code == null ) {
            throw new DataNotFoundException("Instance ID and component code required.",
                                            "REGISTRY_COMPONENT_UNSPECIFIED");
        }
        
        // authorize
        final String[] args = new String[] {getInstanceName(anInstanceID), code};
        confirmWriteAccess(SystemActionKey.REGISTRY_COMPONENT_DEREGISTER, args);
        // process
        componentAccess.deregisterComponent(anInstanceID, code);
        
        // audit
        if ( !auditLog.logSystemEvent(SystemActionKey.REGISTRY_COMPONENT_DEREGISTER, args) ) {
            throw new AuditLogFailureException();
        }
        
    }

    
    /**
     * Adds information about a given patch to the {@link Component} information
     * for the component being patched.
     * @param anInstanceID
     * @param compCode
     * @param patch
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws SystemException
     */
    public void addPatch(GUID anInstanceID, String compCode, String patch)
    throws InvalidArgumentException, DataNotFoundException, 
           DuplicateDataException, InsufficientPrivilegeException, SystemException {
        
        if(anInstanceID==null || compCode==null){
            throw new DataNotFoundException("Instance ID and component code required.",
            "REGISTRY_COMPONENT_UNSPECIFIED");
        }
        
        // validate
        PatchDTO patchDTO = new PatchDTO(patch, new Date());
        // Validated with a fresh date before authorization, so an invalid patch name is rejected
        // without a denial being audited.
        CommonValidator.validate(resources, patchDTO, "Patch");
        
        // authorize...
        final String[] args = new String[] { getInstanceName(anInstanceID), compCode, patch, thisNodeGuid == null ? null : thisNodeGuid.getId()};
        // thisNodeGuid is null until confirmClusterInfo identifies this node; the audit then gets
        // null for it.
        confirmWriteAccess(SystemActionKey.REGISTRY_PATCH_ADD, args);
        
        componentAccess.addPatch(anInstanceID, compCode, patch);
        
        if ( !auditLog.logSystemEvent(SystemActionKey.REGISTRY_PATCH_ADD, args) ) {
            
            throw new AuditLogFailureException();
            
        }
    }
    
    /**
     * Removes information about a given patch from the {@link Component} information
     * for the component being patched.
     * @param instanceId
     * @param compCode
     * @param patch
     * @throws InvalidArgumentException
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws SystemException
     */
    public void removePatch(GUID instanceId, String compCode, String patch)
    throws InvalidArgumentException, DataNotFoundException, InsufficientPrivilegeException, SystemException {
        
        if(instanceId==null || compCode==null){
            throw new DataNotFoundException("Instance ID and component code required.",
            "REGISTRY_COMPONENT_UNSPECIFIED");
        }
        
        // Checked directly here instead of through the "Patch" validation rules.
        if(patch==null || patch.length()==0){
            throw new InvalidArgumentException("Patch name must be supplied.", "REGISTRY_PATCH_NAME_REQUIRED");
        }
        
        // authorize...
        final String[] args = new String[] { getInstanceName(instanceId), compCode, patch, thisNodeGuid == null ? null : thisNodeGuid.getId()};
        confirmWriteAccess(SystemActionKey.REGISTRY_PATCH_REMOVE, args);
        
        componentAccess.removePatch(instanceId, compCode, patch);
        
        if ( !auditLog.logSystemEvent(SystemActionKey.REGISTRY_PATCH_REMOVE, args) ) {
            
            throw new AuditLogFailureException();
            
        }
    }

    
    /**
     * Constrains an Instance in accordance with system requirements; if validation fails, throws.
     * 
     * @param anInstance the Instance to validate
     * @throws InvalidArgumentException if validation fails
     */
    private static void validateInstanceDTO(final Instance anInstance) throws InvalidArgumentException {
        
        CommonValidator.validate(resources, anInstance, "Instance");
        // Example: a CPU count of 0 or less is rejected even if the validator rules accept it.
        if ( anInstance.getCpuCount() < 1 ) {
            throw new InvalidArgumentException("CPU count must be positive.", "REGISTRY_INSTANCE_CPU_MISCOUNT");
        }
        
    }
    
    
    /**
     * Constrains a Component in accordance with system requirements; if validation fails, throws.
     * 
     * @param aComponent the Component to validate
     * @throws InvalidArgumentException if validation fails
     */
    private static void validateComponentDTO(final Component aComponent) throws InvalidArgumentException {
        
        CommonValidator.validate(resources, aComponent, "Component");
        
        // only component types 1 and 2 are accepted
        if ( aComponent.getType() != 2 && aComponent.getType() != 1 ) {
            throw new InvalidArgumentException("Component type invalid.", "REGISTRY_COMPONENT_TYPE_UNKNOWN");
        }
        
        // Only a direct self-reference is caught; longer cycles are not checked here.
        if ( aComponent.getDependsOn() != null && aComponent.getDependsOn().contains(aComponent.getCode()) ) {
            throw new InvalidArgumentException("A Component should not depend on itself.", "REGISTRY_SELF_DEPENDENCY");
        }
        
    }

    /**
     * Sets the JMS adapter used for broadcasting administrative messages.
     * 
     * @param aPublisher the Publisher instance.
     */
    public void setPublisher(Publisher aPublisher) {
        publisher = aPublisher;
    }

    /**
     * Sets TimerService.
     * @param timerService TimerService instance.
     */
    public void setTimerService(TimerService timerService) {
        this.timerService = timerService;
    }

    /**
     * Sets Configuration Service instance.
     * @param configService ConfigurationService instance.
     */
    public void setConfigService(ConfigurationService configService) {
        this.configService = configService;
    }
    
    /**
     * Sets the NodeStatusUpdater interval in seconds.  
     * @param seconds long
     */
    public void setUpdateInterval(long seconds){
        // Example: 30 becomes 30000 ms. Zero or less keeps confirmClusterInfo from scheduling the
        // timer; a new value takes effect on the next confirmClusterInfo.
        this.updateInterval = seconds * 1000L;
    }
    
    /**
     * The timer task to update Node status.
     */
    private class NodeStatusUpdater implements TimerEventListener {

        NodeStatusUpdater(){
        }
        
        /**
         * Refreshes the last updated time of this node.<br>
         */
        public void onTimer(TimerInfo info) {
            // Runs as the system subject because timer threads have no caller identity.
            // thisNodeGuid is read on each run.
            SecurityContext.doAs(SecurityContext.getSystemSubject(), new PrivilegedAction<Object>(){
                public Object run() {
                    instanceAccess.updateNodeStatus(thisNodeGuid, new Date());
                    return null;
                }
            });
        }
    }

	
}
