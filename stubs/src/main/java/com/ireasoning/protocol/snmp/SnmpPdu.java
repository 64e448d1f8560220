/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpPdu, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

/**
 * An SNMP request or response; none is received here, tables are passed null.
 */
public class SnmpPdu {
}
