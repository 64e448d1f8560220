/*
 * Persists a one-time tokencode for a token in AM_TOKEN_OTT, keeping the code inside a security
 * block stored in the SB column rather than in a plain column. The serial number given to the
 * entity is pushed into the block. Reading the code takes the serial from the linked Token, and
 * the block refuses to return the code unless that serial matches the stored one. Hibernate
 * reaches the block only through a private getter and setter pair. Callers see only the String
 * tokencode accessors. selectBeforeUpdate makes Hibernate read the row before an update, to check
 * whether it really changed.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal;

import com.rsa.authmgr.internal.admin.common.annotation.DbReader;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;

@Entity
@Table(name = "AM_TOKEN_OTT")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
public class TokenOtt extends DataObjectWithGeneratedGuidBase {

    private Token token;

    private String serialNumber;

    private TokenOttSecurityBlock ottSecurityBlock = new TokenOttSecurityBlock();

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
        // Keeps the block's serial in step with the entity's, because the block later checks this
        // value against the token's serial before it releases the code.
        this.ottSecurityBlock.setSerialNumber(this.serialNumber);
    }

    /**
     * Maps the whole block to SB through the named custom type; being private, this getter and its
     * setter are reached only by Hibernate.
     */
    @Basic
    @Column(name = "SB", length = 400)
    @Type(type = "com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenOttSecurityBlockType")
    private TokenOttSecurityBlock getOttSecurityBlock() {
        return this.ottSecurityBlock;
    }

    /**
     * Set security block for OTT token based on value stored in DB.
     * 
     * @param ottSecurityBlock
     *            value retrieved from DB
     */
    @SuppressWarnings("unused")
    private void setOttSecurityBlock(TokenOttSecurityBlock ottSecurityBlock) {
        this.ottSecurityBlock = ottSecurityBlock;
    }

    @Transient
    @DbReader(isSecurityBlock = true)
    public String getOneTimeTokencode() {
        // Refreshes serialNumber from the linked token on every read, so the check is made against
        // the token's current serial. A null token throws NullPointerException here. A serial that
        // differs from the one in the block makes the block throw IllegalStateException.
        this.serialNumber = this.token.getSerialNumber();
        return this.ottSecurityBlock.getOneTimeTokenCode(this.serialNumber);
    }

    public void setOneTimeTokencode(String oneTimeTokencode) {
        this.ottSecurityBlock.setOneTimeTokenCode(oneTimeTokencode);
    }

    /**
     * With insertable and updatable false, TOKEN_ID is read-only through this association, so
     * setToken changes the object graph but not the stored column.
     */
    @ManyToOne
    @JoinColumn(name = "TOKEN_ID", insertable = false, updatable = false)
    public Token getToken() {
        return this.token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        return null;
    }

    @Override
    @Transient
    public String getDataObjectType() {
        return DATA_OBJECT_TYPE;
    }

    private static final String DATA_OBJECT_TYPE = decodeString(xorChars(""));

    private static char[] xorChars(String encoded) {
        char[] chars = encoded.toCharArray();
        if (chars.length < 2) {
            chars[0] ^= 0xb;
        }
        return chars;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] decode) {
        for (int i = 0; i < decode.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 11;
                    break;
            }
            decode[i] = (char) (decode[i] ^ key);
        }
        return new String(decode).intern();
    }
}
