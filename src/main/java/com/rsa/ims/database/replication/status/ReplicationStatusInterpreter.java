package com.rsa.ims.database.replication.status;

import com.rsa.ims.database.replication.status.data.LinkStreams;
import com.rsa.ims.database.replication.status.data.SiteStreams;

/**
 * Interprets replication status by looking at the various streams capture and apply processes as well as
 * network status and UTC times.
 *
 * The basic steps are as follows.
 * <ol>
 * <li>Determine the various times at which various actions were taken. These are one way UTC times, so you cannot
 *     compare a source time with a target time, but a target time with another target time is fine.</li>
 * <li>Determine whether all of the necessary processes are enabled.</li>
 * <li>Calculate the "age" (difference of two times) for particular pairs of times. For example 'target heartbeat age'
 * is the difference in times between the target system time and the 'heartbeat received' time
 * of the target apply process.</li>
 * <li>Perform simple checks on the metadata to determine various Status codes.</li>
 * <ol>
 * <li>Unreachable if the network status is anything other than {@value com.rsa.ims.database.replication.status.ReplicationStatusInterpreter#REP_STAT_GOOD}.</li>
 * <li>Broken if replication is not enabled.</li>
 * <li>Collecting if replication is enabled but the target heartbeat age (difference between target system time and
 *     the time last heartbeat was received at that site) reaches a certain threshold ({@link #RESYNC_TEST_AGE}) because this
 *     means replication is likely in the process of healing from a break.</li>
 * <li>Complete is anything else.</li>
 * </ol>
 * </ol>
 *
 * The {@link Status} enumeration has two general statuses, a healthy one ({@link Status#COMPLETE}) and a possibly unhealthy
 * one {@link Status#COLLECTING}. When the {@link Status} is <code>Status.COLLECTING</code> a
 * {@link Stats} object can be fetched by invoking
 * {@link ReplicationStatusInterpreter#getStatsForStatusCollecting() getStatsForStatusCollecting()}.
 * <p>
 * The caller can periodically invoke {@link ReplicationStatusInterpreter#updateStatus(Stats) updateStatus(Stats)}
 * supplying a {@link Stats} object from <code>getStatsForStatusCollecting()</code>. The new status will be
 * {@link Status#IN_PROGRESS} if it appears replication is in the process of healing,
 * {@link Status#BLOCKED} if it seems to be alive but not progressing, {@link Status#UNREACHABLE} if the network
 * is now down or finally {@link Status#BROKEN} if it appears a re-attach might be needed.
 * <p>
 * Once replication has completed the healing process, the code should return to calling
 * {@link ReplicationStatusInterpreter#getStatus() getStatus()}.
 * <p>
 * This class is <em>not</em> thread-safe.
 */
public final class ReplicationStatusInterpreter
{
    /**
     * Status values. A network status other than REP_STAT_GOOD is treated as an indication that the network
     * has failed and the replication link cannot be used at the moment.
     */
    private static final String REP_STAT_STANDALONE = "STANDALONE";
    /**
     * Matched case-sensitively in isNetworkLinkBroken, unlike the case-insensitive standalone
     * check.
     */
    private static final String REP_STAT_GOOD       = "ENABLED";

    /**
     * If a resync is in progress then the heartbeats received will lag. Here we're looking for the
     * target heartbeat age to reach this threshold.
     */
    private static long RESYNC_TEST_AGE   = 180000;     // 3 minutes
    /**
     * Must stay above RESYNC_TEST_AGE. BROKEN in updateStatus is then only reached after an age
     * that already gave COLLECTING.
     */
    private static long REATTACH_NEEDED_AGE = 3600000;  // 60 minutes

    /**
     * Streams information for the local site.
     */
    final SiteStreams site;
    /**
     * Streams information for the link.
     */
    final LinkStreams link;
    /**
     * If true the link is being reported from local to remote. If false it is being reported from the remote back to
     * the local site.
     */
    final boolean localToRemote;
    /**
     * If true the local site is the primary for the link replicating content to the remote site. If false the local
     * site is the replica replicating content from the remote site.
     */
    final boolean localPrimary;

    /**
     * Built after every field it reads is set, because StreamWrapper copies site, link and both
     * flags from this object during construction.
     */
    final InternalStats internalStats;

