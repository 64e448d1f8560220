/*
 * Asks the service bean named ConsoleIntegrationService to remove a console extension from its
 * management console and keeps the registration it returns. The extension is set with setProdvo
 * before the command runs. performExecute passes it with the session id and stores the reply in
 * regdto for getRegdto. copyResult takes that reply from another instance of this class, and reset
 * clears it.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;
import com.rsa.ims.consoleintegration.service.data.RegistrationDTO;

import java.rmi.RemoteException;

public class RemoveExtensionFromManagementConsoleCmd extends ConsoleIntegrationServiceCmd {

  /*
   * Serial
   */
  private static final long serialVersionUID = 4930811653170247122L;
  // input
  private ConsoleExtensionDTO prodvo;
  // output
  private RegistrationDTO regdto;

  @Override
  protected void copyResult(TargetableCommand command) throws SystemException {
    regdto = ((RemoveExtensionFromManagementConsoleCmd) command).regdto;
  }

  @Override
  public void execute() throws CommandException, SystemException {
    super.execute();
  }

  @Override
  public void execute(CommandTarget target) throws CommandException, SystemException {
    super.execute(target);
  }

  @Override
  @SuppressWarnings("unused")
  protected void performExecute() throws CommandException, SystemException {
    try {
      IConsoleIntegrationService ai = (IConsoleIntegrationService) ComponentUtils.getBean("ConsoleIntegrationService");
      // Only the extension and session id are sent; the console is not an input of this command.
      regdto = ai.removeExtensionFromManagementConsole(prodvo, this.getSessionID());
    } catch (RemoteException e) {
      throw new SystemException(e);
    }
  }

  /**
   * reset.
   */
  public void reset() {
    // The extension input is kept, so running again sends the same removal request.
    regdto = null;
  }

  /**
   * @return the prodvo
   */
  public ConsoleExtensionDTO getProdvo() {
    return prodvo;
  }

  /**
   * @param prodvo the prodvo to set
   */
  public void setProdvo(ConsoleExtensionDTO prodvo) {
    this.prodvo = prodvo;
  }

  /**
   * @return the regdto
   */
  public RegistrationDTO getRegdto() {
    return regdto;
  }

  /**
   * @param regdto the regdto to set
   */
  public void setRegdto(RegistrationDTO regdto) {
    this.regdto = regdto;
  }

  @Override
  protected byte getCmdCategory() {
    // Fixed value 68, shared by every command in this set.
    return 68;
  }
}
