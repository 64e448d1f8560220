/*
 * Holds the settings of one trust as plain fields, and has almost no logic of its own. The realm
 * secret is not a field here: it is read from and written to the TrustSecurityBlock held in
 * secBlock. getDomainObjectDetails builds an audit-log view of the trust once and caches it. The
 * string constants name the trust's fields as strings, and TrustAdministration's search documents
 * four of them as filter fields.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.TrustDomain;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.admin.impl.TrustSecurityBlock;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.util.Arrays;
import java.util.Date;

/**
 * A representation of trust between two IMS instances
 */
public final class Trust {

    /**
     * The string for the security domain is "OWNER_ID", not the constant's own name. Code that
     * matches on the string must use the value, not the identifier.
     */
    public static final String SECURITY_DOMAIN_ID = "OWNER_ID";
    public static final String REMOTE_PRINCIPAL_OWNER_ID = "REMOTE_PRINCIPAL_OWNER_ID";
    public static final String NOTES = "NOTES";
    public static final String TRUST_TYPE = "TRUST_TYPE";
    public static final String PRIMARY_NAME = "PRIMARY_NAME";
    public static final String NAME = "NAME";
    public static final String EXTERNAL_REALM_NAME = "EXTERNAL_REALM_NAME";
    public static final String DEPLOYMENT_UUID = "DEPLOYMENT_UUID";
    public static final String ENABLED = "ENABLED";
    public static final String ALLOW_OUTBOUND_CD = "ALLOW_OUTBOUND_CD";
    public static final String DEPLOYMENT_CERT_ID = "DEPLOYMENT_CERT_ID";
    public static final String EXTERNAL_REALM_ADMIN_ID = "EXTERNAL_REALM_ADMIN_ID";
    /**
     * These are the values meant for type. setType stores any int without checking it against
     * them, and a new Trust keeps the default 0, which matches none of these values.
     */
    public static final int TRUST_TYPE_MODERN = 1;
    public static final int TRUST_TYPE_LEGACY = 2;
    public static final int TRUST_TYPE_APPLICATION = 3;
    private GUID guid = null;
    private String deploymentUUID = null;
    private String name;
    private Permission[] permissions = null;
    private int rowVersion = 0;
    private int type;
    private boolean isEnabled;
    private boolean isAllowOutboundCD;
    private String notes = null;
    /**
     * Holds the realm secret. It is null until setSecBlock or setRealmSecret is called with a
     * non-null value.
     */
    private TrustSecurityBlock secBlock = null;
    private String deploymentCert = null;
    private GUID deploymentCertId = null;
    private String externalRealmName = null;
    private String primaryName = null;
    private GUID remotePrincipalSD = null;
    private Date lastModified = null;
    private String modifiedBy = null;
    private GUID securityDomain = null;
    private GUID externalRealmAdmin = null;
    private TrustDomain[] trustDomains;
    private TrustInstance[] trustInstances;
    /**
     * Cached by getDomainObjectDetails. It stays null until the first call, then the same object
     * is returned every time after.
     */
    private DomainObjectDetails logDetails;

