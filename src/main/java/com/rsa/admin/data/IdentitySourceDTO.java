package com.rsa.admin.data;

import com.rsa.common.dto.CommonDTO;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * This bean represents an identity source that can be integrated with the
 * authentication manager system.
 */
@SuppressWarnings("deprecation")
public class IdentitySourceDTO implements Serializable, CommonDTO
{
    //~ Constants ---------------------------------------------------------------

    /** Used for serialization. */
    private static final long serialVersionUID = 7988821888387436229L;

    //~ Instance Fields ---------------------------------------------------------

    /** Identity Source's globally unique identifier. */
    private String guid = null;

    /** Identity Source's name. */
    private String name = null;

    /** The source type. */
    private int srcType = -1;

    /** Identity source's description. */
    private String description = null;

    /** An internal identity source. */
    private boolean internal = true;

    /** Records last modified date and time. */
    private Date lastModifiedOn;

    /** Records the last realm administrator to modify this identity source. */
    private String lastModifiedBy;

    /** Security domain GUID. */
    private String securityDomainGuid = null;

    /** Security Domain Name. */
    private String securityDomainName = null;
    private String domainName = null;
    private String alias = null;
    private boolean skipValidation = false;

    /** Identity Source's principal base distinguished name. */
    private String principalBaseDN = null;

    /** Identity Source's principal filter. */
    private String principalFilter = null;

    /** Identity Source's principal search scope. */
    private int principalSearchScope = 0;

    /** Identity Source's principal first name map. */
    private String principalMapFirstName = null;

    /** Identity Source's principal middle name map. */
    private String principalMapMiddleName = null;

    /** Identity Source's principal last name map. */
    private String principalMapLastName = null;

    /** Identity Source's principal login id map. */
    private String principalMapLoginId = null;

    /** Identity Source's principal relative distinguished name (RDN) map. */
    private String principalMapRDN = null;

    /** Identity Source's principal Email address map. */
    private String principalMapEmail = null;

    /** Identity Source's principal certificate DN map. */
    private String principalMapCertDN = null;

    /** Identity Source's principal password map. */
    private String principalMapPassword = null;

    /** Identity Source's user class. */
    private String principalObjectClass = null;

    /** Identity Source's required attribute name (for principals). */
    private String principalRequiredAttribute = null;

    /** Identity Source's required attribute value (for principals). */
    private String principalRequiredAttributeValue = null;

    /** Identity Source's fixed attribute name (for principals). */
    private String principalFixedAttribute = null;

    /** Identity Source's fixed attribute value (for principals). */
    private String principalFixedAttributeValue = null;

    /** The principal external user unique ID mapping. */
    private String principalMapExuid = null;

    /** Disable the concept of password.*/
    private boolean principalPasswordDisabled = false;

    /**
     * Enable LDAP user move detection. This attribute is deprecated.
     */
    @Deprecated
    private boolean ldapUserMoveEnabled = true;


    /** Identity Source's group base distinguished name (DN). */
    private String groupBaseDN = null;

    /** Identity Source's group filter. */
    private String groupFilter = null;

    /** Identity Source's group search scope. */
    private int groupSearchScope = 0;

    /** Identity Source's group name map. */
    private String groupMapName = null;

    /** Identity Source's group relative distinguished name (RDN) map. */
    private String groupMapRDN = null;

    /** The group member map. */
    private String groupMapMember = null;

    /** Identity Source's group classes. */
    private String groupObjectClass = null;

    /** Identity Source's required attribute name (for groups). */
    private String groupRequiredAttribute = null;

    /** Identity Source's required attribute value (for groups). */
    private String groupRequiredAttributeValue = null;

    /** Identity Source's fixed attribute name (for groups). */
    private String groupFixedAttribute = null;

    /** Identity Source's fixed attribute value (for groups). */
    private String groupFixedAttributeValue = null;

    /** Indicates whether the groupMemberOf attribute is enabled or not. */
    private boolean groupMemberOfEnabled = false;

    /** The groupMemberOf attribute name. */
    private String groupMapMemberOf = null;

    /** The runtime source guid indicates the source that this source represents. */
    private String runtimeSource = null;

    /** Identity source is runtime only or not. */
    private boolean runtimeOnly = false;

    /**
     * This defines the maximum number of responses that will be returned from a
     * search against the LDAP directory.
     */
    private int searchLimit = 0;

    /**
     * This attribute controls whether or not to perform any schema validation
     * before entries are written to the directory.
     */
    private boolean checkSchema = true;

    /**
     * Native enablement setting for Active Directory.
     */
    private boolean nativeEnable = false;

    /**
     * Default value of the ADS group type.
     */
    private String defaultADGroupType = null;

    /**
     * User pool name. This attribute is deprecated.
     */
    @Deprecated
    private String userPoolName = null;

    /**
     * Group pool name. This attribute is deprecated.
     */
    @Deprecated
    private String groupPoolName = null;

    /**
     * Bind pool name. This attribute is deprecated.
     */
    @Deprecated
    private String bindPoolName = null;

