/*
 * Pairs a Node with a byte decorator, both set by the package-private constructor and replaceable
 * through plain getters and setters; the class holds no logic.
 */
package com.rsa.ims.condition.scope;

import com.rsa.ims.condition.impl.Node;

class ConditionNodeWithDecorator
{

    private Node node;

    public Node getN() {
        return this.node;
    }

    public void setN(Node aNode) {
        this.node = aNode;
    }


    private byte decorator;

    public byte getDec() {
        return this.decorator;
    }

    public void setDec(byte aByte) {
        this.decorator = aByte;
    }

    
    ConditionNodeWithDecorator(Node aNode, byte aDecorator)
    {
        this.node = aNode;
        this.decorator = aDecorator;
    }
}
