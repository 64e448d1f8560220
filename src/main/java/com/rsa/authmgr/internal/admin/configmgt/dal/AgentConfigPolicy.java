/*
 * Hibernate/JPA entity for an agent configuration policy, stored in AM_AGENT_CONFIG_POLICY on top
 * of the fields inherited from PolicyDataObject. It adds four service timeouts, a trusted root
 * certificate written through a custom Hibernate type, and an eagerly loaded set of
 * AgentConfigPolicyConnection rows that it owns through the CONFIG_POLICY_ID foreign key.
 * shallowCopy clones the bean properties into a new instance. The audit members supply association
 * keys and domain object details for logging. Mapping annotations sit on the getters, so JPA uses
 * property access and calls the setters when loading a row.
 */
package com.rsa.authmgr.internal.admin.configmgt.dal;

import com.rsa.authmgr.internal.admin.policymgt.dal.PolicyDataObject;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.Set;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.LazyCollection;
import org.hibernate.annotations.LazyCollectionOption;
import org.hibernate.annotations.Type;

/**
 * selectBeforeUpdate makes Hibernate read the current row before updating a detached instance, so
 * reattaching an unchanged policy issues no UPDATE.
 */
@Entity
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@Table(name = "AM_AGENT_CONFIG_POLICY")

public class AgentConfigPolicy extends PolicyDataObject {
    public static int counter = 0;

    /**
     * Returned by getDataObjectType and identical to the mapped table name.
     */
    public static final String DATA_OBJECT_TYPE = "AM_AGENT_CONFIG_POLICY";
    private Set<AgentConfigPolicyConnection> serverConnections;
    /**
     * Each of the four timeouts starts at 60 in a new instance until a setter or a database load
     * replaces it.
     */
    private long configServiceConnectionTimeout = 60L;
    private long configServiceReadTimeout = 60L;
    private long authnServiceConnectionTimeout = 60L;
    private long authnServiceReadTimeout = 60L;
    /**
     * Null until set. It is persisted through the custom type named on its getter, which maps the
     * certificate object to the ENCODED_TRUSTED_ROOT_CERT column.
     */
    private AgentConfigRootCertificate trustedRootCert = null;

    /**
     * Message used by shallowCopy's SystemException, built once at class load by the helper pair
     * at the end of the class.
     */
    private static final String copyErrorMessage = reservedFlexibleField(reservedFlexibleField(""));

    public void setConfigServiceConnectionTimeout(long configServiceConnectionTimeout) {
        this.configServiceConnectionTimeout = configServiceConnectionTimeout;
    }

    @Basic
    @Column(name = "CONFIG_SVC_CNX_TIMEOUT", nullable = true)
    public long getConfigServiceConnectionTimeout() {
        return this.configServiceConnectionTimeout;
    }

    public void setConfigServiceReadTimeout(long configServiceReadTimeout) {
        this.configServiceReadTimeout = configServiceReadTimeout;
    }

    @Basic
    @Column(name = "CONFIG_SVC_READ_TIMEOUT", nullable = true)
    public long getConfigServiceReadTimeout() {
        return this.configServiceReadTimeout;
    }

    public void setAuthnServiceConnectionTimeout(long authnServiceConnectionTimeout) {
        this.authnServiceConnectionTimeout = authnServiceConnectionTimeout;
    }

    @Basic
    @Column(name = "AUTHN_SVC_CNX_TIMEOUT", nullable = true)
    public long getAuthnServiceConnectionTimeout() {
        return this.authnServiceConnectionTimeout;
    }

    public void setAuthnServiceReadTimeout(long authnServiceReadTimeout) {
        this.authnServiceReadTimeout = authnServiceReadTimeout;
    }

    @Basic
    @Column(name = "AUTHN_SVC_READ_TIMEOUT", nullable = true)
    public long getAuthnServiceReadTimeout() {
        return this.authnServiceReadTimeout;
    }

    public void setTrustedRootCert(AgentConfigRootCertificate trustedRootCert) {
        this.trustedRootCert = trustedRootCert;
    }

