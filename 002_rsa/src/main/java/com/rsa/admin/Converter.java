/*
 * Copies data between the internal admin model objects and their DTO counterparts in both
 * directions, covering attribute definitions, admin roles, permissions, authenticators,
 * principals, groups, identity sources and trusts with their domains and instances. Each direction
 * is an overload of the static convert method, picked by the argument's type. Outbound methods
 * turn GUID objects into typed-GUID strings, and inbound methods parse those strings back with
 * GUID.parse, so they can throw UnknownGUIDTypeException. Composite objects delegate to other
 * overloads: roles to the permission-array pair, trusts to the domain and instance array pairs,
 * and principals and groups to AttributeConverter. The only shared state is two immutable empty
 * arrays, but converting a super admin role looks up two beans through ComponentUtils.
 */
package com.rsa.admin;

import com.rsa.admin.data.AdminRoleDTO;
import com.rsa.admin.data.AdminRoleDTOBase;
import com.rsa.admin.data.AttributeDefinitionDTO;
import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.GroupDTO;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.data.PermissionDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.admin.data.TrustDTO;
import com.rsa.admin.data.TrustDomainDTO;
import com.rsa.admin.data.TrustInstanceDTO;
import com.rsa.common.GUID;
import com.rsa.common.GUID.UnknownGUIDTypeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.NameValuePair;
import com.rsa.common.PermissionType;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.AdminRole;
import com.rsa.ims.admin.AdminRoleBase;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.Authenticator;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Permission;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.dal.TrustDomain;
import com.rsa.ims.admin.dal.TrustInstance;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Stateless holder of static conversion overloads; final, with a private constructor, so it is
 * neither subclassed nor instantiated.
 */
final public class Converter
{
    /**
     * Copies every attribute-definition field onto a new DTO, and the reverse overload below
     * copies the same set back. The record's own GUID is read with the instance getTypedGuid, so
     * attr.getGuid() must not be null, while the security domain goes through the static
     * GUID.getTypedGuid helper.
     */
    static public AttributeDefinitionDTO convert(AttributeDefinition attr) {
        AttributeDefinitionDTO c = new AttributeDefinitionDTO();
        c.setLogicalType(attr.getLogicalType());
        // The data type is narrowed to short for the DTO, and the reverse overload casts it to
        // char, so the value passes through both casts on a round trip.
        c.setDataType((short) attr.getDataType());
        c.setDelegatable(attr.isDelegatable());
        // The domain-side notes become the DTO's display text; the reverse overload maps display
        // text back into notes.
        c.setDisplayText(attr.getNotes());
        c.setDomainObjectType(attr.getDomainObjectType());
        c.setExportable(attr.isExportable());
        c.setExternalAttributeProvider(attr.getExternalAttributeProvider());
        c.setGuid(attr.getGuid().getTypedGuid());
        c.setRequired(attr.isRequired());
        c.setCategory(attr.getCategory());
        c.setLastUpdatedBy(attr.getLastUpdatedBy());
        c.setLastUpdatedOn(attr.getLastUpdatedOn());
        c.setLogicalType(attr.getLogicalType());
        c.setMultiValue(attr.isMultiValue());

        c.setIntrinsic(attr.isIntrinsic());
        c.setName(attr.getName());
        c.setPickListOptions(attr.getPickList());
        c.setReadOnly(attr.isReadOnly());
        c.setRowVersion(attr.getRowVersion());
        c.setToolTip(attr.getToolTip());
        c.setSecurityDomainGuid(GUID.getTypedGuid(attr.getSecurityDomain()));
        c.setIntrinsic(attr.isIntrinsic());
        return c;
    }
    
    /**
     * Converts element by element into an array of equal length, so the order and any positions
     * line up with the input; attrArr itself must not be null.
     */
    static public AttributeDefinitionDTO[] convert(AttributeDefinition[] attrArr) {
        AttributeDefinitionDTO[] cArr = new AttributeDefinitionDTO[attrArr.length];
        for (int i=0; i<attrArr.length; i++) {
            cArr[i] = convert(attrArr[i]);
        }
        return cArr;
    }
    
    /**
     * Builds a fresh AttributeDefinition from the DTO. Both the definition GUID and the
     * security-domain GUID are parsed with GUID.parse, and an unrecognised GUID type makes the
     * whole conversion fail with UnknownGUIDTypeException.
     */
    static public AttributeDefinition convert(AttributeDefinitionDTO c) throws UnknownGUIDTypeException {
        AttributeDefinition attr = new AttributeDefinition();
        attr.setDelegatable(c.isDelegatable());
        attr.setExportable(c.isExportable());
        attr.setExternalAttributeProvider(c.getExternalAttributeProvider());
        attr.setGuid(GUID.parse(c.getGuid()));
        attr.setLastUpdatedBy(c.getLastUpdatedBy());
        attr.setLastUpdatedOn(c.getLastUpdatedOn());
        attr.setLogicalType(c.getLogicalType());
        attr.setMultiValue(c.isMultiValue());
        attr.setIntrinsic(c.isIntrinsic());
        attr.setName(c.getName());
        attr.setNotes(c.getDisplayText());
        attr.setPickList(c.getPickListOptions());
        attr.setReadOnly(c.isReadOnly());
        attr.setDomainObjectType(c.getDomainObjectType());
        attr.setRowVersion(c.getRowVersion());
        attr.setSecurityDomain(GUID.parse(c.getSecurityDomainGuid()));

        attr.setDataType((char)c.getDataType());
        attr.setCategory(c.getCategory());
        attr.setRequired(c.isRequired());
        attr.setToolTip(c.getToolTip());
        attr.setIntrinsic(c.isIntrinsic());
        return attr;
    }
    
