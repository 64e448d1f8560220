/*
 * Runs a TransactionCallback through Spring's TransactionTemplate. It then makes sure the current
 * thread's actual-transaction-active flag in TransactionSynchronizationManager is the same as
 * before the call. The constructors only pass through to the superclass.
 */
package com.rsa.ims.common;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionException;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * TransactionTemplate that restores the actual-transaction-active flag after execution.
 */
public class EnhancedTransactionTemplate extends TransactionTemplate {
	private static final long serialVersionUID = -7368789106524357330L;

    public EnhancedTransactionTemplate() {
        super();
    }

    public EnhancedTransactionTemplate(PlatformTransactionManager transactionManager) {
        super(transactionManager);
    }

    @Override
    public Object execute(TransactionCallback action) throws TransactionException {
        // Captured before super.execute, which may change the flag, so the original value can be
        // put back.
        boolean actualTransaction = TransactionSynchronizationManager.isActualTransactionActive();
        try {
            return super.execute(action);
        }
        finally {
            // Runs in finally, so the flag is also restored when the callback or commit throws. It
            // is written only when it differs from the captured value.
            if (actualTransaction != TransactionSynchronizationManager.isActualTransactionActive()) {
                // Correct the TransactionSynchronizationManager by restoring the actual transaction state  
                // from before the execution of the super method
                TransactionSynchronizationManager.setActualTransactionActive(actualTransaction);              
            }
        }
    }    
}
