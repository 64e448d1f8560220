package com.rsa.command;

import com.rsa.authn.AuthenticationCommandException;
import com.rsa.authn.LoginCommand;
import com.rsa.authn.LogoutCommand;
import com.rsa.authn.data.AbstractParameterDTO;
import com.rsa.authn.data.FieldParameterDTO;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentInitializationException;
import com.rsa.ims.components.ComponentManager;
import com.rsa.ims.components.spring.SimpleApplicationLoader;
import com.rsa.ims.components.spring.SpringComponentManagerImpl;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.session.SetSessionAttributeCommand;

import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivilegedExceptionAction;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.naming.CommunicationException;
import javax.security.auth.Subject;

/**
 * Provides connections to command targets.
 */
public final class ConnectionFactory {

    /**
     * The name of the default command target.
     */
    public static final String      PRIMARY_TARGET  = "CacheableCommandTargetBasicAuth";

    /**
     * The set of named command targets.
     */
    private static final Map<String, CommandTarget>               ejbTargets      = new HashMap<String,CommandTarget>();
    /**
     * Caches one Connection per name for the life of the class; a failed target lookup throws
     * before anything is stored.
     */
    private static final Map<String, Connection>                  connections     = new HashMap<String,Connection>();
    /**
     * Built once on first Spring lookup; if initialize() fails it stays null and the next call
     * tries again.
     */
    private static ComponentManager                 componentManager= null;

    /**
     * Returns the command target "CacheableCommandTargetBasicAuth".
     * 
     * @return  The command target.
     * @throws  SystemException if there is a problem looking it up.
     */
    public static CommandTarget getTarget() {
        return getTarget( PRIMARY_TARGET );
    }

    /**
     * Gets a named command target.  It is recommended to use named constants
     * for this value.
     * 
     * @param   name    The name of the command target to retrieve.
     * @return  The attached command target.
     * @throws  SystemException if there was a problem looking up the target.
     */
    public synchronized static CommandTarget getTarget( String name ) {
        // ejbTargets is never filled in this class, so in practice every name is resolved through
        // Spring.
        CommandTarget val = ejbTargets.get( name );
        if( val == null ) {
            val = getSpringBeanTarget( name );
        }
        return val;
    }
    
    /**
     * Consult an IOC registry for a CommandTarget instance.
     * 
     * @param   beanName    Name of the CommandTarget bean.
     * @return              The CommandTarget instance.
     * @throws  SystemException if there are problems.
     */
    private static CommandTarget getSpringBeanTarget( String beanName ) {
        if( componentManager == null ) {
            SimpleApplicationLoader     loader      = new SimpleApplicationLoader();
                                        loader.setUsingFilesystem( false );
                                        // Both context files are read from the classpath only; the
                                        // overrides file comes second so its bean definitions can
                                        // replace those of the first.
                                        loader.setPaths( new String[] {
                                                "classpath*:CommandClientAppContext.xml",
                                                "classpath*:CommandClientAppContextOverrides.xml"
                                                } );
            SpringComponentManagerImpl  cm          = new SpringComponentManagerImpl();
                                        cm.setBeanFactory( loader.useBeanFactory( null ) );
            try {
                                        cm.initialize();
            }
            catch( ComponentInitializationException e ){
                throw new SystemException( 
                        "Spring component initialization failure\n"
                        + "\t" + getRootCause( e, null ),
                        e );
            }
            componentManager = cm;
        }
        
        try {
            // Any failure, including a bean of the wrong type failing the cast, is wrapped with
            // the bean name and the nearest communication cause.
            return (CommandTarget) componentManager.getBean( beanName );
        }
        catch( Throwable e ){
            throw new SystemException( 
                    "Command target (" + beanName + ") initialization failure\n"
                    + "\t" + getRootCause( e, CommunicationException.class ),
                    e );
        }
    }

    // Walks the cause chain until an instance of causeClass or the last cause is reached.
    private static Throwable getRootCause( Throwable t, Class<?> causeClass ) {
        Throwable root = t;
        // With a null causeClass this walks to the last cause; otherwise it stops at the first
        // link that is an instance, e.g. a CommunicationException wrapped two levels deep.
        while( root.getCause() != null && ( causeClass == null || !causeClass.isInstance( root ) ) )
            root = root.getCause();
        return root;
    }

