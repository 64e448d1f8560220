package com.rsa.authmgr.internal.radius.jaxb.server;

/**
 * Data of SBR Radius Server as it is carried between the commands and the services.
 */
public class SBRRadiusServer {
    /**
     * Unlike RadiusClient, the cleartext secret here has a getter as well as a setter, so it can
     * be read back out.
     */
    private String cleartextSecret;
    /**
     * Every field is a String, including enable, primary and port, so nothing here parses or
     * range-checks a value. A port can hold any text.
     */
    private String enable;
    private String address;
    /**
     * currentStamp and publicationStamp are set independently, and nothing here keeps them in
     * step.
     */
    private String currentStamp;
    private String encryptedSecret;
    private String modified;
    private String path;
    private String port;
    private String primary;
    private String publicationStamp;
    private String ruleSet;
    private String status;
    private String thumbprint;
    private String url;
    private String id;

    public String getEncryptedSecret() {
        return encryptedSecret;
    }

    public String getEnable() {
        return enable;
    }

    public String getStatus() {
        return status;
    }

    public String getPath() {
        return path;
    }

    public String getCurrentStamp() {
        return currentStamp;
    }

    public String getPublicationStamp() {
        return publicationStamp;
    }

    public void setCleartextSecret(String cleartextSecret) {
        this.cleartextSecret = cleartextSecret;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCleartextSecret() {
        return cleartextSecret;
    }

    public void setCurrentStamp(String currentStamp) {
        this.currentStamp = currentStamp;
    }

    public void setEncryptedSecret(String encryptedSecret) {
        this.encryptedSecret = encryptedSecret;
    }

    public String getModified() {
        return modified;
    }

    public void setModified(String modified) {
        this.modified = modified;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getPrimary() {
        return primary;
    }

    public void setPrimary(String primary) {
        this.primary = primary;
    }

    public void setPublicationStamp(String publicationStamp) {
        this.publicationStamp = publicationStamp;
    }

    public String getRuleSet() {
        return ruleSet;
    }

    public void setRuleSet(String ruleSet) {
        this.ruleSet = ruleSet;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getThumbprint() {
        return thumbprint;
    }

    public void setThumbprint(String thumbprint) {
        this.thumbprint = thumbprint;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