    /**To enable/disable Read only for Identity Source.*/
    private boolean isReadOnly = true;

    /**
     * iSource slot name.
     */
    private String slotName = null;

    /**
     * Set through setConnectionInfoIncluded and never derived from connectionInfos, so this flag
     * can say true while the array is null, or false while it is filled. toString prints this flag
     * and not the array.
     */
    private boolean isConnectionInfoIncluded = false;

    /** LDAP Connection information. */
    private ConnectionInfoDTO[] connectionInfos = null;

    /**
     * Any warning encountered while processing operations on iSource.
     */
    private String[] warnings;

    /**
     * Null unless setDBConnectionInfo is called. No method here ties it to srcType, so a DTO of
     * any type may carry it, or an SQL type may lack it.
     */
    private DBConnectionInfoDTO dbConnectionInfo = null;

    //~ Methods -----------------------------------------------------------------

    @Override
    public String getGuid()
    {
        // Part of the CommonDTO contract. It returns the stored reference and is null until
        // setGuid is called.
        return this.guid;
    }

    /**
     * No format or null check is made here. The value is kept as given and also shown by toString.
     */
    @Override
    public void setGuid(final String argGuid)
    {
        // It replaces any earlier guid. No other field, securityDomainGuid or runtimeSource
        // included, is changed with it.
        this.guid = argGuid;
    }

    /**
     * Return the name of the identity source
     *
     * @return the name of the identity source as a <c>String</c>
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Set the name of the identity source
     *
     * @param argName
     *            The new name of the identity source as a <c>String</c>
     */
    public void setName(final String argName)
    {
        this.name = argName;
    }

    /**
     * Return the source type
     *
     * @return the source type
     */
    public int getSrcType()
    {
        // It starts at -1, which is not in IdentitySourceTypes' valid set, so a DTO whose type was
        // never set fails IdentitySourceTypes.isValid.
        return this.srcType;
    }

    /**
     * Set the source type
     *
     * @param argSrcType
     * The new <c>int</c>
     */
    public void setSrcType(final int argSrcType)
    {
        // Any int is accepted. Several type constants share the value 1, so the type name cannot
        // be recovered from this number alone.
        this.srcType = argSrcType;
    }

    /**
     * Return the description of the identity source
     *
     * @return the description of the identity source as a <c>String</c>
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Set the description of the identity source
     *
     * @param argDescription
     *            The new description of the identity source as a <c>String</c>
     */
    public void setDescription(final String argDescription)
    {
        this.description = argDescription;
    }

    /**
     * Part of CommonDTO. The Date object itself is returned, not a copy, so changing it changes
     * this DTO too.
     */
    @Override
    public Date getLastModifiedOn()
    {
        return this.lastModifiedOn;
    }

    /**
     * The caller's Date reference is kept as it is, so later changes to that Date show up here.
     */
    @Override
    public void setLastModifiedOn(final Date argLastModifiedOn)
    {
        // This is not set automatically by any setter in this class.
        this.lastModifiedOn = argLastModifiedOn;
    }

    @Override
    public String getLastModifiedBy()
    {
        // Like lastModifiedOn, this starts null and is filled only by an explicit call.
        return this.lastModifiedBy;
    }

    @Override
    public void setLastModifiedBy(final String argLastModifiedBy)
    {
        // Stored as given. Nothing here checks it against a known administrator.
        this.lastModifiedBy = argLastModifiedBy;
    }

    /**
     * Return the security domain guid this iSource belongs to.
     *
     * @return the security domain guid
     */
    public String getSecurityDomainGuid()
    {
        return this.securityDomainGuid;
    }

    /**
     * Set the security domain guid this iSource belongs to.
     *
     * @param argGuid - new security domain guid
     */
    public void setSecurityDomainGuid(final String argGuid)
    {
        this.securityDomainGuid = argGuid;
    }

    /**
     * Return the security domain name this iSource belongs to.
     *
     * @return the security domain name
     */
    public String getSecurityDomainName()
    {
        return this.securityDomainName;
    }

    /**
     * Set the security domain name this iSource belongs to.
     *
     * @param argName - new security domain name
     */
    public void setSecurityDomainName(final String argName)
    {
        this.securityDomainName = argName;
    }

    /**
     * @return the name of the domain the identity source serves
     */
    public String getDomainName()
    {
        return this.domainName;
    }

    /**
     * @param argDomainName - the name of the domain the identity source serves
     */
    public void setDomainName(final String argDomainName)
    {
        this.domainName = argDomainName;
    }

    /**
     * @return the alias of the domain, or null
     */
    public String getAlias()
    {
        return this.alias;
    }

    /**
     * @param argAlias - the alias of the domain
     */
    public void setAlias(final String argAlias)
    {
        this.alias = argAlias;
    }

    /**
     * @return whether the identity source is saved without validating its settings against the directory
     */
    public boolean isSkipValidation()
    {
        return this.skipValidation;
    }

    /**
     * @param argSkipValidation - whether the identity source is saved without validating its settings
     */
    public void setSkipValidation(final boolean argSkipValidation)
    {
        this.skipValidation = argSkipValidation;
    }

