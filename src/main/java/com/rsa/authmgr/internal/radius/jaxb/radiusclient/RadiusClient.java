package com.rsa.authmgr.internal.radius.jaxb.radiusclient;

/**
 * Data of Radius Client as it is carried between the commands and the services.
 */
public class RadiusClient {
    private String id;
    /**
     * ipAddress and ipV6Address are independent fields. Neither is required or format-checked
     * here.
     */
    private String ipAddress;
    private String ipV6Address;
    private String description;
    private String deviceModel;
    /**
     * Each shared secret has a cleartext field and an encrypted field. The cleartext ones have
     * setters but no getters, so this class hands back only the encrypted forms.
     */
    private String cleartextAuthenticationSharedSecret;
    private String encryptedAuthenticationSharedSecret;
    private String cleartextAccountingSharedSecret;
    private String encryptedAccountingSharedSecret;
    /**
     * The keepalive is kept as a String, and nothing here checks that it parses as a number of
     * seconds.
     */
    private String secondsForKeepalive;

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
}
