package com.rsa.ims.logging.auditsys;

import com.rsa.ims.logging.LogContext;

/**
 * Provides a context to be attached to audit-related log events. Each data item added to this context is identified by
 * a unique key. These keys are defined by the {@link Key} enumeration. The context is maintained on a per-thread basis,
 * so some thought should be given to the use of the same thread context when logging audit events.
 */
public class AuditContext {
    /**
     * Enumeration defining keys for data items that can be attached to the context.
     */
    public static enum Key {
        USER_DETAILS, BATCH_ID, CLIENT_ADDRESS, CLIENT_IPV6ADDRESS, IDENTITY_SRC_NAME
    };

    /**
     * Get the context value for the given key.
     * 
     * @param key
     *            The key
     * @return The value
     */
    public static Object getValue(Key key) {
        // Context values are stored under the key's name() in the per-thread LogContext. Renaming
        // a Key constant therefore changes the stored name and loses values set under the old
        // name.
        return LogContext.getLogContext(key.name());
    }

    /**
     * Set the context value for the given key.
     * 
     * @param key
     *            The key
     * @param value
     *            The value object (can be any object, but the logging implementation may only support objects
     *            implementing java.io.Serializable)
     */
    public static void setValue(Key key, Object value) {
        LogContext.setLogContext(key.name(), value);
    }

    /**
     * Remove the context value for the given key.
     * 
     * @param key
     *            The key
     */
    public static void removeValue(Key key) {
        LogContext.removeLogContext(key.name());
    }

    /**
     * Clear the entire context.
     */
    public static void clear() {
        // This wipes the whole LogContext, including entries that were not set through
        // AuditContext.
        LogContext.resetLogContext();
    }
}
