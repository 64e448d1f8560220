/*
 * Security block that carries an optional realm secret, serialized through the dataLength,
 * packData and unpackData hooks of its base class. The data is a 4-byte int giving the secret
 * length, 0 or REALM_SECRET_LENGTH, followed by the secret when present. dataLength is therefore 4
 * without a secret and 20 with one, and the secret is expected to be exactly 16 bytes.
 */
package com.rsa.ims.admin.impl;

import com.rsa.ims.security.keymanager.utils.AbstractSecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The Trust security block.
 *
 * Version information:
 *    1 - Initial support
 */
public class TrustSecurityBlock extends AbstractSecurityBlock {
    private static final long serialVersionUID = -8840776493829047788L;

    public static final int VERSION = 1;
    public static final int REALM_SECRET_LENGTH = 16;

    // The realm secret (16 bytes)
    private byte[] realmSecret;

    public TrustSecurityBlock() {
        super(VERSION);
    }

    public TrustSecurityBlock(final String integrityKey) {
        super(integrityKey);
    }

    public TrustSecurityBlock(final TrustSecurityBlock src) {
        super(src);
        // Shares the source's array rather than copying it, so changes to its bytes show in both
        // blocks.
        realmSecret = src.realmSecret;
    }

    @Override
    protected int dataLength() {
        int sz = 4;

        if (realmSecret != null) {
            sz += REALM_SECRET_LENGTH;
        }

        return sz;
    }

    @Override
    protected ByteBuffer packData(final ByteBuffer out) {
        if (realmSecret == null) {
            out.putInt(0);
        } else {
            out.putInt(REALM_SECRET_LENGTH);
            out.put(realmSecret);
        }
        return out;
    }

    @Override
    protected ByteBuffer unpackData(final int version, final ByteBuffer in) throws IOException {
        switch (version) {
        case VERSION:
            // Only version 1 is read, and other versions fail with IOException. Any nonzero length
            // reads exactly 16 bytes.
            final int secretLen = in.getInt();

            if (secretLen == 0) {
                realmSecret = null;
            } else {
                realmSecret = new byte[REALM_SECRET_LENGTH];
                in.get(realmSecret, 0, REALM_SECRET_LENGTH);
            }
            return in;

        default:
            throw new IOException("Incompatible version");
        }
    }

    public byte[] getRealmSecret() {
        readBlock();
        return realmSecret;
    }

    public void setRealmSecret(final byte[] realmSecret) {
        readBlock();
        this.realmSecret = realmSecret;
    }
}
