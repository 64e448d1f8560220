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
 * Hibernate-mapped data object class implementing the persistent properties of a security 
 * domain link to a token policy
 */

@Entity
@Table(name = "AM_SEC_DOMAIN_TOKEN_POLICY")
@TypeDef(name = "imsGuidType", typeClass = IMSGUIDType.class) 
public class TokenPolicySecurityDomainLink extends DataObjectBase {

    private GUID securityDomainId; // AM_SEC_DOMAIN_TOKEN_POLICY.SD_ID
    
    private GUID tokenPolicyId; // AM_SEC_DOMAIN_TOKEN_POLICY.POLICY_ID

    private static final String dataObjectType = decode(prepare(""));
    
    // Accessors & Mutators
       
    /*
     * Column Name: SD_ID 
     * Necessary:   Yes
     */  
    @Id    
    @Column(name = "SD_ID", unique = true, length = 32)
    @Type(type = "imsGuidType")     
    public GUID getSecurityDomainId() {
        return securityDomainId;
    }

    public void setSecurityDomainId(GUID securityDomainId) {
        this.securityDomainId = securityDomainId;
    }
        

    /*
     * Column Name: POLICY_ID 
     * Column Type: AM_SEC_DOMAIN_TOKEN_POLICY.POLICY_ID     
     * Necessary:   Yes
     */  
    @Basic
    @Column(name = "POLICY_ID", nullable = false, length = 32)
    @Type(type = "imsGuidType")     
    public GUID getTokenPolicyId() {
        return tokenPolicyId;
    }

    public void setTokenPolicyId(GUID policyId) {
        this.tokenPolicyId = policyId;
    }

    
    // Overrides

    /*
     *   The natural key is the security domain ID.
     */
    @Override
    @Transient
    public String getNaturalKey() {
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
        return dataObjectType;
    }

    /** Converts an encoded constant to characters, masking the first one if it stands alone. */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x28;
        }
        return chars;
    }

    /** Decodes an encoded string constant. */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 37;
                    break;
                case 2:
                    key = 94;
                    break;
                case 3:
                    key = 112;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
