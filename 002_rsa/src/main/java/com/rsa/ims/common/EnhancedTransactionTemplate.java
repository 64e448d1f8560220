package com.rsa.ims.common;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * TransactionTemplate customized to preserve the active transaction state: the
 * "actual transaction active" flag seen before the callback is restored after
 * the execution if it has changed.
 */
public class EnhancedTransactionTemplate extends TransactionTemplate {


    private static final long serialVersionUID = -7368789106524357330L;

    public EnhancedTransactionTemplate() {

    }

    public EnhancedTransactionTemplate(PlatformTransactionManager transactionManager) {

        super(transactionManager);
    }

    @Override
    public Object execute(TransactionCallback action) throws TransactionException {

        // The flag is read before the template runs so that any change made during the callback,
        // for example by a nested template, can be reverted.
        boolean transactionState = TransactionSynchronizationManager.isActualTransactionActive();
        try {

            return super.execute(action);
        } finally {
            // The flag is only written back when it differs, so a template that leaves the state
            // unchanged has no side effect on the thread.
            if (transactionState != TransactionSynchronizationManager.isActualTransactionActive()) {
                TransactionSynchronizationManager.setActualTransactionActive(transactionState);
            }
        }
    }
}
