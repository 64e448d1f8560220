/*
 * Writes startup and shutdown records for the service. init() puts the version and the scan time
 * of each of three log tables into the trace log, then writes an audit startup event; destroy()
 * writes the matching shutdown trace and audit entries. The three key suppliers arrive through
 * setters and are read only in init(), so all of them must be set before it runs. setEventRegister
 * subscribes the instance to the container-running event, and onApplicationEvent ignores every
 * event it receives.
 */
package com.rsa.ims.logging;

import com.rsa.common.Version;
import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.tamper.impl.KeySupplierImpl;
import com.rsa.ims.logging.trace.TraceLog;

public class LogStartupEvent implements IMSStartStopListener {
    /**
     * Captured once at class load and used by both the startup and the shutdown message.
     */
    private static final String VERSION = Version.ID;

    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(LogStartupEvent.class);

    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(LogStartupEvent.class);

    /**
     * Queried only in init(); if this is still null when init() runs, the first scan-time read
     * throws NullPointerException.
     */
    private KeySupplierImpl adminLogKeySupplier;

    private KeySupplierImpl runtimeLogKeySupplier;

    private KeySupplierImpl systemLogKeySupplier;

    /**
     * called when Spring lifeCycle starts or set details of container.
     */
    public void init() {
        TRACE_LOG.log(Level.INFO, "RSA Identity Management Services [" + VERSION + "] started");
        long adminLogScantime = adminLogKeySupplier.getLogScantime();
        // A negative scan time is reported as the table not being scanned, and zero or more as
        // scanned; for example, -1 gives "Not scanned. scantime = -1".
        if (adminLogScantime < 0)
            TRACE_LOG.log(Level.INFO, "Admin log table is Not scanned. scantime = " + adminLogScantime);
        else
            TRACE_LOG.log(Level.INFO, "Admin log table is scanned. scantime = " + adminLogScantime);

        long runtimeLogScantime = runtimeLogKeySupplier.getLogScantime();
        if (runtimeLogScantime < 0)
            TRACE_LOG.log(Level.INFO, "Runtime log table is Not scanned. scantime = " + runtimeLogScantime);
        else
            TRACE_LOG.log(Level.INFO, "Runtime log table is scanned. scantime = " + runtimeLogScantime);

        long systemLogScantime = systemLogKeySupplier.getLogScantime();
        if (systemLogScantime < 0)
            TRACE_LOG.log(Level.INFO, "System log table is Not scanned. scantime = " + systemLogScantime);
        else
            TRACE_LOG.log(Level.INFO, "System log table is scanned. scantime = " + systemLogScantime);
        // Written after all three scan-time lines, with an empty argument array rather than null.
        AUDIT_LOG.logSystemEvent(SystemActionKey.SYSTEM_STARTUP, true, new String[] {});
    }

    /**
     * called when Spring lifecycle ends or shuts down.
     */
    public void destroy() {
        TRACE_LOG.log(Level.INFO, "RSA Identity Management Services [" + VERSION + "] shutdown");
        AUDIT_LOG.logSystemEvent(SystemActionKey.SYSTEM_SHUTDOWN, true, new String[] {});
    }

    /** {@inheritDoc} */
    @Override
    public void setEventRegister(IMSEventRegister eventRegister) {
        // Null is passed as the third argument; the only event type requested is the
        // container-running event.
        eventRegister.registerForEvent(this, IMSContainerRunningEvent.class, null);
    }

    /** {@inheritDoc} */
    @Override
    public void onApplicationEvent(IMSEvent event) {
    }

    public void setAdminLogKeySupplier(KeySupplierImpl adminLogKeySupplier) {
        this.adminLogKeySupplier = adminLogKeySupplier;
    }

    public void setRuntimeLogKeySupplier(KeySupplierImpl runtimeLogKeySupplier) {
        this.runtimeLogKeySupplier = runtimeLogKeySupplier;
    }

    public void setSystemLogKeySupplier(KeySupplierImpl systemLogKeySupplier) {
        this.systemLogKeySupplier = systemLogKeySupplier;
    }

}
