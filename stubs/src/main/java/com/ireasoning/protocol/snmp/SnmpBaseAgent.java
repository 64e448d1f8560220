/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpBaseAgent, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

/**
 * Base of the agents.
 */
public class SnmpBaseAgent {

    /**
     * Would tell the trap sinks that the agent started; no SNMP engine runs
     * here, so nothing is sent.
     */
    public static void sendV2ColdStartTrap() {
    }
}