    /**
     * Gets the command target connection named by the given name.  It is
     * recommended to use named constants for this value.
     * 
     * @param   name    The name of the connection the user wants.
     * @return          The attached connection.
     * @throws  SystemException if there was a problem looking up the 
     *                          connection.
     */
    public synchronized static Connection getConnection( String name ) {
        Connection val = connections.get( name );
        if( val == null ) {
            // getTarget runs under the same class lock, so two threads asking for one name get the
            // same ConnectionImpl.
            val = new ConnectionImpl( getTarget( name ) );
            connections.put( name, val );
        }
        return val;
    }

    /**
     * Get a connection corresponding to the JNDI properties passed in.
     *
     * @param props a set of JNDI properties.
     * @return a connection corresponding to the properties passed in.
     */
    public static Connection getConnection(Properties props) {
        try {
            CommandTarget target = new EJBRemoteTarget(props);
            // A new EJBRemoteTarget is built per call and nothing is cached; any failure, checked
            // or not, becomes a SystemException.
            return new ConnectionImpl(target.generateCacheableTarget());
        } catch(Exception ex) {
            throw new SystemException("Failed to construct CommandTarget", ex);
        }
    }

    /**
     * Get a connection wrapping the given command target.
     *
     * @param target the command target to wrap.
     * @return a connection corresponding to the target passed in.
     */
    public static Connection getConnection(CommandTarget target) {
        // No caching and no null check; the target is wrapped as given.
        return new ConnectionImpl(target);
    }

    /**
     * Gets the default command target connection.
     * 
     * @return          The attached connection.
     * @throws  SystemException if there was a problem looking up the 
     *                          connection.
     * @see #getTarget()
     */
    public static Connection getConnection(){
        // All static convenience methods below go through this one shared default connection.
        return getConnection(PRIMARY_TARGET);
    }

    /**
     * Changes the active user to the specified user.
     * 
     * @param   userGuid    The user to activate if user was previously
     *                      logged on.  If the passed GUID is null, then
     *                      the thread activates the PRIMARY_TARGET.
     */
    public static void setActiveUser( String userGuid ) {
        getConnection().setActiveUser( userGuid );
    }

    /**
     * Sets the default command target for threads.
     * @param userGuid the GUID of the principal whose target to make default.
     */
    public static void setDefaultUser(String userGuid) {
        getConnection().setDefaultUser( userGuid );
    }

    /**
     * Executes a command against the system using the user specified.
     * 
     * @param   principalGuid   The guid of the user to use when executing the
     *                          command.
     * @param   command         The command to execute.
     * @throws  CommandException If there's a problem actually executing the 
     *                              command.
     * @throws  SystemException If there was an upstream failure in command
     *                              execution.
     */
    public static void executeCommand( String principalGuid, 
                                       TargetableCommand command )
                                            throws CommandException {
        getConnection().executeCommand( principalGuid, command );
    }

    /**
     * Connect to the system as the given user.
     * 
     * @param   principal   The name of the user to log on.
     * @param   password    The password supplied by the user.
     * @return              The logon as a permanent session.  
     * @throws  AuthenticationCommandException
     *                          If there was a problem actually logging on.
     * @throws  SystemException if there was an upstream failure in processing
     *                          the request.
     */
    public static ClientSession connect(String           principal,
                                 String           password)
                          throws CommandException {
        return getConnection().connect(principal, password);
    }

    /**
     * Connect to the system as the given user filtering the result with
     * a given realm.
     * 
     * @param   principal   The name of the user to log on.
     * @param   password    The password supplied by the user.
     * @param 	realm		Realm GUID with which to filter the connection.
     * @return              The logon as a permanent session.  
     * @throws  AuthenticationCommandException
     *                          If there was a problem actually logging on.
     * @throws  SystemException if there was an upstream failure in processing
     *                          the request.
     */
    public static ClientSession connect(String           principal,
                                 String           password,
                                 String 		  realm)
                          throws CommandException {
        return getConnection().connect(principal, password, realm);
    }

    /**
     * Connect to the system as the given user filtering the result with
     * a given realm.  Specifies the authentication method to use for the 
     * login.
     * 
     * @param   principal   The name of the user to log on.
     * @param   password    The password supplied by the user.
     * @param   realm       Realm GUID with which to filter the connection.
     * @param   authMethod  The method used to authenticate a user.
     * @return              The logon as a permanent session.  
     * @throws  AuthenticationCommandException
     *                          If there was a problem actually logging on.
     * @throws  SystemException if there was an upstream failure in processing
     *                          the request.
     */
    public static ClientSession connect(String           principal,
                                 String           password,
                                 String           realm,
                                 String           authMethod)
                          throws CommandException {
        return getConnection().connect(principal, password, realm, authMethod);
    }

