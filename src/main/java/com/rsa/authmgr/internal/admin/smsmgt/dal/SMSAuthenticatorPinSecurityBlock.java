/*
 * Holds an SMS authenticator's PIN together with the principal ID it belongs to, and turns both
 * into a length-prefixed byte layout through the SecurityBlock hooks dataLength, packData and
 * unpackData. Every accessor calls readBlock() before touching the fields, and each setter reports
 * a change through setModified. getPin returns the PIN only when the caller supplies the principal
 * ID stored alongside it, binding the secret to one owner.
 */
package com.rsa.authmgr.internal.admin.smsmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * The SMSAuthenticatorPinSecurityBlock is used to store the PIN secret for an SMS Authenticator
 * 
 */
public class SMSAuthenticatorPinSecurityBlock extends SecurityBlock {
    private static final long serialVersionUID = 5439367919196441647L;
    public static final int VERSION = 1;
    
    /**
     * Null and the empty string both pack to a zero length, and unpacking restores either one as
     * null.
     */
    private String pin;
    private String principalId;
    
    /**
     * @see com.rsa.authmgr.internal.admin.common.dal.SecurityBlock#SecurityBlock()
     */
    public SMSAuthenticatorPinSecurityBlock() {
        super(VERSION);
    }
    
    /**
     * @see com.rsa.authmgr.internal.admin.common.dal.SecurityBlock#SecurityBlock(String)
     */
    public SMSAuthenticatorPinSecurityBlock(String b64data) {
        super(b64data);
    }
    
    /**
     * @see com.rsa.authmgr.internal.admin.common.dal.SecurityBlock#SecurityBlock(com.rsa.authmgr.internal.admin.common.dal.SecurityBlock)
     */
    public SMSAuthenticatorPinSecurityBlock(SMSAuthenticatorPinSecurityBlock rhs) {
        super(rhs);
        
        this.pin = rhs.pin;
        this.principalId = rhs.principalId;
    }
    
    public void setPin(String pin) {
        readBlock();
        // Passes false to setModified when the new PIN equals the current one, so setting the same
        // value again does not report a change.
        this.setModified(!areEqual(this.pin, pin));
        this.pin = pin;
    }
    
    public String getPin(String principalId) {
        readBlock();
        
        // Rejects a mismatched owner with IllegalStateException instead of returning the PIN, so a
        // block attached to another authenticator does not yield its secret.
        if (!areEqual(this.principalId, principalId)) {
            throw new IllegalStateException("The ID of SMS authenticator does not match security block");
        }
        
        return pin;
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
        
        if (!(rhs instanceof SMSAuthenticatorPinSecurityBlock)) {
            return false;
        }
        
        // When assumeEquals reports true, the field comparisons below are skipped.
        if (assumeEquals(rhs)) {
            return true;
        }
        
        SMSAuthenticatorPinSecurityBlock cmp = (SMSAuthenticatorPinSecurityBlock) rhs;

        if (!super.equals(cmp)) {
            return false;
        }

        if (!areEqual(this.pin, cmp.pin)) {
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
        // Combines the same two fields that equals compares, on top of the superclass hash.
        return (new HashCodeBuilder(11997, 69901))
            .appendSuper(super.hashCode())
            .append(this.principalId)
            .append(this.pin)
            .toHashCode();
    }
    
    @Override
    protected int dataLength() {
        // Worked example: PIN 1234 and principal ID abc give 4 + 4 + 4 + 3 = 15 bytes, two int
        // prefixes plus the character counts.
        int length = 4;

        if (null != pin) {
            length += pin.length();
        }

        length += 4;
        length += principalId.length();
        return length;
    }
    
    @Override
    protected ByteBuffer packData(ByteBuffer buf) {
        // Layout is the int PIN length (0 when null), the PIN bytes, the int principal ID length,
        // then the principal ID bytes, in the same order that unpackData reads them.
        if (null == pin) {
            buf.putInt(0);
        } else {
            buf.putInt(pin.length());
            buf.put(pin.getBytes());
        }

        buf.putInt(principalId.length());
        buf.put(principalId.getBytes());
        return buf;
    }
    
    @Override
    protected ByteBuffer unpackData(int version, ByteBuffer buf) throws IOException {

        // Only version 1 is decoded; any other version falls through the switch to the
        // IOException.
        switch (version) {
        case VERSION: {
            int pnlen = buf.getInt();
            // A length below 1 yields null rather than an empty string.
            if (pnlen < 1) {
                this.pin = null;
            } else {
                byte[] pn = new byte[pnlen];
                buf.get(pn, 0, pnlen);
                pin = new String(pn);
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
