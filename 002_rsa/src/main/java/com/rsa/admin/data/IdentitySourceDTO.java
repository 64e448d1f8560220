/*
 * Carries the settings of one identity source between layers as a serializable bean. The settings
 * cover its identity and audit data, its security domain, and where principals and groups are
 * searched (base DN, filter, scope). They also cover which attribute names map to each user and
 * group property, a set of behaviour flags, and a slot name with connection info. Every field
 * except serialVersionUID is read and written through its own getter/setter pair, with no
 * validation and no cross-field checks, so keeping related fields consistent is the caller's job.
 * No call order is required, and any field that is never set keeps the default declared here.
 * toString renders a subset of the fields as tab-indented multi-line text.
 */
package com.rsa.admin.data;

import com.rsa.common.dto.CommonDTO;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * The class is not final, so a subclass may override the plain accessors, but not the ones
 * declared final further down.
 */
public class IdentitySourceDTO implements Serializable, CommonDTO {
    /**
     * A fixed serialVersionUID keeps serialized instances readable after compatible edits to the
     * class; changing this number makes previously serialized forms fail to deserialize.
     */
    private static final long serialVersionUID = 7988821888387436229L;

    /**
     * Identity fields start as null, so a freshly constructed DTO has no guid or name until a
     * caller sets them.
     */
    private String guid = null;
    private String name = null;
    /**
     * Starts at -1 rather than the int default of 0, so a type that was never set can be told
     * apart from a type of 0.
     */
    private int srcType = -1;

    private String description = null;

    /**
     * Defaults to true, so a DTO on which setInternal is never called reports itself as internal.
     */
    private boolean internal = true;

    /**
     * No initializer, so this is null until set; the setter keeps the caller's Date object itself,
     * so later changes to that Date show up here too.
     */
    private Date lastModifiedOn;
    private String lastModifiedBy;

    /**
     * The security domain guid and name are separate fields, and nothing here keeps them in step;
     * setting one leaves the other unchanged.
     */
    private String securityDomainGuid = null;
    private String securityDomainName = null;

    /**
     * The base DN and filter are kept exactly as given, with no syntax check; an empty string is
     * stored as-is and is distinct from null.
     */
    private String principalBaseDN = null;
    private String principalFilter = null;

    /**
     * Plain int with no range check, so any value is accepted; the default is 0.
     */
    private int principalSearchScope = 0;

    /**
     * Attribute-name mappings for user properties; each one is independent and stays null until
     * set.
     */
    private String principalMapFirstName = null;
    private String principalMapMiddleName = null;
    private String principalMapLastName = null;

    private String principalMapLoginId = null;
    private String principalMapRDN = null;
    private String principalMapEmail = null;
    private String principalMapCertDN = null;
    private String principalMapPassword = null;
    private String principalObjectClass = null;

    /**
     * Required and fixed attributes are each split into a name field and a value field with
     * independent setters, so one half can be set without the other.
     */
    private String principalRequiredAttribute = null;
    private String principalRequiredAttributeValue = null;
    private String principalFixedAttribute = null;
    private String principalFixedAttributeValue = null;

    /**
     * The exuid mapping and the password-disabled flag are unrelated fields; the flag defaults to
     * false whatever the mappings hold.
     */
    private String principalMapExuid = null;
    private boolean principalPasswordDisabled = false;

    /**
     * Defaults to false; toString reports it under the label "Detect User Move Enabled".
     */
    private boolean ldapUserMoveEnabled = false;

    /**
     * Group lookup settings follow the same base DN, filter, scope, mapping and object-class
     * layout as the principal fields above.
     */
    private String groupBaseDN = null;
    private String groupFilter = null;

    /**
     * Same rules as principalSearchScope: any int is accepted, and the default is 0.
     */
    private int groupSearchScope = 0;

    private String groupMapName = null;
    private String groupMapRDN = null;
    private String groupMapMember = null;
    private String groupObjectClass = null;

    /**
     * Group required and fixed attributes follow the same split into name and value fields as the
     * principal ones, with the same independence.
     */
    private String groupRequiredAttribute = null;
    private String groupRequiredAttributeValue = null;
    private String groupFixedAttribute = null;
    private String groupFixedAttributeValue = null;

    /**
     * Enabling this flag does not fill groupMapMemberOf; the two must be set separately.
     */
    private boolean groupMemberOfEnabled = false;
    private String groupMapMemberOf = null;
    private String runtimeSource = null;
    private boolean runtimeOnly = false;
    /**
     * Defaults to 0, and the setter accepts any int, including negative values.
     */
    private int searchLimit = 0;

    /**
     * checkSchema defaults to true and nativeEnable to false; both are plain flags with no
     * dependency on other fields.
     */
    private boolean checkSchema = true;
    private boolean nativeEnable = false;
    private String defaultADGroupType = null;

