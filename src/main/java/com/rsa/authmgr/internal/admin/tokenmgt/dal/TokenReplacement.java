package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;
import com.rsa.authmgr.internal.admin.common.dal.Versioned;
import com.rsa.common.InvalidArgumentException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

/**
 * The persistent entity used to store a replacement relationship between two
 * Tokens - the token to be replaced and the replacement token. This is used as
 * template to create hibernate tables
 */
@Entity
@Table(name = "AM_TOKEN_REPLACEMENT")
public class TokenReplacement extends DataObjectWithGeneratedGuidBase implements Versioned, DataObject {
    // Constants
    public static final String REPLACING_TOKEN_ID = "replacingToken.id";
    public static final String REPLACEMENT_TOKEN_ID = "replacementToken.id";

    // Instance members
    private Token replacingToken;
    private Token replacementToken;
    private long rowVersion = -1;

    // Constructors

    /**
     * Public default constructor
     */
    public TokenReplacement() {

    }

    /**
     * Retrieve the Token to be replaced
     * 
     * @return the Token to be replaced
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "REPLACING_TOKEN_ID", nullable = false)
    public Token getReplacingToken() {
        return this.replacingToken;
    }

    /**
     * Retrieve the Token replacing this Token
     * 
     * @return the replacing Token
     */
    @ManyToOne(optional = false)
    @JoinColumn(name = "REPLACEMENT_TOKEN_ID", nullable = false)
    public Token getReplacementToken() {
        return this.replacementToken;
    }

    /**
     * Set the Token to be replaced
     * 
     * @param replacingToken
     *            the Token to be replaced
     */
    public void setReplacingToken(Token replacingToken) {
        this.replacingToken = replacingToken;
    }

    /**
     * Set the Token replacing this Token
     * 
     * @param replacementToken
     *            the replacing Token
     */
    public void setReplacementToken(Token replacementToken) {
        this.replacementToken = replacementToken;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        return getId().getId();
    }

    @Override
    @Transient
    public String getDataObjectType() {
        return DATA_OBJECT_TYPE;
    }

    @Override
    @Version
    @Column(length = 7)
    public long getRowVersion() {
        return rowVersion;
    }

    @Override
    public void setRowVersion(long version) {
        rowVersion = version;
    }

    protected void validateValue() throws InvalidArgumentException {
        return;
    }

    private static final String DATA_OBJECT_TYPE = decodeString(xorChars(""));

    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0x56;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] decode) {
        for (int i = 0; i < decode.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 86;
                    break;
            }
            decode[i] = (char) (decode[i] ^ key);
        }
        return new String(decode).intern();
    }
}
