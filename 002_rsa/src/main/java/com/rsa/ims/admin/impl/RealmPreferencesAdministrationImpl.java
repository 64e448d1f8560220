/*
 * Manages console preferences owned by a top-level security domain (realm). Every public method
 * first checks that the GUID is its own domain root. Add, update and delete then require UPDATE
 * access to the realm's CONSOLE_PREFERENCE resource, while get only requires the caller to be an
 * admin. DTOs are converted to and from ConsolePreference around calls to the injected
 * RealmPreferencesAccess. Successful writes are audited from a trusted lookup of the domain, so
 * all three setters must be called before use.
 */
package com.rsa.ims.admin.impl;

import com.rsa.admin.data.RealmPreferenceDTO;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.RealmPreferencesAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.admin.dal.RealmPreferencesAccess;
import com.rsa.ims.admin.data.ConsolePreference;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.ArrayList;

public class RealmPreferencesAdministrationImpl
  implements RealmPreferencesAdministration
{
  private SecurityDomainAdministration securityDomainAdmin;
  private Authorization authz;
  private RealmPreferencesAccess realmSQLDA;
  private AuditLog auditLog = AuditLogFactory.getLog(RealmPreferencesAdministrationImpl.class);

  public void setAuthorization(Authorization authz) {
    this.authz = authz;
  }

  public void setSecurityDomainAdministration(SecurityDomainAdministration securityDomain) {
    this.securityDomainAdmin = securityDomain;
  }

  public void setRealmPreferencesAccess(RealmPreferencesAccess realmSQLData) {
    this.realmSQLDA = realmSQLData;
  }

  public void add(GUID realmGuid, RealmPreferenceDTO[] prefDTOs)
    throws UnexpectedDataStoreException, DuplicateDataException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
  {
    // The top-level check comes first, so a subdomain GUID is rejected with
    // InvalidArgumentException even for a caller who lacks access.
    checkTopLevelSecurityDomain(realmGuid);

    checkAuthz(realmGuid);

    this.realmSQLDA.addRealmPreferences(realmGuid, convertCommandDTO(prefDTOs));

    // Audited after the store call, so a lookup or audit log failure raises an exception after the
    // data has already changed.
    auditLog(realmGuid, AdminActionKey.CREATE_REALM_PREFERENCES);
  }

  public void update(GUID realmGuid, RealmPreferenceDTO[] prefDTOs)
    throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
  {
    checkTopLevelSecurityDomain(realmGuid);

    checkAuthz(realmGuid);

    this.realmSQLDA.updateRealmPreferences(realmGuid, convertCommandDTO(prefDTOs));

    auditLog(realmGuid, AdminActionKey.UPDATE_REALM_PREFERENCES);
  }

  public void delete(GUID realmGuid) throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
  {
    checkTopLevelSecurityDomain(realmGuid);

    checkAuthz(realmGuid);

    this.realmSQLDA.deleteRealmPreferences(realmGuid);

    auditLog(realmGuid, AdminActionKey.DELETE_REALM_PREFERENCES);
  }

  public RealmPreferenceDTO[] get(GUID realmGuid)
    throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
  {
    checkTopLevelSecurityDomain(realmGuid);
    // Reads use the broader isAdmin check rather than the per-resource UPDATE check the write
    // methods use.
    checkAdmin(SystemActionKey.READ_REALM_PREFERENCES, new String[] { realmGuid.getId() });

    return convertBizDTO(this.realmSQLDA.getRealmPreferences(realmGuid));
  }

  private void checkAuthz(GUID realmGuid)
    throws InsufficientPrivilegeException
  {
    // Access is checked against the CONSOLE_PREFERENCE resource scoped to this realm, with the
    // UPDATE permission for all three write operations.
    ResourceData resourceData = new ResourceData("CONSOLE_PREFERENCE", realmGuid);

    if (!this.authz.checkAccess("UPDATE", resourceData)) {
      // The denial is audited under UPDATE_REALM_PREFERENCES for add and delete as well. If that
      // audit write fails, AuditLogFailureException replaces the privilege exception.
      if (!this.auditLog.logSystemEvent(SystemActionKey.UPDATE_REALM_PREFERENCES, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, new String[] { realmGuid.getId() }))
      {
        throw new AuditLogFailureException();
      }

      throw new InsufficientPrivilegeException("Administrator unauthorized to perform that action.");
    }
  }

  private void checkAdmin(SystemActionKey actionKey, String[] args)
    throws InsufficientPrivilegeException
  {
    if (!this.authz.isAdmin()) {
      if (!this.auditLog.logSystemEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, args))
      {
        throw new AuditLogFailureException();
      }

      throw new InsufficientPrivilegeException("Unauthorized to perform that action.");
    }
  }

  /**
   * A null array raises NullPointerException, while a null element raises
   * InvalidArgumentException. Blank GUID strings leave the GUID unset, and IMSGUID parsing runs
   * before CoreValidator.
   */
  private ConsolePreference[] convertCommandDTO(RealmPreferenceDTO[] prefDTOs)
    throws InvalidArgumentException
  {
    ArrayList prefList = new ArrayList();

    CoreValidator coreValidator = (CoreValidator)ComponentUtils.getBean("CoreValidator");
    for (int i = 0; i < prefDTOs.length; i++)
    {
      if (prefDTOs[i] == null) {
        throw new InvalidArgumentException("Preference not specified.", "INSUFFICIENT_DATA");
      }

      ConsolePreference newPreference = new ConsolePreference();
      if ((prefDTOs[i].getGuid() != null) && (!prefDTOs[i].getGuid().trim().equals("")))
      {
        newPreference.setGuid(new IMSGUID(prefDTOs[i].getGuid()));
      }

      // The owner comes from the DTO's security domain GUID, not from the realmGuid argument; the
      // store call receives both.
      if ((prefDTOs[i].getSecurityDomainGuid() != null) && (!prefDTOs[i].getSecurityDomainGuid().trim().equals("")))
      {
        newPreference.setOwnerGuid(new IMSGUID(prefDTOs[i].getSecurityDomainGuid()));
      }

      coreValidator.validate(prefDTOs[i]);

      newPreference.setName(prefDTOs[i].getName());
      newPreference.setValue(prefDTOs[i].getValue());

      prefList.add(newPreference);
    }

    return (ConsolePreference[])prefList.toArray(new ConsolePreference[prefList.size()]);
  }

  private RealmPreferenceDTO[] convertBizDTO(ConsolePreference[] realmPrefs)
  {
    ArrayList realmPrefList = new ArrayList();
    for (int i = 0; i < realmPrefs.length; i++) {
      RealmPreferenceDTO realmPrefDTO = new RealmPreferenceDTO();
      realmPrefDTO.setGuid(realmPrefs[i].getGuid().getId());
      // Every stored preference needs a non-null GUID and owner GUID, otherwise getId raises
      // NullPointerException.
      realmPrefDTO.setSecurityDomainGuid(realmPrefs[i].getOwnerGuid().getId());
      realmPrefDTO.setName(realmPrefs[i].getName());
      realmPrefDTO.setValue(realmPrefs[i].getValue());
      realmPrefList.add(realmPrefDTO);
    }

    return (RealmPreferenceDTO[])realmPrefList.toArray(new RealmPreferenceDTO[realmPrefList.size()]);
  }

  private void checkTopLevelSecurityDomain(GUID realmGuid)
    throws DataNotFoundException, InvalidArgumentException
  {
    // A domain counts as top level only when its root ID equals itself. For example, a child
    // domain whose root is a different GUID fails here, while the root domain passes.
    if (!realmGuid.equals(this.securityDomainAdmin.getSecurityDomainRootId(realmGuid)))
    {
      throw new InvalidArgumentException("Supplied GUID is not a top level domain.", "COREMGT_ATTRIBUTE_TOP_LEVEL_DOMAIN_ONLY", realmGuid);
    }
  }

  private void auditLog(GUID realmGuid, AdminActionKey actionKey)
    throws AuditLogFailureException, DataNotFoundException
  {
    // The audit entry is built from the looked-up domain's details; a missing domain raises
    // DataNotFoundException.
    SecurityDomain securityDomain = this.securityDomainAdmin.trustedLookup(realmGuid);
    if (!this.auditLog.logAdminEvent(actionKey, securityDomain.getDomainObjectDetails())) {
      throw new AuditLogFailureException();
    }
  }
}
