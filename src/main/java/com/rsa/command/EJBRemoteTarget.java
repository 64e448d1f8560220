/*
 * Builds a command target that finds a remote command server through JNDI and keeps it cached
 * between commands. The constructor works on a copy of the given properties: it picks the
 * container's security context and context factory, can rewrite the provider URL to the local
 * host, reads the refresh period and session retry count, and then chooses an EJB2 or EJB3 lookup
 * action, with an optional EJB2 fallback. It looks up the server once right away. getCommandServer
 * runs the chosen lookup as the current subject, stores the result with a timestamp, and on a
 * naming failure tries the fallback. If the fallback succeeds, it replaces the primary lookup for
 * good. Each lookup action also records the subject that the base class later uses to run
 * commands.
 */
package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;
import java.util.Set;

import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;

/**
 * Implementation of a remote command server EJB2 or EJB3 target. 
 */
public class EJBRemoteTarget extends EJBRemoteTargetBase {

    /**
     * JNDI name of the EJB2 remote command server group.
     */
    public static final String EJB21_COMMAND_HOME_JNDI_NAME = "ejb/CommandServer";

    /**
     * JNDI name of the EJB2 SSL client auth variant of the remote command server group.
     */
    public static final String EJB21_SSLCLIENT_COMMAND_HOME_JNDI_NAME = "ejb/CommandServerSSLClientAuth";

    /**
     * Default JNDI name of the EJB3 remote command server.
     */
    public static final String DEFAULT_COMMAND_HOME_JNDI_NAME = "ejb/CommandServerEjb30#com.rsa.command.CommandServerEjb30";

    /**
     * Property key holding the JNDI name of the command server.
     */
    public static final String COMMAND_HOME_JNDI_NAME = "COMMAND_HOME_JNDI_NAME";

    /**
     * Specifies an optional fallback JNDI name for the legacy EJB2 protocol.
     */
    public static final String FALLBACK_COMMAND_HOME_JNDI_NAME = "FALLBACK_COMMAND_HOME_JNDI_NAME";

    /**
     * Specifies the number of retries when the session is not found. If not set, it is derived from the
     * number of commas in the provider URL.
     */
    public static final String NUM_RETRY_SESSION_NOT_FOUND = "NUM_RETRY_SESSION_NOT_FOUND";

    /**
     * Property set to <code>true</code> when the connection is pinned to the primary server.
     */
    public static final String PIN_TO_PRIMARY_SERVER = "com.rsa.naming.pin.to.primary.server";

    /**
     * If set as a <code>system</code> or connection property, the provider URL is converted to the local host.
     */
    public static final String PIN_TO_LOCAL_HOST = "com.rsa.naming.pin.to.local.host";

    /**
     * The period of EJB command server refresh, in seconds.
     */
    public static final String EJB_COMMAND_TARGET_REFRESH_PERIOD = "com.rsa.naming.ejb.command.target.refresh.seconds";
    
    /**
     * Property key for the supported ssl protocols.
     */
    public static final String SSL_PROTOCOLS_SUPPORTED = "com.rsa.naming.ejb.ssl.protocols.supported";

    /**
     * Primary lookup action. It is replaced by the EJB2 fallback once a downgrade in
     * getCommandServer succeeds.
     */
    private PrivilegedExceptionAction<CommandServerInterface> lookup;

    /**
     * Null unless an EJB3 name is used and the fallback property is set. It is cleared after the
     * first successful downgrade, so the switch happens at most once.
     */
    private PrivilegedExceptionAction<CommandServerInterface> ejb21Lookup;

    /**
     * Zero or negative disables expiry: the cached server is then replaced only when it is null or
     * a refresh is forced. For example, 300 means the cache expires 300000 ms after the last
     * lookup.
     */
    private int cachedCommandServerRefreshPeriodSeconds = 0;
    /**
     * Being transient, this is null after deserialization, so needsRefresh then forces a new
     * lookup.
     */
    private transient CommandServerInterface cachedCommandServer;
    private transient long cachedCommandServerTime;
    
