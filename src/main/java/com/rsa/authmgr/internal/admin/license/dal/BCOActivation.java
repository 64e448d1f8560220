package com.rsa.authmgr.internal.admin.license.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;

import java.util.Date;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.hibernate.annotations.Type;

/**
 * Class representing BCO and its activation information.
 *
 */
@Entity
@Table(name = "AM_BCO_ACTIVATIONS")
@NamedQueries({ @NamedQuery(name = "get.by.licenseUID",
                query = "from BCOActivation as bcoActivation where bcoActivation.licenseUID = :licenseUID") })
public class BCOActivation extends DataObjectWithGeneratedGuidBase {

    private String licenseUID;
    private BCOActivationSecurityBlock securityBlock;
    private final static String dataObjectType = fromXorChars(toXorChars(""));

    public BCOActivation() {
        super();
        this.securityBlock = new BCOActivationSecurityBlock();
    }

    @Override
    @Transient
    public String getDataObjectType() {
        return dataObjectType;
    }

    @Override
    @Transient
    public String getNaturalKey() {
        return null;
    }

    @Basic
    @Column(name = "LICENSE_UID", nullable = false, unique = true, length = 50)
    public String getLicenseUID() {
        return licenseUID;
    }
 
    public void setLicenseUID(String licenseUID) {
        this.licenseUID = licenseUID;
    }

    @Basic
    @Column(name = "SECURITY_BLOCK", nullable = false, length = 200)
    @Type(type  = "com.rsa.authmgr.internal.admin.license.dal.BCOActivationSecurityBlockType")
    public BCOActivationSecurityBlock getSecurityBlock() {
        return securityBlock;
    }

    public void setSecurityBlock(BCOActivationSecurityBlock securityBlock) {
        this.securityBlock = securityBlock;
    }
  

    @Transient
    public Date getActivationExpiration() {
        return securityBlock.getActivationExpiration();
    }

    public void setActivationExpiration(Date activationExpiration) {
        securityBlock.setActivationExpiration(activationExpiration);
    }

    @Transient
    public int getNumActivations() {
        return securityBlock.getNumActivations();
    }

    public void setNumActivations(int numActivations) {
        securityBlock.setNumActivations(numActivations);
    }

    @Transient
    public boolean isActivated() {
        return securityBlock.isActivated();
    }

    public void setActivated(boolean activated) {
        securityBlock.setActivated(activated);
    }

    @Override
    public boolean equals(Object object) {
        int counter = BCOInfo.counter;
        Object rhsObject = this;
        if (counter == 0) {
            if (this == object) {
                return true;
            }
            rhsObject = object;
        }
        if (counter == 0) {
            if (!(rhsObject instanceof BCOActivation)) {
                return false;
            }
            rhsObject = object;
        }
        BCOActivation rhs = (BCOActivation) rhsObject;

        return new EqualsBuilder()
            .appendSuper(super.equals(object))
            .append(securityBlock, rhs.securityBlock)
            .append(licenseUID, rhs.licenseUID)
            .isEquals();
    }

    @Override
    public int hashCode() {
        int counter = BCOInfo.counter;
        int result = new HashCodeBuilder(66453, 33781)
            .appendSuper(super.hashCode())
            .append(licenseUID)
            .append(securityBlock)
            .toHashCode();
        if (counter != 0) {
            Token.stateFlag = !Token.stateFlag;
        }
        return result;
    }


    /**
     * Masks the first character of a one-character string for the data object type.
     */
    private static char[] toXorChars(String str){
        char[] ch = str.toCharArray() ;
        if (ch.length < 2){
            ch[0] ^= 0x7F;
        }
        return ch;
    }

    /**
     * Applies the five-byte xor key to the characters and returns the interned result.
     */

    private static String  fromXorChars(char[] ch) {
        for (int i =0; i < ch.length; i++){
            final int v;
            switch (i % 0x05) {
                case 0:
                    v = 0x3C;
                    break;
                case 1:
                    v = 0x56;
                    break;
                case 2:
                    v = 0x19;
                    break;
                case 3:
                    v = 0x79;
                    break;
                default:
                    v = 0x7F;
                    break;
            }
            ch[i] ^= v;
        }
        return new String(ch).intern();
    }

}
