/*
 * Holds the configuration of one identity source: search bases, filters and scopes, attribute-name
 * mappings for users (principals) and groups, pool names and flags. Most members are plain
 * accessors, but a few derive answers: the type tests compare srcType with fixed numbers,
 * getCoreMapping and setCoreMapping route a (type, key) pair onto one single-attribute field, and
 * the contains-checks read the core sets, which must be set before they are queried. The principal
 * mapping setters store unmodifiable copies, while the other maps and sets are kept by reference.
 * getDomainObjectDetails lazily builds an audit view that reads the live fields on every call.
 */
package com.rsa.ims.admin.data;

import com.rsa.common.GUID;
import com.rsa.ims.logging.auditsys.DomainObjectDetails;
import com.rsa.ims.logging.auditsys.DomainObjectType;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * <p>
 * This is a data class for an <em>Identity Source</em> which is a set of data 
 * that defines an Identity Store.
 * </p>
 * 
 */
public class IdentitySource 
{
  /**
   * Stays null until set; the audit view from getDomainObjectDetails then reports a null id.
   */
  private GUID guid = null;
  private String name = null;
  /**
   * Starts at -1, which matches no exact type test: with the default, isLDAP is true (-1 < 9)
   * while isSQL, isAD and isSunOne are all false.
   */
  private int srcType = -1;
  private String description = null;
  private Date lastModifiedOn;
  private String lastModifiedBy;
  private GUID securityDomainGuid = null;
  private String securityDomainName = null;
  // common fields
  private String principalBaseDN = null;
  private String  principalFilter = null;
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
  /**
   * Defaults: password mapping enabled, user moves enabled.
   */
  private boolean  principalPasswordDisabled = false;
  private boolean  ldapUserMoveEnabled = true;
  private String groupBaseDN = null;
  private String groupFilter = null;
  private int groupSearchScope = 0;
  private String  groupMapName = null;
  private String groupMapRDN = null; 
  private String defaultADGroupType = null;
  private String userPoolName = null;
  private String groupPoolName = null;
  private String bindPoolName = null;
  /**
   * Defaults to true, so a new instance reports read-only until setReadOnly(false) is called.
   */
  private boolean readOnly = true;

  // mapping_section map
  private Map<String, String> principal = Collections.emptyMap();
  /**
   * These maps have no default and stay null until their setters run; they are stored exactly as
   * passed.
   */
  private Map<String, String> principalIntrinsic;
  private Map<String, String> principalIntrinsicReverse;
  private Map<String, String> groupMappings;
  private Map principalTypes;
  private Map groupTypes;
  
  // mapping reverse map
  private Map principalReverse = Collections.emptyMap();
  private Map groupReverseMappings;

  // mapping core metadata
  private Set principalCoreLogical;
  private Set isPrincipalCorePhysical;
  private Set isGroupCorePhysical;

  // BuiltIn data
  private boolean internal = true;

  // LDAP objects
  private String principalObjectclass;
  private String principalMapLoginuid;
  private String principalRequiredAttribute;
  private String principalRequiredAttributeValue;
  private String principalFixedAttribute = null;
  private String principalFixedAttributeValue = null;
  private String groupObjectclass;
  private String groupRequiredAttribute;
  private String groupRequiredAttributeValue;
  private String groupFixedAttribute = null;
  private String groupFixedAttributeValue = null;
  private String groupMapMember;
  private boolean groupMemberOfEnabled;
  private String groupMapMemberOf;
  private GUID runtimeSource = null;
  private boolean runtimeOnly = false;
  private int searchLimit = 0;
  private boolean checkSchema = true;
  private boolean nativeEnable = false;

  public GUID getGuid()
  {
    return this.guid;
  }

