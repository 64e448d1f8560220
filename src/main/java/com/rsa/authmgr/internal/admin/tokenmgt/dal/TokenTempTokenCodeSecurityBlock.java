/*
 * Holds a token's temporary token code and serial number and converts them to and from a flat byte
 * layout for SecurityBlock. Setters call readBlock and pass setModified whether the value changed.
 * getTemporaryTokenCode answers only for a matching serial number. packData writes the code and
 * then the serial number, each prefixed with its length, dataLength sizes that output, and
 * unpackData reads it back for VERSION 1 only.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * TempTokenCode Security Block.
 */
public class TokenTempTokenCodeSecurityBlock extends SecurityBlock {

    /**
     * Generated version ID.
     */
    private static final long serialVersionUID = -62337534586585783L;

    /**
     * Version to use for streaming.
     */
    public static final int VERSION = 1;

    /**
     * Token serial Number.
     */
    private String serialNumber;

    /**
     * The temporary token code.
     */
    private String temporaryTokenCode;

    /**
     * Constructor.
     */
    public TokenTempTokenCodeSecurityBlock() {
        // Tagged with VERSION, the only layout unpackData accepts.
        super(VERSION);
    }
    
    /**
     * Constructor.
     * 
     * @param serialNumber
     *            the serial number this security block link with
     */
    public TokenTempTokenCodeSecurityBlock(String serialNumber) {
        // Hands the serial number to the SecurityBlock constructor; this constructor does not
        // assign the serialNumber field that getTemporaryTokenCode checks.
        super(serialNumber);
    }

    /**
     * Constructor.
     * 
     * @param source
     *            the object to copy from
     */
    public TokenTempTokenCodeSecurityBlock(TokenTempTokenCodeSecurityBlock source) {
        super(source);
        temporaryTokenCode = source.temporaryTokenCode;
        serialNumber = source.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        readBlock();
        setModified(!areEqual(this.serialNumber, serialNumber));
        this.serialNumber = serialNumber;
    }

    public void setTemporaryTokenCode(String temporaryTokenCode) {
        readBlock();
        setModified(!areEqual(this.temporaryTokenCode, temporaryTokenCode));
        this.temporaryTokenCode = temporaryTokenCode;
    }

    public String getTemporaryTokenCode(String tokenSerialNumber) {
        readBlock();
        // A caller whose serial number differs from the stored one under areEqual gets
        // IllegalStateException rather than the code.
        if (!areEqual(this.serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        return temporaryTokenCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TokenTempTokenCodeSecurityBlock)) {
            return false;
        }
        // If assumeEquals accepts obj, the fields are not compared at all.
        if (assumeEquals(obj)) {
            return true;
        }

        TokenTempTokenCodeSecurityBlock source = (TokenTempTokenCodeSecurityBlock) obj;

        if (super.equals(source)
                && areEqual(serialNumber, source.serialNumber)
                && areEqual(temporaryTokenCode, source.temporaryTokenCode)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, on top of the superclass hash.
        return new HashCodeBuilder(745571, 134551).appendSuper(super.hashCode())
                .append(serialNumber).append(temporaryTokenCode).toHashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int dataLength() {
        // Example: code "12345678" and serial "000123" give 4 + 8 + 4 + 6 = 22 bytes, and a null
        // code adds nothing past its length prefix. serialNumber must be non-null.
        int len = Integer.SIZE / Byte.SIZE; // temporaryTokenCode length
        if (temporaryTokenCode != null) {
            len += temporaryTokenCode.length();  // temporaryTokenCode
        }
        len += Integer.SIZE / Byte.SIZE; // serial number length
        len += serialNumber.length();

        return len;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ByteBuffer packData(ByteBuffer buffer) {

        /*
         * temporaryTokenCode
         */
        if (temporaryTokenCode == null) {
            // Null is written as length 0, so null and an empty code both read back as null. The
            // code's char count prefixes its bytes, which use the platform default charset.
            buffer.putInt(0);
        } else {
            buffer.putInt(temporaryTokenCode.length());
            buffer.put(temporaryTokenCode.getBytes());
        }

        /*
         * Serial number
         */
        buffer.putInt(serialNumber.length());
        buffer.put(serialNumber.getBytes());

        return buffer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ByteBuffer unpackData(int version, ByteBuffer buffer)
            throws IOException {

        int len;

        switch (version) {
        case VERSION:
            // Reads in packData's order: the code length and bytes, then the serial length and
            // bytes. A length below 1 gives null.
            len = buffer.getInt();
            if (len < 1) {
                temporaryTokenCode = null;
            } else {
                byte[] bytes = new byte[len];
                buffer.get(bytes, 0, len);
                temporaryTokenCode = new String(bytes);
            }

            /*
             * Serial number
             */
            len = buffer.getInt();
            if (len < 1) {
                serialNumber = null;
            } else {
                byte[] bytes = new byte[len];
                buffer.get(bytes, 0, len);
                serialNumber = new String(bytes);
            }
            break;

        default:
            // Any version other than VERSION throws IOException.
            throw new IOException("Incompatible version");
        }
        return buffer;
    }
}
