/*
 * A timer listener that, on each tick, goes through the primary RADIUS servers, turns replication
 * health problems into audit failures and critical notifications, and then requests a replication
 * for a server's security domain when needed. A replication is needed when the primary was
 * modified and no replica update is in progress, or when the server list held here disagrees with
 * the other server list. The three collaborators are injected through setters and must all be set
 * before onTimer runs. Failures while deciding on or publishing a replication are caught per
 * server, so the loop moves on to the next server.
 */
package com.rsa.authmgr.internal.admin.radius.timer.impl;

import com.rsa.authmgr.admin.radius.data.RadiusReplicationStatus;
import com.rsa.authmgr.internal.admin.radius.RadiusReplicationAdministration;
import com.rsa.authmgr.internal.admin.radius.RadiusReplicationHealthStatus;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.timer.RadiusReplicationTimerHandler;
import com.rsa.authmgr.internal.common.AMSystemActionKey;
import com.rsa.authmgr.internal.util.trusted.TrustedExecutor;
import com.rsa.authmgr.radius.common.RadiusReasonKey;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.criticalnotification.CriticalNotificationAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.ResourceBundle;

public class RadiusReplicationTimerHandlerImpl implements RadiusReplicationTimerHandler {

	private static final AuditLog audit = AuditLogFactory.getLog(RadiusReplicationTimerHandlerImpl.class);
	
	private static final TraceLog trace = TraceLog.getTraceLogger(RadiusReplicationTimerHandlerImpl.class);

	/**
	 * Passed with every notification sent to notifyEvent, alongside the formatted message text.
	 */
	static final String CRITICAL_NOTIFICATION_ENABLED_TAG = "ims.critical_notification.enabled.radius_replication_check";
	
	/**
	 * These four constants are keys into I18N_MSGS. Each pattern is formatted with the replica
	 * server name as argument {0}.
	 */
	private static final String RADIUS_REPLICA_IS_OUT_OF_DATE = "critical.notification.radius.replica.out.of.date";

	private static final String RADIUS_REPLICA_DID_NOT_ACK_REPLICATION_ATTEMPT_FROM_PRIMARY = "critical.notification.radius.replica.did.not.ack.replication.from.primary";

	private static final String RADIUS_PRIMARY_COULD_NOT_CONNECT_TO_REPLICA = "critical.notification.radius.primary.could.not.connect.to.replica";
	
	private static final String UNEXPECTED_RADIUS_REPLICATION_ISSUE = "critical.notification.radius.unexpected.replication.issue";

	/**
	 * Loaded once, when the class initializes. If the bundle cannot be found, getBundle throws
	 * MissingResourceException and the class fails to load.
	 */
	private static final ResourceBundle I18N_MSGS = ResourceBundle.getBundle("RADIUS_AM_RESOURCE_BUNDLE");

	private CriticalNotificationAdministration criticalNotificationAdmin;

	private RadiusReplicationAdministration radiusAdmin;

	private RadiusServerAccess radiusAccess;

	/**
	 * Sets the critical notification admin.
	 * @param criticalNotificationAdmin the criticalNotificationAdmin to set
	 */
	public void setCriticalNotificationAdmin(CriticalNotificationAdministration criticalNotificationAdmin) {
		// Stores whatever TrustedExecutor.trustedCall returns for the argument, cast back to the
		// interface type. The other two setters follow the same pattern.
		this.criticalNotificationAdmin = (CriticalNotificationAdministration) TrustedExecutor
				.trustedCall(criticalNotificationAdmin);
	}

	/**
	 * Sets the radius admin.
	 * @param radiusAdmin the radiusAdmin to set
	 */
	public void setRadiusAdmin(RadiusReplicationAdministration radiusAdmin) {
		this.radiusAdmin = (RadiusReplicationAdministration) TrustedExecutor.trustedCall(radiusAdmin);
	}

	/**
	 * Sets the radius access.
	 * @param radiusAccess the radiusAccess to set
	 */
	public void setRadiusAccess(RadiusServerAccess radiusAccess) {
		this.radiusAccess = (RadiusServerAccess) TrustedExecutor.trustedCall(radiusAccess);
	}
	
