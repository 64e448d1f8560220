/*
 * Lets a principal create, update, delete and read their own console preferences. Each public
 * method first runs checkAuthz, which allows only a caller whose GUID equals the target GUID. It
 * then converts between PrincipalPreferenceDTO and ConsolePreference and calls the injected
 * PrincipalPreferencesAccess. Add, update and delete finish with an audit entry built from a
 * trusted principal lookup, so both setters must have been called before use. Reads are audited
 * only when they are denied.
 */
package com.rsa.ims.admin.impl;

import com.rsa.admin.data.PrincipalPreferenceDTO;
import com.rsa.common.AuditLogFailureException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.CoreValidator;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.PrincipalPreferencesAdministration;
import com.rsa.ims.admin.dal.PrincipalPreferencesAccess;
import com.rsa.ims.admin.data.ConsolePreference;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.Principal;
import java.util.ArrayList;

public class PrincipalPreferencesAdministrationImpl
  implements PrincipalPreferencesAdministration
{
  private AuditLog auditLog = AuditLogFactory.getLog(PrincipalPreferencesAdministrationImpl.class);

  private PrincipalAdministration principalAdmin;
  private PrincipalPreferencesAccess principalSQLDA;

  public void setPrincipalPreferencesAccess(PrincipalPreferencesAccess principalSQLDA)
  {
    this.principalSQLDA = principalSQLDA;
  }

  public void add(GUID principalGuid, PrincipalPreferenceDTO[] prefDTOs)
    throws UnexpectedDataStoreException, DuplicateDataException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
  {
    // Authorization comes before conversion, so an unauthorized caller gets
    // InsufficientPrivilegeException even when the DTOs are invalid.
    checkAuthz(principalGuid, AdminActionKey.CREATE_PRINCIPAL_PREFERENCES);

    this.principalSQLDA.addPrincipalPreferences(principalGuid, convertCommandDTO(prefDTOs));

    // The audit entry is written after the store call, so a failing lookup or audit log raises an
    // exception after the preferences have already changed.
    auditLog(principalGuid, AdminActionKey.CREATE_PRINCIPAL_PREFERENCES);
  }

  public void update(GUID principalGuid, PrincipalPreferenceDTO[] prefDTOs)
    throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
  {
    checkAuthz(principalGuid, AdminActionKey.UPDATE_PRINCIPAL_PREFERENCES);

    this.principalSQLDA.updatePrincipalPreferences(principalGuid, convertCommandDTO(prefDTOs));

    auditLog(principalGuid, AdminActionKey.UPDATE_PRINCIPAL_PREFERENCES);
  }

  public void delete(GUID principalGuid) throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
  {
    checkAuthz(principalGuid, AdminActionKey.DELETE_PRINCIPAL_PREFERENCES);

    this.principalSQLDA.deletePrincipalPreferences(principalGuid);

    auditLog(principalGuid, AdminActionKey.DELETE_PRINCIPAL_PREFERENCES);
  }

  public PrincipalPreferenceDTO[] get(GUID principalGuid)
    throws UnexpectedDataStoreException, DataNotFoundException, InvalidArgumentException, InsufficientPrivilegeException
  {
    checkAuthz(principalGuid, AdminActionKey.READ_PRINCIPAL_PREFERENCES);

    return convertBizDTO(this.principalSQLDA.getPrincipalPreferences(principalGuid));
  }

  /**
   * Passes only when the current principal's GUID equals the target GUID. Being an admin does not
   * grant access to another principal's preferences here.
   */
  private void checkAuthz(GUID guid, AdminActionKey actionKey)
    throws InsufficientPrivilegeException
  {
    Principal prin = SecurityContext.getCurrentPrincipal();

    // The denial audit entry uses a placeholder principal carrying only the target GUID and the
    // user ID UNKNOWN, so no lookup is needed.
    com.rsa.ims.admin.Principal adminPrin = new com.rsa.ims.admin.Principal();
    adminPrin.setGuid(guid);
    adminPrin.setUserID("UNKNOWN");

    if (prin == null) {
      // If the failure cannot be written to the audit log, AuditLogFailureException is thrown in
      // place of the privilege exception.
      if (!this.auditLog.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, adminPrin.getDomainObjectDetails(), null)) {
        throw new AuditLogFailureException();
      }

      throw new InsufficientPrivilegeException("Administrator unauthorized to perform that action.");
    }

    // The cast assumes the current principal is an RSAPrincipal; any other Principal type raises
    // ClassCastException here.
    if (!guid.equals(((RSAPrincipal)prin).getGuid())) {
      if (!this.auditLog.logAdminEvent(actionKey, Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE, adminPrin.getDomainObjectDetails(), null)) {
        throw new AuditLogFailureException();
      }

      throw new InsufficientPrivilegeException("Administrator unauthorized to perform that action.");
    }
  }

  /**
   * A null array raises NullPointerException at prefDTOs.length, while a null element raises
   * InvalidArgumentException. An empty array yields an empty result.
   */
  private ConsolePreference[] convertCommandDTO(PrincipalPreferenceDTO[] prefDTOs) throws InvalidArgumentException
  {
    ArrayList prefList = new ArrayList();

    CoreValidator coreValidator = (CoreValidator)ComponentUtils.getBean("CoreValidator");
    for (int i = 0; i < prefDTOs.length; i++)
    {
      if (prefDTOs[i] == null) {
        throw new InvalidArgumentException("Preference not specified.", "INSUFFICIENT_DATA");
      }

      ConsolePreference newPreference = new ConsolePreference();
      // A null or whitespace-only GUID leaves the preference GUID unset rather than failing. For
      // example, "  " is skipped, while any other text is passed to IMSGUID.
      if ((prefDTOs[i].getGuid() != null) && (!prefDTOs[i].getGuid().trim().equals("")))
      {
        newPreference.setGuid(new IMSGUID(prefDTOs[i].getGuid()));
      }

      if ((prefDTOs[i].getPrincipalGuid() != null) && (!prefDTOs[i].getPrincipalGuid().trim().equals("")))
      {
        newPreference.setOwnerGuid(new IMSGUID(prefDTOs[i].getPrincipalGuid()));
      }

      // Validation runs after the GUID strings are parsed, so a malformed GUID is reported by
      // IMSGUID before CoreValidator sees the DTO.
      coreValidator.validate(prefDTOs[i]);

      newPreference.setName(prefDTOs[i].getName());
      newPreference.setValue(prefDTOs[i].getValue());

      prefList.add(newPreference);
    }

    return (ConsolePreference[])prefList.toArray(new ConsolePreference[prefList.size()]);
  }

  private PrincipalPreferenceDTO[] convertBizDTO(ConsolePreference[] pref) {
    ArrayList prefDTOList = new ArrayList();
    for (int i = 0; i < pref.length; i++) {
      PrincipalPreferenceDTO prefDTO = new PrincipalPreferenceDTO();
      // Each stored preference must have both a GUID and an owner GUID; a null one raises
      // NullPointerException on getId.
      prefDTO.setGuid(pref[i].getGuid().getId());
      prefDTO.setPrincipalGuid(pref[i].getOwnerGuid().getId());
      prefDTO.setName(pref[i].getName());
      prefDTO.setValue(pref[i].getValue());
      prefDTOList.add(prefDTO);
    }
    return (PrincipalPreferenceDTO[])prefDTOList.toArray(new PrincipalPreferenceDTO[prefDTOList.size()]);
  }

  private void auditLog(GUID principalGuid, AdminActionKey actionKey)
    throws AuditLogFailureException, DataNotFoundException
  {
    // trustedLookup resolves the full principal so the audit entry carries its details; a missing
    // principal raises DataNotFoundException.
    com.rsa.ims.admin.Principal adminPrin = this.principalAdmin.trustedLookup(principalGuid);
    if (!this.auditLog.logAdminEvent(actionKey, adminPrin.getDomainObjectDetails()))
      throw new AuditLogFailureException();
  }

  public void setPrincipalAdministration(PrincipalAdministration principalAdmin)
  {
    this.principalAdmin = principalAdmin;
  }
}
