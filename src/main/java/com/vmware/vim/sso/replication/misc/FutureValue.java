package com.vmware.vim.sso.replication.misc;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Impl of a future value pattern.  Allows arbitrary clients to "set" a value
 * for a future value (either exception or base type), and to "get" that value
 * (assuming it is set) in another thread.
 *
 * @param <T> the base type of the waited upon value
 */
public abstract class FutureValue<T> {

    private final Lock _lock;
    private final Condition _justSet;
    /**
     * Separate flag because null is a legal value, so _value == null cannot mean "not set yet".
     */
    private boolean _isSet;
    private T _value;
    private Exception _error;

    public FutureValue() {
        _lock = new ReentrantLock();
        _justSet = _lock.newCondition();
        _isSet = false;
        _value = null;
        _error = null;
    }

    /**
     * This method will block until either a timeout occurs, or a value (or
     * error) is put into this future value.
     *
     * @param timeoutMs the timeout (in milliseconds) for this method
     * @return the "put" value
     * @throws TimeoutException if the timeout has been reached
     * @throws ExecutionException
     *             if an error has been "put" into this future value
     */
    public final T take(long timeoutMs) throws TimeoutException,
            ExecutionException {
        T result = null;
        // awaitNanos returns the remaining time, letting the deadline hold across spurious
        // wakeups; e.g. 200 ms becomes 200,000,000 ns.
        long timeoutNanos = TimeUnit.MILLISECONDS.toNanos(timeoutMs);
        _lock.lock();
        try {
            while (!_isSet) { // also must check in case of spurious wakeups
                // A zero or negative timeout with no value set fails at once without waiting.
                if (timeoutNanos <= 0) {
                    throw new TimeoutException("Timeout waiting for a value");
                }
                timeoutNanos = _justSet.awaitNanos(timeoutNanos);
            }
            // Errors win over values; only one can be set, since both put methods go through
            // checkNotSet.
            if (_error != null) {
                throw new ExecutionException("An error has occured!", _error);
            } else {
                result = _value;
            }
        } catch (InterruptedException e) {
            // Transform to an unchecked exception
            throw new RuntimeException("Waiting for value interrupted", e);
        } finally {
            _lock.unlock();
        }
        return result;
    }

    /**
     * This method allows a client to "put" a base type into this future value.
     * If the future value has already been "put" (be it a value or an error),
     * then an IllegalStateException will be thrown.
     *
     * @param val the base type to be put into this future value
     * @throws IllegalStateException if this FutureValue has already been set
     */
    protected final void putInt(T val) {
        _lock.lock();
        try {
            // Checked under the lock so two racing puts cannot both succeed; the loser gets
            // IllegalStateException.
            checkNotSet();
            _value = val;
            _isSet = true;
            // signalAll, not signal, because any number of threads may be blocked in take().
            _justSet.signalAll();
        } finally {
            _lock.unlock();
        }
    }

    /**
     * This method allows a client to "put" an exception into this future value.
     * If the future value has already been "put" (be it a value or an error),
     * then an IllegalStateException will be thrown.
     *
     * @param err the exception to be put into this future value
     * @throws IllegalStateException if this FutureValue has already been set
     */
    protected final void putError(Exception err) {
        // A null error would leave _isSet true with both fields null, making take() return null as
        // if it were a value.
        assert err != null;
        _lock.lock();
        try {
            checkNotSet();
            _error = err;
            _isSet = true;
            _justSet.signalAll();
        } finally {
            _lock.unlock();
        }
    }

    /**
     * @throws IllegalStateException if this FutureValue is already set
     */
    private void checkNotSet() {
        if (_isSet) {
            throw new IllegalStateException("A value/error has already been set!");
        }
        assert _value == null && _error == null;
    }
}