    /**
     * Shared zero-length default put on a DTO when a role's scope is null, so DTO scopes are never
     * null; a zero-length array cannot be modified, so sharing one instance is harmless.
     */
    final private static String[] EMPTY_STRING_ARRAY = {};

    /**
     * Builds an AdminRoleDTO from a role, turning null scopes into empty arrays and converting
     * permissions through the Permission[] overload. The role's key and security domain are
     * dereferenced directly, so both must be set. For a super admin role the stored scopes are
     * replaced afterwards with live lookups.
     */
    static public AdminRoleDTO convert(AdminRole adminRole) {
        AdminRoleDTO c = new AdminRoleDTO();
        c.setDelegatable(adminRole.isDelegable());
        c.setDescription(adminRole.getDescription());
        c.setDomainScope(adminRole.getSecurityDomainScope() == null ? EMPTY_STRING_ARRAY : GUID.toStringArray(adminRole.getSecurityDomainScope()));
        c.setGroupRestriction(adminRole.getGroupRestriction());
        c.setGuid(adminRole.getKey().getTypedGuid());
        c.setIdentitySourceScope(adminRole.getIdentitySourceScope() == null ? EMPTY_STRING_ARRAY : GUID.toStringArray(adminRole.getIdentitySourceScope()));
        c.setLastModifiedBy(adminRole.getModifiedBy());
        c.setLastModifiedOn(adminRole.getLastModified());
        c.setName(adminRole.getName());
        c.setPermissions(Converter.convert(adminRole.getPermissions()));
        c.setPrincipalRestriction(adminRole.getPrincipalRestriction());
        c.setRowVersion(adminRole.getRowVersion());
        c.setSecurityDomainGuid(adminRole.getSecurityDomain().getTypedGuid());
        c.setSuperAdminRole(adminRole.isSuperAdminRole());
        if(adminRole.isSuperAdminRole()){
            // A super admin role is scoped to every top-level domain and every identity source
            IdentitySourceAdministration iss = (IdentitySourceAdministration)ComponentUtils.getBean("IdentitySourceAdministration");
            SecurityDomainAdministration sda = (SecurityDomainAdministration)ComponentUtils.getBean("SecurityDomainAdministration");
            // Only top-level domains are collected; their typed GUIDs are copied in search order
            // into a new string array.
            SecurityDomain domains[] = sda.searchTopLevel(Filter.empty(), 0);
            String[] domainGuids = new String[domains.length];
            for(int i=0; i< domains.length; i++){
                domainGuids[i] = domains[i].getKey().getTypedGuid();
            }
            // This overwrites the domain scope set from the role's stored value earlier, so for a
            // super admin the DTO reflects the domains present at call time, not what the role
            // recorded.
            c.setDomainScope(domainGuids);
            // Likewise the identity-source scope is rebuilt from every source the bean returns,
            // replacing the stored scope.
            IdentitySource[] identitySources = iss.trustedGetIdentitySources();
            String[] identitySourcesGuids = new String[identitySources.length];
            for(int i=0; i< identitySources.length; i++){
                identitySourcesGuids[i] = identitySources[i].getGuid().getTypedGuid();
            }
            c.setIdentitySourceScope(identitySourcesGuids);
        }
        return c;
    }

    /**
     * Inbound counterpart of EMPTY_STRING_ARRAY, used when a DTO carries a null scope.
     */
    final private static GUID[] EMPTY_GUID_ARRAY = {};

    /**
     * Builds an AdminRole from its DTO. Scopes default to empty GUID arrays when null, permissions
     * go through the PermissionDTO[] overload (which can throw InvalidArgumentException), and the
     * super admin flag is copied as is, with no scope expansion on this path. The security-domain
     * GUID is parsed without a null check.
     */
    static public AdminRole convert(AdminRoleDTO c)
        throws UnknownGUIDTypeException, InvalidArgumentException {
        AdminRole a = new AdminRole();
        a.setDelegable(c.isDelegatable());
        a.setDescription(c.getDescription());
        a.setGroupRestriction(c.getGroupRestriction());
        a.setIdentitySourceScope(c.getIdentitySourceScope() == null ? EMPTY_GUID_ARRAY : GUID.toGuidArray(c.getIdentitySourceScope()));
        // A null GUID string yields a null key without calling GUID.parse; any other string is
        // parsed and may throw UnknownGUIDTypeException.
        a.setKey(c.getGuid() == null ? null : GUID.parse(c.getGuid()));
        a.setLastModified(c.getLastModifiedOn());
        a.setModifiedBy(c.getLastModifiedBy());
        a.setName(c.getName());
        a.setPermissions(Converter.convert(c.getPermissions()));
        a.setPrincipalRestriction(c.getPrincipalRestriction());
        a.setRowVersion(c.getRowVersion());
        a.setSecurityDomainScope(c.getDomainScope() == null ? EMPTY_GUID_ARRAY : GUID.toGuidArray(c.getDomainScope()));
        a.setSecurityDomain(GUID.parse(c.getSecurityDomainGuid()));
        a.setSuperAdminRole(c.isSuperAdminRole());
        return a;
    }
    
