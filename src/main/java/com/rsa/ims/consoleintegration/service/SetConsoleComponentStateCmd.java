/*
 * Sets the state of a console component through the service bean named ConsoleIntegrationService
 * and holds the registration it returns. Callers set the component and a boolean state before the
 * command runs. performExecute sends both with the session id and stores the reply in regdto, read
 * through getRegdto. copyResult copies that reply from another instance of this class, and reset
 * clears it while the inputs stay set.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.consoleintegration.service.data.BaseComponentDTO;
import com.rsa.ims.consoleintegration.service.data.RegistrationDTO;

import java.rmi.RemoteException;

public class SetConsoleComponentStateCmd extends ConsoleIntegrationServiceCmd {

  /*
   * Serial
   */
  private static final long serialVersionUID = -5016660702130800872L;
  // input
  private BaseComponentDTO compdto;
  /**
   * Defaults to false, so a command whose setStatus was never called sends false.
   */
  private boolean status;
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

  /**
   * @return the status
   */
  public boolean isStatus() {
    return status;
  }

  /**
   * @param status the status to set
   */
  public void setStatus(boolean status) {
    this.status = status;
  }

  @Override
  protected void copyResult(TargetableCommand command) throws SystemException {
    // Only regdto is copied; compdto and status of this instance are left as they were.
    regdto = ((SetConsoleComponentStateCmd) command).regdto;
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
      // The boolean goes to setConsoleComponentState unchanged, after the component and before the
      // session id.
      regdto = ai.setConsoleComponentState(compdto, status, this.getSessionID());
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

  @Override
  protected byte getCmdCategory() {
    return 68;
  }
}
