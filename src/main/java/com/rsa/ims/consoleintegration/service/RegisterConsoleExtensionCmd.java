/*
 * Registers a console extension through the service bean named ConsoleIntegrationService and keeps
 * the reply. Callers set the extension, and optionally a management console, before the command
 * runs. performExecute passes them with the session id and stores the returned registration in
 * regdto for getRegdto. copyResult takes only that reply from another instance, and reset clears
 * it while leaving the inputs set.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;
import com.rsa.ims.consoleintegration.service.data.RegistrationDTO;

import java.rmi.RemoteException;

public class RegisterConsoleExtensionCmd extends ConsoleIntegrationServiceCmd {

  /*
   * Serial
   */
  private static final long serialVersionUID = -4124234932795718106L;

  private RegistrationDTO regdto;
  private ConsoleExtensionDTO prodvo;
  private ManagementConsoleDTO imsdto;

  @Override
  protected void copyResult(TargetableCommand command) throws SystemException {
    // Takes only the reply from another instance and ignores that instance's inputs; an argument
    // of another class fails the cast with ClassCastException.
    regdto = ((RegisterConsoleExtensionCmd) command).regdto;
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
      // A null console selects the two-argument service overload, and any other value goes to the
      // three-argument one, so a command whose setImsdto was never called uses the two-argument
      // form.
      if (imsdto == null)
        regdto = ai.registerConsoleExtension(prodvo, this.getSessionID());
      else
        regdto = ai.registerConsoleExtension(prodvo, imsdto, this.getSessionID());
    } catch (RemoteException e) {
      // RemoteException is wrapped, so callers see only the declared SystemException.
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

  @Override
  protected byte getCmdCategory() {
    return 68;
  }
}