    /**
     * Lighter overload for AdminRoleBase. It copies only identity, naming, audit and flag fields,
     * with no scopes, permissions, restrictions or row version. It does no bean lookups even when
     * the role is a super admin.
     */
    static public AdminRoleDTOBase convert(AdminRoleBase adminRole) {
        AdminRoleDTOBase c = new AdminRoleDTOBase();
        c.setDelegatable(adminRole.isDelegable());
        c.setDescription(adminRole.getDescription());
        c.setGuid(adminRole.getKey().getTypedGuid());
        c.setLastModifiedBy(adminRole.getModifiedBy());
        c.setLastModifiedOn(adminRole.getLastModified());
        c.setName(adminRole.getName());
        c.setSecurityDomainGuid(adminRole.getSecurityDomain().getTypedGuid());
        c.setSuperAdminRole(adminRole.isSuperAdminRole());
        return c;
    }
    
    /**
     * Converts permission DTOs into domain permissions; a null input yields an empty array rather
     * than null. Each type name is resolved through PermissionType.getPermissionType, and an
     * unknown name aborts the whole conversion with InvalidArgumentException code
     * ADMIN_ROLE_INVALID_PERMISSION_TYPE, discarding any permissions already built.
     */
    static public Permission[] convert(PermissionDTO[] permissions) throws UnknownGUIDTypeException, InvalidArgumentException {
        Permission[] c = new Permission[(permissions==null) ? 0 : permissions.length];
        // The loop runs from the last index down to 0, but writes c[i] from permissions[i], so the
        // output order matches the input. Because of the backwards walk, when several entries are
        // invalid the one nearest the end is reported. For example, with types [valid, bad1,
        // bad2], the exception names bad2.
        for (int i = c.length-1; i >= 0; --i) {
            c[i] = new Permission();
            // Excluded-attribute strings are turned into GUIDs, and removeNull then drops any null
            // entries from the result; a null list becomes the shared empty array.
            c[i].setExcludedAttributes(permissions[i].getExcludedAttributes() == null ? EMPTY_GUID_ARRAY : removeNull(GUID.toGuidArray(permissions[i].getExcludedAttributes())));
            PermissionType permType = PermissionType.getPermissionType(permissions[i].getType());
            if(permType == null){
                throw new InvalidArgumentException("The type " + permissions[i].getType() + " is invalid permission type. Unable to add it to an administrative role.", "ADMIN_ROLE_INVALID_PERMISSION_TYPE", new Object[]{permissions[i].getType()});
            }
            c[i].setPermissionType(permType);
        }
        return c;
    }

    /**
     * Converts domain permissions back to DTOs, keeping the input order, and returns an empty
     * array for null input. Each permission must have a non-null permission type, whose name is
     * passed to the DTO constructor.
     */
    static public PermissionDTO[] convert(Permission[] c) {
        if(c == null) return new PermissionDTO[0];
        PermissionDTO[] p = new PermissionDTO[c.length];
        for (int i = p.length-1; i >= 0; --i) {
            p[i] = new PermissionDTO(c[i].getPermissionType().getName());
            // The excluded attributes are a collection on this side, so an array of matching size
            // is allocated and filled with toArray before being turned into typed-GUID strings.
            GUID[] excludedAttrs = new GUID[c[i].getExcludedAttributes().size()];
            c[i].getExcludedAttributes().toArray((excludedAttrs));
            p[i].setExcludedAttributes(excludedAttrs == null ? EMPTY_STRING_ARRAY : GUID.toStringArray(excludedAttrs));
        }
        return p;
    }
    
   /**
    * Builds a sparse lookup table indexed by authenticator index rather than a packed list. Its
    * length is the highest bit index plus one, and slots with no authenticator stay null. For
    * example, with max bit index 7 and authenticators at indexes 0 and 3, the result has length 8
    * with entries only at 0 and 3. An index above the maximum throws
    * ArrayIndexOutOfBoundsException, and a repeated index keeps the later authenticator.
    */
   static public AuthenticatorDTO[] convert(List<Authenticator> ar)
   {
       AuthenticatorDTO[] arArr = new AuthenticatorDTO[AuthenticatorBitSet.getMaxBitIndex()+1];
       for (Authenticator a : ar) {
           arArr[a.getIndex()] = Converter.convert(a);
       }
       return arArr;
   }
    
    /**
     * Plain field copy of one authenticator; its GUID must be non-null because the instance
     * getTypedGuid is called on it.
     */
    static public AuthenticatorDTO convert(Authenticator ar)
    {
        AuthenticatorDTO arp = new AuthenticatorDTO();
        arp.setAutoAssign(ar.isAutoAssign());
        arp.setComponentName(ar.getComponentName());
        arp.setEnabled(ar.isEnabled());
        arp.setGuid(ar.getGuid().getTypedGuid());
        arp.setIndex(ar.getIndex());
        arp.setMethodName(ar.getMethodName());
        arp.setName(ar.getName());
        arp.setNotes(ar.getNotes());
        arp.setType(ar.getType());
        return arp;
    }
    
