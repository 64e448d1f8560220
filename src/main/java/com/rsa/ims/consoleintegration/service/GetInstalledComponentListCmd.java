/*
 * Retrieves the list of installed components from the ConsoleIntegrationService bean, which needs
 * nothing but the caller's session ID. The reply is a ConsoleConfigurationDTO held in ccdto and
 * read with getCcdto. copyResult copies ccdto from another instance of this class, and reset nulls
 * it.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.consoleintegration.service.data.ConsoleConfigurationDTO;

import java.rmi.RemoteException;

public class GetInstalledComponentListCmd extends ConsoleIntegrationServiceCmd {
    private static final long serialVersionUID = -4027001282365601933L;
    
    /**
     * Sole state besides inherited fields: the reply, which is null before execution and after
     * reset.
     */
    private ConsoleConfigurationDTO ccdto;

    protected void copyResult(
        TargetableCommand c)
        throws SystemException
        {
        // The cast throws unless c is a GetInstalledComponentListCmd.
        this.ccdto = ((GetInstalledComponentListCmd)c).ccdto;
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
            IConsoleIntegrationService smc = (IConsoleIntegrationService)ComponentUtils.getBean("ConsoleIntegrationService");
            // No console or locale narrows the query; only the session ID is sent.
            ccdto = smc.getInstalledComponentList(getSessionID());
            }
        catch (RemoteException e)
            {
            // Wraps the remote failure so it leaves as SystemException.
            throw new SystemException(e);
            }
        }

    public void reset()
        {
        // With no inputs to keep, a reset leaves the command as it was before its first run.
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

    protected byte getCmdCategory()
        {
        return 68;
        }
    }