    /**
     * Log the given user into the system.
     * 
     * @param   principal   The name of the user to log on.
     * @param   password    The password supplied by the user.
     * @return              The GUID of the logged on user.  
     * @throws  AuthenticationCommandException
     *                          If there was a problem actually logging on.
     * @throws  SystemException if there was an upstream failure in processing
     *                          the request.
     */
    public static String login(String           principal,
                                 String           password)
                          throws CommandException {
        return getConnection().login(principal, password);
    }

    /**
     * Log the given user into the system containing the GUID of the realm 
     * through which he would like to access the system.
     * 
     * @param   principal   The name of the user to log on.
     * @param   password    The password supplied by the user.
     * @param   realm       The realm in which to log the user on in UUID type
     *                      GUID format (see {@link com.rsa.common.GUID}).
     * @return              The GUID of the logged on user.  
     * @throws  AuthenticationCommandException
     *                          If there was a problem actually logging on.
     * @throws  SystemException if there was an upstream failure in processing
     *                          the request.
     * @see com.rsa.common.GUID
     */
    public static String login(String           principal,
                                 String           password,
                                 String           realm)
                          throws CommandException {
        return getConnection().login(principal, password, realm);
    }

    /**
     * Authenticate the given user and log him into the system containing the GUID of the realm 
     * through which he would like to access the system.
     * 
     * @param   principal   The name of the user to log on.
     * @param   password    The password supplied by the user.
     * @param   realm       The realm in which to log the user on in UUID type
     *                      GUID format (see {@link com.rsa.common.GUID}).
     * @param  authMethod   The method used for authentication. 
     * @return              The GUID of the logged on user.  
     * @throws  AuthenticationCommandException
     *                          If there was a problem actually logging on.
     * @throws  SystemException if there was an upstream failure in processing
     *                          the request.
     * @see com.rsa.common.GUID
     */
    public static String login(String           principal,
                                 String           password,
                                 String           realm,
                                 String           authMethod)
                          throws CommandException {
        return getConnection().login(principal, password, realm, authMethod);
    }

    /**
     * Retrieve the session ID associated with this GUID in the connection.
     *
     * @param   guid    The GUID of the user to inspect.
     * @return          The session Id or null if there is no session.
     */
    public static String getSessionId(String guid) {
        return getConnection().getSessionId(guid);
    }
    

    /**
     * Log the given user out of the system.
     *
     * @param guid the GUID of the user to log out.
     * @throws CommandException if there is a problem logging out the user.
     */
    public static void logout(String guid) throws CommandException{
        getConnection().logout(guid);
    }

