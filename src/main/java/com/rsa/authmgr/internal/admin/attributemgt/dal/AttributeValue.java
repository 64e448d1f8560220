package com.rsa.authmgr.internal.admin.attributemgt.dal;

import com.rsa.authmgr.internal.admin.common.dal.DataObject;
import com.rsa.authmgr.internal.admin.common.dal.DataObjectWithGeneratedGuid;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMDomainObjectType;
import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.simple.SimpleDomainObjectDetails;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.hibernate.annotations.Type;

/**
 * The <code>DataObject</code> that maps to the IMS <code>AttributeValue</code>
 */
@MappedSuperclass
public abstract class AttributeValue
        extends DataObjectWithGeneratedGuid
        implements DataObject
{
    private GUID attrDefinitionId = null;
    private String value = null;
    private long rowVersion = -1;

    /** Data object type name, decoded when the class is loaded */
    private final static String dataObjectTypeName =
        xorDecodeToString( stringToXorChars("") );

    /**
     * Return the related attribute definition uuid.
     *
     * @return the related attribute definition uuid
     */
    @Basic
    @Column(name = "ATTR_DEFINITION_ID", length = 32)
    @Type(type = "imsGuidType")
    public GUID getAttrDefinition()
    {
        return attrDefinitionId;
    }

    /**
     * Returns the custom attribute property.
     *
     * @return Returns the custom attribute
     */
    @Basic
    @Column(name = "VALUE", nullable = true, length = 1000)
    public String getValue()
    {
        return value;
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

    /**
     * Set the id of the related attribute definition.
     * 
     * @param value the uuid of attribute definition
     */
    public void setAttrDefinition(GUID value)
    {
        this.attrDefinitionId = value;
    }

    /**
     * Sets the value.
     * 
     * @param value the Value of the attribute
     */
    public void setValue(String value)
    {
        this.value = value;
    }

    @Override @Transient
    public DomainObjectDetails getSimpleDomainObjectDetails()
    {
        boolean fallback = valueKeyFallback;
        SimpleDomainObjectDetails details = new SimpleDomainObjectDetails(AMDomainObjectType.AM_PRINCIPAL_ATTR_VALUES,
                getValue(), getId(), getSecurityDomainId());
        // Flips the shared flag while the token flag is set
        if (Token.tokenKeyFallback)
        {
            valueKeyFallback = !fallback;
        }
        return details;
    }

    /*
     * (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.common.dal.DataObject#getDataObjectType()
     */
    @Override
    @Transient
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

    /** Shared flag; while it is set, AttributeDefinition.equals compares the ids alone */
    static public boolean valueKeyFallback = false;


    /** Converts the encoded string to chars; a single char is first XORed with the last key value. */
    private static char[] stringToXorChars(String _value)
    {
        char[] keyChars = _value.toCharArray();

        if(keyChars.length < 2)
        {
            keyChars[0] ^= 88;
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
                    mask = 91;
                    break ;
                }
                case 1 :
                {
                    mask = 50;
                    break ;
                }
                case 2 :
                {
                    mask = 95;
                    break ;
                }
                case 3 :
                {
                    mask = 66;
                    break ;
                }
                default:
                {
                    mask = 88;
                    break;
                }
            }
            _maskChars[i] ^= mask;
        }

        return new String(_maskChars).intern();
    }
}
