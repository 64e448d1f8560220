/*
 * Lists management consoles through the ConsoleIntegrationService bean, either all of them or only
 * those tied to one console extension. prodvo acts as an optional filter: when it is null the
 * session-only overload is called, otherwise the overload taking the extension. The Object[] reply
 * lands in imsdtos, which getImsdtos exposes, copyResult copies from another instance and reset
 * clears.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.consoleintegration.service.data.ConsoleExtensionDTO;

import java.rmi.RemoteException;

public class ListManagementConsolesCmd extends ConsoleIntegrationServiceCmd {
    private static final long serialVersionUID = -6024879585286447608L;
    
    private Object[] imsdtos;
    /**
     * Optional filter; null means every console is listed.
     */
    private ConsoleExtensionDTO prodvo;
    
    /**
     * Both fields start null, so a fresh command performs the unfiltered listing.
     */
    public ListManagementConsolesCmd()  {  
    }

    protected void copyResult(TargetableCommand c) throws SystemException   {
        // Copies the array reference only; prodvo is not carried across.
        this.imsdtos = ((ListManagementConsolesCmd)c).imsdtos;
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
            // For example, a fresh command calls listManagementConsoles(sessionID); after
            // setProdvo(ext) the same command calls listManagementConsoles(ext, sessionID).
            if (prodvo == null)
                imsdtos = smc.listManagementConsoles(getSessionID());
            else 
                imsdtos = smc.listManagementConsoles(prodvo,getSessionID());
        }
        catch (RemoteException e)    {
            // Either overload's remote failure is wrapped the same way.
            throw new SystemException(e);
        }
    }

    public Object[] getImsdtos() {
        return imsdtos;
    }

    public void setImsdtos(Object[] imsdtos) {
        this.imsdtos = imsdtos;
    }

    public ConsoleExtensionDTO getProdvo() {
        return prodvo;
    }

    public void setProdvo(ConsoleExtensionDTO prodvo) {
        this.prodvo = prodvo;
    }

    public void reset() {
        // prodvo is kept, so a reused command repeats the filtered listing until setProdvo(null)
        // is called.
        imsdtos = null;
    }

    protected byte getCmdCategory() {
        return 68;
    }
}