    /**
     * The status most recently computed by {@link #getStatus()}.
     */
    private Status status = null;

    /**
     * Constructs a new interpreter.
     *
     * @param site          streams information for the local site
     * @param link          streams information for the link
     * @param localToRemote true if the link is reported from local to remote
     * @param localPrimary  true if the local site is the primary
     */
    public ReplicationStatusInterpreter(SiteStreams site, LinkStreams link, boolean localToRemote, boolean localPrimary) {
        if (site == null)
            throw new NullPointerException("streamsInfo must not be null");
        this.site = site;

        if (link == null)
            throw new NullPointerException("remProcInfo must not be null");
        this.link = link;

        this.localToRemote = localToRemote;
        this.localPrimary = localPrimary;

        // This must come last. StreamWrapper reads site, link, localToRemote and localPrimary from
        // this, so running it earlier would pick up nulls and defaults.
        StreamWrapper wrapper = new StreamWrapper(this);
        this.internalStats = new InternalStats(wrapper);
    }

    /**
     * Returns true if the replication is local to remote.
     *
     * @return true if the replication is local to remote
     */
    public boolean isLocalToRemote() {
        return this.localToRemote;
    }

    /**
     * Returns true if the local instance is the primary site that is replicating transactions. If false, the local
     * instance is the replica.
     *
     * @return true if the local instance is the primary
     */
    public boolean isLocalPrimary() {
        return this.localPrimary;
    }

    /**
     * Returns true if the replication is from the primary to the replica. This may return false when
     * isLocalToRemote() returns true.
     *
     * @return true if the replication is from the primary to the replica
     */
    public boolean isPrimaryToReplica() {
        // Replication runs primary to replica exactly when the two flags agree. For example,
        // local-to-remote with a local primary, or remote-to-local with a local replica.
        if (this.localToRemote) {
            if (this.localPrimary) {
                return true;
            }
            else {
                return false;
            }
        }
        else {
            if (this.localPrimary) {
                return false;
            }
            else {
                return true;
            }
        }
    }

    /**
     * A static helper method that allows the caller to determine whether the cluster on which this instance is
     * hosted is replicated or not. A standalone host has a local capture status of REP_STAT_STANDALONE.
     *
     * @param streamsInfo  The streams information for the local database.
     * @return             true if the local host is not part of a replication network
     */
    public static boolean isStandalone(SiteStreams streamsInfo) {
        // The comparison ignores case. It runs on the constant, so a null status returns false
        // instead of throwing.
        return REP_STAT_STANDALONE.equalsIgnoreCase(streamsInfo.getLocalCapture().getStatus());
    }

    /**
     * Interprets the current replication status and records it as the most recent status.
     *
     * @return the current status of the replication link
     */
    public Status getStatus() {
        // The order of checks matters: network first, then enabled processes, then heartbeat age.
        // The first match wins, so a down network reports UNREACHABLE even if processes are
        // disabled.
        if (isNetworkLinkBroken(this.link)) {
            // Every branch records the result. getStatsForStatusCollecting relies on this field to
            // decide whether stats may be taken.
            return this.status = Status.UNREACHABLE;
        }
        if (!isReplicationEnabled()) {
            return this.status = Status.BROKEN;
        }
        if (isResyncInProgress()) {
            return this.status = Status.COLLECTING;
        }
        return this.status = Status.COMPLETE;
    }

    /**
     * Checks the network status of the link.
     *
     * @param link the streams information for the link
     * @return true if the network status is not REP_STAT_GOOD
     */
    static boolean isNetworkLinkBroken(LinkStreams link) {
        // Anything other than an exact "ENABLED", including null, counts as broken.
        return !REP_STAT_GOOD.equals(link.getNetwork().getStatus());
    }

    /**
     * A replication link without the various processes enabled is no good.
     *
     * @return true if source capture, target apply and source propagation are all enabled
     */
    private boolean isReplicationEnabled() {
        // All three processes must be present and enabled. A null process fails the check.
        return this.internalStats.isSourceCaptureEnabled()
            && this.internalStats.isTargetApplyEnabled()
            && this.internalStats.isSourcePropagationEnabled();
    }

