package com.rsa.ims.condition.impl;

/**
 * Utility operations at the parsing nodes.
 */
public final class NodeUtil {
    /**
     * A default constructor to disable instantiation of this class because it
     * contains only static methods.
     */
    private NodeUtil() {}

    /**
     * Produce a and operation of the node passed in.
     * 
     * @param leftNode
     *                The node on the left hand side.
     * @param rightNode
     *                The node on the right hand side.
     * @return The node resulting from the operation.
     */
    public static Node andTwoNodes(Node leftNode, Node rightNode) {
        BooleanOp op = new BooleanOp();
        op.setChildren(new Node[] { leftNode, rightNode });
        op.setType('d');
        return op;
    }

}
