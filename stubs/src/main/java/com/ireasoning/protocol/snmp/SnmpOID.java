/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpOID, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

/**
 * An object identifier in dotted form.
 */
public class SnmpOID extends SnmpDataType {

    private static final long serialVersionUID = 1L;

    private final String oid;

    public SnmpOID(String oid) {
        this.oid = oid;
    }

    @Override
    public String toString() {
        return oid;
    }
}
