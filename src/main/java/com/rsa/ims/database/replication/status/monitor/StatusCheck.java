/*
 * Runs one replication status check and audits the local archive log usage and each link's status
 * in both directions. Links whose status is Collecting are not audited at once; their Stats are
 * saved by direction and replica site name. isRecheckRequired then tells the caller whether to
 * call recheck, directly or through onTimer. recheck reads the status again, passes each saved
 * Stats to the interpreter's updateStatus and audits the result. The lifecycle field enforces this
 * order of calls, and localPrimary is re-read on each status read.
 */
package com.rsa.ims.database.replication.status.monitor;

import com.rsa.common.SystemException;
import com.rsa.ims.common.timer.TimerEventListener;
import com.rsa.ims.common.timer.TimerInfo;
import com.rsa.ims.database.replication.status.ReplicationStatusInterpreter;
import com.rsa.ims.database.replication.status.Stats;
import com.rsa.ims.database.replication.status.Status;
import com.rsa.ims.database.replication.status.dal.ReplicationStatusAccess;
import com.rsa.ims.database.replication.status.data.LinkStreams;
import com.rsa.ims.database.replication.status.data.SiteStreams;
import com.rsa.ims.database.replication.status.data.StreamsCapture;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Checks the status of database replication.
 * 
 * Instances of this class are stateful. The initial state is BEFORE_CHECK and the check
 * may move it to DONE or BEFORE_RECHECK.
 *
 * BEFORE_RECHECK indicates that the check yielded at least one replication link with a Collecting
 * status and the check needs to be run again later.
 *
 */
final class StatusCheck implements TimerEventListener {

	/**
	 * Guards the call order: check is allowed only from BEFORE_CHECK, and recheck only from
	 * BEFORE_RECHECK.
	 */
	private enum Lifecycle
	{
		BEFORE_CHECK,

		BEFORE_RECHECK,

		DONE,
	}

	private static final TraceLog TRACE =
		TraceLog.getTraceLogger(StatusCheck.class);

	private static final AuditLog AUDIT =
		AuditLogFactory.getLog(StatusCheck.class);

	private static final String PRIMARY_TO_REPLICA = "primary to replica";

	private static final String REPLICA_TO_PRIMARY = "replica to primary";

	/**
	 * The threshold above which a replication archive log full event shall be logged.
	 */
	private static final double ARCHIVE_LOG_FULL_THRESHOLD = 0.99;

	/**
	 * The threshold above which a replication archive log high usage event shall be logged.
	 */
	private static final double ARCHIVE_LOG_HIGH_THRESHOLD = 0.75;


	private final ReplicationStatusAccess statusAccess;

	/**
	 * Keyed by replica site name, so a second Collecting link with the same replica name
	 * overwrites the earlier Stats.
	 */
	private final Map<String, Stats> localToRemoteStats = new HashMap<String, Stats>();

	private final Map<String, Stats> remoteToLocalStats = new HashMap<String, Stats>();

	/**
	 * Set on every status read, before the site streams are fetched, and passed to each
	 * interpreter.
	 */
	private boolean localPrimary;

	private Lifecycle lifecycle = Lifecycle.BEFORE_CHECK;

	StatusCheck(ReplicationStatusAccess statusAccess)
	{
		this.statusAccess = statusAccess;
	}

	public void check()
	{
		// A check that failed or found a standalone site leaves DONE, so calling check again
		// throws here.
		if (lifecycle != Lifecycle.BEFORE_CHECK) {
			throw new IllegalStateException("check must only be called oncemu");
		}

		TRACE.log(Level.INFO, "started first replication status check");

		try {
			SiteStreams replicationStatus = getReplicationStatus();
			// A standalone site has no links to audit, so no events are logged and no recheck is
			// requested.
			if (ReplicationStatusInterpreter.isStandalone(replicationStatus)) {
				lifecycle = Lifecycle.DONE;
				return;
			}
			checkArchiveLogUsage(replicationStatus);
			checkLocalToRemoteStatus(replicationStatus);
			checkRemoteToLocalStatus(replicationStatus);
			TRACE.log(Level.INFO, "completed first replication status check");
		}
		catch (Throwable e) {
			// Setting DONE makes isRecheckRequired false and makes a later recheck throw, even if
			// some links were already stored as Collecting.
			lifecycle = Lifecycle.DONE;
			TRACE.log(Level.ERROR, "unexpected exception during first replication status check", e);
			throw new SystemException(e);
		}
	}

