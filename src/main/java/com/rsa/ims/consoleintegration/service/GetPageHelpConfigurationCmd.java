/*
 * Fetches the page help configuration for one management console in a given locale from the
 * ConsoleIntegrationService bean and keeps the ConsoleConfigurationDTO it returns. The caller
 * fills imsdto and locale, executes the command, and reads the reply through getCcdto. copyResult
 * transfers the reply from another instance of this class, and reset empties only the reply.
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

public class GetPageHelpConfigurationCmd extends ConsoleIntegrationServiceCmd {
    private static final long       serialVersionUID = 3345482943361439630L;
    
    private ManagementConsoleDTO    imsdto;
    /**
     * Forwarded untouched to getPageHelpConfiguration; an unset value travels as null.
     */
    private String                  locale;
    private ConsoleConfigurationDTO ccdto;

    protected void copyResult(
        TargetableCommand c)
        throws SystemException
        {
        // c must be a GetPageHelpConfigurationCmd or the cast throws.
        this.ccdto = ((GetPageHelpConfigurationCmd)c).ccdto;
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
            // A lookup by bean name on every execution; the cast fails at runtime if the bean has
            // another type.
            IConsoleIntegrationService smc = (IConsoleIntegrationService)ComponentUtils.getBean("ConsoleIntegrationService");
            // Sends console, locale and session ID, the same shape as the other per-locale
            // configuration lookups.
            ccdto = smc.getPageHelpConfiguration(imsdto, locale, getSessionID());
            }
        catch (RemoteException e)
            {
            // Remote errors are converted to SystemException; everything else propagates as
            // thrown.
            throw new SystemException(e);
            }
        }

    public void reset()
        {
        // Keeps imsdto and locale, so a reused command asks for the same help data.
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
