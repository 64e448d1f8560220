package com.rsa.riat.ws.security.trust;

import javax.xml.transform.Source;

/**
 * The wrapper class for the soap response source
 */
public class Response {
    /**
     * SOAP response payload returned to the caller together with the transaction status.
     */
    private Source source;

    /**
     * Tells the caller whether the STS has finished the service request or it is still in
     * progress.
     */
    private TransactionStatus transactionStatus;

    /**
     * Constructor to create a response.
     * 
     * @param source
     *            Soap response source.
     * @param transactionStatus
     *            Status of the transaction.
     */
    public Response(Source source, TransactionStatus transactionStatus) {
        this.source = source;
        this.transactionStatus = transactionStatus;
    }

    /**
     * Method to return the source.
     * 
     * @return returns the soap response source.
     */
    public Source getSource() {
        return source;
    }

    /**
     * Method to return the status of the transaction.
     * 
     * @return returns the status of the transaction;
     */
    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }
}
