package com.rsa.ims.session.impl;

import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DateSearchType;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.StringSearchType;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.cache.IMSCacheEntryNeedsRefreshException;
import com.rsa.ims.cache.IMSCacheInternal;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.cache.SynchAware;
import com.rsa.ims.cache.impl.IMSCacheManagerImpl;
import com.rsa.ims.common.Base64;
import com.rsa.ims.common.MapThreadLocal;
import com.rsa.ims.common.UniqueIDGenerator;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.AuthnActionKey;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.AuthenticationInfoFactory;
import com.rsa.ims.security.crypto.CryptoException;
import com.rsa.ims.security.crypto.HMACKey;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.utils.KeyManagerUtils;
import com.rsa.ims.security.utils.KeyUtils;
import com.rsa.ims.session.ConcurrentSessionException;
import com.rsa.ims.session.CredentialAlreadyInUseException;
import com.rsa.ims.session.InvalidCredentialException;
import com.rsa.ims.session.InvalidSessionException;
import com.rsa.ims.session.NoCredentialsException;
import com.rsa.ims.session.ReplicationListener;
import com.rsa.ims.session.ResourceClassConfig;
import com.rsa.ims.session.Session;
import com.rsa.ims.session.SessionAccessEvent;
import com.rsa.ims.session.SessionAccessListener;
import com.rsa.ims.session.SessionAttributeListener;
import com.rsa.ims.session.SessionAuthenticationEvent;
import com.rsa.ims.session.SessionAuthenticationListener;
import com.rsa.ims.session.SessionBindingEvent;
import com.rsa.ims.session.SessionClientBindingEvent;
import com.rsa.ims.session.SessionClientBindingListener;
import com.rsa.ims.session.SessionConfig;
import com.rsa.ims.session.SessionEvent;
import com.rsa.ims.session.SessionListener;
import com.rsa.ims.session.SessionManager;
import com.rsa.ims.session.impl.search.AttributeComparison;
import com.rsa.ims.session.impl.search.AttributeContains;
import com.rsa.ims.session.impl.search.AttributeDoesNotContain;
import com.rsa.ims.session.impl.search.AttributeEndsWith;
import com.rsa.ims.session.impl.search.AttributeEquals;
import com.rsa.ims.session.impl.search.AttributeStartsWith;
import com.rsa.ims.session.impl.search.ClientIPContains;
import com.rsa.ims.session.impl.search.ClientIPDoesNotContain;
import com.rsa.ims.session.impl.search.ClientIPEndsWith;
import com.rsa.ims.session.impl.search.ClientIPEquals;
import com.rsa.ims.session.impl.search.ClientIPStartsWith;
import com.rsa.ims.session.impl.search.Comparison;
import com.rsa.ims.session.impl.search.CreationTimeAfter;
import com.rsa.ims.session.impl.search.CreationTimeBefore;
import com.rsa.ims.session.impl.search.CreationTimeEquals;
import com.rsa.ims.session.impl.search.LastAccessTimeAfter;
import com.rsa.ims.session.impl.search.LastAccessTimeBefore;
import com.rsa.ims.session.impl.search.LastAccessTimeEquals;
import com.rsa.ims.session.impl.search.NameAuthenticated;
import com.rsa.ims.session.impl.search.NameContains;
import com.rsa.ims.session.impl.search.NameDoesNotContain;
import com.rsa.ims.session.impl.search.NameEndsWith;
import com.rsa.ims.session.impl.search.NameEquals;
import com.rsa.ims.session.impl.search.NameNotAuthenticated;
import com.rsa.ims.session.impl.search.NameStartsWith;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.UnknownHostException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EventListener;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.security.auth.Subject;

import org.springframework.beans.factory.BeanNameAware;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * <p>
 * SessionManager. SessionManagerImpl support plugging in an event replicator.
 * This interface is used to propagate session events to other instances of the
 * SessionManager or session container.
 * </p>
 * 
 * @see SessionManager
 */
