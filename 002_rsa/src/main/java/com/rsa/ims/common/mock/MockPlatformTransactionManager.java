/*
 * Satisfies Spring's transaction-manager contract without touching any resource.
 * AbstractPlatformTransactionManager drives the begin, commit and rollback flow, and those three
 * hooks here only log an info line. Code wrapped in transactions therefore runs with no real
 * commit or rollback behind it.
 */
package com.rsa.ims.common.mock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.support.AbstractPlatformTransactionManager;
import org.springframework.transaction.support.DefaultTransactionStatus;

public class MockPlatformTransactionManager extends AbstractPlatformTransactionManager {

	private static final long serialVersionUID = 6916939745560737843L;
	private static final Log log = LogFactory.getLog(MockPlatformTransactionManager.class);

	/**
	 * Returns a placeholder transaction object
	 */
	protected Object doGetTransaction() throws TransactionException {
		return new MockTransactionImpl();
	}

	/**
	 * Only logs the call
	 */
	protected void doBegin(Object transaction, TransactionDefinition definition) throws TransactionException {
		log.info("Transaction begin");
	}

	/**
	 * Only logs the call
	 */
	protected void doCommit(DefaultTransactionStatus status) throws TransactionException {
		log.info("Transaction commit");
	}

	/**
	 * Only logs the call
	 */
	protected void doRollback(DefaultTransactionStatus status) throws TransactionException {
		log.info("Transaction rollback");
	}

	/**
	 * Empty marker that doGetTransaction creates fresh on each call; it carries no state.
	 */
	class MockTransactionImpl {
	}
}
