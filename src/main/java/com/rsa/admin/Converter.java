/*
 * Static, stateless mappers that turn the business and data-layer objects of the identity and
 * administration model into DTOs and back, through overloaded convert methods picked by argument
 * type. On the business side GUIDs are GUID objects; on the DTO side they are typed GUID strings,
 * which GUID.parse turns back into GUIDs, and that is why the DTO-to-business methods declare
 * GUID.UnknownGUIDTypeException. Larger conversions call the smaller overloads: admin roles
 * convert their permission arrays, trusts convert their domain and instance arrays, and principals
 * look up entries in the authenticator table that convert(List<Authenticator>) builds, indexed by
 * bit index. Some methods fetch administration services from ComponentUtils by bean name to fill
 * in data the input lacks. The only shared state is two zero-length arrays that stand in for null
 * scopes.
 */
package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTO;
import com.rsa.admin.data.AdminRoleDTOBase;
import com.rsa.admin.data.AttributeDefinitionDTO;
import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.GroupDTO;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.IdentitySourcePreferenceDTO;
import com.rsa.admin.data.LanguageDTO;
import com.rsa.admin.data.PermissionDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.admin.data.SecurityQuestionsDTO;
import com.rsa.admin.data.TrustDTO;
import com.rsa.admin.data.TrustDomainDTO;
import com.rsa.admin.data.TrustInstanceDTO;
import com.rsa.admin.data.UnresolvablePrincipalDTO;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.PermissionType;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleBase;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Language;
import com.rsa.ims.admin.Permission;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityQuestion;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustSecurityBlock;
import com.rsa.ims.admin.TrustSecurityBlockFactory;
import com.rsa.ims.admin.dal.TrustDomain;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.admin.data.IdentitySourcePreference;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class Converter {
  /**
   * Shared zero-length array used as the DTO-side value when a role's scope array is null, so
   * callers always receive an array rather than null.
   */
  private static final String[] EMPTY_STRING_ARRAY = new String[0];
  /**
   * Business-side counterpart of EMPTY_STRING_ARRAY, used for null scopes and null
   * excluded-attribute lists coming from DTOs.
   */
  private static final GUID[] EMPTY_GUID_ARRAY = new GUID[0];

  /**
   * Private so the class is never instantiated; every member is static.
   */
  private Converter() { }

  /**
   * Copies an attribute definition field by field into its DTO. The business notes become the DTO
   * display text, and the data type is narrowed to a short. The attribute GUID is dereferenced
   * directly, so a definition without a GUID throws NullPointerException. The security domain
   * instead goes through the static GUID.getTypedGuid helper, so nothing is dereferenced on that
   * line.
   */
  public static AttributeDefinitionDTO convert(AttributeDefinition bizDTO) {
    AttributeDefinitionDTO out = new AttributeDefinitionDTO();
    out.setLogicalType(bizDTO.getLogicalType());
    out.setDataType((short) bizDTO.getDataType());
    out.setDelegatable(bizDTO.isDelegatable());
    out.setDisplayText(bizDTO.getNotes());
    out.setDomainObjectType(bizDTO.getDomainObjectType());
    out.setExportable(bizDTO.isExportable());
    out.setExternalAttributeProvider(bizDTO.getExternalAttributeProvider());
    out.setGuid(bizDTO.getGuid().getTypedGuid());
    out.setRequired(bizDTO.isRequired());
    out.setCategory(bizDTO.getCategory());
    out.setLastUpdatedBy(bizDTO.getLastUpdatedBy());
    out.setLastUpdatedOn(bizDTO.getLastUpdatedOn());
    out.setLogicalType(bizDTO.getLogicalType());
    out.setMultiValue(bizDTO.isMultiValue());
    out.setIntrinsic(bizDTO.isIntrinsic());
    out.setName(bizDTO.getName());
    out.setPickListOptions(bizDTO.getPickList());
    out.setReadOnly(bizDTO.isReadOnly());
    out.setRowVersion(bizDTO.getRowVersion());
    out.setToolTip(bizDTO.getToolTip());
    out.setSecurityDomainGuid(GUID.getTypedGuid(bizDTO.getSecurityDomain()));
    out.setIntrinsic(bizDTO.isIntrinsic());
    return out;
  }

  /**
   * Converts element by element, and each output slot keeps the index of its input. A null array
   * throws NullPointerException when its length is read, and a null element fails inside the
   * single-object overload.
   */
  public static AttributeDefinitionDTO[] convert(AttributeDefinition[] bizDTOs) {
    AttributeDefinitionDTO[] out = new AttributeDefinitionDTO[bizDTOs.length];
    for (int i = 0; i < bizDTOs.length; ++i)
      out[i] = Converter.convert(bizDTOs[i]);
    return out;
  }

  /**
   * Reverse of the business-to-DTO attribute definition mapping: display text goes back into notes
   * and the short data type is cast to char. Both the definition GUID and the security domain GUID
   * are passed to GUID.parse, which is where the declared exception comes from.
   */
  public static AttributeDefinition convert(AttributeDefinitionDTO cmdDTO)
    throws GUID.UnknownGUIDTypeException {
    AttributeDefinition out = new AttributeDefinition();
    out.setDelegatable(cmdDTO.isDelegatable());
    out.setExportable(cmdDTO.isExportable());
    out.setExternalAttributeProvider(cmdDTO.getExternalAttributeProvider());
    out.setGuid(GUID.parse(cmdDTO.getGuid()));
    out.setLastUpdatedBy(cmdDTO.getLastUpdatedBy());
    out.setLastUpdatedOn(cmdDTO.getLastUpdatedOn());
    out.setLogicalType(cmdDTO.getLogicalType());
    out.setMultiValue(cmdDTO.isMultiValue());
    out.setIntrinsic(cmdDTO.isIntrinsic());
    out.setName(cmdDTO.getName());
    out.setNotes(cmdDTO.getDisplayText());
    out.setPickList(cmdDTO.getPickListOptions());
    out.setReadOnly(cmdDTO.isReadOnly());
    out.setDomainObjectType(cmdDTO.getDomainObjectType());
    out.setRowVersion(cmdDTO.getRowVersion());
    out.setSecurityDomain(GUID.parse(cmdDTO.getSecurityDomainGuid()));
    out.setDataType((char) cmdDTO.getDataType());
    out.setCategory(cmdDTO.getCategory());
    out.setRequired(cmdDTO.isRequired());
    out.setToolTip(cmdDTO.getToolTip());
    out.setIntrinsic(cmdDTO.isIntrinsic());
    return out;
  }
  
  // -------------- AdminRole --------------------------------------
  
  public static AdminRoleDTO convert(AdminRole adminRole) {
    // Builds the full role DTO. Null scope arrays become EMPTY_STRING_ARRAY. For a super admin
    // role the stored scopes are then replaced, so its DTO lists whatever domains and identity
    // sources exist at conversion time, not what was saved on the role.
    AdminRoleDTO result = new AdminRoleDTO();

    result.setDelegatable(adminRole.isDelegable());
    result.setDisableAutoIncludesChildSDs(adminRole.isDisableAutoIncludesChildSDs());
    result.setDescription(adminRole.getDescription());
    result.setDomainScope(adminRole.getSecurityDomainScope() == null ? EMPTY_STRING_ARRAY : GUID
      .toStringArray(adminRole.getSecurityDomainScope()));
    result.setGroupRestriction(adminRole.getGroupRestriction());
    result.setGuid(adminRole.getKey().getTypedGuid());
    result.setIdentitySourceScope(adminRole.getIdentitySourceScope() == null ? EMPTY_STRING_ARRAY
      : GUID.toStringArray(adminRole.getIdentitySourceScope()));
    result.setLastModifiedBy(adminRole.getModifiedBy());
    result.setLastModifiedOn(adminRole.getLastModified());
    result.setName(adminRole.getName());
    // Permissions go through convert(Permission[]), which yields an empty array when the role has
    // none, so the DTO never carries a null permission list from here.
    result.setPermissions(Converter.convert(adminRole.getPermissions()));
    result.setPrincipalRestriction(adminRole.getPrincipalRestriction());
    result.setRowVersion(adminRole.getRowVersion());
    result.setSecurityDomainGuid(adminRole.getSecurityDomain().getTypedGuid());
    result.setSuperAdminRole(adminRole.isSuperAdminRole());

    // The branch overwrites both scopes that were set above. For example, a super admin role
    // stored with one domain in scope, on a system with three top-level security domains, comes
    // out with all three domain GUIDs.
    if (adminRole.isSuperAdminRole()) {
      // The services are fetched by bean name on every super-admin conversion; the cast fails with
      // ClassCastException if a bean of another type is registered under that name.
      IdentitySourceAdministration isAdmin = (IdentitySourceAdministration) ComponentUtils
        .getBean("IdentitySourceAdministration");
      SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration)
        (ComponentUtils.getBean("SecurityDomainAdministration"));
      // An empty filter on the top-level search asks for every top-level domain, without narrowing
      // by name or other criteria.
      Filter filter = Filter.empty();

      SecurityDomain[] sdDTOs = sdAdmin.searchTopLevel(filter, 0);

      // Only the typed GUID strings are kept, one per domain, in the order the search returned
      // them.
      String[] domainScope = new String[sdDTOs.length];

      for (int i = 0; i < sdDTOs.length; i++) {
        domainScope[i] = sdDTOs[i].getKey().getTypedGuid();
      }
      result.setDomainScope(domainScope);
      
      
      // Every identity source is listed through the trusted getter, so the scope of a super admin
      // role covers all sources, independent of its stored identity source scope.
      IdentitySource[] identitySources = isAdmin.trustedGetIdentitySources();

      String[] identityScope = new String[identitySources.length];

      for (int i = 0; i < identitySources.length; i++) {
        identityScope[i] = identitySources[i].getGuid().getTypedGuid();
      }
      result.setIdentitySourceScope(identityScope);
    }

    return result;
  }
  
  /**
   * Rebuilds a business role from its DTO. A null DTO GUID gives a role with a null key, while the
   * security domain GUID is parsed without a null check. Null scope arrays become
   * EMPTY_GUID_ARRAY. The super admin flag is copied, but the scopes are taken as given and are
   * not recomputed here. Permission conversion can throw InvalidArgumentException for a null or
   * unknown permission type.
   */
  public static AdminRole convert(AdminRoleDTO roleDTO) throws GUID.UnknownGUIDTypeException, InvalidArgumentException {
    AdminRole role = new AdminRole();
    
    role.setDelegable(roleDTO.isDelegatable());
    role.setDisableAutoIncludesChildSDs(roleDTO.isDisableAutoIncludesChildSDs());
    role.setDescription(roleDTO.getDescription());
    role.setGroupRestriction(roleDTO.getGroupRestriction());
    role.setIdentitySourceScope(roleDTO.getIdentitySourceScope() == null ? EMPTY_GUID_ARRAY : GUID
      .toGuidArray(roleDTO.getIdentitySourceScope()));
    role.setKey(roleDTO.getGuid() == null ? null : GUID.parse(roleDTO.getGuid()));
    role.setLastModified(roleDTO.getLastModifiedOn());
    role.setModifiedBy(roleDTO.getLastModifiedBy());
    role.setName(roleDTO.getName());
    role.setPermissions(Converter.convert(roleDTO.getPermissions()));
    role.setPrincipalRestriction(roleDTO.getPrincipalRestriction());
    role.setRowVersion(roleDTO.getRowVersion());
    role.setSecurityDomainScope(roleDTO.getDomainScope() == null ? EMPTY_GUID_ARRAY : GUID
      .toGuidArray(roleDTO.getDomainScope()));
    role.setSecurityDomain(GUID.parse(roleDTO.getSecurityDomainGuid()));
    role.setSuperAdminRole(roleDTO.isSuperAdminRole());

    return role;
  }
  
  /**
   * Maps only the summary fields shared by every role: no scopes, permissions or restrictions are
   * copied, unlike the full AdminRole overload. The read-only flag appears only here. The key and
   * security domain are dereferenced, so both must be non-null.
   */
  public static AdminRoleDTOBase convert(AdminRoleBase adminRole) {
    AdminRoleDTOBase result = new AdminRoleDTOBase();

    result.setDelegatable(adminRole.isDelegable());
    result.setDisableAutoIncludesChildSDs(adminRole.isDisableAutoIncludesChildSDs());
    result.setDescription(adminRole.getDescription());
    result.setGuid(adminRole.getKey().getTypedGuid());
    result.setLastModifiedBy(adminRole.getModifiedBy());
    result.setLastModifiedOn(adminRole.getLastModified());
    result.setName(adminRole.getName());
    result.setSecurityDomainGuid(adminRole.getSecurityDomain().getTypedGuid());
    result.setSuperAdminRole(adminRole.isSuperAdminRole());
    result.setReadOnly(adminRole.isReadOnly());

    return result;
  }

  /**
   * 
   * @param permissions
   * @return List of Permission object
   * @throws GUID.UnknownGUIDTypeException
   * @throws InvalidArgumentException
   */
  public static Permission[] convert(PermissionDTO[] permissions) throws GUID.UnknownGUIDTypeException,
    InvalidArgumentException {
    // A null input yields an empty array rather than null, so the role setter always receives an
    // array.
    if (permissions == null) return new Permission[0];

    Permission[] result = new Permission[permissions.length];

    // The loop runs from the last index down, but each result keeps its input index, so the order
    // is preserved. The failure reported is the one at the highest index: for [valid, null,
    // "bogus"], index 2 is checked first and the unknown-type exception is thrown before the null
    // entry is reached.
    for (int i = result.length - 1; i >= 0; --i) {
      // Null entries are reported with the same error key as unknown types, passing the text
      // "null" as the message argument.
      if (permissions[i] == null) throw new InvalidArgumentException(
        "The type 'null' is invalid permission type. Unable to add it to an administrative role.",
        "ADMIN_ROLE_INVALID_PERMISSION_TYPE", new Object[] { "null" });

      result[i] = new Permission();
      // Null excluded-attribute lists become EMPTY_GUID_ARRAY, and any null GUIDs that toGuidArray
      // yields are dropped by removeNull. The exclusions are set before the type check, but the
      // partly built result is discarded if that check throws.
      result[i].setExcludedAttributes(permissions[i].getExcludedAttributes() == null ? EMPTY_GUID_ARRAY : Converter
        .removeNull(GUID.toGuidArray(permissions[i].getExcludedAttributes())));

      // The type name is looked up in PermissionType; a name with no matching type returns null,
      // and the exception then carries the rejected name as its message argument.
      PermissionType type = PermissionType.getPermissionType(permissions[i].getType());
      if (type == null) throw new InvalidArgumentException("The type " + permissions[i].getType()
        + " is invalid permission type. Unable to add it to an administrative role.",
        "ADMIN_ROLE_INVALID_PERMISSION_TYPE", new Object[] { permissions[i].getType() });

      result[i].setPermissionType(type);
    }

    return result;
  }

  /**
   * 
   * @param permissions
   * @return List of PermissionDTO object
   */
  public static PermissionDTO[] convert(Permission[] permissions) {
    // Null input gives an empty array, the same convention as the PermissionDTO overload, so roles
    // with no permissions round-trip as empty arrays.
    if (permissions == null) return new PermissionDTO[0];

    PermissionDTO[] result = new PermissionDTO[permissions.length];

    // Same backwards walk as the reverse overload, with each result at its input's index. The DTO
    // is created from the permission type's name, which is the string that
    // PermissionType.getPermissionType looks up when converting back.
    for (int i = result.length - 1; i >= 0; --i) {
      result[i] = new PermissionDTO(permissions[i].getPermissionType().getName());

      // The excluded-attribute collection is copied into a GUID array and then into typed GUID
      // strings. Calling toArray means a null collection would throw NullPointerException here.
      GUID[] excludedAttributes = permissions[i].getExcludedAttributes().toArray(new GUID[0]);
      result[i].setExcludedAttributes(excludedAttributes == null ? EMPTY_STRING_ARRAY : GUID
        .toStringArray(excludedAttributes));
    }

    return result;
  }

  // -------------- Authenticator --------------------------------------

  public static AuthenticatorDTO[] convert(List<Authenticator> bizDTOlist) {
    // Builds a lookup table indexed by authenticator bit index, sized to the highest possible
    // index plus one. If the maximum index is 31, the table has 32 slots, and authenticators with
    // index 0 and 5 fill only those two slots while the rest stay null. An index past the maximum
    // throws ArrayIndexOutOfBoundsException, and if two authenticators share an index the later
    // one wins. This table is the second argument expected by convert(Principal,
    // AuthenticatorDTO[]).
    AuthenticatorDTO[] auths = new AuthenticatorDTO[AuthenticatorBitSet.getMaxBitIndex() + 1];
    for (Authenticator authenticator : bizDTOlist) {
      auths[authenticator.getIndex()] = convert(authenticator);
    }
    return auths;
  }
  
  /**
   * Copies the authenticator into a new DTO, including its bit index, which is the key used both
   * by the lookup table and by the principal's authenticator bit set.
   */
  public static AuthenticatorDTO convert(Authenticator bizDTO) {
    AuthenticatorDTO out = new AuthenticatorDTO();
    out.setAutoAssign(bizDTO.isAutoRegistrationAssign());
    out.setComponentName(bizDTO.getComponentName());
    out.setEnabled(bizDTO.isEnabled());
    out.setGuid(bizDTO.getGuid().getTypedGuid());
    out.setIndex(bizDTO.getIndex());
    out.setMethodName(bizDTO.getMethodName());
    out.setName(bizDTO.getName());
    out.setNotes(bizDTO.getNotes());
    out.setType(bizDTO.getType());
    out.setSupportedForRBASecondaryAuthentication(bizDTO.isSupportedForRBASecondaryAuthentication());
    return out;
  }

  /**
   * Reverse mapping. The index is copied back unchanged, so the DTO index must match the bit index
   * used by principals; the support flag for RBA secondary authentication is not read from the
   * DTO.
   */
  public static Authenticator convert(AuthenticatorDTO cmdDTO)
    throws GUID.UnknownGUIDTypeException {    
    Authenticator out = new Authenticator();    
    out.setAutoRegistrationAssign(cmdDTO.isAutoAssign());
    out.setComponentName(cmdDTO.getComponentName());
    out.setEnabled(cmdDTO.isEnabled());
    out.setGuid(GUID.parse(cmdDTO.getGuid()));
    out.setIndex(cmdDTO.getIndex());
    out.setMethodName(cmdDTO.getMethodName());
    out.setName(cmdDTO.getName());
    out.setNotes(cmdDTO.getNotes());
    out.setType(cmdDTO.getType());
    return out;
  }

  // -------------- Principal --------------------------------------

  /**
   * Convert a business Principal object to a command Principal object. Also converts attributes into
   * an array of command attribute/value pairs along the way.
   * 
   * @param prinBiz
   * @param authenticators authenticators indexed by their bit index
   * @return the command Principal object
   */
  public static PrincipalDTO convert(Principal prinBiz, AuthenticatorDTO[] authenticators) {

    // Copies every principal field into a new DTO, including the password. Attributes are
    // converted by AttributeConverter. The lockout status comes from stillLockedOut() rather than
    // a stored flag, and the reverse overload writes it into setLockoutFlag. Security question
    // answers are not copied into the DTO. The GUID, security domain and identity source are
    // dereferenced, so each must be non-null.
    PrincipalDTO prinCmd = new PrincipalDTO();

    prinCmd.setAdminRole(prinBiz.isAdministrator());
    prinCmd.setGuid(prinBiz.getGuid().getTypedGuid());
    prinCmd.setRowVersion(prinBiz.getRowVersion());
    prinCmd.setFirstName(prinBiz.getFirstName());
    prinCmd.setMiddleName(prinBiz.getMiddleName());
    prinCmd.setLastName(prinBiz.getLastName());
    prinCmd.setUserID(prinBiz.getUserID());
    prinCmd.setEmail(prinBiz.getEmail());
    prinCmd.setExternal(prinBiz.isExternalAccount());
    prinCmd.setAccountInactivatedExternally(prinBiz.isAccountInactivatedExternally());
    prinCmd.setPassword(prinBiz.getPassword());
    prinCmd.setPasswordAuthenticationDisabled(prinBiz.isPasswordAuthenticationDisabled());
    prinCmd.setPasswordExpired(prinBiz.isChangePasswordFlag());
    prinCmd.setCertificateDN(prinBiz.getCertDN());
    prinCmd.setAccountStartDate(prinBiz.getStartDate());
    prinCmd.setAccountExpireDate(prinBiz.getExpirationDate());
    prinCmd.setRegistrationStatus(prinBiz.isRegistrationFlag());
    prinCmd.setLockoutStatus(prinBiz.stillLockedOut());
    prinCmd.setCanBeImpersonated(prinBiz.isImpersonatableFlag());
    prinCmd.setTrustToImpersonate(prinBiz.isImpersonatorFlag());
    prinCmd.setSecurityDomainGuid(prinBiz.getSecurityDomain().getTypedGuid());
    prinCmd.setIdentitySourceGuid(prinBiz.getIdentitySource().getTypedGuid());

    prinCmd.setDescription(prinBiz.getDescription());
    prinCmd.setIdSourceDescription(prinBiz.getIdSourceDescription());
    prinCmd.setLastModifiedOn(prinBiz.getLastUpdatedOn());
    prinCmd.setLastModifiedBy(prinBiz.getLastUpdatedBy());
    prinCmd.setLastLogin(prinBiz.getLastLogin());
    prinCmd.setEnabled(prinBiz.isEnabled());
    prinCmd.setEmergencyLockoutStatus(prinBiz.isEmergencyLockoutFlag());
    prinCmd.setAttributes(AttributeConverter.convert(prinBiz.getAttributes()));
    prinCmd.setSecurityQuestionsLocaleLanguage(prinBiz.getSecurityQuestionsLocaleLanguage());
    prinCmd.setSecurityQuestionsLocaleCountry(prinBiz.getSecurityQuestionsLocaleCountry());
    prinCmd.setSecurityQuestionsLocaleVariant(prinBiz.getSecurityQuestionsLocaleVariant());
    prinCmd.setSecurityQuestionsRequiredAuthn(prinBiz.getSecurityQuestionsRequiredAuthn());
    prinCmd.setSecurityQuestionsRequiredReg(prinBiz.getSecurityQuestionsRequiredReg());
    prinCmd.setRegisteredForSecurityQuestions(prinBiz.isRegisteredForSecurityQuestions());
    prinCmd.setSecurityQuestionsReset(prinBiz.getSecurityQuestionsReset());
    prinCmd.setPasswordChangeDate(prinBiz.getChangePasswordDate());
    prinCmd.setLockoutExpireDate(prinBiz.getExpireLockoutDate());
    prinCmd.setEmergencyLockoutExpireDate(prinBiz.getExpireEmergencyLockoutDate());
    prinCmd.setFailedEmergencyPasswordCount(prinBiz.getFailEmergencyCount());
    prinCmd.setFailedEmergencyPasswordDate(prinBiz.getFailEmergencyDate());
    prinCmd.setFailedPasswordCount(prinBiz.getFailPasswordCount());
    prinCmd.setFailedPasswordDate(prinBiz.getFailPasswordDate());
    
    // Now the authenticators as an array of AuthenticatorDTOs...
    //
    if (prinBiz.getAuthenticators() == null || authenticators.length <= 0) {
      prinCmd.setProxyAuthenticators(new AuthenticatorDTO[0]);
    } else {
      AuthenticatorBitSet bits = prinBiz.getAuthenticators();
      ArrayList<AuthenticatorDTO> authlist = new ArrayList<AuthenticatorDTO>();
      // Each set bit is used as an index into the lookup table, and empty slots are skipped. With
      // bits {1, 4}, slot 1 filled and slot 4 null, the DTO gets one authenticator. A bit at or
      // past the table length throws ArrayIndexOutOfBoundsException.
      for (int bitIndex : bits.getSetBits()) {
        AuthenticatorDTO authenticator = authenticators[bitIndex];
        if (authenticator != null) authlist.add(authenticator);
      }
      AuthenticatorDTO[] auths = new AuthenticatorDTO[authlist.size()];
      authlist.toArray(auths);
      prinCmd.setProxyAuthenticators(auths);
    }
    prinCmd.setEnabledForRBA(prinBiz.isEnabledForRBA());

    return prinCmd;
  }

  /**
   * Describes a principal whose account can't be resolved, replacing the identity source and
   * security domain GUIDs with their names. Both services are fetched by bean name, and each call
   * performs two lookups, whose declared exceptions propagate unchanged. The principal GUID is
   * dereferenced, so it must be non-null.
   */
  public static UnresolvablePrincipalDTO convertOrphan(Principal principal)
    throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
    InvalidArgumentException {
    IdentitySourceAdministration identitySourceAdministration = (IdentitySourceAdministration) ComponentUtils
      .getBean("IdentitySourceAdministration");
    SecurityDomainAdministration securityDomainAdministration = (SecurityDomainAdministration) ComponentUtils
      .getBean("SecurityDomainAdministration");
    IdentitySource identitySource = identitySourceAdministration.lookup(principal.getIdentitySource());
    SecurityDomain securityDomain = securityDomainAdministration.lookup(principal.getSecurityDomain());

    UnresolvablePrincipalDTO unresolvedPrincipal = new UnresolvablePrincipalDTO();
    unresolvedPrincipal.setExuid(principal.getExuid());
    unresolvedPrincipal.setGuid(principal.getGuid().getTypedGuid());
    unresolvedPrincipal.setIdentitySource(identitySource.getName());
    unresolvedPrincipal.setIdentitySourceKey(principal.getIdentitySourceKey());
    unresolvedPrincipal.setSecurityDomain(securityDomain.getName());
    unresolvedPrincipal.setUserID(principal.getUserID());

    return unresolvedPrincipal;
  }

  /**
   * Converts principals in the collection's iteration order; an exception from any single lookup
   * aborts the whole batch, and no partial array is returned.
   */
  public static UnresolvablePrincipalDTO[] convertOrphans(Collection<Principal> principals)
    throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
    InvalidArgumentException {
    Collection<UnresolvablePrincipalDTO> result = new ArrayList<UnresolvablePrincipalDTO>(principals.size());
    for (Principal principal : principals)
      result.add(convertOrphan(principal));

    // The target array is presized to the input count, which matches the result size because every
    // principal adds exactly one entry.
    return result.toArray(new UnresolvablePrincipalDTO[principals.size()]);
  }

  /**
   * Converts a command Principal to a business Principal object. Also converts attribute
   * name/value pairs into a hash along the way.
   * 
   * @param prinCmd
   * @return An ims business Principal object
   */
  public static Principal convert(PrincipalDTO prinCmd) throws GUID.UnknownGUIDTypeException {

    // Fill in fields with prinCmd values

    Principal prinBiz = new Principal();
    // Inverse of the principal DTO mapping. The principal GUID, security domain and identity
    // source are all parsed without null checks. Security question answers, which only travel in
    // this direction, are turned from name/value pairs into a string map. The proxy authenticators
    // are turned back into a bit set of their indices.
    prinBiz.setAdministrator(prinCmd.isAdminRole());
    prinBiz.setGuid(GUID.parse(prinCmd.getGuid()));
    prinBiz.setRowVersion(prinCmd.getRowVersion());
    prinBiz.setFirstName(prinCmd.getFirstName());
    prinBiz.setLastName(prinCmd.getLastName());
    prinBiz.setMiddleName(prinCmd.getMiddleName());
    prinBiz.setUserID(prinCmd.getUserID());
    prinBiz.setEmail(prinCmd.getEmail());
    prinBiz.setPassword(prinCmd.getPassword());
    prinBiz.setPasswordAuthenticationDisabled(prinCmd.isPasswordAuthenticationDisabled());
    prinBiz.setChangePasswordFlag(prinCmd.isPasswordExpired());
    prinBiz.setCertDN(prinCmd.getCertificateDN());
    prinBiz.setStartDate(prinCmd.getAccountStartDate());
    prinBiz.setExpirationDate(prinCmd.getAccountExpireDate());
    prinBiz.setRegistrationFlag(prinCmd.isRegistrationStatus());
    prinBiz.setLockoutFlag(prinCmd.isLockoutStatus());
    prinBiz.setImpersonatableFlag(prinCmd.isCanBeImpersonated());
    prinBiz.setImpersonatorFlag(prinCmd.isTrustToImpersonate());
    prinBiz.setSecurityDomain(GUID.parse(prinCmd.getSecurityDomainGuid()));
    prinBiz.setIdentitySource(GUID.parse(prinCmd.getIdentitySourceGuid()));

    prinBiz.setDescription(prinCmd.getDescription());
    prinBiz.setIdSourceDescription(prinCmd.getIdSourceDescription());
    prinBiz.setLastUpdatedOn(prinCmd.getLastModifiedOn());
    prinBiz.setLastUpdatedBy(prinCmd.getLastModifiedBy());
    prinBiz.setLastLogin(prinCmd.getLastLogin());
    prinBiz.setEnabled(prinCmd.isEnabled());
    prinBiz.setEmergencyLockoutFlag(prinCmd.isEmergencyLockoutStatus());
    prinBiz.setAttributes(AttributeConverter.convert(prinCmd.getAttributes()));

    // The answers are read as String names and String values; NameValuePair.toMap builds the map
    // that the principal stores.
    NameValuePair[] sqAnswerArray = prinCmd.getSecurityQuestionsAnswers();
    Map<String, String> sqAnswerMap = NameValuePair.toMap(sqAnswerArray, String.class,
      String.class);
    prinBiz.setSecurityQuestionsAnswers(sqAnswerMap);
    prinBiz.setSecurityQuestionsLocaleLanguage(prinCmd.getSecurityQuestionsLocaleLanguage());
    prinBiz.setSecurityQuestionsLocaleCountry(prinCmd.getSecurityQuestionsLocaleCountry());
    prinBiz.setSecurityQuestionsLocaleVariant(prinCmd.getSecurityQuestionsLocaleVariant());
    prinBiz.setSecurityQuestionsRequiredAuthn(prinCmd.getSecurityQuestionsRequiredAuthn());
    prinBiz.setSecurityQuestionsRequiredReg(prinCmd.getSecurityQuestionsRequiredReg());
    prinBiz.setSecurityQuestionsReset(prinCmd.getSecurityQuestionsReset());
    prinBiz.setChangePasswordDate(prinCmd.getPasswordChangeDate());
    prinBiz.setExpireLockoutDate(prinCmd.getLockoutExpireDate());
    prinBiz.setExpireEmergencyLockoutDate(prinCmd.getEmergencyLockoutExpireDate());
    prinBiz.setFailEmergencyCount(prinCmd.getFailedEmergencyPasswordCount());
    prinBiz.setFailEmergencyDate(prinCmd.getFailedEmergencyPasswordDate());
    prinBiz.setFailPasswordCount(prinCmd.getFailedPasswordCount());
    prinBiz.setFailPasswordDate(prinCmd.getFailedPasswordDate());

    // A little bit of extra work... convert the AuthenticatorDTOs into an AuthenticatorBitSet...
    AuthenticatorBitSet bitset = new AuthenticatorBitSet();
    // Each authenticator DTO sets the bit for its index, the inverse of the table lookup in the
    // business-to-DTO overload: DTOs with index 2 and 7 set bits 2 and 7. A null array leaves the
    // bit set empty, but a null element throws NullPointerException.
    AuthenticatorDTO[] cmdAuths = prinCmd.getProxyAuthenticators();
    if (cmdAuths != null) {
      for (AuthenticatorDTO element : cmdAuths) {
        bitset.set(element.getIndex());
      }
    }
    prinBiz.setAuthenticators(bitset);
    prinBiz.setEnabledForRBA(prinCmd.isEnabledForRBA());
    return prinBiz;
  }

  // -------------- Group --------------------------------------

  /**
   * Converts a GroupDTO object to a Group DTO object.
   * 
   * @param cmdDTO
   * @return DTO Group
   * @throws GUID.UnknownGUIDTypeException
   */
  public static Group convert(GroupDTO cmdDTO) throws GUID.UnknownGUIDTypeException {
    // All three GUIDs are parsed without null checks. The group type is fixed at 0 rather than
    // taken from the DTO, and the last-modified fields are not copied back.
    Group bizDTO = new Group();
    bizDTO.setGuid(GUID.parse(cmdDTO.getGuid()));
    bizDTO.setName(cmdDTO.getName());
    bizDTO.setADGroupType(cmdDTO.getADGroupType());
    bizDTO.setDescription(cmdDTO.getDescription());
    bizDTO.setSecurityDomain(GUID.parse(cmdDTO.getSecurityDomainGuid()));
    bizDTO.setIdentitySourceGuid(GUID.parse(cmdDTO.getIdentitySourceGuid()));
    bizDTO.setMemberFilter(cmdDTO.getMemberUserFilter());
    bizDTO.setRowVersion(cmdDTO.getRowVersion());
    // Always 0 here, whatever group type the business object was built with.
    bizDTO.setType(0);
    bizDTO.setAttributes(AttributeConverter.convert(cmdDTO.getAttributes()));
    bizDTO.setIdSourceDescription(cmdDTO.getIdSourceDescription());

    return bizDTO;
  }

  /**
   * Converts a business Group object to a command Group object.
   * 
   * @param bizDTO
   * @return the command Group object
   */
  public static GroupDTO convert(Group bizDTO) {
    // The GUID, security domain and identity source GUID are dereferenced, so a group missing any
    // of them throws NullPointerException. Attributes are converted by AttributeConverter, as for
    // principals.
    GroupDTO cmdDTO = new GroupDTO();
    cmdDTO.setGuid(bizDTO.getGuid().getTypedGuid());
    cmdDTO.setName(bizDTO.getName());
    cmdDTO.setADGroupType(bizDTO.getADGroupType());
    cmdDTO.setDescription(bizDTO.getDescription());
    cmdDTO.setMemberUserFilter(bizDTO.getMemberFilter());
    cmdDTO.setSecurityDomainGuid(bizDTO.getSecurityDomain().getTypedGuid());
    cmdDTO.setIdentitySourceGuid(bizDTO.getIdentitySourceGuid().getTypedGuid());
    cmdDTO.setLastModifiedBy(bizDTO.getLastModifiedBy());
    cmdDTO.setLastModifiedOn(bizDTO.getLastModifiedOn());
    cmdDTO.setRowVersion(bizDTO.getRowVersion());
    cmdDTO.setAttributes(AttributeConverter.convert(bizDTO.getAttributes()));
    cmdDTO.setIdSourceDescription(bizDTO.getIdSourceDescription());
    return cmdDTO;
  }

  /**
   * Converts a IdentitySourceDTO object to a DTO IdentitySource object.
   * 
   * @param cmdDTO
   * @return DTO IdentitySource
   * @throws GUID.UnknownGUIDTypeException
   */
  public static IdentitySource convert(IdentitySourceDTO cmdDTO) throws GUID.UnknownGUIDTypeException {
    // Copies every identity source field, including the principal and group mapping settings. The
    // DTO spells them ObjectClass while the business object uses Objectclass. The source GUID,
    // security domain GUID and runtime source are each passed to GUID.parse. Warnings are not read
    // from the DTO.
    IdentitySource bizDTO = new IdentitySource();
    bizDTO.setGuid(GUID.parse(cmdDTO.getGuid()));
    bizDTO.setName(cmdDTO.getName());

    bizDTO.setSrcType(cmdDTO.getSrcType());
    bizDTO.setDescription(cmdDTO.getDescription());
    bizDTO.setInternal(cmdDTO.isInternal());
    bizDTO.setLastModifiedOn(cmdDTO.getLastModifiedOn());
    bizDTO.setLastModifiedBy(cmdDTO.getLastModifiedBy());
    bizDTO.setSecurityDomainGuid(GUID.parse(cmdDTO.getSecurityDomainGuid()));
    bizDTO.setSecurityDomainName(cmdDTO.getSecurityDomainName());
    bizDTO.setDomainName(cmdDTO.getDomainName());
    bizDTO.setAlias(cmdDTO.getAlias());
    bizDTO.setSkipValidation(cmdDTO.isSkipValidation());
    bizDTO.setPrincipalBaseDN(cmdDTO.getPrincipalBaseDN());
    bizDTO.setPrincipalFilter(cmdDTO.getPrincipalFilter());
    bizDTO.setPrincipalSearchScope(cmdDTO.getPrincipalSearchScope());
    bizDTO.setPrincipalMapRDN(cmdDTO.getPrincipalMapRDN());
    bizDTO.setPrincipalObjectclass(cmdDTO.getPrincipalObjectClass());
    bizDTO.setPrincipalRequiredAttribute(cmdDTO.getPrincipalRequiredAttribute());
    bizDTO.setPrincipalRequiredAttributeValue(cmdDTO.getPrincipalRequiredAttributeValue());
    bizDTO.setPrincipalFixedAttribute(cmdDTO.getPrincipalFixedAttribute());
    bizDTO.setPrincipalFixedAttributeValue(cmdDTO.getPrincipalFixedAttributeValue());
    bizDTO.setPrincipalPasswordDisabled(cmdDTO.isPrincipalPasswordDisabled());
    bizDTO.setPrincipalMapFirstName(cmdDTO.getPrincipalMapFirstName());
    bizDTO.setPrincipalMapMiddleName(cmdDTO.getPrincipalMapMiddleName());
    bizDTO.setPrincipalMapLastName(cmdDTO.getPrincipalMapLastName());
    bizDTO.setPrincipalMapLoginId(cmdDTO.getPrincipalMapLoginId());
    bizDTO.setPrincipalMapEmail(cmdDTO.getPrincipalMapEmail());
    bizDTO.setPrincipalMapCertDN(cmdDTO.getPrincipalMapCertDN());
    bizDTO.setPrincipalMapPassword(cmdDTO.getPrincipalMapPassword());
    bizDTO.setPrincipalMapExuid(cmdDTO.getPrincipalMapExuid());
    bizDTO.setGroupBaseDN(cmdDTO.getGroupBaseDN());
    bizDTO.setGroupFilter(cmdDTO.getGroupFilter());
    bizDTO.setGroupSearchScope(cmdDTO.getGroupSearchScope());
    bizDTO.setGroupMapRDN(cmdDTO.getGroupMapRDN());
    bizDTO.setGroupObjectclass(cmdDTO.getGroupObjectClass());
    bizDTO.setGroupRequiredAttribute(cmdDTO.getGroupRequiredAttribute());
    bizDTO.setGroupRequiredAttributeValue(cmdDTO.getGroupRequiredAttributeValue());
    bizDTO.setGroupFixedAttribute(cmdDTO.getGroupFixedAttribute());
    bizDTO.setGroupFixedAttributeValue(cmdDTO.getGroupFixedAttributeValue());
    bizDTO.setGroupMapMember(cmdDTO.getGroupMapMember());
    bizDTO.setGroupMemberOfEnabled(cmdDTO.isGroupMemberOfEnabled());
    bizDTO.setGroupMapMemberOf(cmdDTO.getGroupMapMemberOf());
    bizDTO.setGroupMapName(cmdDTO.getGroupMapName());
    bizDTO.setRuntimeSource(GUID.parse(cmdDTO.getRuntimeSource()));
    bizDTO.setRuntimeOnly(cmdDTO.isRuntimeOnly());
    bizDTO.setSearchLimit(cmdDTO.getSearchLimit());
    bizDTO.setCheckSchema(cmdDTO.isCheckSchema());
    bizDTO.setNativeEnable(cmdDTO.isNativeEnable());
    bizDTO.setDefaultADGroupType(cmdDTO.getDefaultADGroupType());
    bizDTO.setReadOnly(cmdDTO.isReadOnly());

    return bizDTO;
  }

  /**
   * Converts a DTO IdentitySource object to a IdentitySourceDTO object.
   * 
   * @param bizDTO
   * @return IdentitySourceDTO
   */
  public static IdentitySourceDTO convert(IdentitySource bizDTO) {
    // The source GUID is dereferenced, but the security domain and runtime source go through the
    // static GUID.getTypedGuid helper, so neither is dereferenced on these lines.
    IdentitySourceDTO cmdDTO = new IdentitySourceDTO();
    cmdDTO.setGuid(bizDTO.getGuid().getTypedGuid());
    cmdDTO.setName(bizDTO.getName());
    cmdDTO.setSrcType(bizDTO.getSrcType());
    cmdDTO.setDescription(bizDTO.getDescription());
    cmdDTO.setInternal(bizDTO.isInternal());
    cmdDTO.setLastModifiedOn(bizDTO.getLastModifiedOn());
    cmdDTO.setLastModifiedBy(bizDTO.getLastModifiedBy());
    GUID sdGUID = bizDTO.getSecurityDomainGuid();
    cmdDTO.setSecurityDomainGuid(GUID.getTypedGuid(sdGUID));
    cmdDTO.setSecurityDomainName(bizDTO.getSecurityDomainName());
    cmdDTO.setDomainName(bizDTO.getDomainName());
    cmdDTO.setAlias(bizDTO.getAlias());
    cmdDTO.setSkipValidation(bizDTO.isSkipValidation());
    cmdDTO.setPrincipalBaseDN(bizDTO.getPrincipalBaseDN());
    cmdDTO.setPrincipalFilter(bizDTO.getPrincipalFilter());
    cmdDTO.setPrincipalSearchScope(bizDTO.getPrincipalSearchScope());
    cmdDTO.setPrincipalMapRDN(bizDTO.getPrincipalMapRDN());
    cmdDTO.setPrincipalObjectClass(bizDTO.getPrincipalObjectclass());
    cmdDTO.setPrincipalRequiredAttribute(bizDTO.getPrincipalRequiredAttribute());
    cmdDTO.setPrincipalRequiredAttributeValue(bizDTO.getPrincipalRequiredAttributeValue());
    cmdDTO.setPrincipalFixedAttribute(bizDTO.getPrincipalFixedAttribute());
    cmdDTO.setPrincipalFixedAttributeValue(bizDTO.getPrincipalFixedAttributeValue());
    cmdDTO.setPrincipalPasswordDisabled(bizDTO.isPrincipalPasswordDisabled());
    cmdDTO.setPrincipalMapFirstName(bizDTO.getPrincipalMapFirstName());
    cmdDTO.setPrincipalMapMiddleName(bizDTO.getPrincipalMapMiddleName());
    cmdDTO.setPrincipalMapLastName(bizDTO.getPrincipalMapLastName());
    cmdDTO.setPrincipalMapLoginId(bizDTO.getPrincipalMapLoginId());
    cmdDTO.setPrincipalMapEmail(bizDTO.getPrincipalMapEmail());
    cmdDTO.setPrincipalMapCertDN(bizDTO.getPrincipalMapCertDN());
    cmdDTO.setPrincipalMapPassword(bizDTO.getPrincipalMapPassword());
    cmdDTO.setPrincipalMapExuid(bizDTO.getPrincipalMapExuid());
    cmdDTO.setGroupBaseDN(bizDTO.getGroupBaseDN());
    cmdDTO.setGroupFilter(bizDTO.getGroupFilter());
    cmdDTO.setGroupSearchScope(bizDTO.getGroupSearchScope());
    cmdDTO.setGroupMapRDN(bizDTO.getGroupMapRDN());
    cmdDTO.setGroupObjectClass(bizDTO.getGroupObjectclass());
    cmdDTO.setGroupRequiredAttribute(bizDTO.getGroupRequiredAttribute());
    cmdDTO.setGroupRequiredAttributeValue(bizDTO.getGroupRequiredAttributeValue());
    cmdDTO.setGroupFixedAttribute(bizDTO.getGroupFixedAttribute());
    cmdDTO.setGroupFixedAttributeValue(bizDTO.getGroupFixedAttributeValue());
    cmdDTO.setGroupMapMember(bizDTO.getGroupMapMember());
    cmdDTO.setGroupMemberOfEnabled(bizDTO.isGroupMemberOfEnabled());
    cmdDTO.setGroupMapMemberOf(bizDTO.getGroupMapMemberOf());
    GUID rtGUID = bizDTO.getRuntimeSource();
    cmdDTO.setRuntimeSource(GUID.getTypedGuid(rtGUID));
    cmdDTO.setRuntimeOnly(bizDTO.isRuntimeOnly());
    cmdDTO.setSearchLimit(bizDTO.getSearchLimit());
    cmdDTO.setCheckSchema(bizDTO.isCheckSchema());
    cmdDTO.setNativeEnable(bizDTO.isNativeEnable());
    cmdDTO.setDefaultADGroupType(bizDTO.getDefaultADGroupType());
    cmdDTO.setPrincipalMapExuid(bizDTO.getPrincipalMapExuid());
    cmdDTO.setReadOnly(bizDTO.isReadOnly());
    cmdDTO.setGroupMapName(bizDTO.getGroupMapName());
    // Warnings are copied only when there is at least one; otherwise the DTO's warnings are left
    // untouched. The getter is dereferenced, so a null warnings collection throws
    // NullPointerException.
    if (!bizDTO.getWarnings().isEmpty()) {
      String[] warnings = new String[bizDTO.getWarnings().size()];
      // toArray reuses the presized array, whose length equals the collection's size.
      warnings = bizDTO.getWarnings().toArray(warnings);
      cmdDTO.setWarnings(warnings);
    }

    return cmdDTO;
  }
  
  /**
   * Converts a Collection of IdentitySource objects to an array of IdentitySourceDTO objects.
   *
   * @param identitySources
   * @return IdentitySourceDTO array
   */
  public static IdentitySourceDTO[] convert(Collection<IdentitySource> identitySources) {
    // Converts each source in the collection's iteration order using the single-source overload;
    // the output array is presized to the input count.
    Collection<IdentitySourceDTO> result = new ArrayList<IdentitySourceDTO>(identitySources.size());

    for (IdentitySource identitySource : identitySources) {
      result.add(convert(identitySource));
    }

    return result.toArray(new IdentitySourceDTO[identitySources.size()]);
  }

  // -------------- Trust --------------------------------------

  /**
   * Converts a Trust DAL object to a TrustDTO object.
   * 
   * @param trust
   * @return A new TrustDTO object
   */
  public static TrustDTO convert(Trust trust) {
    // Every GUID field goes through the static GUID.getTypedGuid helper, so none is dereferenced
    // here. Certificates and the realm secret are copied as returned by the trust. The domain and
    // instance arrays use overloads that return null for null input, so a trust without them
    // yields a DTO with null arrays.
    TrustDTO result = new TrustDTO();

    result.setGuid(GUID.getTypedGuid(trust.getKey()));
    result.setLastModifiedBy(trust.getLastModifiedBy());
    result.setLastModifiedOn(trust.getLastModifiedOn());
    result.setName(trust.getName());
    result.setRowVersion(trust.getRowVersion());
    result.setSecurityDomainGuid(GUID.getTypedGuid(trust.getSecurityDomain()));
    result.setAllowOutboundCD(trust.isAllowOutboundCD());
    result.setDeploymentCert(trust.getDeploymentCert());
    result.setDeploymentCertId(GUID.getTypedGuid(trust.getDeploymentCertId()));
    result.setApplicationTrustCert(trust.getApplicationTrustCert());
    result.setApplicationTrustCertId(GUID.getTypedGuid(trust.getApplicationTrustCertId()));
    result.setApplicationTrustCertSubject(trust.getApplicationTrustCertSubject());
    result.setDeploymentUUID(trust.getDeploymentUUID());
    result.setEnabled(trust.isEnabled());
    result.setExternalRealmName(trust.getExternalRealmName());
    result.setExternalRealmAdmin(GUID.getTypedGuid(trust.getExternalRealmAdmin()));
    result.setExternalRealmAdminUserID(trust.getExternalRealmAdminUserID());
    result.setPrimaryName(trust.getPrimaryName());
    result.setNotes(trust.getNotes());
    result.setRemotePrincipalSDGuid(GUID.getTypedGuid(trust.getRemotePrincipalSDGuid()));
    result.setRealmSecret(trust.getRealmSecret());
    result.setType(trust.getType());
    result.setTrustDomainDTOs(Converter.convert(trust.getTrustDomains()));
    result.setTrustInstanceDTOs(Converter.convert(trust.getTrustInstances()));

    return result;
  }

  /**
   * Converts a Trust DTO object to a Trust DAL object.
   * 
   * @param trustDTO
   * @return A new Trust object
   */
  public static Trust convert(TrustDTO trustDTO) throws GUID.UnknownGUIDTypeException {
    // The security block is not part of the DTO. It is fetched from the factory bean on every call
    // and attached to the new trust before the other fields are set.
    TrustSecurityBlockFactory trustSecurityBlockFactory = (TrustSecurityBlockFactory)ComponentUtils.getBean("TrustSecurityBlockFactory");
    TrustSecurityBlock securityBlock = trustSecurityBlockFactory.getTrustSecurityBlock();

    Trust trust = new Trust();

    // Each GUID field, including optional ones such as the certificate IDs and the external realm
    // admin, is passed directly to GUID.parse.
    trust.setKey(GUID.parse(trustDTO.getGuid()));
    trust.setSecBlock(securityBlock);
    trust.setLastModifiedOn(trustDTO.getLastModifiedOn());
    trust.setLastModifiedBy(trustDTO.getLastModifiedBy());
    trust.setName(trustDTO.getName());
    trust.setRowVersion(trustDTO.getRowVersion());
    trust.setSecurityDomain(GUID.parse(trustDTO.getSecurityDomainGuid()));
    trust.setAllowOutboundCD(trustDTO.isAllowOutboundCD());
    trust.setDeploymentCert(trustDTO.getDeploymentCert());
    trust.setDeploymentCertId(GUID.parse(trustDTO.getDeploymentCertId()));
    trust.setApplicationTrustCert(trustDTO.getApplicationTrustCert());
    trust.setApplicationTrustCertId(GUID.parse(trustDTO.getApplicationTrustCertId()));
    trust.setApplicationTrustCertSubject(trustDTO.getApplicationTrustCertSubject());
    trust.setDeploymentUUID(trustDTO.getDeploymentUUID());
    trust.setEnabled(trustDTO.isEnabled());
    trust.setExternalRealmName(trustDTO.getExternalRealmName());
    trust.setExternalRealmAdmin(GUID.parse(trustDTO.getExternalRealmAdmin()));
    trust.setExternalRealmAdminUserID(trustDTO.getExternalRealmAdminUserID());
    trust.setPrimaryName(trustDTO.getPrimaryName());
    trust.setNotes(trustDTO.getNotes());
    trust.setRemotePrincipalSDGuid(GUID.parse(trustDTO.getRemotePrincipalSDGuid()));
    trust.setRealmSecret(trustDTO.getRealmSecret());
    trust.setType(trustDTO.getType());
    // Null domain or instance arrays stay null, because those overloads return null rather than an
    // empty array.
    trust.setTrustDomains(Converter.convert(trustDTO.getTrustDomainDTOs()));
    trust.setTrustInstances(Converter.convert(trustDTO.getTrustInstanceDTOs()));

    return trust;
  }

  // -------------- TrustDomain --------------------------------------

  /**
   * Converts TrustDomain DAL objects to TrustDomainDTO objects.
   * 
   * @param trustDomains
   * @return A new TrustDomainDTO array, or null if trustDomains is null
   */
  public static TrustDomainDTO[] convert(TrustDomain[] trustDomains) {
    // Null input returns null, unlike the permission overloads, which return empty arrays. A null
    // element in a non-null array throws NullPointerException.
    if (trustDomains == null) return null;

    TrustDomainDTO[] result = new TrustDomainDTO[trustDomains.length];

    for (int i = 0; i < trustDomains.length; i++) {
      TrustDomainDTO trustDomainDTO = new TrustDomainDTO();

      // A domain without a key, such as one not yet stored, gets a null GUID instead of failing.
      // The trust GUID is guarded the same way.
      trustDomainDTO.setGuid((trustDomains[i].getKey() == null) ? null : trustDomains[i].getKey().getTypedGuid());
      trustDomainDTO.setName(trustDomains[i].getName());
      trustDomainDTO.setRowVersion(trustDomains[i].getRowVersion());
      trustDomainDTO
        .setTrustGuid((trustDomains[i].getTrustGuid() == null) ? null : trustDomains[i].getTrustGuid().getTypedGuid());

      result[i] = trustDomainDTO;
    }

    return result;
  }

  /**
   * Converts TrustDomainDTO objects to TrustDomain DAL objects.
   * 
   * @param trustDomainDTOs
   * @return A new TrustDomain array, or null if trustDomainDTOs is null
   */
  public static TrustDomain[] convert(TrustDomainDTO[] trustDomainDTOs) throws GUID.UnknownGUIDTypeException {
    // Mirrors the TrustDomain overload: null in gives null out, and a null element throws
    // NullPointerException.
    if (trustDomainDTOs == null) return null;

    TrustDomain[] result = new TrustDomain[trustDomainDTOs.length];

    for (int i = 0; i < trustDomainDTOs.length; i++) {
      TrustDomain trustDomain = new TrustDomain();

      // Only non-null GUID strings are parsed; null keys and trust GUIDs stay null on the
      // data-layer object.
      trustDomain.setKey((trustDomainDTOs[i].getGuid() == null) ? null : GUID.parse(trustDomainDTOs[i].getGuid()));
      trustDomain.setName(trustDomainDTOs[i].getName());
      trustDomain.setRowVersion(trustDomainDTOs[i].getRowVersion());
      trustDomain
        .setTrustGuid((trustDomainDTOs[i].getTrustGuid() == null) ? null : GUID.parse(trustDomainDTOs[i].getTrustGuid()));

      result[i] = trustDomain;
    }

    return result;
  }

  // -------------- TrustInstance --------------------------------------

  /**
   * Converts TrustInstance DAL objects to TrustInstanceDTO objects.
   * 
   * @param trustInstances
   * @return A new TrustInstanceDTO array, or null if trustInstances is null
   */
  public static TrustInstanceDTO[] convert(TrustInstance[] trustInstances) {
    // Same null conventions as the trust domain overloads, with the instance type and location
    // copied as well.
    if (trustInstances == null) return null;

    TrustInstanceDTO[] result = new TrustInstanceDTO[trustInstances.length];

    for (int i = 0; i < trustInstances.length; i++) {
      TrustInstanceDTO trustInstanceDTO = new TrustInstanceDTO();

      // A missing key or trust GUID gives a null GUID string rather than a dereference.
      trustInstanceDTO
        .setGuid((trustInstances[i].getKey() == null) ? null : trustInstances[i].getKey().getTypedGuid());
      trustInstanceDTO.setName(trustInstances[i].getName());
      trustInstanceDTO.setRowVersion(trustInstances[i].getRowVersion());
      trustInstanceDTO.setTrustGuid((trustInstances[i].getTrustGuid() == null) ? null : trustInstances[i]
          .getTrustGuid().getTypedGuid());
      trustInstanceDTO.setType(trustInstances[i].getType());
      trustInstanceDTO.setLocation(trustInstances[i].getLocation());

      result[i] = trustInstanceDTO;
    }

    return result;
  }

  /**
   * Converts TrustInstanceDTO objects to TrustInstance DAL objects.
   * 
   * @param trustInstanceDTOs
   * @return A new TrustInstance array, or null if trustInstanceDTOs is null
   */
  public static TrustInstance[] convert(TrustInstanceDTO[] trustInstanceDTOs) throws GUID.UnknownGUIDTypeException {
    // Null array gives null; null GUID strings stay null and the others are parsed, so a malformed
    // GUID fails the whole array.
    if (trustInstanceDTOs == null) return null;

    TrustInstance[] result = new TrustInstance[trustInstanceDTOs.length];

    for (int i = 0; i < trustInstanceDTOs.length; i++) {
      TrustInstance trustInstance = new TrustInstance();

      // Parsing happens only for non-null GUID strings, the same guard used for trust domains.
      trustInstance.setKey((trustInstanceDTOs[i].getGuid() == null) ? null : GUID.parse(trustInstanceDTOs[i].getGuid()));
      trustInstance.setName(trustInstanceDTOs[i].getName());
      trustInstance.setRowVersion(trustInstanceDTOs[i].getRowVersion());
      trustInstance.setTrustGuid((trustInstanceDTOs[i].getTrustGuid() == null) ? null : GUID.parse(trustInstanceDTOs[i]
        .getTrustGuid()));
      trustInstance.setType(trustInstanceDTOs[i].getType());
      trustInstance.setLocation(trustInstanceDTOs[i].getLocation());

      result[i] = trustInstance;
    }

    return result;
  }

  // -------------- Language --------------------------------------

  /**
   * Converts Language objects to LanguageDTO objects.
   * 
   * @param languages
   * @return A new LanguageDTO array, or null if languages is null
   */
  public static LanguageDTO[] convert(Language[] languages) {
    // Null input returns null; each language is copied and its identifier is also split into
    // separate language, country and variant codes.
    if (languages == null) return null;

    LanguageDTO[] languageDtos = new LanguageDTO[languages.length];

    for (int i = 0; i < languages.length; i++) {
      LanguageDTO dto = new LanguageDTO();
      dto.setCountry(languages[i].getCountry());
      dto.setLanguageId(languages[i].getLanguageId());
      dto.setLanguageName(languages[i].getLanguageName());
      dto.setVariant(languages[i].getVariant());

      // The identifier is split on underscores, taking part 0, 1 and 2 when they exist. "en_US"
      // gives language "en", country "US" and a null variant; "en_US_POSIX" also gives the variant
      // "POSIX"; "fr" gives only "fr". A null identifier leaves all three codes null.
      String langCode = 
        languages[i].getLanguageId()!=null && languages[i].getLanguageId().split("_").length > 0  ? languages[i].getLanguageId().split("_")[0] : null;
      String countryCode = 
        languages[i].getLanguageId()!=null && languages[i].getLanguageId().split("_").length > 1  ? languages[i].getLanguageId().split("_")[1] : null;
      String variantCode = 
        languages[i].getLanguageId()!=null && languages[i].getLanguageId().split("_").length > 2  ? languages[i].getLanguageId().split("_")[2] : null;

      dto.setLanguageCode(langCode);
      dto.setCountryCode(countryCode);
      dto.setVariantCode(variantCode);

      languageDtos[i] = dto;
    }

    return languageDtos;
  }

  // -------------- SecurityQuestion --------------------------------------

  /**
   * Converts SecurityQuestion objects to SecurityQuestionsDTO objects.
   * 
   * @param questions
   * @return A new SecurityQuestionsDTO array, or null if questions is null
   */
  public static SecurityQuestionsDTO[] convert(SecurityQuestion[] questions) {

    // Null input returns null; each question set is copied into a new DTO at the same index.
    if (questions == null) return null;

    SecurityQuestionsDTO[] secQuestions = new SecurityQuestionsDTO[questions.length];

    for (int i = 0; i < questions.length; i++) {
      SecurityQuestion secQuestion = questions[i];
      SecurityQuestionsDTO secDTO = new SecurityQuestionsDTO();

      secDTO.setLanguageId(secQuestion.getLanguageId());
      secDTO.setLanguageName(secQuestion.getLanguageName());
      secDTO.setQuestions(secQuestion.getQuestions());
      secDTO.setCountry(secQuestion.getCountry());
      secDTO.setVariant(secQuestion.getVariant());
      secDTO.setSecurityQuestions(secQuestion.getSecurityQuestions());
      // The count of users from the business object becomes the DTO's enrolled-principal count.
      secDTO.setPrincipalsEnrolled(secQuestion.getNumOfUsers());

      secQuestions[i] = secDTO;
    }

    return secQuestions;
  }

  // -------------- IdentitySourcePreference --------------------------------------

  /**
   * Converts the identity source preference order to its command form, the GUIDs as typed GUID strings.
   * 
   * @param pref
   * @return A new IdentitySourcePreferenceDTO, or null if pref is null
   */
  public static IdentitySourcePreferenceDTO convert(IdentitySourcePreference pref) {
    // Null input returns null. The preference list is copied in order into typed GUID strings, and
    // null entries stay null, so each position in the order is kept. A null list leaves the DTO
    // list unset.
    if (pref == null) return null;

    IdentitySourcePreferenceDTO dto = new IdentitySourcePreferenceDTO();
    dto.setRowVersion(pref.getRowVersion());
    dto.setLastModifiedOn(pref.getLastModifiedOn());
    dto.setLastModifiedBy(pref.getLastModifiedBy());
    if (pref.getIsPrefList() != null) {
      LinkedList<String> guids = new LinkedList<String>();
      for (GUID guid : pref.getIsPrefList()) {
        guids.add(guid == null ? null : guid.getTypedGuid());
      }
      dto.setIsPrefList(guids);
    }
    return dto;
  }

  /**
   * Converts the command form of the identity source preference order back to the business form.
   * 
   * @param dto
   * @return A new IdentitySourcePreference
   * @throws GUID.UnknownGUIDTypeException if a GUID can't be parsed
   */
  public static IdentitySourcePreference convert(IdentitySourcePreferenceDTO dto)
    throws GUID.UnknownGUIDTypeException {
    // No null check on the DTO, so null input throws NullPointerException. Non-null strings are
    // parsed and null entries become null GUIDs, so the list keeps its length and order; an
    // unparseable entry throws GUID.UnknownGUIDTypeException.
    IdentitySourcePreference pref = new IdentitySourcePreference();
    pref.setRowVersion(dto.getRowVersion());
    pref.setLastModifiedOn(dto.getLastModifiedOn());
    pref.setLastModifiedBy(dto.getLastModifiedBy());
    if (dto.getIsPrefList() != null) {
      LinkedList<GUID> guids = new LinkedList<GUID>();
      for (String guid : dto.getIsPrefList()) {
        guids.add(guid == null ? null : GUID.parse(guid));
      }
      pref.setIsPrefList(guids);
    }
    return pref;
  }

  // -------------- Utilities --------------------------------------
  static GUID[] removeNull(GUID[] guids) {
    // First pass counts the non-null entries so the result can be sized exactly; a null array
    // throws NullPointerException here.
    int size = 0;
    for (GUID element : guids) {
      if (element != null) size++;
    }

    // With no nulls present the input array itself is returned, not a copy, so the caller shares
    // it.
    if (size == guids.length) return guids;

    GUID[] result = new GUID[size];

    // The second pass keeps the non-null entries in their original order, with j tracking the next
    // free slot. [a, null, b] gives a count of 2 and returns [a, b].
    for (int j = 0, i = 0; i < guids.length; i++) {
      if (guids[i] != null) result[j++] = guids[i];
    }

    return result;
  }
}
