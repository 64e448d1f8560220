/*
 * Registers a management console through the service bean named ConsoleIntegrationService and
 * keeps the registration it returns. The console description is set with setImsdto before the
 * command runs. performExecute passes it with the session id and stores the reply in regdto for
 * getRegdto. reset clears that reply, and copyResult pulls it from another instance of this class.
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

public class RegisterManagementConsoleCmd extends ConsoleIntegrationServiceCmd {

  /*
   * Serial
   */
  private static final long serialVersionUID = -5688476968733529859L;
  // input
  private ManagementConsoleDTO imsdto;
  // output
  private RegistrationDTO regdto;

  @Override
  protected void copyResult(TargetableCommand command) throws SystemException {
    regdto = ((RegisterManagementConsoleCmd) command).regdto;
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
      // The input goes to the service as set, null included; no check is made here.
      regdto = ai.registerManagementConsole(imsdto, this.getSessionID());
    } catch (RemoteException e) {
      // A RemoteException from the call leaves regdto unchanged and is rethrown wrapped in
      // SystemException.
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
    // Same fixed category value, 68, as the other console integration commands here.
    return 68;
  }
}
