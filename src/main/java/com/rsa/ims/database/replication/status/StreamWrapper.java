/*
 * Answers role-based questions such as source capture, target apply or primary site name by
 * returning the matching local or remote object from a site and link. The constructor reads the
 * interpreter's site, link and two flags, then picks one direction strategy and one instance-type
 * strategy. The package-level getters only delegate to those two choices. The inner classes are
 * non-static, so they read this wrapper's site and link. Two static helpers treat a null process
 * as disabled and a null timestamp as a caller-chosen fallback.
 */
package com.rsa.ims.database.replication.status;

import com.rsa.ims.database.replication.status.data.LinkStreams;
import com.rsa.ims.database.replication.status.data.SiteStreams;
import com.rsa.ims.database.replication.status.data.StreamsApply;
import com.rsa.ims.database.replication.status.data.StreamsCapture;
import com.rsa.ims.database.replication.status.data.StreamsProcess;
import com.rsa.ims.database.replication.status.data.StreamsPropagation;

import java.sql.Timestamp;

/**
 * Maps the source/target and primary/replica roles onto the local and remote streams of a link.
 */
final class StreamWrapper
{
    /**
     * The site supplies only the local capture and the local site name; every other process and
     * name comes from the link.
     */
    private final SiteStreams site;
    private final LinkStreams link;

    /**
     * Both strategies are chosen once in the constructor, so a wrapper never changes direction or
     * role after it is built.
     */
    private final ByReplicationDirection byReplicationDirection;
    private final ByInstanceType  byInstanceType;

    StreamWrapper(ReplicationStatusInterpreter interpreter) {
        this.site = interpreter.site;
        this.link = interpreter.link;

        if (interpreter.localToRemote) {
            this.byReplicationDirection = this.new LocalToRemote();
        }
        else {
            this.byReplicationDirection = this.new RemoteToLocal();
        }

        // The two flags are read independently. For example, with localToRemote true and
        // localPrimary false, the source capture is local while the replica apply is also local.
        if (interpreter.localPrimary) {
            this.byInstanceType = this.new LocalPrimary();
        }
        else {
            this.byInstanceType = this.new LocalReplica();
        }
    }

    StreamsCapture getSourceCapture()
    { return this.byReplicationDirection.getSourceCapture(); }

    StreamsApply getTargetApply()
    { return this.byReplicationDirection.getTargetApply(); }

    /**
     * This is the apply process at the source site; InternalStats reads its system time and its
     * last heartbeat time.
     */
    StreamsApply getSourceApply()
    { return this.byReplicationDirection.getSourceApply(); }

    StreamsPropagation getSourcePropagation()
    { return this.byReplicationDirection.getSourcePropagation(); }

    StreamsApply getReplicaApply()
    { return this.byInstanceType.getReplicaApply(); }

    String getPrimarySiteName()
    { return this.byInstanceType.getPrimarySiteName(); }

    String getReplicaSiteName()
    { return this.byInstanceType.getReplicaSiteName(); }

    interface ByReplicationDirection
    {
        StreamsCapture getSourceCapture();
        StreamsApply getTargetApply();
        StreamsApply getSourceApply();
        StreamsPropagation getSourcePropagation();
    }

    /**
     * The local site is the source, so the target apply is the remote one.
     */
    private class LocalToRemote implements ByReplicationDirection
    {
        public StreamsApply getTargetApply()
        { return StreamWrapper.this.link.getRemoteApply(); }

        public StreamsCapture getSourceCapture()
        { return StreamWrapper.this.site.getLocalCapture(); }

        public StreamsPropagation getSourcePropagation()
        { return StreamWrapper.this.link.getLocalPropagation(); }

        public StreamsApply getSourceApply()
        {return StreamWrapper.this.link.getLocalApply();}
    }

    /**
     * The mirror of LocalToRemote: every source object comes from the link's remote side, and the
     * target apply is local.
     */
    private class RemoteToLocal implements ByReplicationDirection
    {
        public StreamsApply getTargetApply()
        { return StreamWrapper.this.link.getLocalApply();  }

        public StreamsCapture getSourceCapture()
        { return StreamWrapper.this.link.getRemoteCapture(); }

        public StreamsPropagation getSourcePropagation()
        { return StreamWrapper.this.link.getRemotePropagation(); }

        public StreamsApply getSourceApply()
        { return StreamWrapper.this.link.getRemoteApply(); }
    }

    interface ByInstanceType
    {
        StreamsApply getReplicaApply();

        String getPrimarySiteName();
        String getReplicaSiteName();
    }

    private class LocalPrimary implements ByInstanceType
    {
        public StreamsApply getReplicaApply()
        { return StreamWrapper.this.link.getRemoteApply(); }

        public String getPrimarySiteName()
        { return StreamWrapper.this.site.getLocalSiteName(); }

        public String getReplicaSiteName()
        { return StreamWrapper.this.link.getRemoteSiteName(); }
    }

    private class LocalReplica implements ByInstanceType
    {
        public StreamsApply getReplicaApply()
        { return StreamWrapper.this.link.getLocalApply();  }

        public String getPrimarySiteName()
        { return StreamWrapper.this.link.getRemoteSiteName(); }

        public String getReplicaSiteName()
        { return StreamWrapper.this.site.getLocalSiteName(); }
    }

    /**
     * A null process counts as disabled. The status must match exactly, with case counted.
     */
    static boolean isEnabled(StreamsProcess p)
    {
        if (p == null)
            return false;
        return "ENABLED".equals(p.getStatus());
    }

    /**
     * The fallback decides the heartbeat age when data is missing. InternalStats passes
     * Long.MAX_VALUE for system times and 0 for heartbeat times. So a missing system time with a
     * heartbeat of 1000 gives an age of Long.MAX_VALUE minus 1000, and the interpreter reports
     * COLLECTING.
     */
    static long convertTimestampToLong(Timestamp ts, long backupVal)
    {
        if (ts == null)
            return backupVal;
        return ts.getTime();
    }

}
