/*
 * Runs a batch job that removes orphaned groups and principals from every LDAP identity source.
 * The job record is expected to be an IdentitySrcBatchCleanupDTO, and each entry point casts it to
 * that type. validate and checkAddJobPermission require a system or super admin. startBatchJob
 * runs the cleanup either directly or, when the DTO carries a principal, inside
 * SecurityContext.doAs for that principal's subject. Per-source LDAP failures are audited and
 * skipped instead of aborting the run, and they change the returned status byte.
 */
package com.rsa.ims.admin.impl;

import com.rsa.admin.data.IdentitySrcBatchCleanupDTO;
import com.rsa.batchjob.common.BatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.dal.ldap.ConnectionException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;

public class IdentitySrcBatchCleanup extends BatchJobRunner {
  private final AuditLog auditLog = AuditLogFactory.getLog(IdentitySrcBatchCleanup.class);

  /**
   * Fetching the DTO first makes a job of the wrong type fail with a ClassCastException before the
   * permission check runs.
   */
  public void validate() throws InvalidArgumentException, InsufficientPrivilegeException {
    getIdentitySrcBatchCleanupDTO();
    checkPermission();
  }

  public void checkAddJobPermission() throws InsufficientPrivilegeException {
    checkPermission();
  }

  public void checkCancelPermission() throws InsufficientPrivilegeException {
    BatchJob batchJob = getBatchJob();
    // A status of 1 from the batch job helper is treated as currently executing, and such a job
    // cannot be cancelled. Any other status falls through to the base class check.
    if (this.batchJobHelper.getBatchJobStatus(batchJob.getId()) == 1) {
      throw new InsufficientPrivilegeException("Identity source cleanup job is currently executing. Cannot cancel job.", "INSUFFICIENT_PRIVILEGE", null);
    }

    super.checkCancelPermission();
  }

  public byte startBatchJob() throws Exception {
    IdentitySrcBatchCleanupDTO identSrcDTO = getIdentitySrcBatchCleanupDTO();
    byte status;
    // With no principal on the DTO, the cleanup runs under whatever subject the calling thread
    // already has. Otherwise it runs as the stored principal, so the authorization check inside
    // cleanupIdentSrc is made against that identity.
    if (identSrcDTO.getPrincipal() == null) {
      status = cleanupIdentSrc();
    } else {
      status = ((Byte)SecurityContext.doAs(SecurityContext.getSubject(new RSAPrincipal("", identSrcDTO.getPrincipal(), null, null)), new PrivilegedExceptionAction<Byte>()
      {
        public Byte run() throws Exception {
          // The byte is boxed here because PrivilegedExceptionAction must return an object; the
          // caller unboxes it with byteValue.
          return new Byte(IdentitySrcBatchCleanup.this.cleanupIdentSrc());
        }
      })).byteValue();
    }
    return status;
  }

  private void checkPermission() throws InsufficientPrivilegeException {
    Authorization authz = (Authorization)ComponentUtils.getBean("Authorization");
    if (!authz.isSystemOrSuperAdmin())
      throw new InsufficientPrivilegeException("Requested indentity source cleanup is unauthorized", "INSUFFICIENT_PRIVILEGE", null);
  }

  /**
   * Returns 2 when every LDAP source was processed, or 7 once any source hit a connection or
   * unexpected data store failure. Other exceptions from the lookups or deletions are not caught
   * and end the whole run.
   */
  private byte cleanupIdentSrc()
    throws UnexpectedDataStoreException, DataNotFoundException, InsufficientPrivilegeException, ObjectInUseException, InvalidArgumentException
  {
    byte cleanUpStatus = 2;

    Authorization authz = (Authorization)ComponentUtils.getBean("Authorization");
    // The admin check is repeated here because this method can run under a different subject from
    // the one that passed validate.
    if (!authz.isSystemOrSuperAdmin()) {
      throw new InsufficientPrivilegeException("Requested indentity source cleanup is unauthorized", "INSUFFICIENT_PRIVILEGE", null);
    }
    IdentitySourceAdministration identitySourceAdmin = (IdentitySourceAdministration)ComponentUtils.getBean("IdentitySourceAdministration");
    GroupAdministration groupAdmin = (GroupAdministration)ComponentUtils.getBean("GroupAdministration");
    PrincipalAdministration principalAdmin = (PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");

    IdentitySource[] identitySources = identitySourceAdmin.getIdentitySources(true);
    for (int i = 0; i < identitySources.length; i++) {
      // Sources that are not LDAP are skipped, so a run with no LDAP sources returns 2 without
      // deleting anything.
      if (identitySources[i].isLDAP())
        try {
          // Orphaned groups are deleted before orphaned principals for each source. If the group
          // deletion throws, principal cleanup for that source is skipped as well.
          groupAdmin.trustedDeleteOrphanedGroups(identitySources[i].getGuid());
          principalAdmin.trustedDeleteOrphanedPrincipals(identitySources[i].getGuid());
        } catch (ConnectionException e) {
          auditLog.logSystemEvent(SystemActionKey.REMOVE_ORPHANED_PRINCIPALS, Result.WARN, ReasonKey.LDAP_CONNECTION_FAILED, e, new String[] { "Skipping Identity Source: " + identitySources[i].getGuid().getId() + " (" + identitySources[i].getName() + ")" });

          // The status is never reset to 2, so one failing source marks the whole run with 7 even
          // if later sources succeed.
          cleanUpStatus = 7;
        }
        catch (UnexpectedDataStoreException e) {
          auditLog.logSystemEvent(SystemActionKey.REMOVE_ORPHANED_PRINCIPALS, Result.WARN, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String[] { "Skipping Identity Source: " + identitySources[i].getGuid().getId() + " (" + identitySources[i].getName() + ")" });

          cleanUpStatus = 7;
        }
    }
    return cleanUpStatus;
  }

  public boolean requireTransaction()
  {
    return true;
  }

  public void cleanup() throws Exception {
  }

  public void setBatchJob(BatchJob batchJob) throws Exception {
    super.setBatchJob(batchJob);

    // Called only for its cast, so a job of the wrong type is rejected as soon as it is assigned.
    getIdentitySrcBatchCleanupDTO();
  }

  IdentitySrcBatchCleanupDTO getIdentitySrcBatchCleanupDTO() {
    return (IdentitySrcBatchCleanupDTO)getBatchJob();
  }
}
