/*
 * Persists an attribute value that belongs to a token, in AM_TOKEN_ATTR_VALUES, with a many-to-one
 * link to Token through column TOKEN_ID. The join column is marked neither insertable nor
 * updatable, so Hibernate never writes TOKEN_ID from this association and setAMToken changes only
 * the object in memory. The type name and the audit details come from overrides of AttributeValue
 * methods. The type name is decoded once, at class initialisation, through two private XOR
 * helpers.
 */
package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.TypeDef;

/**
 * This class is used for handle Token level attribute value.  Entity Class
 *
 **/
@Entity(name = "TokenAttributeValue")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@Table(name = "AM_TOKEN_ATTR_VALUES")
@TypeDef(name = "imsGuidType", typeClass = IMSGUIDType.class)
public class TokenAttributeValue extends AttributeValue {

    /**
     * Stays null until Hibernate loads the association or a caller sets it.
     */
    private Token amToken = null;

    /**
     * Returns the amToken.
     * @return Token
     */
    @ManyToOne
    @JoinColumn(name = "TOKEN_ID",
            insertable = false, updatable = false)
    public Token getAMToken() {
        return amToken;
    }

    /**
     * Sets the amToken.
     * @param amToken The amToken to set
     */
    public void setAMToken(Token amToken) {
        this.amToken = amToken;
    }

    @Override
    @Transient
    public String getDataObjectType() {
        return TokenAttributeValue.dataObjectTypeName;
    }

    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {

        // Audit details use getValue() as the label, together with the id and the security domain
        // id.
        DomainObjectDetails detailsObject = new SimpleDomainObjectDetails(
                AMDomainObjectType.AM_TOKEN_ATTR_VALUES,getValue(), this.getId(),
                this.getSecurityDomainId());

        return detailsObject;
    }



    /* Encoded String Constants for Class */
    private static char[] stringToXorChars(String theString) {
        char[] xoredChars = theString.toCharArray();
        // A one-character string gets an extra XOR with 125 on its only character before the
        // position keys are applied.
        if (xoredChars.length < 2) {
            xoredChars[0] ^= 125;
        }
        return xoredChars;
    }
    private static String xorDecodeToString(char[] xoredChars) {
        for (int i = 0, l = xoredChars.length; i < l; ++i) {
            // Changes the array in place, XORing each character with a key picked by i % 5 from
            // 60, 88, 45, 54, 125; index 9 gives 9 % 5 = 4 and uses 125.
            xoredChars[i] ^= (i % 5 == 0 ? 60 : (i % 5 == 1 ? 88 : (i % 5 == 2 ? 45 : (i % 5 == 3 ? 54 : 125))));
        }
        return (new String(xoredChars)).intern();
    }
    /**
     * Computed once, at class initialisation, and returned by getDataObjectType.
     */
    private static final String dataObjectTypeName = xorDecodeToString(stringToXorChars(
            "")); //$NON-NLS-1$
}
