package com.rsa.riat.replication.internal.resolvers;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.ims.admin.dal.IdentitySourceAccess;
import com.rsa.ims.admin.dal.sql.IdentitySourceAccessSQL;
import com.rsa.ims.admin.data.IdentitySourcePreference;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;
import com.rsa.riat.replication.internal.utils.RowVersionUpdateHelper;

import org.springframework.beans.factory.annotation.Required;

/**
 * This conflict resolver is for the following IdentitySourceAccess methods:
 * <ul>
 * <li>{@linkplain com.rsa.ims.admin.dal.IdentitySourceAccess#updateIdentitySourcePreferences(IdentitySourcePreference)}
 * </ul>
 */
public class IdentitySourceAccessConflictResolver extends ReflectionBaseConflictResolver {

    /*
     * Logging and audit support
     */
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(IdentitySourceAccessConflictResolver.class);
    /**
     * The platform line separator is used to start the trace messages and the dumped preference
     * object on their own lines.
     */
    private static final String NL = System.getProperty("line.separator");
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(IdentitySourceAccessConflictResolver.class);

    /**
     * Replication row version update helper
     */
    private RowVersionUpdateHelper rowVersionUpdateHelper;

    /**
     * identity source access
     */
    private IdentitySourceAccess identitySourceAccess;

    /**
     * Setter method used to specify the row version update helper instance
     * 
     * @param rowVersionUpdateHelper row version update helper instance
     */
    @Required
    public void setRowVersionUpdateHelper(RowVersionUpdateHelper rowVersionUpdateHelper) {
        // When Spring's required-annotation processing is active, a missing helper is reported at
        // context startup instead of as a NullPointerException during a conflict.
        this.rowVersionUpdateHelper = rowVersionUpdateHelper;
    }

    /**
     * Setter method used to set IdentitySourceAccess instance
     * 
     * @param identitySourceAccess identity source access instance
     */
    @Required
    public void setIdentitySourceAccess(IdentitySourceAccess identitySourceAccess) {
        // The same requirement applies to the access object. It both reads the local preference
        // and applies the replicated one.
        this.identitySourceAccess = identitySourceAccess;
    }

    /**
     * Indicates if this conflict resolver is capable of handle data synchronization failure.
     * 
     * @param conflict - replication data synchronization conflict to be resolved
     * @return true if this conflict resolver can resolve the conflict, false otherwise
     */
    @Override
    public boolean canHandleConflict(ReplicationConflict conflict) {
        boolean canHandleConflict = false;

        // Only the action type and the target class name are inspected here. The method name and
        // failure cause are left to resolveConflict.
        ReplicatedAction action = conflict.getFailedAction();

        // Unlike the other resolvers this does not call super.canHandleConflict; it accepts any
        // reflection action aimed at IdentitySourceAccessSQL, whatever the method.
        if (action instanceof ReflectionReplicatedAction) {
            ReflectionReplicatedAction reflectionAction = (ReflectionReplicatedAction) conflict.getFailedAction();

            // The match is on the exact class name recorded in the action, so a subclass or proxy
            // recorded under another name is not claimed.
            if (reflectionAction.getTargetClassName().equals(IdentitySourceAccessSQL.class.getName())) {
                canHandleConflict = true;
            }
        }

        return canHandleConflict;
    }

    /**
     * Resolve data synchronization conflict
     * 
     * @param conflict replication synchronization conflict
     */
    public void resolveConflict(ReplicationConflict conflict) throws ReplicationFailureException {
        // The cast relies on canHandleConflict having accepted this conflict. A failed action of
        // any other type reaching here throws ClassCastException.
        ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
        // A failure exception with no cause gives null here. Null fails the
        // ConcurrentUpdateException test below, so such a conflict is deferred.
        Throwable cause = conflict.getReplicationFailureException().getCause();

        // Conflicts for any other method on the same class are claimed and their resolution is
        // deferred with the original cause.
        if (action.getMethodName().equals("updateIdentitySourcePreferences")) {
            // The method name must match exactly, including case. Any other spelling falls through
            // to deferral.
            this.resolveUpdateISPref(action, cause);
        } else {
            // Nothing is compared or written for these methods; only the preference update has
            // resolution logic.
            this.deferConflictResolution("Unexpected replication conflict in Identity Source access method "
                    + action.getMethodName() + ", resolution defered", cause);
        }
    }

    /**
     * Resolves conflict in update Identity Source preference.
     * 
     * @param action refection replicated action object
     * @param cause cause of data synchronization failure
     * @throws ReplicationFailureException
     */
    private void resolveUpdateISPref(ReflectionReplicatedAction action, Throwable cause)
            throws ReplicationFailureException {
        if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
            TRACE_LOG.log(Level.VERBOSE, "Resolving update conflict in Certificates");
        }

