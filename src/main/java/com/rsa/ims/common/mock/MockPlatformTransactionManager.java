/*
 * Stands in for a real Spring transaction manager that only logs. The Spring base class drives
 * begin, commit and rollback through these hooks, and each hook only writes an info log line, so
 * no resource is bound or changed.
 */
package com.rsa.ims.common.mock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;

/**
 * Simple mock implementation of the transaction manager which only logs
 * the transaction events.
 */
public class MockPlatformTransactionManager extends AbstractPlatformTransactionManager {
    private static final long serialVersionUID = 6916939745560737843L;
    private static final Log LOG = LogFactory.getLog(MockPlatformTransactionManager.class);

    /**
     * Returns a new empty marker object on each call, and the base class passes it back into
     * doBegin.
     */
    @Override
    protected Object doGetTransaction() throws TransactionException {
        return new MockTransactionImpl();
    }

    @Override
    protected void doBegin(Object transaction, TransactionDefinition transactionDefinition)
            throws TransactionException {
        LOG.info("Transaction begin");
    }

    @Override
    protected void doCommit(DefaultTransactionStatus defaultTransactionStatus)
            throws TransactionException {
        LOG.info("Transaction commit");
    }

    @Override
    protected void doRollback(DefaultTransactionStatus defaultTransactionStatus)
            throws TransactionException {
        LOG.info("Transaction rollback");
    }

    /**
     * Holds no state; it only gives doGetTransaction a non-null object to return.
     */
    class MockTransactionImpl{
    }

}
