package com.rsa.authmgr.internal.radius.jaxb.statistics.system;

/**
 * Data of Authentication as it is carried between the commands and the services.
 */
public class Authentication {
    /**
     * All values are BigInteger with getters only. Nothing here sets them, none can overflow, and
     * a missing value reads null rather than zero. Averages hold whole numbers only.
     */
    private java.math.BigInteger acceptsAverage;
    private java.math.BigInteger acceptsCurrent;
    private java.math.BigInteger acceptsPeak;
    private java.math.BigInteger badProxyRequests;
    private java.math.BigInteger challengesSent;
    private java.math.BigInteger checkListFailureRequests;
    private java.math.BigInteger insufficientResourcesRequests;
    /**
     * This invalidRequests is a count of its own, separate from the field of the same name in
     * Accounting.
     */
    private java.math.BigInteger invalidRequests;
    private java.math.BigInteger proxyFailuresReceived;
    private java.math.BigInteger rejectsAverage;
    private java.math.BigInteger rejectsCurrent;
    private java.math.BigInteger rejectsPeak;
    private java.math.BigInteger retriesSent;
    private java.math.BigInteger retryPacketsSent;
    private java.math.BigInteger silentlyDiscardedRequests;
    /**
     * The totals are stored values, not sums of the current figures. Nothing here checks that
     * accepts plus rejects match totalRequestsReceived.
     */
    private java.math.BigInteger totalAccepts;
    private java.math.BigInteger totalRejects;
    private java.math.BigInteger totalRequestsReceived;
    private java.math.BigInteger unknownUserOrBadPasswordRequests;

    public java.math.BigInteger getAcceptsAverage() {
        return acceptsAverage;
    }

    public java.math.BigInteger getAcceptsCurrent() {
        return acceptsCurrent;
    }

    public java.math.BigInteger getAcceptsPeak() {
        return acceptsPeak;
    }

    public java.math.BigInteger getBadProxyRequests() {
        return badProxyRequests;
    }

    public java.math.BigInteger getChallengesSent() {
        return challengesSent;
    }

    public java.math.BigInteger getCheckListFailureRequests() {
        return checkListFailureRequests;
    }

    public java.math.BigInteger getInsufficientResourcesRequests() {
        return insufficientResourcesRequests;
    }

    public java.math.BigInteger getInvalidRequests() {
        return invalidRequests;
    }

    public java.math.BigInteger getProxyFailuresReceived() {
        return proxyFailuresReceived;
    }

    public java.math.BigInteger getRejectsAverage() {
        return rejectsAverage;
    }

    public java.math.BigInteger getRejectsCurrent() {
        return rejectsCurrent;
    }

    public java.math.BigInteger getRejectsPeak() {
        return rejectsPeak;
    }

    public java.math.BigInteger getRetriesSent() {
        return retriesSent;
    }

    public java.math.BigInteger getRetryPacketsSent() {
        return retryPacketsSent;
    }

    public java.math.BigInteger getSilentlyDiscardedRequests() {
        return silentlyDiscardedRequests;
    }

    public java.math.BigInteger getTotalAccepts() {
        return totalAccepts;
    }

    public java.math.BigInteger getTotalRejects() {
        return totalRejects;
    }

    public java.math.BigInteger getTotalRequestsReceived() {
        return totalRequestsReceived;
    }

    public java.math.BigInteger getUnknownUserOrBadPasswordRequests() {
        return unknownUserOrBadPasswordRequests;
    }
}
