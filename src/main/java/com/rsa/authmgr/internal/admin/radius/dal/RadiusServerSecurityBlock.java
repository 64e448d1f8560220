/*
 * Holds the RADIUS module's administrator username and password in a versioned security block
 * whose serialization is handled by the SecurityBlock base class. The base class uses dataLength
 * and packData to write the fields and unpackData to read them back, so all three must handle the
 * fields in the same order: username, then password. Every accessor calls readBlock before
 * touching a field, and each setter also reports through setModified whether the value actually
 * changed.
 */
package com.rsa.authmgr.internal.admin.radius.dal;

import com.rsa.authmgr.internal.admin.common.dal.SecurityBlock;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Security block for the user tied to the RADIUS module.
 */
public class RadiusServerSecurityBlock extends SecurityBlock {

    private static final long serialVersionUID = -2019656203374767639L;

    /**
     * Version handed to the base class for new blocks; unpackData accepts only version 1, so
     * raising this needs a matching case there.
     */
    private static final int VERSION = 1;

    private String            adminUsername;

    private String            adminPassword;

    /**
     * Starts a new block at the current VERSION with both fields null.
     */
    protected RadiusServerSecurityBlock() {
        super(VERSION);
    }

    public RadiusServerSecurityBlock(final String base64) {
        super(base64);
    }

    public RadiusServerSecurityBlock(final RadiusServerSecurityBlock sb) {
        // Copy constructor used by the Hibernate type's deepCopy; the copy shares the same
        // username and password references.
        super(sb);
        this.adminUsername = sb.adminUsername;
        this.adminPassword = sb.adminPassword;
    }

    @Override
    protected int dataLength() {
        // Must count exactly the strings packData writes, or the packed size will not match the
        // data.
        int dataLength = 0;

        dataLength += calcStringDataLength(adminUsername);
        dataLength += calcStringDataLength(adminPassword);
        return dataLength;
    }

    @Override
    protected ByteBuffer packData(final ByteBuffer buf) {
        packString(buf, adminUsername);
        packString(buf, adminPassword);
        return buf;
    }

    @Override
    protected ByteBuffer unpackData(final int version,
                                    final ByteBuffer buf) throws IOException {
        // Any stored version other than 1 fails with IOException instead of reading bytes in an
        // unknown layout.
        switch (version) {
        case 1:
            return unpackV1(buf);
        default:
            throw new IOException("Incompatible SB version");
        }
    }

    protected ByteBuffer unpackV1(final ByteBuffer buf) {
        // Read order must mirror packData: username first, then password.
        this.adminUsername = unpackString(buf);
        this.adminPassword = unpackString(buf);
        return buf;
    }

    @Override
    public int hashCode() {
        // HashCodeBuilder needs odd, non-zero seeds, which both constants are; the base class hash
        // is folded in as well.
        return new HashCodeBuilder(47523, 97457).appendSuper(super.hashCode())
                .append(adminUsername)
                .append(adminPassword)
                .toHashCode();
    }

    @Override
    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RadiusServerSecurityBlock)) {
            return false;
        }
        // When the base class's assumeEquals check passes, the field comparison below is skipped.
        if (assumeEquals(other)) {
            return true;
        }
        final RadiusServerSecurityBlock sb =
                (RadiusServerSecurityBlock) other;
        if (super.equals(sb) && areEqual(adminUsername, sb.adminUsername)
                && areEqual(adminPassword, sb.adminPassword)) {
            return true;
        }
        return false;
    }

    public String getAdminPassword() {
        readBlock();
        return adminPassword;
    }

    public void setAdminPassword(final String adminPassword) {
        readBlock();
        // The change check must run before the assignment, since afterwards the old and new values
        // would always compare equal.
        setModified(!areEqual(this.adminPassword, adminPassword));
        this.adminPassword = adminPassword;
    }

    public String getAdminUsername() {
        readBlock();
        return adminUsername;
    }

    public void setAdminUsername(final String adminUsername) {
        readBlock();
        setModified(!areEqual(this.adminUsername, adminUsername));
        this.adminUsername = adminUsername;
    }

}
