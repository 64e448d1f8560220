package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

/** This command will assign the connection info to the next available slot.*/
public class AddLDAPSlotConnectionInfoCommand extends TargetableCommand {
    private static final long serialVersionUID = -6937744752791722303L;
    private ConnectionInfoDTO[] connectionInfos;
    private String slotName;
    private boolean isConnectionTestRequired;

    public void execute() throws NoAvailableSlotFoundException, RequiredConnectionTestFailedException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget target) throws NoAvailableSlotFoundException, RequiredConnectionTestFailedException, CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }

    public void reset() {
        connectionInfos = null;
        slotName = null;
        isConnectionTestRequired = false;
    }


    /** Getter returns the name of the slot which was found. Only valid after a successful execution of the command. */
    public String getSlotName() {
        return slotName;
    }

    /** Setter is used internally to store the name of the slot which was found. */
    public void setSlotName(String slotName) {
        this.slotName = slotName;
    }

    /** * The connection infos to be added to the next available slot. */
    public ConnectionInfoDTO[] getConnectionInfos() {
        return connectionInfos;
    }

    /** * Sets the connection infos to be added to the next available slot. */
    public void setConnectionInfos(ConnectionInfoDTO[] connectionInfos) {
        this.connectionInfos = connectionInfos;
    }

    /**
     * If connection test is required/not required
     * @return isConnectionTestRequired 
     */
    public boolean isConnectionTestRequired() {
        return isConnectionTestRequired;
    }

    /**
     * Sets if connection test is required/not required
     * @param isConnectionTestRequired
     */
    public void setConnectionTestRequired(boolean isConnectionTestRequired) {
        this.isConnectionTestRequired = isConnectionTestRequired;
    }

    /**
     * Performs the actual work of {@link AddLDAPSlotConnectionInfoCommand#performExecute()}.
     */
    private static final class Executive {
        public static void performExecute(AddLDAPSlotConnectionInfoCommand command) throws CommandException, SystemException {
            // The bean is fetched on every execution rather than held in a field, so nothing about
            // the component outlives a single run of the command.
            SlotAdministration slotAdministration = (SlotAdministration) ComponentUtils.getBean("SlotAdministration");
            try {
                // Every GUID is parsed before any slot is touched, so one malformed GUID raises
                // UnknownGUIDTypeException and no slot is assigned; a null array fails here with a
                // NullPointerException.
                ConnectionInfo[] infos = Converter.convert(command.getConnectionInfos());
                if (command.isConnectionTestRequired()) {
                    // The returned slot name is only stored when the call succeeds; after any
                    // exception getSlotName keeps whatever value it held before.
                    command.setSlotName(slotAdministration.addConnectionInfoToNextAvailableSlotTestConnection(infos));
                } else {
                    command.setSlotName(slotAdministration.addConnectionInfoToNextAvailableSlot(infos));
                }
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (com.rsa.ims.ldapslotmgt.NoAvailableSlotFoundException e) {
                // The service exception is not chained, so its message and stack are dropped and
                // callers only see the fixed key.
                throw new NoAvailableSlotFoundException("No available slots found.", "LDAP_SLOT_NONE_AVAILABLE", new Object[] {});
            } catch (InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(), "INVALID_GUID");
            } catch (com.rsa.ims.ldapslotmgt.RequiredConnectionTestFailedException e) {
                // The empty message leaves the key as the only text, while the per-connection test
                // results are carried across as DTOs so the caller can tell which connection
                // failed.
                throw new RequiredConnectionTestFailedException("", "LDAP_SLOT_REQUIRED_CONNECTION_TEST_FAILED", new Object[] {} , Converter.convert(e.getTestResults()));
            }
        }
    }

}
