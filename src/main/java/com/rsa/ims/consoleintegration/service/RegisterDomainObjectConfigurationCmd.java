/*
 * Submits a domain-object configuration for a console component to the service bean named
 * ConsoleIntegrationService and holds the registration it returns. The component and configuration
 * are set through setters before the command runs. performExecute sends both with the session id
 * without checking them, so nulls reach the service as they are. The reply lands in regdto, which
 * getRegdto reads, copyResult takes from another instance of this class, and reset clears.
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

public class RegisterDomainObjectConfigurationCmd extends ConsoleIntegrationServiceCmd {

  /*
   * Serial
   */
  private static final long serialVersionUID = 5995379579422321780L;

  // input
  private BaseComponentDTO compdto;
  /**
   * Sent as the second argument of registerDomainObjectConfiguration, after the component.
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
    regdto = ((RegisterDomainObjectConfigurationCmd) command).regdto;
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
      // Looked up by bean name on every run rather than held in a field, so the command's own
      // state stays its inputs and reply.
      IConsoleIntegrationService ai = (IConsoleIntegrationService) ComponentUtils.getBean("ConsoleIntegrationService");
      regdto = ai.registerDomainObjectConfiguration(compdto, menudto, this.getSessionID());
    } catch (RemoteException e) {
      throw new SystemException(e);
    }
  }

  /**
   * reset.
   */
  public void reset() {
    // Only the reply is cleared; compdto and menudto keep their values for a later run.
    regdto = null;
  }

  @Override
  protected byte getCmdCategory() {
    return 68;
  }
}
