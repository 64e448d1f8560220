/*
 * Keeps the group and group membership caches consistent after replicated calls on the group data
 * access class are replayed. flushCache matches the method name and reads GUIDs from fixed
 * argument positions. It then either evicts single entries by GUID id or clears a whole cache, as
 * it does for deleting external group data or linking groups. Unmatched method names change
 * nothing and are not logged.
 */
package com.rsa.riat.replication.internal.cachehandlers;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.sql.GroupAccessSQL;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.internal.ReplicationCacheFlushHandler;
import com.rsa.riat.replication.internal.action.FlushAction;

import org.springframework.beans.factory.annotation.Required;

public class GroupCacheFlushHandler implements ReplicationCacheFlushHandler {

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(GroupCacheFlushHandler.class);

    private IMSCacheManager groupCache;

    private IMSCacheManager groupMembershipCache;

    @Required
    public void setGroupCache(IMSCacheManager groupCache) {
        this.groupCache = groupCache;
    }

    @Required
    public void setGroupMembershipCache(IMSCacheManager groupMembershipCache) {
        this.groupMembershipCache = groupMembershipCache;
    }

    @Override
    public void flushCache(FlushAction replicatedAction) {
        String methodName = replicatedAction.getMethod().getName();

        // Only the first argument, the group GUID, is read; the group's entry is evicted, while
        // the membership cache is cleared entirely rather than member by member.
        if (methodName.equals("deleteGroupData")) {
            String groupGuid = ((GUID) replicatedAction.getParameters()[0]).getId();

            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing cache after replication of group data delete");
            }
            groupCache.flushEntry(groupGuid);
            groupMembershipCache.flushAll();
        } else if (methodName.equals("deleteAllExternalGroupData")) {
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing all entires in goup caches after replication of deleteAllExternalGroupData");
            }
            groupCache.flushAll();
            groupMembershipCache.flushAll();
        } else if (methodName.equals("updateGroup")) {
            // updateGroup carries the group GUID as its second argument, unlike updateGroupData,
            // and leaves the membership cache untouched.
            String groupGuid = ((GUID) replicatedAction.getParameters()[1]).getId();

            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing cache after replication of group update");
            }
            groupCache.flushEntry(groupGuid);
        } else if (methodName.equals("updateGroupData")) {
            String groupGuid = ((GUID) replicatedAction.getParameters()[0]).getId();

            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, "Flushing cache after replication of group update");
            }
            groupCache.flushEntry(groupGuid);
            groupMembershipCache.flushAll();
        } else if (methodName.equals("linkPrincipals")) {
            // The third argument is an array of principal GUIDs; each principal's membership entry
            // is evicted by id, and entries for other principals stay cached.
            GUID[] principalGuids = (GUID[]) replicatedAction.getParameters()[2];
            for (GUID guid : principalGuids) {
                groupMembershipCache.flushEntry(guid.getId());
            }
        } else if (methodName.equals("linkGroups")) {
            // Linking groups reads no arguments and clears all memberships.
            groupMembershipCache.flushAll();
        } else if (methodName.equals("unlinkPrincipals")) {
            GUID[] principals = (GUID[]) replicatedAction.getParameters()[2];
            for (GUID principalGuid : principals) {
                groupMembershipCache.flushEntry(principalGuid.getId());
            }
        } else if (methodName.equals("unlinkGroups")) {
            // Each group in the third argument is evicted first, and the flushAll below then
            // clears the whole membership cache anyway.
            GUID[] groups = (GUID[]) replicatedAction.getParameters()[2];
            for (GUID groupGuid : groups) {
                groupMembershipCache.flushEntry(groupGuid.getId());
            }
            groupMembershipCache.flushAll();
        }
    }

    /**
     * Declares GroupAccessSQL as the class whose replayed methods this handler covers.
     */
    @Override
    public Class<?> getClassHandled() {
        return GroupAccessSQL.class;
    }

}
