/*
 * Declares the read-only scalar values that ImsGroup exposes under its SNMP subtree.
 */
package com.rsa.ims.instrumentation.agent;

import com.ireasoning.protocol.snmp.SnmpBaseGroupMBean;
import com.ireasoning.protocol.snmp.SnmpCounter32;
import com.ireasoning.protocol.snmp.SnmpGauge32;

public interface ImsGroupMBean extends SnmpBaseGroupMBean {

    /**
     * The return type fixes the SNMP syntax of each value: Gauge32 for values that can fall,
     * Counter32 for running totals.
     */
    public SnmpGauge32 getActiveSessions();

    public SnmpCounter32 getTotalAuthentications();

    public SnmpGauge32 getTotalAuthnFrequency();

    public SnmpCounter32 getSuccessfulAuthentications();

    public SnmpGauge32 getSuccessfulAuthnFrequency();

    public SnmpCounter32 getFailedAuthentications();

    public SnmpGauge32 getFailedAuthnFrequency();
}
