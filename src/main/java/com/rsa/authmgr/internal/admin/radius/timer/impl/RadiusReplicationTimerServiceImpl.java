/*
 * Keeps one periodic RADIUS replication timer running or stopped, based on two configuration
 * values and on whether any replica RADIUS server exists. Container, configuration and replica
 * events arrive through onApplicationEvent, which routes them to startReplication or
 * stopReplication, sometimes after counting replicas through radiusAccess. startReplication reads
 * the enabled flag and the interval through getConfigValue and registers timerHandler with
 * timerService, and stopReplication removes it again. The timerInfo field is the shared state:
 * non-null means a timer is scheduled, and both methods read and change it only while holding the
 * lock on the class object. The injected services must be set before events are handled, because
 * every path uses them without null checks.
 */
package com.rsa.authmgr.internal.admin.radius.timer.impl;

import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.timer.RadiusReplicationTimerHandler;
import com.rsa.authmgr.internal.admin.radius.timer.RadiusReplicationTimerService;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.replica.ReplicaEvent;
import com.rsa.authmgr.internal.replica.ReplicaEventListener;
import com.rsa.authmgr.internal.util.trusted.TrustedExecutor;
import com.rsa.authmgr.radius.common.RadiusReasonKey;
import com.rsa.authmgr.radius.exception.RadiusFailureCauses;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.common.timer.TimerService;
import com.rsa.ims.common.timer.TimerServiceException;
import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSContainerStoppingEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.configuration.ConfigurationChangeEvent;
import com.rsa.ims.configuration.ConfigurationChangeListener;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class RadiusReplicationTimerServiceImpl implements
		RadiusReplicationTimerService,
		ConfigurationChangeListener,
		ReplicaEventListener {
	
	// Constants ----------------------------------------------------------------------------------
	
	public static final String CONFIG_SECTION = "auth_manager.radius";
	/**
	 * Interval in seconds; startReplication multiplies it by 1000, so a value of 300 gives a
	 * 300000 ms period.
	 */
	public static final String CONFIG_KEY_INTERVAL =
		CONFIG_SECTION + ".replication_interval.seconds";
	/**
	 * Parsed with Boolean.parseBoolean, so only "true" in any letter case enables replication; any
	 * other text counts as disabled, and so does a read that fails with RadiusSystemException.
	 */
	public static final String CONFIG_KEY_ENABLED =
		CONFIG_SECTION + ".replication_enabled";
	
	// Static Data --------------------------------------------------------------------------------
	
	protected static AuditLog audit =
		AuditLogFactory.getLog(RadiusReplicationTimerServiceImpl.class);
	
	private static final TraceLog trace =
		TraceLog.getTraceLogger(RadiusReplicationTimerServiceImpl.class);

	// Data ---------------------------------------------------------------------------------------
	
	private ConfigurationService configurationService;
	private TimerService timerService = null;
	private RadiusReplicationTimerHandler timerHandler = null;
	private RadiusServerAccess radiusAccess = null;
	
	/**
	 * Handle returned by timerService.addTimer for the scheduled timer; null means no timer. It is
	 * read and written only under the class-object lock, so start and stop cannot act on it at the
	 * same time.
	 */
	private TimerInfo timerInfo = null;
	
	// Dependency Injection (setters) -------------------------------------------------------------
	
	public void setConfigurationService(ConfigurationService configurationService) {
		this.configurationService = (ConfigurationService) TrustedExecutor.trustedCall(configurationService);
	}
	
	public void setTimerService(TimerService timerService) {
		this.timerService = timerService;
	}
	
	public void setTimerHandler(RadiusReplicationTimerHandler timerHandler) {
		this.timerHandler = timerHandler;
	}
	
	public void setRadiusAccess(RadiusServerAccess radiusAccess) {
		this.radiusAccess = radiusAccess;
	}
	
	// RadiusReplicationTimerService.startReplication() -------------------------------------------
	
	public void startReplication() throws TimerServiceException {

		verboseTrace("Attempting to start RADIUS replication timer");
		// Check current config value
		if (!isEnabledInConfig()) {
			verboseTrace("Replication not enabled, aborting timer start");
			return;
		}
		
		try {
			// Read current configured value
			String strInterval = getConfigValue(CONFIG_KEY_INTERVAL);
			// A non-numeric value throws NumberFormatException, which is caught below, so no timer
			// is added.
			Long pollingInterval = Long.parseLong(strInterval);
			
			// Start the timer
			synchronized (RadiusReplicationTimerServiceImpl.class) {
				// A timer is added only when none exists, so repeated calls are harmless; a new
				// interval takes effect only after stopReplication has cleared this field.
				if (this.timerInfo == null) {
					// Passes the current time and the interval converted from seconds to
					// milliseconds; for example, 60 becomes 60000.
					this.timerInfo = this.timerService.addTimer(
						this.timerHandler, null, new Date(), pollingInterval * 1000);
					this.timerService.start();
					
					audit.logSystemEvent(AMSystemActionKey.START_RADIUS_REPLICATION_TIMER);
				}
			}
			
			// Also reached when a timer already existed, in which case it logs the existing
			// handle.
			verboseTrace(
				new StringBuilder("Started automated RADIUS replication timer: ")
				.append(this.timerInfo).toString());
			
		} catch (NumberFormatException e) {
			audit.logSystemEvent(
				AMSystemActionKey.MODIFY_RADIUS_REPLICATION_TIMER,
				Result.FAIL,
				ReasonKey.CONFIG_VALUE_INVALID,
				e);
			
			errorTrace("NumberFormatException while reading RADIUS replication interval.");
		} catch (RadiusSystemException e) {
			// getConfigValue has already audited the failure reason before throwing, so only a
			// trace is added here.
			errorTrace(
				new StringBuilder("Unknown RadiusSystemException while starting RADIUS replication timer: ")
				.append(e.getMessage()).toString());
		} finally {
			verboseTrace("Leaving startReplication()");
		}
	}


	
	// RadiusReplicationTimerService.stopReplication() --------------------------------------------

	public void stopReplication() {
		verboseTrace("Attempting to stop automated RADIUS replication timer");
		try {
			synchronized (RadiusReplicationTimerServiceImpl.class) {
				if (this.timerInfo != null) {
					// If removeTimer throws, the catch below audits the failure and timerInfo
					// keeps its old value, so a later stop tries again.
					this.timerService.removeTimer(this.timerInfo);	
					audit.logSystemEvent(
						AMSystemActionKey.STOP_RADIUS_REPLICATION_TIMER,
						true,
						new String[]{});
					verboseTrace(
						new StringBuilder("Stopped automated RADIUS replication timer: ")
						.append(this.timerInfo).toString());
					// Clearing the handle lets the next startReplication add a fresh timer.
					this.timerInfo = null;
				}
			}
		} catch (TimerServiceException e) {
			audit.logSystemEvent(
				AMSystemActionKey.MODIFY_RADIUS_REPLICATION_TIMER,
				Result.FAIL,
				RadiusReasonKey.TIMER_OPERATION_FAILED,
				e);
		}
	}
	
	// setEventRegister() -------------------------------------------------------------------------
	
	public void setEventRegister(IMSEventRegister eventRegister) {
		// Configuration events are filtered to the RADIUS section; the other three event types are
		// registered with a null filter argument.
		eventRegister.registerForEvent(
			this, ConfigurationChangeEvent.class, CONFIG_SECTION);
		eventRegister.registerForEvent(
			this, ReplicaEvent.class, null);
		eventRegister.registerForEvent(
			this, IMSContainerRunningEvent.class, null);
		eventRegister.registerForEvent(
			this, IMSContainerStoppingEvent.class, null);
	}
	
	// onApplicationEvent() -----------------------------------------------------------------------

	public void onApplicationEvent(IMSEvent event) {
		try {
			if (event instanceof IMSContainerRunningEvent) {
				// At container start the timer is started only if at least one replica RADIUS
				// server is configured.
				startReplicationIfReplicaExists();
			} else if (event instanceof IMSContainerStoppingEvent) {
				stopReplication();
			} else if (event instanceof ConfigurationChangeEvent) {
				verboseTrace("Configuration change event");
				ConfigurationChangeEvent changeEvent = (ConfigurationChangeEvent) event;
				// Changing the interval needs a stop followed by a start, because startReplication
				// does nothing while a timer exists and would keep the old period.
				if (changeEvent.matchesSection(CONFIG_KEY_INTERVAL)) {
					audit.logSystemEvent(AMSystemActionKey.MODIFY_RADIUS_REPLICATION_TIMER);
					stopReplication();
					startReplication();
				} else if (changeEvent.matchesSection(CONFIG_KEY_ENABLED)) {
					audit.logSystemEvent(AMSystemActionKey.MODIFY_RADIUS_REPLICATION_TIMER);
					
					// The flag is read again from configuration rather than taken from the event.
					if (isEnabledInConfig()) {
						startReplication();
					} else {
						stopReplication();
					}
				}
			} else if (event instanceof ReplicaEvent) {
				verboseTrace("RADIUS replica change event");
				
				ReplicaEvent replicaChangeEvent = (ReplicaEvent) event;
				ReplicaEvent.ACTION eventAction = replicaChangeEvent.getEventAction();
				// ADD starts the timer without counting replicas; DELETE stops it only when no
				// replicas remain.
				if (eventAction == ReplicaEvent.ACTION.ADD) {
					startReplication();
				} else if (eventAction == ReplicaEvent.ACTION.DELETE) {
					stopReplicationOnZeroReplicas();
				}
			}
		} catch (TimerServiceException e) {
			// Catches the TimerServiceException that startReplication can throw from any branch;
			// stopReplication handles its own.
			audit.logSystemEvent(
				AMSystemActionKey.MODIFY_RADIUS_REPLICATION_TIMER,
				Result.FAIL,
				RadiusReasonKey.TIMER_OPERATION_FAILED,
				e);
		}
	}
	
	// Private methods ----------------------------------------------------------------------------

	private void startReplicationIfReplicaExists() throws TimerServiceException {
		if (isRadiusReplicaConfigured()) {
			this.startReplication();
		} else {
			verboseTrace("No RADIUS replica is configured, so no need to start the timer");
		}
	}
	
	private void stopReplicationOnZeroReplicas() {
		if (!isRadiusReplicaConfigured()) {
			this.stopReplication();
		}
	}
	
	private String getConfigValue(String configKey) throws RadiusSystemException {
		ReasonKey reasonKey = null;
		
		verboseTrace(
			new StringBuilder("Getting configuration for: ").append(configKey).toString());
		
		try { 
			// Asks for the single key under the deployment id. If the returned map has no entry
			// for it, toString on null throws NullPointerException, and the generic catch turns
			// that into a RuntimeException.
			Map<String, Object> configuration = configurationService.getConfiguration(
				IMSGUID.DEPLOYMENT_ID.getId(),
				configKey);
			return configuration.get(configKey).toString();

		} catch (UnexpectedDataStoreException e) {
			// Three known failures are mapped to audit reason keys and reported below as
			// RadiusSystemException; any other exception becomes an unchecked RuntimeException at
			// once.
			reasonKey = RadiusReasonKey.SERVER_UNEXPECTED_DATASTORE;
		} catch (InsufficientPrivilegeException e) {
			reasonKey = RadiusReasonKey.INSUFFICIENT_PRIVILEGE;
		} catch (DataNotFoundException e) {
			reasonKey = ReasonKey.NOT_FOUND;
		} catch (Exception e) {
			String msg = new StringBuilder(
				"Failed to read RADIUS timer configuration data: ")
				.append(e.getMessage())
				.toString();
			errorTrace(msg);
			throw new RuntimeException(msg);
		}
			
		if (reasonKey != null) {
			audit.logSystemEvent(
				AMSystemActionKey.MODIFY_RADIUS_REPLICATION_TIMER,
				Result.FAIL,
				reasonKey);
			throw new RadiusSystemException(RadiusFailureCauses.SYSTEM_ISSUES, 
					"Failed to read RADIUS timer configuration data",
					"USERMGR_FAILED_DB_FETCH");
		}
		throw new RuntimeException("Failed to read RADIUS timer configuration data");
	}
	
	private boolean isEnabledInConfig() {
		try {
			String enabled = getConfigValue(CONFIG_KEY_ENABLED);
			verboseTrace(
					new StringBuilder("RADIUS replication enabled: ").append(enabled).toString());
			// Returns false when the read fails with RadiusSystemException.
			return Boolean.parseBoolean(enabled);
		} catch (RadiusSystemException e) {
			return false;
		}
	}
	private boolean isRadiusReplicaConfigured() {
		// Queries all replica RADIUS servers on every call and returns true when the collection
		// has at least one entry.
		Collection<RadiusServerHBM> collectionOfRadiusServer = radiusAccess.getAllReplicaRadiusServers();
		verboseTrace( new StringBuilder("Number of configured RADIUS replicas: ")
					.append(collectionOfRadiusServer.size()).toString());
		
		if (collectionOfRadiusServer.size() > 0) {
			 return true;
		}
		
		return false;

	}
	
	/**
	 * Skips the log call unless verbose tracing is enabled, although callers still build the
	 * message first.
	 */
	private void verboseTrace(String msg) {
		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, msg);
		}
	}
	
	private void errorTrace(String msg) {
		trace.log(Level.ERROR, msg);
	}

}
