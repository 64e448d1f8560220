/*
 * Reports the cryptographic library's FIPS-140 status once the container is running. init() builds
 * a module-and-product label. If the library is compliant, it writes a trace line and two audit
 * events: mode enabled, then the self-test outcome. If not, it writes one audit event and an error
 * trace. destroy() and onApplicationEvent do nothing.
 */
package com.rsa.ims.logging;

import com.rsa.ims.components.spring.IMSContainerRunningEvent;
import com.rsa.ims.components.spring.IMSEvent;
import com.rsa.ims.components.spring.IMSEventRegister;
import com.rsa.ims.components.spring.IMSStartStopListener;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.jsafe.CryptoJ;
import com.rsa.jsafe.CryptoJVersion;
import com.rsa.jsafe.FIPS140SecurityLevel;

/**
 * Listener to report on the status of the FIPS-140 compliance for this JVM.
 */
public class LogFIPSEvent implements IMSStartStopListener {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(LogFIPSEvent.class);
    private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(LogFIPSEvent.class);
    /**
     * called when Spring lifeCycle starts or set details of container.
     */
    public void init() {

        // One label shared by every trace and audit entry below.
        String moduleAndProductID = CryptoJ.getFIPS140ModuleName() + " " + CryptoJVersion.getProductID();

        // Only a compliant library produces the self-test audit record; the else branch writes
        // none.
        if (CryptoJ.isFIPS140Compliant()) {

            // state 2 is the operational state
            TRACE_LOG.log(Level.INFO, "FIPS-140 Mode Enabled. Running " + moduleAndProductID + " Self-Tests: " +
                    (CryptoJ.selfTestPassed() ? "PASSED" : "FAILED") + " State: " +
                    (CryptoJ.getState() == 2 ? "OPERATIONAL" : "NOT OPERATIONAL") +
                    " Level: " +
                    (CryptoJ.getFIPS140SecurityLevel() == FIPS140SecurityLevel.LEVEL1 ? "1" : "2"));

            // Any security level other than LEVEL1 is reported as "2" here, as in the trace line
            // above.
            AUDIT_LOG.logSystemEvent(SystemActionKey.FIPS_ENABLED, true, new String[] { moduleAndProductID,
                    CryptoJ.getFIPS140SecurityLevel() == FIPS140SecurityLevel.LEVEL1 ? "1" : "2" });

            Result selfTestResult = Result.FAIL;
            ReasonKey selfTestReason = ReasonKey.FIPS_SELF_TESTS_FAILED;
            // Success needs both passed self-tests and state 2; tests that passed in any other
            // state are still audited as FAIL with the failure reason.
            if (CryptoJ.selfTestPassed() && CryptoJ.getState() == 2) {
                selfTestResult = Result.SUCCESS;
                selfTestReason = ReasonKey.FIPS_SELF_TESTS_PASSED;
            }
            // The raw state number is attached as text, for example "2" for the operational state.
            AUDIT_LOG.logSystemEvent(SystemActionKey.FIPS_SELF_TESTS, true, selfTestResult, selfTestReason,
                    Integer.toString(CryptoJ.getState()));

        } else {
            AUDIT_LOG.logSystemEvent(SystemActionKey.FIPS_NOT_ENABLED, true,
                    new String[] { moduleAndProductID });
            TRACE_LOG.log(Level.ERROR, "Cryptographic library '" + moduleAndProductID +
                    "' is not FIPS-140 compliant.");
        }
    }

    /**
     * called when Spring lifecycle ends or shuts down.
     */
    public void destroy() {
    }

    /** {@inheritDoc} */
    @Override
    public void setEventRegister(IMSEventRegister eventRegister) {
        // initialize on container running,
        eventRegister.registerForEvent(this, IMSContainerRunningEvent.class, null);
    }

    /** {@inheritDoc} */
    @Override
    public void onApplicationEvent(IMSEvent event) {
    }
}
