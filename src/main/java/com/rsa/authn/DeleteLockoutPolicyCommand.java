/*
 * Deletes lockout policies named by GUID strings. performExecute takes the
 * LockoutPolicyAdministration bean by name, then parses each string and deletes the matching
 * policy, in array order. The first exception stops the loop, and it is rewrapped as the
 * command-layer exception of the same kind. The command is ready once guids is non-null and has no
 * return result.
 */
package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.LockoutPolicyAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * delete lockout policy command
 */
public final class DeleteLockoutPolicyCommand extends TargetableCommand {

    static final long serialVersionUID = -5308361161092427912L;

    /**
     * Stored by reference from the constructor or setGuids.
     */
    private String[] guids = null;

    public DeleteLockoutPolicyCommand() {
        super();
    }

    public DeleteLockoutPolicyCommand(String[] lockoutPolicies) {
        super();
        guids = lockoutPolicies;
    }

    // Override to add declared exceptions.
    @Override
    public void execute() throws InvalidArgumentException, DataNotFoundException, 
            InsufficientPrivilegeException, ObjectInUseException, CommandException, SystemException {
        super.execute();
    }

    // Override to add declared exceptions.
    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, DataNotFoundException, 
            InsufficientPrivilegeException, ObjectInUseException, CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException, ObjectInUseException,
            CommandException, SystemException {

        LockoutPolicyAdministration lockoutPolicyAdmin = (LockoutPolicyAdministration) ComponentUtils.getBean("LockoutPolicyAdministration");

        try {
            // Example: for {p, q}, if q fails to parse, delete has already been called for p
            // before InvalidArgumentException is thrown.
            for (String guid : guids) {
                lockoutPolicyAdmin.delete(com.rsa.common.GUID.parse(guid));
            }
        }
        catch (GUID.UnknownGUIDTypeException e) {
            // Uses a fixed message and code, not the parse exception's details.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        }
        catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.ObjectInUseException e) {
            // An in-use policy stops the loop and surfaces as ObjectInUseException with the
            // original exception as cause.
            throw new ObjectInUseException(e);
        }
        catch ( com.rsa.common.InvalidArgumentException e ) {
            throw new InvalidArgumentException( e );
        }
    }

    public void reset() {
        this.guids = null;
    }

    /**
     * @see com.rsa.command.Command#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Only a null array makes the command not ready. An empty array is accepted and deletes
        // nothing.
        return guids != null;
    }

    @Override
    protected boolean hasReturnResult() {
        // The command produces no result, and it has no copyResult override.
        return false;
    }

    public void setGuids(String[] lockoutPolicies) {
        this.guids = lockoutPolicies;
    }

    public String[] getGuids() {
        // Returns the held array itself, not a copy.
        return guids;
    }
}
