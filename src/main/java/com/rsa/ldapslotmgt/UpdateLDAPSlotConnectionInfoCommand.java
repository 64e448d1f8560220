/*
 * Saves new connection settings for LDAP instances in a named slot. performExecute passes the
 * command to the nested Executive. Executive converts the DTOs and calls either the
 * test-then-update or the plain update service method, chosen by the connection-test flag. Service
 * exceptions are rethrown as command-layer exceptions. A failed required test carries its
 * converted per-instance results back to the caller. The command returns no result data.
 */
package com.rsa.ldapslotmgt;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.InvalidConfigurationException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.SlotAdministration;

/**
 * This command updates the connection information for a list of LDAP instances specified in an LDAP slot.
 * If specified, it first tests the changed connection infos. If the test fails it throws an exception.
 */
public class UpdateLDAPSlotConnectionInfoCommand extends TargetableCommand
{
    private static final long serialVersionUID = 4100802308880600442L;
    /**
     * Connection settings to save; converted with Converter.convertForUpdate before the service
     * call.
     */
    private ConnectionInfoDTO[] connectionInfos;
    private String slotName;
    /**
     * Selects the service path: true tests the changed connections before saving, false saves
     * directly.
     */
    private boolean isConnectionTestRequired;

    public UpdateLDAPSlotConnectionInfoCommand()
    {
        super();
    }

    /**
     * Declares the required-test failure and not-found exceptions so callers see them; execution
     * itself is inherited.
     */
    public void execute() throws RequiredConnectionTestFailedException,
            com.rsa.command.exception.DataNotFoundException, CommandException, SystemException
    {
        super.execute();
    }

    public void execute(CommandTarget ct)
            throws RequiredConnectionTestFailedException,
            com.rsa.command.exception.DataNotFoundException, CommandException, SystemException
    {
        super.execute(ct);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.performExecute(this);
    }

    @Override
    public void reset()
    {
        // Clears all inputs so the command instance can be filled again.
        connectionInfos = null;
        slotName = null;
        isConnectionTestRequired = false;
    }

    @Override
    protected boolean hasReturnResult()
    {
        // Tells the framework this command produces no result to return.
        return false;
    }

    @NullValidator
    public ConnectionInfoDTO[] getConnectionInfos()
    {
        return connectionInfos;
    }

    public void setConnectionInfos(ConnectionInfoDTO[] connectionInfos)
    {
        this.connectionInfos = connectionInfos;
    }

    public String getSlotName()
    {
        return slotName;
    }

    public void setSlotName(String slotName)
    {
        this.slotName = slotName;
    }

    public boolean isConnectionTestRequired()
    {
        return isConnectionTestRequired;
    }

    public void setConnectionTestRequired(boolean isConnectionTestRequired)
    {
        this.isConnectionTestRequired = isConnectionTestRequired;
    }

    private static final class Executive
    {
        private Executive()
        {
            super();
        }

        public static void performExecute(UpdateLDAPSlotConnectionInfoCommand cmd)
                throws CommandException, SystemException
        {
            // The slot service is fetched by bean name on each execution.
            SlotAdministration slotAdmin = (SlotAdministration) ComponentUtils
                    .getBean("SlotAdministration");

            try
            {
                if (cmd.isConnectionTestRequired())
                {
                    // Test-then-update path; a failing test surfaces as the service's
                    // RequiredConnectionTestFailedException, handled below.
                    slotAdmin.updateConnectionInfoTestConnection(cmd.getSlotName(),
                            Converter.convertForUpdate(cmd.getConnectionInfos()));
                }
                else
                {
                    // Saves the converted settings without testing them.
                    slotAdmin.updateConnectionInfo(cmd.getSlotName(),
                            Converter.convertForUpdate(cmd.getConnectionInfos()));
                }
            }
            catch (InvalidConfigurationException e)
            {
                // Each exception from the common layer is rethrown as its command-layer
                // equivalent, keeping the original as cause.
                throw new com.rsa.command.exception.InvalidConfigurationException(e);
            }
            catch (InvalidArgumentException e)
            {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            }
            catch (InsufficientPrivilegeException e)
            {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }
            catch (com.rsa.common.DataNotFoundException e)
            {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            }
            catch (GUID.UnknownGUIDTypeException e)
            {
                // An unrecognised GUID is reported as an invalid argument with the key
                // INVALID_GUID.
                throw new com.rsa.command.exception.InvalidArgumentException(e
                        .getMessage(), "INVALID_GUID");
            }
            catch (com.rsa.ims.ldapslotmgt.RequiredConnectionTestFailedException e)
            {
                // Rebuilt with an empty message, the key
                // LDAP_SLOT_REQUIRED_CONNECTION_TEST_FAILED, no message parameters and the
                // service's test results converted to DTOs, so callers can see which connections
                // failed.
                throw new RequiredConnectionTestFailedException("",
                        "LDAP_SLOT_REQUIRED_CONNECTION_TEST_FAILED", new Object[0],
                        Converter.convert(e.getTestResults()));
            }
        }
    }
}