        /*
         * Resolved base on type of exception type, for unhandled type, defer conflict resolution
         */
        if (cause instanceof ConcurrentUpdateException) {
            /*
             * Check for conflict resolution possibilities
             */
            IdentitySourcePreference replicatedISPref = (IdentitySourcePreference) action.getParameters()[0];
            // The local preference is read back so its timestamp and row version can be compared
            // with the replicated copy.
            IdentitySourcePreference existingISPref = this.identitySourceAccess.getIdentitySourcePreferences();

            /*
             * Nothing to do if replicated data is older than locally stored
             */
            if (replicatedISPref.getLastModifiedOn().before(existingISPref.getLastModifiedOn())) {
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG
                            .log(Level.VERBOSE,
                                    NL
                                            + "Replicated Identity Source preference has a lastModifiedOn value less than existing one, "
                                            + "ignoring replicated data: " + NL + replicatedISPref);
                }

                // KEEP_SYSTEM_OBJECT records that the local copy was kept over the replicated one.
                AUDIT_LOG.logSystemEvent(
                        ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
                        Result.WARN,
                        ReasonKey.REPLICATION_CONFLICT,
                        new String[] { this.getClass().getName() + ".resolveUpdateISPref" });

                // Returning without an exception leaves the local preference untouched and treats
                // the conflict as handled.
                return;
            }

            /*
             * With the same timestamp on the identity source preference the row version decides: if the replicated
             * row version is more than one behind the existing one the replicated data is ignored.
             */
            if (replicatedISPref.getLastModifiedOn().equals(existingISPref.getLastModifiedOn())) {
                // Equal timestamps: a replicated version more than one behind loses, e.g.
                // replicated 3 against existing 5, since 3 + 1 = 4 < 5.
                if ((replicatedISPref.getRowVersion() + 1L) < existingISPref.getRowVersion()) {
                    if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                        TRACE_LOG
                                .log(Level.VERBOSE,
                                        NL
                                                + "Replicated Identity Source preference has the same lastModifiedOn value but a smaller row version, "
                                                + "ignoring replicated data: " + NL + replicatedISPref);
                    }

                    AUDIT_LOG.logSystemEvent(
                            ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
                            Result.WARN,
                            ReasonKey.REPLICATION_CONFLICT,
                            new String[] { this.getClass().getName() + ".resolveUpdateISPref" });

                    // This is the same outcome as the older-timestamp case: nothing is written and
                    // the conflict counts as handled.
                    return;
                }

                /*
                 * Replicated row version exactly one behind the existing one: treated as the same update, audited
                 * and ignored.
                 */
                if ((replicatedISPref.getRowVersion() + 1L) == existingISPref.getRowVersion()) {
                    // Exactly one behind, e.g. replicated 4 against existing 5, is audited with
                    // its own same-timestamp reason and nothing is written.
                    AUDIT_LOG
                            .logSystemEvent(
                                    ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP,
                                    Result.WARN,
                                    ReasonKey.REPLICATION_SAME_TIMESTAMP,
                                    new String[] { "Update IdentitySourcePreference run into same time stamp and same row version!" });
                    // This returns normally, so the exactly-one-behind case counts as handled
                    // rather than deferred or failed.
                    return;
                }
            }

            /*
             * Conflict resolution can be attempted for every other cases
             */
            try {
                // Reached when the replicated copy is newer, or has the same timestamp and a row
                // version equal to or above the existing one.
                if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                    TRACE_LOG.log(Level.VERBOSE,
                            "Updating Identity Source preference ROW_VERSION to value " + replicatedISPref.getRowVersion());
                }

                // The stored row version is set to the replicated value before the update so the
                // update's optimistic version check can pass instead of raising
                // ConcurrentUpdateException again.
                this.rowVersionUpdateHelper.updateRowVersion("IMS_IS_PREF_UPDATE", replicatedISPref.getRowVersion());
            } catch (DataNotFoundException e) {
                // A missing row makes the version step fail, and the conflict is reported as a
                // replication failure without attempting the update.
                throw new ReplicationFailureException(
                        "Cannot locate Identity Source update data during update conflict resolution", e);
            }

            try {
                // The audit event below is written only after this update succeeds; any failure is
                // wrapped and rethrown.
                this.identitySourceAccess.updateIdentitySourcePreferences(replicatedISPref);

                // KEEP_REPLICATED_OBJECT records that the replicated copy replaced the local one.
                // It is only reached when the update did not throw.
                AUDIT_LOG.logSystemEvent(
                        ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT,
                        Result.WARN,
                        ReasonKey.REPLICATION_CONFLICT,
                        new String[] { this.getClass().getName() + ".resolveUpdateISPref" });

            } catch (Exception e) {
                // Any failure, checked or unchecked, is wrapped here. The row version already
                // written by the helper is not put back by this method.
                throw new ReplicationFailureException(e);
            }

            // This is reached only when both the row version step and the preference update
            // succeeded.
            if (TRACE_LOG.isEnabled(Level.VERBOSE)) {
                TRACE_LOG.log(Level.VERBOSE, NL + "Successfully resolved conflict in update of Identity Source preference");
            }
        } else {
            // Causes other than ConcurrentUpdateException are not resolved here and are deferred
            // with the original cause.
            String traceLogMsg = "Unexpected replication conflict in Identity Source preference, resolution defered";
            // The original cause is handed on, so the deferral keeps the underlying failure rather
            // than a new one.
            this.deferConflictResolution(traceLogMsg, cause);
        }
    }
}
