package com.rsa.command;

import com.rsa.common.SystemException;

import java.lang.reflect.Method;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.naming.Context;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;

/**
 * EJB Remote Target Implementation.
 * Properties to construct.
 * <ul>
 * <li>{@link javax.naming.Context#INITIAL_CONTEXT_FACTORY}</li>
 * <li>{@link javax.naming.Context#PROVIDER_URL}</li>
 * <li>{@link EJBRemoteTarget#COMMAND_HOME_JNDI_NAME} - The default value is ejb/CommandServer</li>
 * <li>{@link EJBRemoteTarget#NUM_RETRY_SESSION_NOT_FOUND} - The default value is the number of commas (,) in the {@link javax.naming.Context#PROVIDER_URL}.</li>
 * <li>{@link javax.naming.Context#SECURITY_PRINCIPAL}</li>
 * <li>{@link javax.naming.Context#SECURITY_CREDENTIALS}</li>
 * </ul>
 */

public class EJBRemoteTarget extends EJBRemoteTargetBase {
    private static final long serialVersionUID = 1L;

    /**
     * Name of the application server container.
     * If not specified, WebLogic is used.
     */
    public static final String CONTAINER_NAME = "CONTAINER_NAME";

    /**
     * EJB binding name for <code>CommandServer</code>.
     */
    public static final String COMMAND_HOME_JNDI_NAME = "COMMAND_HOME_JNDI_NAME";
    /**
     * Number of retries if <code>SessionNotFoundException</code>.
     */
    public static final String NUM_RETRY_SESSION_NOT_FOUND = "NUM_RETRY_SESSION_NOT_FOUND";
    /**
     * Decide if invoke the command if fail to get the EJBHome at the first time.
     */
    public static final String RETRY_AT_FIRST_COMMAND_IF_FAIL = "RETRY_AT_FIRST_COMMAND_IF_FAIL";

    /**
     * Use primary server only. Only effective if multiple servers are specified in the
     * {@link javax.naming.Context#PROVIDER_URL} property.  The {@link #PIN_TO_LOCAL_HOST}
     * property takes precedence over this one.
     */
    public static final String PIN_TO_PRIMARY_SERVER = "com.rsa.naming.pin.to.primary.server";

    /**
     * Use the local zone server.
     */
    public static final String PIN_TO_LOCAL_HOST = "com.rsa.naming.pin.to.local.host";

    /**
     * SSL Root CA Certificates.
     */
    public static final String SSL_ROOT_CA_CERTS = "com.rsa.naming.ssl.root.ca.certs";

    /**
     * Request timeout.
     */
    public static final String REQUEST_TIMEOUT = "com.rsa.naming.ejb.requesttimeout";

    /**
     * Server name, as seen returned in the SSL server certificate.
     */
    public static final String SSL_SERVER_NAME = "com.rsa.naming.ssl.server.name";

    /**
     * SSL Client Certificate.
     */
    public static final String SSL_CLIENT_CERTIFICATE = "com.rsa.naming.ssl.client.certificate";

    /**
     * SSL Client Private Key.
     */
    public static final String SSL_CLIENT_KEY = "com.rsa.naming.ssl.client.key";

    private EJBHome csHome = null;
    private Method create = null;
    protected String jndiName = null;
    protected Properties properties;

