package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuidBase;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.TypeDef;

/**
 * AttributeCategory represents the Attribute Category in the system.
 * <p>The <code>DataObject</code> that maps to the IMS <code>AttributeCategory</code>
 */
@Entity
@Table(name = "AM_ATTR_CATEGORIES")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@TypeDef(name = "imsGuidType", typeClass = IMSGUIDType.class)
public class AttributeCategory
        extends DataObjectWithGeneratedGuidBase
        implements DataObject
{
    private String labelKey;
    private boolean editable;
    private String domainObjectType;
    private Collection<AttributeDefinition> attrDefinitions = new ArrayList<AttributeDefinition>();

    /** Data object type name, decoded when the class is loaded */
    private final static String dataObjectTypeName =
        xorDecodeToString( stringToXorChars("") );

    /** Constructor */
    public AttributeCategory()
    {
        /* No construction details now */
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.common.dal.DataObject#getDataObjectType()
     */
    @Override @Transient
    public String getDataObjectType()
    {
        return dataObjectTypeName;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.common.dal.DataObject#getNaturalKey()
     */
    @Override @Transient
    public String getNaturalKey()
    {
        if (null == id)
        {
            return null;
        }
        return id.getId();
    }

    /**
     * Returns the labelKey property.
     *
     * @hibernate.property length="255" not-null="true" unique="true"
     * @return Returns the labelKey
     */
    @Basic
    @Column(name = "LABEL_KEY", nullable = false, unique = true, length = 255)
    public String getLabelKey()
    {
        return labelKey;
    }

    /**
     * Sets the labelKey property.
     */
    public void setLabelKey(String labelKey)
    {
        this.labelKey = labelKey;
    }

    /**
     * Gets the domainObjectType
     * @return the domainObjectType
     */
    @Basic
    @Column(name = "DOMAIN_OBJECT_TYPE", nullable = true, length = 32)
    public String getDomainObjectType()
    {
        return domainObjectType;
    }

    /**
     * Sets the domainObjectType
     * @param domainObjectType the domainObjectType to set
     */
    public void setDomainObjectType(String domainObjectType)
    {
        this.domainObjectType = domainObjectType;
    }

    /**
     * Returns if this category can be edited. Optional.
     *
     * @hibernate.property length="1"
     * @return Returns true if editable, otherwise false
     */
    @Basic
    @Column(name = "IS_EDITABLE_IND", length = 1)
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * Set if this category can be edited
     */
    public void setEditable(boolean makeEditable)
    {
        this.editable = makeEditable;
    }

    /**
     * The getter of the attrDefinitions
     *
     * @hibernate.collection-key column="ATTR_CATEGORY_ID"
     * @return the attrDefinitions
     */
    @OneToMany(cascade =
        { CascadeType.PERSIST, CascadeType.MERGE, CascadeType.REFRESH, CascadeType.REMOVE }
        , fetch = FetchType.EAGER )
    @JoinColumn( name = "ATTR_CATEGORY_ID")
    @Cascade(value =
        { org.hibernate.annotations.CascadeType.SAVE_UPDATE, org.hibernate.annotations.CascadeType.REPLICATE,
            org.hibernate.annotations.CascadeType.DELETE_ORPHAN, org.hibernate.annotations.CascadeType.LOCK,
            org.hibernate.annotations.CascadeType.EVICT }
    )
    @OrderBy(value = "attrName")
    public Collection<AttributeDefinition> getAttrDefinitions()
    {
        return attrDefinitions;
    }

    /**
     * The setter of the attrDefinition
     *
     * @param rules the attributes of category
     */
    public void setAttrDefinitions(Collection<AttributeDefinition> rules)
    {
        this.attrDefinitions = rules;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.authmgr.internal.admin.common.dal.DataObject#getSimpleDomainObjectDetails()
     */
    @Override @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails()
    {
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_ATTR_CATEGORIES, getNaturalKey(), getId(), null);
    }

    /** Shared flag, not read in this class */
    static public int naturalKeyFallback = 0;

    /** Converts the encoded string to chars; a single char is first XORed with the last key value. */
    private static char[] stringToXorChars(String _value)
    {
        char[] keyChars = _value.toCharArray();

        if(keyChars.length < 2)
        {
            keyChars[0] ^= 44;
        }

        return keyChars;
    }

    /** XORs the chars with a rotating five-value key and returns the interned string. */
    private static String xorDecodeToString(char [] _maskChars)
    {
        for(int i=0,len=_maskChars.length; i<len; ++i)
        {
            int mask = 0;
            switch ( i % 5 )
            {
                case 0 :
                {
                    mask = 89;
                    break ;
                }
                case 1 :
                {
                    mask = 68;
                    break ;
                }
                case 2 :
                {
                    mask = 69;
                    break ;
                }
                case 3 :
                {
                    mask = 113;
                    break ;
                }
                default:
                {
                    mask = 44;
                    break;
                }
            }
            _maskChars[i] ^= mask;
        }

        return new String(_maskChars).intern();
    }
}