    private static class AuthenticatedTarget implements CommandTarget,
    													ClientSession,
                                                        Serializable {
		private static final long serialVersionUID = 20071126L;
		/**
		 * Resolved once when the class loads; if the local host cannot be resolved, class
		 * initialization fails and no AuthenticatedTarget can be created.
		 */
		private static final InetAddress LOCAL_IP;
        static {
            try {
                LOCAL_IP = InetAddress.getLocalHost();
            }
            catch( UnknownHostException e ){
                throw new SystemException( 
                        "Unexpected unknown host exception", e );
            }
        }

        private CommandTarget delegate = null;
        
        private String sessionID = null;
        
        private String userGuid = null;
        
        /**
         * Starts anonymous so commands run before login, and after logout, carry no user identity.
         */
        private Subject subject = SecurityContext.getAnonymousSubject();

        AuthenticatedTarget( CommandTarget delegate ) {
            this.delegate = delegate;
        }

        public final String getSessionId(){
            return sessionID;
        }

        public final String getUserGuid(){
            return userGuid;
        }

        public TargetableCommand executeCommand( final TargetableCommand cmd ) 
                throws CommandException, SystemException {
            try {
                PrivilegedExceptionAction<TargetableCommand> action = 
                    new PrivilegedExceptionAction<TargetableCommand>() {
                    
                    public TargetableCommand run() throws Exception {
                        return delegate.executeCommand( cmd );
                    }
                };
                // Runs the delegate call under this session's subject, so server code can read the
                // logged-in principal from the security context.
                return (TargetableCommand)SecurityContext.doAs( subject, action );
            }
            catch( CommandException e ){
                throw e;
            }
            catch( SystemException e ){
                throw e;
            }
            catch( Exception e ){
                throw new SystemException( 
                        "Unexpected exception during command invocation", e );
            }
        }

        public final CommandTarget generateCacheableTarget()
                throws SystemException {
            // Replaces the delegate in place and returns this same object, so the session state is
            // kept while only the delegate changes.
            delegate = delegate.generateCacheableTarget();
            return this;
        }

		public final void login(String email, String password, String realm, String authMethod)
				throws CommandException {
			LoginCommand cmd = new LoginCommand(); 
            // The login command carries this host's address, resolved once for the class.
            cmd.setNetAddress( LOCAL_IP );
            cmd.setAuthenticationMethodId( authMethod );
            cmd.setParameters(new AbstractParameterDTO[] {
                new FieldParameterDTO( "AUTHENTICATIONSERVICE_PRINCIPALID", email ),
                new FieldParameterDTO( "PASSWORD_CREDENTIAL", password )
            } );
            cmd.execute( delegate );
            // State is set only after a successful authentication; on failure sessionID and
            // subject keep their earlier values.
            if( cmd.checkAuthenticatedState() ) {
                sessionID  = cmd.getSessionId();
                userGuid = cmd.getPrincipalGuid();
                try {
                    // The principal GUID must parse; an unknown type fails the login even though
                    // the server accepted it.
                    GUID guid = GUID.parse( userGuid );
                    subject = SecurityContext.getSubject(
                            new RSAPrincipal( email, guid, sessionID, LOCAL_IP ) );
                    
                }
                catch( GUID.UnknownGUIDTypeException e ){
                    throw new SystemException( "Unknown GUID type: " 
                            + cmd.getPrincipalGuid(), e );
                }
            }
            else {
                throw new AuthenticationCommandException( "Login failed!" );
            }

            // The realm is stored as a session attribute after login, so it is sent through this
            // target under the new subject.
            if(null != realm) {
                // the user is constraining the realm that they will use for this particular command target
                // so set the state in IMS.
                SetSessionAttributeCommand sessionRealmCmd = 
                    new SetSessionAttributeCommand(null, "urn:ims:console:principal:realm", realm);
                sessionRealmCmd.execute(this);
            }

        }

        public final void logout() 
                throws CommandException {

            Subject anonSubject = SecurityContext.getAnonymousSubject();
            // Skips the server call when no one is logged in, so a second logout is a no-op.
            if( !subject.equals( anonSubject ) ) {
                LogoutCommand logout = new LogoutCommand();
                logout.setSessionId(sessionID);
                logout.execute(this);
                // userGuid is not cleared, so getUserGuid() still returns the last user after
                // logout.
                subject   = anonSubject;
                sessionID = null;
            }
        }
    }

    /**
     * A Connection implementation designed to wrap command targets.
     */
    private static class ConnectionImpl implements Connection {

        /**
         * Shared by all connections; setActiveUser on any connection changes the one thread-scoped
         * target.
         */
        private static final ThreadLocalTarget DEFAULT_TARGET = new ThreadLocalTarget();

        private final CommandTarget ejbTarget;

        /**
         * Sessions are per thread: a GUID logged in on one thread is unknown on another and must
         * be logged in there again.
         */
        private final ThreadLocal<Map<String, ClientSession>>
                guidToSession = new ThreadLocal<Map<String, ClientSession>>() {
                    @Override
                    protected synchronized Map<String, ClientSession> initialValue() {
                        return new HashMap<String, ClientSession>();
                    }
            };

        ConnectionImpl( CommandTarget ejbTarget ) {
            this.ejbTarget = ejbTarget;
        }

        public CommandTarget getTarget(){
            return ejbTarget;
        }

        public void setActiveUser( String userGuid ) {
            CommandTarget ct = getTargetForGuid( userGuid );
            DEFAULT_TARGET.setActiveTarget(ct);
        }

        public void setDefaultUser(final String userGuid) {
        	// Sets a static default for threads that have not yet read their active target;
        	// threads that already have one keep it.
        	ThreadLocalTarget.setDefaultTarget(getTargetForGuid(userGuid));
        }

        private CommandTarget getTargetForGuid(final String userGuid) throws SystemException {
            CommandTarget ct = null;
            if (userGuid == null) {
            	ct = ejbTarget;
            } else {
                // Unknown GUIDs fail instead of falling back, so a command is never run silently
                // as another user.
                ct = guidToSession.get().get(userGuid);
                if (ct == null) {
                    throw new SystemException("No active user with the specified GUID");
                }
            }
            return ct;
        }

