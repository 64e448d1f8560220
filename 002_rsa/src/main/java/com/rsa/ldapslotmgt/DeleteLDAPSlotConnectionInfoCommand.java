package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

/** This command will delete the connection info of a slot and clear the on-hold slot.*/
public class DeleteLDAPSlotConnectionInfoCommand extends TargetableCommand {
    private static final long serialVersionUID = 9038168443629911587L;
    
    private String slotName;

    /**
     * {@inheritDoc} 
     */
    public void execute() throws ObjectInUseException, DataNotFoundException, CommandException, SystemException {
        super.execute();
    }
    
    /**
     * {@inheritDoc}
     */
    public void execute(CommandTarget target) throws ObjectInUseException, DataNotFoundException, CommandException, SystemException {
        super.execute(target);
    }

    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws CommandException, SystemException {
        // No GUIDs are converted here, so only the service's own exceptions need mapping.
        SlotAdministration slotAdministration = (SlotAdministration) ComponentUtils.getBean("SlotAdministration");
        try {
            slotAdministration.deleteConnectionInfoAndClearOnHoldSlot(slotName);
        } catch (InvalidConfigurationException e) {
            // The service message is kept but the key is fixed, so every configuration failure
            // shows the caller the same unexpected-error text.
            throw new com.rsa.command.exception.InvalidConfigurationException(e.getMessage(), "LDAP_SLOT_OPERATION_UNEXPECTED_ERROR", new Object[] {});
        } catch (InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            // The common-layer exception is wrapped into its command-layer counterpart of the same
            // name so it can appear in the execute signatures.
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.ObjectInUseException e) {
            throw new ObjectInUseException(e);
        }
    }

    public void reset() {
        slotName = null;
    }
    
    /** {@inheritDoc} */
    protected boolean hasReturnResult() {
        return false;
    }

    /**
     * Gets the name of the slot whose connection info is to be deleted.
     * @return slotName The name of the slot.
     */
    public String getSlotName() {
        return slotName;
    }

    /**
     * Sets the name of the slot whose connection info is to be deleted.
     * @param slotName The name of the slot to set.
     */
    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

}
