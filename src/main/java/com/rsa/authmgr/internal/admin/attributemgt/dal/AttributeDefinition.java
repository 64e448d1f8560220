package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.Type;
import org.hibernate.annotations.TypeDef;

/**
 * <p>The <code>DataObject</code> that maps to the IMS <code>AttributeDefinition</code>
 */
@Entity
@Table(name = "AM_ATTR_DEFINITIONS")
@org.hibernate.annotations.Entity(selectBeforeUpdate = true)
@TypeDef(name = "imsGuidType", typeClass = IMSGUIDType.class)
public class AttributeDefinition
        extends DataObjectWithGeneratedGuid
        implements DataObject
{
    /** CATEGORY_ID is the property name for category id */
    public static final String CATEGORY_ID = "attrCategory.id";

    /** NAME is the property name for attribute name */
    public static final String NAME = "attrName";

    /** FILTER_IMS_ATT_LOGICAL_ID is the property name for ImsAttrLogicalId */
    public static final String FILTER_IMS_ATT_LOGICAL_ID =
            "imsAttrLogicalId";

    private AttributeCategory attrCategory;
    private String attrType;
    private String attrName;
    private long attrNumber = -1;
    private String defaultValue;
    private GUID imsAttrLogicalId = null;
    private boolean required;
    private boolean multiValued;
    private boolean defaultValueEditable;
    private long rowVersion = -1;

    /** Data object type name, decoded when the class is loaded */
    private final static String dataObjectTypeName =
        xorDecodeToString( stringToXorChars("") );

    /**
     * Construction null object.
     */
    public AttributeDefinition()
    {
        /* no construction details now */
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
     * Returns the attrCategory property
     *
     * @hibernate.many-to-one column="ATTR_CATEGORY_ID" unique="false" update="false"
     * insert="false" insert-null="true"
     *
     * @return the attrCategory property
     */
    @ManyToOne
    @JoinColumn( name = "ATTR_CATEGORY_ID", nullable = true, updatable = false, insertable = false)
    public AttributeCategory getAttrCategory()
    {
        return attrCategory;
    }

    /**
     * Sets the attrCategory property
     *
     * @param _attrCategory the attrCategory property
     */
    public void setAttrCategory(AttributeCategory _attrCategory)
    {
        this.attrCategory = _attrCategory;
    }

    /**
     * Returns the attrType property
     *
     * @hibernate.property length="32" not-null="true"
     * @return attrType
     */
    @Basic
    @Column(name = "ATTR_TYPE", nullable = false, length = 32)
    public String getAttrType()
    {
        return attrType;
    }

    /**
     * Set the attrType
     *
     * @param _attrType the attrType property
     */
    public void setAttrType(String _attrType)
    {
        this.attrType = _attrType;
    }

    /**
     * Returns the name of the attribute
     *
     * @hibernate.property length="50" not-null="true"
     * @return the attrName
     */
    @Basic
    @Column(name = "ATTR_NAME", nullable = false, length = 50)
    public String getAttrName()
    {
        return attrName;
    }

    /**
     * Set the name of the attribute
     *
     * @param _attrName the attrName
     */
    public void setAttrName(String _attrName)
    {
        this.attrName = _attrName;
    }

    /**
     * Returns the attrNumber property
     *
     * @hibernate.property length="19"
     * @return Returns the attrNumber.
     */
    @Basic
    @Column(name = "ATTR_NUMBER", length = 19)
    public long getAttrNumber()
    {
        return attrNumber;
    }

    /**
     * Set the attrNumber property
     *
     * @param _attrNumber the attrNumber property
     */
    public void setAttrNumber(long _attrNumber)
    {
        this.attrNumber = _attrNumber;
    }

    /**
     * Get the default value for the attribute
     *
     * @hibernate.property length="1000" not-null="false"
     * @return defaultValue
     */
    @Basic
    @Column(name = "ATTR_DEFAULT", length = 1000)
    public String getDefaultValue()
    {
        return defaultValue;
    }

    /**
     * Set the default value
     *
     * @param _defaultValue the default value
     */
    public void setDefaultValue(String _defaultValue)
    {
        this.defaultValue = _defaultValue;
    }

    /**
     * Get the logicalId of IMS protocol attribute.
     *
     * @hibernate.property length="32"
     * @hibernate.type type= "imsGuidType"
     * @return the imsAttrLogicalId
     */
    @Basic
    @Column(name = "", length = 32)
    @Type(type = "imsGuidType")
    public GUID getImsAttrLogicalId()
    {
        return imsAttrLogicalId;
    }

    /**
     * Set the logicalId of IMS protocol attribute.
     *
     * @param _logicalId the logicalId to set
     */
    public void setImsAttrLogicalId(GUID _logicalId)
    {
        this.imsAttrLogicalId = _logicalId;
    }

    /**
     * Flag if an attribute value must be set
     *
     * @hibernate.property length="1"
     * @return Returns the required
     */
    @Basic
    @Column(name = "IS_REQUIRED_IND", length = 1)
    public boolean isRequired()
    {
        return required;
    }

    /**
     * Set the required property
     *
     * @param _required values whether an attribute must be set or not
     */
    public void setRequired(boolean _required)
    {
        this.required = _required;
    }

    /**
     * Return if the default value can be edited
     *
     * @hibernate.property length="1"
     * @return default value editable indication
     */
    @Basic
    @Column(name = "IS_DEFAULTEDITABLE_IND", length = 1)
    public boolean isDefaultValueEditable()
    {
        return defaultValueEditable;
    }

    /**
     * Set the default value editable property
     *
     * @param _defaultValueEditable whether the default value can be edited
     */
    public void setDefaultValueEditable(boolean _defaultValueEditable)
    {
        this.defaultValueEditable = _defaultValueEditable;
    }

    /**
     * Returns the multi valued flag.
     *
     * @hibernate.property length="1"
     * @return multi valued indication
     */
    @Basic
    @Column(name = "IS_MULTIVALUED_IND", length = 1)
    public boolean isMultiValued()
    {
        return multiValued;
    }

    /**
     * Set the multi valued property
     *
     * @param _multiValued whether the attribute holds multiple values
     */
    public void setMultiValued(boolean _multiValued)
    {
        this.multiValued = _multiValued;
    }
    /**
     * The getter of the rowVersion
     *
     * @hibernate.property length="7"
     * @return the rowVersion
     */
    @Version
    @Column(length = 7)
    public long getRowVersion()
    {
        return rowVersion;
    }

    /**
     * The setter of the rowVersion
     *
     * @param _rowVersion the rowVersion to set
     */
    public void setRowVersion(long _rowVersion)
    {
        this.rowVersion = _rowVersion;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.rsa.authmgr.internal.admin.common.dal.DataObject#getSimpleDomainObjectDetails()
     */
    @Override @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails()
    {
        return new SimpleDomainObjectDetails(AMDomainObjectType.AM_ATTR_DEFINITIONS, getAttrName(), getId(),
                getSecurityDomainId());
    }


    @Override
    public boolean equals(Object _another)
    {
        boolean fallback = AttributeValue.valueKeyFallback;
        if(!fallback && null == _another)
        {
            return false;
        }

        AttributeDefinition another = (AttributeDefinition) _another;
        boolean result = id.getTypedGuid().equals(another.id.getTypedGuid());
        // With the fallback flag set only the ids are compared
        if(fallback || result)
        {
            return result;
        }
        // Otherwise equal name and category also count as equal
        return attrName.equals(another.getAttrName())
                && attrCategory.getId().equals(another.getAttrCategory().getId());
    }

    /** Shared flag, not read in this class */
    static public int definitionKeyFallback = 0;

    /** Converts the encoded string to chars; a single char is first XORed with the last key value. */
    private static char[] stringToXorChars(String _value)
    {
        char[] keyChars = _value.toCharArray();

        if(keyChars.length < 2)
        {
            keyChars[0] ^= 21;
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
                    mask = 96;
                    break ;
                }
                case 1 :
                {
                    mask = 115;
                    break ;
                }
                case 2 :
                {
                    mask = 8;
                    break ;
                }
                case 3 :
                {
                    mask = 52;
                    break ;
                }
                default:
                {
                    mask = 21;
                    break;
                }
            }
            _maskChars[i] ^= mask;
        }

        return new String(_maskChars).intern();
    }
}