        public void executeCommand( 
                String userGuid,
                TargetableCommand command ) 
                throws CommandException {
            CommandTarget cmdTarget = null; 

            if( userGuid != null ) {
                cmdTarget = guidToSession.get().get(userGuid);
                if( cmdTarget == null ){
                    throw new SystemException( 
                            "The GUID specified does not correspond to a logged on user session");
                }
            }
            else {
                cmdTarget = ejbTarget;
            }
            // A null GUID runs the command on the connection's base target, without any session.
            command.execute( cmdTarget );
        }

        public ClientSession connect( String principal, String password) 
                throws CommandException {
            return connect(principal, password, null, "RSA_Password");
        }

        public ClientSession connect( String principal, String password, String realm) 
                throws CommandException {
            return connect(principal, password, realm, "RSA_Password");
        }

        public ClientSession connect( String principal, String password, String realm, String authMethod) 
                throws CommandException {
            AuthenticatedTarget authTarget = new AuthenticatedTarget( ejbTarget );
            authTarget.login( principal, password, realm, authMethod );
            // A login that reports success but returns no session ID is treated as a failure.
            if( authTarget.getSessionId() == null || authTarget.getSessionId().equals("") ) 
                throw new RuntimeException( "No session created for " + principal);
            return authTarget;
        }

        public String login( String principal, String password )
                throws CommandException {
			return login(principal, password, null, "RSA_Password");
        }

        public String login( String principal, String password, String realm )
                throws CommandException {
			return login(principal, password, realm, "RSA_Password");
        }

        public String login( String principal, String password, String realm, String authMethod )
                throws CommandException {
			ClientSession client = connect(principal, password, realm, authMethod);
			String guid = client.getUserGuid();
            // Registers the session for this thread only; logging in again as the same GUID
            // replaces the earlier entry without logging it out.
            guidToSession.get().put(guid , client);
            // make the new session the thread's active user
            setActiveUser(guid);
            return guid;
        }
        
        public String getSessionId( String guid ) { 
            ClientSession target = guidToSession.get().get( guid );
            if( target != null ) {
                return target.getSessionId();
            }
            return null;
        }

        public void logout( String guid ) throws CommandException{
            // Removed before logout is called, so the entry is gone even if the server logout
            // throws.
            ClientSession client = guidToSession.get().remove( guid );
            if( client != null ) {
            	client.logout();
            }
        }

        public String toString() {
            return "ConnectionImpl[target=" + ejbTarget.toString() + "]";
        }
    }

    private static class ThreadLocalTarget implements ClientSession {

        /**
         * Static and unsynchronized; it only takes effect for threads whose activeTarget is first
         * read after it is set.
         */
        private static CommandTarget defaultTarget = null;

        private static ThreadLocal<CommandTarget> activeTarget = new ThreadLocal<CommandTarget>() {
            @Override
            protected synchronized CommandTarget initialValue() {
                if( defaultTarget != null )
                    return defaultTarget;
                // With no default set, each thread starts on the primary named target, which may
                // trigger the Spring lookup.
                return ConnectionFactory.getTarget(PRIMARY_TARGET);
            }
        };

        ThreadLocalTarget(){
        }

        public static void setDefaultTarget(CommandTarget defTarget) {
        	defaultTarget = defTarget;
        }

        public void setActiveTarget(CommandTarget target) {
        	activeTarget.set(target);
            // Makes this thread-dispatching object the policy's default target, so any command not
            // mapped to a group runs as the thread's active user.
            CommandTargetPolicy.setDefaultCommandTarget(this);
        }

        public TargetableCommand executeCommand( TargetableCommand cmd ) 
                throws CommandException, SystemException {
            return activeTarget.get().executeCommand(cmd);
        }

        public CommandTarget generateCacheableTarget() 
                throws SystemException {
            return activeTarget.get().generateCacheableTarget();
        }

        public String getSessionId() {
            String ret = null;
            // The active target may be a plain CommandTarget, in which case there is no session
            // and null is returned.
            if (activeTarget.get() instanceof ClientSession) 
                ret = ((ClientSession)activeTarget.get()).getSessionId();
            return ret;
        }

        public String getUserGuid(){
            String ret = null;
            if (activeTarget.get() instanceof ClientSession) 
                ret = ((ClientSession)activeTarget.get()).getUserGuid();
            return ret;
        }

        public void logout() throws CommandException {
            if (activeTarget.get() instanceof ClientSession) 
                ((ClientSession)activeTarget.get()).logout();
        }
    }
    
}
