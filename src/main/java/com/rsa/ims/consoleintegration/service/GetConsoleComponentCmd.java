/*
 * Looks up one console component by sending compdto to getConsoleComponent on the
 * ConsoleIntegrationService bean and keeping the reply in retdto. The caller sets compdto,
 * executes, then reads getRetdto. copyResult moves retdto across from another instance of this
 * class, and reset clears it.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.consoleintegration.service.data.BaseComponentDTO;

import java.rmi.RemoteException;

public class GetConsoleComponentCmd extends ConsoleIntegrationServiceCmd {
    private static final long serialVersionUID = -1973890521710720527L;
    
    /**
     * Request object, kept apart from the returned retdto so the query is not overwritten by the
     * reply.
     */
    private BaseComponentDTO compdto;
    private BaseComponentDTO retdto;
        
    protected void copyResult(TargetableCommand c) throws SystemException    {
        // Requires c to be a GetConsoleComponentCmd or the cast throws; compdto is not copied.
        this.retdto = ((GetConsoleComponentCmd)c).retdto;
    }

    public void execute() throws CommandException, SystemException    {
        super.execute();
    }

    public void execute(CommandTarget ct) throws CommandException, SystemException    {
        super.execute(ct);
    }

    protected void performExecute() throws CommandException, SystemException    {
        try    {
            IConsoleIntegrationService smc = (IConsoleIntegrationService)ComponentUtils.getBean("ConsoleIntegrationService");
            // compdto goes to the service as is, with the inherited session ID as the second
            // argument.
            retdto = smc.getConsoleComponent(compdto, getSessionID());
        } 
        catch (RemoteException e)    {
            // Remote failures surface as SystemException wrapping the RemoteException.
            throw new SystemException(e);
        }
    }

    public void reset()    {
        // compdto is left in place, so a second run asks for the same component.
        retdto = null;
    }

    public BaseComponentDTO getCompdto() {
        return compdto;
    }

    public void setCompdto(BaseComponentDTO compdto) {
        this.compdto = compdto;
    }

    public BaseComponentDTO getRetdto() {
        return retdto;
    }

    public void setRetdto(BaseComponentDTO retdto) {
        this.retdto = retdto;
    }

    protected byte getCmdCategory()    {
        return 68;
    }
}