	/**
	 * Both the health check and the replication decision are keyed by the security domain GUID of
	 * each primary server. Two primaries in the same domain are therefore handled twice.
	 */
	@Override
	public void onTimer(TimerInfo info) {
		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, "Handle timer event.");
		}

		// For each primary server's security domain: report health problems, then replicate if needed
		Collection<RadiusServerHBM> collectionOfRadiusServer = this.radiusAccess.getAllPrimaryRadiusServers();
		for (RadiusServerHBM radiusServer : collectionOfRadiusServer) {
			GUID securityDomainGUID = radiusServer.getSecurityDomainId();

			// Runs before the replication decision and outside the try block below. An exception
			// thrown from it leaves onTimer, and the remaining servers are not processed.
			checkReplicationAndNotify(securityDomainGUID);
			
			try {
				// The || short-circuits. If the primary was modified and no replica update is in
				// progress, a replication is published and the list-consistency check is not
				// called. If an update is already in progress, the decision falls to the
				// consistency check alone.
				if (isReplicationRequired(securityDomainGUID) || isReplicationReconfigurationRequired(securityDomainGUID)) 
					doReplicationRequest(securityDomainGUID);
			} catch (InsufficientPrivilegeException ex) {
				logFailure(
						"Insufficient privileges for RADIUS replication request: " + ex.getMessage(),
						AMSystemActionKey.AUTOMATED_RADIUS_REPLICATION, RadiusReasonKey.INSUFFICIENT_PRIVILEGE, ex);
			} catch (InvalidConfigurationException ex) {
				logFailure("Invalid configuration for RADIUS replication: " + ex.getMessage(),
						AMSystemActionKey.AUTOMATED_RADIUS_REPLICATION, RadiusReasonKey.INVALID_RADIUS_CONFIGURATION,
						ex);
			} catch (Throwable ex) {
				logFailure(
						"Unknown error encountered during RADIUS replication: " + ex.getMessage(),
						AMSystemActionKey.AUTOMATED_RADIUS_REPLICATION, RadiusReasonKey.UNEXPECTED_RADIUS_REPLICATION_ISSUE,
						ex);
			}
		}
	}
	
	/**
	 * Replication must be enabled for the domain before health is read. An exception from
	 * notifyEvent, or from building the message, is only traced at ERROR, so the remaining
	 * statuses still get their notifications.
	 */
	private void checkReplicationAndNotify(GUID securityDomainGUID) {
		radiusAdmin.ensureRadiusReplicationIsEnabled(securityDomainGUID);

		List<RadiusReplicationHealthStatus> listOfHealthStatus = getListOfHealthStatus(securityDomainGUID);
		for (RadiusReplicationHealthStatus status : listOfHealthStatus) {
			if (status.isErrorDetected())
				try {
					// The message is built as the argument to notifyEvent, so its audit failure
					// entry is written before the notification is attempted, whether or not
					// sending succeeds.
					criticalNotificationAdmin.notifyEvent(craftNotificationMessageAndLogFailure(status), CRITICAL_NOTIFICATION_ENABLED_TAG);
				} catch (Throwable ex) {
					if (trace.isEnabled(Level.ERROR))
						trace.log(Level.ERROR, ex);
				}
		}
	}

	/**
	 * False while a replica update is in progress, even if the primary is modified. This prevents
	 * a second publish on top of a running one.
	 */
	private boolean isReplicationRequired(GUID securityDomainGUID)
			throws InsufficientPrivilegeException, InvalidConfigurationException {
		return (radiusAdmin.isPrimaryModified(securityDomainGUID)
				&& !radiusAdmin.isReplicaUpdateInProgress(securityDomainGUID));
	}

	private boolean isReplicationReconfigurationRequired(GUID securityDomainGUID) throws InvalidArgumentException {
		return !radiusAdmin.isAMRadiusServerListConsistentWithSBRRadiusServerList(securityDomainGUID);
	}

	private void doReplicationRequest(GUID securityDomainGUID) throws InsufficientPrivilegeException {
		// Success is logged only after publishReplication returns. If publishReplication throws,
		// the exception propagates to onTimer's catch blocks.
		radiusAdmin.publishReplication(securityDomainGUID);
		logSuccess("System initiated automated RADIUS replication request.", AMSystemActionKey.AUTOMATED_RADIUS_REPLICATION);
	}

	/**
	 * Any failure is audited and turned into an empty list. The caller then loops zero times and
	 * sends no notifications for that domain.
	 */
	private List<RadiusReplicationHealthStatus> getListOfHealthStatus(GUID securityDomainGUID) {
		try {
			return radiusAdmin.checkReplicationHealth(securityDomainGUID);
		} catch (InsufficientPrivilegeException ex) {
			logFailure("Insufficient privileges for RADIUS health check: " + ex.getMessage(),
					AMSystemActionKey.AUTOMATED_RADIUS_REPLICATION, RadiusReasonKey.INSUFFICIENT_PRIVILEGE, ex);
		} catch (InvalidConfigurationException ex) {
			logFailure("Invalid configuration for RADIUS health check: " + ex.getMessage(),
					AMSystemActionKey.AUTOMATED_RADIUS_REPLICATION, RadiusReasonKey.INVALID_RADIUS_CONFIGURATION, ex);
		} catch (Throwable ex) {
			logFailure("Unknown error encountered during RADIUS health check: " + ex.getMessage(),
					AMSystemActionKey.AUTOMATED_RADIUS_REPLICATION, RadiusReasonKey.INVALID_RADIUS_CONFIGURATION, ex);
		}
		return new ArrayList<RadiusReplicationHealthStatus>();
	}

	/**
	 * Chooses the message and reason by comparing the decorated status string with the
	 * decoratedStatus() value of three known statuses. OUT_OF_DATE maps to the replica-out-of-date
	 * reason, and both TRYING_TO_CONNECT and UNREACHABLE map to broken replication. Any other
	 * string falls through to the unexpected-issue message.
	 */
	private String craftNotificationMessageAndLogFailure(RadiusReplicationHealthStatus status) {
		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, "Crafting Critical notification message for :" + status.toString());
		}
		String decoratedStatus = status.getDecoratedStatus();
		String serverName = status.getReplicaServerName();
		if (decoratedStatus.equals(RadiusReplicationStatus.OUT_OF_DATE.decoratedStatus())) {
			String formattedMsg = safeMessageFormat(I18N_MSGS.getString(RADIUS_REPLICA_IS_OUT_OF_DATE), serverName);
			logFailure(formattedMsg, AMSystemActionKey.RADIUS_REPLICATION, RadiusReasonKey.RADIUS_REPLICA_OUT_OF_DATE, null, serverName);
			return formattedMsg;
		} else if (decoratedStatus.equals(RadiusReplicationStatus.TRYING_TO_CONNECT.decoratedStatus())) {
			String formattedMsg = safeMessageFormat(I18N_MSGS.getString(RADIUS_REPLICA_DID_NOT_ACK_REPLICATION_ATTEMPT_FROM_PRIMARY),
					serverName);
			logFailure(formattedMsg, AMSystemActionKey.RADIUS_REPLICATION, RadiusReasonKey.BROKEN_RADIUS_REPLICATION, null, serverName);
			return formattedMsg;
		} else if (decoratedStatus.equals(RadiusReplicationStatus.UNREACHABLE.decoratedStatus())) {
			String formattedMsg = safeMessageFormat(I18N_MSGS.getString(RADIUS_PRIMARY_COULD_NOT_CONNECT_TO_REPLICA),
					serverName);
			logFailure(formattedMsg, AMSystemActionKey.RADIUS_REPLICATION, RadiusReasonKey.BROKEN_RADIUS_REPLICATION, null, serverName);
			return formattedMsg;
		} 
		String formattedMsg = safeMessageFormat(I18N_MSGS.getString(UNEXPECTED_RADIUS_REPLICATION_ISSUE), serverName);
		logFailure(formattedMsg, AMSystemActionKey.RADIUS_REPLICATION, RadiusReasonKey.UNEXPECTED_RADIUS_REPLICATION_ISSUE, null, serverName);
		return formattedMsg;
	}

	private String safeMessageFormat(String format, Object... arg) {
		// The varargs array is passed as the argument array, so the first element fills {0}. For
		// example, with serverName "r1", a pattern ending in {0} ends in "r1". MessageFormat
		// accepts a null FieldPosition here.
		return new MessageFormat(format).format(arg, new StringBuffer(), null).toString();
	}
	
	private void logSuccess(String verboseMsg, SystemActionKey actionKey) {
		// Audits the action with an empty argument array. The message goes only to the trace, at
		// VERBOSE.
		audit.logSystemEvent(actionKey, true, new String[] { });
		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, verboseMsg);
		}
	}
	
	/**
	 * cause may be null, as it is for the health-status messages. The args are appended to the
	 * audit event; here that is the replica server name. The same message is traced at VERBOSE and
	 * the cause is traced at ERROR.
	 */
	private void logFailure(String verboseMessage, SystemActionKey actionKey, ReasonKey reasonKey, Throwable cause,
			String... args) {
		audit.logSystemEvent(actionKey, true, Result.FAIL, reasonKey, cause, args);
		if (trace.isEnabled(Level.VERBOSE)) {
			trace.log(Level.VERBOSE, verboseMessage);
		}
		if (trace.isEnabled(Level.ERROR)) {
			trace.log(Level.ERROR, cause);
		}
	}
}