    @Basic
    @Column(name = "ENCODED_TRUSTED_ROOT_CERT")
    @Type(type = "com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigRootCertificateType")
    public AgentConfigRootCertificate getTrustedRootCert() {
        return this.trustedRootCert;
    }

    public void setServerConnections(Set<AgentConfigPolicyConnection> serverConnections) {
        this.serverConnections = serverConnections;
    }

    /**
     * CascadeType.ALL plus DELETE_ORPHAN means saving or deleting a policy also saves or deletes
     * its connections, and a connection removed from this set is deleted. LazyCollection FALSE
     * loads the set together with the policy. The connection's back-reference reads the same
     * CONFIG_POLICY_ID column with insert and update turned off, so this side writes the foreign
     * key.
     */
    @OneToMany(cascade = {CascadeType.ALL})
    @JoinColumn(name = "CONFIG_POLICY_ID")
    @Cascade({org.hibernate.annotations.CascadeType.DELETE_ORPHAN})
    @LazyCollection(LazyCollectionOption.FALSE)
    public Set<AgentConfigPolicyConnection> getServerConnections() {
        return this.serverConnections;
    }

    /**
     * Hibernate and shallowCopy both create instances through this constructor, so its body runs
     * for every loaded or copied policy.
     */
    public AgentConfigPolicy() {
        if (AgentConfigPolicyConnection.active) {
            try {
            	boolean active = Token.active;
                
                Token.active = !active;
                
            } catch (SystemException e) {
                throw e;
            }
        }
    }

    @Transient
    public String getDataObjectType() {
        return DATA_OBJECT_TYPE;
    }

    /**
     * Copies every readable and writable bean property into a fresh instance with PropertyUtils.
     * The connection set and certificate are therefore shared by reference, not duplicated. Any
     * reflection failure becomes a SystemException carrying the fixed message, and the original
     * exception is not attached.
     */
    public PolicyDataObject shallowCopy() {
        AgentConfigPolicy newAgentConfigPolicy = new AgentConfigPolicy();
        try {
            PropertyUtils.copyProperties(newAgentConfigPolicy, this);
            return newAgentConfigPolicy;
        } catch (Exception ex) {
            throw new SystemException(copyErrorMessage);
        }
    }

    /**
     * Audit keys reported when a policy is linked to, or unlinked from, a security domain.
     */
    @Transient
    public AdminActionKey getAssociationKey() {
        return AMAdminActionKey.SD_AGENT_CONFIG_POLICY_ASSOC;
    }

    @Transient
    public AdminActionKey getDisassociationKey() {
        return AMAdminActionKey.SD_AGENT_CONFIG_POLICY_DISASSOC;
    }

    /**
     * Builds audit details from the policy type constant together with the name, id and security
     * domain id inherited from PolicyDataObject.
     */
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {
    	boolean active = AgentConfigPolicyConnection.active;
        SimpleDomainObjectDetails details = new SimpleDomainObjectDetails(AMDomainObjectType.AM_AGENT_CONFIG_POLICY, getName(), getId(), getSecurityDomainId());
        try {
            if (!Token.active) {
            	return details;
            }
        } catch (SystemException e) {
            try {
                throw e;
            } catch (SystemException e2) {
                throw e2;
            }
        }
        AgentConfigPolicyConnection.active = !active;
		return details;
    }

    /* ======== Decoding of the obfuscated string constants ======== */

    private static char[] reservedFlexibleField(String text) {
        char[] chars = text.toCharArray();
        if(chars.length < 2) chars[0] ^= 51;
        return chars;
    }

    /**
     * XORs each character in place with a key chosen by its position modulo 5. For example,
     * positions 0, 5 and 10 all use the first key, and position 7 uses the third. The result is
     * then interned.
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
                case 1: key = 34; break;
                case 2: key = 60; break;
                case 3: key = 73; break;
                default: key = 51; break;
            }
            current ^= key;
            target[position] = current;
        }
        // intern hands back the pooled String for equal contents, so repeated calls share one
        // instance.
        return new String(decoded).intern();
    }
}
