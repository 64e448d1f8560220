/*
 * Maps one PIN history row for a token onto the AM_TOKEN_POLICY_PIN_HISTORY table, and links it to
 * its token by a GUID stored in TOKEN_ID. The named query searchPins.by.tokenGuid returns a
 * token's rows with the highest sequence first. Equality and hashing both use the data, token
 * GUID, row version and sequence fields. The type name that getDataObjectType returns is built
 * once, when the class loads, by running prepare and then decode.
 */
package com.rsa.authmgr.internal.admin.policymgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.common.GUID;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.Type;

/** Data object history class for token PIN policy. */
@Entity
@Table(name = "AM_TOKEN_POLICY_PIN_HISTORY")
@NamedQuery(
    name = "searchPins.by.tokenGuid",
    query = "from TokenPolicyPinHistory as history where history.tokenGuid = :tokenGuid order by history.sequence desc"
)
public final class TokenPolicyPinHistory extends TokenPolicyHistoryBase implements DataObject {

    private GUID tokenGuid;

    public static int controlFlag;

    /**
     * Computed once during static initialisation and then interned, so every instance returns the
     * same String object.
     */
    private static final String dataObjectType = decode(prepare(""));

    /** @see DataObject#getDataObjectType() */
    @Override
    @Transient
    public String getDataObjectType() {
        return TokenPolicyPinHistory.dataObjectType;
    }

    /** Sets the GUID of the token to which this history record applies. */
    public void setTokenGuid(GUID tokenGuid) {
        this.tokenGuid = tokenGuid;
    }

    /** Returns the GUID of the token to which this history record applies. */
    @Basic
    @Column(name = "TOKEN_ID", length = 32)
    @Type(type = "com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType")
    public GUID getTokenGuid() {
        return this.tokenGuid;
    }

    /** @see DataObject#getNaturalKey() */
    @Override
    @Transient
    public String getNaturalKey() {
        // Requires tokenGuid to be set, because a null GUID is dereferenced here and throws
        // NullPointerException. All history rows for one token share this key.
        return this.tokenGuid.getId();
    }

    /** @see DataObject#equals(Object) */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // The class is final, so only exact TokenPolicyPinHistory instances get past this check to
        // the field comparison.
        if ((obj instanceof TokenPolicyPinHistory) == false)
            return false;
        TokenPolicyPinHistory other = (TokenPolicyPinHistory) obj;
        // Each object field is compared null-safely: two nulls count as equal, and a null on one
        // side only makes the objects unequal.
        return ((this.data == null ? other.data == null : this.data.equals(other.data))
                && (this.tokenGuid == null ? other.tokenGuid == null : this.tokenGuid.equals(other.tokenGuid))
                && this.rowVersion == other.rowVersion
                && (this.sequence == null ? other.sequence == null : this.sequence.equals(other.sequence)));
    }

    /** @see DataObject#hashCode() */
    @Override
    public int hashCode() {
        // Uses the same four fields as equals, so equal objects always hash alike; 7 is the
        // builder's initial value and 31 its multiplier.
        return new HashCodeBuilder(7, 31).append(this.data).append(this.tokenGuid).append(this.rowVersion).append(
            this.sequence).toHashCode();
    }

    /** Converts an encoded constant to characters, masking the first one if it stands alone. */
    private static char[] prepare(String s) {
        char[] chars = s.toCharArray();
        if (chars.length < 2) {
            // Only a single-character input has that character XORed with 0x2f here; a longer
            // input is returned unchanged and left for decode.
            chars[0] ^= 0x2f;
        }
        return chars;
    }

    /** Decodes an encoded string constant. */
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with period five: position 7 gives 7 % 5 = 2 and so key 62, while
            // position 10 gives 0 and so key 54.
            switch (i % 5) {
                case 0:
                    key = 54;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 19;
                    break;
                default:
                    key = 47;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }
}
