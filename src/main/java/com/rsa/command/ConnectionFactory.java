/*
 * Hands out command targets and Connections built from beans in a Spring bean factory that is
 * located lazily on first use and shared by every static member. getTarget resolves a name to a
 * CommandTarget bean, and getConnection wraps it in a ConnectionImpl cached per name. The static
 * login, connect, executeCommand and session setters all delegate to the Connection for the
 * primary target. ConnectionImpl authenticates through an AuthenticatedTarget from a factory bean
 * and keeps logged-in sessions keyed by user GUID, so later commands can be routed to them.
 * reset() releases the bean factory and empties the caches, so the next call rebuilds them.
 */
package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentInitializationException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.spring.SpringComponentManagerImpl;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.CommunicationException;

import org.springframework.beans.factory.access.BeanFactoryLocator;
import org.springframework.beans.factory.access.BeanFactoryReference;
import org.springframework.context.access.ContextSingletonBeanFactoryLocator;

/**
 * Factory used to get a {@link Connection} which is presumably valid
 * until it is reset.
 */
public class ConnectionFactory
{
    /** Name of primary command target: "PrimaryCommandTarget" */
    public static final String PRIMARY_TARGET = "PrimaryCommandTarget";
    
    /** System property used to locate and read the Spring context used below */
    public static final String IMS_CLIENT_BEAN_CONTEXT = "ims.client.bean.context";
    
    /**
     * Context location used when the system property above is not set;
     * ContextSingletonBeanFactoryLocator resolves it as its selector.
     */
    private static final String DEFAULT_CLIENT_BEAN_CONTEXT = "classpath:clientBeanRefContext.xml";
    
    /**
     * Shared handle to the "imsClient" bean factory; null means not yet located or already
     * released by reset(), and initComponentManager() fills it before any bean lookup.
     */
    private static BeanFactoryReference reference = null;
    
    /**
     * Set when this class registered the Spring component manager itself, so reset() closes
     * ComponentUtils instead of only releasing the reference.
     */
    private static boolean deregister = false;
    
    /**
     * Fetched from the bean factory on the first authentication and kept until reset().
     */
    private static AuthenticatedTargetFactory authenticatedTargetFactory = null;
    
    // Our locally cached CommandTargets
    @SuppressWarnings("unchecked")
    private static final Map<String, CommandTarget> EJB_TARGETS = new HashMap<String, CommandTarget>();
    
    // Our locally cached Connection objects
    @SuppressWarnings("unchecked")
    private static final Map<String, Connection> CONNECTIONS = new HashMap<String, Connection>();
    
    // Defeat instantiation since this is a static helper class
    protected ConnectionFactory () {}
    
    /**
     * Obtain the primary (default) CommandTarget
     */
    public static CommandTarget getTarget()
    {
        return getTarget(PRIMARY_TARGET);
    }

    /**
     * Obtain an instance of the named Command Target.
     */
    public static synchronized CommandTarget getTarget (final String target)
    {
        
        // A cache hit wins; on a miss the bean factory is asked for a bean of the same name, so a
        // target name must match a Spring bean id.
        CommandTarget ejbTarget = EJB_TARGETS.get(target);
        
        if (ejbTarget == null) {
            ejbTarget = getSpringBeanTarget(target);
        }
        return ejbTarget;
    }

    private static CommandTarget getSpringBeanTarget(final String name)
    {
        // Makes sure the bean factory reference exists before getFactory() is called on it.
        initComponentManager();
        try {
            return (CommandTarget)reference.getFactory().getBean(name);
        } catch (Throwable e) {
            // Any failure, including a ClassCastException when the bean is not a CommandTarget,
            // becomes a SystemException whose message shows the first CommunicationException in
            // the cause chain, or the deepest cause if there is none, with the full exception
            // attached as cause.
            throw new SystemException("Command target (" + name +
                    ") initialization failure\n\t" +
                    getRootCause(e, CommunicationException.class), e);
        }
    }

    protected static final AuthenticatedTarget getAuthenticatedTargetInstance(CommandTarget delegate)
    {
        // The factory bean must be named "AuthenticatedTargetFactory" and be an
        // AuthenticatedTargetFactory.
        if (authenticatedTargetFactory == null) {
            initComponentManager();
            authenticatedTargetFactory = (AuthenticatedTargetFactory)reference.getFactory()
                    .getBean("AuthenticatedTargetFactory");
        }
        return authenticatedTargetFactory.getAuthenticatedTarget(delegate);
    }
    
