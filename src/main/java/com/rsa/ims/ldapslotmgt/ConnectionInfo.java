package com.rsa.ims.ldapslotmgt;

import java.io.Serializable;
import java.security.cert.Certificate;

/**
 * Connection information of one LDAP slot for one instance: primary and secondary URL,
 * bind credentials, GSSAPI support and the server certificates.
 */
public class ConnectionInfo implements Serializable {

    /**
     * Fixed value. Changing it makes earlier serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 3071625431735328153L;

    private String instanceGuid;
    private String primaryLdapUrl;
    private String secondaryLdapUrl;
    private String username;
    private String password;
    private boolean gssApiSupported;
    private Certificate[] ldapCertificate;

    /**
     * When set, an update keeps the stored password instead of this one.
     */
    private boolean ignoringPasswordOnUpdate;

    public ConnectionInfo() {
    }

    /**
     * Copy constructor.
     *
     * @param other  the connection information to copy
     */
    public ConnectionInfo(ConnectionInfo other) {
        // The copy is shallow: the certificate array is shared, so changing its elements changes
        // both objects. The password and the ignore flag are copied as well.
        this.instanceGuid = other.instanceGuid;
        this.primaryLdapUrl = other.primaryLdapUrl;
        this.secondaryLdapUrl = other.secondaryLdapUrl;
        this.username = other.username;
        this.password = other.password;
        this.gssApiSupported = other.gssApiSupported;
        this.ldapCertificate = other.ldapCertificate;
        this.ignoringPasswordOnUpdate = other.ignoringPasswordOnUpdate;
    }

    public String getInstanceGuid() {
        return instanceGuid;
    }

    public void setInstanceGuid(String instanceGuid) {
        this.instanceGuid = instanceGuid;
    }

    public String getPrimaryLdapUrl() {
        return primaryLdapUrl;
    }

    public void setPrimaryLdapUrl(String primaryLdapUrl) {
        this.primaryLdapUrl = primaryLdapUrl;
    }

    public String getSecondaryLdapUrl() {
        return secondaryLdapUrl;
    }

    public void setSecondaryLdapUrl(String secondaryLdapUrl) {
        this.secondaryLdapUrl = secondaryLdapUrl;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isGssApiSupported() {
        return gssApiSupported;
    }

    public void setGssApiSupported(boolean gssApiSupported) {
        this.gssApiSupported = gssApiSupported;
    }

    /**
     * Returns the stored array itself, not a copy. The setter likewise keeps the caller's array.
     */
    public Certificate[] getLdapCertificate() {
        return ldapCertificate;
    }

    public void setLdapCertificate(Certificate[] ldapCertificate) {
        this.ldapCertificate = ldapCertificate;
    }

    public boolean isIgnoringPasswordOnUpdate() {
        return ignoringPasswordOnUpdate;
    }

    public void setIgnoringPasswordOnUpdate(boolean ignoringPasswordOnUpdate) {
        this.ignoringPasswordOnUpdate = ignoringPasswordOnUpdate;
    }
}
