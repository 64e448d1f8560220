/*
 * Asks the ConsoleIntegrationService bean for the domain object configuration of one management
 * console in a chosen locale and stores the ConsoleConfigurationDTO it returns. Callers set imsdto
 * and locale, execute, and read the result through getCcdto. copyResult lets another instance of
 * this class pass its result over, and reset drops the result while keeping both inputs.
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

public class GetDomainObjectConfigurationCmd extends ConsoleIntegrationServiceCmd {
    private static final long       serialVersionUID = -7520506837169460915L;
    
    private ManagementConsoleDTO    imsdto;
    /**
     * Passed to the service without validation; an unset locale is sent as null.
     */
    private String                  locale;
    private ConsoleConfigurationDTO ccdto;

    protected void copyResult(
        TargetableCommand c)
        throws SystemException
        {
        // Only the result crosses over; the cast rejects any command that is not a
        // GetDomainObjectConfigurationCmd.
        this.ccdto = ((GetDomainObjectConfigurationCmd)c).ccdto;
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
            // A fresh bean lookup happens on every execution, and a bean of another type fails
            // here with ClassCastException.
            IConsoleIntegrationService smc = (IConsoleIntegrationService)ComponentUtils.getBean("ConsoleIntegrationService");
            // Same argument shape as the menu, page help and console configuration lookups:
            // console, locale, session ID.
            ccdto = smc.getDomainObjectConfiguration(imsdto, locale, getSessionID());
            }
        catch (RemoteException e)
            {
            // RemoteException is rethrown wrapped in SystemException, so callers catch one checked
            // type for remote failures.
            throw new SystemException(e);
            }
        }

    public void reset()
        {
        // imsdto and locale survive a reset.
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
