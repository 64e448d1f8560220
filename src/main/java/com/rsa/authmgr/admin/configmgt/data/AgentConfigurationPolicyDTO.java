/*
 * Holds one agent configuration policy as a serializable bean: its identity (guid, name, security
 * domain), the realm and system default flags, connection and read timeouts for the config and
 * authentication services, the service URLs and ports, a trusted root certificate, audit fields
 * and a row version. Every setter stores its value as given with no checks, so null, zero or
 * negative values are kept. equals and hashCode are built from the same eleven fields, so the two
 * stay consistent. The ports, URLs, certificate, row version and lastModifiedBy take no part in
 * either.
 */
package com.rsa.authmgr.admin.configmgt.data;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A data object for an agent configuration policy.
 */
public class AgentConfigurationPolicyDTO implements Serializable {
    /**
     * Fixed so Java serialization of this class keeps matching across builds; changing it makes
     * instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 5434494090431616044L;
    private String configurationGuid = null;
    private String name;
    /**
     * All four timeouts start at 0, and their setters accept any long, including negative values.
     */
    private long configServiceConnectionTimeout = 0;
    private long configServiceReadTimeout = 0;
    private long authnServiceConnectionTimeout = 0;
    private long authnServiceReadTimeout = 0;
    /**
     * Compared and hashed through Date.equals and Date.hashCode, so two policies that differ only
     * in modification time are unequal.
     */
    private Date lastModifiedTime = null;
    private String lastModifiedBy = null;
    private String notes;
    private boolean realmDefault = false;
    private boolean systemDefault = false;
    private String securityDomainId = null;

    /**
     * Starts at -1 until setRowVersion is called; it is left out of equals and hashCode, so two
     * copies of one policy with different row versions still compare equal.
     */
    private long rowVersion = -1;

    private int configServicePort;
    private String configServiceUrl = null;
    private int msgKeyServicePort;
    private String msgKeyServiceUrl = null;
    private int authnServicePort;
    private String authnServiceUrl = null;
    private String trustedRootCertificate = null;
    
    public AgentConfigurationPolicyDTO() {
        // The three ports get the same 5500 default here, with no range check in their setters,
        // while the matching URLs stay null until set.
        configServicePort = 5500;
        msgKeyServicePort = 5500;
        authnServicePort = 5500;
    }

