/*
 * Holds an agent's node secret and domain secret as a versioned security block and converts them
 * to and from bytes. Building from the string form is handed to the SecurityBlock base class,
 * while this class supplies dataLength, packData and unpackData for its two fields. Each getter
 * and setter calls readBlock first, and each setter passes to setModified whether the new array
 * differs from the current one by areEqual. Each secret is laid out as a 4-byte length followed by
 * its bytes, node secret first, with a length of 0 standing for null.
 */
package com.rsa.authmgr.internal.admin.agentmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class AgentSecurityBlock extends SecurityBlock {
    private static final long serialVersionUID = 1409323283225472645L;
    /**
     * Passed to the base class by the no-argument constructor; unpackData decodes only blocks
     * whose version equals this value and throws IOException for any other.
     */
    private static final int VERSION = 1;
    private byte[] nodeSecret;
    private byte[] domainSecret;

    /**
     * Starts a block at VERSION with both secret fields left null.
     */
    public AgentSecurityBlock() {
        super(VERSION);
    }

    /**
     * Creates a new security block from its string form.
     * 
     * @param line The encoded block data.
     */
    public AgentSecurityBlock(final String line) {
        super(line);
    }

    /**
     * Copy constructor.
     * 
     * @param orig The block to copy.
     */
    public AgentSecurityBlock(final AgentSecurityBlock orig) {
        super(orig);
        this.nodeSecret = orig.nodeSecret;
        this.domainSecret = orig.domainSecret;
    }

    /**
     * Sets the new domain secret.
     * 
     * @param domainSecret The bytes of the secret.
     */
    public void setDomainSecret(final byte[] domainSecret) {
        readBlock();
        setModified(!areEqual(this.domainSecret, domainSecret));
        this.domainSecret = domainSecret;
    }

    /**
     * Retrieves the bytes of the domain secret.
     * 
     * @return The domain secret.
     */
    public byte[] getDomainSecret() {
        readBlock();
        return domainSecret;
    }

    /**
     * Set the new node secret. 
     * 
     * @param nodeSecret The bytes of the secret.
     */
    public void setNodeSecret(final byte[] nodeSecret) {
        readBlock();
        setModified(!areEqual(this.nodeSecret, nodeSecret));
        this.nodeSecret = nodeSecret;        
    }

    /**
     * Retrieves the bytes of the node secret.
     * 
     * @return The node secret.
     */
    public byte[] getNodeSecret() {
        readBlock();
        return nodeSecret;
    }

    @Override
    public boolean equals(final Object rhs) {
        if (this == rhs) {
            return true;
        }
        if (!(rhs instanceof AgentSecurityBlock)) {
            return false;
        }
        
        if (assumeEquals(rhs)) {
            return true;
        }
        final AgentSecurityBlock o = (AgentSecurityBlock) rhs;
        
        // Equal only when the base fields match and both secrets compare equal through areEqual.
        if (super.equals(o) && 
            areEqual(this.nodeSecret, o.nodeSecret) &&
            areEqual(this.domainSecret, o.domainSecret)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder appends byte arrays element by element, so the hash follows array
        // contents, as equals does, rather than array identity.
        return new HashCodeBuilder(43563, 97357)
            .appendSuper(super.hashCode())
            .append(this.nodeSecret)
            .append(this.domainSecret)
            .toHashCode();
    }

    /**
     * Example: a 16-byte node secret and a null domain secret give 4 + 16 + 4 + 0 = 24 bytes, the
     * exact count packData writes.
     */
    @Override
    protected int dataLength() {
        // each secret is prefixed by a 4-byte length
        int total = 4;
        if (null != nodeSecret) {
            total += nodeSecret.length;
        }
        total += 4;
        if (null != domainSecret) {
            total += domainSecret.length;
        }
        return total;
    }

    @Override
    protected ByteBuffer packData(final ByteBuffer buff) {
        // Null is written as length 0 with no bytes, so the layout stays two length-prefixed
        // fields in a fixed order.
        if (null == this.nodeSecret) {
            buff.putInt(0);
        } else {
            buff.putInt(this.nodeSecret.length);
            buff.put(this.nodeSecret);
        }
        
        if (null == this.domainSecret) {
            buff.putInt(0);
        } else {
            buff.putInt(this.domainSecret.length);
            buff.put(this.domainSecret);
        }
        
        return buff;
    }

    @Override
    protected ByteBuffer unpackData(final int version, final ByteBuffer buff) throws IOException {
        switch (version) {
            case VERSION:
                int len = buff.getInt();
                // A length of 0 or below decodes to null, so an empty array packed as length 0
                // comes back as null rather than as an empty array.
                if (len < 1) {
                    nodeSecret = null;
                } else {
                    nodeSecret = new byte[len];
                    buff.get(nodeSecret, 0, len);
                }
                
                len = buff.getInt();
                if (len < 1) {
                    domainSecret = null;
                } else {
                    domainSecret = new byte[len];
                    buff.get(domainSecret, 0, len);
                }
                
                return buff;
            default:
                // Any other version stops decoding here.
                throw new IOException("Incompatible version");
        }
    }
}
