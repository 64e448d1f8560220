package com.rsa.authmgr.internal.radius.jaxb.statistics.system;

/**
 * Data of Accounting as it is carried between the commands and the services.
 */
public class Accounting {
    /**
     * All values are BigInteger with getters only. Nothing here sets them, none can overflow, and
     * a missing value reads null rather than zero.
     */
    private java.math.BigInteger droppedPackets;
    private java.math.BigInteger insufficientResources;
    private java.math.BigInteger interimRequests;
    private java.math.BigInteger invalidClients;
    private java.math.BigInteger invalidRequests;
    private java.math.BigInteger invalidSharedSecretRequests;
    private java.math.BigInteger proxyFailures;
    private java.math.BigInteger retries;
    private java.math.BigInteger retryPackets;
    /**
     * Starts and stops each come as an average, a current value and a peak. Being BigInteger, an
     * average holds whole numbers only. Nothing here checks current against peak.
     */
    private java.math.BigInteger startsAverage;
    private java.math.BigInteger startsCurrent;
    private java.math.BigInteger startsPeak;
    private java.math.BigInteger stopsAverage;
    private java.math.BigInteger stopsCurrent;
    private java.math.BigInteger stopsPeak;
    /**
     * The transaction counts are fields of their own, apart from the starts and stops figures, and
     * nothing here relates the two.
     */
    private java.math.BigInteger transactionOffs;
    private java.math.BigInteger transactionOns;
    private java.math.BigInteger transactionStarts;
    private java.math.BigInteger transactionStops;

    public java.math.BigInteger getDroppedPackets() {
        return droppedPackets;
    }

    public java.math.BigInteger getInsufficientResources() {
        return insufficientResources;
    }

    public java.math.BigInteger getInterimRequests() {
        return interimRequests;
    }

    public java.math.BigInteger getInvalidClients() {
        return invalidClients;
    }

    public java.math.BigInteger getInvalidRequests() {
        return invalidRequests;
    }

    public java.math.BigInteger getInvalidSharedSecretRequests() {
        return invalidSharedSecretRequests;
    }

    public java.math.BigInteger getProxyFailures() {
        return proxyFailures;
    }

    public java.math.BigInteger getRetries() {
        return retries;
    }

    public java.math.BigInteger getRetryPackets() {
        return retryPackets;
    }

    public java.math.BigInteger getStartsAverage() {
        return startsAverage;
    }

    public java.math.BigInteger getStartsCurrent() {
        return startsCurrent;
    }

    public java.math.BigInteger getStartsPeak() {
        return startsPeak;
    }

    public java.math.BigInteger getStopsAverage() {
        return stopsAverage;
    }

    public java.math.BigInteger getStopsCurrent() {
        return stopsCurrent;
    }

    public java.math.BigInteger getStopsPeak() {
        return stopsPeak;
    }

    public java.math.BigInteger getTransactionOffs() {
        return transactionOffs;
    }

    public java.math.BigInteger getTransactionOns() {
        return transactionOns;
    }

    public java.math.BigInteger getTransactionStarts() {
        return transactionStarts;
    }

    public java.math.BigInteger getTransactionStops() {
        return transactionStops;
    }
}
