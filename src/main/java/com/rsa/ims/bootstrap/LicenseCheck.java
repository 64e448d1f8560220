/*
 * Runs a license check for product "ims" version "1.0" against this node's home instance ID and
 * records the outcome in the system audit log instead of throwing. init needs setLicenseService to
 * have run first, because licenseService is used without a null check. A missing license or a
 * rejected argument is caught and audited, so neither stops the caller.
 */
package com.rsa.ims.bootstrap;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.license.LicenseCheckResult;
import com.rsa.ims.license.LicenseService;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

/**
 * Gets called as part of the Spring bootstrap process.  Underlying license mechanism
 * throws DataNotFoundException if a license entry is not found.
 */
public class LicenseCheck {

  private static AuditLog systemLog = AuditLogFactory.getLog(LicenseCheck.class);

  // Injected
  private LicenseService licenseService;

  /**
   * Sets the license service
   * @param licenseService
   */
  public void setLicenseService(LicenseService licenseService) {
    this.licenseService = licenseService;
  }

  public void init() {
    GUID instance = HomeInstanceID.get();
    // Any value of this property, even an empty one, skips the check entirely; the skip is still
    // audited as a FAIL with the disabled reason.
    if (System.getProperty("rsa.internal.license.disable") != null) {
      systemLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL, ReasonKey.LICENSE_CHECK_DISABLED,
          "ims", "1.0", instance.getId());
      return;
    }
    try {
      LicenseCheckResult result =
          licenseService.checkLicense(instance, "ims", "1.0");
      // Result code 0 logs SUCCESS, 1 logs FAIL with the service's messages, and 2 logs WARN; any
      // other code leaves no audit entry.
      switch (result.getResult()) {
        case 0:
          systemLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.SUCCESS, null,
              new String[] {"ims", "1.0", instance.getId()});
          break;
        case 1:
          systemLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL,
              ReasonKey.LICENSE_STRATEGY_FAILED, "ims", "1.0",
              instance.getId(), null, "", result.getMessages().toString());
          break;
        case 2:
          systemLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.WARN, null,
              new String[] {"ims", "1.0", instance.getId()});
          break;
        default:
          break;
      }
    } catch (DataNotFoundException e) {
      // Both caught exception types log the same missing-license reason, so the audit entry does
      // not show which of the two occurred.
      systemLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL, ReasonKey.LICENSE_MISSING_FOR_PRODUCT,
          "ims", "1.0", instance.getId());
    } catch (InvalidArgumentException e) {
      systemLog.logSystemEvent(SystemActionKey.LICENSE_CHECK, Result.FAIL, ReasonKey.LICENSE_MISSING_FOR_PRODUCT,
          "ims", "1.0", instance.getId());
    }
  }

}
