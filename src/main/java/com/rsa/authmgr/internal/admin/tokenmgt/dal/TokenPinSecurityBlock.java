package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class TokenPinSecurityBlock extends SecurityBlock {
    private static final long serialVersionUID = 4068870623759079259L;

    public static final int VERSION = 1;

    private String pin;
    private String serialNumber; // of the token it refers to

    public TokenPinSecurityBlock() {
        super(VERSION);
    }

    public TokenPinSecurityBlock(String blockStr) {
        super(blockStr);
    }

    /**
     * Copy constructor
     */
    public TokenPinSecurityBlock(TokenPinSecurityBlock other) {
        super(other);

        this.pin = other.pin;
        this.serialNumber = other.serialNumber;
    }

    public void setPin(String pin) {
        readBlock();
        setModified(!areEqual(this.pin, pin));
        this.pin = pin;
    }

    /**
     * @return pin if the serialNumber matches the one in the security block.
     */
    public String getPin(String serialNumber) {
        readBlock();
        if (!areEqual(this.serialNumber, serialNumber)) {
            throw new IllegalStateException("Serial number of token does not match security block");
        }

        return this.pin;
    }

    public void setSerialNumber(String serialNumber) {
        readBlock();
        setModified(!areEqual(this.serialNumber, serialNumber));
        this.serialNumber = serialNumber;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TokenPinSecurityBlock)) {
            return false;
        }

        if (super.assumeEquals(obj)) {
            return true;
        }

        TokenPinSecurityBlock rhs = (TokenPinSecurityBlock) obj;

        return super.equals(rhs) && areEqual(pin, rhs.pin) && areEqual(this.serialNumber, rhs.serialNumber);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        HashCodeBuilder bldr = new HashCodeBuilder(11997, 69901);
        bldr.appendSuper(super.hashCode());
        bldr.append(this.serialNumber);
        bldr.append(this.pin);

        return bldr.toHashCode();

    }

    @Override
    protected int dataLength() {
        // 4 for the int used to encode pin length
        int size = 4;
        if (this.pin != null)
            size += this.pin.length();

        // 4 for the int used to encode serialNumber length
        size = size + 4;

        // ... and the serialNumber
        size = size + this.serialNumber.length();

        return size;
    }

    @Override
    protected ByteBuffer packData(ByteBuffer out) throws UnsupportedEncodingException {
        // Encode data in the same format that unpackData reads

        String charset = System.getProperty("file.encoding");

        // Write string length followed by the bytes of pin
        if (this.pin == null) {
            out.putInt(0);
        } else {
            out.putInt(this.pin.length());
            if (charset != null)
                out.put(this.pin.getBytes(charset));
            else
                out.put(this.pin.getBytes());
        }

        // Write string length followed by the bytes of serialNumber
        out.putInt(this.serialNumber.length());

        out.put(this.serialNumber.getBytes());

        return out;
    }

    @Override
    protected ByteBuffer unpackData(int version, ByteBuffer in) throws IOException {
        switch (version) {
            case 1:
                // read length of the pin string, followed by bytes
                int len = in.getInt();
                if (len < 1) {
                    this.pin = null;
                } else {
                    byte[] buf = new byte[len];
                    in.get(buf, 0, len);
                    this.pin = new String(buf);
                }

                // read length of the device serial number string, followed by
                // bytes
                len = in.getInt();
                if (len < 1) {
                    this.serialNumber = null;
                } else {
                    byte[] buf = new byte[len];
                    in.get(buf, 0, len);
                    this.serialNumber = new String(buf);
                }
                break;
            default:
                throw new IOException("Incompatible version");
        }

        return in;

    }

}
