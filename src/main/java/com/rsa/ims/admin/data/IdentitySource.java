/*
 * Holds the configuration of one identity source as a serializable bean. It covers the source's
 * identity, its search bases, filters and scopes, its principal and group attribute mappings, its
 * connection pool names, its hashing settings and a set of behaviour flags. The numeric srcType
 * drives the boolean type checks. getCoreMapping and setCoreMapping route string keys to the
 * single mapping fields. Some mapping setters store unmodifiable copies, while others store the
 * caller's object as is. Equality and hash code depend on the GUID alone, and
 * getDomainObjectDetails builds and caches an audit view that reads this object's fields live.
 */
package com.rsa.ims.admin.data;

import com.rsa.common.GUID;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Wrapper for identity source information.
 */
public class IdentitySource implements Serializable
{
    /** Source type of a NIS identity source */
    public static final int TYPE_NIS = 4;
    /** Source type of the local OS identity source */
    public static final int TYPE_LOCAL_OS = 5;

    /**
     * The only field used by equals and hashCode, and the id the audit view reports; null until
     * setGuid is called.
     */
    private GUID guid = null;
    private String name = null;
    /**
     * Starts at -1 until set. The type checks below compare it against fixed numbers, and isLDAP
     * treats this initial -1 as LDAP.
     */
    private int srcType = -1;
    private String domainName = null;
    private String alias = null;
    private boolean nativeLockout = false;
    private boolean skipValidation = false;
    private boolean ldapUserMoveEnabled = false;
    private String groupMapDescription = null;
    private long rowVersion = 0;
    private String description = null;
    private java.util.Date lastModifiedOn;
    private String lastModifiedBy;
    private GUID securityDomainGuid = null;
    private String securityDomainName = null;
    private String principalBaseDN = null;
    private String principalFilter = null;
    private int principalSearchScope = 0;

    private String principalMapFirstName = null;
    private String principalMapMiddleName = null;
    private String principalMapLastName = null;
    private String principalMapLoginId = null;
    private String principalMapRDN = null;
    private String principalMapEmail = null;
    private String principalMapCertDN = null;
    private String principalMapPassword = null;
    private String principalMapExuid = null;
    private boolean principalPasswordDisabled = false;


    private String groupBaseDN = null;
    private String groupFilter = null;
    private int groupSearchScope = 0;
    private String groupMapName = null;
    private String groupMapRDN = null;
    private String defaultADGroupType = null;


    private String userPoolName = null;
    private String groupPoolName = null;
    private String bindPoolName = null;
    /**
     * Starts true, so a new instance reports read-only until setReadOnly(false) is called.
     */
    private boolean readOnly = true;


    private String algorithm = null;


    private int saltSize = 0;

    /**
     * Never null: it starts as an immutable empty map, and setPrincipalMappings always replaces it
     * with an unmodifiable copy.
     */
    private Map<String, String> principal = Collections.emptyMap();

    /**
     * Null until setPrincipalIntrinsicMappings is called; after that it holds an unmodifiable
     * copy.
     */
    private Map<String, String> principalIntrinsic;

    /**
     * Stored by reference without copying, so later changes the caller makes to the passed map
     * show through here.
     */
    private Map<String, String> principalIntrinsicReverse;

    /**
     * Never null, like principal: it starts empty and setPrincipalReverseMappings stores an
     * unmodifiable copy.
     */
    private Map<String, String> principalReverse = Collections.emptyMap();
    /**
     * Maps each physical attribute to the list of logical attributes mapped onto it; stored by
     * reference and null until set.
     */
    private Map<String, ArrayList<String>> principalExtendedAttrsReverse;

    /**
     * Null until set; isPrincipalCoreLogical dereferences it, so the set must be supplied before
     * that query is used.
     */
    private Set<String> principalCoreLogical;

    /**
     * Unlike the principal maps, this starts null, so getGroupMappings returns null until
     * setGroupMappings runs.
     */
    private Map<String, String> groupMappings;

    /**
     * Stored as given, not copied, so it may stay modifiable.
     */
    private Map<String, String> groupReverseMappings;

    private Map<String, Object> principalTypes;

    private Map<String, Object> groupTypes;

    /**
     * Null until set; isGroupCorePhysical(String) dereferences it.
     */
    private Set<String> isGroupCorePhysical;

    /**
     * Null until set; isPrincipalCorePhysical(String) dereferences it.
     */
    private Set<String> isPrincipalCorePhysical;

    /**
     * Starts true, which keeps isExternalSQL false until setInternal(false) is called.
     */
    private boolean internal = true;
    private String principalObjectclass;

    private String principalMapLoginuid;

    private String principalRequiredAttribute;

    private String principalRequiredAttributeValue;

    /**
     * @param argPrincipalFixedAttribute
     *            The principalFixedAttribute to set.
     */
    public final void setPrincipalFixedAttribute(String argPrincipalFixedAttribute)
    {
        this.principalFixedAttribute = argPrincipalFixedAttribute;
    }

    private String principalFixedAttribute = null;

