/*
 * Retrieves the console extensions from the ConsoleIntegrationService bean using only the session
 * ID and holds the resulting Object[] in prodvos. The caller executes the command and reads
 * getProdvos. copyResult takes prodvos from another instance of this class, and reset sets it back
 * to null.
 */
package com.rsa.ims.consoleintegration.service;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.rmi.RemoteException;

public class ListConsoleExtensionsCmd extends ConsoleIntegrationServiceCmd {
    private static final long serialVersionUID = 2871651779413176836L;
    
    /**
     * The interface fixes no element type, so readers cast each entry.
     */
    private Object[] prodvos;
    
    protected void copyResult(TargetableCommand c) throws SystemException    {
        // The array reference is shared, not copied, so both commands see the same elements.
        this.prodvos = ((ListConsoleExtensionsCmd)c).prodvos;
    }

    public void execute() throws CommandException, SystemException    {
        super.execute();
    }

    public void execute(CommandTarget ct) throws CommandException, SystemException  {
        super.execute(ct);
    }

    protected void performExecute() throws CommandException, SystemException    {
        try    {
            IConsoleIntegrationService smc = (IConsoleIntegrationService)ComponentUtils.getBean("ConsoleIntegrationService");
            // Only the session ID is sent; no filter applies.
            prodvos = smc.listConsoleExtensions(getSessionID());
        }
        catch (RemoteException e)   {
            // RemoteException leaves wrapped in SystemException.
            throw new SystemException(e);
        }
    }

    public void reset()
        {
        prodvos = null;
        }

    public Object[] getProdvos() {
        return prodvos;
    }

    public void setProdvos(Object[] prodvos) {
        this.prodvos = prodvos;
    }

    protected byte getCmdCategory()
        {
        return 68;
        }
    }
