/*
 * Holds one trust configuration as a mutable bean: public string constants name the keys its
 * fields are stored under, and each field has a plain getter and setter. The realm secret is not
 * kept as a field but passed through to a TrustSecurityBlock, so that block has to be attached
 * before a secret can be written. getDomainObjectDetails lazily builds a single audit view that
 * reads the trust's current name, key and security domain each time it is asked. The class itself
 * never reads the key constants or checks any value it is given.
 */
package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.ims.admin.dal.TrustDomain;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.util.Arrays;
import java.util.Date;

/**
 * This class represents a trust configuration.
 *
 */
public final class Trust {

    /**
     * The name differs from the value: the security domain is stored under "OWNER_ID".
     */
    public static final String SECURITY_DOMAIN_ID = "OWNER_ID";
    /**
     * Unlike SECURITY_DOMAIN_ID, each of these key constants has a value spelled exactly like its
     * own name.
     */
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
     * There are keys for the application trust certificate's id and subject but none for the
     * certificate text held in applicationTrustCert.
     */
    public static final String APPLICATION_TRUST_CERT_ID = "APPLICATION_TRUST_CERT_ID";
    public static final String APPLICATION_TRUST_CERT_SUBJECT = "APPLICATION_TRUST_CERT_SUBJECT";

    /**
     * Codes for the type field. setType accepts any int.
     */
    public static final int TRUST_TYPE_MODERN = 1;
    /**
     * Marking this deprecated only warns code that names the constant; a stored 2 is still kept
     * and returned by getType.
     */
    @Deprecated
    public static final int TRUST_TYPE_LEGACY = 2;
    public static final int TRUST_TYPE_APPLICATION = 3;
    public static final int TRUST_TYPE_VIA = 4;

    /**
     * The key is exposed through getKey and setKey and stays null until setKey is called.
     */
    private GUID guid = null;
    private String deploymentUUID = null;
    private String name;
    /**
     * The array is stored and returned by reference, so later changes to the caller's array show
     * up in getPermissions and toString.
     */
    private Permission[] permissions = null;
    /**
     * Nothing in this class increments the version; it changes only through setRowVersion.
     */
    private int rowVersion = 0;
    /**
     * Defaults to 0, which matches none of the TRUST_TYPE_ codes until setType is called.
     */
    private int type;
    /**
     * Both flags default to false until their setters are called.
     */
    private boolean isEnabled;
    private boolean isAllowOutboundCD;
    private String notes = null;
    /**
     * Holds the realm secret. While it is null, getRealmSecret returns null and a non-null
     * setRealmSecret call fails.
     */
    private TrustSecurityBlock secBlock = null;
    /**
     * The certificate text and its id below are set independently, and nothing here keeps them
     * consistent.
     */
    private String deploymentCert = null;
    private GUID deploymentCertId = null;
    private String externalRealmName = null;
    private String primaryName = null;
    private GUID remotePrincipalSD = null;
    private Date lastModified = null;
    private String modifiedBy = null;
    /**
     * Stored under the key SECURITY_DOMAIN_ID; the audit view reads its id on every call.
     */
    private GUID securityDomain = null;
    /**
     * The admin's GUID and the admin's user id string are separate fields, and setting one does
     * not update the other.
     */
    private GUID externalRealmAdmin = null;
    private String externalRealmAdminUserID = null;
    /**
     * Like permissions, both arrays are kept by reference and are null until set.
     */
    private TrustDomain[] trustDomains;
    private TrustInstance[] trustInstances;
    /**
     * Cache for getDomainObjectDetails: null until the first call, then the same object is
     * returned on every later call.
     */
    private DomainObjectDetails logDetails;

    /**
     * Has no initializer, but as an object field it is still null until set.
     */
    private GUID applicationTrustCertId;
    private String applicationTrustCert = null;
    private String applicationTrustCertSubject = null;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public GUID getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(GUID domain) {
        this.securityDomain = domain;
    }

    public void setPermissions(Permission[] permissions) {
        this.permissions = permissions;
    }

    public Permission[] getPermissions() {
        return permissions;
    }

    public GUID getKey() {
        return guid;
    }

    public void setKey(GUID id) {
        this.guid = id;
    }

    public int getRowVersion() {
        return this.rowVersion;
    }

    public void setRowVersion(int version) {
        this.rowVersion = version;
    }

    public Date getLastModifiedOn() {
        return lastModified;
    }

    public String getLastModifiedBy() {
        return modifiedBy;
    }

    public void setLastModifiedOn(Date modDate) {
        this.lastModified = modDate;

    }

