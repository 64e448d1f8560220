package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.TypeDef;

/**
 * The <code>PrincipalAttributeValue</code> records the Principal's attribute value. 
 * 
 * <p>
 * The <code>DataObject</code> that maps to the IMS <code>PrincipalAttributeValue</code>
 */
@Entity
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@Table(name = "AM_PRINCIPAL_ATTR_VALUES")
@TypeDef(name = "imsGuidType", typeClass = IMSGUIDType.class)
public class PrincipalAttributeValue
        extends AttributeValue 
{
    /**
     * Returns the AMPrincipal property
     * 
     * @hibernate.many-to-one column="PRINCIPAL_ID" unique="false" update="false"
     * insert="false" insert-null="true"
     * 
     * @return AMPrincipal
     */
    @ManyToOne
    @JoinColumn( name = "PRINCIPAL_ID", insertable = false, updatable = false)
    public AMPrincipal getAMPrincipal()
    {
        return aMPrincipal;
    }

    private AMPrincipal aMPrincipal = null;

    /**
     * Set the AMPrincipal
     * 
     * @param principal the AMPrincipal property
     */
    public void setAMPrincipal(AMPrincipal principal) 
    {
        this.aMPrincipal = principal;
    }
    
}
