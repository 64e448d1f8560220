/*
 * Fetches all component configurations for one management console by calling getAllConfigurations
 * on the ConsoleIntegrationService bean. A caller sets imsdto, runs one of the execute methods,
 * and reads the ComponentConfigurationsDTO reply with getCcdto. copyResult takes that reply from
 * another instance of this class, and reset clears only the reply.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.consoleintegration.service.data.ComponentConfigurationsDTO;
import com.rsa.ims.consoleintegration.service.data.ManagementConsoleDTO;

import java.rmi.RemoteException;

public class GetAllConfigurationsCmd extends ConsoleIntegrationServiceCmd {
    private static final long           serialVersionUID = 1778831049113189090L;
    
    /**
     * Input console sent to the service as is, null included, so it should be set before
     * execution.
     */
    private ManagementConsoleDTO        imsdto;
    private ComponentConfigurationsDTO  ccdto;

    public ComponentConfigurationsDTO getCcdto()
        {
        return ccdto;
        }

    public void setCcdto(
        ComponentConfigurationsDTO ccdto)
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

    protected void copyResult(
        TargetableCommand c)
        throws SystemException
        {
        // The cast throws ClassCastException unless c is a GetAllConfigurationsCmd; only the reply
        // is taken, never imsdto.
        this.ccdto = ((GetAllConfigurationsCmd)c).ccdto;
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
            // The service is looked up by bean name on every run, and the cast fails at runtime if
            // that bean does not implement IConsoleIntegrationService.
            IConsoleIntegrationService smc = (IConsoleIntegrationService)ComponentUtils.getBean("ConsoleIntegrationService");
            ccdto = smc.getAllConfigurations(imsdto, getSessionID());
            }
        catch (RemoteException e)
            {
            // Only RemoteException is wrapped in SystemException; other exceptions, such as a
            // failed cast above, propagate unchanged.
            throw new SystemException(e);
            }
        }

    public void reset()
        {
        // imsdto stays set, so executing a reused command repeats the same request.
        ccdto = null;
        }

    protected byte getCmdCategory()
        {
        // Every command in this package returns this same category value.
        return 68;
        }
    }