    /**
     * The caller's Properties are cloned, so the PROVIDER_URL and PIN_TO_PRIMARY_SERVER rewrites
     * below never leak back into the caller's object.
     */
    public EJBRemoteTarget(Properties properties) throws NamingException {
        this.properties = (Properties) properties.clone();

        // The container name picks both the security context and the context factory; an
        // unsupported name makes the factory lookup throw IllegalArgumentException.
        String containerName = this.properties.getProperty(CONTAINER_NAME, "WebLogic");
        setSecurityContext(ContainerSecurityContextLocator.getContainerSecurityContext(containerName));
        setContextFactory(InitialContextFactoryLocator.getInitialContextFactory(containerName));
        // A system property or an instance property enables local-host pinning; its value is never
        // read, only its presence.
        if (System.getProperty(PIN_TO_LOCAL_HOST) != null
                || this.properties.getProperty(PIN_TO_LOCAL_HOST) != null) {
            String value = this.properties.getProperty(Context.PROVIDER_URL);
            String urlToUse = ToLocalhostUtil.convertUrlToLocalhost(value, ToLocalhostUtil.localHostsSet());
            this.properties.setProperty(Context.PROVIDER_URL, urlToUse);

            // Pinning to the local host also pins to the primary server.
            this.properties.setProperty(PIN_TO_PRIMARY_SERVER, "true");
        }
        // An explicit retry count must parse as a byte (-128 to 127); anything else throws
        // NumberFormatException from the constructor.
        String retry = this.properties.getProperty(NUM_RETRY_SESSION_NOT_FOUND);
        if (retry == null) {
            String url = this.properties.getProperty(Context.PROVIDER_URL);
            if (url != null) {

                // Use PROVIDER_URL if not yet specified.
                // Number of retries is one less than the number of servers.
                byte count = 0;
                int index = -1;
                while ((index = url.indexOf(',', index + 1)) != -1) {
                    ++count;
                }
                setNumberOfRetry(count);
            }
        } else {
            setNumberOfRetry(Byte.parseByte(retry));
        }
        jndiName = this.properties.getProperty(COMMAND_HOME_JNDI_NAME, "ejb/CommandServer");
        // A lookup failure is only swallowed when RETRY_AT_FIRST_COMMAND_IF_FAIL is "yes" in any
        // case; the home is then looked up again on the first command.
        try {
            // This is where we establish the connection with the server.
            initHome();
        } catch (NamingException e) {
            if (!"YES".equalsIgnoreCase(this.properties.getProperty(RETRY_AT_FIRST_COMMAND_IF_FAIL))){
                throw e;
            }
        }
    }

    /**
     * @see com.rsa.command.CommandTarget#generateCacheableTarget()
     */
    @Override
    public CommandTarget generateCacheableTarget() throws SystemException {
        try {
            return new CacheableEJBRemoteTarget(this);
        } catch (Exception e) {
            throw new SystemException(e);
        }
    }

    /**
     * Returns a new CommandServer from the home's no-argument create method. Any failure,
     * including a stale home, triggers exactly one re-lookup and retry; a second failure
     * propagates.
     */
    @Override
    protected CommandServer getCommandServer() throws Exception {
        Object[] args = new Object[0];
        Object cs = null;
        try {
            // Both csHome and create are read and replaced under this lock, so a caller never
            // pairs a home with another lookup's create method.
            synchronized (this) {
                if (csHome == null) {
                    // init if we haven't initialized it yet
                    initHome();
                }
                cs = create.invoke(csHome, args);
            }
        } catch (Exception e) {
            // try re-initializing if we have an error
            synchronized (this) {
                initHome();
                cs = create.invoke(csHome, args);
            }
        }
        return (CommandServer) cs;
    }

    /**
     * Looks up the command home as the current subject and caches the home and its create method.
     * On reflection failures both fields are cleared so the next call looks them up again.
     */
    private void initHome() throws NamingException {
        try {
            final Subject currentSubject = getSecurityContext().getCurrentSubject();
            Object home;
            try {
                home = getSecurityContext().runAs(currentSubject,
                        new LookupHome());
            } catch (PrivilegedActionException e) {
                // NamingException from the lookup is rethrown as is; any other cause is replaced
                // with a generic NamingException.
                Throwable cause = e.getCause();
                if (cause instanceof NamingException) {
                    throw (NamingException) cause;
                } else {
                    throw new NamingException(
                            "Unexpected exception from privileged call");
                }
            }
            Class[] createParms = new Class[0];

            csHome = (EJBHome) PortableRemoteObject
                    .narrow(home, EJBHome.class);
            // The create method is taken from the concrete class of the narrowed home, not from
            // the EJBHome interface.
            create = csHome.getClass().getDeclaredMethod("create", createParms);
        } catch (SecurityException e) {
            csHome = null;
            create = null;
            throw new NamingException("Unexpected SecurityException: "
                    + e.getMessage());
        } catch (NoSuchMethodException e) {
            csHome = null;
            create = null;
            throw new NamingException("Unexpected NoSuchMethodException: "
                    + e.getMessage());
        }
    }

    /**
     * Runs inside the container's runAs; records the subject it ran under so later commands
     * execute as the same subject.
     */
    protected final class LookupHome implements
            PrivilegedExceptionAction<Object> {
        public Object run() throws Exception {
            Context ctx = getContextFactory()
                    .getInitialContext(properties);
            setSubject(getSecurityContext().getCurrentSubject());
            return ctx.lookup(jndiName);
        }
    }

}