    /**
     * Reverse field copy of one authenticator. The index is carried over unchanged, and it is the
     * field the principal overloads use to link principals to authenticators.
     */
    static public Authenticator convert(AuthenticatorDTO arp)
        throws UnknownGUIDTypeException
    {
        Authenticator ar = new Authenticator();
        ar.setAutoAssign(arp.isAutoAssign());
        ar.setComponentName(arp.getComponentName());
        ar.setEnabled(arp.isEnabled());
        ar.setGuid(GUID.parse(arp.getGuid()));
        ar.setIndex(arp.getIndex());
        ar.setMethodName(arp.getMethodName());
        ar.setName(arp.getName());
        ar.setNotes(arp.getNotes());
        ar.setType(arp.getType());
        return ar;
    }
    
    /**
     * Builds a PrincipalDTO from a principal. arPArr is expected to be the index-keyed table
     * produced by the List overload above, and it is used to resolve the principal's authenticator
     * bits into DTOs. The security domain, identity source and GUID must all be non-null.
     */
    static public PrincipalDTO convert(Principal p, AuthenticatorDTO[] arPArr) {
        PrincipalDTO c = new PrincipalDTO();
        c.setAdminRole(p.isAdministrator());
        c.setGuid(p.getGuid().getTypedGuid());
        c.setRowVersion(p.getRowVersion());
        c.setFirstName(p.getFirstName());
        c.setMiddleName(p.getMiddleName());
        c.setLastName(p.getLastName());
        c.setUserID(p.getUserID());
        c.setEmail(p.getEmail());
        c.setPassword(p.getPassword());
        c.setPasswordAuthenticationDisabled(p.isPasswordAuthenticationDisabled());
        // The domain's change-password flag travels as the DTO's passwordExpired, and the reverse
        // overload maps it back the same way.
        c.setPasswordExpired(p.isChangePasswordFlag());
        c.setCertificateDN(p.getCertDN());
        c.setAccountStartDate(p.getStartDate());
        c.setAccountExpireDate(p.getExpirationDate());
        c.setRegistrationStatus(p.isRegistrationFlag());
        // Lockout is read through stillLockedOut() here but written back with setLockoutFlag in
        // the reverse overload, so a round trip stores what stillLockedOut reported.
        c.setLockoutStatus(p.stillLockedOut());
        c.setCanBeImpersonated(p.isImpersonatableFlag());
        c.setTrustToImpersonate(p.isImpersonatorFlag());
        c.setSecurityDomainGuid(p.getSecurityDomain().getTypedGuid());
        c.setIdentitySourceGuid(p.getIdentitySource().getTypedGuid());
        c.setDescription(p.getDescription());
        c.setLastModifiedOn(p.getLastUpdatedOn());
        c.setLastModifiedBy(p.getLastUpdatedBy());
        c.setLastLogin(p.getLastLogin());
        c.setEnabled(p.isEnabled());
        c.setEmergencyLockoutStatus(p.isEmergencyLockoutFlag());
        // Custom attributes are converted by AttributeConverter, and the reverse overloads use the
        // same helper.
        c.setAttributes(AttributeConverter.convert(p.getAttributes()));
        c.setSecurityQuestionsLocaleLanguage(p.getSecurityQuestionsLocaleLanguage());
        c.setSecurityQuestionsLocaleCountry(p.getSecurityQuestionsLocaleCountry());
        c.setSecurityQuestionsLocaleVariant(p.getSecurityQuestionsLocaleVariant());
        c.setSecurityQuestionsRequiredAuthn(p.getSecurityQuestionsRequiredAuthn());
        // The security question answers themselves are not copied; only
        // whether any are registered is sent as a boolean.
        c.setRegisteredForSecurityQuestions(p.getSecurityQuestionsAnswers() != null && !p.getSecurityQuestionsAnswers().isEmpty());
        
        // Authenticators are resolved only when the principal has a bit set and the lookup table
        // is non-empty; otherwise the DTO gets an empty array, never null.
        if (p.getAuthenticators() != null && arPArr.length > 0) {
            AuthenticatorBitSet ar = p.getAuthenticators();
            ArrayList<AuthenticatorDTO> l = new ArrayList<AuthenticatorDTO>();
            // Each set bit k picks table entry k, and bits with no entry there are dropped. For
            // example, bits {1, 4} with only slot 1 filled produce a one-element proxy array.
            for (int k : ar.getSetBits()) {
                AuthenticatorDTO p0 = arPArr[k];
                if (p0 != null){
                    l.add(p0);
                }
            }
            AuthenticatorDTO[] arArr = new AuthenticatorDTO[l.size()];
            l.toArray(arArr);
            c.setProxyAuthenticators(arArr);
        }
        else {
            c.setProxyAuthenticators(new AuthenticatorDTO[0]);
        }
        return c;
    }
    
