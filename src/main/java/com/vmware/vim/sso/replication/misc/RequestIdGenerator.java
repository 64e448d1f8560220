package com.vmware.vim.sso.replication.misc;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A thread safe request id generator.
 */
public final class RequestIdGenerator {

    private final AtomicLong _nextRequestId;

    public RequestIdGenerator() {
        _nextRequestId = new AtomicLong();
    }

    /**
     * @return A new request id - unique for this generator until 2^64
     *         requests have been issued, after which the counter wraps around.
     */
    public long newValue() {
        // Starts at 0; after Long.MAX_VALUE the next id is negative, then climbs back toward 0.
        return _nextRequestId.getAndIncrement();
    }
}
