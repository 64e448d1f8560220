/*
 * Declares the audit-log system action keys for replication events: startup and shutdown,
 * full-update cleanup, the conflict resolver's outcomes and setting the first full update flag.
 * Each constant pairs a key string with a numeric id offset from a common base. Its Description
 * annotation supplies the title and message text the audit system shows. Constants are created
 * once when the class loads and are then shared by reference.
 */
package com.rsa.riat.replication.internal.auditlog;

import com.rsa.common.Description;
import com.rsa.ims.logging.auditsys.SystemActionKey;

public class ReplicationSystemActionKey extends SystemActionKey {

    private static final long serialVersionUID = 1L;

    /**
     * Base for this class's ids: constants add 1 through 11 to it, so the first is 21001 and the
     * last 21011, and 21000 itself is not used here. A new key should take the next offset, START
     * + 12, so that ids within this class stay distinct.
     */
    private static final int START = 21000;

    @Description(title = "Replication Startup", message = "Replication system attempted to startup")
    public static final SystemActionKey RIAT_REPLICATION_STARTUP = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_STARTUP", START + 1);

    @Description(title = "Replication Shutdown", message = "Replication system attempted to shutdown")
    public static final SystemActionKey RIAT_REPLICATION_SHUTDOWN = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_SHUTDOWN", START + 2);

    /**
     * The two full-update constants share one title and differ only in message and id (21003 and
     * 21004).
     */
    @Description(title = "Replication FullUpdate", message = "Replication system attempted to clean up replicated transaction table")
    public static final SystemActionKey RIAT_REPLICATION_FULLUPDATE_TRANSACTION_CLEANUP = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_FULLUPDATE_TRANSACTION_CLEANUP", START + 3);

    @Description(title = "Replication FullUpdate", message = "Replication system attempted to clean up objects tables")
    public static final SystemActionKey RIAT_REPLICATION_FULLUPDATE_DELETE_TABLE = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_FULLUPDATE_DELETE_TABLE", START + 4);

    /**
     * The key string spells SAME_TIMESTAMP with an underscore while the field name does not; the
     * superclass receives the string, not the field name.
     */
    @Description(title = "Replication Conflict Resolver", message = "Replication system run into conflicts that can't be resolved based on same time stamp")
    public static final SystemActionKey RIAT_REPLICATION_CONFLICT_SAMETIMESTAMP = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_CONFLICT_SAME_TIMESTAMP", START + 5);

    /**
     * The conflict resolver messages from here through id 21010 embed a {3} placeholder, so a
     * value for that position must be supplied when the action is logged.
     */
    @Description(title = "Replication Conflict Resolver", message = "Replication system conflict resolver is attempting to resolve a conflict through “{3}”. The system object has either the same or later timestamp. The replicated object will be discarded.")
    public static final SystemActionKey RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT", START + 6);

    @Description(title = "Replication Conflict Resolver", message = "Replication system conflict resolver is attempting to resolve a conflict through “{3}”. The replicated object has a later timestamp. The system object will be discarded.")
    public static final SystemActionKey RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT", START + 7);

    @Description(title = "Replication Conflict Resolver", message = "Replication system conflict resolver failed to resolve a conflict through “{3}”.")
    public static final SystemActionKey RIAT_REPLICATION_CONFLICT_NOT_RESOLVED = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_CONFLICT_NOT_RESOLVED", START + 8);

    @Description(title = "Replication Conflict Resolver", message = "Replication system conflict resolver is attempting to resolve a conflict through “{3}”. The transaction is being replayed to see if the conflict resolves on its own.")
    public static final SystemActionKey RIAT_REPLICATION_CONFLICT_REPLAY_ACTION = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_CONFLICT_REPLAY_ACTION", START + 9);

    @Description(title = "Replication Conflict Resolver", message = "Replication system conflict resolver is attempting to resolve a conflict through “{3}”. The transaction is deferred and will attempt to replicate at a later time.")
    public static final SystemActionKey RIAT_REPLICATION_CONFLICT_TRANSACTION_DEFERRED = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_CONFLICT_TRANSACTION_DEFERRED", START + 10);

    @Description(title = "Replication set first full update flag", message = "Replication system attempted to set first full update flag value")
    public static final SystemActionKey RIAT_REPLICATION_FIRST_FULL_UPDATE_SET_FLAG = new ReplicationSystemActionKey(
            "RIAT_REPLICATION_FIRST_FULL_UPDATE_SET_FLAG", START + 11);

    /**
     * Protected, so new action keys come only from subclasses or this package; the key and id are
     * both passed unchanged to SystemActionKey.
     */
    protected ReplicationSystemActionKey(String aKey, int aId) {
        super(aKey, aId);
    }
}