    /**
     * Return the principal base distinguished name for the identity source
     *
     * @return the principal base distinguished name for the identity source as a <c>String</c>
     */
    @NullValidator
    public String getPrincipalBaseDN()
    {
        // The NullValidator annotation on this getter flags a null principal base DN to whatever
        // validation framework reads these annotations. The getter itself returns null as it is.
        return this.principalBaseDN;
    }

    /**
     * Set the principal base distinguished name for the identity source
     *
     * @param argPrincipalBaseDN
     *            The new principal base distinguished name for the identity
     *            source as a <c>String</c>
     */
    public void setPrincipalBaseDN(final String argPrincipalBaseDN)
    {
        // The null check sits on the getter, so this setter still takes null and the problem
        // appears only when validation runs.
        this.principalBaseDN = argPrincipalBaseDN;
    }

    /**
     * Return the principal filter for the identity source
     *
     * @return the principal filter for the identity source as a <c>String</c>
     */
    public String getPrincipalFilter()
    {
        return this.principalFilter;
    }

    /**
     * Set the principal filter for the identity source
     *
     * @param argPrincipalFilter
     *            The new principal filter for the identity source as a
     *            <c>String</c>
     */
    public void setPrincipalFilter(final String argPrincipalFilter)
    {
        this.principalFilter = argPrincipalFilter;
    }

    /**
     * Return the principal search scope for the identity source
     *
     * @return the principal search scope for the identity source as an <c>int</c>
     */
    public int getPrincipalSearchScope()
    {
        // It defaults to 0. The meaning of the number belongs to whoever runs the search, and no
        // range check is done here.
        return this.principalSearchScope;
    }

    /**
     * Set the principal search scope for the identity source
     *
     * @param argPrincipalSearchScope
     *            The new principal search scope for the identity source as an
     *            <c>int</c>
     */
    public void setPrincipalSearchScope(final int argPrincipalSearchScope)
    {
        // Any int is stored. Values outside the scopes the directory layer knows are not rejected
        // here.
        this.principalSearchScope = argPrincipalSearchScope;
    }

    /**
     * Return the principal first name mapping from the identity source
     *
     * @return the principal first name mapping from the identity source as a <c>String</c>
     */
    public String getPrincipalMapFirstName()
    {
        return this.principalMapFirstName;
    }

    /**
     * Set the principal first name mapping from the identity source
     *
     * @param argPrincipalMapFirstName
     *            The new principal first name mapping from the identity source as
     *            a <c>String</c>
     */
    public void setPrincipalMapFirstName(final String argPrincipalMapFirstName)
    {
        this.principalMapFirstName = argPrincipalMapFirstName;
    }

    /**
     * Return the principal middle name mapping from the identity source
     *
     * @return the principal middle name mapping from the identity source as a <c>String</c>
     */
    public String getPrincipalMapMiddleName()
    {
        return this.principalMapMiddleName;
    }

    /**
     * Set the principal middle name mapping from the identity source
     *
     * @param argPrincipalMapMiddleName
     *            The new principal middle name mapping from the identity source as
     *            a <c>String</c>
     */
    public void setPrincipalMapMiddleName(final String argPrincipalMapMiddleName)
    {
        this.principalMapMiddleName = argPrincipalMapMiddleName;
    }

    /**
     * Return the principal last name mapping from the identity source
     *
     * @return the principal last name mapping from the identity source as a <c>String</c>
     */
    public String getPrincipalMapLastName()
    {
        return this.principalMapLastName;
    }

    /**
     * Set the principal last name mapping from the identity source
     *
     * @param argPrincipalMapLastName
     *            The new principal last name mapping from the identity source as
     *            a <c>String</c>
     */
    public void setPrincipalMapLastName(final String argPrincipalMapLastName)
    {
        this.principalMapLastName = argPrincipalMapLastName;
    }

    /**
     * Return the principal login id mapping from the identity source
     *
     * @return the principal login id mapping from the identity source as a <c>String</c>
     */
    public String getPrincipalMapLoginId()
    {
        return this.principalMapLoginId;
    }

    /**
     * Set the principal login id mapping from the identity source
     *
     * @param argPrincipalMapLoginId
     *            The new principal login id mapping from the identity source as
     *            a <c>String</c>
     */
    public void setPrincipalMapLoginId(final String argPrincipalMapLoginId)
    {
        this.principalMapLoginId = argPrincipalMapLoginId;
    }

    /**
     * Return the principal RDN mapping from the identity source
     *
     * @return the principal rdn mapping from the identity source as a <c>String</c>
     */
    public String getPrincipalMapRDN()
    {
        return this.principalMapRDN;
    }

    /**
     * Set the principal rdn mapping from the identity source
     *
     * @param argPrincipalMapRDN
     *            The new principal rdn mapping from the identity source as
     *            a <c>String</c>
     */
    public void setPrincipalMapRDN(final String argPrincipalMapRDN)
    {
        this.principalMapRDN = argPrincipalMapRDN;
    }

