/*
 * Updates the connection entries of an existing LDAP slot named by the caller. Executive converts
 * the DTOs with convertForUpdate, so entries without a supplied password carry
 * ignoringPasswordOnUpdate. It then calls SlotAdministration's update with or without a prior
 * connection test, depending on the flag. Lower-layer exceptions are rethrown as command
 * exceptions, and a failed required test is rethrown with its per-connection results converted to
 * DTOs.
 */
package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

/** This command will update the connection info of an existing slot.*/
public class UpdateLDAPSlotConnectionInfoCommand extends TargetableCommand {
    private static final long serialVersionUID = 4100802308880600442L;
    
    private ConnectionInfoDTO[] connectionInfos;
    private String slotName;
    /**
     * When true, updateConnectionInfoTestConnection is used; reset returns the flag to false, so
     * by default no test runs.
     */
    private boolean isConnectionTestRequired;
    
    /**
     * {@inheritDoc} 
     */
    public void execute() throws RequiredConnectionTestFailedException, DataNotFoundException, CommandException, SystemException {
        super.execute();
    }
    
    /**
     * {@inheritDoc}
     */
    public void execute(CommandTarget target) throws RequiredConnectionTestFailedException, DataNotFoundException, CommandException, SystemException {
        super.execute(target);
    }

    /**
     * {@inheritDoc}
     */
    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }

    /**
     * Restores every input to its default: no entries, no slot name and no connection test.
     */
    public void reset() {
        connectionInfos = null;
        slotName = null;
        isConnectionTestRequired = false;
    }
    
    /** {@inheritDoc} */
    protected boolean hasReturnResult() {
        // The command only carries inputs, and nothing is written back after execution.
        return false;
    }

    /**
     * Connection Info.
     * @return connectionInfos
     */
    public ConnectionInfoDTO[] getConnectionInfos() {
        return connectionInfos;
    }

    /**
     * Setter for ConnectionInfo.
     * @param connectionInfos
     */
    public void setConnectionInfos(ConnectionInfoDTO[] connectionInfos) {
        this.connectionInfos = connectionInfos;
    }

    /**
     * Getter for slotName.
     * @return slotName
     */
    public String getSlotName() {
        return slotName;
    }

    /**
     * Setter for slot name.
     * @param slotName
     */
    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    /**
     * checks if connection test is required/ not required
     * @return isConnectionTestRequired
     */    
    public boolean isConnectionTestRequired() {
        return isConnectionTestRequired;
    }

    /**
     * sets if connection test is required/ not required
     * @param isConnectionTestRequired
     */
    public void setConnectionTestRequired(boolean isConnectionTestRequired) {
        this.isConnectionTestRequired = isConnectionTestRequired;
    }

    /**
     * Performs the actual work of {@link UpdateLDAPSlotConnectionInfoCommand#performExecute()}.
     */
    private static final class Executive {
        public static void performExecute(UpdateLDAPSlotConnectionInfoCommand command) throws CommandException, SystemException {
            SlotAdministration slotAdministration = (SlotAdministration) ComponentUtils.getBean("SlotAdministration");
            try {
                if (command.isConnectionTestRequired()) {
                    // Conversion runs inside the try, so a GUID that cannot be parsed is reported
                    // through the INVALID_GUID branch below.
                    slotAdministration.updateConnectionInfoTestConnection(command.getSlotName(), Converter.convertForUpdate(command.getConnectionInfos()));
                } else {
                    slotAdministration.updateConnectionInfo(command.getSlotName(), Converter.convertForUpdate(command.getConnectionInfos()));
                }
            } catch (InvalidConfigurationException e) {
                // Each lower-layer exception is wrapped in the command-layer exception of the same
                // name, with the original passed as its cause.
                throw new com.rsa.command.exception.InvalidConfigurationException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                // GUID failures carry the parser's message under the INVALID_GUID key.
                throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
            } catch (com.rsa.ims.ldapslotmgt.RequiredConnectionTestFailedException e) {
                // The message text is empty and the key carries the meaning. The test results go
                // through Converter.convert, so a caller reads per-instance primary and secondary
                // outcomes from getTestResults.
                throw new RequiredConnectionTestFailedException("", "LDAP_SLOT_REQUIRED_CONNECTION_TEST_FAILED", new Object[] {} , Converter.convert(e.getTestResults()));
            }
        }
    }

}