    /**
     * @param argPrincipalFixedAttributeValue
     *            The principalFixedAttributeValue to set.
     */
    public final void setPrincipalFixedAttributeValue(String argPrincipalFixedAttributeValue)
    {
        this.principalFixedAttributeValue = argPrincipalFixedAttributeValue;
    }

    private String principalFixedAttributeValue = null;

    private String groupObjectclass;

    private String groupRequiredAttribute;

    private String groupRequiredAttributeValue;

    /**
     * @param argGroupFixedAttribute
     *            The groupFixedAttribute to set.
     */
    public final void setGroupFixedAttribute(String argGroupFixedAttribute)
    {
        this.groupFixedAttribute = argGroupFixedAttribute;
    }

    private String groupFixedAttribute = null;

    /**
     * @param argGroupFixedAttributeValue
     *            The groupFixedAttributeValue to set.
     */
    public final void setGroupFixedAttributeValue(String argGroupFixedAttributeValue)
    {
        this.groupFixedAttributeValue = argGroupFixedAttributeValue;
    }

    private String groupFixedAttributeValue = null;

    private String groupMapMember;

    private boolean groupMemberOfEnabled;

    private String groupMapMemberOf;

    private GUID runtimeSource = null;
    private boolean runtimeOnly = false;
    private int searchLimit = 0;
    /**
     * Defaults to true, unlike the other boolean flags, which start false.
     */
    private boolean checkSchema = true;
    private boolean nativeEnable = false;

    /**
     * Cache for getDomainObjectDetails; it stays null until the first call and is reused after
     * that.
     */
    private DomainObjectDetails details;

    private boolean allowMisMatchedEXUIDConfig;

    private boolean allowOverlappingDNs;

    /**
     * The array is kept and handed out by reference in both directions.
     */
    private ConnectionInfo[] connectionInfo;

    /**
     * Starts as an immutable empty set, so adding to the set returned before setWarnings runs
     * throws UnsupportedOperationException.
     */
    private Set<String> warnings = Collections.emptySet();

    private boolean allowInvalidIdentitySrcType;

    public GUID getGuid()
    {
        return guid;
    }

    public void setGuid(GUID argGuid)
    {
        guid = argGuid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String argName)
    {
        name = argName;
    }

    public int getSrcType()
    {
        return srcType;
    }

    public void setSrcType(int argSrcType)
    {
        // No range check is made here, so any int is stored and the type checks interpret it as it
        // comes.
        srcType = argSrcType;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String argDescription)
    {
        description = argDescription;
    }

    public Date getLastModifiedOn()
    {
        return lastModifiedOn;
    }

    public void setLastModifiedOn(Date argLastModifiedOn)
    {
        lastModifiedOn = argLastModifiedOn;
    }

    public String getLastModifiedBy()
    {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String argLastModifiedBy)
    {
        lastModifiedBy = argLastModifiedBy;
    }

    public GUID getSecurityDomainGuid()
    {
        return securityDomainGuid;
    }

    public void setSecurityDomainGuid(GUID argGuid)
    {
        securityDomainGuid = argGuid;
    }

    public String getSecurityDomainName()
    {
        return securityDomainName;
    }

    public void setSecurityDomainName(String argName)
    {
        securityDomainName = argName;
    }

    public String getPrincipalBaseDN()
    {
        return principalBaseDN;
    }

    public void setPrincipalBaseDN(String argPrincipalBaseDN)
    {
        principalBaseDN = argPrincipalBaseDN;
    }

    public String getPrincipalFilter()
    {
        return principalFilter;
    }

    public void setPrincipalFilter(String argPrincipalFilter)
    {
        principalFilter = argPrincipalFilter;
    }

    public int getPrincipalSearchScope()
    {
        return principalSearchScope;
    }

    public void setPrincipalSearchScope(int argPrincipalSearchScope)
    {
        this.principalSearchScope = argPrincipalSearchScope;
    }

    public String getPrincipalMapFirstName()
    {
        return principalMapFirstName;
    }

    public void setPrincipalMapFirstName(String argPrincipalMapFirstName)
    {
        principalMapFirstName = argPrincipalMapFirstName;
    }

    public String getPrincipalMapMiddleName()
    {
        return principalMapMiddleName;
    }

    public void setPrincipalMapMiddleName(String argPrincipalMapMiddleName)
    {
        principalMapMiddleName = argPrincipalMapMiddleName;
    }

    public String getPrincipalMapLastName()
    {
        return principalMapLastName;
    }

    public void setPrincipalMapLastName(String argPrincipalMapLastName)
    {
        principalMapLastName = argPrincipalMapLastName;
    }

    public String getPrincipalMapLoginId()
    {
        return principalMapLoginId;
    }

    public void setPrincipalMapLoginId(String argPrincipalMapLoginId)
    {
        principalMapLoginId = argPrincipalMapLoginId;
    }

    public String getPrincipalMapRDN()
    {
        return principalMapRDN;
    }

    public void setPrincipalMapRDN(String argPrincipalMapRDN)
    {
        principalMapRDN = argPrincipalMapRDN;
    }

