/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpTrap, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

/**
 * An SNMP v2 trap: its trap OID.
 */
public class SnmpTrap {

    private final SnmpOID trapOid;

    public SnmpTrap(SnmpOID trapOid) {
        this.trapOid = trapOid;
    }

    public SnmpOID getTrapOID() {
        return trapOid;
    }
}
