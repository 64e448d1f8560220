package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.common.GUID;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.Type;

/**
 * A persistent representation of the fixed passcode history.
 */
@Entity
@Table(name = "AM_TOKEN_POLICY_PCODE_HISTORY")
@NamedQuery(name = "searchPcodes.by.principalGuid", query = "from TokenPolicyFixedPasscodeHistory as history "
        + "where history.principalGuid = :principalGuid order by history.sequence desc")

public final class TokenPolicyFixedPasscodeHistory extends TokenPolicyHistoryBase implements DataObject {
    
    /** The principal guid that this item applies to */
    private GUID principalGuid;
    
    public static int instanceCount;
    
    /** The DT string for this type of object */
    private static final String dataObjectType = decodeToString(decodeToChars(""));
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transient
    public String getDataObjectType() {
        return dataObjectType;
    }
    
    /**
     * Gets the principal id associated with this history item.
     * 
     * @return The principal id.
     */
    @Basic
    @Column(name = "PRINCIPAL_ID", length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getPrincipalGuid() {
        return principalGuid;
    }

    /**
     * Sets the principal id associated with this history item.
     * @param principalGuid The principal id.
     */
    public void setPrincipalGuid(GUID principalGuid) {
        this.principalGuid = principalGuid;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    @Transient
    public String getNaturalKey() {
        // The natural key is the id of the principal
        return this.principalGuid.getId();
    }
    
    // CHECKSTYLE:OFF
    /** {@inheritDoc} */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof TokenPolicyFixedPasscodeHistory)) {
            return false;
        }
        final TokenPolicyFixedPasscodeHistory other = (TokenPolicyFixedPasscodeHistory) obj; // CHECKSTYLE SUPPRESS:BuiltinTypeCheck|None
        if (this.data == null) {
            if (other.data != null) {
                return false;
            }
        } else if (!this.data.equals(other.data)) {
            return false;
        }
        if (this.principalGuid == null) {
            if (other.principalGuid != null) {
                return false;
            }
        } else if (!this.principalGuid.equals(other.principalGuid)) {
            return false;
        }
        if (this.rowVersion != other.rowVersion) {
            return false;
        }
        if (this.sequence == null) {
            if (other.sequence != null) {
                return false;
            }
        } else if (!this.sequence.equals(other.sequence)) {
            return false;
        }
        return true;
    }
    
    //CHECKSTYLE:ON

    /** {@inheritDoc} */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder(7, 31);
        return builder
                    .append(data)
                    .append(principalGuid)
                    .append(rowVersion)
                    .append(sequence)
                .toHashCode();
    }
    
    /**
     * First step of decoding an encoded string
     * @param encoded The string to decode
     * @return The partly decoded chars
     */
    private static char[] decodeToChars(String encoded) {
        char[] b = encoded.toCharArray();
        if (b.length < 2) {
            b[0] ^= (char) 124;
        }
        
        return b;
    }
    
    /**
     * Decodes an encoded set of chars back into a plaintext string
     * @param encoded The chars to revert back to a string
     * @return The plaintext string
     */
    private static String decodeToString(char[] encoded) {
        // XOR each char with a key repeating every five positions
        for (int i = 0, l = encoded.length; i < l; i++) {
            encoded[i] ^= (char) (i % 5 == 0 ? 113 : (i % 5 == 1 ? 64 : (i % 5 == 2 ? 79:
                (i % 5 == 3 ? 113 : 124))));
        }
        
        return new String(encoded).intern();
    }
}
