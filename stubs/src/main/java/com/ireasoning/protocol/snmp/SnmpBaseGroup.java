/*
 * Stand-in for com.ireasoning.protocol.snmp.SnmpBaseGroup, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

import java.io.Serializable;

/**
 * A group of scalars under one OID of the MIB tree.
 */
public class SnmpBaseGroup implements SnmpBaseGroupMBean, Serializable {

    private static final long serialVersionUID = 1L;

    private final transient OIDTreeNode root;
    private final String groupOid;

    public SnmpBaseGroup(OIDTreeNode root, String groupOid) {
        this.root = root;
        this.groupOid = groupOid;
    }

    protected OIDTreeNode getRoot() {
        return root;
    }

    public String getGroupOID() {
        return groupOid;
    }
}
