/*
 * Unregisters a console extension through the service bean named ConsoleIntegrationService and
 * keeps the registration it returns. The extension is set with setProdvo before the command runs.
 * performExecute passes it with the session id and stores the reply in regdto, which getRegdto
 * reads. copyResult takes that reply from another instance of this class, and reset clears it.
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

public class UnRegisterConsoleExtensionCmd extends ConsoleIntegrationServiceCmd {

  /*
   * Serial
   */
  private static final long serialVersionUID = 5567530804745375423L;

  // input
  private ConsoleExtensionDTO prodvo;
  // output
  private RegistrationDTO regdto;

  @Override
  protected void copyResult(TargetableCommand command) throws SystemException {
    // Another command class passed here fails the cast with ClassCastException.
    regdto = ((UnRegisterConsoleExtensionCmd) command).regdto;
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
      // No null check on the extension; the service receives it as set, and its reply replaces
      // regdto.
      regdto = ai.unRegisterConsoleExtension(prodvo, this.getSessionID());
    } catch (RemoteException e) {
      // A failed remote call leaves regdto unchanged and surfaces as SystemException.
      throw new SystemException(e);
    }
  }

  /**
   * reset.
   */
  public void reset() {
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
    return 68;
  }
}