    public void setSecurityDomainId(String securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    public String getSecurityDomainId() {
        return securityDomainId;
    }

    public void setSystemDefault(boolean systemDefault) {
        this.systemDefault = systemDefault;
    }

    public boolean isSystemDefault() {
        return systemDefault;
    }

    public void setRealmDefault(boolean realmDefault) {
        this.realmDefault = realmDefault;
    }

    public boolean isRealmDefault() {
        return realmDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setConfigurationGuid(String configurationGuid) {
        this.configurationGuid = configurationGuid;
    }

    public String getConfigurationGuid() {
        return configurationGuid;
    }

    /**
     * @param configServiceConnectionTimeout
     */
    public void setConfigServiceConnectionTimeout(long configServiceConnectionTimeout) {
        this.configServiceConnectionTimeout = configServiceConnectionTimeout;
    }

    /**
     * @return configService connection timeout
     */
    public long getConfigServiceConnectionTimeout() {
        return configServiceConnectionTimeout;
    }

    /**
     * @param configServiceReadTimeout
     */
    public void setConfigServiceReadTimeout(long configServiceReadTimeout) {
        this.configServiceReadTimeout = configServiceReadTimeout;
    }

    /**
     * @return configService read timeout
     */
    public long getConfigServiceReadTimeout() {
        return configServiceReadTimeout;
    }

    /**
     * @param authnServiceConnectionTimeout
     */
    public void setAuthnServiceConnectionTimeout(long authnServiceConnectionTimeout) {
        this.authnServiceConnectionTimeout = authnServiceConnectionTimeout;
    }

    /**
     * @return authnService connection timeout
     */
    public long getAuthnServiceConnectionTimeout() {
        return authnServiceConnectionTimeout;
    }

    /**
     * @param authnServiceReadTimeout
     */
    public void setAuthnServiceReadTimeout(long authnServiceReadTimeout) {
        this.authnServiceReadTimeout = authnServiceReadTimeout;
    }

    /**
     * @return authnService read timeout
     */
    public long getAuthnServiceReadTimeout() {
        return authnServiceReadTimeout;
    }

    /**
     * @param lastModifiedTime
     */
    public void setLastModifiedTime(Date lastModifiedTime) {
        // Stores the caller's Date object itself, not a copy, so changing that Date afterwards
        // also changes this policy's equals and hashCode results.
        this.lastModifiedTime = lastModifiedTime;
    }

    /**
     * @return last modified timestamp
     */
    public Date getLastModifiedTime() {
        // Returns the stored Date object itself, so a caller that mutates it alters this policy.
        return lastModifiedTime;
    }

    /**
     * @return notes field
     */
    public String getNotes() {
        return notes;
    }

    /**
     * 
     * @param note
     */
    public void setNotes(String note) {
        this.notes = note;
    }

    /**
     * Compares two AgentConfigurationPolicies.
     */
    public boolean equals(Object obj) {
        // instanceof rejects null and any object that is not a policy before the cast below; an
        // instance of a subclass passes this test.
        if (!(obj instanceof AgentConfigurationPolicyDTO)) {
            return false;
        }

        AgentConfigurationPolicyDTO rhs = (AgentConfigurationPolicyDTO) obj;
        // EqualsBuilder compares each appended pair in turn, using null-safe equals for the object
        // fields, and isEquals is true only if all eleven pairs match. For example, two policies
        // that are identical except that one has configServicePort 5500 and the other 443 are
        // equal.
        return new EqualsBuilder().append(this.authnServiceConnectionTimeout, rhs.authnServiceConnectionTimeout)
                .append(this.authnServiceReadTimeout, rhs.authnServiceReadTimeout)
                .append(this.configServiceConnectionTimeout, rhs.configServiceConnectionTimeout)
                .append(this.configServiceReadTimeout, rhs.configServiceReadTimeout).append(this.realmDefault, rhs.realmDefault)
                .append(this.systemDefault, rhs.systemDefault).append(this.lastModifiedTime, rhs.lastModifiedTime)
                .append(this.configurationGuid, rhs.configurationGuid).append(this.name, rhs.name).append(this.notes, rhs.notes)
                .append(this.securityDomainId, rhs.securityDomainId).isEquals();
    }

    public int hashCode() {
        // HashCodeBuilder requires both seed numbers to be odd. The appended fields are exactly
        // those compared in equals, so equal policies always produce equal hash codes.
        return new HashCodeBuilder(245631, 42137).append(this.authnServiceConnectionTimeout).append(this.authnServiceReadTimeout)
                .append(this.configServiceConnectionTimeout).append(this.configServiceReadTimeout).append(this.realmDefault)
                .append(this.systemDefault).append(this.lastModifiedTime).append(this.configurationGuid).append(this.name)
                .append(this.notes).append(this.securityDomainId).toHashCode();
    }

    /**
     * @return rowVersion long
     */
    public long getRowVersion() {
        return rowVersion;
    }

    /**
     * @param rowVersion
     */
    public void setRowVersion(long rowVersion) {
        this.rowVersion = rowVersion;
    }

    /**
     * @return who last modified this policy
     */
    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    /**
     * @param lastModifiedBy
     */
    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    /**
     * @param configServiceUrl
     *            the configServiceUrl to set
     */
    public void setConfigServiceUrl(String configServiceUrl) {
        this.configServiceUrl = configServiceUrl;
    }

    /**
     * @return the configServiceUrl
     */
    public String getConfigServiceUrl() {
        return configServiceUrl;
    }

    /**
     * @param configServicePort
     *            the configServicePort to set
     */
    public void setConfigServicePort(int configServicePort) {
        this.configServicePort = configServicePort;
    }

    /**
     * @return the configServicePort
     */
    public int getConfigServicePort() {
        return configServicePort;
    }

    /**
     * @param msgKeyServiceMsgKeyServicePort
     *            the msgKeyServicePort to set
     */
    public void setMsgKeyServicePort(int msgKeyServiceMsgKeyServicePort) {
        this.msgKeyServicePort = msgKeyServiceMsgKeyServicePort;
    }

    /**
     * @return the msgKeyServicePort
     */
    public int getMsgKeyServicePort() {
        return msgKeyServicePort;
    }

    /**
     * @param msgKeyServiceUrl
     *            the msgKeyServiceUrl to set
     */
    public void setMsgKeyServiceUrl(String msgKeyServiceUrl) {
        this.msgKeyServiceUrl = msgKeyServiceUrl;
    }

    /**
     * @return the msgKeyServiceUrl
     */
    public String getMsgKeyServiceUrl() {
        return msgKeyServiceUrl;
    }

    /**
     * @param authnServicePort
     *            the authnServicePort to set
     */
    public void setAuthnServicePort(int authnServicePort) {
        this.authnServicePort = authnServicePort;
    }

    /**
     * @return the authnServicePort
     */
    public int getAuthnServicePort() {
        return authnServicePort;
    }

    /**
     * @param authnServiceUrl
     *            the authnServiceUrl to set
     */
    public void setAuthnServiceUrl(String authnServiceUrl) {
        this.authnServiceUrl = authnServiceUrl;
    }

    /**
     * @return the authnServiceUrl
     */
    public String getAuthnServiceUrl() {
        return authnServiceUrl;
    }

    /**
     * @param trustedRootCertificate
     *            the trustedRootCertificate to set
     */
    public void setTrustedRootCertificate(String trustedRootCertificate) {
        // Kept as an opaque string; nothing in this class parses or validates the certificate
        // content.
        this.trustedRootCertificate = trustedRootCertificate;
    }

    /**
     * @return the trustedRootCertificate
     */
    public String getTrustedRootCertificate() {
        return trustedRootCertificate;
    }

    
}