    /**
     * Return the principal email mapping from the identity source
     *
     * @return the principal email mapping from the identity source as a <c>String</c>
     */
    public String getPrincipalMapEmail()
    {
        return this.principalMapEmail;
    }

    /**
     * Set the principal email mapping from the identity source
     *
     * @param argPrincipalMapEmail
     *            The new principal email mapping from the identity source as
     *            a <c>String</c>
     */
    public void setPrincipalMapEmail(final String argPrincipalMapEmail)
    {
        this.principalMapEmail = argPrincipalMapEmail;
    }

    /**
     * Return the principal cert dn mapping from the identity source
     *
     * @return the Principal cert dn mapping from the identity source as a <c>String</c>
     */
    public String getPrincipalMapCertDN()
    {
        return this.principalMapCertDN;
    }

    /**
     * Set the principal cert dn mapping from the identity source
     *
     * @param argPrincipalMapCertDN
     *            The new principal cert dn mapping from the identity source as
     *            a <c>String</c>
     */
    public void setPrincipalMapCertDN(final String argPrincipalMapCertDN)
    {
        this.principalMapCertDN = argPrincipalMapCertDN;
    }

    /**
     * Return the principal password mapping from the identity source
     *
     * @return the Principal password mapping from the identity source as a <c>String</c>
     */
    public String getPrincipalMapPassword()
    {
        // This holds an attribute mapping, not a password, and toString prints it.
        return this.principalMapPassword;
    }

    /**
     * Set the principal password mapping from the identity source
     *
     * @param argPrincipalMapPassword
     *            The new principal password mapping from the identity source as
     *            a <c>String</c>
     */
    public void setPrincipalMapPassword(final String argPrincipalMapPassword)
    {
        this.principalMapPassword = argPrincipalMapPassword;
    }

    /**
     * Return the group base distinguished name for the identity source
     *
     * @return the group base distinguished name for the identity source as a <c>String</c>
     */
    @NullValidator
    public String getGroupBaseDN()
    {
        // Like principalBaseDN, a null value is reported only when the NullValidator on this
        // getter is used.
        return this.groupBaseDN;
    }

    /**
     * Set the group base distinguished name for the identity source
     *
     * @param argGroupBaseDN
     *            The new group base distinguished name for the identity source
     *            as a <c>String</c>
     */
    public void setGroupBaseDN(final String argGroupBaseDN)
    {
        this.groupBaseDN = argGroupBaseDN;
    }

    /**
     * Return the group filter for the identity source
     *
     * @return the group filter for the identity source as a <c>String</c>
     */
    public String getGroupFilter()
    {
        return this.groupFilter;
    }

    /**
     * Set the group filter for the identity source
     *
     * @param argGroupFilter
     *            The new group filter for the identity source as a <c>String</c>
     */
    public void setGroupFilter(final String argGroupFilter)
    {
        this.groupFilter = argGroupFilter;
    }

    /**
     * Return the group search scope for the identity source
     *
     * @return the group search scope for the identity source as an <c>int</c>
     */
    public int getGroupSearchScope()
    {
        // It defaults to 0, as principalSearchScope does, and is stored without a range check.
        return this.groupSearchScope;
    }

    /**
     * Set the group search scope for the identity source
     *
     * @param argGroupSearchScope
     *            The new group search scope for the identity source as an
     *            <c>int</c>
     */
    public void setGroupSearchScope(final int argGroupSearchScope)
    {
        this.groupSearchScope = argGroupSearchScope;
    }

    /**
     * Return the group name mapping from the identity source
     *
     * @return the group name mapping from the identity source as a <c>String</c>
     */
    public String getGroupMapName()
    {
        return this.groupMapName;
    }

    /**
     * Set the group name mapping from the identity source
     *
     * @param argGroupMapName
     *            The new group name mapping from the identity source as a
     *            <c>String</c>
     */
    public void setGroupMapName(final String argGroupMapName)
    {
        this.groupMapName = argGroupMapName;
    }

    /**
     * Return the group relative distinguished name(RDN) mapping from the
     * identity source
     *
     * @return the group rdn mapping name from the identity source as a <c>String</c>
     */
    public String getGroupMapRDN()
    {
        return this.groupMapRDN;
    }

    /**
     * Return the group membership distinguished name mapping from the
     * identity source
     *
     * @return the group member mapping name from the identity source as a <c>String</c>
     */
    public String getGroupMapMember()
    {
        // This getter is placed before setGroupMapRDN. The grouping is out of order but has no
        // effect.
        return this.groupMapMember;
    }

    /**
     * Set the group relative distinguished name(RDN) mapping from the identity
     * source
     *
     * @param argGroupMapRDN
     *            The new group rdn mapping from the identity source as a
     *            <c>String</c>
     */
    public void setGroupMapRDN(final String argGroupMapRDN)
    {
        this.groupMapRDN = argGroupMapRDN;
    }

