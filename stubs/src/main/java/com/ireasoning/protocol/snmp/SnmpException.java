/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpException, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

/**
 * An SNMP agent failure.
 */
public class SnmpException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public SnmpException(String message) {
        super(message);
    }
}
