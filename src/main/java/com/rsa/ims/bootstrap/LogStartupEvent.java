/*
 * Writes an INFO trace line and a system audit event each time init or destroy is called. Neither
 * method keeps state, so each call logs again.
 */
package com.rsa.ims.bootstrap;

import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;

public class LogStartupEvent {

  private final static String VERSION = "__IMS__VERSION__";

  private static TraceLog traceLog = TraceLog.getTraceLogger(LogStartupEvent.class);
  private static AuditLog auditLog = AuditLogFactory.getLog(LogStartupEvent.class);

  public void init() {
    traceLog.log(Level.INFO, "RSA Identity Management Services [" + VERSION + "]" + " started");
    // The event is recorded as successful with an empty parameter array.
    auditLog.logSystemEvent(SystemActionKey.SYSTEM_STARTUP, true, new String[0]);
  }

  public void destroy() {
    traceLog.log(Level.INFO, "RSA Identity Management Services [" + VERSION + "]" + " shutdown");
    // Shutdown is audited the same way, under its own action key.
    auditLog.logSystemEvent(SystemActionKey.SYSTEM_SHUTDOWN, true, new String[0]);
  }

}
