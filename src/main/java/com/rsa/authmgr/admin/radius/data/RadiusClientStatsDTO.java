/*
 * Holds one client's traffic counters as a plain Serializable bean: a String id plus twenty-two
 * independent long counters, thirteen for accounting traffic and nine for authentication traffic.
 * Each counter has a getter that returns the stored value and a setter that overwrites it, with no
 * checks and nothing derived from other counters. toString turns the counters into a labelled
 * one-line text. The class does not override equals or hashCode, so two instances with identical
 * numbers are still unequal and hash by identity.
 */
package com.rsa.authmgr.admin.radius.data;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * DTO class for RADIUS client statistics
 * 
 */
public class RadiusClientStatsDTO implements Serializable {

    /** Identification. */
    private static final long serialVersionUID = -5573348470969342990L;

    /** id of Client */
    private String id;

    // Accounting Data
    //
    private long accountingAcknowledgementsSent;

    /**
     * Every counter is a primitive long, so one that is never set reads as 0 rather than null, and
     * a reader cannot tell "never reported" apart from a real zero.
     */
    private long accountingDuplicatesReceived;

    private long accountingInterimsReceived;

    private long accountingOffsReceived;

    private long accountingOnsReceived;

    private long accountingPacketsDropped;

    /**
     * The accounting names use singular "BadAuthenticator" and "InvalidRequestType", while the
     * matching authentication fields use plural "BadAuthenticators" and "InvalidRequestTypes". The
     * getters and setters copy each spelling exactly, so a caller must use the spelling of the
     * group it is reading.
     */
    private long accountingRequestsBadAuthenticatorDiscarded;

    private long accountingRequestsInvalidRequestTypeDiscarded;

    private long accountingRequestsMalformedDiscarded;

    private long accountingRequestsNotRecorded;

    /**
     * Nothing here ties the received count to the dropped, discarded or duplicate counts, so no
     * invariant such as received >= dropped is kept.
     */
    private long accountingRequestsReceived;

    private long accountingStartsReceived;

    private long accountingStopsReceived;
    
    // Authentication Data
    //
    private long authenticationAcceptsSent;

    private long authenticationChallengesSent;

    private long authenticationPacketsDropped;

    private long authenticationRejectsSent;

    private long authenticationRequestsBadAuthenticatorsDiscarded;

    /**
     * Duplicate requests have separate counters for accounting and authentication, and neither one
     * feeds the other.
     */
    private long authenticationRequestsDuplicatesReceived;

    private long authenticationRequestsInvalidRequestTypesDiscarded;

    private long authenticationRequestsMalformedDiscarded;

    private long authenticationRequestsReceived;


    // -----------------------------------------------------
    // Accounting Properties
    
    public long getAccountingAcknowledgementsSent() {
        // Getters do no work; the value comes back exactly as the last setter left it, or 0 if no
        // setter ran.
        return accountingAcknowledgementsSent;
    }


    /**
     * Setters store the argument as given with no range check. A negative value such as -5 is kept
     * and later printed as -5, and a second call simply replaces the first value rather than
     * adding to it.
     */
    public void setAccountingAcknowledgementsSent(long p_accountingAcknowledgementsSent) {
        this.accountingAcknowledgementsSent = p_accountingAcknowledgementsSent;
    }


    public long getAccountingDuplicatesReceived() {
        return accountingDuplicatesReceived;
    }


    public void setAccountingDuplicatesReceived(long p_accountingDuplicatesReceived) {
        this.accountingDuplicatesReceived = p_accountingDuplicatesReceived;
    }


    public long getAccountingInterimsReceived() {
        return accountingInterimsReceived;
    }


    public void setAccountingInterimsReceived(long p_accountingInterimsReceived) {
        this.accountingInterimsReceived = p_accountingInterimsReceived;
    }


    public long getAccountingOffsReceived() {
        return accountingOffsReceived;
    }


    public void setAccountingOffsReceived(long p_accountingOffsReceived) {
        this.accountingOffsReceived = p_accountingOffsReceived;
    }


    public long getAccountingOnsReceived() {
        return accountingOnsReceived;
    }


    public void setAccountingOnsReceived(long p_accountingOnsReceived) {
        this.accountingOnsReceived = p_accountingOnsReceived;
    }


    public long getAccountingPacketsDropped() {
        return accountingPacketsDropped;
    }


    public void setAccountingPacketsDropped(long p_accountingPacketsDropped) {
        this.accountingPacketsDropped = p_accountingPacketsDropped;
    }