    private static synchronized void initComponentManager()
    {
        // Runs its body only once per reset cycle; being synchronized, concurrent first callers
        // locate the factory a single time.
        if (reference == null) {
            // The system property lets a deployment point at another bean reference context file.
            String selector = System.getProperty(IMS_CLIENT_BEAN_CONTEXT, 
                    DEFAULT_CLIENT_BEAN_CONTEXT);
            BeanFactoryLocator locator = ContextSingletonBeanFactoryLocator.getInstance(selector);
            // The locator returns a handle to the bean factory named "imsClient" in that context;
            // reset() gives it back through release() or ComponentUtils.close().
            reference = locator.useBeanFactory("imsClient");
            // A component manager is installed only when ComponentUtils has no provider yet, so an
            // existing provider is left in place.
            if (ComponentUtils.getProvider() == null) {
                SpringComponentManagerImpl impl = new SpringComponentManagerImpl();
                impl.setBeanFactory(reference);
                // Boolean.getBoolean is true only when the system property equals "true", ignoring
                // case; then the manager registers itself and reset() must close it.
                if (Boolean.getBoolean("ims.client.component.utils.init")) {
                    impl.setRegister(true);
                    deregister = true;
                }
                try { 
                    impl.initialize();
                } catch (ComponentInitializationException e) {
                    // Initialization failures report the deepest cause in the chain, since no stop
                    // class is given here.
                    throw new SystemException("Spring component initialization failure\n\t" +
                            getRootCause(e, null), e);
                }
            }
        }
    }
    
    /**
     * Walks the cause chain down to the root cause, stopping early at the
     * first instance of the given class (if any).
     */
    private static Throwable getRootCause(Throwable e, Class<?> stop)
    {
        // Example: a SystemException caused by a BeanCreationException caused by a
        // CommunicationException caused by a SocketException yields the CommunicationException
        // when stop is CommunicationException.class, and the SocketException when stop is null; an
        // exception with no cause is returned as is.
        Throwable root = e;
        while ((root.getCause() != null) && 
               (stop == null || !(stop.isInstance(root)))) {
            root = root.getCause();
        }
        
        return root;
    }

    /**
     * Resets (eliminates) any cached CommandTargets, Connections and the
     * authenticated target factory, releasing the Spring bean factory.
     */
    public static final synchronized void reset()
    {
        if (reference != null) {
            // Closes the component utilities when this class registered the manager, and otherwise
            // releases the locator reference.
            if (deregister) {
                ComponentUtils.close();
            } else {
                reference.release();
            }
            reference = null;
        }
        // The caches are cleared even when no reference was held; Connection objects already
        // handed out keep their own sessions, and only later lookups get fresh ones.
        EJB_TARGETS.clear();
        CONNECTIONS.clear();
        authenticatedTargetFactory = null;
    }
    
    /**
     * Obtain the Connection for the named command target, cached by name.
     */
    public static synchronized Connection getConnection(final String target)
    {
        // One Connection per target name, shared by all callers until reset(), so sessions
        // registered through login under that name are visible to every caller.
        Connection connection = CONNECTIONS.get(target);
        if (connection == null) {
            connection = new ConnectionImpl(getTarget(target));
            CONNECTIONS.put(target, connection);
        }
        return connection;
    }
    
    /**
     * Obtain a Connection with the remote target described by the provided JNDI
     * Properties.
     */
    public static Connection getConnection (final Properties props)
    {
        try {
            // Not cached: each call builds a fresh remote target from the JNDI properties and a
            // new Connection, and wraps any failure in a SystemException.
            CommandTarget target = new EJBRemoteTarget(props).generateCacheableTarget();
            return new ConnectionImpl(target);
        } catch (Exception e) {
            throw new SystemException("Failed to construct CommandTarget", e);
        }
    }
    
    /**
     * Obtain a Connection based on the provided CommandTarget implementation.
     */
    public static Connection getConnection (final CommandTarget target)
    {
        // Also uncached; the given target is wrapped as it is.
        return new ConnectionImpl(target);
    }
    
