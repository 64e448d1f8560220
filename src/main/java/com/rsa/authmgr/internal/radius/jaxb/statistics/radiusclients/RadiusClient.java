package com.rsa.authmgr.internal.radius.jaxb.statistics.radiusclients;

/**
 * Data of Radius Client as it is carried between the commands and the services.
 */
public class RadiusClient {
    /**
     * This class repeats the configuration fields of the radiusclient package's RadiusClient and
     * adds traffic counters. It is a separate class, not a subclass, so a field added to one is
     * not added to the other.
     */
    private String id;
    private String ipAddress;
    private String ipV6Address;
    private String description;
    private String deviceModel;
    /**
     * As in the configuration class, the cleartext secrets have setters but no getters. Only the
     * encrypted forms can be read back.
     */
    private String cleartextAuthenticationSharedSecret;
    private String encryptedAuthenticationSharedSecret;
    private String cleartextAccountingSharedSecret;
    private String encryptedAccountingSharedSecret;
    private String secondsForKeepalive;
    /**
     * The counters are BigInteger, so they never overflow. They have getters only, so this class
     * never sets them, and a counter that was not supplied reads null, not zero.
     */
    private java.math.BigInteger accountingAcknowledgementsSent;
    private java.math.BigInteger accountingDuplicatesReceived;
    private java.math.BigInteger accountingInterimsReceived;
    private java.math.BigInteger accountingOffsReceived;
    private java.math.BigInteger accountingOnsReceived;
    private java.math.BigInteger accountingPacketsDropped;
    /**
     * Accounting names use BadAuthenticator and InvalidRequestType, while authentication names use
     * BadAuthenticators and InvalidRequestTypes. The getters follow each field as spelled, so
     * lookups by name must match exactly.
     */
    private java.math.BigInteger accountingRequestsBadAuthenticatorDiscarded;
    private java.math.BigInteger accountingRequestsInvalidRequestTypeDiscarded;
    private java.math.BigInteger accountingRequestsMalformedDiscarded;
    private java.math.BigInteger accountingRequestsNotRecorded;
    private java.math.BigInteger accountingRequestsReceived;
    private java.math.BigInteger accountingStartsReceived;
    private java.math.BigInteger accountingStopsReceived;
    private java.math.BigInteger authenticationAcceptsSent;
    private java.math.BigInteger authenticationChallengesSent;
    private java.math.BigInteger authenticationPacketsDropped;
    private java.math.BigInteger authenticationRejectsSent;
    private java.math.BigInteger authenticationRequestsBadAuthenticatorsDiscarded;
    /**
     * Duplicates are named accountingDuplicatesReceived on the accounting side but
     * authenticationRequestsDuplicatesReceived here, so the two are not parallel names.
     */
    private java.math.BigInteger authenticationRequestsDuplicatesReceived;
    private java.math.BigInteger authenticationRequestsInvalidRequestTypesDiscarded;
    private java.math.BigInteger authenticationRequestsMalformedDiscarded;
    private java.math.BigInteger authenticationRequestsReceived;

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getIpV6Address() {
        return ipV6Address;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public String getEncryptedAuthenticationSharedSecret() {
        return encryptedAuthenticationSharedSecret;
    }

    public String getEncryptedAccountingSharedSecret() {
        return encryptedAccountingSharedSecret;
    }

    public String getSecondsForKeepalive() {
        return secondsForKeepalive;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public void setIpV6Address(String ipV6Address) {
        this.ipV6Address = ipV6Address;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setCleartextAuthenticationSharedSecret(String cleartextAuthenticationSharedSecret) {
        this.cleartextAuthenticationSharedSecret = cleartextAuthenticationSharedSecret;
    }

    public void setEncryptedAuthenticationSharedSecret(String encryptedAuthenticationSharedSecret) {
        this.encryptedAuthenticationSharedSecret = encryptedAuthenticationSharedSecret;
    }

    public void setCleartextAccountingSharedSecret(String cleartextAccountingSharedSecret) {
        this.cleartextAccountingSharedSecret = cleartextAccountingSharedSecret;
    }

    public void setEncryptedAccountingSharedSecret(String encryptedAccountingSharedSecret) {
        this.encryptedAccountingSharedSecret = encryptedAccountingSharedSecret;
    }

    public void setSecondsForKeepalive(String secondsForKeepalive) {
        this.secondsForKeepalive = secondsForKeepalive;
    }

    /**
     * A null result means the counter was not supplied. Anything that sums these counters has to
     * handle null apart from zero.
     */
    public java.math.BigInteger getAccountingAcknowledgementsSent() {
        return accountingAcknowledgementsSent;
    }

    public java.math.BigInteger getAccountingDuplicatesReceived() {
        return accountingDuplicatesReceived;
    }

    public java.math.BigInteger getAccountingInterimsReceived() {
        return accountingInterimsReceived;
    }

    public java.math.BigInteger getAccountingOffsReceived() {
        return accountingOffsReceived;
    }

    public java.math.BigInteger getAccountingOnsReceived() {
        return accountingOnsReceived;
    }

    public java.math.BigInteger getAccountingPacketsDropped() {
        return accountingPacketsDropped;
    }

    public java.math.BigInteger getAccountingRequestsBadAuthenticatorDiscarded() {
        return accountingRequestsBadAuthenticatorDiscarded;
    }

    public java.math.BigInteger getAccountingRequestsInvalidRequestTypeDiscarded() {
        return accountingRequestsInvalidRequestTypeDiscarded;
    }

    public java.math.BigInteger getAccountingRequestsMalformedDiscarded() {
        return accountingRequestsMalformedDiscarded;
    }

    public java.math.BigInteger getAccountingRequestsNotRecorded() {
        return accountingRequestsNotRecorded;
    }

    public java.math.BigInteger getAccountingRequestsReceived() {
        return accountingRequestsReceived;
    }

    public java.math.BigInteger getAccountingStartsReceived() {
        return accountingStartsReceived;
    }

    public java.math.BigInteger getAccountingStopsReceived() {
        return accountingStopsReceived;
    }

    public java.math.BigInteger getAuthenticationAcceptsSent() {
        return authenticationAcceptsSent;
    }

    public java.math.BigInteger getAuthenticationChallengesSent() {
        return authenticationChallengesSent;
    }

    public java.math.BigInteger getAuthenticationPacketsDropped() {
        return authenticationPacketsDropped;
    }

    public java.math.BigInteger getAuthenticationRejectsSent() {
        return authenticationRejectsSent;
    }

    public java.math.BigInteger getAuthenticationRequestsBadAuthenticatorsDiscarded() {
        return authenticationRequestsBadAuthenticatorsDiscarded;
    }

    public java.math.BigInteger getAuthenticationRequestsDuplicatesReceived() {
        return authenticationRequestsDuplicatesReceived;
    }

    public java.math.BigInteger getAuthenticationRequestsInvalidRequestTypesDiscarded() {
        return authenticationRequestsInvalidRequestTypesDiscarded;
    }

    public java.math.BigInteger getAuthenticationRequestsMalformedDiscarded() {
        return authenticationRequestsMalformedDiscarded;
    }

    public java.math.BigInteger getAuthenticationRequestsReceived() {
        return authenticationRequestsReceived;
    }
}