    /**
     * Builds a Principal from its DTO, parsing the principal, security-domain and identity-source
     * GUIDs. Unlike the outbound overload, this side copies the security-question answers,
     * converting the DTO's name-value pairs to a map via NameValuePair.toMap.
     */
    static public Principal convert(PrincipalDTO c)
        throws UnknownGUIDTypeException
    {
        Principal p = new Principal();
        p.setAdministrator(c.isAdminRole());
        p.setGuid(GUID.parse(c.getGuid()));
        p.setRowVersion(c.getRowVersion());
        p.setFirstName(c.getFirstName());
        p.setLastName(c.getLastName());
        p.setMiddleName(c.getMiddleName());
        p.setUserID(c.getUserID());
        p.setEmail(c.getEmail());
        p.setPassword(c.getPassword());
        p.setPasswordAuthenticationDisabled(c.isPasswordAuthenticationDisabled());
        p.setChangePasswordFlag(c.isPasswordExpired());
        p.setCertDN(c.getCertificateDN());
        p.setStartDate(c.getAccountStartDate());
        p.setExpirationDate(c.getAccountExpireDate());
        p.setRegistrationFlag(c.isRegistrationStatus());
        p.setLockoutFlag(c.isLockoutStatus());
        p.setImpersonatableFlag(c.isCanBeImpersonated());
        p.setImpersonatorFlag(c.isTrustToImpersonate());
        p.setSecurityDomain(GUID.parse(c.getSecurityDomainGuid()));
        p.setIdentitySource(GUID.parse(c.getIdentitySourceGuid()));
        p.setDescription(c.getDescription());
        p.setLastUpdatedOn(c.getLastModifiedOn());
        p.setLastUpdatedBy(c.getLastModifiedBy());
        p.setLastLogin(c.getLastLogin());
        p.setEnabled(c.isEnabled());
        p.setEmergencyLockoutFlag(c.isEmergencyLockoutStatus());
        p.setAttributes(AttributeConverter.convert(c.getAttributes()));
        p.setSecurityQuestionsAnswers(NameValuePair.toMap(c.getSecurityQuestionsAnswers()));
        p.setSecurityQuestionsLocaleLanguage(c.getSecurityQuestionsLocaleLanguage());
        p.setSecurityQuestionsLocaleCountry(c.getSecurityQuestionsLocaleCountry());
        p.setSecurityQuestionsLocaleVariant(c.getSecurityQuestionsLocaleVariant());
        p.setSecurityQuestionsRequiredAuthn(c.getSecurityQuestionsRequiredAuthn());
        
        // The authenticator bit set is rebuilt from scratch using only each proxy DTO's index; the
        // other DTO fields are ignored. A null proxy array leaves the set empty.
        AuthenticatorBitSet ar = new AuthenticatorBitSet();
        AuthenticatorDTO[] arp = c.getProxyAuthenticators();
        if (arp != null) {
            for (int k = 0; k < arp.length; ++k) {
                ar.set(arp[k].getIndex());
            }
        }
        p.setAuthenticators(ar);
        return p;
    }
    
    /**
     * Builds a Group from its DTO, parsing the group, security-domain and identity-source GUIDs.
     * The last-modified fields that the outbound overload writes are not read back here.
     */
    static public Group convert(GroupDTO c)
        throws UnknownGUIDTypeException
    {
        Group a = new Group();
        a.setGuid(GUID.parse(c.getGuid()));
        a.setName(c.getName());
        a.setADGroupType(c.getADGroupType());
        a.setDescription(c.getDescription());
        a.setSecurityDomain(GUID.parse(c.getSecurityDomainGuid()));
        a.setIdentitySourceGuid(GUID.parse(c.getIdentitySourceGuid()));
        a.setMemberFilter(c.getMemberUserFilter());
        a.setRowVersion(c.getRowVersion());
        // The DTO is not consulted for the type; every group built by this overload gets type 0.
        a.setType(0);
        a.setAttributes(AttributeConverter.convert(c.getAttributes()));
        return a;
    }
    
    /**
     * Builds a GroupDTO from a group, including the last-modified audit fields and the attributes
     * converted by AttributeConverter. The GUID, security domain and identity source must be
     * non-null.
     */
    static public GroupDTO convert(Group a){
        GroupDTO c = new GroupDTO();
        c.setGuid(a.getGuid().getTypedGuid());
        c.setName(a.getName());
        c.setADGroupType(a.getADGroupType());
        c.setDescription(a.getDescription());
        c.setMemberUserFilter(a.getMemberFilter());
        c.setSecurityDomainGuid(a.getSecurityDomain().getTypedGuid());
        c.setIdentitySourceGuid(a.getIdentitySourceGuid().getTypedGuid());
        c.setLastModifiedBy(a.getLastModifiedBy());
        c.setLastModifiedOn(a.getLastModifiedOn());
        c.setRowVersion(a.getRowVersion());
        
        c.setAttributes(AttributeConverter.convert(a.getAttributes()));
        return c;
    }