    /**
     * Obtain the primary (default) Connection
     */
    public static Connection getConnection()
    {
        return getConnection(PRIMARY_TARGET);
    }
    
    /**
     * This and the following static helpers act on the primary target's cached Connection,
     * creating it on first use.
     */
    public static void setActiveUser(final String userGuid)
    {
        getConnection().setActiveUser(userGuid);
    }
    
    public static void setDefaultUser(final String userGuid)
    {
        getConnection().setDefaultUser(userGuid);
    }
    
    public static void setActiveSession(final ClientSession session)
    {
        getConnection().setActiveSession(session);
    }
    
    public static void setDefaultSession(final ClientSession session)
    {
        getConnection().setDefaultSession(session);
    }
    
    public static void executeCommand(final String userGuid, final TargetableCommand cmd) throws CommandException
    {
        getConnection().executeCommand(userGuid,cmd);
    }
    
    public static ClientSession connect(final String username, final String password) throws CommandException
    {
        return getConnection().connect(username, password);
    }
    
    public static ClientSession connect(final String username, final String password, final String activeDomain) throws CommandException
    {
        return getConnection().connect(username, password, activeDomain);
    }
    
    public static ClientSession connect(final String username, final String password, final String activeDomain, final String authenticationType) throws CommandException
    {
        return getConnection().connect(username, password, activeDomain, authenticationType);
    }
    
    public static String login(final String username, final String password) throws CommandException
    {
        return getConnection().login(username, password);
    }
    
    public static String login(final String username, final String password, final String activeDomain) throws CommandException
    {
        return getConnection().login(username, password, activeDomain);
    }
    
    public static String login(final String username, final String password, final String activeDomain, final String authenticationType) throws CommandException
    {
        return getConnection().login(username, password, activeDomain, authenticationType);
    }

    public static String login(final String username, final String password, final String activeDomain, final String authenticationType, final String identitySourceGuid) throws CommandException
    {
        return getConnection().login(username, password, activeDomain, authenticationType, identitySourceGuid);
    }

    public static ClientSession connect(final String username, final String password, final String activeDomain, final String authenticationType, final String identitySourceGuid) throws CommandException
    {
        return getConnection().connect(username, password, activeDomain, authenticationType, identitySourceGuid);
    }
    
    public static String getSessionId(final String userGuid)
    {
        return getConnection().getSessionId(userGuid);
    }
    
    public static void logout(final String userGuid) throws CommandException
    {
        getConnection().logout(userGuid);
    }
    
    /*
     * The Connection implementation which delegates to the wrapped CommandTarget
     * passed in at creation time and maintains a cache of GUIDs which are
     * used to revisit the same target by user.
     */
    private static class ConnectionImpl implements Connection
    {
        /**
         * The target used when no user GUID is given, and the delegate handed to the authenticated
         * target factory on every connect.
         */
        private final CommandTarget wrappedTarget;
        
        /**
         * ConcurrentHashMap rejects null keys, so a session whose getUserGuid() is null makes
         * registerLogin throw NullPointerException.
         */
        @SuppressWarnings("unchecked")
        private final Map<String, ClientSession> guidToSession = new ConcurrentHashMap<String, ClientSession> ();
        
        ConnectionImpl (final CommandTarget target)
        {
            this.wrappedTarget = target;
        }
        
        public CommandTarget getTarget()
        {
            return wrappedTarget;
        }

        public void setActiveUser(final String userGuid)
        {
            // The resolved target becomes the active command target in CommandTargetPolicy; a GUID
            // never registered through login raises a SystemException instead.
            CommandTarget target = getTargetForGuid(userGuid);
            CommandTargetPolicy.setActiveCommandTarget(target);
        }
        
        public void setDefaultUser(final String userGuid)
        {
            CommandTarget target = getTargetForGuid(userGuid);
            CommandTargetPolicy.setDefaultCommandTarget(target);
        }
        
        public void setActiveSession(final ClientSession session)
        {
            CommandTargetPolicy.setActiveCommandTarget(session);
        }
        
        public void setDefaultSession(final ClientSession session)
        {
            CommandTargetPolicy.setDefaultCommandTarget(session);
        }
        
