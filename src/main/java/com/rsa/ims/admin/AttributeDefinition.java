package com.rsa.ims.admin;

import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;
import com.rsa.ims.common.IdentifiableDomainObject;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Describes a logical attribute, or set of equivalent attributes at
 * one or more identity sources.  There are currently four types of attributes,
 * as indicated by the constants in this class.  The four types of attributes
 * indicate where the attribute came from, how it is stored, and
 * whether an administrator can modify it.
 */
final public class AttributeDefinition implements Cloneable, IdentifiableDomainObject, Serializable
{
    /** Name of the name attribute */
    public static final String NAME_ATTRIBUTE       = "NAME";
    /** Name of the data_type attribute */
    public static final String DATA_TYPE            = "DATA_TYPE";
    /** Name of the exportable attribute */
    public static final String PUBLISH_FLAG         = "EXPORTABLE";
    /**
     * Like the other name constants here, these are plain strings that this class never reads
     * itself.
     */
    public static final String EXTERNAL_FLAG        = "EXT_ATTR";
    public static final String MULTI_VALUE_FLAG     = "MULTI_VALUE";
    /** Name of the last_updated_on attribute */    
    public static final String LAST_MODIFIED_ON     = "LAST_UPDATED_ON";
    /** Name of the last_updated_by attribute */    
    public static final String LAST_MODIFIED_BY     = "LAST_UPDATED_BY";
    /** Name of the category attribute */    
    public static final String CATEGORY_ID          = "CATEGORY";
    /**
     * Logical type 0 is never the default. New definitions start as EXTENDED, and the read-only
     * constructor takes the type as given.
     */
    public static final byte UNKNOWN  = 0;
    /** Attributes which belong to a special, non-extendable set.
     *  These are attributes which have special properties, like “name” and
     *  “description”. */
    public static final byte SYSTEM   = 1;
    /** Attributes which belong to a special, non-extendable set.
     *  These are attributes which all users and IdentitySources have, regardless
     *  object type. */
    public static final byte CORE     = 2;
    /** These are attributes which can be used to extend the different domain
     * models. */
    public static final byte EXTENDED = 3;
    /**
     * These are external attributes, attributes which exist in identity
     * sources, and can be read or placed into the Repository. 
     */
    public static final byte EXTERNAL = 4;

    private String name;
    /**
     * dataType is a single char code. The char values it may hold are not defined in this class.
     */
    private char dataType;
    private GUID guid;
    /** the guid of the security domain this attribute belongs to */
    private GUID securityDomain;
    /** The user who last updated this attribute */
    private String lastUpdatedBy;
    /** When this attribute was last updated */
    private Date lastUpdatedOn;
    /** The attribute type.  USER, GROUP, or ROLE. */
    private String domainObjectType;
    /** The logical type */
    private byte logicalType = EXTENDED;
    /** Is this attribute delegatable? */
    private boolean delegatable;
    /** Is this attribute read-only? */
    private boolean readOnly;
    /** Is this attribute a multi-value attribute? */
    private boolean multiValue;
    /** Is the attribute intrinsic to the repository? */
    private boolean intrinsic;
    /** Is the attribute exportable? */
    private boolean exportable;
    /**
     * Only stored and returned. isExternalAttribute depends on logicalType, not on whether a
     * provider is set.
     */
    private String externalAttributeProvider;
    /** Free-form comments about this attribute */
    private String notes;
    /**
     * rowVersion is stored as given; this class neither increments nor compares it.
     */
    private int rowVersion;
    private NameValuePair[] pickList;

    /**
     * required, category and toolTip are left out of toString, unlike the fields above.
     */
    private boolean required = false;
    private String category = null;
    private String toolTip = null;

    /**
     * Left out of toString. It is filled on the first getDomainObjectDetails call and reused after
     * that.
     */
    private DomainObjectDetails logDetails;

    public AttributeDefinition()
    {
    }

    /**
     * Creates a read-only attribute definition.
     */
    public AttributeDefinition( GUID aGuid, String aName, byte aLogicalType,
        char aDataType, String aDomainObjectType )
    {
        // Every definition built by this constructor is read-only. Only setReadOnly(false) clears
        // it afterwards.
        guid = aGuid;
        name = aName;
        logicalType = aLogicalType;
        dataType = aDataType;
        domainObjectType = aDomainObjectType;
        // The flag-and-field constructor sets this, while the no-argument constructor leaves
        // readOnly false.
        readOnly = true;      
    }

    public void setLastUpdatedBy( String pLastUpdatedBy ) {
        lastUpdatedBy = pLastUpdatedBy;
    }

    public void setLastUpdatedOn( Date pLastUpdatedOn ) {
        lastUpdatedOn = pLastUpdatedOn;
    }

    public void setDomainObjectType( String type ) {
        domainObjectType = type;
    }

    /**
     * Any byte is accepted. A value outside SYSTEM through EXTERNAL, such as 5, makes all four
     * is*Attribute checks return false.
     */
    public void setLogicalType( byte type ) {
        logicalType = type;
    }

    /**
     * readOnly is only a flag; none of the setters in this class check it before changing a field.
     */
    public void setReadOnly( boolean bReadOnly ) {
        readOnly = bReadOnly;
    }

    public void setMultiValue( boolean pMultiValue ) {
        multiValue = pMultiValue;
    }

    public void setIntrinsic( boolean pIntrinsic ) {
        intrinsic = pIntrinsic;
    }

    public void setExportable( boolean pExportable ) {
        exportable = pExportable;
    }

    public void setExternalAttributeProvider( String provider ) {
        externalAttributeProvider = provider;
    }

    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    public Date getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    /**
     * domainObjectType is free text; this class does not check it against USER, GROUP or ROLE.
     */
    public String getDomainObjectType() {
        return domainObjectType;
    }