    /**
     * Set the group membership distinguished name mapping from the identity
     * source
     *
     * @param argGroupMapMember
     *            The new group member mapping from the identity source as a
     *            <c>String</c>
     */
    @SuppressWarnings("javadoc")
    public void setGroupMapMember(final String argGroupMapMember)
    {
        // Only groupMapMember is set here. groupMapMemberOf and groupMemberOfEnabled are separate
        // fields that must be set on their own.
        this.groupMapMember = argGroupMapMember;
    }

    /**
     * Return the user pool name.
     *
     * @deprecated This attribute is deprecated.
     */
    @Deprecated
    public String getUserPoolName()
    {
        // Deprecated but still serialized and printed by toString, so it must stay for
        // serialization compatibility.
        return this.userPoolName;
    }

    /**
     * Set the user pool name.
     *
     * @deprecated This attribute is deprecated.
     */
    @Deprecated
    public void setUserPoolName(final String argUserPoolName)
    {
        this.userPoolName = argUserPoolName;
    }

    /**
     * Return the group pool name.
     *
     * @deprecated This attribute is deprecated.
     */
    @Deprecated
    public String getGroupPoolName()
    {
        return this.groupPoolName;
    }

    /**
     * Set the group pool name.
     *
     * @deprecated This attribute is deprecated.
     */
    @Deprecated
    public void setGroupPoolName(final String argGroupPoolName)
    {
        this.groupPoolName = argGroupPoolName;
    }

    /**
     * Return the bind pool name.
     *
     * @deprecated This attribute is deprecated.
     */
    @Deprecated
    public String getBindPoolName()
    {
        return this.bindPoolName;
    }

    /**
     * Set the bind pool name.
     *
     * @deprecated This attribute is deprecated.
     */
    @Deprecated
    public void setBindPoolName(final String argBindPoolName)
    {
        this.bindPoolName = argBindPoolName;
    }

    /**
     * Returns true if identity source is internal else false.
     *
     * @return boolean
     */
    public boolean isInternal()
    {
        // It defaults to true, so a DTO built without calling setInternal reports itself as
        // internal.
        return this.internal;
    }

    /**
     * Sets the internal.
     *
     * @param internalSrc
     *            the internal to set
     */
    public void setInternal(final boolean internalSrc)
    {
        this.internal = internalSrc;
    }

     /**
     * Return the principal object class for the identity source.
     *
     * @return the principal object class for the identity source as a <c>String</c>.
     */
    public String getPrincipalObjectClass()
    {
        return this.principalObjectClass;
    }

    /**
     * Set the principal object class for the identity source.
     *
     * @param argPrincipalObjectClass
     *            The new principal object class for the identity source as a
     *            <c>String</c>.
     */
    public void setPrincipalObjectClass(final String argPrincipalObjectClass)
    {
        this.principalObjectClass = argPrincipalObjectClass;
    }

    /**
     * Return the group object class for the identity source.
     *
     * @return the group object class for the identity source as a <c>String</c>.
     */
    public String getGroupObjectClass()
    {
        return this.groupObjectClass;
    }

    /**
     * Set the group object class for the identity source.
     *
     * @param argGroupObjectClass
     *            The new group object class for the identity source as a
     *            <c>String</c>.
     */
    public void setGroupObjectClass(final String argGroupObjectClass)
    {
        this.groupObjectClass = argGroupObjectClass;
    }

    /**
     * Return the principal required attribute name.
     *
     * @return the principal required attribute name as a <c>String</c>.
     */
    public final String getPrincipalRequiredAttribute()
    {
        // This and the other final accessors cannot be overridden, unlike the getters without
        // final. A subclass cannot change this behaviour.
        return this.principalRequiredAttribute;
    }

    /**
     * Set the principal required attribute name.
     *
     * @param argPrincipalRequiredAttribute
     *            The new principal required attribute name as a <c>String</c>.
     */
    public final void setPrincipalRequiredAttribute(
            final String argPrincipalRequiredAttribute)
    {
        this.principalRequiredAttribute = argPrincipalRequiredAttribute;
    }

    /**
     * Return the principal required attribute value.
     *
     * @return the principal required attribute value as a <c>String</c>.
     */
    public final String getPrincipalRequiredAttributeValue()
    {
        // It is paired with principalRequiredAttribute. No check here makes one be set whenever
        // the other is.
        return this.principalRequiredAttributeValue;
    }

    /**
     * Set the principal required attribute value.
     *
     * @param argPrincipalRequiredAttributeValue
     *            The new principal required attribute value as a <c>String</c>.
     */
    public final void setPrincipalRequiredAttributeValue(
            final String argPrincipalRequiredAttributeValue)
    {
        this.principalRequiredAttributeValue =
                argPrincipalRequiredAttributeValue;
    }

    /**
     * Return the principal fixed attribute name.
     *
     * @return the principal fixed attribute name as a <c>String</c>.
     */
    public final String getPrincipalFixedAttribute()
    {
        return this.principalFixedAttribute;
    }

    /**
     * Set the principal fixed attribute name.
     *
     * @param argPrincipalFixedAttribute
     *            The new principal fixed attribute name as a <c>String</c>.
     */
    public final void setPrincipalFixedAttribute(
            final String argPrincipalFixedAttribute)
    {
        this.principalFixedAttribute = argPrincipalFixedAttribute;
    }

