/*
 * Holds the request and result DTOs for registering a Radius server, but its work step,
 * performExecute, throws UnsupportedOperationException, so a run never yields a registration
 * result. The two execute overloads only pass through to TargetableCommand. Because
 * hasReturnResult reports true, copyResult can pull the result DTO from another instance of this
 * command, and reset clears both DTOs.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RegisterRadiusServerDTO;
import com.rsa.authmgr.admin.radius.data.RegisterRadiusServerResultDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;

/**
 * Command for registering a Radius server. Execution is no longer supported.
 */
@Deprecated
public class RegisterRadiusServerCommand extends TargetableCommand {
    private static final long serialVersionUID = -7947057691025400810L;

    /**
     * All relevant data to register a Radius Server.
     */
    private RegisterRadiusServerDTO regRadServDTO;

    /**
     * Return object containing the result of the registration.
     */
    private RegisterRadiusServerResultDTO regResultRadServDTO;

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.TargetableCommand#execute()
     */
    public void execute() throws InsufficientPrivilegeException,
            DuplicateDataException, InvalidArgumentException,
            DataNotFoundException, ConcurrentUpdateException, CommandException,
            SystemException {
        // Delegates unchanged to the superclass; the override only restates the checked exceptions
        // callers must handle.
        super.execute();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
     */
    public void execute(CommandTarget cmdTarget)
            throws InsufficientPrivilegeException, DuplicateDataException,
            InvalidArgumentException, DataNotFoundException,
            ConcurrentUpdateException, CommandException, SystemException {
        // Same pass-through as the no-argument overload, with the target handed on as received.
        super.execute(cmdTarget);
    }

    /**
     * Always fails, as this command is no longer supported.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {
        // UnsupportedOperationException is unchecked and is not a declared CommandException or
        // SystemException, so callers catching only those types will not intercept it.
        throw new UnsupportedOperationException("Unsupported operation");
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.Command#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        // Reports a result even though performExecute never sets one, so the result DTO holds only
        // what was set through the setter or copied in.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
        // Both request and result DTOs are cleared, so registration data must be set again before
        // the command is reused.
        this.regRadServDTO = null;
        this.regResultRadServDTO = null;
    }

    protected void copyResult(TargetableCommand command) {
        // The cast throws ClassCastException for a command of any other type; only the result DTO
        // is copied, not the request DTO.
        RegisterRadiusServerCommand result = (RegisterRadiusServerCommand) command;
        this.regResultRadServDTO = result.getRegResultRadServDTO();
    }

    /**
     * @return the regRadServDTO
     */
    public RegisterRadiusServerDTO getRegRadServDTO() {
        return this.regRadServDTO;
    }

    /**
     * @param regRadServDTO
     *            the regRadServDTO to set
     */
    public void setRegRadServDTO(RegisterRadiusServerDTO regRadServDTO) {
        this.regRadServDTO = regRadServDTO;
    }

    protected byte getCmdCategory() {
        return 65;
    }

    public RegisterRadiusServerResultDTO getRegResultRadServDTO() {
        return this.regResultRadServDTO;
    }

    public void setRegResultRadServDTO(
            RegisterRadiusServerResultDTO regResultRadServDTO) {
        this.regResultRadServDTO = regResultRadServDTO;
    }

}
