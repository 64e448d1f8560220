/*
 * Keeps a set of authentication method indexes in an AuthenticatorBitSet, so callers can add an
 * index, test whether one is present, and read back the count or the array of set indexes.
 * Equality and the hash code both depend only on the bit set, so two buckets holding the same
 * indexes compare equal and hash alike. Cloning gives the copy the result of the bit set's own
 * clone() instead of the reference that Object.clone would leave shared between the two buckets.
 */
package com.rsa.ims.authn.impl.policy;

import com.rsa.ims.authn.policy.AuthenticationMethodBucket;
import com.rsa.ims.common.AuthenticatorBitSet;

import java.io.Serializable;

/** Authentication Method Bucket Implementation
 *
 */
public class AuthenticationMethodBucketImpl implements Serializable, AuthenticationMethodBucket, Cloneable {

    private static final long serialVersionUID = -7136120479052927465L;
    private static final int PRIME = 37;
    private static final int SEED = 23;

    /**
     * Starts empty; only clone() replaces this reference after construction, through the private
     * setter.
     */
    private AuthenticatorBitSet bitSet = new AuthenticatorBitSet();

    /** {@inheritDoc} */
    public void addMethodIndex(int index) {
        bitSet.set(index);
    }

    /** {@inheritDoc} */
    public boolean contains(int index) {
        return bitSet.isSet(index);
    }

    /** {@inheritDoc} */
    public Object clone() {

        Object copy = null;
        try {
            // Object.clone copies the bitSet field by reference; the statement after the try then
            // gives the copy the bit set's clone, so the two buckets no longer hold the same
            // AuthenticatorBitSet reference.
            copy = super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so Object.clone does not throw here; the catch
            // exists only to satisfy the checked exception.
            throw new IllegalStateException("Unexpeced clone failure");
        }

        ((AuthenticationMethodBucketImpl)copy).setBitSet((AuthenticatorBitSet)this.bitSet.clone());

        return copy;
    }

    /** {@inheritDoc} */
    public boolean equals(Object obj) {

        if (obj == null) {
            return false;
        }
        // An exact class match is required, so a subclass instance is never equal, even when it
        // holds the same indexes.
        if (obj.getClass() != AuthenticationMethodBucketImpl.class) {
            return false;
        }

        return ((AuthenticationMethodBucketImpl)obj).getBitSet().equals(this.getBitSet());
    }

    /** {@inheritDoc} */
    public int hashCode() {

        // With SEED 23 and PRIME 37 the result is 37 * 23 + bitSet.hashCode(), that is 851 plus
        // the bit set's hash, or exactly 851 when the field is null.
        int result = SEED;

        if (bitSet == null) {
            result = PRIME * result + 0;
        } else {
            result = PRIME * result + bitSet.hashCode();
        }

        return result;
    }

    /** {@inheritDoc} */
    public int getNumberOfItems() {
        return this.bitSet.getNumberOfBitsSet();
    }

    /** {@inheritDoc} */
    public int[] getItems() {
        return this.bitSet.getSetBits();
    }

    /** {@inheritDoc} */
    @Override
    public String toString() {

        StringBuffer buf = new StringBuffer();
        buf.append("Method Indexes: ");
        buf.append(this.bitSet.toString());
        return buf.toString();
    }

    /**
     * @param bitSet the bitSet to set
     */
    private void setBitSet(AuthenticatorBitSet bitSet) {
        this.bitSet = bitSet;
    }

    /**
     * @return the bitSet
     */
    public AuthenticatorBitSet getBitSet() {
        return bitSet;
    }


}