    public long getAccountingRequestsBadAuthenticatorDiscarded() {
        return accountingRequestsBadAuthenticatorDiscarded;
    }


    public void setAccountingRequestsBadAuthenticatorDiscarded(
            long p_accountingRequestsBadAuthenticatorDiscarded) {
        // Several long names are wrapped over two lines only for width; the assignment is the same
        // as in the shorter setters.
        this.accountingRequestsBadAuthenticatorDiscarded = p_accountingRequestsBadAuthenticatorDiscarded;
    }


    public long getAccountingRequestsInvalidRequestTypeDiscarded() {
        return accountingRequestsInvalidRequestTypeDiscarded;
    }


    public void setAccountingRequestsInvalidRequestTypeDiscarded(
            long p_accountingRequestsInvalidRequestTypeDiscarded) {
        this.accountingRequestsInvalidRequestTypeDiscarded = p_accountingRequestsInvalidRequestTypeDiscarded;
    }


    public long getAccountingRequestsMalformedDiscarded() {
        return accountingRequestsMalformedDiscarded;
    }


    public void setAccountingRequestsMalformedDiscarded(long p_accountingRequestsMalformedDiscarded) {
        this.accountingRequestsMalformedDiscarded = p_accountingRequestsMalformedDiscarded;
    }


    public long getAccountingRequestsNotRecorded() {
        return accountingRequestsNotRecorded;
    }


    public void setAccountingRequestsNotRecorded(long p_accountingRequestsNotRecorded) {
        this.accountingRequestsNotRecorded = p_accountingRequestsNotRecorded;
    }


    public long getAccountingRequestsReceived() {
        return accountingRequestsReceived;
    }


    public void setAccountingRequestsReceived(long p_accountingRequestsReceived) {
        // The total received is kept as its own stored value and is not computed from the start,
        // stop, interim, on and off counts.
        this.accountingRequestsReceived = p_accountingRequestsReceived;
    }


    public long getAccountingStartsReceived() {
        return accountingStartsReceived;
    }


    public void setAccountingStartsReceived(long p_accountingStartsReceived) {
        this.accountingStartsReceived = p_accountingStartsReceived;
    }


    public long getAccountingStopsReceived() {
        return accountingStopsReceived;
    }


    public void setAccountingStopsReceived(long p_accountingStopsReceived) {
        this.accountingStopsReceived = p_accountingStopsReceived;
    }

    // -----------------------------------------------------
    // Authentication Properties
    
    public long getAuthenticationAcceptsSent() {
        return authenticationAcceptsSent;
    }


    public void setAuthenticationAcceptsSent(long p_authenticationAcceptsSent) {
        // The authentication setters follow the same rule as the accounting ones: a plain
        // overwrite with no link to any other field.
        this.authenticationAcceptsSent = p_authenticationAcceptsSent;
    }


    public long getAuthenticationChallengesSent() {
        return authenticationChallengesSent;
    }


    public void setAuthenticationChallengesSent(long p_authenticationChallengesSent) {
        this.authenticationChallengesSent = p_authenticationChallengesSent;
    }


    public long getAuthenticationPacketsDropped() {
        return authenticationPacketsDropped;
    }


    public void setAuthenticationPacketsDropped(long p_authenticationPacketsDropped) {
        this.authenticationPacketsDropped = p_authenticationPacketsDropped;
    }


    public long getAuthenticationRejectsSent() {
        return authenticationRejectsSent;
    }


    public void setAuthenticationRejectsSent(long p_authenticationRejectsSent) {
        this.authenticationRejectsSent = p_authenticationRejectsSent;
    }


    public long getAuthenticationRequestsBadAuthenticatorsDiscarded() {
        return authenticationRequestsBadAuthenticatorsDiscarded;
    }


    public void setAuthenticationRequestsBadAuthenticatorsDiscarded(
            long p_authenticationRequestsBadAuthenticatorsDiscarded) {
        this.authenticationRequestsBadAuthenticatorsDiscarded = p_authenticationRequestsBadAuthenticatorsDiscarded;
    }


    public long getAuthenticationRequestsDuplicatesReceived() {
        return authenticationRequestsDuplicatesReceived;
    }


    public void setAuthenticationRequestsDuplicatesReceived(
            long p_authenticationRequestsDuplicatesReceived) {
        this.authenticationRequestsDuplicatesReceived = p_authenticationRequestsDuplicatesReceived;
    }


