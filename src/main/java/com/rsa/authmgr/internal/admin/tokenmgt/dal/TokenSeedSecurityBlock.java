/*
 * Holds a token's seed bytes and serial number and converts them to and from a flat byte layout
 * for SecurityBlock. Setters call readBlock and tell setModified whether the value changed.
 * getSeed answers only when the caller's serial number matches the stored one. packData writes a
 * length-prefixed seed and then a length-prefixed serial number, dataLength sizes exactly that,
 * and unpackData reads it back for VERSION 1 only.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Object mapping to the seed security block for a token.
 */
public class TokenSeedSecurityBlock extends SecurityBlock {

    /**
     * Version to use for streaming.
     */
    public static final int VERSION = 1;

    /**
     * Generated version ID.
     */
    private static final long serialVersionUID = -807608767632840315L;

    /**
     * Token seed.
     */
    private byte[] seed;


    /**
     * Token serial Number.
     */
    private String serialNumber;

    /**
     * Constructor.
     */
    public TokenSeedSecurityBlock() {
        // New blocks are tagged with VERSION, the only layout unpackData accepts.
        super(VERSION);
    }

    /**
     * Constructor.
     * 
     * @param serialNumber
     *            the serial number this security block link with
     */
    public TokenSeedSecurityBlock(String serialNumber) {
        super(serialNumber);
    }

    /**
     * Constructor.
     * 
     * @param source
     *            the object to copy from
     */
    public TokenSeedSecurityBlock(TokenSeedSecurityBlock source) {
        super(source);
        // The seed array is shared by reference, so changing its bytes through one block changes
        // the other.
        seed = source.seed;
        serialNumber = source.serialNumber;
    }

    public void setSeed(byte[] seed) {
        readBlock();
        setModified(!areEqual(this.seed, seed));
        this.seed = seed;
    }

    public byte[] getSeed(String tokenSerialNumber) {
        readBlock();
        if (!areEqual(this.serialNumber, tokenSerialNumber)) {
            throw new IllegalStateException(
                    "Serial number of token does not match security block");
        }
        // Returns the stored array itself, not a copy, so a caller that modifies it modifies this
        // block's seed.
        return seed;
    }

    public void setSerialNumber(String serialNumber) {
        readBlock();
        setModified(!areEqual(this.serialNumber, serialNumber));
        this.serialNumber = serialNumber;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof TokenSeedSecurityBlock)) {
            return false;
        }
        if (assumeEquals(obj)) {
            return true;
        }

        TokenSeedSecurityBlock source = (TokenSeedSecurityBlock) obj;

        if (super.equals(source)
                && areEqual(seed, source.seed)
                && areEqual(serialNumber, source.serialNumber)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(90557, 78335).appendSuper(super.hashCode())
                .append(serialNumber).append(seed).toHashCode();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected int dataLength() {
        // Example: a 16-byte seed and serial "000123" give 4 + 16 + 4 + 6 = 30 bytes, while a null
        // seed costs only its 4-byte zero length. serialNumber must be non-null.
        int len = Integer.SIZE / Byte.SIZE  // seed array length
                + (seed != null ? seed.length : 0) // seed array 
                + Integer.SIZE / Byte.SIZE  // serial number length
                + serialNumber.length();

        return len;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ByteBuffer packData(ByteBuffer buffer) {

        /*
         * Seed
         */
        if (seed == null) {
            // A null seed is written as length 0, and unpackData turns any length below 1,
            // including an empty array's, back into null.
            buffer.putInt(0);
        } else {
            buffer.putInt(seed.length);
            buffer.put(seed);
        }

        /*
         * Serial number
         */
        buffer.putInt(serialNumber.length());
        // The serial prefix is the char count, and the bytes use the platform default charset.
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

        // Only VERSION is understood; any other version throws IOException without reading the
        // buffer.
        switch (version) {
        case VERSION:
            /*
             * Seed
             */
            len = buffer.getInt();
            if (len < 1) {
                seed = null;
            } else {
                seed = new byte[len];
                buffer.get(seed, 0, len);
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
            throw new IOException("Incompatible version");
        }
        return buffer;
    }
}
