/*
 * Discards every message: each log overload returns true without writing anything, isEnabled
 * reports false for every level, and setLevel ignores its argument. Its two constructors match the
 * (String) and (String, String) signatures that LogFactory looks up reflectively, so the class can
 * be selected through the com.rsa.logging.rsalogger.class property.
 */
package com.rsa.ims.logging;

public class NullLogger implements RsaLogger {

    /**
     * The category is ignored, so every instance behaves the same.
     */
    public NullLogger(String category) {
        // no-op
    }

    public NullLogger(String category, String newWrapperFQCN) {
        // no-op
    }

    /** {@inheritDoc} */
    @Override
    public boolean isEnabled(Level level) {
        // Callers that check this before building a message skip that work entirely.
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public boolean log(Level level, Object msg) {
        // True is returned even though nothing is written, so callers see every log call as
        // accepted.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean log(Level level, Object msg, Throwable t) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean log(Level level, String messageID, String resultAction, String resultReason, String logMsg) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean log(Level level, String messageID, String resultAction, String resultReason, String logMsg1,
            String logMsg2) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean log(Level level, String messageID, String resultAction, String resultReason, String logMsg1,
            String logMsg2, String logMsg3) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean log(Level level, String messageID, String resultAction, String resultReason, String logMsg1,
            String logMsg2, String logMsg3, String logMsg4) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean log(Level level, String messageID, String resultAction, String resultReason, String[] logMsg) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean log(Level level, String messageID, String resultAction, String resultReason, String[] logMsg,
            long operationTime) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean log(Level level, String messageID, String resultAction, String resultReason, String[] logMsg,
            Throwable t) {
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public boolean log(Level level, String messageID, String resultAction, String resultReason, String[] logMsg,
            Throwable t, long operationTime) {
        // Behaves like the other overloads: the throwable and the operation time are dropped.
        return true;
    }

    /** {@inheritDoc} */
    @Override
    public void setLevel(Level level) {
    }
}