    private boolean isResyncInProgress() {
        // The check is inclusive. An age of exactly 180000 ms already counts as a resync.
        return getTargetHeartbeatAge() >= RESYNC_TEST_AGE;
    }

    private long getTargetHeartbeatAge() {
        // Both times are on the target clock. For example, a system time of 1000000 and a
        // heartbeat of 700000 give an age of 300000, which is at least 180000, so COLLECTING. A
        // missing heartbeat (0) or a missing system time (Long.MAX_VALUE) both give a large age.
        return this.internalStats.getTargetSystemTime() - this.internalStats.getTargetHeartbeatTime();
    }

    /**
     * Returns capture and apply times recorded for this replication link.
     *
     * @return the stats currently active
     *
     * @throws IllegalStateException If this object's current status is not <code>Status.COLLECTING</code>.
     */
    public Stats getStatsForStatusCollecting() {
        // This depends on the most recent getStatus() call. Before any call the status is null, so
        // this throws.
        if (this.status != Status.COLLECTING)
            throw new IllegalStateException("cannot get stats unless status is COLLECTING");
        // This is a snapshot of capture and apply times taken now, for later comparison in
        // updateStatus.
        return new Stats(this.internalStats);
    }

    /**
     * The primary site name.
     *
     * @return the primary site name
     */
    public String getPrimarySiteName() {
        return this.internalStats.getPrimarySiteName();
    }

    /**
     * The replica site name.
     *
     * @return the replica site name
     */
    public String getReplicaSiteName() {
        return this.internalStats.getReplicaSiteName();
    }

    /**
     * The last heartbeat received time.
     *
     * @return the last heartbeat received UTC time in milliseconds since January 1, 1970, 00:00:00 GMT, or
     * 0 if it cannot be fetched
     */
    public long getTargetHeartbeatTime() {
        return this.internalStats.getTargetHeartbeatTime();
    }

    /**
     * Returns what the replicator thinks is the status of the current replication taking place.
     * The following steps are effectively taken by this method when invoked.
     * <ol>
     * <li>If the network status of the link is bad, returns {@link com.rsa.ims.database.replication.status.Status#UNREACHABLE Status.UNREACHABLE}.</li>
     * <li>If both the source capture time and the target apply time have advanced since the supplied stats,
     * returns {@link com.rsa.ims.database.replication.status.Status#IN_PROGRESS Status.IN_PROGRESS}.</li>
     * <li>If the target heartbeat age exceeds {@link #REATTACH_NEEDED_AGE}, a re-attach may be needed and
     * {@link com.rsa.ims.database.replication.status.Status#BROKEN Status.BROKEN} is returned.</li>
     * <li>Otherwise returns {@link com.rsa.ims.database.replication.status.Status#BLOCKED Status.BLOCKED}.</li>
     * </ol>
     *
     * @param lastStats   The previous statistics fetched for a replication link.
     * @return the status of the replication system
     */
    public Status updateStatus(Stats lastStats) {
        // Unlike getStatus, this does not update the recorded status, so
        // getStatsForStatusCollecting still depends on the last getStatus result.
        if (isNetworkLinkBroken(this.link)) {
            return Status.UNREACHABLE;
        }
        // Progress is checked before age. A link whose heartbeat is old but whose capture and
        // apply both move reports IN_PROGRESS, not BROKEN.
        if (isReplicationOccurring(lastStats)) {
            return Status.IN_PROGRESS;
        }
        if (isReattachNeeded()) {
            return Status.BROKEN;
        }
        return Status.BLOCKED;
    }

    private boolean isReplicationOccurring(Stats lastStats) {
        // The comparison is strict. Unchanged times, or times that fell back to 0 on both
        // readings, do not count as progress.
        boolean captureOccuring = this.internalStats.getSourceCaptureTime() > lastStats.getSourceCaptureTime();
        boolean applyOccuring   = this.internalStats.getTargetApplyTime()   > lastStats.getTargetApplyTime();
        // Both must advance. Capture moving without apply moving is not progress, and falls
        // through to the age check.
        return captureOccuring && applyOccuring;
    }

    private boolean isReattachNeeded() {
        // The comparison is strict, unlike the inclusive resync check. Exactly 3600000 ms gives
        // BLOCKED.
        return getTargetHeartbeatAge() > REATTACH_NEEDED_AGE;
    }
}
