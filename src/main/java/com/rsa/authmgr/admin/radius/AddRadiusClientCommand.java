/*
 * Creates a RADIUS client from a RadiusClientDTO. The command is not ready while dto is null.
 * performExecute hands the work to the nested Executive, which validates the device model, asks
 * the RadiusClientAdministration bean to create the client and stores the returned GUIDs.
 * Executive sets status to true only when a client GUID came back. copyResult copies status and
 * guidDto from the given command onto this one, and reset clears all three fields.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusClientAgentGUIDsDTO;
import com.rsa.authmgr.admin.radius.data.RadiusClientDTO;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusClientAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class AddRadiusClientCommand extends TargetableCommand
{
    private static final long serialVersionUID = -6148581281207334684L;
    private RadiusClientDTO dto;
    /**
     * Stays false unless the create call returns a non-null client GUID, even when no exception is
     * thrown.
     */
    private boolean status = false;
    private RadiusClientAgentGUIDsDTO guidDto;

    /**
     * Both execute overloads only delegate to TargetableCommand and restate this command's
     * exception list.
     */
    public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException, CommandException, SystemException
    {
        super.execute();
    }

    public void execute(CommandTarget ts) throws InvalidArgumentException,
            InsufficientPrivilegeException, DuplicateDataException, CommandException,
            SystemException
    {
        super.execute(ts);
    }

    protected void performExecute() throws InvalidArgumentException,
            InsufficientPrivilegeException, DuplicateDataException, CommandException,
            SystemException
    {
        Executive.execute(this);
    }

    protected void copyResult(TargetableCommand cmd)
    {
        // The cast throws ClassCastException for any other command type. Only the outputs are
        // copied; dto is left alone.
        AddRadiusClientCommand result = (AddRadiusClientCommand) cmd;
        this.status = result.getStatus();
        this.guidDto = result.getGuidDto();
    }

    protected boolean hasReturnResult()
    {
        return true;
    }

    /**
     * @return the status
     */
    public boolean getStatus()
    {
        return status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(boolean status)
    {
        this.status = status;
    }

    /**
     * Clears the input as well as the outputs, so dto must be set again before
     * isReadyToCallExecute returns true.
     */
    public void reset()
    {
        dto = null;
        status = false;
        guidDto = null;
    }

    /**
     * @return the dto
     */
    public RadiusClientDTO getDto()
    {
        return dto;
    }

    /**
     * @param dto
     *            the dto to set
     */
    public void setDto(RadiusClientDTO dto)
    {
        this.dto = dto;
    }

    /**
     * @return the guidDto
     */
    public RadiusClientAgentGUIDsDTO getGuidDto()
    {
        return guidDto;
    }

    /**
     * @param guidDto
     *            the guidDto to set
     */
    public void setGuidDto(RadiusClientAgentGUIDsDTO guidDto)
    {
        this.guidDto = guidDto;
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only checks that dto is present. Its contents are checked later, in Executive.execute.
        if (this.dto == null)
            return false;
        else
            return true;
    }

    private final static class Executive
    {
        protected Executive()
        {
        }

        public static void execute(AddRadiusClientCommand cmd) throws InvalidArgumentException,
                InsufficientPrivilegeException, DuplicateDataException
        {
            // The component is looked up by bean name on every run and is not cached in the
            // command.
            RadiusClientAdministration component = (RadiusClientAdministration) ComponentUtils
                    .getBean("RadiusClientAdministration");

            try
            {
                // If this validation throws, createRadiusClient is never reached.
                RadiusValidators.validateDeviceModel(cmd.dto);
                cmd.guidDto = component.createRadiusClient(cmd.dto);

                // Both checks are needed because either value can be missing. guidDto keeps
                // whatever was returned, even when status stays false.
                if (cmd.guidDto != null && cmd.guidDto.getRadiusClientGuid() != null)
                {
                    cmd.status = true;
                }
            }
            catch (com.rsa.common.InsufficientPrivilegeException privException)
            {
                // Each com.rsa.common exception is rewrapped into the com.rsa.command.exception
                // type of the same name, built from the original exception.
                throw new InsufficientPrivilegeException(privException);
            }
            catch (com.rsa.common.DuplicateDataException dupExp)
            {
                throw new DuplicateDataException(dupExp);
            }
            catch (com.rsa.common.InvalidArgumentException invExp)
            {
                throw new InvalidArgumentException(invExp);
            }
        }
    }

}
