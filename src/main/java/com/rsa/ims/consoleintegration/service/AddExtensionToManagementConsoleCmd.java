/*
 * Carries a console extension and a management console as input, runs through the inherited
 * execute methods, and keeps the resulting registration as output. The work happens in
 * performExecute, which looks up the console integration service bean by name and passes both
 * inputs plus the command's session ID, storing the registration it returns. copyResult takes that
 * registration from another instance of this command, so a copy that ran elsewhere can hand its
 * result back. reset clears only the result and leaves the inputs in place for another run.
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

public class AddExtensionToManagementConsoleCmd extends ConsoleIntegrationServiceCmd {

private static final long serialVersionUID = 8845692908089916604L;

    // User Input
    private ConsoleExtensionDTO consoleExtension = null;

    private ManagementConsoleDTO mc = null;

    // Result
    private RegistrationDTO regdto = null;

    protected void copyResult(TargetableCommand command) throws SystemException {
        // The cast expects the given command to be this same class; any other TargetableCommand
        // throws ClassCastException.
        regdto = ((AddExtensionToManagementConsoleCmd) command).regdto;
    }

    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget target) throws CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {
        try {
            final IConsoleIntegrationService service = (IConsoleIntegrationService) ComponentUtils
                    .getBean("ConsoleIntegrationService");
            // Both inputs are passed as they stand, including null if their setters were never
            // called.
            regdto = service.addExtensionToManagementConsole(this.consoleExtension, this.mc, this.getSessionID());
        } catch (RemoteException e) {
            // Remote failures are rethrown as SystemException, so callers see only the declared
            // exceptions; regdto keeps its earlier value because the assignment never happens.
            throw new SystemException(e);
        }
    }

    public void reset() {
        regdto = null;
    }

    /**
     * @return the consoleExtension
     */
    public ConsoleExtensionDTO getConsoleExtension() {
        return consoleExtension;
    }

    /**
     * @param consoleExtension
     *            the consoleExtension to set
     */
    public void setConsoleExtension(ConsoleExtensionDTO consoleExtension) {
        this.consoleExtension = consoleExtension;
    }

    /**
     * @return the mc
     */
    public ManagementConsoleDTO getMc() {
        return mc;
    }

    /**
     * @param mc
     *            the mc to set
     */
    public void setMc(ManagementConsoleDTO mc) {
        this.mc = mc;
    }

    /**
     * @return the regdto
     */
    public RegistrationDTO getRegdto() {
        return regdto;
    }

    /**
     * @param regdto
     *            the regdto to set
     */
    public void setRegdto(RegistrationDTO regdto) {
        this.regdto = regdto;
    }

    protected byte getCmdCategory() {
        return 68;
    }

}
