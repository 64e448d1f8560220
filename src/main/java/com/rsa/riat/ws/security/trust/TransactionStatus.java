package com.rsa.riat.ws.security.trust;

/**
 * Represents the status of transaction that is being performed by STS
 */
public enum TransactionStatus {
    /**
     * The transaction is still in progress.
     */
    TRANSACTION_INPROGRESS,

    /**
     * STS has completed the service request.
     */
    TRANSACTION_COMPLETED
};