        private CommandTarget getTargetForGuid(final String userGuid) throws SystemException
        {
            CommandTarget target;
            
            // A null GUID selects the plain wrapped target; any other GUID must have been
            // registered by login.
            if (userGuid == null) {
                target = wrappedTarget;
            } else {
                target = guidToSession.get(userGuid);
                if (target == null) {
                    throw new SystemException("No active user with the specified GUID");
                }
            }
            return target;
        }
        
        public void executeCommand(final String userGuid, final TargetableCommand cmd) throws CommandException
        {
            CommandTarget target = null;
            
            // Same resolution as getTargetForGuid but with its own error message; the command then
            // runs itself against the chosen target.
            if (userGuid != null) {
                target = guidToSession.get(userGuid);
                if (target == null) {
                    throw new SystemException("The GUID specified does not correspond to a logged on user session");
                }
            } else {
                target = wrappedTarget;
            }
            
            cmd.execute(target);
        }

        public ClientSession connect(final String username, final String password) throws CommandException
        {
            // The shorter overloads fill in a null domain, the fixed default authentication type
            // and a null identity source, all ending in the five-argument connect.
            return connect(username, password, null, "RSA_Password");
        }
        
        public ClientSession connect(final String username, final String password, final String activeDomain) throws CommandException
        {
        	return connect(username, password, activeDomain, "RSA_Password");
        }
        
        public ClientSession connect(final String username, final String password, final String activeDomain, final String authenticationType) throws CommandException
        {
            return connect(username, password, activeDomain, authenticationType, null);
        }

        public ClientSession connect(final String username, final String password, final String activeDomain, final String authenticationType, final String identitySourceGuid) throws CommandException
        {
            // Each call wraps the plain target in a new authenticated target, so every connect
            // creates an independent session.
            AuthenticatedTarget target = getAuthenticatedTargetInstance(wrappedTarget);
            target.login(username, password, activeDomain, authenticationType, identitySourceGuid);
            // A login that returns without throwing but leaves a null or empty session id is
            // treated as a failure.
            if (target.getSessionId() == null || target.getSessionId().equals("")) {
                throw new RuntimeException("No session created for " + username);
            }
            // The factory's result must also be a ClientSession or this cast throws
            // ClassCastException; connect alone does not register the session under its GUID.
            return (ClientSession)target;
        }

        public String login(final String username, final String password) throws CommandException
        {
            return login(username, password, null, "RSA_Password");
        }
        
        public String login(final String username, final String password, final String activeDomain) throws CommandException
        {
            return login(username, password, activeDomain, "RSA_Password");
        }
        
        public String login(final String username, final String password, final String activeDomain, final String authenticationType) throws CommandException
        {
            return login(username, password, activeDomain, authenticationType, null);
        }

        public String login(final String username, final String password, final String activeDomain, final String authenticationType, final String identitySourceGuid) throws CommandException
        {
            // Unlike connect, login stores the session under its user GUID and returns that GUID.
            // Later calls to executeCommand, setActiveUser, getSessionId and logout use it as the
            // key.
            ClientSession session = connect(username, password, activeDomain, authenticationType, identitySourceGuid);
            return registerLogin(session);
        }
            
        private String registerLogin(ClientSession session)
        {
            // A second login for the same user GUID replaces the earlier session in the map
            // without logging that session out.
            String guid = session.getUserGuid();
            guidToSession.put(guid, session);
            return guid;
        }
        
        public String getSessionId(final String userGuid)
        {
            // Null and unknown GUIDs both yield null rather than an exception.
            if (userGuid == null) return null;
            ClientSession session = guidToSession.get(userGuid);
            if (session != null) {
                return session.getSessionId();
            }
            
            return null;
        }

        public void logout(final String userGuid) throws CommandException
        {
            // Because the entry is removed before logout, a repeated logout for the same GUID
            // finds nothing and does nothing; a null GUID makes the ConcurrentHashMap throw
            // NullPointerException.
            ClientSession session = guidToSession.remove(userGuid);
            if (session != null) {
                session.logout();
            }
        }
        
        @Override
        public String toString()
        {
            return new StringBuilder().append("ConnectionImpl[target=").append(wrappedTarget.toString()).append("]").toString();
        }
    }
}
