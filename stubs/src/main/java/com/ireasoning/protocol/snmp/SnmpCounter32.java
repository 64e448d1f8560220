/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpCounter32, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

/**
 * An SNMP Counter32: an unsigned 32-bit value that wraps around.
 */
public class SnmpCounter32 extends SnmpDataType {

    private static final long serialVersionUID = 1L;

    private final long value;

    public SnmpCounter32(long value) {
        this.value = value & 0xffffffffL;
    }

    public long getValue() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