    public EJBRemoteTarget(Properties props) throws NamingException {
        super();
        // The setProperty and remove calls below change only this copy, not the caller's object.
        // The lookup actions keep and share this copy.
        final Properties properties = ( Properties ) props.clone();
        // The built-in default container name applies when CONTAINER_NAME is absent.
        String containerName = properties.getProperty("CONTAINER_NAME", "WebLogic");
        setSecurityContext(ContainerSecurityContextLocator.getContainerSecurityContext(containerName));
        setContextFactory(InitialContextFactoryLocator.getInitialContextFactory(containerName));
        // The property only needs to be present, so any value, even "false", turns on pinning.
        // Pinning also marks the connection as pinned to the primary server.
        if ((System.getProperty(PIN_TO_LOCAL_HOST) != null) || (properties.getProperty(PIN_TO_LOCAL_HOST) != null)) {
            String providerUrl = properties.getProperty("java.naming.provider.url");
            Set<InetAddress> machineNetworkAddress = ToLocalhostUtil.localHostsSet();
            String machineNetworkUrl = ToLocalhostUtil.convertUrlToLocalhost(providerUrl, machineNetworkAddress);
            properties.setProperty("java.naming.provider.url", machineNetworkUrl);
            final String pinToPrimaryServer = "true";
            properties.setProperty(PIN_TO_PRIMARY_SERVER, pinToPrimaryServer);
        }
        
        try {
            // The default "0" disables periodic refresh. A non-numeric value fails construction
            // with an IllegalArgumentException.
            String refreshPeriod = properties.getProperty(EJB_COMMAND_TARGET_REFRESH_PERIOD, "0");
            cachedCommandServerRefreshPeriodSeconds = Integer.parseInt(refreshPeriod);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Property " + EJB_COMMAND_TARGET_REFRESH_PERIOD + " is not a number", e);
        }
        
        String numRetry = properties.getProperty(NUM_RETRY_SESSION_NOT_FOUND );
        if ( numRetry == null ) {
	        // Without an explicit count, the retry count equals the number of commas in the
	        // provider URL. For example, "h1:1,h2:1,h3:1" has two commas, giving 2. With no URL at
	        // all, the base class default of 0 remains.
	        String url = properties.getProperty( "java.naming.provider.url" );
	        if ( url != null ) {
	            byte count = 0;
	            int startIndex = -1;
	            while ( ( startIndex = url.indexOf( ',', startIndex + 1 ) ) != -1 ) {
	                count++;
	            }
	            setNumberOfRetry( count );
	        }
        } else {
        	// Byte.parseByte rejects non-numbers and values outside -128..127 with a
        	// NumberFormatException, which is not wrapped here.
        	setNumberOfRetry( Byte.parseByte( numRetry ) );
        }
        
        // The name is removed, so the properties later passed to getInitialContext do not carry
        // this key.
        String jndiName = (String) properties.remove(COMMAND_HOME_JNDI_NAME);
        if ( jndiName == null ) {
            jndiName = DEFAULT_COMMAND_HOME_JNDI_NAME;
        }
        // Only these two exact names select EJB2. Any other name is treated as EJB3, and only then
        // is the fallback property read.
        if ( jndiName.equals(EJB21_COMMAND_HOME_JNDI_NAME) || jndiName.equals(EJB21_SSLCLIENT_COMMAND_HOME_JNDI_NAME)) {
            lookup = new LookupEjb21(properties, jndiName);
        } else {
            lookup = new LookupEjb30(properties, jndiName);
            String fallback = properties.getProperty(FALLBACK_COMMAND_HOME_JNDI_NAME);
            if(null != fallback) {
                // The fallback shares the same properties object as the primary lookup.
                ejb21Lookup = new LookupEjb21(properties, fallback);
            }
        }
        // Forces the first lookup now. getCommandServer already retries once and tries any
        // fallback before this catch sees an exception.
        try {
            // get the CommandServer and cache it now
            getCommandServer(true);
        } catch(NamingException ne) {
            // The value is compared without regard to case. When it matches, cachedCommandServer
            // stays null, so needsRefresh makes the first executeCommand attempt the lookup again.
            if("YES".equalsIgnoreCase(properties.getProperty("RETRY_AT_FIRST_COMMAND_IF_FAIL"))) {
                // swallow the exception; the lookup is retried at the first command
            } else {
                throw ne;
            }
        }
    }
    
    /**
     * Creates a target that uses the command server lookup and settings of the given target.
     */
    protected EJBRemoteTarget(EJBRemoteTarget target) {
        // No lookup happens here. The new target shares the lookup actions, their properties and
        // the cached server of the source target.
        super();
        setSecurityContext(target.getSecurityContext());
        setContextFactory(target.getContextFactory());
        setNumberOfRetry(target.getNumberOfRetry());
        setSubject(target.getSubject());
        lookup = target.lookup;
        ejb21Lookup = target.ejb21Lookup;
        cachedCommandServerRefreshPeriodSeconds = target.cachedCommandServerRefreshPeriodSeconds;
        cachedCommandServer = target.cachedCommandServer;
        cachedCommandServerTime = target.cachedCommandServerTime;
    }