    /**
     * Builds an IdentitySource from its DTO by direct field copy of the principal and group
     * mapping settings, search limits and flags. The source, security-domain and runtime-source
     * GUIDs are parsed, so any of them can raise UnknownGUIDTypeException. The objectclass
     * accessors are spelled differently on the two types, and the code uses each as it stands.
     */
    static public IdentitySource convert(IdentitySourceDTO c)
        throws UnknownGUIDTypeException
    {
        IdentitySource s = new IdentitySource();
        s.setGuid(GUID.parse(c.getGuid()));
        s.setName(c.getName());
        s.setSrcType(c.getSrcType());
        s.setDescription(c.getDescription());
        s.setInternal(c.isInternal());
        s.setLastModifiedOn(c.getLastModifiedOn());
        s.setLastModifiedBy(c.getLastModifiedBy());
        s.setSecurityDomainGuid(GUID.parse(c.getSecurityDomainGuid()));
        s.setSecurityDomainName(c.getSecurityDomainName());
        s.setPrincipalBaseDN(c.getPrincipalBaseDN());
        s.setPrincipalFilter(c.getPrincipalFilter());
        s.setPrincipalSearchScope(c.getPrincipalSearchScope());
        s.setPrincipalMapRDN(c.getPrincipalMapRDN());
        s.setPrincipalObjectclass(c.getPrincipalObjectClass());
        s.setPrincipalRequiredAttribute(c.getPrincipalRequiredAttribute());
        s.setPrincipalRequiredAttributeValue(c.getPrincipalRequiredAttributeValue());
        s.setPrincipalFixedAttribute(c.getPrincipalFixedAttribute());
        s.setPrincipalFixedAttributeValue(c.getPrincipalFixedAttributeValue());
        s.setPrincipalPasswordDisabled(c.isPrincipalPasswordDisabled());
        s.setPrincipalMapFirstName(c.getPrincipalMapFirstName());
        s.setPrincipalMapMiddleName(c.getPrincipalMapMiddleName());
        s.setPrincipalMapLastName(c.getPrincipalMapLastName());
        s.setPrincipalMapLoginId(c.getPrincipalMapLoginId());
        s.setPrincipalMapEmail(c.getPrincipalMapEmail());
        s.setPrincipalMapCertDN(c.getPrincipalMapCertDN());
        s.setPrincipalMapPassword(c.getPrincipalMapPassword());
        s.setPrincipalMapExuid(c.getPrincipalMapExuid());
        s.setGroupBaseDN(c.getGroupBaseDN());
        s.setGroupFilter(c.getGroupFilter());
        s.setGroupSearchScope(c.getGroupSearchScope());
        s.setGroupMapRDN(c.getGroupMapRDN());
        s.setGroupObjectclass(c.getGroupObjectClass());
        s.setGroupRequiredAttribute(c.getGroupRequiredAttribute());
        s.setGroupRequiredAttributeValue(c.getGroupRequiredAttributeValue());
        s.setGroupFixedAttribute(c.getGroupFixedAttribute());
        s.setGroupFixedAttributeValue(c.getGroupFixedAttributeValue());
        s.setGroupMapMember(c.getGroupMapMember());
        s.setGroupMemberOfEnabled(c.isGroupMemberOfEnabled());
        s.setGroupMapMemberOf(c.getGroupMapMemberOf());
        s.setGroupMapName(c.getGroupMapName());
        s.setRuntimeSource(GUID.parse(c.getRuntimeSource()));
        s.setRuntimeOnly(c.isRuntimeOnly());
        s.setSearchLimit(c.getSearchLimit());
        s.setCheckSchema(c.isCheckSchema());
        s.setNativeEnable(c.isNativeEnable());
        s.setDefaultADGroupType(c.getDefaultADGroupType());
        s.setLdapUserMoveEnabled(c.isLdapUserMoveEnabled());
        s.setReadOnly(c.isReadOnly());
        return s;
    }

    /**
     * Reverse copy of the identity-source fields. The source's own GUID uses the instance
     * getTypedGuid and must be non-null, while the security-domain and runtime-source GUIDs go
     * through the static GUID.getTypedGuid helper.
     */
    static public IdentitySourceDTO convert(IdentitySource s){
        IdentitySourceDTO c = new IdentitySourceDTO();
        c.setGuid(s.getGuid().getTypedGuid());
        c.setName(s.getName());
        c.setSrcType(s.getSrcType());
        c.setDescription(s.getDescription());
        c.setInternal(s.isInternal());
        c.setLastModifiedOn(s.getLastModifiedOn());
        c.setLastModifiedBy(s.getLastModifiedBy());
        c.setSecurityDomainGuid(GUID.getTypedGuid(s.getSecurityDomainGuid()));
        c.setSecurityDomainName(s.getSecurityDomainName());
        c.setPrincipalBaseDN(s.getPrincipalBaseDN());
        c.setPrincipalFilter(s.getPrincipalFilter());
        c.setPrincipalSearchScope(s.getPrincipalSearchScope());
        c.setPrincipalMapRDN(s.getPrincipalMapRDN());
        c.setPrincipalObjectClass(s.getPrincipalObjectclass());
        c.setPrincipalRequiredAttribute(s.getPrincipalRequiredAttribute());
        c.setPrincipalRequiredAttributeValue(s.getPrincipalRequiredAttributeValue());
        c.setPrincipalFixedAttribute(s.getPrincipalFixedAttribute());
        c.setPrincipalFixedAttributeValue(s.getPrincipalFixedAttributeValue());
        c.setPrincipalPasswordDisabled(s.isPrincipalPasswordDisabled());
        c.setPrincipalMapFirstName(s.getPrincipalMapFirstName());
        c.setPrincipalMapMiddleName(s.getPrincipalMapMiddleName());
        c.setPrincipalMapLastName(s.getPrincipalMapLastName());
        c.setPrincipalMapLoginId(s.getPrincipalMapLoginId());
        c.setPrincipalMapEmail(s.getPrincipalMapEmail());
        c.setPrincipalMapCertDN(s.getPrincipalMapCertDN());
        c.setPrincipalMapPassword(s.getPrincipalMapPassword());
        c.setPrincipalMapExuid(s.getPrincipalMapExuid());
        c.setGroupBaseDN(s.getGroupBaseDN());
        c.setGroupFilter(s.getGroupFilter());
        c.setGroupSearchScope(s.getGroupSearchScope());
        c.setGroupMapRDN(s.getGroupMapRDN());
        c.setGroupObjectClass(s.getGroupObjectclass());
        c.setGroupRequiredAttribute(s.getGroupRequiredAttribute());
        c.setGroupRequiredAttributeValue(s.getGroupRequiredAttributeValue());
        c.setGroupFixedAttribute(s.getGroupFixedAttribute());
        c.setGroupFixedAttributeValue(s.getGroupFixedAttributeValue());
        c.setGroupMapMember(s.getGroupMapMember());
        c.setGroupMemberOfEnabled(s.isGroupMemberOfEnabled());
        c.setGroupMapMemberOf(s.getGroupMapMemberOf());
        c.setRuntimeSource(GUID.getTypedGuid(s.getRuntimeSource()));
        c.setRuntimeOnly(s.isRuntimeOnly());
        c.setSearchLimit(s.getSearchLimit());
        c.setCheckSchema(s.isCheckSchema());
        c.setNativeEnable(s.isNativeEnable());
        c.setDefaultADGroupType(s.getDefaultADGroupType());
        c.setPrincipalMapExuid(s.getPrincipalMapExuid());
        c.setLdapUserMoveEnabled(s.isLdapUserMoveEnabled());
        c.setReadOnly(s.isReadOnly());
        c.setGroupMapName(s.getGroupMapName());
        return c;
    }

