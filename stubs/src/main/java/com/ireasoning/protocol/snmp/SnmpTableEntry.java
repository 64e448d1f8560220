/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpTableEntry, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

import java.io.Serializable;

/**
 * A row of a table; <code>_suffix</code> is the row's index part of the OID.
 */
public class SnmpTableEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    protected transient SnmpTable _table;
    protected String _suffix;

    public SnmpTableEntry(SnmpTable table) {
        this._table = table;
    }

    /**
     * Encodes an index value as OID sub-identifiers: a number as itself, a string
     * as its characters, preceded by its length unless the index is implied.
     *
     * @param index the index value
     * @param implied whether the index is the IMPLIED last index (no length)
     * @return the sub-identifiers, dot separated
     */
    public static String getIndexString(String index, boolean implied) {
        if (index.length() > 0 && index.chars().allMatch(Character::isDigit)) {
            return index;
        }
        StringBuilder sb = new StringBuilder();
        if (!implied) {
            sb.append(index.length());
        }
        for (int i = 0; i < index.length(); i++) {
            if (sb.length() > 0) {
                sb.append('.');
            }
            sb.append((int) index.charAt(i));
        }
        return sb.toString();
    }

    public String getIndexSuffix() {
        return _suffix;
    }

    /**
     * Sets a column of the row; rows of this stand-in are read-only.
     */
    public void set(int column, SnmpDataType value) {
        throw new SnmpException("column " + column + " is read-only");
    }
}