    @Override
    public CommandTarget generateCacheableTarget() throws SystemException {
        try {
            // A NamingException from building the cacheable target reaches the caller as a
            // SystemException.
            return new CacheableEJBRemoteTarget(this);
        } catch (NamingException e) {
            throw new SystemException(e);
        }
    }

    /**
     * Empty parameter-type and argument arrays used to call the no-argument create method by
     * reflection.
     */
    protected static final Class<?>[] NO_ARGS_CLASS = new Class<?>[0];

    protected static final Object[] NO_ARGS_OBJECT = new Object[0];

    /**
     * Looks up the command server through an EJB2 home.
     */
    @SuppressWarnings("deprecation")
    private class LookupEjb21 implements PrivilegedExceptionAction<CommandServerInterface> {

        /**
         * This protocol list is put into the properties only for the length of one EJB2 lookup.
         */
        private static final String AM71_SSL_PROTOCOLS = "TLSv1.2,TLSv1.3";

        private final String jndiName;
        private final Properties properties;

        public LookupEjb21(final Properties properties, final String jndiName) {
            this.properties = properties;
            this.jndiName = jndiName;
        }

        @Override
        public CommandServerInterface run() throws Exception {
            // The key is added before the context is created and removed in finally, even when the
            // lookup fails. This keeps it out of the shared properties, which matters when this
            // lookup is the fallback of an EJB3 lookup.
            properties.setProperty(SSL_PROTOCOLS_SUPPORTED, AM71_SSL_PROTOCOLS);
            try {
                Context initCtx = getContextFactory().getInitialContext(properties);
    
                // Cache the subject used later for command execution.
                setSubject(getSecurityContext().getCurrentSubject());
    
                Object homeObject = initCtx.lookup(jndiName);
                // EJBHome declares no create method, so it is found by reflection.
                // getDeclaredMethod only sees methods declared on the concrete home class itself.
                // If none exists, NoSuchMethodException propagates out of run.
                EJBHome csHome = (EJBHome) PortableRemoteObject.narrow(homeObject, EJBHome.class);
                // the home's create method is invoked by reflection
                Method create = csHome.getClass().getDeclaredMethod("create", NO_ARGS_CLASS);
                // Any exception thrown by create arrives wrapped in an InvocationTargetException.
                CommandServer cs = (CommandServer) create.invoke(csHome, NO_ARGS_OBJECT);
    
                return new DelegatingCommandServerWrapper(cs);
            } finally {
                properties.remove(SSL_PROTOCOLS_SUPPORTED);
            }
        }

        @Override
        public String toString() {
            return new StringBuilder()
            .append("jndi=")
            .append(jndiName)
            .append(", properties=")
            .append(properties).toString();
        }
    }
    
    /**
     * Adapts an EJB2 CommandServer to CommandServerInterface. RemoteException, which the interface
     * does not declare, is carried in an unchecked EJBException. The base class unwraps only a
     * direct CommandException or SystemException cause, so this case leads it to look up the
     * server again and retry.
     */
    private class DelegatingCommandServerWrapper implements CommandServerInterface, Serializable {

        private static final long serialVersionUID = 1L;

        private final CommandServer delegate;

        public DelegatingCommandServerWrapper(CommandServer delegate) {
            this.delegate = delegate;
        }

        @Override
        public TargetableCommand executeCommand(String sessionId, TargetableCommand cmd) throws CommandException, SystemException {
            try {
                return delegate.executeFrameworkManagedTx(sessionId, cmd);
            } catch (RemoteException e) {
                throw new EJBException(e);
            }
        }

        @Override
        public String toString() {
            return delegate.toString();
        }
    }

    /**
     * Looks up the EJB3 command server directly.
     */
    private class LookupEjb30 implements PrivilegedExceptionAction<CommandServerInterface> {

        private final String jndiName;
        private final Properties properties;

        public LookupEjb30(final Properties properties, final String jndiName) {
            this.properties = properties;
            this.jndiName = jndiName;
        }

        @Override
        public CommandServerInterface run() throws Exception {
            // Unlike the EJB2 path, the object bound under the name is cast directly, without
            // narrow. A mismatch raises a ClassCastException inside run.
            Context initCtx = getContextFactory().getInitialContext(properties);

            // Cache the subject used later for command execution.
            setSubject(getSecurityContext().getCurrentSubject());

            return (CommandServerInterface) initCtx.lookup(jndiName);
        }

        @Override
        public String toString() {
            return new StringBuilder()
            .append("jndi=")
            .append(jndiName)
            .append(", properties=")
            .append(properties).toString();
        }
    }
    