    public long getAuthenticationRequestsInvalidRequestTypesDiscarded() {
        return authenticationRequestsInvalidRequestTypesDiscarded;
    }


    public void setAuthenticationRequestsInvalidRequestTypesDiscarded(
            long p_authenticationRequestsInvalidRequestTypesDiscarded) {
        this.authenticationRequestsInvalidRequestTypesDiscarded = p_authenticationRequestsInvalidRequestTypesDiscarded;
    }


    public long getAuthenticationRequestsMalformedDiscarded() {
        return authenticationRequestsMalformedDiscarded;
    }


    public void setAuthenticationRequestsMalformedDiscarded(
            long p_authenticationRequestsMalformedDiscarded) {
        this.authenticationRequestsMalformedDiscarded = p_authenticationRequestsMalformedDiscarded;
    }


    public long getAuthenticationRequestsReceived() {
        return authenticationRequestsReceived;
    }


    public void setAuthenticationRequestsReceived(long p_authenticationRequestsReceived) {
        // Setting the total request count does not adjust the accepts, rejects or challenges
        // counts, so keeping them consistent is the caller's job.
        this.authenticationRequestsReceived = p_authenticationRequestsReceived;
    }

    /**
     * The id is the only reference-typed field and stays null until setId is called.
     */
    public String getId() {
        return id;
    }


    /**
     * The id is stored as passed, null included, and nothing in the class checks it or relies on
     * it.
     */
    public void setId(String p_id) {
        this.id = p_id;
    }

    /**
     * The text is built with ToStringBuilder's default style: the class name and identity hash,
     * then bracketed name=value pairs in the order appended, accounting first and then
     * authentication. A new instance prints every counter as 0. The id is not appended, so it
     * never appears in this output.
     */
    public String toString() {
        ToStringBuilder toStringBuilder = new ToStringBuilder(this);

        toStringBuilder.append("accountingAcknowledgementsSent", accountingAcknowledgementsSent);
        toStringBuilder.append("accountingDuplicatesReceived", accountingDuplicatesReceived);
        toStringBuilder.append("accountingInterimsReceived", accountingInterimsReceived);
        toStringBuilder.append("accountingOffsReceived", accountingOffsReceived);
        toStringBuilder.append("accountingOnsReceived", accountingOnsReceived);
        toStringBuilder.append("accountingPacketsDropped", accountingPacketsDropped);
        // The labels passed here are hand-written strings that must be renamed by hand if a field
        // is renamed, because they are not read from the field names.
        toStringBuilder.append("accountingRequestsBadAuthenticatorDiscarded",
                accountingRequestsBadAuthenticatorDiscarded);
        toStringBuilder.append("accountingRequestsInvalidRequestTypeDiscarded",
                accountingRequestsInvalidRequestTypeDiscarded);
        toStringBuilder.append("accountingRequestsMalformedDiscarded", accountingRequestsMalformedDiscarded);
        toStringBuilder.append("accountingRequestsNotRecorded", accountingRequestsNotRecorded);
        toStringBuilder.append("accountingRequestsReceived", accountingRequestsReceived);
        toStringBuilder.append("accountingStartsReceived", accountingStartsReceived);
        toStringBuilder.append("accountingStopsReceived", accountingStopsReceived);
        toStringBuilder.append("authenticationAcceptsSent", authenticationAcceptsSent);
        toStringBuilder.append("authenticationChallengesSent", authenticationChallengesSent);
        toStringBuilder.append("authenticationPacketsDropped", authenticationPacketsDropped);
        toStringBuilder.append("authenticationRejectsSent", authenticationRejectsSent);
        toStringBuilder.append("authenticationRequestsBadAuthenticatorsDiscarded",
                authenticationRequestsBadAuthenticatorsDiscarded);
        toStringBuilder.append("authenticationRequestsDuplicatesReceived",
                authenticationRequestsDuplicatesReceived);
        toStringBuilder.append("authenticationRequestsInvalidRequestTypesDiscarded",
                authenticationRequestsInvalidRequestTypesDiscarded);
        toStringBuilder.append("authenticationRequestsMalformedDiscarded",
                authenticationRequestsMalformedDiscarded);
        // The last append is the authentication total, so the text ends with the authentication
        // received count just before the closing bracket.
        toStringBuilder.append("authenticationRequestsReceived", authenticationRequestsReceived);

        // A new string is built on every call from the values at that moment, so it does not
        // change if the counters are updated later.
        return toStringBuilder.toString();
    }
}
