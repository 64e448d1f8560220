package com.vmware.vim.sso.replication.misc;

/**
 * An implementation for {@link FutureValue}
 *
 * @param <T> The type of the values to be stored
 */
public final class FutureValueImpl<T> extends FutureValue<T> {

    /**
     * Put a value into this FutureValue
     * @param val
     *            the value to be put into this future value
     * @throws IllegalStateException
     *             if this FutureValue has already been set
     */
    public void put(T val) {
        // Exposes the protected putInt publicly; the set-once rule from FutureValue still applies.
        putInt(val);
    }
}
