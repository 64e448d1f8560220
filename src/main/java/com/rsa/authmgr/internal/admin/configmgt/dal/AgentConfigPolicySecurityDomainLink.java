/*
 * JPA entity for AM_AGENT_CONFIG_POLICY_SD_LINK, linking one security domain to one agent
 * configuration policy by their GUIDs. Each GUID is stored in a 32-character column through the
 * imsGuidType Hibernate type declared on the class. The security domain id also serves as the
 * object's id and natural key.
 */
package com.rsa.authmgr.internal.admin.configmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectBase;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.GUID;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

@Entity
@Table(name = "AM_AGENT_CONFIG_POLICY_SD_LINK")

@TypeDef(name = "imsGuidType", typeClass = IMSGUIDType.class)
public class AgentConfigPolicySecurityDomainLink extends DataObjectBase {
    /**
     * Type constant built at class load by the helper pair at the end of the class.
     */
    private static final String DATA_OBJECT_TYPE = reservedFlexibleField(reservedFlexibleField(""));
    private GUID securityDomainId;
    private GUID agentConfigPolicyId;

    @Id
    @Column(name = "SECURITY_DOMAIN_ID", length = 32, unique = true)
    @Type(type = "imsGuidType")
    public GUID getSecurityDomainId() {
        return this.securityDomainId;
    }

    public void setSecurityDomainId(GUID value) {
        this.securityDomainId = value;
    }

    @Id
    @Column(name = "AGENT_CONFIG_POLICY_ID", length = 32, unique = true)
    @Type(type = "imsGuidType")
    public GUID getAgentConfigPolicyId() {
        return this.agentConfigPolicyId;
    }

    public void setAgentConfigPolicyId(GUID value) {
        this.agentConfigPolicyId = value;
    }

    @Transient
    public String getDataObjectType() {
        return DATA_OBJECT_TYPE;
    }

    @Transient
    public GUID getId() {
        return this.securityDomainId;
    }

    /**
     * Throws NullPointerException if the security domain id was never set.
     */
    @Transient
    public String getNaturalKey() {
        return this.securityDomainId.getId();
    }

    /* ======== Decoding of the obfuscated string constants ======== */

    private static char[] reservedFlexibleField(String text) {
        char[] chars = text.toCharArray();
        if(chars.length < 2) chars[0] ^= 18;
        return chars;
    }

    /**
     * XORs each character in place with the key for its position modulo 5, then interns the
     * resulting String.
     */
    private static String reservedFlexibleField(char[] encoded) {
        int length = encoded.length;
        char[] decoded = encoded;
        for(int index = 0; length > index; index++) {
            char[] target = decoded;
            int position = index;
            char current = target[position];
            int keyIndex = (index) % 5;
            int key;
            switch(keyIndex) {
                case 0: key = 49; break;
                case 1: key = 59; break;
                case 2: key = 92; break;
                case 3: key = 54; break;
                default: key = 18; break;
            }
            current ^= key;
            target[position] = current;
        }
        return new String(decoded).intern();
    }
}
