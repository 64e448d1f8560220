/*
 * On the first IMSApplicationInitializedEvent, this listener finds the Host record for this
 * process's home registry instance and creates it if absent or updates it if present. On the
 * primary instance it then starts the startup server list synchronization, and it always publishes
 * an AMInstanceHostEntryReadyEvent. Both later steps take the HostMatcher returned by the first
 * step. The started flag keeps a repeated initialized event from running the sequence again until
 * a destroyed event clears it. All dependencies and the event publisher must be set before the
 * initialized event arrives, and any failure during the sequence is audited and traced rather than
 * thrown.
 */
package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.authmgr.internal.admin.hostmgt.HostAdministration;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.servermgt.AMInstanceHostEntryReadyEvent;
import com.rsa.authmgr.internal.admin.servermgt.ServerListSynchronizer;
import com.rsa.authmgr.internal.common.AMReasonKey;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.spring.IMSApplicationDestroyedEvent;
import com.rsa.ims.components.spring.IMSApplicationInitializedEvent;
import com.rsa.ims.components.spring.IMSApplicationLifeCycleListener;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.topology.TopologyHelper;

import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;

/**
 * Synchronizes the host entry of this instance and the server list on
 * application startup.
 * 
 */
public class AMInstanceHostAndServerListSynchronizerImpl implements
		IMSApplicationLifeCycleListener, ApplicationEventPublisherAware {
	/**
	 * Receives the INSTANCE_HOST_REFRESH failure record when run catches an error.
	 */
	private static final AuditLog auditLog = AuditLogFactory
			.getLog(AMInstanceHostAndServerListSynchronizerImpl.class);
	private static final TraceLog traceLog = TraceLog
			.getTraceLogger(AMInstanceHostAndServerListSynchronizerImpl.class);

	private ServerListSynchronizer serverListSynchronizer;
	private RegistrationService registrationService;
	private HostAdministration hostAdministration;
	private ApplicationEventPublisher eventPublisher;
	private TopologyHelper topologyHelper;
	/**
	 * Becomes true after the first initialized event and false on a destroyed event, so the
	 * sequence runs once for each start of the application.
	 */
	private boolean started = false;

	/**
	 * Does nothing beyond tracing that an instance was created.
	 */
	public AMInstanceHostAndServerListSynchronizerImpl() {
		traceLog.log(Level.VERBOSE, getClass().getCanonicalName()
				+ encodedStrings[4]);
	}

	/**
	 * The steps must run in this order because the HostMatcher from the first step feeds the other
	 * two. If resolving the host fails, no synchronization and no event follow. Catching Throwable
	 * stops any error from leaving the event listener; it is audited with UNEXPECTED_EXCEPTION and
	 * traced at ERROR.
	 */
	public void run() {
		try {
			final HostMatcher matcher = resolveHostForInstance();
			synchronizeServerList(matcher);
			publishHostEntryReady(matcher);
		} catch (Throwable th) {
			auditLog.logSystemEvent(AMSystemActionKey.INSTANCE_HOST_REFRESH,
					Result.FAIL, AMReasonKey.UNEXPECTED_EXCEPTION, th);
			traceLog.log(Level.ERROR, th);
		}
	}

	/**
	 * Called because the class implements ApplicationEventPublisherAware. publishHostEntryReady
	 * uses this publisher without a null check, so it must be set before run.
	 */
	public void setApplicationEventPublisher(ApplicationEventPublisher publisher) {
		this.eventPublisher = publisher;
	}

	/**
	 * Resolves the host that corresponds to this instance; creates or updates
	 * it as needed.
	 */
	private HostMatcher resolveHostForInstance() {
		// A null lookup result means no host is linked to the home instance's GUID, so one is
		// created; otherwise the existing host is updated from the instance. Either way a
		// HostMatcher is returned.
		Host host = null;
		Instance instance = getHomeInstance();
		host = getHostUtils().lookupHostByServerInstanceId(instance.getGuid());

		return host == null ? getHostUtils().createHostForInstance(instance)
				: getHostUtils().updateHostFromInstance(host, instance);
	}

	/**
	 * Looks up the home instance, throws a SystemException if it is not
	 * present.
	 */
	private Instance getHomeInstance() {
		// Callers never receive null: a DataNotFoundException from the lookup and a null result
		// both become an unchecked SystemException, which run catches.
		GUID homeInstanceID = registrationService.getHomeInstanceID();
		Instance instance = null;
		try {
			instance = registrationService.lookupInstance(homeInstanceID);
		} catch (DataNotFoundException e1) {
			throw new SystemException(e1);
		}

		if (instance == null) {
			throw new SystemException(encodedStrings[3]);
		}

		return instance;
	}

	/**
	 * Synchronizes the server list on startup. This is only done on the
	 * primary instance.
	 * 
	 * @param matcher
	 */
	private void synchronizeServerList(final HostMatcher matcher) {
		// A non-primary instance returns without synchronizing. On the primary, whether the host
		// matched as primary is passed through unchanged.
		boolean flag;

		if (topologyHelper.isPrimaryInstance()) {
			flag = matcher.isPrimaryMatch();
		} else {
			return;
		}

		serverListSynchronizer.doSynchOnApplicationStartup(flag);
	}

	/**
	 * Publishes a {@link AMInstanceHostEntryReadyEvent} that provides
	 * notifications regarding changes in the resolved instance host entry.
	 * (such as host name and ip address changes).
	 * <p>
	 * In order to publish the event, the
	 * {@link ApplicationEventPublisherAware#setApplicationEventPublisher(ApplicationEventPublisher)}
	 * must be implemented.
	 * 
	 * @param matcher
	 */
	private void publishHostEntryReady(final HostMatcher matcher) {
		// The matcher's name fields are read directly as fields, not through accessors, and copied
		// into the event along with the matched host and the primary-match flag.
		final AMInstanceHostEntryReadyEvent readyEvent = new AMInstanceHostEntryReadyEvent(
				this, matcher.getMatchedHost(), matcher.isPrimaryMatch(),
				matcher.caseInsensitiveName, matcher.exactName,
				matcher.caseInsensitiveOtherName,
				matcher.caseInsensitiveOtherMatches);

		traceLog.log(Level.INFO, encodedStrings[10]
				+ readyEvent.getClass().getSimpleName()
				+ encodedStrings[8]
				+ readyEvent.isHostNameChanged()
				+ encodedStrings[6]
				+ readyEvent.isHostIpChanged());

		// The console lines appear only when the event reports a changed name or IP. The first
		// line shows old and new values before the event is published, and the second line follows
		// after it.
		if (readyEvent.isHostIpChanged() || readyEvent.isHostNameChanged()) {
			System.out
					.println(encodedStrings[9]
							+ readyEvent.getOldHostname()
							+ encodedStrings[14]
							+ readyEvent.getNewHostname()
							+ encodedStrings[11]
							+ readyEvent.getOldIP()
							+ encodedStrings[13]
							+ readyEvent.getNewIP());
		}

		// If no publisher was set, this throws a NullPointerException, which run records as an
		// unexpected failure.
		this.eventPublisher.publishEvent(readyEvent);

		if (readyEvent.isHostIpChanged() || readyEvent.isHostNameChanged())
			System.out.println(encodedStrings[7]);

		// Traced after publishing, with the same changed-name and changed-IP flags as the earlier
		// trace.
		traceLog.log(Level.INFO, encodedStrings[12]
				+ readyEvent.getClass().getSimpleName()
				+ encodedStrings[5]
				+ readyEvent.isHostNameChanged()
				+ encodedStrings[6]
				+ readyEvent.isHostIpChanged());
	}

	/***************************************************************************
	 * Begin Configuration
	 **************************************************************************/

	public void setServerListSynchronizer(
			ServerListSynchronizer serverListSynchronizer) {
		this.serverListSynchronizer = serverListSynchronizer;
	}

	/**
	 * The setter name defines the bean property regService, which differs from the field name.
	 */
	public void setRegService(RegistrationService registrationService) {
		this.registrationService = registrationService;
	}

	/**
	 * The bean property is hostAdmin. Each later HostUtils is built around the value stored here.
	 */
	public void setHostAdmin(HostAdministration hostAdministration) {
		this.hostAdministration = hostAdministration;
	}

	public void setTopologyHelper(TopologyHelper topologyUtils) {
		this.topologyHelper = topologyUtils;
	}

	@Override
	public void onApplicationEvent(IMSEvent event) {
		traceLog.log(Level.VERBOSE, encodedStrings[1] + event.getClass().getName()
				+ encodedStrings[2]);

		// Only initialized and destroyed events are acted on, and any other event is just traced.
		if (event instanceof IMSApplicationInitializedEvent) {
			if (!started) {
				run();
				// This is set only after run returns. Because run swallows every error, a failed
				// attempt still counts as started and is not retried until a destroyed event.
				started = true;
			} else {
				traceLog.log(Level.VERBOSE, encodedStrings[0]);
			}
		} else if (event instanceof IMSApplicationDestroyedEvent) {
			// Clearing the flag lets the next initialized event run the full sequence again.
			started = false;
		}
	}

	@Override
	public void setEventRegister(IMSEventRegister register) {
		// These two event types are the ones onApplicationEvent handles.
		register.registerForEvent(this, IMSApplicationInitializedEvent.class, null);
		register.registerForEvent(this, IMSApplicationDestroyedEvent.class, null);
	}

	private HostUtils getHostUtils() {
		// A new HostUtils is built on each call, so resolveHostForInstance creates one for the
		// lookup and another for the create or update.
		return new HostUtils(hostAdministration);
	}
    /**
     * The trace and console message fragments live here and are built once at class load. The
     * class is fully initialized before any constructor runs, so the constructor can safely read
     * this array even though it is declared after the logs.
     */
    private static final String[] encodedStrings = { 
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray("")),
        AMInstanceHostAndServerListSynchronizerImpl.decodeString(AMInstanceHostAndServerListSynchronizerImpl.toCharArray(""))
    };
    private static char[] toCharArray(final String s) {
        final char[] charArray = s.toCharArray();
        // A one-character input has its only character XORed with 'w' here, before decodeString
        // applies its own key.
        if (charArray.length < 2) {
            final int n = 0;
            charArray[n] ^= 'w';
        }
        return charArray;
    }
    
    // XORs each character with a key that cycles over five values.
    private static String decodeString(char[] charArray) {
        // The input array is changed in place, one character per position from index 0 up to its
        // length.
        int i = charArray.length;
        int n = 0;
        while (i > n) {
            final int n2 = n;
            int key = 0;
            // The key depends only on the position mod 5. For example, index 7 gives 7 % 5 = 2 and
            // uses the third key, and index 4 or 9 falls to the default.
            switch (n % 5) {
                case 0: {
                    key = 124;
                    break;
                }
                case 1: {
                    key = 54;
                    break;
                }
                case 2: {
                    key = 90;
                    break;
                }
                case 3: {
                    key = 57;
                    break;
                }
                default: {
                    key = 119;
                    break;
                }
            }
            final char c = (char)key;
            final char[] array = charArray;
            final int n3 = n2;
            array[n3] ^= c;
            ++n;
        }
        // intern returns the pooled String instance for the decoded text.
        return new String(charArray).intern();
    }
}