    public String getPrincipalMapEmail()
    {
        return principalMapEmail;
    }

    public void setPrincipalMapEmail(String argPrincipalMapEmail)
    {
        principalMapEmail = argPrincipalMapEmail;
    }

    public String getPrincipalMapCertDN()
    {
        return principalMapCertDN;
    }

    public void setPrincipalMapCertDN(String argPrincipalMapCertDN)
    {
        principalMapCertDN = argPrincipalMapCertDN;
    }

    public String getPrincipalMapPassword()
    {
        return principalMapPassword;
    }

    public void setPrincipalMapPassword(String argPrincipalMapPassword)
    {
        principalMapPassword = argPrincipalMapPassword;
    }

    public String getGroupBaseDN()
    {
        return groupBaseDN;
    }

    public void setGroupBaseDN(String argGroupBaseDN)
    {
        groupBaseDN = argGroupBaseDN;
    }

    public int getGroupSearchScope()
    {
        return groupSearchScope;
    }

    public void setGroupSearchScope(int argGroupSearchScope)
    {
        this.groupSearchScope = argGroupSearchScope;
    }

    public String getGroupMapName()
    {
        return groupMapName;
    }

    public void setGroupMapName(String argGroupMapName)
    {
        groupMapName = argGroupMapName;
    }

    public String getGroupMapRDN()
    {
        return groupMapRDN;
    }

    public void setGroupMapRDN(String newGroupMapRDN)
    {
        this.groupMapRDN = newGroupMapRDN;
    }

    public String getGroupFilter()
    {
        return groupFilter;
    }

    public void setGroupFilter(String argGroupFilter)
    {
        groupFilter = argGroupFilter;
    }

    public String getUserPoolName()
    {
        return userPoolName;
    }

    public void setUserPoolName(String argUserPoolName)
    {
        userPoolName = argUserPoolName;
    }

    public String getGroupPoolName()
    {
        return groupPoolName;
    }

    public void setGroupPoolName(String argGroupPoolName)
    {
        groupPoolName = argGroupPoolName;
    }

    public String getBindPoolName()
    {
        return bindPoolName;
    }

    public void setBindPoolName(String argBindPoolName)
    {
        bindPoolName = argBindPoolName;
    }

    public Map<String, Object> getPrincipalTypes()
    {
        return principalTypes;
    }

    public void setPrincipalTypes(Map<String, Object> types)
    {
        principalTypes = types;
    }

    public Map<String, Object> getGroupTypes()
    {
        return groupTypes;
    }

    public void setGroupTypes(Map<String, Object> types)
    {
        groupTypes = types;
    }

    public void setInternal(boolean newInternal)
    {
        this.internal = newInternal;
    }

    public boolean isInternal()
    {
        return internal;
    }

    public String getPrincipalObjectclass()
    {
        return principalObjectclass;
    }

    public void setPrincipalObjectclass(String newPrincipalObjectclass)
    {
        this.principalObjectclass = newPrincipalObjectclass;
    }

    public String getPrincipalMapLoginuid()
    {
        return principalMapLoginuid;
    }

    public void setPrincipalMapLoginuid(String newPrincipalMapLoginuid)
    {
        this.principalMapLoginuid = newPrincipalMapLoginuid;
    }

    public String getPrincipalRequiredAttribute()
    {
        return principalRequiredAttribute;
    }

    public void setPrincipalRequiredAttribute(String newPrincipalRequiredAttribute)
    {
        this.principalRequiredAttribute = newPrincipalRequiredAttribute;
    }

    public String getPrincipalRequiredAttributeValue()
    {
        return principalRequiredAttributeValue;
    }

    public void setPrincipalRequiredAttributeValue(String newPrincipalRequiredAttributeValue)
    {
        this.principalRequiredAttributeValue = newPrincipalRequiredAttributeValue;
    }


    /**
     * @return Returns the principalMapExuid.
     */
    public String getPrincipalMapExuid()
    {
        return principalMapExuid;
    }

    /**
     * @param principalMapExuid
     *            The principalMapExuid to set.
     */
    public void setPrincipalMapExuid(String principalMapExuid)
    {
        this.principalMapExuid = principalMapExuid;
    }

    /**
     * The principalPasswordDisabled to read.
     *
     * @return boolean
     */
    public boolean isPrincipalPasswordDisabled()
    {
        return principalPasswordDisabled;
    }

    public void setPrincipalPasswordDisabled(boolean principalPasswordDisabled)
    {
        this.principalPasswordDisabled = principalPasswordDisabled;
    }

    public String getGroupObjectclass()
    {
        return groupObjectclass;
    }

    public void setGroupObjectclass(String newGroupObjectclass)
    {
        this.groupObjectclass = newGroupObjectclass;
    }

    public String getGroupRequiredAttribute()
    {
        return groupRequiredAttribute;
    }

    public void setGroupRequiredAttribute(String newGroupRequiredAttribute)
    {
        this.groupRequiredAttribute = newGroupRequiredAttribute;
    }

