/*
 * Registers a menu configuration for a console component through the service bean named
 * ConsoleIntegrationService and keeps the returned registration. Callers set the component and the
 * menu configuration before the command runs. performExecute sends both with the session id and
 * stores the reply in regdto. getRegdto reads that reply afterwards, copyResult copies it from
 * another instance of this class, and reset clears it without touching the inputs.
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

public class RegisterMenuConfigurationCmd extends ConsoleIntegrationServiceCmd {

  /*
   * Serial
   */
  private static final long serialVersionUID = 61587466243235709L;

  // input
  private BaseComponentDTO compdto;
  private ConsoleConfigurationDTO menudto;

  // output
  private RegistrationDTO regdto;

  @Override
  protected void copyResult(TargetableCommand command) throws SystemException {
    // Reads the other command's private field directly, which works because private access is per
    // class; a different command class fails the cast.
    regdto = ((RegisterMenuConfigurationCmd) command).regdto;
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
      // Argument order is component, configuration, then session id; the reply replaces whatever
      // regdto held before, including a value given through setRegdto.
      regdto = ai.registerMenuConfiguration(compdto, menudto, this.getSessionID());
    } catch (RemoteException e) {
      throw new SystemException(e);
    }
  }

  /**
   * reset.
   */
  public void reset() {
    regdto = null;
  }

  public BaseComponentDTO getCompdto() {
    return compdto;
  }

  public void setCompdto(BaseComponentDTO compdto) {
    this.compdto = compdto;
  }

  public ConsoleConfigurationDTO getMenudto() {
    return menudto;
  }

  public void setMenudto(ConsoleConfigurationDTO menudto) {
    this.menudto = menudto;
  }

  public RegistrationDTO getRegdto() {
    return regdto;
  }

  public void setRegdto(RegistrationDTO regdto) {
    this.regdto = regdto;
  }

  @Override
  protected byte getCmdCategory() {
    return 68;
  }
}