    public void setLastModifiedBy(String id) {
        this.modifiedBy = id;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String aNotes) {
        notes = aNotes;
    }

    public void setSecBlock(TrustSecurityBlock aSecBlock) {
        secBlock = aSecBlock;
    }

    public TrustSecurityBlock getSecBlock() {
        return secBlock;
    }

    /**
     * Null when no security block has been set.
     */
    public byte[] getRealmSecret() {

        // Without this check, a trust that has no security block would throw a
        // NullPointerException here.
        if(secBlock == null) {
            return null;
        }

        return secBlock.getRealmSecret();
    }

    /**
     * A null secret is ignored. A non-null secret is written into the existing block, so
     * setSecBlock must have been called first.
     */
    public void setRealmSecret(byte[] realmSecret) {
        // Because null is skipped, a secret cannot be cleared through this method; it only ever
        // overwrites.
        if(realmSecret == null) {
            return;
        }
        // Throws NullPointerException when no security block has been attached.
        secBlock.setRealmSecret(realmSecret);
    }

    public String getDeploymentCert() {
        return deploymentCert;
    }

    public void setDeploymentCert(String aDeploymentCert) {
        deploymentCert = aDeploymentCert;
    }

    public String getExternalRealmName() {
        return externalRealmName;
    }

    public void setExternalRealmName(String aExternalRealmName) {
        externalRealmName = aExternalRealmName;
    }

    public String getPrimaryName() {
        return primaryName;
    }

    public void setPrimaryName(String primaryName) {
        this.primaryName = primaryName;
    }

    public GUID getRemotePrincipalSDGuid() {
        return remotePrincipalSD;
    }

    public void setRemotePrincipalSDGuid(GUID domain) {
        remotePrincipalSD = domain;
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

    public String getExternalRealmAdminUserID() {
        return externalRealmAdminUserID;
    }

    public void setExternalRealmAdminUserID(String externalRealmAdminUserID) {
        this.externalRealmAdminUserID = externalRealmAdminUserID;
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
        return this.trustDomains;

    }

    public void setTrustDomains(TrustDomain[] trustDomains) {
        this.trustDomains = trustDomains;
    }

    public TrustInstance[] getTrustInstances() {
        return this.trustInstances;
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
        return this.deploymentCertId;
    }

    public void setApplicationTrustCertId(GUID applicationTrustCertId) {
        this.applicationTrustCertId = applicationTrustCertId;
    }

    public GUID getApplicationTrustCertId() {
        return this.applicationTrustCertId;
    }

    public String getApplicationTrustCert() {
        return applicationTrustCert;
    }

    public void setApplicationTrustCert(String applicationTrustCert) {
        this.applicationTrustCert = applicationTrustCert;
    }

    public String getApplicationTrustCertSubject() {
        return applicationTrustCertSubject;
    }

    public void setApplicationTrustCertSubject(String applicationTrustCertSubject) {
        this.applicationTrustCertSubject = applicationTrustCertSubject;
    }

    /**
     * Built once and cached. It reads name, guid and securityDomain through Trust.this each time,
     * so later changes to those fields show up in the audit details.
     */
    public DomainObjectDetails getDomainObjectDetails() {
        if(logDetails == null) {

            // The anonymous class keeps a reference to this Trust, and each of its methods reads
            // the outer fields at the moment it is called.
            logDetails = new DomainObjectDetails() {

                @Override
                public String getName() {
                    // Reads the field at call time, so renaming with setName after the details
                    // were built changes the name that is reported.
                    return Trust.this.name;
                }

                @Override
                public DomainObjectType getType() {
                    // No object type is defined for trusts.
                    return DomainObjectType.UNKNOWN;
                }

                @Override
                public String getId() {
                    // "UNKNOWN" until a key has been assigned.
                    return Trust.this.guid != null ? Trust.this.guid.toString()
                            : "UNKNOWN";
                }

                @Override
                public String getIdentitySourceId() {
                    // Trusts supply no identity source, so this is always null.
                    return null;
                }

                @Override
                public String getSecurityDomainId() {
                    // Null when there is no security domain or its id is null.
                    return Trust.this.securityDomain == null || Trust.this.securityDomain.getId() == null ? null
                            : Trust.this.securityDomain.getId();
                }
            };
        }

        // Repeated calls return the identical instance, not a fresh snapshot.
        return logDetails;
    }

    @Override
    public String toString() {
        // Prints only the permissions, for example "Trust{null}" when none are set.
        return new StringBuilder("Trust{").append(permissions == null ? null : Arrays.asList(permissions)) //$NON-NLS-1$
                .append('}').toString();
    }

}