	private SiteStreams getReplicationStatus()
	{
		localPrimary = statusAccess.isPrimary();

		return statusAccess.getSiteStreams();
	}

	private void checkArchiveLogUsage(SiteStreams streams)
	{
		StreamsCapture localCapture = streams.getLocalCapture();

		long usedArchivedLogSize = localCapture.getUsedArchivedLogSize();
		long maxArchivedLogSize = localCapture.getMaxArchivedLogSize();

		// The comparisons below are strict. For example, 800 used of 1000 gives 0.8, which is a
		// warning with the high key, while exactly 0.75 still counts as success.
		double usageRatio = (double) usedArchivedLogSize / maxArchivedLogSize;

		Result result;

		ReasonKey key;

		if (usageRatio > ARCHIVE_LOG_FULL_THRESHOLD) {
			result = Result.FAIL;
			key = ReasonKey.REPLICATION_ARCHIVE_LOG_USAGE_FULL;
		}
		else if (usageRatio > ARCHIVE_LOG_HIGH_THRESHOLD) {
			result = Result.WARN;
			key = ReasonKey.REPLICATION_ARCHIVE_LOG_USAGE_HIGH;
		}
		else {
			result = Result.SUCCESS;
			key = ReasonKey.REPLICATION_ARCHIVE_LOG_USAGE_LOW;
		}

		// The audit message receives the used size first, then the maximum size.
		String[] params = {
			Long.toString(usedArchivedLogSize),
			Long.toString(maxArchivedLogSize),
		};

		SystemActionKey action = SystemActionKey.REPLICATION_ARCHIVE_LOG_USAGE_CHECK;

		AUDIT.logSystemEvent(action, result, key, params);
	}

	private void checkLocalToRemoteStatus(SiteStreams streams)
	{
		checkLinkStatus(streams, true);
	}

	private void checkLinkStatus(SiteStreams streams, boolean localToRemote)
	{
		// Each link is judged by a new interpreter built for the given direction and the primary
		// flag read in this pass.
		for (LinkStreams link : streams.getLinkList()) {
			ReplicationStatusInterpreter interpreter =
				new ReplicationStatusInterpreter(streams, link, localToRemote, localPrimary);

			final Status status = interpreter.getStatus();
			
			if (status == Status.COLLECTING) {
				storeStatsForSecondCheck(interpreter);
			}
			else {
				auditLinkStatus(status, interpreter);
			}
		}
	}

	private void storeStatsForSecondCheck(ReplicationStatusInterpreter interpreter)
	{
		// A single Collecting link in either direction is enough to request a recheck.
		lifecycle = Lifecycle.BEFORE_RECHECK;

		Stats stats = interpreter.getStatsForStatusCollecting();
		String replicaSiteName = interpreter.getReplicaSiteName();

		getStatsMap(interpreter).put(replicaSiteName, stats);
	}

	private Map<String, Stats> getStatsMap(ReplicationStatusInterpreter interpreter)
	{
		// The recheck uses the same map for the same direction, so it finds the Stats stored
		// during check.
		return interpreter.isLocalToRemote() ? localToRemoteStats : remoteToLocalStats;
	}

