/*
 * Removes one stored certificate, identified by a typed GUID string, through the CertManager bean.
 * The caller sets guid and then runs execute; performExecute parses the string, asks the manager
 * to delete that certificate and translates service exceptions into command-layer ones. The
 * command yields no result, and reset clears the guid for reuse.
 */
package com.rsa.security.certmanager;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.security.certmanager.CertificateManager;

public class DeleteCertificateCommand extends TargetableCommand {
  private static final long serialVersionUID = -3578261748839849045L;

  private String guid;

  public DeleteCertificateCommand() {
  }

  public DeleteCertificateCommand(String guid) {
    this.guid = guid;
  }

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

    try {
      // Parsing happens before the delete, so a malformed GUID fails as INVALID_GUID without
      // reaching the manager.
      certManager.delete(GUID.parse(guid));
    } catch (GUID.UnknownGUIDTypeException e) {
      throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
    } catch (com.rsa.common.InvalidArgumentException e) {
      throw new InvalidArgumentException(e);
    } catch (com.rsa.common.InsufficientPrivilegeException e) {
      throw new InsufficientPrivilegeException(e);
    } catch (DataNotFoundException e) {
      throw new com.rsa.command.exception.DataNotFoundException(e);
    }
  }

  public void reset() {
    this.guid = null;
  }

  /**
   * No return result, since the deletion itself is the whole outcome.
   */
  @Override
  protected boolean hasReturnResult() {
    return false;
  }

  public String getGuid() {
    return guid;
  }

  public void setGuid(String guid) {
    this.guid = guid;
  }
}
