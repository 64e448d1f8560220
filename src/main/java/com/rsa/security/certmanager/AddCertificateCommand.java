/*
 * Stores one certificate through the CertManager bean and keeps the typed GUID the store assigns.
 * The caller sets a CertificateDTO and then runs execute; performExecute converts the DTO with
 * Converter, calls the manager's add and records the new GUID in guid, which getGuid then returns.
 * Service-layer exceptions from com.rsa.common are translated into their command-layer
 * counterparts. reset clears both fields so the instance can be reused.
 */
package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;
import com.rsa.ims.security.certmanager.StoredCertificate;

public class AddCertificateCommand extends TargetableCommand {

  private static final long serialVersionUID = 6799299922725340715L;

  private CertificateDTO certificate;
  /**
   * Empty until a run succeeds, then holds the typed GUID of the added certificate; reset restores
   * the empty string.
   */
  private String guid = "";

  public AddCertificateCommand() {
  }

  public AddCertificateCommand(CertificateDTO certificate) {
    this.certificate = certificate;
  }

  /**
   * Only delegates to the superclass; the override restates which exceptions callers must handle.
   */
  @Override
  public void execute() throws InsufficientPrivilegeException, InvalidArgumentException,
    CommandException, SystemException {
    super.execute();
  }

  @Override
  public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException,
    InvalidArgumentException, CommandException, SystemException {
    super.execute(cmdTarget);
  }

  @Override
  protected void performExecute() throws CommandException, SystemException {
    CertificateManager certManager = (CertificateManager) ComponentUtils.getBean("CertManager");

    // convert DTO to internal representation and map service exceptions to command exceptions.
    try {
      StoredCertificate cert = Converter.convert(certificate);
      // The GUID is taken from the object add returns, not from the DTO, whose guid only feeds the
      // conversion.
      this.guid = certManager.add(cert).getTypedGuid();
    } catch (GUID.UnknownGUIDTypeException e) {
      throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
    } catch (com.rsa.common.InvalidArgumentException e) {
      throw new InvalidArgumentException(e);
    } catch (com.rsa.common.InsufficientPrivilegeException e) {
      throw new InsufficientPrivilegeException(e);
    } catch (DuplicateDataException e) {
      throw new com.rsa.command.exception.DuplicateDataException(e);
    } catch (com.rsa.common.InvalidCertificateException e) {
      throw new InvalidCertificateException(e);
    }
  }

  public void reset() {
    this.certificate = null;
    this.guid = "";
  }

  public CertificateDTO getCertificate() {
    return certificate;
  }

  public void setCertificate(CertificateDTO certificate) {
    this.certificate = certificate;
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }
}
