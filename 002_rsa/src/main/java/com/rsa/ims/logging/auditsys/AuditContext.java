/*
 * Stores audit values in LogContext under each Key constant's name; getValue reads what setValue
 * stored until clear resets the context.
 */
package com.rsa.ims.logging.auditsys;

import com.rsa.ims.logging.LogContext;

public class AuditContext {

    public static enum Key {
        USER_DETAILS,
        BATCH_ID,
        CLIENT_ADDRESS
    }

    public static Object getValue(Key key) {
        return LogContext.getLogContext(key.name());
    }

    public static void setValue(Key key, Object value) {
        LogContext.setLogContext(key.name(), value);
    }

    public static void clear() {
        LogContext.resetLogContext();
    }
}