    /**
     * Exposed as the bean property readOnly through isReadOnly() and setReadOnly(); defaults to
     * true.
     */
    private boolean isReadOnly = true;

    // Slot info
    private String slotName = null;
    /**
     * This flag is not derived from connectionInfos: it can be true while the array is null, or
     * false while the array is filled, unless callers set both together.
     */
    private boolean isConnectionInfoIncluded = false;
    /**
     * Null by default; the setter stores the caller's array and the getter returns that same
     * array, so changes to its elements made through either reference affect this DTO.
     */
    private ConnectionInfoDTO[] connectionInfos = null;

    /**
     * The three deprecated pool names are still serialized and still printed by toString.
     */
    @Deprecated
    private String userPoolName = null;
    @Deprecated
    private String groupPoolName = null;
    @Deprecated
    private String bindPoolName = null;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getLastModifiedOn() {
        return lastModifiedOn;
    }

    public void setLastModifiedOn(Date lastModifiedOn) {
        this.lastModifiedOn = lastModifiedOn;
    }

    public String getLastModifiedBy() {
        return lastModifiedBy;
    }

    public void setLastModifiedBy(String lastModifiedBy) {
        this.lastModifiedBy = lastModifiedBy;
    }

    public String getSecurityDomainGuid() {
        return securityDomainGuid;
    }

    public void setSecurityDomainGuid(String securityDomainGuid) {
        this.securityDomainGuid = securityDomainGuid;
    }

    public String getSecurityDomainName() {
        return securityDomainName;
    }

    public void setSecurityDomainName(String securityDomainName) {
        this.securityDomainName = securityDomainName;
    }

    public String getPrincipalBaseDN() {
        return principalBaseDN;
    }

    public void setPrincipalBaseDN(String principalBaseDN) {
        this.principalBaseDN = principalBaseDN;
    }

    public String getPrincipalFilter() {
        return principalFilter;
    }

    public void setPrincipalFilter(String principalFilter) {
        this.principalFilter = principalFilter;
    }

    public int getPrincipalSearchScope() {
        return principalSearchScope;
    }

    public void setPrincipalSearchScope(int principalSearchScope) {
        this.principalSearchScope = principalSearchScope;
    }

    public String getPrincipalMapFirstName() {
        return principalMapFirstName;
    }

    public void setPrincipalMapFirstName(String principalMapFirstName) {
        this.principalMapFirstName = principalMapFirstName;
    }

    public String getPrincipalMapMiddleName() {
        return principalMapMiddleName;
    }

    public void setPrincipalMapMiddleName(String principalMapMiddleName) {
        this.principalMapMiddleName = principalMapMiddleName;
    }

    public String getPrincipalMapLastName() {
        return principalMapLastName;
    }

    public void setPrincipalMapLastName(String principalMapLastName) {
        this.principalMapLastName = principalMapLastName;
    }

    public String getPrincipalMapLoginId() {
        return principalMapLoginId;
    }

    public void setPrincipalMapLoginId(String principalMapLoginId) {
        this.principalMapLoginId = principalMapLoginId;
    }

    public String getPrincipalMapRDN() {
        return principalMapRDN;
    }

    public void setPrincipalMapRDN(String principalMapRDN) {
        this.principalMapRDN = principalMapRDN;
    }

    public String getPrincipalMapEmail() {
        return principalMapEmail;
    }

    public void setPrincipalMapEmail(String principalMapEmail) {
        this.principalMapEmail = principalMapEmail;
    }

    public String getPrincipalMapCertDN() {
        return principalMapCertDN;
    }

    public void setPrincipalMapCertDN(String principalMapCertDN) {
        this.principalMapCertDN = principalMapCertDN;
    }

    public String getPrincipalMapPassword() {
        return principalMapPassword;
    }

    public void setPrincipalMapPassword(String principalMapPassword) {
        this.principalMapPassword = principalMapPassword;
    }

    public String getGroupBaseDN() {
        return groupBaseDN;
    }

    public void setGroupBaseDN(String groupBaseDN) {
        this.groupBaseDN = groupBaseDN;
    }

    public String getGroupFilter() {
        return groupFilter;
    }

    public void setGroupFilter(String groupFilter) {
        this.groupFilter = groupFilter;
    }

    public int getGroupSearchScope() {
        return groupSearchScope;
    }

    public void setGroupSearchScope(int groupSearchScope) {
        this.groupSearchScope = groupSearchScope;
    }

    public String getGroupMapName() {
        return groupMapName;
    }

    public void setGroupMapName(String groupMapName) {
        this.groupMapName = groupMapName;
    }

    public String getGroupMapRDN() {
        return groupMapRDN;
    }

    public String getGroupMapMember() {
        return groupMapMember;
    }

