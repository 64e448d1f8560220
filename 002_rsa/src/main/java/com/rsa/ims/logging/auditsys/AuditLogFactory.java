/*
 * Creates a new Log4jAuditLog on each call, named by the given category string or by the class's
 * fully qualified name.
 */
package com.rsa.ims.logging.auditsys;

import com.rsa.ims.logging.log4j.Log4jAuditLog;

@SuppressWarnings("deprecation")
public class AuditLogFactory {
    @Deprecated
    public static AuditLog getLog(String categoryName) {
        return new Log4jAuditLog(categoryName);
    }

    public static AuditLog getLog(Class<?> clazz) {
        return new Log4jAuditLog(clazz.getName());
    }

}