    /**
     * Return the principal fixed attribute value.
     *
     * @return the principal fixed attribute value as a <c>String</c>.
     */
    public final String getPrincipalFixedAttributeValue()
    {
        return this.principalFixedAttributeValue;
    }

    /**
     * Set the principal fixed attribute value.
     *
     * @param argPrincipalFixedAttributeValue
     *            The new principal fixed attribute value as a <c>String</c>.
     */
    public final void setPrincipalFixedAttributeValue(
            final String argPrincipalFixedAttributeValue)
    {
        this.principalFixedAttributeValue = argPrincipalFixedAttributeValue;
    }

    /**
     * Return the principal external user unique ID mapping.
     * This could be null depending on the configuration.
     *
     * @return the principal external user unique ID mapping
     */
    public String getPrincipalMapExuid()
    {
        // It may be null when the configuration defines no mapping, so callers must handle null.
        return this.principalMapExuid;
    }

    /**
     * Set the principal external user unique ID mapping.
     *
     * @param principalMapExuid the mapping to set
     */
    public void setPrincipalMapExuid(final String principalMapExuid)
    {
        this.principalMapExuid = principalMapExuid;
    }

    /**
     * @return the principalPasswordDisabled
     */
    public boolean isPrincipalPasswordDisabled()
    {
        // It defaults to false. No other field changes with it, and principalMapPassword is kept
        // either way.
        return this.principalPasswordDisabled;
    }

    /**
     * @param principalPasswordDisabled the principalPasswordDisabled to set
     */
    public void setPrincipalPasswordDisabled(final boolean principalPasswordDisabled)
    {
        this.principalPasswordDisabled = principalPasswordDisabled;
    }

    /**
     * Return the state of LDAP user move detection.
     *
     * @deprecated This attribute is deprecated.
     * @return boolean
     */
    @Deprecated
    public boolean isLdapUserMoveEnabled()
    {
        // It defaults to true. It is deprecated but still serialized and printed by toString.
        return this.ldapUserMoveEnabled;
    }

    /**
     * Set LDAP user move detection state
     *
     * @deprecated This attribute is deprecated.
     * @param ldapUserMoveEnabled
     */
    @Deprecated
    public void setLdapUserMoveEnabled(final boolean ldapUserMoveEnabled)
    {
        this.ldapUserMoveEnabled = ldapUserMoveEnabled;
    }

    /**
     * Return the group required attribute name.
     *
     * @return the group required attribute name as a <c>String</c>.
     */
    public final String getGroupRequiredAttribute()
    {
        return this.groupRequiredAttribute;
    }

    /**
     * Set the group required attribute name.
     *
     * @param argGroupRequiredAttribute
     *            The new group required attribute name as a <c>String</c>.
     */
    public final void setGroupRequiredAttribute(
            final String argGroupRequiredAttribute)
    {
        this.groupRequiredAttribute = argGroupRequiredAttribute;
    }

    /**
     * Return the group required attribute value.
     *
     * @return the group required attribute value as a <c>String</c>.
     */
    public final String getGroupRequiredAttributeValue()
    {
        return this.groupRequiredAttributeValue;
    }

    /**
     * Set the group required attribute value.
     *
     * @param argGroupRequiredAttributeValue
     *            The new group required attribute value as a <c>String</c>.
     */
    public final void setGroupRequiredAttributeValue(
            final String argGroupRequiredAttributeValue)
    {
        this.groupRequiredAttributeValue = argGroupRequiredAttributeValue;
    }

    /**
     * Return the group fixed attribute name.
     *
     * @return the group fixed attribute name as a <c>String</c>.
     */
    public final String getGroupFixedAttribute()
    {
        return this.groupFixedAttribute;
    }

    /**
     * Set the group fixed attribute name.
     *
     * @param argGroupFixedAttribute
     *            The new group fixed attribute name as a <c>String</c>.
     */
    public final void setGroupFixedAttribute(
            final String argGroupFixedAttribute)
    {
        this.groupFixedAttribute = argGroupFixedAttribute;
    }

    /**
     * Return the group fixed attribute value.
     *
     * @return the group fixed attribute value as a <c>String</c>.
     */
    public final String getGroupFixedAttributeValue()
    {
        return this.groupFixedAttributeValue;
    }

    /**
     * Set the group fixed attribute value.
     *
     * @param argGroupFixedAttributeValue
     *            The new group fixed attribute value as a <c>String</c>.
     */
    public final void setGroupFixedAttributeValue(
            final String argGroupFixedAttributeValue)
    {
        this.groupFixedAttributeValue = argGroupFixedAttributeValue;
    }

    /**
     * Return the groupMemberOfEnabled setting for the identity source.
     *
     * @return true if the groupMemberOfEnabled setting for the identity source is enabled.
     */
    public final boolean isGroupMemberOfEnabled()
    {
        // This flag and groupMapMemberOf are not kept in step with each other. It may be true
        // while the attribute name is null.
        return this.groupMemberOfEnabled;
    }

