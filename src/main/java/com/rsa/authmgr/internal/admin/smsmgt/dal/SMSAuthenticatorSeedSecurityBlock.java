/*
 * Holds an SMS authenticator's algorithm seed bytes with the owning principal ID, serialising both
 * in a length-prefixed layout through the SecurityBlock hooks dataLength, packData and unpackData.
 * Each accessor calls readBlock() before using the fields, setters pass whether the value changed
 * to setModified, and getSeed hands back the seed only to a caller that names the stored principal
 * ID.
 */
package com.rsa.authmgr.internal.admin.smsmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The SMSAuthenticatorSeedSecurityBlock is used to store the algorithm seed for a SMS Authenticator
 * 
 */
public class SMSAuthenticatorSeedSecurityBlock extends SecurityBlock {
    private static final long serialVersionUID = -8327674035333533507L;
    public static final int VERSION = 1;
    
    private byte[] seed;
    private String principalId;
    
    /**
     * @see com.rsa.authmgr.internal.admin.common.dal.SecurityBlock#SecurityBlock()
     */
    public SMSAuthenticatorSeedSecurityBlock() {
        super(VERSION);
    }
    
    /**
     * @see com.rsa.authmgr.internal.admin.common.dal.SecurityBlock#SecurityBlock(String)
     */
    public SMSAuthenticatorSeedSecurityBlock(String b64data) {
        super(b64data);
    }
    
    /**
     * @see com.rsa.authmgr.internal.admin.common.dal.SecurityBlock#SecurityBlock(com.rsa.authmgr.internal.admin.common.dal.SecurityBlock)
     */
    public SMSAuthenticatorSeedSecurityBlock(SMSAuthenticatorSeedSecurityBlock rhs) {
        super(rhs);
        
        // The seed array reference is shared with rhs, not cloned, so later changes to its
        // contents show through both blocks.
        this.seed = rhs.seed;
        this.principalId = rhs.principalId;
    }
    
    public void setSeed(byte[] seed) {
        readBlock();
        // Passes false to setModified when the new seed equals the current one by areEqual.
        this.setModified(!areEqual(this.seed, seed));
        this.seed = seed;
    }
    
    public byte[] getSeed(String principalId) {
        readBlock();
        
        // A mismatched principal ID raises IllegalStateException instead of returning the seed.
        if (!areEqual(this.principalId, principalId)) {
            throw new IllegalStateException("ID of SMS authenticator does not match security block");
        }
        
        return seed;
    }
    
    public void setPrincipalId(String principalId) {
        readBlock();
        this.setModified(!areEqual(this.principalId, principalId));
        this.principalId = principalId;
    }
    
    @Override
    public boolean equals(Object rhs) {
        
        if (this == rhs) {
            return true;
        }
        
        if (!(rhs instanceof SMSAuthenticatorSeedSecurityBlock)) {
            return false;
        }
        
        // A true result from assumeEquals skips the field comparisons.
        if (assumeEquals(rhs)) {
            return true;
        }
        
        SMSAuthenticatorSeedSecurityBlock cmp = (SMSAuthenticatorSeedSecurityBlock) rhs;

        if (!super.equals(cmp)) {
            return false;
        }

        if (!areEqual(this.seed, cmp.seed)) {
            return false;
        }
        
        if (!areEqual(this.principalId, cmp.principalId)) {
            return false;
        }
        
        return true;
    }

    /**
     * @see java.lang.Object#hashCode().
     */
    @Override
    public int hashCode()
    {
        // Hashes the principal ID and the seed on top of the superclass hash; these are the fields
        // that equals also checks.
        return (new HashCodeBuilder(90557, 78335))
            .appendSuper(super.hashCode())
            .append(this.principalId)
            .append(this.seed)
            .toHashCode();
    }

    @Override
    protected int dataLength() {
        // Worked example: a 20-byte seed and principal ID abc give 4 + 20 + 3 + 4 = 31 bytes.
        int buflen = 4;

        if (null != seed) {
            buflen += seed.length;
        }

        buflen += principalId.length();
        buflen += 4;

        return buflen;
    }
    
    @Override
    protected ByteBuffer packData(ByteBuffer buf) {
        // A null seed is written as length 0 with no bytes; the principal ID follows as an int
        // length and its bytes.
        if (null == seed) {
            buf.putInt(0);
        } else {
            buf.putInt(seed.length);
            buf.put(seed);
        }

        buf.putInt(principalId.length());
        buf.put(principalId.getBytes());

        return buf;
    }
    
    @Override
    protected ByteBuffer unpackData(int version, ByteBuffer buf) throws IOException {
        // Version 1 is the only layout read; other versions reach the IOException after the
        // switch.
        switch (version) {
        case VERSION: {
            int sdlen = buf.getInt();
            // A zero-length seed, whether it was null or empty when packed, comes back as null.
            if (sdlen < 1) {
                this.seed = null;
            } else {
                seed = new byte[sdlen];
                buf.get(seed, 0, sdlen);
            }

            int idlen = buf.getInt();
            if (idlen < 1) {
                this.principalId = null;
            } else {
                byte[] id = new byte[idlen];
                buf.get(id, 0, idlen);
                principalId = new String(id);
            }

            return buf;
        }
        }

        throw new IOException("Incompatible version");
    }
}
