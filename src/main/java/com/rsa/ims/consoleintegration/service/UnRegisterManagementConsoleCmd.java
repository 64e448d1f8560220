/*
 * Unregisters a management console through the service bean named ConsoleIntegrationService and
 * keeps the registration it returns. The console is set with setImsdto before the command runs.
 * performExecute passes it with the session id and stores the reply in regdto for getRegdto. reset
 * clears that reply, and copyResult pulls it from another instance of this class.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;
import com.rsa.ims.consoleintegration.service.data.RegistrationDTO;

import java.rmi.RemoteException;

public class UnRegisterManagementConsoleCmd extends ConsoleIntegrationServiceCmd {

  /*
   * Serial
   */
  private static final long serialVersionUID = 8213773520664647363L;
  // input
  private ManagementConsoleDTO imsdto;
  // output
  private RegistrationDTO regdto;

  @Override
  protected void copyResult(TargetableCommand command) throws SystemException {
    regdto = ((UnRegisterManagementConsoleCmd) command).regdto;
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
      // The bean is fetched by name and cast on each run; if the registered bean does not
      // implement IConsoleIntegrationService the cast throws ClassCastException.
      IConsoleIntegrationService ai = (IConsoleIntegrationService) ComponentUtils.getBean("ConsoleIntegrationService");
      regdto = ai.unRegisterManagementConsole(imsdto, this.getSessionID());
    } catch (RemoteException e) {
      throw new SystemException(e);
    }
  }

  /**
   * reset.
   */
  public void reset() {
    // Clears only the reply; imsdto stays, so a later run sends the same console again.
    regdto = null;
  }

  /**
   * @return the imsdto
   */
  public ManagementConsoleDTO getImsdto() {
    return imsdto;
  }

  /**
   * @param imsdto the imsdto to set
   */
  public void setImsdto(ManagementConsoleDTO imsdto) {
    this.imsdto = imsdto;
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