    public String getGroupRequiredAttributeValue()
    {
        return groupRequiredAttributeValue;
    }

    public void setGroupRequiredAttributeValue(String newGroupRequiredAttributeValue)
    {
        this.groupRequiredAttributeValue = newGroupRequiredAttributeValue;
    }

    public void setGroupMapMember(String newGroupMapMember)
    {
        this.groupMapMember = newGroupMapMember;
    }

    public String getGroupMapMember()
    {
        return groupMapMember;
    }

    /**
     * @return Returns the groupMemberOfEnabled.
     */
    public final boolean isGroupMemberOfEnabled()
    {
        return this.groupMemberOfEnabled;
    }

    /**
     * @param argGroupMemberOfEnabled
     *            The groupMemberOfEnabled to set.
     */
    public final void setGroupMemberOfEnabled(boolean argGroupMemberOfEnabled)
    {
        this.groupMemberOfEnabled = argGroupMemberOfEnabled;
    }

    public void setGroupMapMemberOf(String newGroupMapMemberOf)
    {
        this.groupMapMemberOf = newGroupMapMemberOf;
    }

    public String getGroupMapMemberOf()
    {
        return groupMapMemberOf;
    }

    /**
     * @return Returns the fixedAttribute.
     */
    public final String getPrincipalFixedAttribute()
    {
        return this.principalFixedAttribute;
    }

    /**
     * @return Returns the fixedAttributeValue.
     */
    public final String getPrincipalFixedAttributeValue()
    {
        return this.principalFixedAttributeValue;
    }

    /**
     * @return Returns the fixedAttribute.
     */
    public final String getGroupFixedAttribute()
    {
        return this.groupFixedAttribute;
    }

    /**
     * @return Returns the fixedAttributeValue.
     */
    public final String getGroupFixedAttributeValue()
    {
        return this.groupFixedAttributeValue;
    }

    public final GUID getRuntimeSource()
    {
        return this.runtimeSource;
    }

    public final void setRuntimeSource(GUID argRuntimeSource)
    {
        this.runtimeSource = argRuntimeSource;
    }

    public final boolean isRuntimeOnly()
    {
        return this.runtimeOnly;
    }

    public final void setRuntimeOnly(boolean argRuntime)
    {
        this.runtimeOnly = argRuntime;
    }

    public final int getSearchLimit()
    {
        return this.searchLimit;
    }

    public final void setSearchLimit(int argSearchLimit)
    {
        // Stored without validation; zero is the initial value.
        searchLimit = argSearchLimit;
    }

    public final boolean isCheckSchema()
    {
        return this.checkSchema;
    }

    public final void setCheckSchema(boolean argCheckSchema)
    {
        this.checkSchema = argCheckSchema;
    }

    public final boolean isNativeEnable()
    {
        return this.nativeEnable;
    }

    public final void setNativeEnable(boolean argUseNativeEnable)
    {
        this.nativeEnable = argUseNativeEnable;
    }

    public boolean isNIS()
    {
        // True only when srcType is exactly 4.
        return srcType == TYPE_NIS;
    }

    public boolean isLocalIS()
    {
        // True only when srcType is exactly 5.
        return srcType == TYPE_LOCAL_OS;
    }

    public final boolean isNativeLockout()
    {
        return this.nativeLockout;
    }

    public final void setNativeLockout(boolean argNativeLockout)
    {
        this.nativeLockout = argNativeLockout;
    }

    /**
     * Whether the checks of the identity source against the directory are skipped when it is
     * added or updated.
     */
    public boolean isSkipValidation()
    {
        return this.skipValidation;
    }

    public void setSkipValidation(boolean argSkipValidation)
    {
        this.skipValidation = argSkipValidation;
    }

    /**
     * Whether a user that moved within the LDAP directory is found again by its external id.
     */
    public boolean isLdapUserMoveEnabled()
    {
        return this.ldapUserMoveEnabled;
    }

    public void setLdapUserMoveEnabled(boolean argLdapUserMoveEnabled)
    {
        this.ldapUserMoveEnabled = argLdapUserMoveEnabled;
    }

    public String getDomainName()
    {
        return this.domainName;
    }

    public void setDomainName(String argDomainName)
    {
        this.domainName = argDomainName;
    }

    public String getAlias()
    {
        return this.alias;
    }

    public void setAlias(String argAlias)
    {
        this.alias = argAlias;
    }

    public String getGroupMapDescription()
    {
        return this.groupMapDescription;
    }

    public void setGroupMapDescription(String argGroupMapDescription)
    {
        this.groupMapDescription = argGroupMapDescription;
    }

    public long getRowVersion()
    {
        return this.rowVersion;
    }

    public void setRowVersion(long argRowVersion)
    {
        this.rowVersion = argRowVersion;
    }