    public Trust() {
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public GUID getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(GUID securityDomain) {
        this.securityDomain = securityDomain;
    }

    public void setPermissions(Permission[] permissions) {
        this.permissions = permissions;
    }

    public Permission[] getPermissions() {
        return permissions;
    }

    /**
     * Returns the field named guid, so "key" here means the trust's GUID, not a cryptographic key.
     */
    public GUID getKey() {
        return guid;
    }

    public void setKey(GUID guid) {
        this.guid = guid;
    }

    public int getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion(int rowVersion) {
        this.rowVersion = rowVersion;
    }

    public Date getLastModifiedOn() {
        return lastModified;
    }

    public String getLastModifiedBy() {
        return modifiedBy;
    }

    public void setLastModifiedOn(Date lastModifiedOn) {
        this.lastModified = lastModifiedOn;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.modifiedBy = lastModifiedBy;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public void setSecBlock(TrustSecurityBlock secBlock) {
        this.secBlock = secBlock;
    }

    public TrustSecurityBlock getSecBlock() {
        return secBlock;
    }

    /**
     * Returns null when no security block is set. Otherwise it returns whatever the block holds.
     */
    public byte[] getRealmSecret() {
        if (secBlock == null) {
            return null;
        }
        return secBlock.getRealmSecret();
    }

    /**
     * A null argument returns at once and leaves any existing block in place, so a secret cannot
     * be cleared this way. A non-null argument drops the old block object and puts a new
     * TrustSecurityBlock in its place, rather than updating the old one.
     */
    public void setRealmSecret(byte[] realmSecret) {
        if (realmSecret == null) {
            return;
        }
        secBlock = new TrustSecurityBlock();
        secBlock.setRealmSecret(realmSecret);
    }

    public String getDeploymentCert() {
        return this.deploymentCert;
    }

    public void setDeploymentCert(String deploymentCert) {
        this.deploymentCert = deploymentCert;
    }

    public String getExternalRealmName() {
        return this.externalRealmName;
    }

    public void setExternalRealmName(String externalRealmName) {
        this.externalRealmName = externalRealmName;
    }

    public String getPrimaryName() {
        return this.primaryName;
    }

    public void setPrimaryName(String primaryName) {
        this.primaryName = primaryName;
    }

    public GUID getRemotePrincipalSDGuid() {
        return this.remotePrincipalSD;
    }

    public void setRemotePrincipalSDGuid(GUID remotePrincipalSD) {
        this.remotePrincipalSD = remotePrincipalSD;
    }

    public boolean isAllowOutboundCD() {
        return isAllowOutboundCD;
    }

    public void setAllowOutboundCD(boolean isAllowOutboundCD) {
        this.isAllowOutboundCD = isAllowOutboundCD;
    }

    public GUID getExternalRealmAdmin() {
        return externalRealmAdmin;
    }

    public void setExternalRealmAdmin(GUID externalRealmAdmin) {
        this.externalRealmAdmin = externalRealmAdmin;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public TrustDomain[] getTrustDomains() {
        return trustDomains;
    }

    public void setTrustDomains(TrustDomain[] trustDomains) {
        this.trustDomains = trustDomains;
    }

    public TrustInstance[] getTrustInstances() {
        return trustInstances;
    }

    public void setTrustInstances(TrustInstance[] trustInstances) {
        this.trustInstances = trustInstances;
    }

    public String getDeploymentUUID() {
        return deploymentUUID;
    }

    public void setDeploymentUUID(String deploymentUUID) {
        this.deploymentUUID = deploymentUUID;
    }

    public void setDeploymentCertId(GUID deploymentCertId) {
        this.deploymentCertId = deploymentCertId;
    }

    public GUID getDeploymentCertId() {
        return deploymentCertId;
    }

    @Override
    public String toString() {
        // Prints only the permissions, as a list. With no permissions set it prints "Trust{null}",
        // and with two permissions it prints both inside the braces, as in "Trust{[p1, p2]}".
        return "Trust{" + (permissions == null ? null : Arrays.asList(permissions)) + "}";
    }

    public DomainObjectDetails getDomainObjectDetails() {
        if (logDetails == null) {
            // The anonymous class reads the Trust's fields each time a getter is called, not when
            // it is built. So setName or setKey calls made after the first getDomainObjectDetails
            // call still show up in the cached object.
            logDetails = new DomainObjectDetails() {
                @Override
                public String getName() {
                    return Trust.this.name;
                }

                @Override
                public DomainObjectType getType() {
                    // No object type is defined for trusts.
                    return DomainObjectType.UNKNOWN;
                }

                @Override
                public String getId() {
                    // Falls back to the literal "UNKNOWN" when no GUID has been set yet, for
                    // example before the trust is stored.
                    return Trust.this.guid != null ? Trust.this.guid.toString() : "UNKNOWN";
                }

                @Override
                public String getIdentitySourceId() {
                    // A trust has no identity source, so this is always null.
                    return null;
                }

                @Override
                public String getSecurityDomainId() {
                    // Returns null when the security domain is unset or its id is null. It does
                    // not fall back to a placeholder string, unlike getId.
                    return (Trust.this.securityDomain != null && Trust.this.securityDomain.getId() != null) ? (Trust.this.securityDomain.getId()) : null;
                }
            };
        }
        return logDetails;
    }
}
