/*
 * Requests the console configurations for one management console in a given locale from the
 * ConsoleIntegrationService bean and keeps the ConsoleConfigurationDTO reply. The inputs imsdto
 * and locale are set through setters before execution. The reply is read with getCcdto. copyResult
 * copies the reply from another instance of the same class and leaves this instance's inputs
 * untouched, while reset clears only the reply.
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

public class GetConsoleConfigurationsCmd extends ConsoleIntegrationServiceCmd {
    private static final long       serialVersionUID = -530061660768049503L;
    
    private ManagementConsoleDTO    imsdto;
    /**
     * Locale string forwarded unchecked to the service; null is passed through as is.
     */
    private String                  locale;
    private ConsoleConfigurationDTO ccdto;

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

    protected void copyResult(
        TargetableCommand c)
        throws SystemException
        {
        // Throws ClassCastException if c is any other command type.
        this.ccdto = ((GetConsoleConfigurationsCmd)c).ccdto;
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
            // The bean is fetched by name on each execution rather than cached in the command.
            IConsoleIntegrationService smc = (IConsoleIntegrationService)ComponentUtils.getBean("ConsoleIntegrationService");
            // Arguments follow the interface order: console, locale, then the inherited session
            // ID.
            ccdto = smc.getConsoleConfigurations(imsdto, locale, getSessionID());
            }
        catch (RemoteException e)
            {
            // Only RemoteException is converted to SystemException; runtime failures propagate
            // unwrapped.
            throw new SystemException(e);
            }
        }

    public void reset()
        {
        // Inputs are kept, so a reused command sends the same console and locale again.
        ccdto = null;
        }

    protected byte getCmdCategory()
        {
        return 68;
        }
    }