    public boolean isSQL()
    {
        // The test is strict: 10 counts as SQL and 9 does not. isLDAP also rejects 9, so a srcType
        // of 9 matches neither group.
        if (srcType > 9)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isExternalSQL()
    {
        // Needs both a SQL type and internal set to false. With srcType 10 and the default
        // internal of true, the result is false until setInternal(false) is called.
        if (isSQL() && !isInternal())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isAD()
    {
        // Both 0 and 2 count. Type 2 also satisfies the srcType == 2 check in isADAM, so a type-2
        // source answers true to both methods.
        if ((srcType == 0) || (srcType == 2))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isSunOne()
    {
        // True only for srcType 1.
        if (srcType == 1)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isOpenLDAP()
    {
        // True only for srcType 3.
        if (srcType == 3)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    public boolean isADAM()
    {
        // True only for srcType 2, a value that isAD also accepts.
        if (srcType == 2)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Worked values: 0, 1, 2 and 3 give true; 4 and 5 are excluded by the NIS and local OS checks;
     * 9 and anything larger give false; the unset -1 gives true.
     */
    public boolean isLDAP()
    {
        // Any type below 9 but NIS and local OS counts as LDAP, including negatives such as the
        // initial -1 left by an unset srcType.
        if (srcType < 9 && !isNIS() && !isLocalIS())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Any adminResource other than exactly "PRINCIPAL" is handled as a group; the comparison is
     * case-sensitive, so "principal" also takes the group branch. A null adminResource or key
     * throws NullPointerException from equals. The principal branch reaches seven fields; the RDN,
     * external id and loginuid mappings are not reachable through this method.
     */
    public String getCoreMapping(String adminResource, String key)
    {
        String mapping = null;

        if (adminResource.equals("PRINCIPAL"))
        {
            if (key.equals("FIRST_NAME"))
            {
                mapping = getPrincipalMapFirstName();
            }
            else if (key.equals("MIDDLE_NAME"))
            {
                mapping = getPrincipalMapMiddleName();
            }
            else if (key.equals("LAST_NAME"))
            {
                mapping = getPrincipalMapLastName();
            }
            else if (key.equals("LOGINUID"))
            {
                // The LOGINUID key reads principalMapLoginId, not the separate
                // principalMapLoginuid field.
                mapping = getPrincipalMapLoginId();
            }
            else if (key.equals("EMAIL"))
            {
                mapping = getPrincipalMapEmail();
            }
            else if (key.equals("CERT_DN"))
            {
                mapping = getPrincipalMapCertDN();
            }
            else if (key.equals("PASSWORD"))
            {
                mapping = getPrincipalMapPassword();
            }
            else
            {
                // Unknown keys throw instead of returning null, so a null result always means a
                // known key whose mapping is unset.
                throw new IllegalArgumentException("Invalid Principal Key: " + key);
            }
        }
        else
        {
            // The group side accepts only NAME, which reads groupMapName; groupMapRDN and the
            // other group mappings cannot be reached by key.
            if (key.equals("NAME"))
                mapping = getGroupMapName();
            else
                throw new IllegalArgumentException("Invalid Group Key: " + key);
        }
        return mapping;
    }

    /**
     * Mirrors getCoreMapping key for key, so a value set under a key reads back under the same
     * key. Both methods must gain any new key together, or one of them will throw
     * IllegalArgumentException for it.
     */
    public void setCoreMapping(String adminResource, String key, String value)
    {
        if (adminResource.equals("PRINCIPAL"))
        {
            if (key.equals("FIRST_NAME"))
            {
                setPrincipalMapFirstName(value);
            }
            else if (key.equals("MIDDLE_NAME"))
            {
                setPrincipalMapMiddleName(value);
            }
            else if (key.equals("LAST_NAME"))
            {
                setPrincipalMapLastName(value);
            }
            else if (key.equals("LOGINUID"))
            {
                // As in the getter, LOGINUID writes principalMapLoginId.
                setPrincipalMapLoginId(value);
            }
            else if (key.equals("EMAIL"))
            {
                setPrincipalMapEmail(value);
            }
            else if (key.equals("CERT_DN"))
            {
                setPrincipalMapCertDN(value);
            }
            else if (key.equals("PASSWORD"))
            {
                setPrincipalMapPassword(value);
            }
            else
            {
                // Rejects unknown keys before anything is stored, so a failed call leaves all
                // fields unchanged.
                throw new IllegalArgumentException("Invalid Principal Key: " + key);
            }
        }
        else
        {
            if (key.equals("NAME"))
                setGroupMapName(value);
            else
                throw new IllegalArgumentException("Invalid Group Key: " + key);
        }
    }

    /**
     * Return an unmodifiable map of principal attribute mappings. Map is key
     * logical name to physical value.
     *
     * @return
     */
    public Map<String, String> getPrincipalMappings()
    {
        return principal;
    }

    /**
     * Set map of principal attribute mappings. This represents mapping from
     * logical to physical value. An unmodifiable copy is stored.
     *
     * @param core
     */
    public void setPrincipalMappings(Map<String, String> core)
    {
        // Because of the copy, later changes to the caller's map do not affect this object. A null
        // argument makes unmodifiableCopy throw NullPointerException, which keeps the earlier map
        // in place.
        principal = unmodifiableCopy(core);
    }

    /**
     * Copy and wrap this map to be unmodifiable.
     *
     * @param <K>
     * @param <V>
     * @param original
     *            input
     * @return unmodifiable copy
     */
    private <K, V> Map<K, V> unmodifiableCopy(Map<K, V> original)
    {
        // A HashMap copy does not keep the caller's iteration order and accepts null keys and
        // values; putAll(null) throws NullPointerException.
        Map<K, V> copy = new HashMap<K, V>();
        copy.putAll(original);

        // The wrapper makes put, remove and clear on the returned map throw
        // UnsupportedOperationException. Callers that need changes must build a new map and call
        // the setter again.
        return Collections.unmodifiableMap(copy);
    }

    /**
     * Return the unmodifiable map of principal physical=logical attribute
     * mappings. For instance, if logical attribute EXTERNAL_ID has physical
     * mapping CN, this map will contain CN=EXTERNAL_ID.
     * 
     * @return
     */
    public Map<String, String> getPrincipalReverseMappings()
    {
        // Never null, since the field starts empty and the setter always copies.
        return principalReverse;
    }

    /**
     * Return the map of principal physical attributes to the list of logical
     * attributes mapped to them. For instance, this map may contain
     * CN=[EXTERNAL_ID, Attribute2, Attribute3...].
     *
     * @return
     */
    public Map<String, ArrayList<String>> getPrincipalExtendedAttrsReverse()
    {
        // Returned by reference, null until set, and the lists inside stay mutable.
        return principalExtendedAttrsReverse;
    }

    public void setPrincipalExtendedAttrsReverse(Map<String, ArrayList<String>> principalExtendedAttrsReverse)
    {
        // Stored without copying, unlike the forward and reverse principal maps.
        this.principalExtendedAttrsReverse = principalExtendedAttrsReverse;
    }

    /**
     * Return the map of intrinsic principal physical=logical attribute
     * mappings.
     * 
     * @return
     */
    public Map<String, String> getPrincipalIntrinsicReverseMappings()
    {
        return principalIntrinsicReverse;
    }

    /**
     * Set the map of intrinsic principal physical=logical attribute mappings.
     * The map is stored as given.
     * 
     * @param rev
     */
    public void setPrincipalIntrinsicReverseMappings(Map<String, String> rev)
    {
        // No copy is made, so this map and the caller's map stay the same object.
        this.principalIntrinsicReverse = rev;
    }

    /**
     * Set the map of principal physical=logical attribute mappings. An
     * unmodifiable copy is stored.
     *
     * @param rev
     */
    public void setPrincipalReverseMappings(Map<String, String> rev)
    {
        // Same copying rule as setPrincipalMappings: changes the caller makes later do not show
        // here, and null throws NullPointerException.
        principalReverse = unmodifiableCopy(rev);
    }

    /**
     * Return the set of logically mapped principal attributes.
     *
     * @return
     */
    public Set<String> getPrincipalCoreLogical()
    {
        // May be null if the setter has not run.
        return principalCoreLogical;
    }

    /**
     * Set the set of logically mapped principal attributes.
     *
     * @param newPrincipalCoreLogical
     */
    public void setPrincipalCoreLogical(Set<String> newPrincipalCoreLogical)
    {
        principalCoreLogical = newPrincipalCoreLogical;
    }

    public boolean isPrincipalCoreLogical(String logical)
    {
        // Throws NullPointerException if setPrincipalCoreLogical was never called. Matching
        // follows the contains of whatever set was supplied.
        return principalCoreLogical.contains(logical);
    }

    /**
     * Return the set of physically mapped principal attributes.
     * 
     * @return
     */
    public Set<String> getIsPrincipalCorePhysical()
    {
        return isPrincipalCorePhysical;
    }

    /**
     * Set the set of physically mapped principal attributes.
     * 
     * @param newIsPrincipalCorePhysical
     */
    public void setIsPrincipalCorePhysical(Set<String> newIsPrincipalCorePhysical)
    {
        isPrincipalCorePhysical = newIsPrincipalCorePhysical;
    }

    public boolean isPrincipalCorePhysical(String physical)
    {
        // Throws NullPointerException until setIsPrincipalCorePhysical has supplied a set.
        return isPrincipalCorePhysical.contains(physical);
    }

    /**
     * Return unmodifiable mapping of group attributes to physical attribute.
     * 
     * @return unmodifiable group attribute mapping
     */
    public Map<String, String> getGroupMappings()
    {
        // Null until setGroupMappings is called; after that it is an unmodifiable copy.
        return groupMappings;
    }

    /**
     * Set the group attribute mappings; any previous copy is discarded and a
     * new copy is made, which is unmodifiable.
     * 
     * @param attrs group attribute mappings
     */
    public void setGroupMappings(Map<String, String> attrs)
    {
        // Each call replaces the stored map with a fresh copy; null throws NullPointerException
        // and leaves the previous map in place.
        groupMappings = unmodifiableCopy(attrs);
    }

    /**
     * Return unmodifiable mapping of intrinsic principal attributes to physical attribute.
     *
     * @return unmodifiable intrinsic type attribute mapping
     */
    public Map<String, String> getPrincipalIntrinsicMappings()
    {
        // Null until setPrincipalIntrinsicMappings is called.
        return principalIntrinsic;
    }

    /**
     * Set the intrinsic type attribute mappings; any previous copy is discarded and a
     * new copy is made, which is unmodifiable.
     *
     * @param attrs intrinsic principal attribute mappings
     */
    public void setPrincipalIntrinsicMappings(Map<String, String> attrs)
    {
        // Copied like the other copied maps, so changes made afterwards to attrs do not reach this
        // object.
        principalIntrinsic = unmodifiableCopy(attrs);
    }

    /**
     * Return the group attributes mapped from physical to logical.
     * 
     * @return physical to logical map
     */
    public Map<String, String> getGroupReverseMappings()
    {
        return groupReverseMappings;
    }

    public void setGroupReverseMappings(Map<String, String> newGroupReverseMappings)
    {
        // Stored as given, without the copy that setGroupMappings makes.
        groupReverseMappings = newGroupReverseMappings;
    }

    /**
     * Return the set of physically mapped group attributes.
     * 
     * @return set of physically mapped group attributes
     */
    public Set<String> getIsGroupCorePhysical()
    {
        return isGroupCorePhysical;
    }

    public void setIsGroupCorePhysical(Set<String> newIsGroupCorePhysical)
    {
        isGroupCorePhysical = newIsGroupCorePhysical;
    }

    public final String getDefaultADGroupType()
    {
        return defaultADGroupType;
    }

    public final void setDefaultADGroupType(String argDefaultADGroupType)
    {
        defaultADGroupType = argDefaultADGroupType;
    }

    public boolean isGroupCorePhysical(String key)
    {
        // Needs setIsGroupCorePhysical to have been called first, or the call throws
        // NullPointerException.
        return this.isGroupCorePhysical.contains(key);
    }

    public boolean isReadOnly()
    {
        return readOnly;
    }

    public void setReadOnly(boolean readOnly)
    {
        this.readOnly = readOnly;
    }

    @Override
    public String toString()
    {
        // Prints a subset of the fields, one tab-indented label per line. Null values appear as
        // the text "null", and the mapping maps, flags other than readOnly, and the pools'
        // connection info are left out.
        StringBuilder str = new StringBuilder();
        str.append("\tName:").append(name).append("\n");
        str.append("\tType:").append(srcType).append("\n");
        // The description field is what appears under the Host label.
        str.append("\tHost:").append(description).append("\n");

        str.append("\tLastMod:").append(lastModifiedOn).append("\n");
        str.append("\tBy:").append(lastModifiedBy).append("\n");

        str.append("\n");
        // The GUID and the name of the security domain are both printed under the same
        // SecurityDomain label, GUID first.
        str.append("\tSecurityDomain:").append(securityDomainGuid).append("\n");
        str.append("\tSecurityDomain:").append(securityDomainName).append("\n");
        str.append("\tPrincipalBaseDN:").append(principalBaseDN).append("\n");

        str.append("\tPrincipalFilter:").append(principalFilter).append("\n");
        str.append("\tPrincipalObjectclass:").append(principalObjectclass).append("\n");
        str.append("\tPrincipalSearchScope:").append(principalSearchScope).append("\n");

        str.append("\tPrincipalMapFirst:").append(principalMapFirstName).append("\n");
        str.append("\tPrincipalMapMid:").append(principalMapMiddleName).append("\n");
        str.append("\tPrincipalMapLast:").append(principalMapLastName).append("\n");
        str.append("\tPrincipalMapUid:").append(principalMapLoginId).append("\n");
        str.append("\tPrincipalMapRDN:").append(principalMapRDN).append("\n");
        str.append("\tPrincipalMapEmail:").append(principalMapEmail).append("\n");
        str.append("\tPrincipalMapCertDN:").append(principalMapCertDN).append("\n");
        str.append("\tPrincipalMapPasswd:").append(principalMapPassword).append("\n");

        str.append("\tGroup Base DN:").append(groupBaseDN).append("\n");

        str.append("\n");
        // Filter and scope share one output line, with no newline between the two labels.
        str.append("\tGroup Filter:").append(groupFilter).append(
            "\tGroup Search Scope:").append(groupSearchScope).append("\n");
        str.append("\tGroupMapName:").append(groupMapName).append("\n");
        str.append("\tGroupMapRDN:").append(groupMapRDN).append("\n");
        str.append("\tGroupObjectClass:").append(groupObjectclass).append("\n");

        str.append("\tUser Pool:").append(userPoolName).append("\n");
        str.append("\tGroup Pool:").append(groupPoolName).append("\n");
        str.append("\tBind Pool:").append(bindPoolName).append("\n");
        str.append("\treadOnly:").append(readOnly).append("\n");

        return str.toString();
    }

    public DomainObjectDetails getDomainObjectDetails()
    {
        // Built once and cached, so every later call returns the same instance.
        if (null == details)
        {
            // The anonymous inner class reads IdentitySource.this on each call. Changes made later
            // through setName, setGuid or setSecurityDomainGuid therefore show in the cached
            // details.
            details = new DomainObjectDetails()
            {
                @Override
                public String getName()
                {
                    return IdentitySource.this.name;
                }

                @Override
                public DomainObjectType getType()
                {
                    return DomainObjectType.IDENTITY_SOURCE;
                }

                @Override
                public String getId()
                {
                    // A missing GUID yields a null id rather than a NullPointerException.
                    return IdentitySource.this.guid == null ? null : IdentitySource.this.guid.getId();
                }

                @Override
                public String getIdentitySourceId()
                {
                    // Reports the same value as getId, because the object described is the
                    // identity source itself.
                    return IdentitySource.this.guid == null ? null : IdentitySource.this.guid.getId();
                }

                @Override
                public String getSecurityDomainId()
                {
                    // Null when no security domain GUID has been set.
                    return IdentitySource.this.securityDomainGuid != null ? IdentitySource.this.securityDomainGuid.getId() : null;
                }
            };
        }
        return details;
    }

    /**
     * Returns true if the useEmailAsLoginId option is set, i.e., if the profile ID attribute
     * is the same as the email attribute.
     *
     * @return
     */
    public boolean isUseEmailAsLoginId()
    {
        // StringUtils.equals is null-safe and case-sensitive. When both mappings are unset (null)
        // the result is true; when only one is null it is false; "mail" and "Mail" count as
        // different.
        return StringUtils.equals(principalMapLoginId, principalMapEmail);
    }

    @Override
    public boolean equals(Object copy)
    {
        // Checks identity first, so an object always equals itself even while its guid is null.
        if (this == copy)
            return true;
        // instanceof also rejects null and admits subclasses.
        if (!(copy instanceof IdentitySource))
            return false;

        IdentitySource that = (IdentitySource) copy;

        // Only guid is compared. Two sources with null GUIDs are equal whatever their other fields
        // are, and changing names or mappings never changes equality.
        return new EqualsBuilder().append(guid, that.guid).isEquals();
    }

    @Override
    public int hashCode()
    {
        // HashCodeBuilder(3, 7) starts at 3 and multiplies by 7 for each appended value. The
        // result is 21 + guid.hashCode(), or 21 when guid is null, which keeps it consistent with
        // equals because both methods use only guid.
        return new HashCodeBuilder(3, 7).append(guid).toHashCode();
    }

    /**
     * @return Returns the algorithm.
     */
    public String getAlgorithm()
    {
        return algorithm;
    }

    /**
     * @param algorithm
     *            The algorithm to set.
     */
    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
     * @return Returns the saltSize.
     */
    public int getSaltSize()
    {
        // Zero until setSaltSize is called; no range is enforced here.
        return saltSize;
    }

    /**
     * @param saltSize
     *            The saltSize to set.
     */
    public void setSaltSize(int saltSize)
    {
        this.saltSize = saltSize;
    }

    public ConnectionInfo[] getConnectionInfo()
    {
        // Returns the stored array itself, so element changes made by a caller alter this object's
        // state.
        return connectionInfo;
    }

    public void setConnectionInfo(ConnectionInfo[] connectionInfo)
    {
        this.connectionInfo = connectionInfo;
    }
    
    /**
    *
    * @return boolean
    */
   public boolean isAllowMisMatchedEXUIDConfig()
   {
       return allowMisMatchedEXUIDConfig;
   }

   public void setAllowMisMatchedEXUIDConfig(boolean allowMisMatchedEXUIDConfig)
   {
       this.allowMisMatchedEXUIDConfig = allowMisMatchedEXUIDConfig;
   }

   /**
    * @return Returns the allowOverlappingDNs
    */
   public boolean isAllowOverlappingDNs()
   {
       // False by default, like the other allow flags below.
       return allowOverlappingDNs;
   }

   /**
    * @param allowOverlappingDNs The allowOverlappingDNs to set.
    */
   public void setAllowOverlappingDNs(boolean allowOverlappingDNs)
   {
       this.allowOverlappingDNs = allowOverlappingDNs;
   }

   public Set<String> getWarnings()
   {
       // May be the initial immutable empty set, or whatever set was last passed in, including
       // null.
       return warnings;
   }

   public void setWarnings(Set<String> newWarnings)
   {
       // Stored as given: no copy is made and null is accepted.
       warnings = newWarnings;
   }

   /**
    * Whether to allow invalid identity source type being set.
    */
   public boolean isAllowInvalidIdentitySrcType()
   {
       // Defaults to false; like srcType itself, this class keeps the flag without acting on it.
       return allowInvalidIdentitySrcType;
   }

   public void setAllowInvalidIdentitySrcType(boolean allowInvalidIdentitySrcType)
   {
       this.allowInvalidIdentitySrcType = allowInvalidIdentitySrcType;
   }
}