    public void setGroupMapRDN(String groupMapRDN) {
        this.groupMapRDN = groupMapRDN;
    }

    public void setGroupMapMember(String groupMapMember) {
        this.groupMapMember = groupMapMember;
    }

    /**
     * The deprecated accessors still read and write their fields normally; the annotation only
     * warns callers at compile time.
     */
    @Deprecated
    public String getUserPoolName() {
        return userPoolName;
    }

    @Deprecated
    public void setUserPoolName(String userPoolName) {
        this.userPoolName = userPoolName;
    }

    @Deprecated
    public String getGroupPoolName() {
        return groupPoolName;
    }

    @Deprecated
    public void setGroupPoolName(String groupPoolName) {
        this.groupPoolName = groupPoolName;
    }

    @Deprecated
    public String getBindPoolName() {
        return bindPoolName;
    }

    @Deprecated
    public void setBindPoolName(String bindPoolName) {
        this.bindPoolName = bindPoolName;
    }

    public boolean isInternal() {
        return internal;
    }

    public void setInternal(boolean internal) {
        this.internal = internal;
    }

    public String getPrincipalObjectClass() {
        return principalObjectClass;
    }

    public void setPrincipalObjectClass(String principalObjectClass) {
        this.principalObjectClass = principalObjectClass;
    }

    public String getGroupObjectClass() {
        return groupObjectClass;
    }

    public void setGroupObjectClass(String groupObjectClass) {
        this.groupObjectClass = groupObjectClass;
    }

    /**
     * From here on, several accessors are final, so a subclass cannot override them; the plain
     * ones around them remain overridable.
     */
    public final String getPrincipalRequiredAttribute() {
        return principalRequiredAttribute;
    }

    public final void setPrincipalRequiredAttribute(String principalRequiredAttribute) {
        this.principalRequiredAttribute = principalRequiredAttribute;
    }

    public final String getPrincipalRequiredAttributeValue() {
        return principalRequiredAttributeValue;
    }

    public final void setPrincipalRequiredAttributeValue(String principalRequiredAttributeValue) {
        this.principalRequiredAttributeValue = principalRequiredAttributeValue;
    }

    public final String getPrincipalFixedAttribute() {
        return principalFixedAttribute;
    }

    public final void setPrincipalFixedAttribute(String principalFixedAttribute) {
        this.principalFixedAttribute = principalFixedAttribute;
    }

    public final String getPrincipalFixedAttributeValue() {
        return principalFixedAttributeValue;
    }

    public final void setPrincipalFixedAttributeValue(String principalFixedAttributeValue) {
        this.principalFixedAttributeValue = principalFixedAttributeValue;
    }

    public String getPrincipalMapExuid() {
        return principalMapExuid;
    }

    public void setPrincipalMapExuid(String principalMapExuid) {
        this.principalMapExuid = principalMapExuid;
    }

    public boolean isPrincipalPasswordDisabled() {
        return principalPasswordDisabled;
    }

    public void setPrincipalPasswordDisabled(boolean principalPasswordDisabled) {
        this.principalPasswordDisabled = principalPasswordDisabled;
    }

    public boolean isLdapUserMoveEnabled() {
        return ldapUserMoveEnabled;
    }

    public void setLdapUserMoveEnabled(boolean ldapUserMoveEnabled) {
        this.ldapUserMoveEnabled = ldapUserMoveEnabled;
    }

    public final String getGroupRequiredAttribute() {
        return groupRequiredAttribute;
    }

    public final void setGroupRequiredAttribute(String groupRequiredAttribute) {
        this.groupRequiredAttribute = groupRequiredAttribute;
    }

    public final String getGroupRequiredAttributeValue() {
        return groupRequiredAttributeValue;
    }

    public final void setGroupRequiredAttributeValue(String groupRequiredAttributeValue) {
        this.groupRequiredAttributeValue = groupRequiredAttributeValue;
    }

    public final String getGroupFixedAttribute() {
        return groupFixedAttribute;
    }

    public final void setGroupFixedAttribute(String groupFixedAttribute) {
        this.groupFixedAttribute = groupFixedAttribute;
    }

    public final String getGroupFixedAttributeValue() {
        return groupFixedAttributeValue;
    }

    public final void setGroupFixedAttributeValue(String groupFixedAttributeValue) {
        this.groupFixedAttributeValue = groupFixedAttributeValue;
    }

    public final boolean isGroupMemberOfEnabled() {
        return groupMemberOfEnabled;
    }

    public final void setGroupMemberOfEnabled(boolean groupMemberOfEnabled) {
        this.groupMemberOfEnabled = groupMemberOfEnabled;
    }

    public final String getGroupMapMemberOf() {
        return groupMapMemberOf;
    }

    public final void setGroupMapMemberOf(String groupMapMemberOf) {
        this.groupMapMemberOf = groupMapMemberOf;
    }

