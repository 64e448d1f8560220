/*
 * Registers console configurations for one component by calling registerConsoleConfigurations on
 * the ConsoleIntegrationService bean with compdto, menudto and the session ID. Unlike the getter
 * commands in this package, it sends a payload and gets a RegistrationDTO back, held in regdto.
 * Callers set both inputs, execute, then read getRegdto. copyResult takes regdto from another
 * instance of this class, and reset clears it while the inputs stay set.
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

public class RegisterConsoleConfigurationsCmd extends ConsoleIntegrationServiceCmd {
    private static final long       serialVersionUID = -7127423241409776487L;
    
    /**
     * The component the configurations belong to; sent to the service as is, null included.
     */
    private BaseComponentDTO        compdto;
    /**
     * Configuration payload sent with compdto; not inspected or validated here.
     */
    private ConsoleConfigurationDTO menudto;
    /**
     * The service's reply: null before execution and after reset.
     */
    private RegistrationDTO         regdto;
    
    protected void copyResult(
        TargetableCommand c)
        throws SystemException
        {
        // Only the reply is copied, and the cast throws for any other command class.
        this.regdto = ((RegisterConsoleConfigurationsCmd)c).regdto;
        }

    public void execute()
        throws CommandException, SystemException
        {
        super.execute();
        }

    public void execute(
        CommandTarget ct)
        throws CommandException, SystemException
        {
        super.execute(ct);
        }

    protected void performExecute()
        throws CommandException, SystemException
        {
        try
            {
            // The bean is resolved by name on every execution; a bean of another type fails the
            // cast at runtime.
            IConsoleIntegrationService smc = (IConsoleIntegrationService)ComponentUtils.getBean("ConsoleIntegrationService");
            // Arguments go in the interface's order: component, configuration, session ID.
            regdto = smc.registerConsoleConfigurations(compdto, menudto, getSessionID());
            }
        catch (RemoteException e)
            {
            // RemoteException is wrapped in SystemException; other exceptions propagate unchanged.
            throw new SystemException(e);
            }
        }

    public BaseComponentDTO getCompdto()
        {
        return compdto;
        }

    public void setCompdto(
        BaseComponentDTO compdto)
        {
        this.compdto = compdto;
        }

    public ConsoleConfigurationDTO getMenudto()
        {
        return menudto;
        }

    public void setMenudto(
        ConsoleConfigurationDTO menudto)
        {
        this.menudto = menudto;
        }

    public RegistrationDTO getRegdto()
        {
        return regdto;
        }

    public void setRegdto(
        RegistrationDTO regdto)
        {
        this.regdto = regdto;
        }

    public void reset()
        {
        // Clears the reply only; compdto and menudto stay set, so executing again resubmits the
        // same registration.
        regdto = null;
        }

    protected byte getCmdCategory()
        {
        return 68;
        }
    }
