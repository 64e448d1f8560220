package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

/** Finds the configured connection info and returns it. */
public class LookupLDAPSlotConnectionInfoCommand extends TargetableCommand {
    private static final long serialVersionUID = 740297934223143026L;

    private ConnectionInfoDTO[] connectionInfos;
    private String slotName;

    /**
     * {@inheritDoc}
     */
    public void execute() throws DataNotFoundException, CommandException, SystemException {
        super.execute();
    }
    
    /**
     * {@inheritDoc}
     */
    public void execute(CommandTarget target) throws DataNotFoundException, CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {
        SlotAdministration slotAdministration = (SlotAdministration) ComponentUtils.getBean("SlotAdministration");
        try {
            // The DTOs are produced through Converter, so passwords are always blanked before they
            // reach the caller.
            connectionInfos = Converter.convert(slotAdministration.lookupConnectionInfo(slotName));
        } catch (InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
    }

    public void reset() {
        this.connectionInfos = null;
        // Unlike the other commands, reset sets an empty name rather than null, so a reset command
        // still has a non-null slot name.
        this.slotName = "";
    }

    /**
     * After successful execution, this holds the connection informations of the slot, without passwords. 
     */
    public ConnectionInfoDTO[] getConnectionInfos() {
        return connectionInfos;
    }

    /**
     * Set the connection infos. This should not be touched by the user. 
     */
    public void setConnectionInfos(ConnectionInfoDTO[] connectionInfos) {
        this.connectionInfos = connectionInfos;
    }

    /**
     * Gets the name of the slot whose connection info is to be searched for.
     * @return slotName The name of the slot
     */
    @NullValidator
    public String getSlotName() {
        return slotName;
    }

    /**
     * Sets the name of the slot whose connection info is to be searched for.
     * @param slotName The slot name to set.
     */
    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

}