    public final String getRuntimeSource() {
        return runtimeSource;
    }

    public final void setRuntimeSource(String runtimeSource) {
        this.runtimeSource = runtimeSource;
    }

    public final boolean isRuntimeOnly() {
        return runtimeOnly;
    }

    public final void setRuntimeOnly(boolean runtimeOnly) {
        this.runtimeOnly = runtimeOnly;
    }

    public final int getSearchLimit() {
        return searchLimit;
    }

    public final void setSearchLimit(int searchLimit) {
        this.searchLimit = searchLimit;
    }

    public final boolean isCheckSchema() {
        return checkSchema;
    }

    public final void setCheckSchema(boolean checkSchema) {
        this.checkSchema = checkSchema;
    }

    public final boolean isNativeEnable() {
        return nativeEnable;
    }

    public final void setNativeEnable(boolean nativeEnable) {
        this.nativeEnable = nativeEnable;
    }

    public final String getDefaultADGroupType() {
        return defaultADGroupType;
    }

    public final void setDefaultADGroupType(String defaultADGroupType) {
        this.defaultADGroupType = defaultADGroupType;
    }

    public boolean isReadOnly() {
        return isReadOnly;
    }

    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    public String getSlotName() {
        return slotName;
    }

    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    /**
     * Returns only the stored flag; it does not look at connectionInfos.
     */
    public boolean isConnectionInfoIncluded() {
        return isConnectionInfoIncluded;
    }

    public void setConnectionInfoIncluded(boolean isConnectionInfoIncluded) {
        this.isConnectionInfoIncluded = isConnectionInfoIncluded;
    }

    public ConnectionInfoDTO[] getConnectionInfos() {
        return connectionInfos;
    }

    /**
     * Stores the reference as given, with no copy and no null check, and does not update
     * isConnectionInfoIncluded.
     */
    public void setConnectionInfos(ConnectionInfoDTO[] connectionInfos) {
        this.connectionInfos = connectionInfos;
    }

    /**
     * Only some of the fields appear in this text: the required and fixed attributes, memberOf
     * settings, runtime fields, search limit, schema and native flags, group type, read-only and
     * internal flags, password-disabled flag and connection info array are all left out.
     */
    @Override
    public String toString() {
        // String concatenation prints null fields as "null" and lastModifiedOn through
        // Date.toString; the guid and name of the security domain share the label
        // "SecurityDomain", so they can only be told apart by order (guid first, then name).
        return "\tName:" + this.name +
                "\n\tGuid:" + this.guid +
                "\n\tType:" + this.srcType + "\tDescription: " + this.description + "\n" +
                "\tLastMod:" + this.lastModifiedOn +
                "\n\tBy:" + this.lastModifiedBy + "\n" +
                "\n\tSecurityDomain:" + this.securityDomainGuid +
                "\n\tSecurityDomain:" + this.securityDomainName +
                "\n\tPrincipalBaseDN:" + this.principalBaseDN +
                "\n\tPrincipalFilter:" + this.principalFilter + "\n" +
                "\tPrincipalSearchScope:" + this.principalSearchScope + "\n" +
                "\tPrincipalMapFirst:" + this.principalMapFirstName +
                "\n\tPrincipalMapMid:" + this.principalMapMiddleName +
                "\n\tPrincipalMapLast:" + this.principalMapLastName +
                "\n\tPrincipalMapUid:" + this.principalMapLoginId +
                "\n\tPrincipalMapRDN:" + this.principalMapRDN +
                "\n\tPrincipalMapEmail:" + this.principalMapEmail + "\n" +
                "\tPrincipalMapCertDN:" + this.principalMapCertDN +
                "\n\tPrincipalMapPasswd:" + this.principalMapPassword +
                "\n\tPrincipal Objectclass:" + this.principalObjectClass +
                "\n\tPrincipal Map Exuid:" + this.principalMapExuid +
                "\n\tDetect User Move Enabled:" + this.ldapUserMoveEnabled  +
                "\n\tGroup Base DN:" + this.groupBaseDN +
                "\n\tGroupFilter:" + this.groupFilter + "\n" +
                "\n\tGroup Search Scope:" + this.groupSearchScope +
                "\n\tGroupMapName:" + this.groupMapName +
                "\n\tGroupMapRDN:" + this.groupMapRDN +
                "\n\tGroup Objectclass:" + this.groupObjectClass +
                "\n\tSlotName: " + this.slotName +
                "\n\tIsConnectionInfoIncluded:" + this.isConnectionInfoIncluded +
                "\n\tUser Pool:" + this.userPoolName +
                "\n\tGroup Pool:" + this.groupPoolName +
                "\n\tBind Pool:" + this.bindPoolName + "\n";
    }
}