	private void auditLinkStatus(Status status, ReplicationStatusInterpreter interpreter)
	{
		Result result;

		ReasonKey key;

		switch (status) {

			case BLOCKED:
				result = Result.FAIL;
				key = ReasonKey.REPLICATION_LINK_STATUS_BLOCKED;
				break;

			case BROKEN:
				result = Result.FAIL;
				key = ReasonKey.REPLICATION_LINK_STATUS_BROKEN;
				break;

			case COLLECTING:
				// During check, Collecting links never reach here. During recheck, a link that
				// updateStatus still reports as Collecting is left unaudited.
				return;

			case COMPLETE:
				result = Result.SUCCESS;
				key = ReasonKey.REPLICATION_LINK_STATUS_COMPLETE;
				break;

			case IN_PROGRESS:
				result = Result.SUCCESS;
				key = ReasonKey.REPLICATION_LINK_STATUS_IN_PROGRESS;
				break;

			case UNREACHABLE:
				result = Result.FAIL;
				key = ReasonKey.REPLICATION_LINK_STATUS_UNREACHABLE;
				break;

			default:
				TRACE.log(Level.ERROR, "unrecognized replication status: " + status);
				result = Result.FAIL;
				key = ReasonKey.REPLICATION_LINK_STATUS_UNKNOWN;
				break;
		}

		// The parameters are the primary site name, the replica site name, then the direction
		// text.
		String[] params = buildAuditMessageParameters(status, interpreter);

		AUDIT.logSystemEvent(SystemActionKey.REPLICATION_LINK_STATUS, result, key, params);
	}

	private String[] buildAuditMessageParameters(Status status, ReplicationStatusInterpreter interpreter)
	{
		String direction;

		if (interpreter.isPrimaryToReplica()) {
			direction = PRIMARY_TO_REPLICA;
		}
		else {
			direction = REPLICA_TO_PRIMARY;
		}

		String primarySiteName = interpreter.getPrimarySiteName();
		String replicaSiteName = interpreter.getReplicaSiteName();

		return new String[] {
			primarySiteName,
			replicaSiteName,
			direction,
		};
	}

	private void checkRemoteToLocalStatus(SiteStreams streams)
	{
		checkLinkStatus(streams, false);
	}

	boolean isRecheckRequired()
	{
		// This is true only after a check stored at least one Collecting link and before recheck
		// has run.
		return lifecycle == Lifecycle.BEFORE_RECHECK;
	}

	// TimerEventListener

	public void onTimer(TimerInfo info)
	{
		recheck();
	}
	
	public void recheck()
	{
		if (lifecycle != Lifecycle.BEFORE_RECHECK) {
			throw new IllegalStateException("recheck must only be called"
					+ " once and only if isRecheckRequired is true");
		}

		TRACE.log(Level.INFO, "started second replication status check");
		
		try {
			recheckUnsafe();
			TRACE.log(Level.INFO, "completed second replication status check");
		}
		catch (Throwable e) {
			TRACE.log(Level.ERROR, "unexpected exception during second replication status check", e);
			throw new SystemException(e);
		}
		finally {
			// recheck runs at most once per instance: success or failure both end in DONE, so a
			// second call throws.
			lifecycle = Lifecycle.DONE;
		}
	}

	private void recheckUnsafe()
	{
		// The status is read again here, so localPrimary may differ from its value during check.
		SiteStreams streams = getReplicationStatus();
		recheckPrimaryToReplicaStatus(streams);
		recheckReplicaToPrimaryStatus(streams);
	}

	private void recheckPrimaryToReplicaStatus(SiteStreams streams)
	{
		// When the local site is primary, local to remote is the primary to replica direction.
		// Otherwise this pass covers remote to local.
		recheckStatus(streams, localPrimary);
	}

	private void recheckReplicaToPrimaryStatus(SiteStreams streams)
	{
		recheckStatus(streams, !localPrimary);
	}

	private void recheckStatus(SiteStreams streams, boolean localToRemote)
	{
		for (LinkStreams link : streams.getLinkList()) {
			ReplicationStatusInterpreter interpreter =
				new ReplicationStatusInterpreter(streams, link, localToRemote, localPrimary);
			auditStatusIfStatsCollected(interpreter);
		}
	}

	private void auditStatusIfStatsCollected(ReplicationStatusInterpreter interpreter)
	{
		String replicaSiteName = interpreter.getReplicaSiteName();
		Map<String, Stats> statsMap = getStatsMap(interpreter);
		Stats stats = statsMap.get(replicaSiteName);

		// Links with no saved Stats are skipped. This covers links that were not Collecting during
		// check and links that have appeared since.
		if (stats != null) {
			Status status = interpreter.updateStatus(stats);
			auditLinkStatus(status, interpreter);
		}
	}
}
