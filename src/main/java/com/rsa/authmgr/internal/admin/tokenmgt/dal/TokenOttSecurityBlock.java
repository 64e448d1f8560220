package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

public class TokenOttSecurityBlock extends SecurityBlock {
    private static final long serialVersionUID = -62097534546515783L;

    public static final int VERSION = 1;

    private String serialNumber;
    private String oneTimeTokenCode;

    public TokenOttSecurityBlock() {
        super(VERSION);
    }

    public TokenOttSecurityBlock(String blockStr) {
        super(blockStr);
    }

    /**
     * Copy constructor
     */
    public TokenOttSecurityBlock(TokenOttSecurityBlock other) {
        super(other);

        this.oneTimeTokenCode = other.oneTimeTokenCode;
        this.serialNumber = other.serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        readBlock();
        setModified(!areEqual(this.serialNumber, serialNumber));
        this.serialNumber = serialNumber;
    }

    public void setOneTimeTokenCode(String oneTimeTokenCode) {
        readBlock();
        setModified(!areEqual(this.oneTimeTokenCode, oneTimeTokenCode));
        this.oneTimeTokenCode = oneTimeTokenCode;
    }

    /**
     * @param serialNumber
     *            - Serial Number of the token which this security block refers to.
     * @return oneTimeTokenCode if the serialNumber matches the one in the security block.
     */
    public String getOneTimeTokenCode(String serialNumber) {
        readBlock();
        if (!areEqual(this.serialNumber, serialNumber)) {
            throw new IllegalStateException("Serial number of token does not match security block");
        }

        return this.oneTimeTokenCode;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof TokenOttSecurityBlock)) {
            return false;
        }

        if (super.assumeEquals(obj)) {
            return true;
        }

        TokenOttSecurityBlock rhs = (TokenOttSecurityBlock) obj;

        return super.equals(rhs) && areEqual(this.serialNumber, rhs.serialNumber)
                && areEqual(this.oneTimeTokenCode, rhs.oneTimeTokenCode);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        HashCodeBuilder bldr = new HashCodeBuilder(913723, 77291);
        bldr.appendSuper(super.hashCode());
        bldr.append(this.serialNumber);
        bldr.append(this.oneTimeTokenCode);

        return bldr.toHashCode();

    }

    @Override
    protected int dataLength() {
        // 4 for the int used to encode oneTimeTokenCode length
        int size = 4;
        if (this.oneTimeTokenCode != null)
            size += this.oneTimeTokenCode.length();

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

        // Write string length followed by the bytes of OTT
        if (this.oneTimeTokenCode == null) {
            /*
             * OTT code can be null.
             */
            out.putInt(0);
        } else {
            out.putInt(this.oneTimeTokenCode.length());
            if (charset != null)
                out.put(this.oneTimeTokenCode.getBytes(charset));
            else
                out.put(this.oneTimeTokenCode.getBytes());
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
                // read length of the OTT token string, followed by bytes
                int len = in.getInt();
                if (len < 1) {
                    this.oneTimeTokenCode = null;
                } else {
                    byte[] buf = new byte[len];
                    in.get(buf, 0, len);
                    this.oneTimeTokenCode = new String(buf);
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