    /**
     * Builds a TrustDTO. Every GUID field, including the key, goes through the static
     * GUID.getTypedGuid helper. The deployment certificate and realm secret are copied as held.
     * Child domains and instances are converted by the array overloads below, which keep null
     * arrays null.
     */
    public static TrustDTO convert(Trust trust){
        TrustDTO trustDTO = new TrustDTO();
        trustDTO.setGuid(GUID.getTypedGuid(trust.getKey()));
        trustDTO.setLastModifiedBy((trust.getLastModifiedBy()));
        trustDTO.setLastModifiedOn(trust.getLastModifiedOn());
        trustDTO.setName(trust.getName());
        trustDTO.setRowVersion(trust.getRowVersion());
        trustDTO.setSecurityDomainGuid(GUID.getTypedGuid(trust.getSecurityDomain()));
        trustDTO.setAllowOutboundCD(trust.isAllowOutboundCD());
        trustDTO.setDeploymentCert(trust.getDeploymentCert());
        trustDTO.setDeploymentCertId(GUID.getTypedGuid(trust.getDeploymentCertId()));
        trustDTO.setDeploymentUUID(trust.getDeploymentUUID());
        trustDTO.setEnabled(trust.isEnabled());
        trustDTO.setExternalRealmName(trust.getExternalRealmName());
        trustDTO.setExternalRealmAdmin(GUID.getTypedGuid(trust.getExternalRealmAdmin()));
        trustDTO.setPrimaryName(trust.getPrimaryName());
        trustDTO.setNotes(trust.getNotes());
        trustDTO.setRemotePrincipalSDGuid(GUID.getTypedGuid(trust.getRemotePrincipalSDGuid()));
        trustDTO.setRealmSecret(trust.getRealmSecret());
        trustDTO.setType(trust.getType());
        
        trustDTO.setTrustDomainDTOs(convert(trust.getTrustDomains()));
        trustDTO.setTrustInstanceDTOs(convert(trust.getTrustInstances()));
        
        return trustDTO;
    }

    /**
     * Reverse of the trust conversion. Each GUID string is parsed with GUID.parse, and child
     * arrays go through the DTO-array overloads, so a bad GUID anywhere in the trust or its
     * children fails the whole conversion.
     */
    public static Trust convert(TrustDTO trustDTO) throws UnknownGUIDTypeException, InvalidArgumentException{
        Trust trust = new Trust();
        trust.setKey(GUID.parse(trustDTO.getGuid()));
        trust.setLastModifiedOn(trustDTO.getLastModifiedOn());
        trust.setLastModifiedBy(trustDTO.getLastModifiedBy());
        trust.setName(trustDTO.getName());
        trust.setRowVersion(trustDTO.getRowVersion());
        trust.setSecurityDomain(GUID.parse(trustDTO.getSecurityDomainGuid()));
        trust.setAllowOutboundCD(trustDTO.isAllowOutboundCD());
        trust.setDeploymentCert(trustDTO.getDeploymentCert());
        trust.setDeploymentCertId(GUID.parse(trustDTO.getDeploymentCertId()));
        trust.setDeploymentUUID(trustDTO.getDeploymentUUID());
        trust.setEnabled(trustDTO.isEnabled());
        trust.setExternalRealmName(trustDTO.getExternalRealmName());
        trust.setExternalRealmAdmin(GUID.parse(trustDTO.getExternalRealmAdmin()));
        trust.setPrimaryName(trustDTO.getPrimaryName());
        trust.setNotes(trustDTO.getNotes());
        trust.setRemotePrincipalSDGuid(GUID.parse(trustDTO.getRemotePrincipalSDGuid()));
        trust.setRealmSecret(trustDTO.getRealmSecret());
        trust.setType(trustDTO.getType());
        
        trust.setTrustDomains(convert(trustDTO.getTrustDomainDTOs()));
        trust.setTrustInstances(convert(trustDTO.getTrustInstanceDTOs()));
        
        return trust;
    }
    
