package com.rsa.ims.sso.liberty;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Base type for SAML artifacts, holding the remaining artifact bytes.
 *
 */
public abstract class SAMLArtifact implements Serializable {

    /** Common Identifier. */
    private byte[] remaining;

    /**
     * Gets the identifier remaining.
     *
     * @return the identifier obtained from  the remaining.
     */
    public byte[] getRemaining() {
        // The array is shared, not copied. Changing it changes this artifact's equality.
        return remaining;
    }

    /**
     * Sets the remaining value.
     *
     * @param remaining
     *            the remaining identifier to set.
     */
    public void setRemaining(byte[] remaining) {
        this.remaining = remaining;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof SAMLArtifact))
            return false;

        final SAMLArtifact that = (SAMLArtifact) o;

        // The arrays are compared by content. Two null arrays count as equal.
        if (!Arrays.equals(remaining, that.remaining))
            return false;

        return true;
    }

    /**
     * A constant hash stays consistent with content-based equality, but every artifact lands in
     * the same hash bucket.
     */
    public int hashCode() {
        return 0;
    }
}