    /**
     * Set the groupMemberOfEnabled setting for the identity source.
     *
     * @param argGroupMemberOfEnabled
     *            The boolean value of the groupMemberOfEnabled setting for the identity source.
     *            A value of <code>true</code> means the setting is enabled.
     */
    public final void setGroupMemberOfEnabled(
            final boolean argGroupMemberOfEnabled)
    {
        this.groupMemberOfEnabled = argGroupMemberOfEnabled;
    }

    /**
     * Return the groupMemberOf Attribute name for the identity source.
     *
     * @return The groupMemberOf Attribute name for the identity source as a <code>String</code>.
     */
    public final String getGroupMapMemberOf()
    {
        return this.groupMapMemberOf;
    }

    /**
     * Set the groupMemberOf Attribute name for the identity source.
     *
     * @param argGroupMapMemberOf
     *            The new groupMemberOf Attribute name for the identity source.
     */
    public final void setGroupMapMemberOf(
            final String argGroupMapMemberOf)
    {
        this.groupMapMemberOf = argGroupMapMemberOf;
    }

    /**
     * Return the runtime source guid that this identity source represents.
     *
     * @return the runtime source guid that this identity source represents
     *         it will return null if not set.
     */
    public final String getRuntimeSource()
    {
        // It is null unless set. Null means this source stands for no other runtime source.
        return this.runtimeSource;
    }

    /**
     * Set the runtime source guid that this identity source represents.
     *
     * @param argRuntimeSource
     *            The new runtime source guid that this identity source represents.
     */
    public final void setRuntimeSource(final String argRuntimeSource)
    {
        this.runtimeSource = argRuntimeSource;
    }

    /**
     * Answer whether this identity source is runtime only.
     *
     * @return boolean true if the identity source is runtime only
     *        and false otherwise.
     */
    public final boolean isRuntimeOnly()
    {
        return this.runtimeOnly;
    }

    /**
     * Set the runtime only flag.
     *
     * @param argGlobalCatalog
     *            The new runtime only flag.
     */
    public final void setRuntimeOnly(final boolean argGlobalCatalog)
    {
        // The parameter name does not match the field. Only runtimeOnly is assigned.
        this.runtimeOnly = argGlobalCatalog;
    }

    /**
     * Get the maximum number of entries which will be returned from LDAP
     * searches.
     *
     * @return the maximum number of entries which will be returned from LDAP
     *        searches as an <CODE>int</CODE>.
     */
    public final int getSearchLimit()
    {
        // It defaults to 0. This class gives 0 no special meaning, and negative values are stored
        // without a check.
        return this.searchLimit;
    }

    /**
     * Set the maximum number of entries which will be returned from LDAP
     * searches.
     *
     * @param argSearchLimit
     *            The new maximum number of entries which will be returned from
     *            LDAP searches as an <CODE>int</CODE>.
     */
    public final void setSearchLimit(final int argSearchLimit)
    {
        this.searchLimit = argSearchLimit;
    }

    /**
     * Answer whether schema validation is required before records are written
     * to the Directory.
     *
     * @return boolean true if schema validation is required before records are
     *        written to the Directory and false otherwise.
     */
    public final boolean isCheckSchema()
    {
        // It defaults to true, so schema validation is on unless it is turned off explicitly.
        return this.checkSchema;
    }

    /**
     * Set whether schema validation is required before records are written to
     * the Directory.
     *
     * @param argCheckSchema
     *            The new checkSchema flag indicating whether schema validation
     *            is required before records are written to the Directory.
     */
    public final void setCheckSchema(final boolean argCheckSchema)
    {
        this.checkSchema = argCheckSchema;
    }


    /**
     * Return the native Enablement setting for Active Directory.
     *
     * @return the native Enable.
     */
    public final boolean isNativeEnable()
    {
        return this.nativeEnable;
    }

    /**
     * Set the native Enablement setting for Active Directory.
     *
     * @param argUseNativeEnable
     *            The value of the native Enablement setting used by the
     *            Identity Source.
     */
    public final void setNativeEnable(final boolean argUseNativeEnable)
    {
        this.nativeEnable = argUseNativeEnable;
    }

    /**
     * Return the default ADS Group Type.
     *
     * @return Name of the ADS group type.
     */
    public final String getDefaultADGroupType()
    {
        return this.defaultADGroupType;
    }

    /**
     * Set the default ADS Group Type.
     *
     * @param argDefaultADGroupType
     *            The ADS group type in the directory setting.
     */
    public final void setDefaultADGroupType(final String argDefaultADGroupType)
    {
        this.defaultADGroupType = argDefaultADGroupType;
    }

    /**
     * @return the isReadOnly
     */
    public boolean isReadOnly()
    {
        // It defaults to true. The getter is not deprecated, but the setter is.
        return this.isReadOnly;
    }

    /**
     * @param isReadOnly the isReadOnly to set
     * @deprecated Attribute is deprecated.
     */
    @Deprecated
    public void setReadOnly(final boolean isReadOnly)
    {
        // Deprecated, yet still the only way to change the flag once the DTO is built.
        this.isReadOnly = isReadOnly;
    }

