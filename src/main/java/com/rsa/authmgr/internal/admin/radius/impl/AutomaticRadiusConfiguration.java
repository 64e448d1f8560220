/*
 * Configures the local RADIUS server automatically in response to two container events. When the
 * host entry is ready, it runs as the system subject inside a transaction. If RADIUS is licensed
 * and either no server entry matches this node's hostname or the host's IP or name has changed, it
 * may rewrite sdconf.rec in the agent files directory. On first setup it then creates, encrypts
 * and stores a node secret, restarts RADIUS and registers the server; on a change it stops RADIUS,
 * reconfigures it as primary or replica, restarts it and, if the primary is reachable, updates
 * replication. When the container is running, an already configured node whose address is missing
 * from sdconf.rec gets a new file and a RADIUS restart. Collaborators arrive through setters, and
 * setTransactionManager must run before a host-ready event is handled because it builds the
 * transaction template.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.admin.radius.data.RegisterRadiusServerDTO;
import com.rsa.authmgr.admin.radius.data.ReplicaType;
import com.rsa.authmgr.internal.admin.agentmgt.crypto.NodeSecretGenerator;
import com.rsa.authmgr.internal.admin.radius.LocalRadiusServerConfigurer;
import com.rsa.authmgr.internal.admin.radius.RadiusReplicationAdministration;
import com.rsa.authmgr.internal.admin.radius.RadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.RadiusServiceController;
import com.rsa.authmgr.internal.admin.radius.RegisterRadiusServerAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.data.ServerConfig;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusLicenseCheck;
import com.rsa.authmgr.internal.admin.servermgt.AMInstanceHostEntryReadyEvent;
import com.rsa.authmgr.internal.admin.servermgt.AMInstanceHostEntryReadyListener;
import com.rsa.authmgr.internal.admin.servermgt.ServerConfigGenerator;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.coreapi.cipher.AceDESCipherException;
import com.rsa.authmgr.internal.util.OSUtil;
import com.rsa.command.CommandException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.Global;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.LocalizableException;
import com.rsa.common.ProductInfo;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.EnhancedTransactionTemplate;
import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.criticalnotification.CriticalNotificationAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;
import com.rsa.ims.topology.TopologyHelper;
import com.rsa.security.SecurityContext;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivilegedExceptionAction;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.ResourceBundle;

import org.apache.commons.io.FileUtils;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

public class AutomaticRadiusConfiguration implements AMInstanceHostEntryReadyListener
{
    private static TraceLog trace = TraceLog.getTraceLogger(AutomaticRadiusConfiguration.class);
    private static AuditLog audit = AuditLogFactory.getLog(AutomaticRadiusConfiguration.class);
    
    /**
     * Passed to notifyEvent together with the localized failure message in
     * handleRadiusConfigFailure.
     */
    static final String CRITICAL_NOTIFICATION_ENABLED_TAG = "ims.critical_notification.enabled.radius_configuration_check";
    private static final String RADIUS_CONFIG_MESSAGE_KEY = "critical.notification.radius.config.failure";
    /**
     * Loaded once when the class initializes; ResourceBundle.getBundle throws
     * MissingResourceException if the bundle cannot be found, which makes class initialization
     * fail.
     */
    private static ResourceBundle I18N_MSGS = ResourceBundle.getBundle("RADIUS_AM_RESOURCE_BUNDLE");

    /**
     * Supplies the RADIUS OS admin credentials and the replication secret, read by key in
     * verifyPrimaryConnectivity and registerRadiusServer.
     */
    private ServerAccessInfo serverAccessInfo;

    private SecurityDomainAdministration securityDomainAdmin;
    private RegisterRadiusServerAdministration registerRadiusServerAdmin;
    private RadiusServerAdministration radiusServerAdmin;
    private RadiusReplicationAdministration radiusRepAdmin;
    private RadiusServiceController radiusServiceController;
    private LocalRadiusServerConfigurer radiusConfigurer;
    private CriticalNotificationAdministration notificationAdmin;
    private ServerConfigGenerator serverConfigGenerator;
    private TransactionTemplate transactionTemplate;
    private TopologyHelper topologyHelper;

    /**
     * Returned by agentFilesDirectory on Linux, or on any non-Windows system when the test flag is
     * set; it must be injected before those paths run because getAgentFilesDirectory wraps it in a
     * File.
     */
    private String radiusServiceDir;
    /**
     * When true, non-Windows systems other than Linux also use radiusServiceDir; the Windows
     * branch is checked first and still wins.
     */
    private boolean useRadiusServiceDirForTesting = false;

    /**
     * The template uses PROPAGATION_REQUIRED, so this joins a transaction that is already active
     * or starts a new one. The SystemExceptions thrown below are unchecked (they leave methods
     * that declare no throws), so the template rolls the transaction back when one escapes.
     */
    private void completeRadiusConfigurationInTransaction(
            final AMInstanceHostEntryReadyEvent hostReadyEvent)
    {
        transactionTemplate.execute(new TransactionCallbackWithoutResult()
        {
            @Override
            protected void doInTransactionWithoutResult(TransactionStatus status)
            {
                completeRadiusConfiguration(hostReadyEvent);
            }
        });
    }

    /**
     * Chooses between first-time setup and reconfiguration. Example: the server is already
     * registered, the IP changed and the name did not, so sdconf.rec is regenerated and
     * handleIPHostnameChange runs. If only the hostname changed, the existing sdconf.rec is kept
     * and reconfiguration still runs. If nothing changed, only a trace line is written.
     */
    protected void completeRadiusConfiguration(AMInstanceHostEntryReadyEvent hostReadyEvent)
    {
        if (!isRadiusLicensed())
        {
            trace.log(Level.VERBOSE, "RADIUS is not licensed.  Skipping automatic configuration.");
            return;
        }

        // A node counts as configured when any stored RADIUS server's host name matches this
        // node's hostname, ignoring case.
        boolean isInitialConfig = !isRadiusServerConfigured();
        if (isInitialConfig || hostReadyEvent.isHostIpChanged() ||
                hostReadyEvent.isHostNameChanged())
        {
            traceLogReasonForUpdate(hostReadyEvent.isHostIpChanged(),
                    hostReadyEvent.isHostNameChanged(), isInitialConfig);
            // The realm is looked up before any file is written, so a system with no top-level
            // security domain fails with nothing changed on disk.
            GUID realmId = findRealmId();
            // A hostname-only change leaves sdconf.rec as it is; the file is rewritten only on
            // first setup or an IP change.
            if (isInitialConfig || hostReadyEvent.isHostIpChanged())
            {
                byte[] sdconfContent = generateSdConfFile();
                persistSdConfFile(sdconfContent);
            }

            if (isInitialConfig)
            {
                handleInitialConfig(realmId);
            }
            else
            // change in IP or Hostname.Let's reconfigure radius
            {
                handleIPHostnameChange(realmId, hostReadyEvent);
            }
        }
        else
        {
            trace.log(Level.VERBOSE, "RADIUS Server already configured for this instance.");
        }
    }

    private boolean isRadiusLicensed()
    {
        return RadiusLicenseCheck.isStrategyLicensed(ProductInfo.getProductId(), "amradius");
    }

    /**
     * The primary's hostname is read from the data store before RADIUS is stopped, so a missing
     * primary aborts while the server is still running. The stop, reconfigure, start order lets
     * the configurer work on a stopped server; an exception from reconfigureRadius propagates
     * before startRadiusServer runs. The admin update and replication publish run only when this
     * node is primary or the primary answers; otherwise the local reconfiguration stands and the
     * success trace is still logged.
     */
    private void handleIPHostnameChange(GUID realmId, AMInstanceHostEntryReadyEvent hostReadyEvent)
    {
        String primaryHostname = findPrimaryHostname(realmId);
        String localNodeHostname = getLocalNodeHostname();
        stopRadiusServer(localNodeHostname);
        reconfigureRadius(primaryHostname);
        startRadiusServer(localNodeHostname);
        if (canReconfigureRadiusOnPrimary(primaryHostname))
        {
            updateAdmin(realmId, hostReadyEvent);
            publishRadiusReplication(realmId);
        }
        trace.log(Level.VERBOSE, "Successfully reconfigured the RADIUS Server for this instance.");
    }

    /**
     * Takes the host name of the first PRIMARY server found in the realm; see
     * findPrimaryRadiusServer for the empty and multiple-match cases.
     */
    private String findPrimaryHostname(GUID realmId)
    {
        RadiusServerHBM primaryRadiusServer = findPrimaryRadiusServer(realmId);
        return primaryRadiusServer.getHost().getName();
    }

    /**
     * A primary instance returns true without a connectivity test. A replica returns true only
     * when the XUI connection test to the primary succeeds.
     */
    private boolean canReconfigureRadiusOnPrimary(String primaryHostname)
    {
        if (!topologyHelper.isPrimaryInstance() &&
                !verifyPrimaryConnectivity(primaryHostname))
        {
            // Can't complete the reconfig until primary is reachable
            return false;
        }
        return true;
    }

    /**
     * On a replica whose hostname changed, the entry stored under the old hostname is deleted
     * before replication is re-enabled for the realm. Any exception is wrapped in SystemException,
     * which rolls back the surrounding transaction.
     */
    private void updateAdmin(GUID realmId, AMInstanceHostEntryReadyEvent hostReadyEvent)
    {
        try
        {
            if (hostReadyEvent.isHostNameChanged() && !topologyHelper.isPrimaryInstance())
            {
                radiusServerAdmin.deleteSBROnlyByHostname(hostReadyEvent.getOldHostname(),
                        realmId);
            }
            radiusServerAdmin.enableSBRServerReplication(realmId);
        }
        catch (Exception e)
        {
            throw new SystemException(e);
        }
    }

    /**
     * The secret is written and RADIUS restarted before registration, so the server is running
     * with the new secret files by the time it is registered. The same unencrypted secret bytes
     * are handed to the registration call.
     */
    private void handleInitialConfig(GUID realmId)
    {
        byte[] nodeSecret = generateNodeSecret();
        persistNodeSecret(nodeSecret);
        restartRadius();
        registerRadiusServer(realmId, nodeSecret);
        trace.log(Level.VERBOSE, "Successfully registered the RADIUS Server for this instance.");
    }

    /**
     * Initial configuration takes precedence over the change flags. With every flag false nothing
     * is logged, though the caller only invokes this when at least one is true.
     */
    private void traceLogReasonForUpdate(boolean ipChanged, boolean hostnameChanged,
            boolean isInitialConfig)
    {
        if (isInitialConfig)
        {
            trace.log(Level.VERBOSE, "Registering a RADIUS Server for this instance because no RADIUS Server entry was found.");
        }
        else if (ipChanged && hostnameChanged)
        {
            trace.log(Level.VERBOSE, "Reconfiguring RADIUS due to a detected IP address and hostname change.");

        }
        else if (ipChanged)
        {
            trace.log(Level.VERBOSE, "Reconfiguring RADIUS due to a detected IP address change.");
        }
        else if (hostnameChanged)
        {
            trace.log(Level.VERBOSE, "Reconfiguring RADIUS due to a detected hostname change.");
        }
    }

    /**
     * Only InsufficientPrivilegeException is caught and wrapped here; any unchecked exception from
     * the publish passes through unchanged.
     */
    private void publishRadiusReplication(GUID realmId)
    {
        try
        {
            radiusRepAdmin.publishReplication(realmId, true);
        }
        catch (InsufficientPrivilegeException e)
        {
            throw new SystemException(e);
        }
    }

    /**
     * A primary instance configures itself as primary. A replica needs both the primary's hostname
     * and its resolved IP address, so a resolution failure aborts before the configurer is called.
     */
    private void reconfigureRadius(String primaryHostname)
    {
        if (topologyHelper.isPrimaryInstance())
        {
            radiusConfigurer.configurePrimary();
        }
        else
        {
            String primaryIP = resolvePrimaryHostName(primaryHostname);
            radiusConfigurer.configureReplica(primaryHostname, primaryIP);
        }
    }

    /**
     * Any exception from the credential lookups or the connection test counts as unreachable. It
     * is audited as a WARN rather than a failure, so the caller simply skips the admin-side
     * update.
     */
    private boolean verifyPrimaryConnectivity(String primaryHostName)
    {
        try
        {
            radiusServerAdmin.testRADIUSServerXUIConnection(
                    serverAccessInfo.getStringValue("com.rsa.radius.os.admin.username"),
                    serverAccessInfo.getStringValue("com.rsa.radius.os.admin.password"),
                    primaryHostName);
            return true;
        }
        catch (Exception anyExp)
        {
            audit.logSystemEvent(AMSystemActionKey.AUTOMATIC_RADIUS_SERVER_CONFIG, Result.WARN,
                    AMReasonKey.PING_TO_PRIMARY_RADIUS_SEREVR_FAILED, anyExp, Global.NODE_HOSTNAME);
            return false;
        }
    }

    /**
     * Returns the textual IP of the first address InetAddress resolves for the name. An unknown
     * host is audited as a FAIL and then thrown as SystemException, which ends the
     * reconfiguration.
     */
    private String resolvePrimaryHostName(String primaryHostname)
    {
        try
        {
            return InetAddress.getByName(primaryHostname).getHostAddress();
        }
        catch (UnknownHostException unknownHostExp)
        {
            audit.logSystemEvent(AMSystemActionKey.AUTOMATIC_RADIUS_SERVER_CONFIG, Result.FAIL,
                    AMReasonKey.UNABLE_TO_RESOLVE_PRIMARY_HOSTNAME, unknownHostExp,
                    Global.NODE_HOSTNAME);
            throw new SystemException("Unable to resolve the primary RADIUS Server's hostname");
        }
    }

    /**
     * Searches the realm for servers whose replicaTypeStr equals PRIMARY. An empty result throws
     * SystemException. With several matches, the first one in the collection's iteration order is
     * used. The four checked lookup exceptions are all wrapped with the same message.
     */
    private RadiusServerHBM findPrimaryRadiusServer(GUID realmId)
    {
        try
        {
            Collection<RadiusServerHBM> radiusServers = radiusServerAdmin.search(
                    Filter.equal("replicaTypeStr", ReplicaType.PRIMARY.toString()), realmId);
            // Copies the matches to an array so the empty check and the first-element pick are
            // simple index operations.
            RadiusServerHBM[] radiusServersArray = radiusServers.toArray(new RadiusServerHBM[0]);
            if (radiusServersArray.length == 0)
            {
                throw new SystemException("No primary Radius Server exists.");
            }
            return radiusServersArray[0];
        }
        catch (UnexpectedDataStoreException e)
        {
            throw new SystemException("Failed to find the Primary Radius Server", e);
        }
        catch (InsufficientPrivilegeException e)
        {
            throw new SystemException("Failed to find the Primary Radius Server", e);
        }
        catch (DataNotFoundException e)
        {
            throw new SystemException("Failed to find the Primary Radius Server", e);
        }
        catch (InvalidArgumentException e)
        {
            throw new SystemException("Failed to find the Primary Radius Server", e);
        }
    }

    /**
     * Both callers run under the system subject, which is what the trusted generation call runs
     * under here.
     */
    private byte[] generateSdConfFile()
    {
        try
        {
            return serverConfigGenerator.trustedGenerateServerConfig();
        }
        catch (LocalizableException e)
        {
            throw new SystemException("Failed to generate an sdconf.rec file", e);
        }
    }

    /**
     * Overwrites sdconf.rec in the agent files directory. Commons IO's writeByteArrayToFile
     * creates missing parent directories; an IOException is rethrown with the absolute target
     * path.
     */
    private void persistSdConfFile(byte[] sdconfContents)
    {
        File agentFilesDir = getAgentFilesDirectory();
        File sdconfFile = new File(agentFilesDir, "sdconf.rec");
        try
        {
            FileUtils.writeByteArrayToFile(sdconfFile, sdconfContents);
        }
        catch (IOException e)
        {
            throw new SystemException("Failed to write the sdconf.rec to "
                    + sdconfFile.getAbsolutePath(), e);
        }
    }

    /**
     * A CryptoException from generating the secret is wrapped, so the initial setup stops before
     * anything is written.
     */
    private byte[] generateNodeSecret()
    {
        try
        {
            return NodeSecretGenerator.generateNodeSecret();
        }
        catch (CryptoException e)
        {
            throw new SystemException("Failed to generate a node secret", e);
        }
    }

    /**
     * The secret is encrypted first; either encryption exception aborts before any file is
     * touched. The encrypted bytes are then written to the file named securid. After that, a
     * leftover securid.bk is removed and the configurer converts the secret format in the same
     * directory. The configurer receives the directory as a string from agentFilesDirectory rather
     * than as a File.
     */
    private void persistNodeSecret(byte[] nodeSecret)
    {
        byte[] encryptedNodeSecet = null;
        try
        {
            encryptedNodeSecet = NodeSecretGenerator.encryptNodeSecret(nodeSecret);
        }
        catch (CryptoException e)
        {
            throw new SystemException("Failed to encrypt the node secret", e);
        }
        catch (AceDESCipherException e)
        {
            throw new SystemException("Failed to encrypt the node secret", e);
        }
        File agentFilesDir = getAgentFilesDirectory();
        File securidFile = new File(agentFilesDir, "securid");
        try
        {
            FileUtils.writeByteArrayToFile(securidFile, encryptedNodeSecet);
        }
        catch (IOException e)
        {
            throw new SystemException("Failed to write the node secret to "
                    + securidFile.getAbsolutePath(), e);
        }
        // Runs only after the new securid file was written successfully, so a failed write leaves
        // the old backup in place.
        deleteExistingNodeSecretBackupIfNeeded();
        radiusConfigurer.convertNodeSecretFormat(agentFilesDirectory());
    }

    /**
     * deleteQuietly returns without error when the file is absent or cannot be deleted.
     */
    private void deleteExistingNodeSecretBackupIfNeeded()
    {
        FileUtils.deleteQuietly(new File(getAgentFilesDirectory(), "securid.bk"));
    }

    private String getLocalNodeHostname()
    {
        return Global.NODE_HOSTNAME;
    }

    /**
     * stopIfRunning followed by startIfNotRunning works whether or not the service was running
     * beforehand.
     */
    private void restartRadius()
    {
        String localNodeHostname = getLocalNodeHostname();
        stopRadiusServer(localNodeHostname);
        startRadiusServer(localNodeHostname);
    }

    /**
     * A CommandException is rethrown with the hostname in the message; inside the transaction this
     * rolls back the work.
     */
    private void stopRadiusServer(String hostname)
    {
        try
        {
            radiusServiceController.stopIfRunning(hostname);
        }
        catch (CommandException e)
        {
            throw new SystemException("Failed to stop the RADIUS Server on hostname " + hostname, e);
        }
    }

    /**
     * A failed start is wrapped the same way as a failed stop, naming the hostname.
     */
    private void startRadiusServer(String hostname)
    {
        try
        {
            radiusServiceController.startIfNotRunning(hostname);
        }
        catch (CommandException e)
        {
            throw new SystemException("Failed to start the RADIUS Server on hostname " + hostname,
                    e);
        }
    }

    /**
     * The server type is PRIMARY or REPLICA depending on this instance's topology role.
     * Credentials and the replication secret come from the system fields, and the hostname and IP
     * come from the node globals. A missing or unreadable field aborts before the registration
     * call.
     */
    private void registerRadiusServer(GUID realmGuid, byte[] nodeSecret)
    {
        RegisterRadiusServerDTO registerDTO = new RegisterRadiusServerDTO();

        if (topologyHelper.isPrimaryInstance())
        {
            registerDTO.setServerType(ReplicaType.PRIMARY);
        }
        else
        {
            registerDTO.setServerType(ReplicaType.REPLICA);
        }
        try
        {
            registerDTO.setSecurityDomainGuid(realmGuid.getTypedGuid());
            registerDTO.setRadiusServerAdminUserName(serverAccessInfo
                    .getStringValue("com.rsa.radius.os.admin.username"));
            registerDTO.setRadiusServerAdminPassword(serverAccessInfo
                    .getStringValue("com.rsa.radius.os.admin.password"));
            registerDTO.setReplicationSecret(serverAccessInfo
                    .getStringValue("com.rsa.radius.replication.secret"));
            registerDTO.setRadiusServerHostname(Global.NODE_HOSTNAME);
            registerDTO.setRadiusServerIpAddress(Global.NODE_IP);
        }
        catch (ValueNotFoundException e)
        {
            throw new SystemException("Failed to lookup RADIUS Secrets from systemfields", e);
        }
        catch (FieldException e)
        {
            throw new SystemException("Failed to lookup RADIUS Secrets from systemfields", e);
        }
        try
        {
            registerRadiusServerAdmin.registerRadiusServer(registerDTO, nodeSecret);
        }
        catch (LocalizableException e)
        {
            throw new SystemException("Failed to register the RADIUS Server", e);
        }
    }

    /**
     * Asks for at most one top-level security domain with an empty filter and uses its key. If
     * none exists, it throws instead of registering against no realm.
     */
    private GUID findRealmId()
    {
        SecurityDomain[] securityDomains = securityDomainAdmin.searchTopLevel(Filter.empty(), 1);
        if (securityDomains.length == 0)
        {
            throw new SystemException("Unable to determine the Realm to use.");
        }
        return securityDomains[0].getKey();
    }

    /**
     * Checks every stored RADIUS server, not only those in one realm. Example: a stored host
     * "NODE1" matches the node hostname "node1". A search failure becomes a SystemException; the
     * host-ready path catches it, but the container-running path lets it leave onApplicationEvent.
     */
    private boolean isRadiusServerConfigured()
    {
        Collection<RadiusServerHBM> radiusServers = null;
        try
        {
            radiusServers = radiusServerAdmin.search();
        }
        catch (LocalizableException e)
        {
            throw new SystemException(
                    "Failed to determine if a RADIUS Server was already configured", e);
        }
        for (RadiusServerHBM server : radiusServers)
        {
            if (server.getHost().getName().equalsIgnoreCase(Global.NODE_HOSTNAME))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * On Windows the directory is built from WINDIR; a 64-bit system uses SysWOW64, otherwise
     * System32. For example, WINDIR of C:\Windows on 64-bit gives C:\Windows\SysWOW64. This method
     * is protected, so subclasses can point the agent files elsewhere.
     */
    protected String agentFilesDirectory()
    {
        if (OSUtil.IS_WINDOWS)
        {
            String windowsBaseDir = System.getenv("WINDIR") + File.separator;
            return OSUtil.IS_64_BIT ? windowsBaseDir + "SysWOW64" : windowsBaseDir + "System32";
        }
        else if (useRadiusServiceDirForTesting || OSUtil.IS_LINUX)
        {
            return radiusServiceDir;
        }
        else
        {
            // Any other operating system, with the test flag off, gets an unchecked exception, so
            // no sdconf.rec or node secret is written.
            throw new RuntimeException("Operating System is not supported for agent file storage");
        }
    }

    private File getAgentFilesDirectory()
    {
        return new File(agentFilesDirectory());
    }

    /**
     * Only the two registered event types are handled, and any other event is ignored. The
     * container-running path runs on the caller's thread with no transaction, and only its
     * sdconf.rec generation runs as the system subject. The host-ready path runs entirely as the
     * system subject, and every Throwable is routed to handleRadiusConfigFailure instead of
     * reaching the event dispatcher.
     */
    @Override
    public void onApplicationEvent(final IMSEvent event)
    {       
        if (event instanceof IMSContainerRunningEvent)
        {
            trace.log(Level.VERBOSE,
                    "received " + IMSContainerRunningEvent.class.getName() + " event.");
            handleRunningCase();
        }
        else if (event instanceof AMInstanceHostEntryReadyEvent)
        {
            trace.log(Level.VERBOSE,
                    "received " + AMInstanceHostEntryReadyEvent.class.getName() + " event.");

            final AMInstanceHostEntryReadyEvent hostReadyEvent = (AMInstanceHostEntryReadyEvent) event;

            try
            {
                // Switching to the system subject lets the administration and generator calls run
                // regardless of who published the event.
                SecurityContext.doAs(SecurityContext.getSystemSubject(),
                        new PrivilegedExceptionAction<Object>()
                        {
                            @Override
                            public Object run() throws Exception
                            {
                                completeRadiusConfigurationInTransaction(hostReadyEvent);
                                return null;
                            }
                        });
            }
            catch (Throwable t)
            {
                handleRadiusConfigFailure(t);
            }
        }
    }

    /**
     * Parses sdconf.rec and compares the local host address with the primary address and then each
     * replica address. InetAddress.equals compares IP addresses. Any error is reported as a
     * configuration failure and yields false, which makes handleRunningCase regenerate the file
     * and restart RADIUS.
     */
    private boolean isLocalInstanceInSdconfFile()
    {
        // The path is the agent directory's File string plus the separator and file name, matching
        // the location persistSdConfFile writes to.
        String sdconf = getAgentFilesDirectory() + File.separator + "sdconf.rec";
        trace.log(Level.VERBOSE, "reading " + sdconf);
        try
        {
            ServerConfig sdconfig = new ServerConfig(sdconf);
            InetAddress localhost = InetAddress.getLocalHost();
            InetAddress primary = sdconfig.getPrimaryAddress();
            InetAddress[] replicaList = sdconfig.getReplicaList();

            trace.log(Level.VERBOSE, "localhost address ==> " + localhost);
            trace.log(Level.VERBOSE, "sdconf.rec: primary ==> " + primary);

            if (primary.equals(localhost))
            {
                // This instance is the primary listed in the sdconf.rec file.
                return true;
            }

            return isLocalInstanceInArray(localhost, replicaList);

        }
        catch (UnknownHostException e)
        {
            trace.log(Level.ERROR, "Couldn't get the lost host information", e);
            handleRadiusConfigFailure(e);
        }
        catch (Exception e)
        {
            trace.log(Level.ERROR, "Couldn't read the sdconf.rec file", e);
            handleRadiusConfigFailure(e);
        }

        return false;
    }

    /**
     * A linear scan over the replicas; an empty array returns false.
     */
    private boolean isLocalInstanceInArray(InetAddress localhost, InetAddress[] replicaList)
    {
        for (InetAddress address : replicaList)
        {
            trace.log(Level.VERBOSE, "sdconf.rec: replica ==> " + address);
            if (address.equals(localhost))
            {
                // ok. this instance is found in the sdconf.rec.
                return true;
            }
        }
        return false;
    }

    /**
     * Generation and writing run as the system subject. A failure is traced and reported but not
     * rethrown, so handleRunningCase still goes on to restart RADIUS.
     */
    private void trustedGenerateAndStoreSdconfFile()
    {
        try
        {
            SecurityContext.doAs(SecurityContext.getSystemSubject(),
                    new PrivilegedExceptionAction<Object>()
                    {
                        @Override
                        public Object run() throws Exception
                        {
                            persistSdConfFile(generateSdConfFile());
                            // return something not null.
                            return new Object();
                        }
                    });
        }
        catch (Throwable t)
        {
            trace.log(Level.ERROR, "Couldn't persist sdconf.rec file", t);
            handleRadiusConfigFailure(t);
        }
    }

    /**
     * An unconfigured node does nothing here; its setup is left to the host-ready event. A
     * configured node whose address is missing from sdconf.rec gets a fresh file and then a
     * restart, so the server picks up the new file.
     */
    private void handleRunningCase()
    {
        // check radius configuration status
        if (isRadiusServerConfigured())
        {
            // I'm configured. Check sdconf.rec
            if (!isLocalInstanceInSdconfFile())
            {
                // if I'm here, I'm not in sdconf.rec, I have to regenerate/store sdconf.rec and
                // restart radius.
                trace.log(Level.VERBOSE,
                        "generating a new sdconf.rec file because local instance is not present");
                trustedGenerateAndStoreSdconfFile();
                restartRadius();
            }
        }
    }

    /**
     * Every failure path ends here: a trace at ERROR, an audit FAIL with the unexpected-exception
     * reason, and then a critical notification. It is called outside the rolled-back transaction,
     * so these records are independent of it.
     */
    private void handleRadiusConfigFailure(Throwable t)
    {
        trace.log(Level.ERROR, "Failed to automatically configure  RADIUS", t);
        audit.logSystemEvent(AMSystemActionKey.AUTOMATIC_RADIUS_SERVER_CONFIG, Result.FAIL,
                ReasonKey.UNEXPECTED_EXCEPTION, t, Global.NODE_HOSTNAME);

        try
        {
            // MessageFormat fills the bundle message's placeholders with the node hostname before
            // the notification is sent.
            String message = MessageFormat.format(I18N_MSGS.getString(RADIUS_CONFIG_MESSAGE_KEY),
                    Global.NODE_HOSTNAME);
            notificationAdmin.notifyEvent(message, CRITICAL_NOTIFICATION_ENABLED_TAG);
        }
        catch (LocalizableException e)
        {
            // A failed critical notification is only logged, not propagated.
            trace.log(Level.WARN, "Unable to send critical notification message", e);
        }
    }

    public void setRadiusConfigurer(LocalRadiusServerConfigurer radiusConfigurer)
    {
        this.radiusConfigurer = radiusConfigurer;
    }

    public void setRadiusServerAdmin(RadiusServerAdministration radiusServerAdmin)
    {
        this.radiusServerAdmin = radiusServerAdmin;
    }

    public void setRadiusServiceController(RadiusServiceController radiusServiceController)
    {
        this.radiusServiceController = radiusServiceController;
    }

    public void setSecurityDomainAdmin(SecurityDomainAdministration securityDomainAdmin)
    {
        this.securityDomainAdmin = securityDomainAdmin;
    }

    public void setServerConfigGenerator(ServerConfigGenerator serverConfigGenerator)
    {
        this.serverConfigGenerator = serverConfigGenerator;
    }

    public void setServerAccessInfo(ServerAccessInfo serverAccessInfo)
    {
        this.serverAccessInfo = serverAccessInfo;
    }

    public void setRegisterRadiusServerAdmin(
            RegisterRadiusServerAdministration registerRadiusServerAdmin)
    {
        this.registerRadiusServerAdmin = registerRadiusServerAdmin;
    }

    public void setRadiusRepAdmin(RadiusReplicationAdministration radiusRepAdmin)
    {
        this.radiusRepAdmin = radiusRepAdmin;
    }

    public void setTopologyHelper(TopologyHelper topologyHelper)
    {
        this.topologyHelper = topologyHelper;
    }

    /**
     * Registering for both event types is what routes them to onApplicationEvent; the null third
     * argument is passed as it stands.
     */
    @Override
    public void setEventRegister(IMSEventRegister eventRegister)
    {
        eventRegister.registerForEvent(this, AMInstanceHostEntryReadyEvent.class, null);
        eventRegister.registerForEvent(this, IMSContainerRunningEvent.class, null);
    }

    /**
     * Builds the transaction template used by completeRadiusConfigurationInTransaction, with
     * REQUIRED propagation and named after this class. Calling it again replaces the template.
     */
    public void setTransactionManager(PlatformTransactionManager transactionManager)
    {
        this.transactionTemplate = new EnhancedTransactionTemplate(transactionManager);
        this.transactionTemplate.setPropagationBehavior(TransactionDefinition.PROPAGATION_REQUIRED);
        this.transactionTemplate.setName(AutomaticRadiusConfiguration.class.getSimpleName());
    }

    public void setNotificationAdmin(CriticalNotificationAdministration notificationAdmin)
    {
        this.notificationAdmin = notificationAdmin;
    }

    /**
     * Supplies the agent files directory used on Linux and by the test flag.
     */
    public void setRadiusServiceDir(String radiusServiceDir)
    {
        this.radiusServiceDir = radiusServiceDir;
    }

}
