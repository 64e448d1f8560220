/*
 * Creates principals in an identity source, deletes them (including orphans whose directory entry
 * is gone) and flushes the principal caches. Each principal is stored as two records. One is an
 * identity-source entry written through getPrincipalAccess, holding names, password and directly
 * mapped attributes. The other is a principal-data row written through principalSQLDAO, holding
 * flags, dates, authenticators, security answers and the key of that entry. add writes the entry
 * first and the row second, and removes an LDAP entry again when the row is not stored. Deletion
 * first unlinks the principal from its groups and then removes both records; adminCache and
 * daCache are flushed per principal or wholesale.
 */
package com.rsa.ims.admin.impl;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.SecurityQuestionsHelper;
import com.rsa.ims.admin.dal.PrincipalAccess;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.PrincipalAccessDtoFactory;
import com.rsa.ims.admin.dal.PrincipalDataAccessDTO;
import com.rsa.ims.admin.dal.SystemISPrincipalAccess;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.cache.IMSCacheManager;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.publisher.PublicationException;
import com.rsa.ims.messaging.publisher.Publisher;
import com.rsa.ims.security.keymanager.KeyManager;
import com.rsa.ims.security.utils.PasswordHandler;
import com.rsa.security.SecurityContext;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.Subject;

public class PrincipalAdministrationImpl
implements PrincipalAdministration
{
  /**
   * Maps a core attribute's logical name to the integer slot given to setCoreMap in add, so every
   * core attribute of an identity source needs an entry here.
   */
  private static final Map<String, Integer> CORE_ATTRS_MAP = new HashMap();
  private SecurityDomainAdministration securityDomainAdmin;
  private CoreValidator validator;
  private AttributeDefinitionAdministration attributeDefAdmin;
  private Publisher publisher;
  /**
   * Used here only by the duplicate check in add, to test whether an LDAP principal's directory
   * entry still exists.
   */
  private PrincipalAccess principalLDAPDAO;
  /**
   * Reads and writes the principal-data rows and supplies the required attributes per identity
   * source; the row is what add and delete treat as the principal's record here.
   */
  private SystemISPrincipalAccess principalSQLDAO;
  private PrincipalAccessDtoFactory dtoFactory;
  private GroupAdministration groupAdministration;
  private IdentitySourceAdministration idsrcAdmin;
  private AuthenticatorAdministration authnAdmin;
  /**
   * Flushed per principal through flushEntry; daCache is always flushed by the caller as a
   * separate step next to it.
   */
  private IMSCacheManager adminCache;
  private IMSCacheManager daCache;
  private KeyManager keyManager;
  private PasswordHandler passwordHandler;
  private final AuditLog auditLog = AuditLogFactory.getLog(PrincipalAdministrationImpl.class);

  

  /**
   * Used by add to normalize, encrypt and encode the security answers into the single string
   * stored on the principal data.
   */
  private SecurityQuestionsHelper securityQuestionsHelper = null;

  /**
   * Validates and authorizes the principal, then checks identity source, domain and user id
   * uniqueness. It builds the two DTOs and writes the identity-source entry before the data row.
   * The returned GUID is the data row's GUID, also set on the principal. bypassValidation skips
   * only the required-attribute check, not validator.validate or authzCheck.
   */
  public GUID add(GUID domainGuid, GUID idSrcGuid, Principal principal, boolean bypassValidation)
    throws InsufficientPrivilegeException, InvalidArgumentException, DuplicateDataException, DataNotFoundException
  {
    this.validator.validate(principal);

    // Domain and identity source are set before authzCheck so the principal it inspects already
    // carries its target location.
    principal.setSecurityDomain(domainGuid);
    principal.setIdentitySource(idSrcGuid);
    authzCheck(principal, "CREATE", AdminActionKey.CREATE_PRINCIPAL);
    GUID thePrincipalGuid = null;
    IdentitySource idSrc;
    // Kept as entered because pw below is replaced by its hash for SQL sources, while password
    // history at the end gets the plain value.
    String userEnteredPwd = principal.getPassword();
    try
    {
      // A missing identity source is reported as an invalid argument, not as missing data, since
      // it is the caller's input that is wrong.
      idSrc = this.idsrcAdmin.trustedLookup(idSrcGuid);
    } catch (DataNotFoundException e) {
      throw new InvalidArgumentException("Could not find identity source with GUID = " + idSrcGuid.getId(), "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND", null);
    }

    if (idSrc.isRuntimeOnly()) {
      throw new InvalidArgumentException("The specified identity source is runtime only : " + idSrcGuid.getId(), "IDENTITY_SOURCE_IS_RTONLY");
    }

    if ((idSrc.isLDAP()) && ((principal.getLastName() == null) || (principal.getLastName().length() == 0))) {
      throw new InvalidArgumentException("The last name of the principal is required on LDAP", "PRINCIPAL_LASTNAME_REQUIRED_LDAP");
    }

    if (!bypassValidation) {
      String[] requiredAttributes = this.principalSQLDAO.getRequiredAttributes(principal.getIdentitySource());
      validateAttributes(principal, idSrc, requiredAttributes);
    }
    GUID secDomRootId;
    try
    {
      // The identity source must belong to the same root domain as domainGuid; for example, a
      // sub-domain whose root differs from the source's domain GUID is rejected as
      // PRINCIPAL_BAD_PARENT.
      secDomRootId = this.securityDomainAdmin.getSecurityDomainRootId (domainGuid);
      GUID idSrcSecDomRootId = idSrc.getSecurityDomainGuid();
      if (!secDomRootId.equals (idSrcSecDomRootId)) {
        throw new InvalidArgumentException ("Identity source not associated with security domain", "PRINCIPAL_BAD_PARENT", null);
      }
    }
    catch (DataNotFoundException dnfe) {
      throw new InvalidArgumentException ("Security domain not found:" + dnfe.getMessage(), "PRINCIPAL_SECURITYDOMAIN_NOT_FOUND", null);
    }

    
    // When user ids must be unique across sources, every principal row with the same LOGINUID is
    // fetched, limited to one result per identity source.
    if (!isMultiplePrincipalAccrossSourcesAllowed()) {
      int numIDS = this.idsrcAdmin.trustedGetIdentitySources().length;
      Filter filter = com.rsa.common.search.Filter.equal("LOGINUID", principal.getUserID());

      List<PrincipalDataAccessDTO> searchPrincipalData = this.principalSQLDAO.searchPrincipalData(filter, numIDS, null);

      // Only matches under the same root domain count. A match in a non-LDAP source throws at
      // once. A match in an LDAP source whose DN no longer resolves is deleted as an orphan and
      // skipped, so a stale row does not block re-creating the user.
      for (PrincipalDataAccessDTO temp : searchPrincipalData) {
        GUID tempDomain = this.securityDomainAdmin.getSecurityDomainRootId (new IMSGUID (temp.getOwnerId()));

        if (secDomRootId.equals (tempDomain)) {
          IMSGUID idSrcGuidObject = new IMSGUID(temp.getIdentitySourceId());
          IdentitySource is2 = this.idsrcAdmin.trustedLookup(idSrcGuidObject);

          if (is2.isLDAP()) {
            Filter f = com.rsa.common.search.Filter.equal("dn", temp.getIdentitySourceKey());
            List users = this.principalLDAPDAO.searchPrincipal(is2, f, 1, null);
            if ((users == null) || (users.size() < 1))
            {
              trustedDeleteOrphanedPrincipal (temp.getGuid(), is2);
              continue;
            }
          }

          throw new DuplicateDataException("Principal with userid already exists in the realm:" + principal.getUserID(), "PRINCIPAL_USERID_EXISTS_IN_REALM", principal.getUserID());
        }
      }
    }

    PrincipalDataAccessDTO principalData = this.dtoFactory.createPrincipalDataAccessDTO();

    PrincipalAccessDTO principalAccessDto = this.dtoFactory.createPrincipalAccessDTO();

    ArrayList extAttributes = new ArrayList();
    ArrayList intrinsicAttributes = new ArrayList();

    // Each core attribute must have a physical mapping on the source, otherwise add fails before
    // anything is written.
    List<AttributeDefinition> coreAttr = this.attributeDefAdmin.trustedGetAttributesForIdentitySource(idSrcGuid, "PRINCIPAL", true);

    for (AttributeDefinition attr : coreAttr)
    {
      if (!attr.isCoreAttribute()) {
        continue;
      }

      String coreAttrName = attr.getName();
      String storageName = (String)idSrc.getPrincipalMappings().get(coreAttrName);
      if (null == storageName) {
        throw new InvalidArgumentException("No mapping for logical mapping " + coreAttrName + " on IS: " + idSrcGuid, "PRINCIPAL_BAD_ATTRIBUTE_NAME", coreAttrName);
      }

      principalAccessDto.setCoreMap(((Integer)CORE_ATTRS_MAP.get(coreAttrName)).intValue(), storageName);
    }

    // Needed because, for LDAP sources, attributes with no directory mapping can still be stored
    // on the principal-data row through the internal source's intrinsic mappings.
    IdentitySource sqlIS = this.idsrcAdmin.trustedGetInternalIdentitySource();

    Attribute[] attributes = principal.getAttributes();
    if (attributes != null) {
      int attrCount = attributes.length;
      for (int i = 0; i < attrCount; i++) {
        Attribute a = attributes[i];

        // Attributes without a name, and attributes with no mapping on either side, are dropped
        // without error.
        String logicalName = a.getName();
        if (logicalName == null) continue;

        // LDAP sources prefer the directory mapping (to extAttributes, stored in the entry) and
        // fall back to the internal source's intrinsic mapping (to the data row). Other sources
        // try their own intrinsic mapping first and then their principal mapping.
        if (idSrc.isLDAP()) {
          String phyName = 
            (String)idSrc.getPrincipalMappings().get(logicalName);
          if (phyName != null) {
            Attribute ppa = new Attribute(phyName);
            ppa.setValues(a.getValues());
            extAttributes.add(ppa);
          } else {
            String sqlName = 
              (String)sqlIS.getPrincipalIntrinsicMappings().get(logicalName);
            if (sqlName != null) {
              Attribute attr = new Attribute(sqlName);
              attr.setValues(a.getValues());
              intrinsicAttributes.add(attr);
            }
          }
        } else {
          String phyName = 
            (String)idSrc.getPrincipalIntrinsicMappings().get(logicalName);
          if (phyName != null) {
            Attribute ppa = new Attribute(phyName);
            ppa.setValues(a.getValues());
            intrinsicAttributes.add(ppa);
          } else {
            String sqlName = 
              (String)idSrc.getPrincipalMappings().get(logicalName);
            if (sqlName != null) {
              Attribute attr = new Attribute(sqlName);
              attr.setValues(a.getValues());
              extAttributes.add(attr);
            }
          }
        }
      }
    }
    if (!extAttributes.isEmpty()) {
      principalAccessDto.setExtendedAttributes((Attribute[])extAttributes.toArray(new Attribute[extAttributes.size()]));
    }

    principalAccessDto.setCertDN(principal.getCertDN());
    principalAccessDto.setEmail(principal.getEmail());
    principalAccessDto.setFirstName(principal.getFirstName());
    principalAccessDto.setLastName(principal.getLastName());
    principalAccessDto.setUserID(principal.getUserID());
    principalAccessDto.setMiddleName(principal.getMiddleName());
    // The native enabled flag is passed to the store only when the source supports it; the data
    // row's enabled flag below is always set.
    if (idSrc.isNativeEnable())
    {
      principalAccessDto.setNativeEnabled(principal.isEnabled());
    }

    String pw = principal.getPassword();

    // A principal without a password is allowed only in the internal source.
    if ((pw == null) && (!idSrc.isInternal())) {
      throw new InvalidArgumentException("No password was specified when adding user to external identity source: " + idSrcGuid, "PRINCIPAL_BAD_LDAP_PASSWORD");
    }

    AuthenticatorBitSet authns = principal.getAuthenticators();

    if (null == authns) {
      authns = new AuthenticatorBitSet();
    }

    Date currentDate = new Date();
    // Supplying a password also stamps the change-password date and turns on the source's default
    // authenticator bit; only SQL sources receive the SSHA256 hash, others get the value as
    // entered.
    if (pw != null) {
      if (idSrc.isSQL()) {
        pw = this.passwordHandler.hashPassword(pw, null, "SSHA256", this.keyManager);
      }
      principalData.setChangePasswordDate(currentDate);
      authns.set(this.authnAdmin.trustedGetDefaultAuthenticator(idSrc).getIndex());
    }

    principalAccessDto.setPassword(pw);

    principalData.setChangePasswordFlag(principal.isChangePasswordFlag());
    principalData.setEnabled(principal.isEnabled());
    principalData.setExpirationDate(principal.getExpirationDate());
    principalData.setExpireEmergencyLockoutDate(principal.getExpireEmergencyLockoutDate());
    principalData.setExpireLockoutDate(principal.getExpireLockoutDate());
    principalData.setLastLogin(principal.getLastLogin());
    principalData.setEmergencyLockoutFlag(principal.isEmergencyLockoutFlag());
    principalData.setFailEmergencyCount(principal.getFailEmergencyCount());
    principalData.setFailEmergencyDate(principal.getFailEmergencyDate());
    principalData.setFailPasswordCount(principal.getFailPasswordCount());
    principalData.setFailPasswordDate(principal.getFailPasswordDate());
    principalData.setIdentitySourceId(idSrc.getGuid().getId());
    principalData.setImpersonatableFlag(principal.isImpersonatableFlag());
    principalData.setImpersonatorFlag(principal.isImpersonatorFlag());
    // Records the administrator performing the call, with the same timestamp as the password
    // change date.
    principalData.setLastUpdatedBy(getAdminName());
    principalData.setLastUpdatedOn(currentDate);
    principalData.setLockoutFlag(principal.isLockoutFlag());
    principalData.setUserID(principal.getUserID());
    principalData.setOwnerId(domainGuid.getId());
    principalData.setRegistrationFlag(true);
    principalData.setStartDate(principal.getStartDate());
    principalData.setDescription(principal.getDescription());
    principalData.setSecurityQuestionsLocaleLanguage(principal.getSecurityQuestionsLocaleLanguage());
    principalData.setSecurityQuestionsLocaleCountry(principal.getSecurityQuestionsLocaleCountry());
    principalData.setSecurityQuestionsLocaleVariant(principal.getSecurityQuestionsLocaleVariant());

    principalData.setSecurityQuestionsRequiredAuthn(principal.getSecurityQuestionsRequiredAuthn());

    Map securityQuestionsMap = this.securityQuestionsHelper.normalizeEncryptAndEncode(principal.getSecurityQuestionsAnswers());

    String securityQuestionsString = this.securityQuestionsHelper.securityQuestionsMapToString(securityQuestionsMap);

    principalData.setSecurityQuestionsAnswerString(securityQuestionsString);
    if (!intrinsicAttributes.isEmpty()) {
      principalData.setExtendedAttributes((Attribute[])intrinsicAttributes.toArray(new Attribute[intrinsicAttributes.size()]));
    }

    // enable the security questions authenticator when answers are present
    if (principalData.getSecurityQuestionsAnswerString() != null) {
      authns.set(4);
    }
    principalData.setAuthenticators(authns);

    // Writes the identity-source entry; its returned id becomes the row's identity source key,
    // normalized as a DN for LDAP sources.
    GUID idGuid = this.getPrincipalAccess(idSrc).addPrincipal(idSrc, principalAccessDto);

    if (idSrc.isLDAP())
    {
      principalData.setIdentitySourceKey(DNGUID.normalize(idGuid.getId()));
    }
    else
    {
      principalData.setIdentitySourceKey(idGuid.getId());
    }

    // Failing to read the external identifier only logs a warning, leaving exuid unset, and the
    // add continues.
    if (idSrc.isLDAP()) {
      try {
        principalData.setExuid(this.idsrcAdmin.getExternalIdentifierForDN(idSrc, idGuid.getId()));
      }
      catch (Exception e)
      {
        this.auditLog.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.WARN, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new Object[] { idSrc.getName(), idGuid.getId(), principalData.getUserID() });
      }

    }

    try
    {
      // thePrincipalGuid stays null if this call throws, which the finally block uses to detect
      // that the LDAP entry must be removed; the original exception still propagates after
      // rollback.
      thePrincipalGuid = this.principalSQLDAO.addPrincipalData(principalData);
      principal.setGuid(thePrincipalGuid);
      auditLog(principal, AdminActionKey.CREATE_PRINCIPAL);
    } finally {
      // roll back the LDAP entry if the principal data could not be stored
      if ((idSrc.isLDAP()) && (thePrincipalGuid == null))
        try {
          getPrincipalAccess(idSrc).deletePrincipal(idSrc, idGuid);
        }
        catch (Exception e) {
          // A failed rollback is logged rather than thrown so it does not hide the exception from
          // addPrincipalData.
          this.auditLog.logSystemEvent(SystemActionKey.CREATE_PRINCIPAL, Result.FAIL, ReasonKey.UNEXPECTED_DATABASE_OPERATION_FAILURE, e, new Object[] { idSrc.getName(), idGuid.getId(), principalData.getUserID() });
        }
    }
    // History is updated only after both records exist, and only when the caller supplied a
    // password.
    if (userEnteredPwd != null)
    {
      updatePasswordHistory(idSrc, principal, userEnteredPwd, null);
    }

    return thePrincipalGuid;
  }

  /**
   * Removes a principal-data row whose LDAP entry is gone: it flushes caches, deletes the row,
   * broadcasts a domain event and writes an admin audit record. A publish failure is only logged,
   * but a failed audit write raises AuditLogFailureException after the row is already deleted.
   */
  private void trustedDeleteOrphanedPrincipal(GUID principalGUID, IdentitySource idSrc)
    throws DataNotFoundException
  {
    // throws DataNotFoundException when no principal data exists
    this.principalSQLDAO.lookupPrincipalData(principalGUID, null);
    // The admin cache entry is flushed before the row is deleted and the data-access entry after
    // it.
    flushEntry(principalGUID.getId());

    this.principalSQLDAO.deletePrincipalData(principalGUID);
    this.daCache.flushEntry(principalGUID.getId());

    DomainObjectEvent event = new DomainObjectEvent((byte)11, 
      "Principal", 
      principalGUID.getId(), 
      System.currentTimeMillis());
    try {
      this.publisher.broadcast(event);
    } catch (PublicationException pe) {
      this.auditLog.logSystemEvent(SystemActionKey.REMOVE_ORPHANED_PRINCIPALS, 
        Result.FAIL, 
        ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, 
        pe, 
        idSrc != null ? idSrc.getGuid().getId() : null);
    }

    if (!this.auditLog.logAdminEvent(AdminActionKey.REMOVE_ORPHANED_PRINCIPALS, idSrc != null ? idSrc
      .getDomainObjectDetails() : null))
      throw new AuditLogFailureException();
  }

  /**
   * Deletes without an authorization check; delete performs that check before calling here. The
   * source must exist and not be runtime only; the InvalidArgumentException raised inside the try
   * is not caught by the DataNotFoundException handler.
   */
  public void trustedDelete(final GUID idsrcGuid, final GUID principalGuid)
    throws DataNotFoundException, InvalidArgumentException
  {
    IdentitySource idSrc;
    try
    {
      idSrc = this.idsrcAdmin.trustedLookup(idsrcGuid);

      if (idSrc.isRuntimeOnly()) {
        throw new InvalidArgumentException("The specified identity source is runtime only : " + idSrc
          .getGuid().getId(), "IDENTITY_SOURCE_IS_RTONLY");
      }
    }
    catch (DataNotFoundException e)
    {
      throw new DataNotFoundException("Could not find identity source with GUID", "PRINCIPAL_IDENTITYSOURCE_NOT_FOUND", null);
    }

    // Accepts principals whose identity-source entry is missing, as long as their data row names
    // this source.
    Principal principal = lookUpPossibleOrphan(idsrcGuid, principalGuid);

    Subject admin = SecurityContext.getSystemSubject();

    // Group membership is read as the system subject; any lookup failure leaves grps null, so
    // unlinking is skipped.
    GUID[] grps = (GUID[])SecurityContext.doAs(admin, new PrivilegedAction()
    {
      public Object run() {
        GUID[] grps = null;
        try {
          grps = PrincipalAdministrationImpl.this.groupAdministration.getMemberOfGroupsForPrincipal(idsrcGuid, principalGuid, false);
        } catch (InsufficientPrivilegeException e) {
        }
        catch (DataNotFoundException localDataNotFoundException) {
        }
        return grps;
      }
    });


    if ((grps != null) && (grps.length > 0)) {
      GUID[] ids = { principalGuid };
      for (int i = 0; i < grps.length; i++) {
        // Copies into final locals because the anonymous class can only capture final variables.
        // Each group is unlinked in its own privileged call, so a failure on one group is ignored
        // and the rest are still tried.
        final GUID[] tempGroups = grps;
        final int j = i;

        SecurityContext.doAs(admin, new PrivilegedAction()
        {
          public Object run() {
            try {
              PrincipalAdministrationImpl.this.groupAdministration.unlinkPrincipals(idsrcGuid, tempGroups[j], ids, true);
            }
            catch (InsufficientPrivilegeException e) {
            }
            catch (DataNotFoundException localDataNotFoundException) {
            }
            catch (InvalidArgumentException localInvalidArgumentException) {
            }
            return null;
          }
        });
      }
    }
    // Taken from the first lookup, before unlinking, as the key of the identity-source entry to
    // delete.
    IMSGUID principalDAGUID = new IMSGUID(principal.getIdentitySourceKey());

    if (idSrc.isLDAP()) {
      // Looked up again after the group changes; the lookup also flushes both cache entries.
      principal = lookUpPossibleOrphan(idsrcGuid, principalGuid);
      // For LDAP the data row is deleted first, and a directory entry that is already gone is
      // ignored, so orphans can be deleted.
      this.principalSQLDAO.deletePrincipalData(principal.getGuid());

      try
      {
        getPrincipalAccess(idSrc).deletePrincipal(idSrc, principalDAGUID);
      }
      catch (DataNotFoundException e)
      {
      }
    }
    else
    {
      // For other sources the entry is deleted before the data row, and a missing entry aborts the
      // delete.
      getPrincipalAccess(idSrc).deletePrincipal(idSrc, principalDAGUID);
      this.principalSQLDAO.deletePrincipalData(principal.getGuid());
    }

    DomainObjectEvent event = new DomainObjectEvent((byte)11, 
      "Principal", 
      principal.getGuid().getId(), 
      System.currentTimeMillis());
    try {
      // A publish failure is logged only; the principal is already deleted at this point.
      this.publisher.broadcast(event);
    } catch (PublicationException pe) {
      this.auditLog.logSystemEvent(SystemActionKey.DELETE_PRINCIPAL, Result.FAIL, ReasonKey.JMS_UNABLE_TO_PUBLISH_ADMIN_EVENT, pe, new Object[] { idsrcGuid.getId() });
    }

    auditLog(principal, AdminActionKey.DELETE_PRINCIPAL, principal.getExuid());
  }

  /**
   * Falls back from a full lookup to the bare principal-data row when the identity-source entry is
   * not found. It rethrows the original exception if that row belongs to another identity source.
   * Both cache entries are flushed on every path, including success.
   */
  private Principal lookUpPossibleOrphan(GUID idsrcGuid, GUID principalGuid)
    throws DataNotFoundException, InvalidArgumentException
  {
    try {
      return trustedLookup(idsrcGuid, principalGuid);
    }
    catch (DataNotFoundException dnfe) {
      PrincipalDataAccessDTO principal = this.principalSQLDAO.lookupPrincipalData(principalGuid, null);

      // The null arguments build a principal from the row alone, without identity-source
      // attributes.
      Principal prin = convertPrincipal(principal, null, null, null);

      if (!prin.getIdentitySource().equals(idsrcGuid)) {
        throw dnfe;
      }

      return prin;
    }
    finally {
      flushEntry(principalGuid.getId());
      this.daCache.flushEntry(principalGuid.getId());
    }
  }

  public void flushCaches()
  {
    this.adminCache.flushAll();
    this.daCache.flushAll();
  }

  /**
   * The caches are flushed after pulling so later reads reload what was changed outside this
   * class.
   */
  public void pullOutOfBandUpdates()
    throws UnexpectedDataStoreException, InvalidArgumentException
  {
    this.principalSQLDAO.pullOutOfBandUpdates();
    flushCaches();
  }

  /**
   * Flushes only the admin cache; callers that also need fresh data-access entries flush daCache
   * themselves.
   */
  public void flushEntry(String principalId)
  {
    this.adminCache.flushEntry(principalId);
  }

  public void delete(GUID idSrcGUID, GUID principalGUID)
    throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
  {
    // Looked up here only to run the authorization check; trustedDelete looks the principal up
    // again itself.
    Principal principal = trustedLookup(idSrcGUID, principalGUID);
    authzCheck(principal, "DELETE", AdminActionKey.DELETE_PRINCIPAL);
    trustedDelete(idSrcGUID, principalGUID);
  }

  public void update(GUID domainGUID, long udtver, GUID principalGUID, Modification[] mods) throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException, ConcurrentUpdateException, DuplicateDataException
  {
    // Delegates to the five-argument form with false as its last argument.
    update(domainGUID, udtver, principalGUID, mods, false);
  }
}