  public void setGuid(GUID guid)
  {
    this.guid = guid;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public int getSrcType()
  {
    return this.srcType;
  }

  public void setSrcType(int srcType)
  {
    this.srcType = srcType;
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(String description)
  {
    this.description = description;
  }

  public Date getLastModifiedOn()
  {
    return this.lastModifiedOn;
  }

  public void setLastModifiedOn(Date lastModifiedOn)
  {
    this.lastModifiedOn = lastModifiedOn;
  }

  public String getLastModifiedBy()
  {
    return this.lastModifiedBy;
  }

  public void setLastModifiedBy(String lastModifiedBy)
  {
    this.lastModifiedBy = lastModifiedBy;
  }

  public GUID getSecurityDomainGuid()
  {
    return this.securityDomainGuid;
  }

  public void setSecurityDomainGuid(GUID securityDomainGuid)
  {
    this.securityDomainGuid = securityDomainGuid;
  }

  public String getSecurityDomainName()
  {
    return this.securityDomainName;
  }

  public void setSecurityDomainName(String securityDomainName)
  {
    this.securityDomainName = securityDomainName;
  }

  public String getPrincipalBaseDN()
  {
    return this.principalBaseDN;
  }

  public void setPrincipalBaseDN(String principalBaseDN)
  {
    this.principalBaseDN = principalBaseDN;
  }

  public String getPrincipalFilter()
  {
    return this.principalFilter;
  }

  public void setPrincipalFilter(String principalFilter)
  {
    this.principalFilter = principalFilter;
  }

  public int getPrincipalSearchScope()
  {
    return this.principalSearchScope;
  }

  public void setPrincipalSearchScope(int principalSearchScope)
  {
    this.principalSearchScope = principalSearchScope;
  }

  public String getPrincipalMapFirstName()
  {
    return this.principalMapFirstName;
  }

  public void setPrincipalMapFirstName(String principalMapFirstName)
  {
    this.principalMapFirstName = principalMapFirstName;
  }

  public String getPrincipalMapMiddleName() {
    return principalMapMiddleName;
  }

  public void setPrincipalMapMiddleName(String principalMapMiddleName) {
    this.principalMapMiddleName = principalMapMiddleName;
  }

  public String getPrincipalMapLastName()
  {
    return this.principalMapLastName;
  }

  public void setPrincipalMapLastName(String principalMapLastName)
  {
    this.principalMapLastName = principalMapLastName;
  }

  public String getPrincipalMapLoginId()
  {
    return this.principalMapLoginId;
  }

  public void setPrincipalMapLoginId(String principalMapLoginId)
  {
    this.principalMapLoginId = principalMapLoginId;
  }

  public String getPrincipalMapRDN()
  {
    return this.principalMapRDN;
  }

  public void setPrincipalMapRDN(String principalMapRDN)
  {
    this.principalMapRDN = principalMapRDN;
  }

  public String getPrincipalMapEmail()
  {
    return this.principalMapEmail;
  }

  public void setPrincipalMapEmail(String principalMapEmail)
  {
    this.principalMapEmail = principalMapEmail;
  }

  public String getPrincipalMapCertDN()
  {
    return this.principalMapCertDN;
  }

  public void setPrincipalMapCertDN(String principalMapCertDN)
  {
    this.principalMapCertDN = principalMapCertDN;
  }

  public String getPrincipalMapPassword()
  {
    return this.principalMapPassword;
  }

  public void setPrincipalMapPassword(String principalMapPassword)
  {
    this.principalMapPassword = principalMapPassword;
  }

  public String getGroupBaseDN()
  {
    return this.groupBaseDN;
  }

  public void setGroupBaseDN(String groupBaseDN)
  {
    this.groupBaseDN = groupBaseDN;
  }

  public int getGroupSearchScope()
  {
    return this.groupSearchScope;
  }

  public void setGroupSearchScope(int groupSearchScope)
  {
    this.groupSearchScope = groupSearchScope;
  }

  public String getGroupMapName()
  {
    return this.groupMapName;
  }

  public void setGroupMapName(String groupMapName)
  {
    this.groupMapName = groupMapName;
  }

  public String getGroupMapRDN() {
    return this.groupMapRDN;
  } 

  public void setGroupMapRDN(String groupMapRDN) {
    this.groupMapRDN = groupMapRDN;
  }

  public String getGroupFilter()
  {
    return this.groupFilter;
  }

  public void setGroupFilter(String groupFilter)
  {
    this.groupFilter = groupFilter;
  }

  public String getUserPoolName()
  {
    return this.userPoolName;
  }

  public void setUserPoolName(String userPoolName)
  {
    this.userPoolName = userPoolName;
  }

  public String getGroupPoolName()
  {
    return this.groupPoolName;
  }

  public void setGroupPoolName(String groupPoolName)
  {
    this.groupPoolName = groupPoolName;
  }

  public String getBindPoolName()
  {
    return this.bindPoolName;
  }

  public void setBindPoolName(String bindPoolName)
  {
    this.bindPoolName = bindPoolName;
  }

  /**
   * Stored and returned by reference, so edits by the caller or by other holders show through.
   */
  public Map getPrincipalTypes()
  {
    return this.principalTypes;
  }

  public void setPrincipalTypes(Map principalTypes)
  {
    this.principalTypes = principalTypes;
  }

  public Map getGroupTypes()
  {
    return this.groupTypes;
  }

  public void setGroupTypes(Map groupTypes)
  {
    this.groupTypes = groupTypes;
  }

  public void setInternal(boolean b)
  {
    this.internal = b;
  }
  
  public boolean isInternal()
  {
    return this.internal;
  }

  public String getPrincipalObjectclass()
  {
    return this.principalObjectclass;
  }

  public void setPrincipalObjectclass(String principalObjectclass)
  {
    this.principalObjectclass = principalObjectclass;
  }

  public String getPrincipalMapLoginuid()
  {
    return this.principalMapLoginuid;
  }

  public void setPrincipalMapLoginuid(String principalMapLoginuid)
  {
    this.principalMapLoginuid = principalMapLoginuid;
  }

  public String getPrincipalRequiredAttribute()
  {
    return this.principalRequiredAttribute;
  }

  public void setPrincipalRequiredAttribute(String principalRequiredAttribute)
  {
    this.principalRequiredAttribute = principalRequiredAttribute;
  }

  public String getPrincipalRequiredAttributeValue()
  {
    return this.principalRequiredAttributeValue;
  }

  public void setPrincipalRequiredAttributeValue(String principalRequiredAttributeValue)
  {
    this.principalRequiredAttributeValue = principalRequiredAttributeValue;
  }

  public String getPrincipalMapExuid()
  {
    return this.principalMapExuid;
  }

  public void setPrincipalMapExuid(String principalMapExuid)
  {
    this.principalMapExuid = principalMapExuid;
  }

  public boolean isPrincipalPasswordDisabled() {
    return this.principalPasswordDisabled;
  }

  public void setPrincipalPasswordDisabled(boolean principalPasswordDisabled) {
    this.principalPasswordDisabled = principalPasswordDisabled;
  }

  public boolean isLdapUserMoveEnabled() {
    return this.ldapUserMoveEnabled;
  }

  public void setLdapUserMoveEnabled(boolean ldapUserMoveEnabled) {
    this.ldapUserMoveEnabled = ldapUserMoveEnabled;
  }

public String getGroupObjectclass() {
    return this.groupObjectclass;
  }

  public void setGroupObjectclass(String groupObjectclass)
  {
    this.groupObjectclass = groupObjectclass;
  }

  public String getGroupRequiredAttribute()
  {
    return this.groupRequiredAttribute;
  }

  public void setGroupRequiredAttribute(String groupRequiredAttribute)
  {
    this.groupRequiredAttribute = groupRequiredAttribute;
  }

  public String getGroupRequiredAttributeValue()
  {
    return this.groupRequiredAttributeValue;
  }

  public void setGroupRequiredAttributeValue(String groupRequiredAttributeValue)
  {
    this.groupRequiredAttributeValue = groupRequiredAttributeValue;
  }

  public void setGroupMapMember(String update) {
    this.groupMapMember = update;
  }

  public String getGroupMapMember() {
    return this.groupMapMember;
  }

  public final boolean isGroupMemberOfEnabled() {
    return this.groupMemberOfEnabled;
  }

  public final void setGroupMemberOfEnabled(boolean groupMemberOfEnabled) {
    this.groupMemberOfEnabled = groupMemberOfEnabled;
  }

  public void setGroupMapMemberOf(String update) {
    this.groupMapMemberOf = update;
  }

  public String getGroupMapMemberOf()
  {
    return this.groupMapMemberOf;
  }

  public final String getPrincipalFixedAttribute() {
    return this.principalFixedAttribute;
  }

  public final void setPrincipalFixedAttribute(String principalFixedAttribute) {
    this.principalFixedAttribute = principalFixedAttribute;
  }

  public final String getPrincipalFixedAttributeValue() {
    return this.principalFixedAttributeValue;
  }

  public final void setPrincipalFixedAttributeValue(String principalFixedAttributeValue) {
    this.principalFixedAttributeValue = principalFixedAttributeValue;
  }

  public final String getGroupFixedAttribute() {
    return this.groupFixedAttribute;
  }

  public final void setGroupFixedAttribute(String groupFixedAttribute) {
    this.groupFixedAttribute = groupFixedAttribute;
  }

  public final String getGroupFixedAttributeValue() {
    return this.groupFixedAttributeValue;
  }

  public final void setGroupFixedAttributeValue(String groupFixedAttributeValue) {
    this.groupFixedAttributeValue = groupFixedAttributeValue;
  }

  public final GUID getRuntimeSource() {
    return this.runtimeSource;
  }

  public final void setRuntimeSource(GUID runtimeSource) {
    this.runtimeSource = runtimeSource;
  }

  public final boolean isRuntimeOnly() {
    return this.runtimeOnly;
  }

  public final void setRuntimeOnly(boolean runtimeOnly) {
    this.runtimeOnly = runtimeOnly;
  }

  public final int getSearchLimit() {
    return this.searchLimit;
  }

  public final void setSearchLimit(int searchLimit) {
    this.searchLimit = searchLimit;
  }

  public final boolean isCheckSchema() {
    return this.checkSchema;
  }

  public final void setCheckSchema(boolean checkSchema) {
    this.checkSchema = checkSchema;
  }

  public final boolean isNativeEnable() {
    return this.nativeEnable;
  }

  public final void setNativeEnable(boolean nativeEnable) {
    this.nativeEnable = nativeEnable;
  }

  /**
   * Any type above 9 counts as SQL: 10 is SQL, while 9 is neither SQL nor LDAP.
   */
  public boolean isSQL()
  {
    return (this.srcType > 9);
  }
  
  /**
   * Type 0 is also LDAP, since isLDAP accepts every value below 9.
   */
  public boolean isAD()
  {
    return (this.srcType == 0);
  }
  
  /**
   * Type 1 likewise also passes isLDAP.
   */
  public boolean isSunOne()
  {
    return (this.srcType == 1);
  }
  
  /**
   * Accepts every value below 9, negatives included, so the -1 default counts as LDAP.
   */
  public boolean isLDAP()
  {
    return (this.srcType < 9);
  }
  
  /*
   *  Core Mappings
   */
  public String getCoreMapping(String type, String key)
  {
    // Only "PRINCIPAL" selects the principal branch (case-sensitive); a null type or key throws
    // NullPointerException from equals. A null result means the mapped field is unset, not that
    // the key is unknown; e.g. ("PRINCIPAL", "LOGINUID") returns principalMapLoginId, not
    // principalMapLoginuid.
    String v = null;
    
    if (type.equals("PRINCIPAL"))
    {
      if (key.equals("FIRST_NAME"))
        v = getPrincipalMapFirstName();
      else if (key.equals("MIDDLE_NAME"))
        v = getPrincipalMapMiddleName();
      else if (key.equals("LAST_NAME"))
        v = getPrincipalMapLastName();
      else if (key.equals("LOGINUID"))
        v = getPrincipalMapLoginId();
      else if (key.equals("EMAIL"))
        v = getPrincipalMapEmail();
      else if (key.equals("CERT_DN"))
        v = getPrincipalMapCertDN();
      else if (key.equals("PASSWORD"))
        v = getPrincipalMapPassword();
      else
      {
        // Keys outside the seven listed are rejected; the RDN and Exuid mappings cannot be reached
        // through this method.
        throw new IllegalArgumentException("Invalid Principal Key: " + key);
      }
    }
    else
    {
      // Every type other than "PRINCIPAL", whatever its value, is treated as group, where only
      // "NAME" is accepted.
      if (key.equals("NAME"))
        v = getGroupMapName();
      else
      {
        throw new IllegalArgumentException("Invalid Group Key: " + key);
      }
    }
    return v;
  }
  
  /*
    *  Core Mappings
    */
   public void setCoreMapping(String type, String key, String value)
   {
     // Accepts exactly the same type and key strings as getCoreMapping, so a value set here reads
     // back from the same key; both key lists must change together. A null value clears the field.
     if (type.equals("PRINCIPAL"))
     {
       if (key.equals("FIRST_NAME"))
         setPrincipalMapFirstName(value);
       else if (key.equals("MIDDLE_NAME"))
         setPrincipalMapMiddleName(value);
       else if (key.equals("LAST_NAME"))
         setPrincipalMapLastName(value);
       else if (key.equals("LOGINUID"))
         setPrincipalMapLoginId(value);
       else if (key.equals("EMAIL"))
         setPrincipalMapEmail(value);
       else if (key.equals("CERT_DN"))
         setPrincipalMapCertDN(value);
       else if (key.equals("PASSWORD"))
         setPrincipalMapPassword(value);
       else
       {
         throw new IllegalArgumentException("Invalid Principal Key: " + key);
       }
     }
     else
     {
       // As in getCoreMapping, any non-"PRINCIPAL" type lands here.
       if (key.equals("NAME"))
         setGroupMapName(value);
       else
       {
         throw new IllegalArgumentException("Invalid Group Key: " + key);
       }
     }
   }

  /*
   *  Mappings
   */
  /**
   * Provides a mapping of System keys to external User Identity keys.
   * <pre>
   *  NOTE: Intrisics are not handled here.. any intrinsic of the same name
   *  would override.
   * </pre>
   * @return Map keyed on the system internal key.  Values are the external keys
   */
  public Map<String, String> getPrincipalMappings()
  {
    // The returned map is unmodifiable, so put or remove on it throws
    // UnsupportedOperationException.
    return this.principal;
  }

  public void setPrincipalMappings(Map<String, String> principal)
  {
    // The stored copy is detached: later changes to the argument do not show here, and a null
    // argument throws NullPointerException from putAll.
    this.principal = unmodifiableCopy(principal);
  }

  /**
   * Copies into a fresh HashMap before wrapping, so iteration order follows HashMap rather than
   * the source map, and null keys and values are kept.
   */
  private <K,V> Map<K, V> unmodifiableCopy(Map<K,V> map) {
      Map<K, V> map_ = new HashMap<K, V>();
      map_.putAll(map);
      return Collections.unmodifiableMap(map_);
  }

  /**
   * Provides a mapping of External User Identity keys to System keys.
   * <pre>
   *  NOTE: Intrisics are not handled here.. any intrinsic of the same name
   *  would override.
   * </pre>
   * @return Map keyed on the external key.  Values are the system internal keys
   */
  public Map getPrincipalReverseMappings()
  {
    return this.principalReverse;
  }

  public void setPrincipalReverseMappings(Map principalReverse)
  {
    // The raw map is passed to the generic copy, so element types are not checked here.
    this.principalReverse = unmodifiableCopy(principalReverse);
  }

  public Map getPrincipalIntrinsicReverseMappings()
  {
    return this.principalIntrinsicReverse;
  }

  public void setPrincipalIntrinsicReverseMappings(Map principalIntrinsicReverse)
  {
    // Unlike the principal mappings, stored by reference without copying.
    this.principalIntrinsicReverse = principalIntrinsicReverse;
  }

  public Set getPrincipalCoreLogical()
  {
    return this.principalCoreLogical;
  }

  public void setPrincipalCoreLogical(Set principalCoreLogical)
  {
    this.principalCoreLogical = principalCoreLogical;
  }

  public boolean isPrincipalCoreLogical(String key)
  {
    // Throws NullPointerException if setPrincipalCoreLogical has not been called.
    return this.principalCoreLogical.contains(key);
  }

  public Set getIsPrincipalCorePhysical()
  {
    return this.isPrincipalCorePhysical;
  }

  public void setIsPrincipalCorePhysical(Set isPrincipalCorePhysical)
  {
    this.isPrincipalCorePhysical = isPrincipalCorePhysical;
  }

  public boolean isPrincipalCorePhysical(String key)
  {
    // Throws NullPointerException if setIsPrincipalCorePhysical has not been called.
    return this.isPrincipalCorePhysical.contains(key);
  }

  public Map<String, String> getGroupMappings()
  {
    return this.groupMappings;
  }

  public void setGroupMappings(Map<String, String> groupMappings)
  {
    // Stored by reference, not copied.
    this.groupMappings = groupMappings;
  }

  public Map<String, String> getPrincipalIntrinsicMappings()
  {
    return this.principalIntrinsic;
  }

  public void setPrincipalIntrinsicMappings(Map<String, String> principalIntrinsic)
  {
    this.principalIntrinsic = principalIntrinsic;
  }

  public Map getGroupReverseMappings()
  {
    return this.groupReverseMappings;
  }

  public void setGroupReverseMappings(Map groupReverseMappings)
  {
    this.groupReverseMappings = groupReverseMappings;
  }

  public Set getIsGroupCorePhysical()
  {
    return this.isGroupCorePhysical;
  }

  public void setIsGroupCorePhysical(Set isGroupCorePhysical)
  {
    this.isGroupCorePhysical = isGroupCorePhysical;
  }

  public final String getDefaultADGroupType() {
    return this.defaultADGroupType;
  }

  public final void setDefaultADGroupType(String defaultADGroupType) {
    this.defaultADGroupType = defaultADGroupType;
  }

  public boolean isGroupCorePhysical(String key)
  {
    // Throws NullPointerException if setIsGroupCorePhysical has not been called.
    return this.isGroupCorePhysical.contains(key);
  }

  /**
   * <p>
   * Indicates if this identity source is read-only.
   * </p>
   * 
   * @return <code>true</code> if read-only; otherwise, <code>false</code>.
   */
  public boolean isReadOnly()
  {
    return this.readOnly;
  }
  
  public void setReadOnly(boolean r)
  {
    this.readOnly = r;
  }


  public String toString()
  {
    // Null fields print as "null", since StringBuilder appends that text for a null reference. The
    // description is printed under the Host label, and the security domain label appears twice:
    // first with the GUID, then with the name.
    StringBuilder str = new StringBuilder();

    str.append("\tName:").append(this.name).append("\n");
    str.append("\tType:").append(this.srcType).append("\n");
    str.append("\tHost:").append(this.description).append("\n");
    str.append("\tLastMod:").append(this.lastModifiedOn).append("\n");
    str.append("\tBy:").append(this.lastModifiedBy).append("\n");

    str.append("\n");
    
    str.append("\tSecurityDomain:").append(this.securityDomainGuid).append("\n");
    str.append("\tSecurityDomain:").append(this.securityDomainName).append("\n");
    str.append("\tPrincipalBaseDN:").append(this.principalBaseDN).append("\n");
    str.append("\tPrincipalFilter:").append(this.principalFilter).append("\n");
    str.append("\tPrincipalObjectclass:").append(this.principalObjectclass).append("\n");
    str.append("\tPrincipalSearchScope:").append(this.principalSearchScope).append("\n");
    str.append("\tPrincipalMapFirst:").append(this.principalMapFirstName).append("\n");
    str.append("\tPrincipalMapMid:").append(this.principalMapMiddleName).append("\n");
    str.append("\tPrincipalMapLast:").append(this.principalMapLastName).append("\n");
    str.append("\tPrincipalMapUid:").append(this.principalMapLoginId).append("\n");
    str.append("\tPrincipalMapRDN:").append(this.principalMapRDN).append("\n");
    str.append("\tPrincipalMapEmail:").append(this.principalMapEmail).append("\n");
    str.append("\tPrincipalMapCertDN:").append(this.principalMapCertDN).append("\n");
    str.append("\tPrincipalMapPasswd:").append(this.principalMapPassword).append("\n");
    
    str.append("\tGroup Base DN:").append(this.groupBaseDN).append("\n");
    str.append("\n");
    str.append("\tGroup Filter:").append(this.groupFilter);
    str.append("\tGroup Search Scope:").append(this.groupSearchScope).append("\n");  
    str.append("\tGroupMapName:").append(this.groupMapName).append("\n");
    str.append("\tGroupMapRDN:").append(this.groupMapRDN).append("\n");
    str.append("\tGroupObjectClass:").append(this.groupObjectclass).append("\n");
    
    
    str.append("\tUser Pool:").append(this.userPoolName).append("\n");
    str.append("\tGroup Pool:").append(this.groupPoolName).append("\n");
    str.append("\tBind Pool:").append(this.bindPoolName).append("\n");
    str.append("\treadOnly:").append(this.readOnly).append("\n");

    return str.toString();
  }

  /**
   * Created on the first getDomainObjectDetails call and reused afterwards.
   */
  private DomainObjectDetails details;


  /**
   * The anonymous view keeps no copies; each getter reads the outer fields at call time, so a
   * later setName or setGuid shows through the cached object.
   */
  public DomainObjectDetails getDomainObjectDetails() {
    if (details == null) {
      details = new DomainObjectDetails() {
        public String getName() {
          return name;
        }

        public DomainObjectType getType() {
          return DomainObjectType.IDENTITY_SOURCE;
        }

        public String getId() {
          // getId and getIdentitySourceId both return this source's own guid id, so they always
          // agree; both are null while guid is unset.
          return guid == null ? null : guid.getId();
        }

        public String getIdentitySourceId() {
          return guid == null ? null : guid.getId();
        }

        public String getSecurityDomainId() {
          // Null when no security domain GUID has been set.
          return securityDomainGuid != null ? securityDomainGuid.getId() : null;
        }
      };
    }
    return details;
  }

  public boolean isUseEmailAsLoginId() {
    // StringUtils.equals is null-safe: with both mappings "mail" the result is true, with "uid"
    // and "mail" it is false, and with both unset it is true.
    return StringUtils.equals(principalMapLoginId, principalMapEmail);
  }
}
