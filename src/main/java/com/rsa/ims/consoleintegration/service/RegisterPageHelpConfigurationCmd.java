/*
 * Registers page-help configuration for a console component with the service bean named
 * ConsoleIntegrationService and holds the registration returned. The component and the
 * configuration are set through setters before the command runs. performExecute sends them with
 * the session id and stores the reply in regdto, which getRegdto returns. copyResult copies only
 * that reply from another instance of this class, and reset sets it back to null.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.consoleintegration.service.data.BaseComponentDTO;
import com.rsa.ims.consoleintegration.service.data.ConsoleConfigurationDTO;
import com.rsa.ims.consoleintegration.service.data.RegistrationDTO;

import java.rmi.RemoteException;

public class RegisterPageHelpConfigurationCmd extends ConsoleIntegrationServiceCmd {

  /*
   * Serial
   */
  private static final long serialVersionUID = -3751857396624705713L;
  // input
  private BaseComponentDTO compdto;
  /**
   * Carries the page-help configuration sent as the second service argument.
   */
  private ConsoleConfigurationDTO menudto;
  // output
  private RegistrationDTO regdto;

  /**
   * @return the compdto
   */
  public BaseComponentDTO getCompdto() {
    return compdto;
  }

  /**
   * @param compdto the compdto to set
   */
  public void setCompdto(BaseComponentDTO compdto) {
    this.compdto = compdto;
  }

  /**
   * @return the menudto
   */
  public ConsoleConfigurationDTO getMenudto() {
    return menudto;
  }

  /**
   * @param menudto the menudto to set
   */
  public void setMenudto(ConsoleConfigurationDTO menudto) {
    this.menudto = menudto;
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
  protected void copyResult(TargetableCommand command) throws SystemException {
    regdto = ((RegisterPageHelpConfigurationCmd) command).regdto;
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
      // Nothing is checked before the call, so a null component or configuration reaches the
      // service as it is; the reply overwrites regdto.
      regdto = ai.registerPageHelpConfiguration(compdto, menudto, this.getSessionID());
    } catch (RemoteException e) {
      // If the remote call fails, regdto keeps its previous value and the error is rethrown inside
      // a SystemException.
      throw new SystemException(e);
    }
  }

  /**
   * reset.
   */
  public void reset() {
    regdto = null;
  }

  @Override
  protected byte getCmdCategory() {
    return 68;
  }
}
