/*
 * Creates a RADIUS profile from a RadiusProfileDTO and reports success as a boolean. The command
 * is ready once dto is set. performExecute calls the nested Executive, which looks up the
 * RadiusProfileAdministration bean and stores the result of createRadiusProfile in status.
 * copyResult carries only status back from the given command, and reset clears dto and status.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusProfileDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class AddRadiusProfileCommand extends TargetableCommand
{

    private static final long serialVersionUID = 605054150867565297L;
    private RadiusProfileDTO dto;
    /**
     * Holds the create call's boolean result as returned. It stays false if the create call
     * throws.
     */
    private boolean status = false;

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

    /**
     * This throws list is narrower than the three exceptions Executive declares, so for the method
     * to compile those exceptions must be subtypes of CommandException or SystemException.
     */
    protected void performExecute() throws CommandException, SystemException
    {
        Executive.execute(this);
    }

    protected void copyResult(TargetableCommand cmd)
    {
        // The cast throws ClassCastException for any other command type. Only status is copied
        // back.
        AddRadiusProfileCommand result = (AddRadiusProfileCommand) cmd;
        this.status = result.getStatus();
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
     * After reset, dto must be set again before the command is ready to run.
     */
    public void reset()
    {
        dto = null;
        status = false;
    }

    /**
     * @return the dto
     */
    public RadiusProfileDTO getDto()
    {
        return dto;
    }

    /**
     * @param dto
     *            the dto to set
     */
    public void setDto(RadiusProfileDTO dto)
    {
        this.dto = dto;
    }

    @Override
    protected boolean isReadyToCallExecute()
    {
        // Only checks that dto is present. Unlike the client command, no validator runs on its
        // contents before the create call.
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

        public static void execute(AddRadiusProfileCommand cmd) throws InvalidArgumentException,
                InsufficientPrivilegeException, DuplicateDataException
        {
            RadiusProfileAdministration component = (RadiusProfileAdministration) ComponentUtils
                    .getBean("RadiusProfileAdministration");

            try
            {
                // Whatever createRadiusProfile returns becomes status unchanged.
                cmd.status = component.createRadiusProfile(cmd.dto);
            }
            catch (com.rsa.common.InsufficientPrivilegeException privException)
            {
                // Each com.rsa.common exception is rewrapped into the com.rsa.command.exception
                // type of the same name, built from the original.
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