    /**
     * Converts trust domains to DTOs. A null array returns null, unlike the permission overloads,
     * which return an empty array. A null key or trust GUID on an element becomes a null string
     * instead of being dereferenced.
     */
    public static TrustDomainDTO[] convert(TrustDomain[] trustDomains){
        if(trustDomains == null) return null;
        
        TrustDomainDTO[] trustDomainDTOs = new TrustDomainDTO[trustDomains.length];
        for(int i=0; i<trustDomains.length; ++i){
            TrustDomainDTO trustDomainDTO = new TrustDomainDTO();
            trustDomainDTO.setGuid(trustDomains[i].getKey() == null ? null : trustDomains[i].getKey().getTypedGuid());
            trustDomainDTO.setName(trustDomains[i].getName());
            trustDomainDTO.setRowVersion(trustDomains[i].getRowVersion());
            trustDomainDTO.setTrustGuid(trustDomains[i].getTrustGuid() == null ? null : trustDomains[i].getTrustGuid().getTypedGuid());
            
            trustDomainDTOs[i] = trustDomainDTO;
        }
        return trustDomainDTOs;
    }

    /**
     * Inverse of the trust-domain conversion. Null GUID strings stay null, and others are parsed
     * and may throw UnknownGUIDTypeException.
     */
    public static TrustDomain[] convert(TrustDomainDTO[] trustDomainDTOs) throws UnknownGUIDTypeException, InvalidArgumentException{
        if(trustDomainDTOs == null) return null;
        
        TrustDomain[] trustDomains = new TrustDomain[trustDomainDTOs.length];
        for(int i=0; i<trustDomainDTOs.length; ++i){
            TrustDomain trustDomain = new TrustDomain();
            trustDomain.setKey(trustDomainDTOs[i].getGuid() == null ? null : GUID.parse(trustDomainDTOs[i].getGuid()));
            trustDomain.setName(trustDomainDTOs[i].getName());
            trustDomain.setRowVersion(trustDomainDTOs[i].getRowVersion());
            trustDomain.setTrustGuid(trustDomainDTOs[i].getTrustGuid() == null ? null : GUID.parse(trustDomainDTOs[i].getTrustGuid()));
            
            trustDomains[i] = trustDomain;
        }
        
        return trustDomains;
    }
    
    /**
     * Same pattern as the trust-domain overload, also carrying each instance's type and location;
     * a null array returns null, and null GUIDs stay null.
     */
    public static TrustInstanceDTO[] convert(TrustInstance[] trustInstances){
        if(trustInstances == null) return null;
        
        TrustInstanceDTO[] trustInstanceDTOs = new TrustInstanceDTO[trustInstances.length];
        for(int i=0; i<trustInstances.length; ++i){
            TrustInstanceDTO trustInstanceDTO = new TrustInstanceDTO();
            trustInstanceDTO.setGuid(trustInstances[i].getKey() == null ? null : trustInstances[i].getKey().getTypedGuid());
            trustInstanceDTO.setName(trustInstances[i].getName());
            trustInstanceDTO.setRowVersion(trustInstances[i].getRowVersion());
            trustInstanceDTO.setTrustGuid(trustInstances[i].getTrustGuid() == null ? null : trustInstances[i].getTrustGuid().getTypedGuid());
            trustInstanceDTO.setType(trustInstances[i].getType());
            trustInstanceDTO.setLocation(trustInstances[i].getLocation());
            
            trustInstanceDTOs[i] = trustInstanceDTO;
        }
        
        return trustInstanceDTOs;
    }

    /**
     * Inverse of the trust-instance conversion, with the same null handling and GUID parsing as
     * the trust-domain inverse.
     */
    public static TrustInstance[] convert(TrustInstanceDTO[] trustInstanceDTOs) throws UnknownGUIDTypeException, InvalidArgumentException{
        if(trustInstanceDTOs == null) return null;
        
        TrustInstance[] trustInstances = new TrustInstance[trustInstanceDTOs.length];
        for(int i=0; i<trustInstanceDTOs.length; ++i){
            TrustInstance trustInstance = new TrustInstance();
            trustInstance.setKey(trustInstanceDTOs[i].getGuid() == null ? null : GUID.parse(trustInstanceDTOs[i].getGuid()));
            trustInstance.setName(trustInstanceDTOs[i].getName());
            trustInstance.setRowVersion(trustInstanceDTOs[i].getRowVersion());
            trustInstance.setTrustGuid(trustInstanceDTOs[i].getTrustGuid() == null ? null : GUID.parse(trustInstanceDTOs[i].getTrustGuid()));
            trustInstance.setType(trustInstanceDTOs[i].getType());
            trustInstance.setLocation(trustInstanceDTOs[i].getLocation());
            
            trustInstances[i] = trustInstance;
        }
        
        return trustInstances;
    }

    // Removes null entries from an array of GUIDs
    static GUID[] removeNull(GUID[] guids) {
        // The first pass counts the non-null entries so the result can be sized exactly.
        int count = 0;
        for(int i=0; i<guids.length; ++i){
            if(guids[i] != null) ++count;
        }
        // When nothing is null, the input array itself is returned without copying, so the caller
        // may receive the same instance it passed.
        if(count == guids.length) return guids;
        
        // The second pass copies the non-null entries in their original order. For example, [a,
        // null, b] gives a count of 2 and a new array [a, b].
        GUID[] removedGuids = new GUID[count];
        int removedGuidsIndex = 0;
        for(int i=0; i<guids.length; ++i){
            if(guids[i] != null) removedGuids[removedGuidsIndex++] = guids[i];
        }
        return removedGuids;
    }

    private Converter(){
        // avoid instantiation
    }
}
