/*
 * Maps one row of AM_SEC_DOMAIN_OFFLN_AUTHN_POL that links a security domain to its offline
 * authentication policy, storing both as GUIDs through the IMSGUIDType converter registered here
 * as imsGuidType. The security domain id is the primary key, so it also serves as the object's id
 * and natural key, and each domain can hold at most one linked policy.
 */
package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectBase;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.GUID;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * Join entity between Offline Authentication Policy and Domain Objects
 */
@Entity
@Table(name = "AM_SEC_DOMAIN_OFFLN_AUTHN_POL")
@TypeDef(
        name = "imsGuidType",
        typeClass = IMSGUIDType.class
)

public class OfflineAuthnPolicySecurityDomainLink extends DataObjectBase {
    private GUID securityDomainId;
    private GUID offlineAuthnPolicyId;
    /**
     * Decoded once at class load with the XOR routine below and returned by getDataObjectType.
     */
    private static final String typeName = xorDecode(toXorBuffer("")); //$NON-NLS-1$

    @Id
    @Column(name = "SD_ID", length = 32, unique = true)
    @Type(type = "imsGuidType")
    public GUID getSecurityDomainId() {
        return securityDomainId;
    }

    public void setSecurityDomainId(GUID securityDomainId) {
        this.securityDomainId = securityDomainId;
    }

    @Basic
    @Column(name = "POLICY_ID", nullable = false, length = 32)
    @Type(type = "imsGuidType")
    public GUID getOfflineAuthnPolicyId() {
        return offlineAuthnPolicyId;
    }

    public void setOfflineAuthnPolicyId(GUID policyId) {
        this.offlineAuthnPolicyId = policyId;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        // Requires securityDomainId to be set; when it is null this call throws
        // NullPointerException.
        return securityDomainId.getId();
    }

    @Override
    @Transient
    public GUID getId() {
        return securityDomainId;
    }

    @Override
    @Transient
    public String getDataObjectType() {
        return typeName;
    }

    private static char[] toXorBuffer(String plainText) {
        char[] value = plainText.toCharArray();

        if (value.length < 2) {
            value[0] ^= (char) 105;
        }

        return value;
    }

    private static String xorDecode(char[] encodedCharacters) {
        for (int i = 0, l = encodedCharacters.length; i < l; i++) {
            // Keys cycle by index modulo 5 through 90, 1, 44, 100 and 105, so index 6 (6 % 5 = 1)
            // is XORed with 1.
            encodedCharacters[i] = (char) (encodedCharacters[i] ^ (char) (i % 5 == 0 ? 90 : i % 5 == 1 ? 1 : i % 5 == 2 ? 44 : i % 5 == 3 ? 100 : 105));
        }

        return new String(encodedCharacters).intern();
    }
}
