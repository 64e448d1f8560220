/*
 * Obtains the menu configuration for one management console in a given locale by calling
 * getMenuConfiguration on the ConsoleIntegrationService bean. The ConsoleConfigurationDTO reply is
 * stored in ccdto for getCcdto to return. Inputs imsdto and locale must be set through their
 * setters before execution. copyResult takes ccdto from another instance of this class, and reset
 * clears ccdto but not the inputs.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.consoleintegration.service.data.ConsoleConfigurationDTO;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;

import java.rmi.RemoteException;

public class GetMenuConfigurationCmd extends ConsoleIntegrationServiceCmd {
    private static final long       serialVersionUID = -8164883278997569299L;
    
    private ManagementConsoleDTO    imsdto;
    /**
     * Sent as is to the service, null included; no format is checked here.
     */
    private String                  locale;
    private ConsoleConfigurationDTO ccdto;

    protected void copyResult(
        TargetableCommand c)
        throws SystemException
        {
        // Copies the reply only; the cast throws ClassCastException for any other command class.
        this.ccdto = ((GetMenuConfigurationCmd)c).ccdto;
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
            // The service is resolved by bean name each time the command runs.
            IConsoleIntegrationService smc = (IConsoleIntegrationService)ComponentUtils.getBean("ConsoleIntegrationService");
            // Argument order matches the interface: console, locale, inherited session ID.
            ccdto = smc.getMenuConfiguration(imsdto, locale, getSessionID());
            }
        catch (RemoteException e)
            {
            // Any RemoteException leaves wrapped in SystemException; unchecked exceptions are not
            // wrapped.
            throw new SystemException(e);
            }
        }

    public void reset()
        {
        // The request inputs remain set for a repeat run.
        ccdto = null;
        }

    public ConsoleConfigurationDTO getCcdto()
        {
        return ccdto;
        }

    public void setCcdto(
        ConsoleConfigurationDTO ccdto)
        {
        this.ccdto = ccdto;
        }

    public ManagementConsoleDTO getImsdto()
        {
        return imsdto;
        }

    public void setImsdto(
        ManagementConsoleDTO imsdto)
        {
        this.imsdto = imsdto;
        }

    public String getLocale()
        {
        return locale;
        }

    public void setLocale(
        String locale)
        {
        this.locale = locale;
        }

    protected byte getCmdCategory()
        {
        return 68;
        }
    }
