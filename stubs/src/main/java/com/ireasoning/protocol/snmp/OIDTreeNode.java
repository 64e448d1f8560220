/*
 * Stand-in for com.ireasoning.protocol.snmp.OIDTreeNode, part of the iReasoning SNMP agent library,
 * which Maven Central does not serve. A plain stand-in: the MIB tree, tables
 * and MBeans the program builds are kept, but no SNMP protocol engine runs
 * (no UDP port is opened, no trap is sent).
 */
package com.ireasoning.protocol.snmp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A node of the MIB tree: its full dotted OID, names and kind.
 */
public class OIDTreeNode {

    /** Read-only access. */
    public static final int READ_ONLY = 1;
    /** Read-write access. */
    public static final int READ_WRITE = 2;

    private final String oid;
    private final List<OIDTreeNode> children = new ArrayList<OIDTreeNode>();
    private String mibNodeName;
    private String objectName;
    private boolean groupNode;
    private boolean tableNode;
    private boolean tableColumnNode;
    private boolean indexNode;
    private boolean scalarNode;
    private String[] indice;
    private int access;
    private byte realSyntaxType;

    public OIDTreeNode(String oid) {
        this.oid = oid;
    }

    /**
     * @param childOid the child's full dotted OID
     * @return the new child
     */
    public OIDTreeNode addChild(String childOid) {
        OIDTreeNode child = new OIDTreeNode(childOid);
        children.add(child);
        return child;
    }

    public List<OIDTreeNode> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public String getOID() {
        return oid;
    }

    public String getMibNodeName() {
        return mibNodeName;
    }

    public void setMibNodeName(String mibNodeName) {
        this.mibNodeName = mibNodeName;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setGroupNode(boolean groupNode) {
        this.groupNode = groupNode;
    }

    public boolean isGroupNode() {
        return groupNode;
    }

    public void setTableNode(boolean tableNode) {
        this.tableNode = tableNode;
    }

    public boolean isTableNode() {
        return tableNode;
    }

    public void setTableColumnNode(boolean tableColumnNode) {
        this.tableColumnNode = tableColumnNode;
    }

    public boolean isTableColumnNode() {
        return tableColumnNode;
    }

    public void setIndexNode(boolean indexNode) {
        this.indexNode = indexNode;
    }

    public boolean isIndexNode() {
        return indexNode;
    }

    public void setScalarNode(boolean scalarNode) {
        this.scalarNode = scalarNode;
    }

    public boolean isScalarNode() {
        return scalarNode;
    }

    public void setIndice(String[] indice) {
        this.indice = indice == null ? null : indice.clone();
    }

    public String[] getIndice() {
        return indice == null ? null : indice.clone();
    }

    public void setAccess(int access) {
        this.access = access;
    }

    public int getAccess() {
        return access;
    }

    public void setRealSyntaxType(byte type) {
        this.realSyntaxType = type;
    }

    public byte getRealSyntaxType() {
        return realSyntaxType;
    }
}