    @Override
    protected synchronized CommandServerInterface getCommandServer(boolean refreshNow) throws NamingException {
        int retries = 0;
        while (true) {
            try {
                // After a failed refresh, the cache and timestamp are unchanged, so an expired or
                // empty cache is still detected on the second pass.
                if (refreshNow || needsRefresh()) {
                    refreshCachedCommandServer(lookup);
                }
                return cachedCommandServer;
            } catch(NamingException e) {
                // A failed fallback is not cleared, so the second pass tries it again. The total
                // is up to two primary and two fallback attempts.
                if(ejb21Lookup != null) {
                    if (TRACE_LOG.isEnabled(Level.ERROR)) {
                        TRACE_LOG.log(Level.ERROR, "Attempting downgraded connection protocol to EJB/2.1.");
                    }
                    try {
                        refreshCachedCommandServer(ejb21Lookup);
                        // From here on, every refresh, including expiry-driven ones, uses the EJB2
                        // lookup.
                        lookup = ejb21Lookup; // use the EJB/2.1 lookup from now on
                        ejb21Lookup = null;   // clear the fallback lookup
                        return cachedCommandServer;
                    } catch(NamingException downgradeException) {
                        TRACE_LOG.log(Level.ERROR, 
                                new StringBuilder()
                                .append("Unable to connect to downgraded EJB/2.1 command server.")
                                .append(downgradeException.getMessage()).toString());
                        TRACE_LOG.log(Level.VERBOSE, "Unable to connect to downgraded EJB/2.1 command server.", 
                                downgradeException);
                        // swallow the exception 
                    }
                }
                retries++;
                // Example: the first pass fails and retries becomes 1, so the loop runs again; the
                // second failure makes it 2 and throws. The fallback's own exception is only
                // logged and never thrown.
                if (retries >= 2) {
                	TRACE_LOG.log(Level.ERROR, 
                			new StringBuilder()
                				.append("Unable to connect to command server for command execution.")
                				.append(e.getMessage()).toString());
                	TRACE_LOG.log(Level.VERBOSE, "Unable to connect to command server for command execution.", e);
                    throw e;
                }
            }
        }
    }

    private boolean needsRefresh() {
        if (cachedCommandServer == null) {
            return true;
        }
        if (cachedCommandServerRefreshPeriodSeconds > 0) {
        	// 1000L keeps the product in long arithmetic, avoiding int overflow for large periods.
        	// Example: cached at 1,000,000 ms with a 60 s period, the cache expires at 1,060,000,
        	// so a call at 1,060,001 refreshes.
        	long cacheExpiration = cachedCommandServerTime + cachedCommandServerRefreshPeriodSeconds * 1000L;
            if (cacheExpiration < System.currentTimeMillis()) {
                return true;
            }
            // fall through to return false
        }
        return false;
    }

    private void refreshCachedCommandServer(PrivilegedExceptionAction<CommandServerInterface> myLookup)
            throws NamingException {
        // Both fields change only after a successful lookup. A failure leaves the previous server
        // and time in place.
        cachedCommandServer = internalGetCommandServer(myLookup);
        cachedCommandServerTime = System.currentTimeMillis();
    }
    
    private CommandServerInterface internalGetCommandServer(PrivilegedExceptionAction<CommandServerInterface> callback) throws NamingException {
        try {
            // getting the current subject may throw SecurityException
            Subject subject = getSecurityContext().getCurrentSubject();

            // run the lookup in the context of the subject
            try {
                // SecurityException is a RuntimeException, so one thrown by runAs is wrapped by
                // the catch below. The outer catch handles only one thrown by getCurrentSubject.
                return getSecurityContext().runAs(subject, callback);
            } catch (RuntimeException e) {
                throw namingExceptionWithCause(e);
            } catch (PrivilegedActionException e) {
                // The checked exception from the lookup action arrives as the cause of the
                // PrivilegedActionException.
                throw handleException(e.getCause());
            }
        } catch (SecurityException e) {
            throw namingExceptionWithCause(e);
        }
    }

    private NamingException handleException(Throwable cause) {
        if (cause instanceof NamingException) {
            // A NamingException from JNDI passes through unchanged. Any other cause, including
            // null, is wrapped.
            return (NamingException) cause;
        } else {
            return namingExceptionWithCause(cause);
        }
    }

    private NamingException namingExceptionWithCause(Throwable cause) {
        // NamingException has no constructor that takes a cause, so initCause attaches it.
        NamingException ne = new NamingException("Unexpected exception from privileged call");
        ne.initCause(cause);
        return ne;
    }

    @Override
    public String toString() {
        // Shows the current lookup, so after a downgrade it shows the EJB2 name.
        return new StringBuilder().append("EJBRemoteTarget[")
        .append(lookup)
        .append("]")
        .toString();
    }
}
