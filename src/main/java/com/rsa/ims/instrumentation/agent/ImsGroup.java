/*
 * Publishes session and authentication statistics as scalar SNMP values under the
 * .1.3.6.1.4.1.2197.20 subtree, which the table classes in this package extend with their own
 * branches. Each getter reads live figures from the injected SessionManager or AuthnMonitor and
 * wraps them in a new SNMP value, so nothing is cached between reads. Both setters must be called
 * before any value is read, because the getters dereference the fields directly.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpBaseGroup;
import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpGauge32;
import com.rsa.ims.instrumentation.ImsOidTree;
import com.rsa.ims.instrumentation.monitor.AuthnMonitor;
import com.rsa.ims.session.SessionManager;

public class ImsGroup extends SnmpBaseGroup implements ImsGroupMBean {

    private static final long serialVersionUID = 1567062213704908010L;

    private SessionManager sessionManager;
    private AuthnMonitor authnMonitor;

    public ImsGroup(ImsOidTree imsRoot) {
        super(imsRoot.getRootNode(), ".1.3.6.1.4.1.2197.20");
    }

    public void setAuthnMonitor(AuthnMonitor authnMonitor) {
        this.authnMonitor = authnMonitor;
    }

    public void setSessionManager(SessionManager sm) {
        sessionManager = sm;
    }

    /**
     * Taken from the size of the session collection at read time; it can fall, so it is reported
     * as a gauge.
     */
    public SnmpGauge32 getActiveSessions() {
        return new SnmpGauge32(sessionManager.getSessions().size());
    }

    /**
     * Running totals use Counter32, which SNMP managers treat as increasing and wrapping at 2^32;
     * the frequency values use Gauge32, which may rise or fall.
     */
    public SnmpCounter32 getTotalAuthentications() {
        return new SnmpCounter32(authnMonitor.getTotalAuthentications());
    }

    public SnmpGauge32 getTotalAuthnFrequency() {
        return new SnmpGauge32(authnMonitor.getTotalAuthnFrequency());
    }

    public SnmpCounter32 getSuccessfulAuthentications() {
        return new SnmpCounter32(authnMonitor.getSuccessfulAuthentications());
    }

    public SnmpGauge32 getSuccessfulAuthnFrequency() {
        return new SnmpGauge32(authnMonitor.getSuccessfulAuthnFrequency());
    }

    public SnmpCounter32 getFailedAuthentications() {
        return new SnmpCounter32(authnMonitor.getFailedAuthentications());
    }

    public SnmpGauge32 getFailedAuthnFrequency() {
        return new SnmpGauge32(authnMonitor.getFailedAuthnFrequency());
    }
}