    /**
     * @return the slotName
     */
    public String getSlotName()
    {
        return this.slotName;
    }

    /**
     * @param slotName the slotName to set
     */
    public void setSlotName(final String slotName)
    {
        this.slotName = slotName;
    }

    /**
     * @return the isConnectionInfoIncluded
     */
    public boolean isConnectionInfoIncluded()
    {
        return this.isConnectionInfoIncluded;
    }

    /**
     * @param isConnectionInfoIncluded the isConnectionInfoIncluded to set
     */
    public void setConnectionInfoIncluded(final boolean isConnectionInfoIncluded)
    {
        this.isConnectionInfoIncluded = isConnectionInfoIncluded;
    }

    /**
     * @return the connectionInfos
     */
    public ConnectionInfoDTO[] getConnectionInfos()
    {
        // It returns the internal array itself, so changes the caller makes to the array also
        // change this DTO.
        return this.connectionInfos;
    }

    /**
     * @param connectionInfos the connectionInfos to set
     */
    public void setConnectionInfos(final ConnectionInfoDTO[] connectionInfos)
    {
        // The array reference is kept, not copied, and null is accepted.
        this.connectionInfos = connectionInfos;
    }

    /**
     * It is null until setWarnings is called. An empty array and null are both possible and
     * separate cases.
     */
    public String[] getWarnings()
    {
        return this.warnings;
    }

    /**
     * This pair uses a brace style different from the rest of the file but works the same way,
     * storing and returning the reference.
     */
    public DBConnectionInfoDTO getDBConnectionInfo() {
        return dbConnectionInfo;
    }

    public void setDBConnectionInfo(final DBConnectionInfoDTO dbConnectionInfo) {
        this.dbConnectionInfo = dbConnectionInfo;
    }

    /**
     * The array is kept by reference, and the caller's later changes show through.
     */
    public void setWarnings(final String[] warnings)
    {
        this.warnings = warnings;
    }

    /**
     * Overriding object's toString method.
     */
    @Override
    public String toString()
    {
        // Every field is appended through StringBuilder, so null values print as "null". Both
        // security domain lines use the same label, so the guid comes first and the name second.
        // The output leaves out connectionInfos, warnings, dbConnectionInfo and most group
        // attribute fields.
        return new StringBuilder("\tName:").append(this.name).append("\n")
                .append("\tGuid:").append(this.guid).append("\n")
                .append("\tType:").append(this.srcType).append("\t").append("Description: ").append(this.description).append("\n")
                .append("\tLastMod:").append(this.lastModifiedOn).append("\n")
                .append("\tBy:").append(this.lastModifiedBy).append("\n")
                .append("\n\tSecurityDomain:").append(this.securityDomainGuid)
                .append("\n\tSecurityDomain:").append(this.securityDomainName)
                .append("\n\tPrincipalBaseDN:").append(this.principalBaseDN).append("\n")
                .append("\tPrincipalFilter:").append(this.principalFilter).append("\n")
                .append("\tPrincipalSearchScope:").append(this.principalSearchScope).append("\n")
                .append("\tPrincipalMapFirst:").append(this.principalMapFirstName).append("\n")
                .append("\tPrincipalMapMid:").append(this.principalMapMiddleName).append("\n")
                .append("\tPrincipalMapLast:").append(this.principalMapLastName).append("\n")
                .append("\tPrincipalMapUid:").append(this.principalMapLoginId).append("\n")
                .append("\tPrincipalMapRDN:").append(this.principalMapRDN).append("\n")
                .append("\tPrincipalMapEmail:").append(this.principalMapEmail).append("\n")
                .append("\tPrincipalMapCertDN:").append(this.principalMapCertDN).append("\n")
                .append("\tPrincipalMapPasswd:").append(this.principalMapPassword).append("\n")
                .append("\tPrincipal Objectclass:").append(this.principalObjectClass).append("\n")
                .append("\tPrincipal Map Exuid:").append(this.principalMapExuid).append("\n")
                .append("\tDetect User Move Enabled:").append(this.ldapUserMoveEnabled).append("\n")
                .append("\tGroup Base DN:").append(this.groupBaseDN).append("\n")
                .append("\tGroupFilter:").append(this.groupFilter).append("\n")
                .append("\n\tGroup Search Scope:").append(this.groupSearchScope).append("\n")
                .append("\tGroupMapName:").append(this.groupMapName).append("\n")
                .append("\tGroupMapRDN:").append(this.groupMapRDN).append("\n")
                .append("\tGroup Objectclass:").append(this.groupObjectClass).append("\n")
                .append("\tSlotName: ").append(this.slotName).append("\n")
                .append("\tIsConnectionInfoIncluded:").append(this.isConnectionInfoIncluded).append("\n")
                .append("\tUser Pool:").append(this.userPoolName).append("\n")
                .append("\tGroup Pool:").append(this.groupPoolName).append("\n")
                .append("\tBind Pool:").append(this.bindPoolName).append("\n").toString();
    }
}