public class SessionManagerImpl implements SessionManager,
								   InitializingBean,
								   DisposableBean,
								   TimerEventListener,
								   ApplicationListener,
								   BeanNameAware {
	private static final AuditLog AUDIT =
			AuditLogFactory.getLog(SessionManagerImpl.class);

	private static final TraceLog TRACE = 
		TraceLog.getTraceLogger(SessionManagerImpl.class);
	
	private static final long MILLISECONDS_IN_A_SECOND = 1000L;
	private static final int DEFAULT_CHECK_INTERVAL = 60;
	/**
	 * This is the name under which start() fetches the session ID HMAC key from the key manager.
	 */
	private static final String KEY_BIND_NAME = "ims:session:id:hmac:key";


	private final Set<String> serverOnlyAttributes = new HashSet<String>();
	private final ArrayList<SessionListener> sessionListeners =
		new ArrayList<SessionListener>();
	private final ArrayList<SessionAttributeListener> sessionAttributeListeners =
		new ArrayList<SessionAttributeListener>();
	private final ArrayList<SessionAccessListener> sessionAccessListeners =
		new ArrayList<SessionAccessListener>();
	private final ArrayList<SessionAuthenticationListener> sessionAuthenticationListeners =
		new ArrayList<SessionAuthenticationListener>();
	private final ArrayList<SessionClientBindingListener> sessionClientBindingListeners =
		new ArrayList<SessionClientBindingListener>();

	/**
	 * Holds sessions that have groups. See add() for how a session moves between caches.
	 */
	private IMSCacheManager sessionCache = null;
	/**
	 * Holds sessions without groups. An ID is kept in at most one of the two caches.
	 */
	private IMSCacheManager inProgress = null;
	private AuthenticationInfoFactory authenticationInfoFactory = null;
	private PrincipalAdministration principalAdministration = null;
	private Authorization authorization = null;

	/**
	 * Guards config, resourceClasses, defaultResourceClass and resourceClassesByGuid, which are
	 * replaced together on reload.
	 */
	private final ReentrantReadWriteLock configLock = new ReentrantReadWriteLock();

	private SessionConfig config = null;
	private ResourceClassConfig[] resourceClasses = null;
	private ResourceClassConfig defaultResourceClass = null;
	private Map<String, ResourceClassConfig> resourceClassesByGuid = null;

	private PrivilegedExceptionAction<SessionConfig> loadConfigAction = null;
	private PrivilegedExceptionAction<ResourceClassConfig[]> loadSessionLifetimeConfigAction = null;

	private TimerService timerService = null;

	private TimerInfo timerInfo = null;
	/**
	 * Seconds between expiry checks. The timer interval is this value times 1000.
	 */
	private int checkInterval = DEFAULT_CHECK_INTERVAL;
	/**
	 * Backing maps of the two caches. They are set in start() and are null before it.
	 */
	private AbstractSessionCache sessionMap = null;
	private AbstractSessionCache inProgressMap = null;
	private ReplicationListener replicator = null;
	/**
	 * -1 means unlimited; any other value is applied as the capacity of both caches.
	 */
	private int maxActiveSessions = -1;
	/**
	 * Volatile so that a start or stop on one thread is seen by the others.
	 */
	private volatile boolean started = false;
	private KeyManager keyManager = null;
	/**
	 * Null until start() loads the key. addHmacToId depends on it.
	 */
	private HMACThreadLocal hmacKey = null;
	private boolean resolvePrincipal = false;

    private String name;


    /**
     * Get the bean name.
     *
     * @see org.springframework.beans.factory.BeanNameAware
     * @return The name of the bean in the spring xml configuration file.
     */
     public String getBeanName() {
     	return name;
     }

     public void setBeanName(String name) {
     	this.name = name; 
     }


	/**
	  * Get the number of elapsed seconds between session activity checks.
	  * @return The check interval in elapsed seconds.
	  */
	 public int getCheckInterval() {
		 return checkInterval;
	 }

	/**
	 * Sets the number of elapsed seconds between session activity checks.
	 *
	 * @param checkInterval The desired check interval in elapsed seconds for
	 * the check of session activity.
	 */
	public void setCheckInterval(int checkInterval) {
		this.checkInterval = checkInterval;

		// The new interval is always stored. A timer is rescheduled only once one exists, which
		// happens after IMSApplicationInitializedEvent; before that, the handler for that event
		// reads the stored value. The old timer is removed before the new one is added, so only
		// one check schedule runs. For example, 30 seconds gives 30000 ms, and the first run is
		// one interval from now.
		if (timerService != null && timerInfo != null) {
            try{
                // Multiplying by the long constant widens the int, so a large interval in seconds
                // does not overflow int arithmetic.
                final long interval = this.checkInterval * MILLISECONDS_IN_A_SECOND;
                timerService.removeTimer(timerInfo);
                timerInfo = timerService.addTimer( this, null, new Date( System.currentTimeMillis()+interval), interval);
            }
            catch( TimerServiceException tse) {
                TRACE.log(Level.WARN, "Failed  to initialize timer service");
            }
		}
	}

	/**
	 * Get the max allowable sessions the manager can have active.
	 * @return Maximum number of sessions.
	 */
	 public int getMaxActiveSessions() {
	 	return maxActiveSessions;
	 }

	/**
	 * Set the maximum active session limit. Defaults to -1 meaning unlimited.
	 * @param newMaxActive Maximum active session limit.
	 */
	public void setMaxActiveSessions(int newMaxActive) {
		// Once started, the caches can be resized but cannot move from unlimited (-1) to a limit.
		// Before start only the field changes, and start() applies it. Called from reloadConfig
		// while the config write lock is held.
		if (sessionCache != null && started) {
			if (maxActiveSessions == -1) {
				throw new IllegalStateException(
						"Cannot change from unlimited number sessions to limited number.");
			}

			sessionCache.setCacheCapacity(newMaxActive);
			inProgress.setCacheCapacity(newMaxActive);
		}
		maxActiveSessions = newMaxActive;
	}

	/**
	 * Indicates behavior on subsequent logins when single user session control
	 * is enabled.
	 * 
	 * @return Current behavior setting for single user session control.
	 */
	public int getSingleUserSessionControl() {
		// getConfig returns null until start() has loaded config, so this needs a started manager.
		return getConfig().getSingleUserSessionControl();
	}

	/**
	 * Get the maximum number of concurrent sessions a user is allowed to have active.
	 * @return The maximum number of concurrent sessions for a user.
	 */
	public int getConcurrentUserSessionLimit() {
		// Like getSingleUserSessionControl, this needs config loaded by start().
		return getConfig().getConcurrentUserSessionLimit();
	}

	/**
	 * Get the maximum time in seconds that an active session can live since
	 * its creation.
	 * 
	 * @return Maximum time that an invalidation occurs.
	 */
	public int getMaxTimeToLive() {
		// defaultResourceClass is set by reloadResourceClassConfig during start() and is null
		// before that.
		return defaultResourceClass.getMaxSessionTimeToLive();
	}

	/**
	 * Get the maximum elapsed time in seconds between subsequent requests.
	 * After the maximum time an invalidation occurs.
	 * 
	 * @return Max elapsed session inactivity.
	 */
	public int getMaxInactiveInterval() {
		// Same precondition as getMaxTimeToLive: start() must have loaded the resource classes.
		return defaultResourceClass.getMaxSessionInactivity();
	}

	/**
	 * Get the maximum time in seconds that an active session can live since
	 * its creation.
	 * 
	 * @param guid resource class to query for.
	 * @return Maximum time that an invalidation occurs.
	 */
	public int getMaxResourceTimeToLive(String guid) {
		ResourceClassConfig resourceClass =
				getResourceClassByGuid(guid);

		// A null or unknown GUID falls back to the default resource class. The
		// ALWAYS_USE_DEFAULT_LIFETIME GUID reaches the default through the map itself.
		if (resourceClass == null) {
			return getMaxTimeToLive();
		}

		return resourceClass.getMaxSessionTimeToLive();
	}

	/**
	 * Get the maximum elapsed time in seconds between subsequent requests.
	 * After the maximum time an invalidation occurs.
	 * 
	 * @param guid resource class to query for.
	 * @return Max elapsed session inactivity.
	 */
	public int getMaxResourceInactiveInterval(String guid) {
		ResourceClassConfig resourceClass =
				getResourceClassByGuid(guid);

		if (resourceClass == null) {
			return getMaxInactiveInterval();
		}

		return resourceClass.getMaxSessionInactivity();
	}

	/**
	 * Setter for session cache.
	 * 
	 * @param sessionCache IMSCache to be injected.
	 */
	public void setSessionCache(IMSCacheManager sessionCache) {
		this.sessionCache = sessionCache;
	}

	/**
	 * Setter for in progress session cache.
	 * 
	 * @param inProgress IMSCache to be injected.
	 */
	public void setInProgressCache(IMSCacheManager inProgress) {
		this.inProgress = inProgress;
	}

	/**
	 * Sets the authenticator authentication info factory service.
	 * 
	 * @param authenticationInfoFactory Authentication Info Factory service for
	 * looking up authentication tokens for a principal.
	 */
	public void setAuthenticationInfoFactory(AuthenticationInfoFactory authenticationInfoFactory) {
		this.authenticationInfoFactory = authenticationInfoFactory;
	}


	/**
	 * Setter for Identity Administration interface. The injected identity
	 * administration must NOT require sessions to operate.
	 * 
	 * @param principalAdministration Identity Administration to use for
	 * checking access.
	 */
	public void setPrincipalAdministration(PrincipalAdministration principalAdministration) {
		this.principalAdministration = principalAdministration;
	}

	/**
	 * Setter for Authorization interface. The injected authorization must
	 * NOT require sessions to operate.
	 * 
	 * @param authorization Authorization to use for checking access.
	 */
	public void setAuthorization(Authorization authorization) {
		this.authorization = authorization;
	}

	/**
	 * Set the ConfigurationService
	 */
	public void setConfigurationService(final ConfigurationService configurationService) {
		// The home instance ID is read once, when the service is injected, not on every load. Both
		// actions are run through SecurityContext.doAsSystem by the reload methods.
		loadConfigAction =
				new PrivilegedExceptionAction<SessionConfig>() {
			private final ConfigBuilder builder =
					new ConfigBuilder(configurationService.getHomeInstanceID().getId());

			public SessionConfig run() throws Exception {
				return (SessionConfig) configurationService.getConfiguration(this.builder);
			}
		};

		loadSessionLifetimeConfigAction =
				new PrivilegedExceptionAction<ResourceClassConfig[]>() {
			private final SessionLifetimeConfigBuilder builder =
					new SessionLifetimeConfigBuilder();

			public ResourceClassConfig[] run() throws Exception {
				return (ResourceClassConfig[]) configurationService
						.getConfiguration(this.builder);
			}
		};
	}

	/**
	 * Sets the TimerService for this instance.
	 * 
	 * @param timerService the TimerService
	 */
	public void setTimerService(TimerService timerService) {
		this.timerService = timerService;
	}

	/**
	 * Setter for replication interface. The injected replication
	 * interface may be null. A null replication interface turns off
	 * session replication.
	 * 
	 * @param replicator Replication Interface to use.
	 */
	public void setReplicator(ReplicationListener replicator) {
		this.replicator = replicator;
		// The replicator is also registered for every session listener type it implements. A null
		// replicator matches none, so no listener is added.
		addEventListenerInternal(this.replicator);
	}

	/**
	 * Set the key manager to use for looking up keys
	 */
	public final void setKeyManager(KeyManager keyManager) {
		this.keyManager = keyManager;
	}

	/**
	 * Sets whether the SessionManagerImpl should resolve Principal
	 * information for the secondary sec domain when processing session
	 * events.
	 */
	public void setResolvePrincipal(boolean resolvePrincipal) {
		this.resolvePrincipal = resolvePrincipal;
	}

	/**
	 * Create a new empty Session and associate it with this session manager.
	 * 
	 * @return Newly generated Session that is registered with the session
	 * manager.
	 */
	public Session createSession() {
		return createSession(null, false, false, null);
	}

	/**
	 * Create a new transient Session and associate it with this
	 * session manager.
	 * 
	 * @return Newly generated transient Session that is registered
	 * with the session manager.
	 */
	public Session createTransientSession() {
		return createSession(null, true, false, null);
	}

	/**
	 * Create a new Session and associate it with this session manager.
	 * 
	 * @param id Identifier for the session.
	 * @param transientSession true if the session is transient
	 * @param impersonated true if the session is impersonated
	 * @return Newly generated Session that is registered with the session manager.
	 */
	public Session createSession(String id, boolean transientSession, boolean impersonated, String serverAddress) {
		SessionImpl newSession = new SessionImpl(this, transientSession, impersonated);

		// Only generated IDs are sealed with the HMAC suffix. A caller-supplied ID is stored
		// exactly as given.
		if (id == null) {
			id = addHmacToId(UniqueIDGenerator.generate());
		}

		newSession.setId(id, serverAddress);

		/*
		 * If spring transaction synchronization is active, the new session
		 * must be bound to that synchronization.
		 */
		if (TransactionSynchronizationManager.isSynchronizationActive() ) {
			// The session is bound to the one synchronization this manager registers per
			// transaction.
			getTransactionSynchronization().bindSession( newSession );
		}

		return newSession;
	}


	/**
	 * Seals a generated session ID as "<id>-<12 chars>". The suffix is characters 3 to 14 of the
	 * Base64 form of the HMAC of the ID's US-ASCII bytes. The digest's Base64 text must be at
	 * least 15 characters long, or substring throws. hmacKey is set only in start(), so this must
	 * not run before the bean has started.
	 */
	private String addHmacToId(final String id) {
		try {
			final HMACKey hmac = hmacKey.get();
			final byte[] digested = hmac.digest(id.getBytes("US-ASCII"));
			
			// Append 12 characters taken from the middle of the base64 encoded HMAC.
			return id + '-' + Base64.encode(digested).substring(3, 15);
		} catch(final CryptoException ce) {
			throw new SystemException("Failed to create HMAC for session ID.", ce);
		} catch(final UnsupportedEncodingException uee) {
			throw new SystemException("US-ASCII encoding must be supported.", uee);
		}
	}

	/**
	 * Retrieve the Session associated with the specified identifier from the
	 * manager. Returns null if no such session exists.
	 * 
	 * @param id Session identifier used for the look up.
	 * @return Session associated with the identifier or null if none.
	 */
	public Session findSession(String id) {
		if (id == null) {
			return null;
		}

		SessionImpl session = null;

		// Look to be sure we don't miss sessions in cache.
		try {
			sessionMap.blockAccess();
			session = (SessionImpl) sessionCache.get(id);
		} catch (IMSCacheEntryNeedsRefreshException exception) {
			// No data, cancel the pending update
			sessionCache.cancelUpdate(id);
		} finally {
			sessionMap.unblockAccess();
		}

		// A miss in sessionCache is retried in inProgress, because a session lives in only one of
		// them.
		if (session == null) {
			// look to be sure we don't miss in progress sessions.
			try {
				inProgressMap.blockAccess();
				session = (SessionImpl) inProgress.get(id);
			} catch (IMSCacheEntryNeedsRefreshException exception) {
				// No data, cancel the pending update
				inProgress.cancelUpdate(id);
			} finally {
				inProgressMap.unblockAccess();
			}
		}
		
		// Sessions found by lookup are bound to an active transaction too, not only newly created
		// ones.
		if ((session != null) && TransactionSynchronizationManager.isSynchronizationActive() ) {
			getTransactionSynchronization().bindSession( session );
		}
		
		return session;
	}

	/**
	 * Retrieve the Session associated with the specified identifier from the
	 * manager. Returns null if no such session exists. Obtains a write lock.
	 * 
	 * @param id Session identifier used for the look up.
	 * @return Session associated with the identifier or null if none.
	 */
	public Session findSessionWithAccess(String id) {
		if (id == null) {
			return null;
		}

		try {
			return (Session) sessionCache.get(id);
		} catch (IMSCacheEntryNeedsRefreshException exception) {
		}
        // cancel the pending update for this key
        sessionCache.cancelUpdate(id);

		try {
			return (Session) inProgress.get(id);
		} catch (IMSCacheEntryNeedsRefreshException exception) {
		}
        // cancel the pending update for this key
        inProgress.cancelUpdate(id);

		return null;
	}

	/**
	 * Retrieve the Session associated with the specified identifier from the
	 * manager. Returns null if the no such session exists or it is inactive.
	 * 
	 * @param id Session identifier used for the look up.
	 * @param accessInfo The client access information (such as hostname or ip
	 * address) for the access. Optional
	 * @return Session associated with the identifier or null if none.
	 */
	public Session findSession(String id, String accessInfo) {
		SessionImpl session = (SessionImpl) findSession(id);

		if (session != null && session.isValid()) {
			// One timestamp serves both the inactivity test and the recorded access time, so the
			// two agree exactly.
			long lastAccess = System.currentTimeMillis();

			// An inactive session yields null without waiting for the timer to expire it.
			// Otherwise the cache entry is touched again before the access time is updated.
			if (session.isInactive(accessInfo, lastAccess)) {
				// No need to wait, expired
				return null;
			} else {
				// Ensure we have a write lock on the cache
				findSessionWithAccess(id);

				session.setLastAccessedTime(accessInfo, lastAccess);
			}
		}

		return session;
	}

	/**
	 * Gets the GUID of the ResourceClass which indicates
	 * the timeout duration for the SMC API calls
	 * @return The GUID
	 */
	public String getCommandAPITimeoutRef() {
	    // This is never null once reloadConfig has run, because a missing or unknown reference is
	    // replaced with the default resource class GUID.
	    return getConfig().getCommandApiTimeoutRef().getId();
	}

	/**
	 * Get a set of Sessions associated to a given username. The result
	 * Set will never be a null pointer some of methods return a static
	 * empty Set that should not be modified.
	 * 
	 * This method will be quite expensive as it does a full scan of the
	 * sessionMap.
	 * 
	 * @param userName Name of the principal associated to this session. A null
	 * name returns an empty Set.
	 * @return Set List of sessions.
	 */
	public Set findSessionByUser(String userName) {
		// A null user name returns the shared immutable empty set. Otherwise the result is a new
		// set built by scanning every authenticated session. Sessions whose principal cannot be
		// read are skipped.
		if (userName == null) {
			return Collections.EMPTY_SET;
		}

		HashSet set = new HashSet();

		//---------------------------
		// WARNING, this can be very expensive
		// as it scans every active session.
		// ---------------------------
		Iterator iter = sessionMap.getSessions().iterator();

		while (iter.hasNext()) {
			SessionImpl s = (SessionImpl) iter.next();
			try {
				RSAPrincipal p = s.getPrincipal();
				// Names are compared with String.equals, so the match is exact and case-sensitive.
				// Only sessionCache's map is scanned, not inProgress.
				if (p != null && userName.equals(p.getName())) {
					set.add(s);
				}
			} catch (Throwable t) {}
		}

		return set;
	}

	/**
	 * Get a set of Sessions associated to a given username. The result
	 * Set will never be a null pointer some of methods return a static
	 * empty Set that should not be modified.
	 * 
	 * @param principal Principal associated to this session. A null
	 * name returns an empty Set.
	 * @return Set List of sessions.
	 */
	public Set findSessionByUser(RSAPrincipal principal) {
		// Looks up sessions by the principal GUID's cache group rather than by scanning. A missing
		// group or refresh-needed miss gives the shared immutable empty set.
		Set set = Collections.EMPTY_SET;

		if (principal != null) {
			try {
				sessionMap.blockAccess();
				// Sessions are grouped in sessionCache, and this reads the group named by the GUID
				// id. Sessions in inProgress are stored with no groups, so they are never returned
				// here.
				set = sessionCache.getGroup(principal.getGuid().getId());
				if (set == null)
					set = Collections.EMPTY_SET;
			} catch (IMSCacheEntryNeedsRefreshException exception) {
				// No data
				set = Collections.EMPTY_SET;
			} finally {
				sessionMap.unblockAccess();
			}
		}

		return set;
	}

	/**
	 * Create an impersonation session. An impersonation session represents a
	 * session that is bound to a user but does not have and cannot be
	 * authenticated itself.
	 * 
	 * @param samlResponse SAML response security token representing a statement
	 * by the issuer that a subject has been previously authenticated.
	 * @param target The target resource of the impersonation request.
	 * @return Session object for interacting with the newly minted session.
	 * @throws InvalidCredentialException Authentication information is invalid
	 * or it is malformed.
	 */
	public Session createImpersonationSession(String samlResponse,
											  String target)
	throws InvalidCredentialException,
		   InsufficientPrivilegeException,
		   InvalidArgumentException,
		   GUID.UnknownGUIDTypeException,
		   CredentialAlreadyInUseException {

		// The session ID is created first because the SAML response is validated against it.
		// Lookup and encoding failures all surface as InvalidCredentialException. A
		// concurrent-session refusal is ignored, leaving the session created.
		Session session;

		try {
			session = createSession(null, false, true, null);

			RSAPrincipal p =
					authenticationInfoFactory.fromSAMLResponse(samlResponse,
															   session.getId(),
															   target);
			try {
				session.setPrincipal(p, true);
			} catch (ConcurrentSessionException e) {
			}
		} catch (DataNotFoundException nfe) {
			throw new InvalidCredentialException();
		}
		catch (UnknownHostException uhe) {
			throw new InvalidCredentialException();
		}
		catch (UnsupportedEncodingException uee) {
			throw new InvalidCredentialException();
		}

		return session;
	}

	/**
	 * Creates an impersonation token which represents a subject, used by the
	 * impersonation operation.
	 * 
	 * @param sessionId The sessionId of the user, or null for implicit user.
	 * @param maxOfflineDuration Desired maximum amount of time, in milliseconds,
	 * that the user wants to be valid proceeding the issuance of the SAML
	 * response.
	 * @param target Indication of the target resource the bearer should have
	 * access to.
	 * @return An XML SAMLResponse fragment.
	 * @throws NoCredentialsException No authenticated user or the token could
	 * not be created.
	 */
	public String getImpersonationToken(String sessionId,
										long maxOfflineDuration,
										String target) throws InvalidSessionException, NoCredentialsException, InsufficientPrivilegeException, InvalidArgumentException {
		RSAPrincipal p = null;

		if (sessionId != null) {
			Session session = findSession(sessionId);

			if (session == null) {
				throw new InvalidSessionException();
			}

			p = session.getPrincipal();
		} else {
			// With no session ID, the caller's own principal from the security context is used.
			p = (RSAPrincipal) SecurityContext.getCurrentPrincipal();
		}

		// A principal without a GUID is treated as having no credentials, just like a missing
		// principal.
		if (p != null && p.getGuid() != null) {
			try {
				return authenticationInfoFactory.toSAMLResponse(p,
																maxOfflineDuration,
																target);
			}
			catch (DataNotFoundException nfe) {
				throw new NoCredentialsException();
			}
			catch (UnsupportedEncodingException uee) {
				throw new NoCredentialsException();
			}
			catch (IOException ioe) {
				throw new NoCredentialsException();
			}
		}

		throw new NoCredentialsException();
	}

	/**
	 * Converts a sessionId and target into a subject.
	 * 
	 * @param sessionId
	 *            The sessionId
	 * @param target
	 *            The target
	 * @throws InvalidSessionException
	 *             if no session was found
	 * @return The delegated subject.
	 */
	public Subject getSubjectForSession(String sessionId,
										String target) throws InvalidSessionException {
		try {
			// Every failure becomes InvalidSessionException, including a missing session or a bad
			// target, and the cause is not kept.
			return SessionSubjectResolverImpl.getSubjectForSession(sessionId, target, this);
		} catch (Exception e) {
			throw new InvalidSessionException();
		}
	}

	/**
	 * Get all the current session in the session manager. The result set will
	 * never be a null pointer but is not guaranteed to be non-empty.
	 * 
	 * @return All the current session in the session manager.
	 */
	public Set getSessions() {
		Set set = sessionMap.getSessions();

		Set inProgressSet = inProgressMap.getSessions();

		// A new set is allocated on each call so callers get a copy of the sessions.

		Set returnSet = new LinkedHashSet(set.size() + inProgressSet.size());

		// sessionCache entries are added first, then inProgress entries, and the LinkedHashSet
		// keeps that order for callers.
		if (set.size() > 0) {
			returnSet.addAll(set);
		}

		if (inProgressSet.size() > 0) {
			returnSet.addAll(inProgressSet);
		}

		return returnSet;
	}

	/**
	 * Get all the current session Ids in the session manager. The result set
	 * will never be a null pointer but is not guaranteed to be non-empty.
	 * 
	 * @return All the current session in the session manager.
	 */
	public Set getSessionIds() {
		Set set = sessionMap.getSessionIds();

		Set inProgressSet = inProgressMap.getSessionIds();

		if (inProgressSet.size() > 0) {
			set.addAll(inProgressSet);
		}

		return set;
	}

	/**
	 * Get the list of users in the in active session. The result set will
	 * never be a null pointer but is not guaranteed to be non-empty.
	 * 
	 * @return List of users in the active Set set.
	 */
	public Set getUsers() {
		return sessionMap.getUsers();
	}

	/**
	 * A Server only attribute is a data element that is not replicated to
	 * peers in the domain.
	 */
	public void addServerOnlyAttribute(String name) {
		serverOnlyAttributes.add(name);
	}

	/**
	 * Checks if the atribute name is a server only attribute.
	 * 
	 * @param name Name of the attribute to test.
	 * @return true if the attribute is server only, false otherwise.
	 */
	public boolean isServerOnlyAttribute(String name) {
		return serverOnlyAttributes.contains(name);
	}

	/**
	 * Register EventListeners for listening for notification of session
	 * events. The EventListener implementation should implement one or
	 * more of the specific session event listener support.
	 * 
	 * @param listener EventListener to be registered.
	 */
	public void addEventListener(EventListener listener) {
		// A null listener matches no instanceof test, so it is rejected here as unknown.
		if(!addEventListenerInternal(listener)) {
			throw new IllegalArgumentException("Unknown EventListener type " + listener);
		}
	}


	/**
	 * A listener implementing several listener interfaces is added to each matching list. It
	 * returns false only if it implements none. The replicator goes through here, so a null
	 * replicator is simply not registered.
	 */
	private boolean addEventListenerInternal(EventListener listener) {
		boolean result = false ;
		
		
		if (listener instanceof SessionAttributeListener) {
			sessionAttributeListeners.add((SessionAttributeListener) listener);
			result = true;
		}
		
		if (listener instanceof SessionAccessListener) {
			sessionAccessListeners.add((SessionAccessListener) listener);
			result = true;
		}
		
		if (listener instanceof SessionAuthenticationListener) {
			sessionAuthenticationListeners.add((SessionAuthenticationListener) listener);
			result = true;
		}
		
		if (listener instanceof SessionClientBindingListener) {
			sessionClientBindingListeners.add((SessionClientBindingListener) listener);
			result = true;
		}
		
		if (listener instanceof SessionListener) {
			sessionListeners.add((SessionListener) listener);
			result = true;
		}
		
		return result;
	}

	/**
	 * Removes EventListeners from notification of session
	 * events. If the EventListener is not registered, then the method
	 * takes no action.
	 * 
	 * @param listener EventListener to be removed.
	 */
	public void removeEventListener(EventListener listener) {
		// ArrayList.remove drops only the first occurrence, so a listener added twice stays
		// registered once.
		if (listener instanceof SessionAttributeListener) {
			sessionAttributeListeners.remove(listener);
		}
		if (listener instanceof SessionAccessListener) {
			sessionAccessListeners.remove(listener);
		}
		if (listener instanceof SessionAuthenticationListener) {
			sessionAuthenticationListeners.remove(listener);
		}
		if (listener instanceof SessionClientBindingListener) {
			sessionClientBindingListeners.remove(listener);
		}
		if (listener instanceof SessionListener) {
			sessionListeners.remove(listener);
		}
	}

	/**
	 * Get the session associated with session identifier. If session does not
	 * exist, an InvalidSessionException is thrown. If the user does not have
	 * access to the session, an InsufficientPrivilegeException is thrown.
	 *
	 * If session is found and the user has access to the session, then session is 
	 * returned.
	 * 
	 * @param id Session identifier for the session to get.
	 * @return Session associated with session identifier.
	 */
	public Session getSession(String id) throws InvalidSessionException, InsufficientPrivilegeException {
		// Callers other than SYSTEM or the session's own principal need TERMINATE_SESSION on
		// PRINCIPAL. For them, the attempt is audited as SESSION_FETCH whether it is allowed or
		// refused.
		Session session = findSessionById(id);
		if (session == null) {
			throw new InvalidSessionException();
		}
		//If user has access to the session, allow retrieving the session.
		if(!checkAccess(session, "TERMINATE_SESSION",
								"PRINCIPAL",
								AdminActionKey.SESSION_FETCH)) {
			throw new InsufficientPrivilegeException("The user does not have authorization to retrieve the session.");
		}
		return session;
	}

	/**
	 * Set the session attribute associated with session identifier. If the
	 * user has no access to the session, an InsufficientPrivilegeException
	 * is thrown.
	 *
	 * @param id Session identifier of the session to set.
	 * @param name Name of an attribute to set into session.
	 * @param value value of attribute to set into session
	 *
	 * @throws InvalidSessionException if session is not found.
	 *
	 */
	public void setSessionAttribute(String id,
									String name,
									Serializable value) throws InvalidSessionException, InsufficientPrivilegeException {

		// findSessionById throws for an unknown ID, so session is not null here. Writing an
		// attribute requires the same TERMINATE_SESSION right on PRINCIPAL as fetch and logout.
		// For callers other than SYSTEM or the owner, the outcome is audited as
		// SESSION_MODIFICATION before any exception is thrown.
		Session session = findSessionById(id);
		if(!checkAccess(session, "TERMINATE_SESSION",
								 "PRINCIPAL",
								 AdminActionKey.SESSION_MODIFICATION)) {
			throw new InsufficientPrivilegeException("The user does not have authorization to modify the session.");
		}
		session.setAttribute(name, value);
	}


	/**
	 * A null id means the caller's own session, taken from the current principal. Every path
	 * either returns a session or throws InvalidSessionException; it never returns null.
	 */
	private Session findSessionById(String id) throws InvalidSessionException {
		if (id == null) {
			// With a null id, the current principal must be an RSAPrincipal. Its session ID is
			// looked up exactly as stored, with no HMAC suffix added.
			id = ((RSAPrincipal) SecurityContext.getCurrentPrincipal())
					.getSessionID();
		} else {
			// A hyphen is taken to mean the ID already carries its HMAC suffix. An ID with no
			// hyphen gets one computed here, so it can match the stored ID. A bare ID that happens
			// to contain a hyphen is looked up unchanged.
			if (id.indexOf("-") == -1) {
				// old sessions won't have HMAC in id
				id = addHmacToId(id);
			}
		}

		Session session = findSession(id);

		if (session == null) {
			throw new InvalidSessionException();
		}

		return session;
	}

	/**
	 * Terminate each session matching a session identifier. If a session is
	 * not found or the user does not have access to the session, it is
	 * ignored.
	 * 
	 * @param id
	 *            Array of session identifiers representing sessions to
	 *            terminate.
	 */
	public void logout(java.lang.String[] id) {
		// IDs that resolve to no session, or that the caller may not terminate, are skipped
		// without stopping the loop.
		for (String s : id) {
			Session session;
			try {
				session = findSessionById(s);
			} catch (InvalidSessionException ise) {
				continue;
			}
			//If the user has access to the Session, terminate it.
			if(checkAccess(session, "TERMINATE_SESSION",
									"PRINCIPAL",
									AdminActionKey.SESSION_FORCED_LOGOFF)) {
				// Reached only when checkAccess allowed the logout. For callers other than SYSTEM
				// or the owner, checkAccess has already written the SESSION_FORCED_LOGOFF event. A
				// failed audit write throws out of this loop, and the remaining IDs are not
				// processed.
				session.logout();
			}
		}
	}

	/**
	 * Terminate sessions matching a user identifier. If the user
	 * is not authorized to logout a session, it is ignored.
	 * 
	 * @param name User identifier (login name) for the sessions to be
	 *			terminated.
	 */
	public void logout(java.lang.String name) {
		// This selects sessions by exact login name among authenticated sessions. Each one is
		// access-checked and audited separately.
		Set<Session> list = findSessionByUser(name);
		for (Session session : list) {
			// If the user has access to the Session, terminate it.
			if (checkAccess(session, "TERMINATE_SESSION",
									 "PRINCIPAL",
									 AdminActionKey.SESSION_FORCED_LOGOFF)) {
				session.logout();
			}
		}
	}

	/**
	 * Terminate the given session. If the user is not authorized to
	 * logout the session, it is ignored.
	 * 
	 * @param session Session to be terminated.
	 */
	public void logout(Session session) {
		if(checkAccess(session, "TERMINATE_SESSION",
								"PRINCIPAL",
								AdminActionKey.SESSION_FORCED_LOGOFF)) {
			session.logout();
		}
	}

	/**
	 * Terminate sessions matching a principal. If the user is not 
	 * authorized to logout a session, it is ignored.
	 * 
	 * @param fullPrincipal Principal for the sessions to be terminated.
	 */
	public void logout(com.rsa.security.RSAPrincipal fullPrincipal) {
		// This selects sessions by the principal's cache group. A null principal gives an empty
		// set, so nothing is terminated.
		Set list = findSessionByUser(fullPrincipal);
		Iterator iter = list.iterator();

		while (iter.hasNext()) {
			Session session = (Session) iter.next();
			// If the user has access to the Session, terminate it.
			if(checkAccess(session, "TERMINATE_SESSION",
									"PRINCIPAL",
									AdminActionKey.SESSION_FORCED_LOGOFF)) {
				session.logout();
			}
		}
	}

	/**
	 * Search for active sessions that have a principal name matching the search
	 * criteria.
	 * The following can always be specified for the name:
	 * urn:ims:session:unauthenticated       Only return unathenticated sessions
	 * urn:ims:session:authenticated         Only return authenticated sessions
	 *
	 * If the user does not have permission to search the sessions, then an empty
	 * list is returned. If the user has permission to some (but not all) sessions,
	 * then only those sessions will be returned.
	 * 
	 * @param type Type of string comparison the search will perform.
	 * @param maxResults if >0, returns at most that many matching sessions; if
	 * == -1, returns all matching sessions
	 * @param name Value of the name can be a real user name, or one of the special
	 * names starting with "urn:ims:session:"
	 * @return Collection of sessions that match the search criteria.
	 */
	public Collection searchByName(StringSearchType type,
								   int maxResults,
								   String name) throws InvalidArgumentException {

		// Short cut if we are looking for authenticated sessions
		// or unathenticated sessions.
		java.util.List sessions = null;
		// The special URNs restrict the scan to one cache. getComparer then turns the same name
		// into the matching authenticated or unauthenticated test.
		if ("urn:ims:session:unauthenticated".equals(name))  {
			sessions = new java.util.ArrayList(1);
			sessions.add(inProgressMap.getSessions());
		}
		else if ("urn:ims:session:authenticated".equals(name))  {
			sessions = new java.util.ArrayList(1);
			sessions.add(sessionMap.getSessions());
		}
		else {
			sessions = new java.util.ArrayList(2);
			sessions.add(sessionMap.getSessions());
			sessions.add(inProgressMap.getSessions());
		}
		// Each element of sessions is a whole Set from one cache map. searchInternal walks them in
		// list order.
		return searchInternal(sessions, getComparer(type, name), maxResults);
	}

	/**
	 * Search for the active session that have a client IP matching
	 * the search criteria.
	 *
	 * If the user does not have permission to search the sessions, then an empty
	 * list is returned. If the user has permission to some (but not all) sessions,
	 * then only those sessions will be returned.
	 * 
	 * @param type Type of string comparison the search will perform.
	 * @param maxResults if >0, returns at most that many matching sessions; if
	 * == -1, returns all matching sessions
	 * @param ip Client ip string to test for search criteria.
	 * @return Session Collection of search results.
	 */
	public Collection searchByClientIP(StringSearchType type,
									   int maxResults,
									   String ip) throws InvalidArgumentException {
		// Only sessionCache is scanned, so sessions in inProgress are never returned by IP.
		List sessions = new ArrayList(1);
		sessions.add(sessionMap.getSessions());
		return searchInternal(sessions, getClientIPComparer(type, ip), maxResults);
	}

	/**
	 * Search for the active session created at the time indicated
	 * by the search criteria.
	 *
	 * If the user does not have permission to search the sessions, then an empty
	 * list is returned. If the user has permission to some (but not all) sessions,
	 * then only those sessions will be returned.
	 * 
	 * @param type Type of time comparison the search will perform.
	 * @param maxResults if >0, returns at most that many matching sessions; if
	 * == -1, returns all matching sessions
	 * @param time The search date.
	 * @return Session Collection of search results.
	 */
	public Collection searchByCreationTime(DateSearchType type,
										   int maxResults,
										   long time) throws InvalidArgumentException {

		List sessions = new ArrayList(2);
		sessions.add(sessionMap.getSessions());
		sessions.add(inProgressMap.getSessions());
		return searchInternal(sessions, getComparer(type, time, true), maxResults);
	}

	/**
	 * Search for the active session that was last accessed at the time
	 * indicated by the search criteria.
	 *
	 * If the user does not have permission to search the sessions, then an empty
	 * list is returned. If the user has permission to some (but not all) sessions,
	 * then only those sessions will be returned.
	 * 
	 * @param type Type of time comparison the search will perform.
	 * @param maxResults if >0, returns at most that many matching sessions; if
	 * == -1, returns all matching sessions
	 * @param time The search date.
	 * @return Session Collection of search results.
	 */
	public Collection searchByLastAccessTime(DateSearchType type,
											 int maxResults,
											 long time) throws InvalidArgumentException {

		List sessions = new ArrayList(2);
		sessions.add(sessionMap.getSessions());
		sessions.add(inProgressMap.getSessions());
		return searchInternal(sessions, getComparer(type, time, false), maxResults);
	}

	/**
	 * Search for the active session where the attribute identified
	 * matches the search criteria.
	 *
	 * If the user does not have permission to search the sessions, then an empty
	 * list is returned. If the user has permission to some (but not all) sessions,
	 * then only those sessions will be returned.
	 * 
	 * @param type Type of string comparison the search will perform.
	 * @param maxResults if >0, returns at most that many matching sessions; if
	 * == -1, returns all matching sessions
	 * @param name Name of the attribute used in a comparison.
	 * @param value Value of named attribute used for a comparison.
	 * @return Session Collection of search results.
	 */
	public Collection searchByAttributeValue(StringSearchType type,
											 int maxResults,
											 String name,
											 String value) throws InvalidArgumentException {

		List sessions = new ArrayList(2);
		sessions.add(sessionMap.getSessions());
		sessions.add(inProgressMap.getSessions());
		return searchInternal(sessions, getComparer(type, name, value), maxResults);
	}

	//------------------------------------------------------------------
	// Search Internal methods. These methods create the comparisons.
	//------------------------------------------------------------------

	private Comparison getComparer(StringSearchType type,
								   String name,
								   String value) {

		AttributeComparison compare = null;

		if (type == StringSearchType.EQUALS) {
			compare = new AttributeEquals(name, value);
		} else if (type == StringSearchType.CONTAINS) {
			compare = new AttributeContains(name, value);
		} else if (type == StringSearchType.DOES_NOT_CONTAIN) {
			compare = new AttributeDoesNotContain(name, value);
		} else if (type == StringSearchType.STARTS_WITH) {
			compare = new AttributeStartsWith(name, value);
		} else if (type == StringSearchType.ENDS_WITH) {
			compare = new AttributeEndsWith(name, value);
		}

		return compare;
	}

	private Comparison getComparer(StringSearchType type,
								   String name) {

		Comparison compare = null;

		if ("urn:ims:session:unauthenticated".equals(name)) {
			compare = new NameNotAuthenticated();
		}
		else if ("urn:ims:session:authenticated".equals(name)) {
			compare = new NameAuthenticated();
		}
		else if ("".equals(name)) {
			// An empty name matches every session, whatever the search type.
			compare = new MatchAll();
		}
		else if (type == StringSearchType.EQUALS) {
			compare = new NameEquals(name);
		} else if (type == StringSearchType.CONTAINS) {
			compare = new NameContains(name);
		} else if (type == StringSearchType.DOES_NOT_CONTAIN) {
			compare = new NameDoesNotContain(name);
		} else if (type == StringSearchType.STARTS_WITH) {
			compare = new NameStartsWith(name);
		} else if (type == StringSearchType.ENDS_WITH) {
			compare = new NameEndsWith(name);
		}

		return compare;
	}

	private Comparison getClientIPComparer(StringSearchType type,
										   String value) throws InvalidArgumentException {

		Comparison compare = null;

		// An empty IP matches every session, whatever the search type.
		if ("".equals(value)) {
			compare = new MatchAll();
		}
		else if (type == StringSearchType.EQUALS) {
			compare = new ClientIPEquals(value);
		}
		else if (type == StringSearchType.CONTAINS) {
			compare = new ClientIPContains(value);
		}
		else if (type == StringSearchType.DOES_NOT_CONTAIN) {
			compare = new ClientIPDoesNotContain(value);
		}
		else if (type == StringSearchType.STARTS_WITH) {
			compare = new ClientIPStartsWith(value);
		}
		else if (type == StringSearchType.ENDS_WITH) {
			compare = new ClientIPEndsWith(value);
		}

		return compare;
	}

	private Comparison getComparer(DateSearchType type,
								   long time,
								   boolean creation) {
		Comparison c = null;

		// creation selects the creation time; otherwise the last access time is compared.
		if (creation ) {
			if (type == DateSearchType.EQUALS) {
				c = new CreationTimeEquals(time);
			}
			else if (type == DateSearchType.BEFORE) {
				c = new CreationTimeBefore(time);
			}
			else if (type == DateSearchType.AFTER) {
				c = new CreationTimeAfter(time);
			}
		}
		else {
			// If not "creation" then it's access time...
			if (type == DateSearchType.EQUALS) {
				c = new LastAccessTimeEquals(time);
			}
			else if (type == DateSearchType.BEFORE) {
				c = new LastAccessTimeBefore(time);
			}
			else if (type == DateSearchType.AFTER) {
				c = new LastAccessTimeAfter(time);
			}
		}
		return c;
	}

	/**
	 * Access is checked before matching, so sessions the caller may not see never count toward
	 * maxResults. The loop stops at the first extra match past the limit. With maxResults 2 and
	 * five visible matches, two are returned. A maxResults of 0, or any negative value other than
	 * -1, returns nothing.
	 */
	private Collection searchInternal(List<Set<SessionImpl>> allSessions,
									  Comparison c,
									  int maxResults) {
		List results = new ArrayList();
		boolean done = false;
		Iterator i = allSessions.iterator();
		while (i.hasNext()  &&  !done) {
			Iterator j = ((Set) i.next()).iterator();
			while (j.hasNext()  &&  !done) {
				SessionImpl sess = (SessionImpl) j.next();
				// Check access before the comparison
				if (checkAccess(sess, "TERMINATE_SESSION", "PRINCIPAL", null)  &&  c.matches(sess)) {
					if (maxResults == -1  ||  results.size() < maxResults) {
						results.add(sess);
					}
					else {
						done = true;
					}
				}
			}
		}
		// Always audit search results, whether or not any sessions were found
		AUDIT.logSystemEvent(SystemActionKey.SESSION_SEARCH_ACTIVE,
				             Result.SUCCESS,
				             null,
				             new String[]{});
		return results;
	}


	/**
	 * Check access for the current principal to perform a specific action on
	 * a particular resource type within the specified domain.  If an admin 
	 * action key is passed it implies that the request was an admin action. 
	 * We will log success or fail event based on the result of access evaluation.
	 *
	 * @param session
	 *            the session the request is about.
	 * @param action
	 *            Name of the action the actor wishes to perform.
	 * @param type
	 *            Resource type that the actor wishes to perform the action on.
	 * @param actionKey Admin Key if the request was an admin action, we  
	 *           can directly log a success or fail event.
	 * @return True if the actor is authorized to perform the named action on
	 *         the named resource type, false otherwise.
	 */
	private boolean checkAccess(Session session,
			                    String action,
			                    String type,
			                    AdminActionKey actionKey) {
		// SYSTEM callers and a session's own principal are allowed immediately. Those paths return
		// before the admin audit event is written. Any exception during the check leaves allow
		// false, so failures deny access.
		boolean allow = false;

		// Check if the request is initiated by internal SYSTEM user
		// If yes, then allow.
		if (SecurityContext.isSystem(SecurityContext.getCurrentSubject())) {
			return true;
		}

		// Object on which to do the access check (typically a specific domain)
		Principal domainObj = null;

		try {
			RSAPrincipal sessionPrincipal = session.getPrincipal();

			if (sessionPrincipal != null) {
				if (SecurityContext.getCurrentPrincipal().equals(sessionPrincipal))  {
					// User can access their own session without additional authorization checks
					return true;
				}
				// Get simple domain object that represents the session
				try {
					// A principal that can no longer be looked up falls back to the action-level
					// check below instead of the domain-level one.
					domainObj = principalAdministration.trustedLookup(sessionPrincipal.getGuid());
				} catch (DataNotFoundException ignore) {
					// Data could have been deleted. Ignore.
				}
			}

			if (domainObj == null) {
				// No user in session, we can only check at the action level.
				allow = authorization.checkAccess(action, type);
			}
			else {
				// User session, we can check at the type domain level.
				ResourceData resourceData = new ResourceData(type, domainObj.getSecurityDomain());
				resourceData.setIdentitySource(domainObj.getIdentitySource());
				allow = authorization.checkAccess(action, resourceData);
			}
		} catch(SystemException securityException) {
			TRACE.log(Level.INFO, "Access check failed", securityException);

		} catch (Exception e) {
			TRACE.log(Level.INFO, "Access check failed", e);
		}

		// An admin action key means the outcome is audited either way. A failed audit write throws
		// AuditLogFailureException out of the access check.
		if (actionKey != null) {
  	        if (allow) {
  	            logAdminEvent((SessionImpl)session, actionKey, Result.SUCCESS, null);
		    } else {
		        logAdminEvent((SessionImpl)session, actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE);
		    }
		}
    
		return allow;
	}

	//------------------------------------------------------------------
	// Internal notification methods
	//		- Build the event
	//		- Notify the interested listeners
	//------------------------------------------------------------------
	public void notifyAccess(Session session,
							 String name,
							 long access,
							 String ip) {

		// Each listener is called inside its own try. A throwing listener is traced, and the rest
		// are still called in registration order. No event object is built when no listener is
		// registered.
		if (sessionAccessListeners.size() > 0) {
			SessionAccessEvent evt = new SessionAccessEvent(session, name, access, ip);
			for (SessionAccessListener listener : sessionAccessListeners) {
				try {
					listener.access(evt);
				} catch (Throwable t) {
					TRACE.log(Level.ERROR, "Unexpected exception", t);
				}
			}
		}

	}

	public void notifyClientBinding(Session session,
									byte[] clientX509Sig,
									String ip) {
		
		if (sessionClientBindingListeners.size() > 0) {
			SessionClientBindingEvent evt = new SessionClientBindingEvent(session,
													  clientX509Sig,
													  ip);	
			for (SessionClientBindingListener listener : sessionClientBindingListeners) {
				try {
					listener.addressBound(evt);
				} catch (Throwable t) {
					TRACE.log(Level.ERROR, "Unexpected exception", t);
				}
			}
		}
	}

	public void notifyLogin(Session session,
					 		RSAPrincipal principal,
							String method) {

		if (sessionAuthenticationListeners.size() > 0) {
			
			SessionAuthenticationEvent evt = new SessionAuthenticationEvent(session,
													   principal,
													   method);
			for (SessionAuthenticationListener listener : sessionAuthenticationListeners) {
				try {
					listener.login(evt);
				} catch (Throwable t) {
					TRACE.log(Level.ERROR, "Unexpected exception", t);
				}
			}
		}
	}

	public void notifyLogout(Session session,
					  RSAPrincipal principal,
					  String reason) {
		// A logout is audited only for a null or "NESTED" reason. Transient sessions and sessions
		// noted NO_LOGOUT_AUDIT are skipped. Listeners are told in every case.
		if (reason == null || "NESTED".equals(reason)) {
			try {
				if (!session.isTransient()) {
					if (session.getNote("NO_LOGOUT_AUDIT") == null) {
						logLogoutEvent((SessionImpl) session, principal);
					}
				}
			} catch (InvalidSessionException e) {
			}
		}

		if (sessionAuthenticationListeners.size() > 0) {
			SessionAuthenticationEvent evt = new SessionAuthenticationEvent(session,
													   principal,
													   reason);
			for (SessionAuthenticationListener listener : sessionAuthenticationListeners) {
				try {
					listener.logout( evt );
				} catch (Throwable t) {
					TRACE.log(Level.ERROR, "Unexpected exception", t);
				}
			}
		}
	}

	/**
	 * Listeners are isolated as in notifyAccess, so one failure does not stop the others.
	 */
	public void notifyAttributeAdded(SessionBindingEvent evt) {
		if (sessionAttributeListeners.size() > 0) {
			for (SessionAttributeListener listener : sessionAttributeListeners) {
				try {
					listener.attributeAdded(evt);
				} catch (Throwable t) {
					TRACE.log(Level.ERROR, "Unexpected exception", t);
				}
			}
		}
	}

	public void notifyAttributeReplaced(SessionBindingEvent evt) {
		if (sessionAttributeListeners.size() > 0) {
			for (SessionAttributeListener listener : sessionAttributeListeners) {
				try {
					listener.attributeReplaced(evt);
				} catch (Throwable t) {
					TRACE.log(Level.ERROR, "Unexpected exception", t);
				}
			}
		}
	}

	public void notifyAttributeRemoved(SessionBindingEvent evt) {
		if (sessionAttributeListeners.size() > 0) {
			for (SessionAttributeListener listener : sessionAttributeListeners) {
				try {
					listener.attributeRemoved(evt);
				} catch (Throwable t) {
					TRACE.log(Level.ERROR, "Unexpected exception", t);
				}
			}
		}
	}

	/**
	 * Listeners are isolated as in notifyAccess, so one failure does not stop the others.
	 */
	public void notifySessionCreated(Session SessionImpl, String note) {
		if (sessionListeners.size() > 0) {
			SessionEvent event = new SessionEvent(SessionImpl, note);
			for (SessionListener listener : sessionListeners) {
				try {
					listener.sessionCreated(event);
				} catch (Throwable t) {
					TRACE.log(Level.ERROR, "Unexpected exception", t);
				}
			}
		}
	}
	public void notifySessionUpdated(Session Session, String note) {
		if (sessionListeners.size() > 0) {
			SessionEvent event = new SessionEvent(Session, note);
			for (SessionListener listener : sessionListeners) {
				try {
					listener.sessionUpdated(event);
				} catch (Throwable t) {
					TRACE.log(Level.ERROR, "Unexpected exception", t);
				}
			}
		}
	}

	public void notifySessionDestroyed(Session Session, String note) {
		if (sessionListeners.size() > 0) {
			SessionEvent event = new SessionEvent(Session, note);
			for (SessionListener listener : sessionListeners) {
				try {
					listener.sessionDestroyed(event);
				} catch (Throwable t) {
					TRACE.log(Level.ERROR, "Unexpected exception", t);
				}
			}
		}
	}

	@Override
	public String toString() {
		final StringBuffer result = new StringBuffer();
		result.append("SessionManagerImpl[");
		result.append("maxActiveSessions=");
		result.append(maxActiveSessions).append("]");
		return result.toString();
	}



	public static SessionManagerImpl getInstance() {
		// The bean must be registered under the name SessionManager for this lookup to work.
		return (SessionManagerImpl)ComponentUtils.getBean("SessionManager");
	}

	/**
	 * A session with groups, which are used as cache group keys by principal, belongs in
	 * sessionCache. One without groups belongs in inProgress. Whichever way it moves, the copy in
	 * the other cache is removed first, so an ID lives in at most one of the two.
	 */
	void add(SessionImpl Session, String note) {
		SessionImpl	    oldObj = null;
		SessionImpl	    replaced = null;
		SessionImpl	    removed = null;

		String[] groups = Session.getGroups();
		String id = Session.getId();

		if (groups != null) {
			oldObj = (SessionImpl)inProgress.remove(id);
	
			// For consistency, do this here.
			if (sessionCache.size() == maxActiveSessions) {
				removed = (SessionImpl)sessionCache.remove(sessionMap.getFirstKey());
			}

			replaced = (SessionImpl)sessionCache.put(id, Session, groups);

		} else {
			oldObj = (SessionImpl)sessionCache.remove(id);

			// For consistency, do this here.
			if (inProgress.size() == maxActiveSessions) {
				removed = (SessionImpl)inProgress.remove(inProgressMap.getFirstKey());
			}

			replaced = (SessionImpl)inProgress.put(id, Session, groups);
		}

		// An evicted session is expired and its forced logoff audited. If the audit write fails,
		// this throws after the new session is already stored.
		if (removed != null) {
			// Expire the session evicted to make room
			removed.expire( note );

			if (!AUDIT.logSystemEvent(SystemActionKey.SESSION_MAX_LIMIT_FORCED_LOGOFF,
									  true,
									  Result.SUCCESS,
									  null)) {
				throw new AuditLogFailureException();
			}
		}

		// A "created" event fires only if neither cache held the ID before. A move from inProgress
		// to sessionCache, or a re-put, counts as an update.
		if (oldObj == null && replaced == null ) {
			notifySessionCreated( Session, note );
		} else {
			notifySessionUpdated( Session, note );
		}
	}

	void remove(Session Session, String note) {
		// The session is removed from both caches, since at most one holds it and the caller need
		// not know which. The destroyed event fires even if neither held the ID.
		sessionCache.remove(Session.getId());
		inProgress.remove(Session.getId());

		notifySessionDestroyed(Session, note);
	}

	void replicate(SessionImpl Session) {
		// A null replicator turns replication off.
		if (replicator != null) {
			replicator.replicate( Session );
		}
	}

	
	/**
	 * One synchronization is bound per transaction, keyed on this manager. Repeated calls in the
	 * same transaction reuse it instead of registering another.
	 */
	SessionTransactionSynchronization getTransactionSynchronization() {
		SessionTransactionSynchronization synchronization = null;
		if( TransactionSynchronizationManager.hasResource(this) ) {
			synchronization = (SessionTransactionSynchronization) 
					TransactionSynchronizationManager.getResource(this);
		} else {
			synchronization = new SessionTransactionSynchronization(this);
			TransactionSynchronizationManager.registerSynchronization( synchronization );
			TransactionSynchronizationManager.bindResource(this, synchronization);
		}
		return synchronization;
	}
	
	/**
	 * Reads config under the read lock so a reload's replacement is seen whole. It is null until
	 * start() has loaded it.
	 */
	private SessionConfig getConfig() {
		configLock.readLock().lock();
		try {
			return config;
		} finally {
			configLock.readLock().unlock();
		}
	}
	
	/**
	 * Replaces the config only when the loaded one differs by equals. It needs
	 * defaultResourceClass and resourceClassesByGuid to be loaded already, which is why start()
	 * reloads resource classes first. SystemException passes through; any other failure is wrapped
	 * in one.
	 */
	private void reloadConfig() {
		try {
			SessionConfig loadedConfig = SecurityContext.doAsSystem(loadConfigAction);
			
			// On the first call config is still null. An equals that keeps the Object.equals
			// contract returns false for null, so the first load is applied.
			if (!loadedConfig.equals(config)) {
				configLock.writeLock().lock();
				try {
					// If the command API timeout resource class is missing,
					// fall back to the default resource class.
					GUID guidCommandApiTimeoutRef = loadedConfig.getCommandApiTimeoutRef();
					// getResourceClassByGuid takes the read lock while this thread holds the write
					// lock. ReentrantReadWriteLock allows that downgrade-style nesting; the
					// reverse order would deadlock.
					if (guidCommandApiTimeoutRef == null
								|| getResourceClassByGuid(guidCommandApiTimeoutRef.getId()) == null) {
					    loadedConfig.setCommandApiTimeoutRef(defaultResourceClass.getGuid());
					}

					config = loadedConfig;
					
					// By the time this runs, config has already been replaced. An
					// IllegalStateException from setMaxActiveSessions therefore leaves the new
					// config in place, and it reaches the caller wrapped in SystemException.
					if (maxActiveSessions != config.getMaximumSessionsCached()) {
						setMaxActiveSessions(config.getMaximumSessionsCached());
					}
				} finally {
					configLock.writeLock().unlock();
				}
			}
		} catch (SystemException e) {
			throw e;
		} catch (Exception e) {
			throw new SystemException(
					"Session Manager Configuration error: Unexpected exception while getting configuration data.",
					e);
		}
	}
	
	private ResourceClassConfig getResourceClassByGuid(String id) {
		configLock.readLock().lock();
		try {
			// A null id returns null. resourceClassesByGuid is null until the first resource class
			// load, so lookups need start() to have run.
			if(null==id) {
			    return null;
			}
			return resourceClassesByGuid.get(id);
		} finally {
			configLock.readLock().unlock();
		}
	}
	
	private void reloadResourceClassConfig() {
		try {
			ResourceClassConfig[] loadedConfigs =
					SecurityContext.doAsSystem(loadSessionLifetimeConfigAction);
		
			// This is a reference comparison. Any newly returned array, even with equal contents,
			// triggers a rebuild of the lookup map.
			if (loadedConfigs != resourceClasses) {
				configLock.writeLock().lock();
				try {
					resourceClasses = loadedConfigs;
					
					ResourceClassConfig loadedDefaultResourceClass = null;
					
					Map<String, ResourceClassConfig> resources =
							new TreeMap<String, ResourceClassConfig>();
					
					// Entries are keyed by GUID id. If two entries share an id, the later one
					// replaces the earlier one in the map. If several entries are flagged default,
					// the last flagged one becomes the default.
					for (ResourceClassConfig performerLifetimeConfig: loadedConfigs) {
						resources.put(
								performerLifetimeConfig.getGuid().getId(),
								performerLifetimeConfig);
						
						if (performerLifetimeConfig.isDefault()) {
							loadedDefaultResourceClass = performerLifetimeConfig;
						}
					}
					
					// With no entry flagged as default, the first entry becomes the default and is
					// marked so. An empty array throws here, and the error surfaces as a
					// SystemException.
					if (loadedDefaultResourceClass == null) {
						loadedDefaultResourceClass = loadedConfigs[0];
						loadedDefaultResourceClass.setDefault(true);
					}
					
					// The ALWAYS_USE_DEFAULT_LIFETIME GUID always resolves to the current default
					// class. This holds even if the loaded data also used that GUID, because this
					// put runs last.
					resources.put(
							SessionConfig.ALWAYS_USE_DEFAULT_LIFETIME.getId(),
							loadedDefaultResourceClass);
					
					// The new map and default are published together under the write lock. Readers
					// through getResourceClassByGuid never see one without the other.
					resourceClassesByGuid = resources;
					defaultResourceClass = loadedDefaultResourceClass;
				} finally {
					configLock.writeLock().unlock();
				}
			}
		} catch (Exception e) {
			throw new SystemException(
					"Session Manager Configuration error: Unexpected exception while getting configuration data.",
					e);
		}
	}
	
	/**
	 * The order matters. Config must be loaded before the capacity is applied, and capacity must
	 * be set before the backing maps are read. The HMAC key must exist before any session ID is
	 * generated. started is set only after every step succeeds, so a failed start can be retried.
	 */
	private void start() throws SystemException {
		if (started) {
			return;
		}
		
		reloadResourceClassConfig();
		reloadConfig();
		
		// adjust the maximum size of the in-memory session cache -- if a maximum is configured
		if(maxActiveSessions != -1) {
			// With -1, each cache keeps the capacity it already has.
			sessionCache.setCacheCapacity(maxActiveSessions);
			inProgress.setCacheCapacity(maxActiveSessions);
		}
		// Both backing maps must be AbstractSessionCache instances reached through
		// IMSCacheInternal. Any other cache setup fails here with ClassCastException, and because
		// started is still false, start() can be called again.
		sessionMap = (AbstractSessionCache)((IMSCacheInternal)sessionCache.getCache()).getMap();
		inProgressMap = (AbstractSessionCache)((IMSCacheInternal)inProgress.getCache()).getMap();
		
		
		try {
			// the private HMAC key is needed to seal session ID's so that we may later determine
			//   whether session ID's are tampered with once in transit.
			final KeyManager keyMan = keyManager;
			final PrivilegedExceptionAction<ManagedKey> action = new PrivilegedExceptionAction<ManagedKey>() {
		        @Override public ManagedKey run() throws Exception {
		        	return KeyManagerUtils.getKey(KEY_BIND_NAME, null, keyMan, HMACKey.class.getName());
		        }
			};
			final ManagedKey managedKey = SecurityContext.doAsSystem(action);
			// This runs only after the key has loaded. A failed lookup leaves hmacKey null and
			// started false.
			hmacKey = new HMACThreadLocal(managedKey);
		}
		catch (final Exception exception) {
			final String message = "Failed to initialize session ID HMAC key.";
			TRACE.log(Level.FATAL, message, exception);
			throw new SystemException(message, exception);
		}
		
		started = true;
	}

	/**
	 * started stays true if stopping the timer throws. In that case the caches are not destroyed.
	 */
	private void stop() {
		if (started) {
			try {
				timerService.stop();
				((IMSCacheManagerImpl)sessionCache).destroy();
				((IMSCacheManagerImpl)inProgress).destroy();
				started = false;
			}
			catch (TimerServiceException tse) {
				TRACE.log(Level.INFO, "Failed  to shutdown timer service.");
			}
		}
	}


	/**
	 * Makes sure we either log the event or throw an exception.
	 * @param session The session that is involved in the event.
	 * @param key AdminActionKey for this subtype of admin event.
	 * @param result The result of the admin event.
	 * @param reason Optional reason information.
	 * @throws AuditLogFailureException The event was not logged.
	 */
	private void logAdminEvent(SessionImpl session,
							   AdminActionKey key,
							   Result result,
							   ReasonKey reason) throws AuditLogFailureException {

		if (!AUDIT.logAdminEvent(key,
								 result,
								 reason,
								 session.getDomainObjectDetails(),
								 null)) {
			throw new AuditLogFailureException();
		}
	}




	/**
	 * With resolvePrincipal set, user details come from a trusted lookup plus the validated
	 * security-domain attribute. If the lookup finds nothing, or resolvePrincipal is off, the
	 * session's own details are used, with ID and login name filled from the principal when
	 * missing.
	 */
	private void logLogoutEvent(SessionImpl session, RSAPrincipal principal) {
		SimpleUserDetails user = null;

		try {
			if (resolvePrincipal) {
				Principal p = principalAdministration.trustedLookup(principal.getGuid());

				GUID secDom = null;
				try {
					secDom = (GUID) session.getAttribute("AUTHN_BROKER_VALIDATED_PRINCIPAL_SEC_DOM");
				} catch (InvalidSessionException ignored) {
                }

				user = new SimpleUserDetails(principal.getSessionID(),
											 p.getGuid(),
											 secDom,
											 p.getIdentitySource(),
											 p.getUserID(),
											 p.getFirstName(),
											 p.getLastName());
			}
		} catch (DataNotFoundException e) {
			TRACE.log(Level.ERROR, "Unexpected Exception", e);
		}

		if (user == null) {
			
			user = session.getUserDetails();
			
			if(user.id == null) {
				user.id = principal.getGuid().getId();			
			}

			if (user.loginName == null) {
				user.loginName = principal.getName();
			}
		}
		
		AUDIT.logAuthnEvent(AuthnActionKey.AUTHN_LOGOUT_EVENT,
							user,
							null,
							null);
	}



	//------------------------------------------------------------------
	//
	//		Spring Framework Hooks
	//
	//------------------------------------------------------------------



	public void onTimer(TimerInfo info) {
		// One timestamp is used for both caches in a tick, so a session sits on the same side of
		// its deadline in either cache.
		final long now = System.currentTimeMillis();

		Set active = sessionMap.getSessions();

		// sessionCache is processed before inProgress. Each set is skipped when it is empty.
		if (active.size() > 0) {
			processExpired( active, now );
		}

		Set inProgressSessions = inProgressMap.getSessions();

		if (inProgressSessions.size() > 0) {
			processExpired(inProgressSessions, now);
		}
	}

	/**
	 * Stops at the first session that is not inactive. Any later sessions in the set's iteration
	 * order are left for a later timer tick. If the inactivity check throws, the session is
	 * treated as expired.
	 */
	private void processExpired(Set<SessionImpl> activeSessions, long now) {
		final Iterator iter = activeSessions.iterator();


		while (iter.hasNext()) {
			SessionImpl s = (SessionImpl) iter.next();

			//-----------------------------
			// Stop at the first session that
			// is still active.
			//-----------------------------
			try {
				if (!s.isInactive(now)) {
					break;
				}
			} catch (Throwable t) {}

			// If expire fails, the ID is removed from both caches directly. This keeps a broken
			// session from being offered again on every tick.
			try {
				s.expire( null );
			} catch (Throwable t) {
				TRACE.log(Level.ERROR,
						  "Unexpected exception during processing of expired sessions.",
						  t);

				// In event of failure to clean up a session, it
				// might not be removed from the cache.
				// Therefore for safety try to force removal here.
				sessionCache.remove(s.getId());
				inProgress.remove(s.getId());
			}
		}
	}

	public void afterPropertiesSet( ) throws Exception {
		// Spring calls this after injection. It loads config and the HMAC key, but the expiry
		// timer is not scheduled until IMSApplicationInitializedEvent arrives.
		start();
	}

	public void destroy() throws Exception {
		stop();
	}

    /**
     * A context refresh calls synch() on both caches, so both must implement SynchAware.
     */
    public void onApplicationEvent(ApplicationEvent event) {

		// The lifetime section is reloaded before the manager section. That way a changed command
		// API timeout reference is checked against current resource classes when both change
		// together.
		if (event instanceof ConfigurationChangeEvent) {
			final ConfigurationChangeEvent cce = (ConfigurationChangeEvent) event;
			if (cce.matchesSection("ims.session.lifetime")) {
				reloadResourceClassConfig();
			}
			
			if (cce.matchesSection("ims.session.manager")) {
				reloadConfig();
			}
			
		} else if (event instanceof ContextRefreshedEvent) {
			((SynchAware) sessionCache).synch();
			((SynchAware) inProgress).synch();
		}
		else if (event instanceof IMSApplicationInitializedEvent) {
            try{
	                // The first run is one full interval after startup. The default of 60 seconds
	                // gives 60000 ms.
	                long sessionCheckMilliseconds = checkInterval * MILLISECONDS_IN_A_SECOND;
	
	                // The timer service is started here rather than in start(), and stop() stops
	                // it. A failure to schedule is fatal and is rethrown as SystemException.
	                timerService.start();
	                timerInfo = timerService.addTimer( this, null, new Date( System.currentTimeMillis()+sessionCheckMilliseconds), sessionCheckMilliseconds);
            }
            catch( TimerServiceException tse) {
          	  	final String message = "Failed to initialize timer service.";
              	TRACE.log(Level.FATAL, message, tse);
            	throw new SystemException(message, tse);
            }
		}
	}

    /**
     * Each thread gets its own HMACKey built from the one ManagedKey, so digest calls on different
     * threads never share a key object. The key is loaded once in start(); this only casts it per
     * thread.
     */
    private class HMACThreadLocal extends MapThreadLocal<HMACKey> {
    	private final ManagedKey hmacManagedKey;
    	
    	public HMACThreadLocal(final ManagedKey hmacManagedKey) throws Exception {
    		this.hmacManagedKey = hmacManagedKey;
    	}
    	
		@Override protected HMACKey initialValue() {
			final HMACKey hmacKey = (HMACKey)KeyUtils.cast2CryptoKey(hmacManagedKey);
			return hmacKey;
		}    	
    }
    
	/**
	 * Used for empty-name and empty-IP searches. It matches every session.
	 */
	private static class MatchAll implements Comparison {
		MatchAll() {}
		public boolean matches(Session session ) {
			return true;
		}
	}

}