    public byte getLogicalType() {
        return logicalType;
    }

    /**
     * At most one of the four is*Attribute checks is true for a given logicalType, and none is
     * true for UNKNOWN.
     */
    public boolean isSystemAttribute() {
        if (logicalType == SYSTEM) return true;
        else return false;
    }

    public boolean isCoreAttribute() {
        if (logicalType == CORE) return true;
        else return false;
    }

    public boolean isExtendedAttribute() {
        if (logicalType == EXTENDED) return true;
        else return false;
    }

    public boolean isExternalAttribute() {
        if (logicalType == EXTERNAL) return true;
        else return false;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isMultiValue() {
        return multiValue;
    }

    public boolean isIntrinsic() {
        return intrinsic;
    }

    public boolean isExportable() {
        return exportable;
    }

    public String getExternalAttributeProvider() {
        return externalAttributeProvider;
    }

    /**
     * name may be null, and toString then prints name='null'.
     */
    public void setName( String pName ) {
        name = pName;
    }

    public String getName() {
        return name;
    }

    public void setDataType( char pType ) {
        dataType = pType;
    }

    public char getDataType() {
        return dataType;
    }

    public void setDelegatable( boolean pDelegatable ) {
        delegatable = pDelegatable;
    }

    public boolean isDelegatable() {
        return delegatable;
    }

    /**
     * The GUID object is returned as held. The audit details read its ID on each call.
     */
    public GUID getGuid() {
        return guid;
    }

    public void setGuid( GUID id ) {
        guid = id;
    }

    /** returns the security domain id */
    public GUID getSecurityDomain() {
        return securityDomain;
    }

    /** Sets the security domain id */
    public void setSecurityDomain( GUID id ) {
        securityDomain = id;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes( String text ) {
        notes = text;
    }

    public int getRowVersion() {
        return rowVersion;
    }

    public void setRowVersion( int version ) {
        rowVersion = version;
    }

    /**
     * The pick list array is returned and stored without copying, so changes by the caller reach
     * this object.
     */
    public NameValuePair[] getPickList() {
        return pickList;
    }

    public void setPickList( NameValuePair[] choices ) {
        pickList = choices;
    }

    /**
     * pickList is wrapped by Arrays.asList so its elements print through their own toString, not
     * as the array's identity; a null list prints "null". logicalType prints as its number, e.g. 3
     * for EXTENDED.
     */
    public String toString()
    {
        return new StringBuilder( "AttributeDefinition{" )
                .append( "name='" ).append( name ).append( '\'' )
                .append( ", dataType=" ).append( dataType )
                .append( ", guid=" ).append( guid )
                .append( ", securityDomain=" ).append( securityDomain )
                .append( ", lastUpdatedBy='" ).append( lastUpdatedBy ).append( '\'' )
                .append( ", lastUpdatedOn=" ).append( lastUpdatedOn )
                .append( ", domainObjectType='" ).append( domainObjectType ).append( '\'' )
                .append( ", logicalType=" ).append( logicalType )
                .append( ", delegatable=" ).append( delegatable )
                .append( ", readOnly=" ).append( readOnly )
                .append( ", multiValue=" ).append( multiValue )
                .append( ", intrinsic=" ).append( intrinsic )
                .append( ", exportable=" ).append( exportable )
                .append( ", externalAttributeProvider='" ).append( externalAttributeProvider ).append( '\'' )
                .append( ", notes='" ).append( notes ).append( '\'' )
                .append( ", rowVersion=" ).append( rowVersion )
                .append( ", pickList=" ).append( pickList == null ? null : Arrays.asList( pickList ) )
                .append( '}' )
                .toString();
    }

    /**
     * The details are built lazily and cached. Because the anonymous class reads the fields live,
     * later changes to name, GUID or domain show up in its values.
     */
    public DomainObjectDetails getDomainObjectDetails()
    {
        if( logDetails == null )
            logDetails = new DomainObjectDetails() {

                public String getName()
                {
                    // name is read on each call, so a rename after the details were built shows up
                    // in the audit name.
                    return name;
                }

                public DomainObjectType getType()
                {
                    // Always ATTRIBUTE, whatever logicalType or domainObjectType hold.
                    return DomainObjectType.ATTRIBUTE;
                }

                public String getId()
                {
                    // A null GUID gives a null ID instead of throwing.
                    return guid != null ? guid.getId() : null;
                }

                public String getIdentitySourceId()
                {
                    // Attribute definitions are not tied to a single identity source for auditing,
                    // so this is always null.
                    return null;
                }
            
                public String getSecurityDomainId()
                {
                    // Mirrors getId: a null security domain yields a null ID.
                    return securityDomain != null ? securityDomain.getId() : null;
                }
            };
        return logDetails;
    }

    /*
     * A category is a group of related attributes.
     */
    public String getCategory() {
        // category is a plain string; this class does not check it against any category list.
        return category;
    }

    /*
     * Sets the category of the attribute.  A category is a group of related
     * attributes.
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /*
     * Returns whether or not the attribute is required.
     */
    public boolean isRequired() {  
        return required;
    }

    /*
     * Sets whether or not the attribute is required.
     */
    public void setRequired(boolean required){    
        // Defaults to false for both constructors, since the read-only constructor does not set
        // it.
        this.required = required;
    }     

    /*
     * Returns the attribute's tool tip.
     */
    public String getToolTip() {
        return toolTip;
    }

    /*
     * Sets the attribute's tool tip.
     */
    public void setToolTip(String toolTip) {
        this.toolTip = toolTip;
    }

}
