/*
 * Persists an attribute value that belongs to a remote principal, in table
 * AM_REMOTE_PRINCIPAL_ATT_VALUES, with the principal's GUID stored through the imsGuidType custom
 * Hibernate type. It overrides two AttributeValue methods, one giving its data object type name
 * and one building audit details. The type name is built once, when the class is initialised, by
 * passing a literal through the two private XOR helpers. selectBeforeUpdate makes Hibernate read
 * the row before updating a reattached instance, so an unchanged object issues no UPDATE.
 */
package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * This class is used for handling remote principal level attribute value.  Entity Class
 */
@Entity(name = "RemotePrincipalAttributeValue")
@Table(name = "AM_REMOTE_PRINCIPAL_ATT_VALUES")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@TypeDef(name = "imsGuidType", typeClass = IMSGUIDType.class)
public class RemotePrincipalAttributeValue extends AttributeValue {

    @Override
    @Transient
    public String getDataObjectType() {
        return RemotePrincipalAttributeValue.dataObjectTypeName;
    }
    
    ////////////////////////////
    // Fields
    ////////////////////////////
    /** The filter attribute corresponding to getRemotePrincipalId. */
    public static final String FILTER_REMOTE_PRINCIPAL_ID = "remotePrincipalId";
    /**
     * Searches name this property through FILTER_REMOTE_PRINCIPAL_ID, so renaming it means
     * changing that constant too.
     */
    private GUID remotePrincipalId;


    ////////////////////////////
    // Properties
    ////////////////////////////

    /** remotePrincipalId GUID */
    @Basic
    @Column(name = "REMOTE_PRINCIPAL_ID", length = 32)
    @Type(type="imsGuidType")
    public GUID getRemotePrincipalId() {
        return this.remotePrincipalId;
    }

    public void setRemotePrincipalId(GUID remotePrincipalId) {
        this.remotePrincipalId = remotePrincipalId;
    }

    /**
     * Passes getNaturalKey() and the id, with null in the last argument, where TokenAttributeValue
     * passes its security domain id.
     */
    @Override
    @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails() {
        DomainObjectDetails detailsObject = new SimpleDomainObjectDetails(
                AMDomainObjectType.AM_REMOTE_PRINCIPAL_ATT_VALUE, getNaturalKey(), this.getId(), null);

        return detailsObject;
    }

    /* Encoded String Constants for Class */
    private static char[] stringToXorChars(String theString) {
        // A one-character string gets an extra XOR with 101 on its only character before
        // xorDecodeToString applies its position keys.
        char[] xoredChars = theString.toCharArray();
        if (xoredChars.length < 2) {
            xoredChars[0] ^= 101;
        }
        return xoredChars;
    }
    private static String xorDecodeToString(char[] xoredChars) {
        for (int i = 0, l = xoredChars.length; i < l; ++i) {
            // Changes the array in place: the character at index i is XORed with a key picked by i
            // % 5 from 87, 25, 17, 113, 101, so index 7 gives 7 % 5 = 2 and uses 17. The result is
            // interned, so equal results share one instance.
            xoredChars[i] ^= (i % 5 == 0 ? 87 : (i % 5 == 1 ? 25 : (i % 5 == 2 ? 17 : (i % 5 == 3 ? 113 : 101))));
        }
        return (new String(xoredChars)).intern();
    }
    /**
     * Computed once, at class initialisation, and returned by getDataObjectType.
     */
    private static final String dataObjectTypeName = xorDecodeToString(stringToXorChars(
            "")); //$NON-NLS-1$
}
