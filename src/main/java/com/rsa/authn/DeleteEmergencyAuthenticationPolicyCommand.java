/*
 * Deletes emergency authentication policies, given as GUID strings. performExecute gets the
 * EmergencyAuthenticationPolicyAdministration bean by name, then parses and deletes each entry of
 * guids in order. The loop stops at the first exception, so later entries are left untouched.
 * Parse, not-found, privilege, in-use and argument failures are rethrown as command-layer
 * exceptions. The command is ready once guids is non-null and returns no result.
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
import com.rsa.ims.authn.EmergencyAuthenticationPolicyAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * delete emergency authentication policy command
 */
public final class DeleteEmergencyAuthenticationPolicyCommand extends TargetableCommand {

    static final long serialVersionUID = 5431497310351922370L;

    /**
     * Held by reference as passed in, so changes the caller makes to the array afterwards are
     * visible at execution.
     */
    private String[] guids = null;

    public DeleteEmergencyAuthenticationPolicyCommand() {
        super();
    }

    public DeleteEmergencyAuthenticationPolicyCommand(String[] emergencyAuthenticationPolicies) {
        super();
        this.guids = emergencyAuthenticationPolicies;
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
            DataNotFoundException, InsufficientPrivilegeException, ObjectInUseException, CommandException, SystemException {

        EmergencyAuthenticationPolicyAdministration emergencyAuthenticationPolicyAdmin = (EmergencyAuthenticationPolicyAdministration) ComponentUtils.getBean("EmergencyAuthenticationPolicyAdministration");

        try {
            // Example: with {x, y} where x is still in use, the call for x throws
            // ObjectInUseException and delete is never called for y.
            for (String guid : this.guids) {
                emergencyAuthenticationPolicyAdmin.delete(com.rsa.common.GUID.parse(guid));
            }
        }
        catch (GUID.UnknownGUIDTypeException e) {
            // The message and code are fixed strings rather than taken from the parse exception.
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        }
        catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
        catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        }
        catch (com.rsa.common.ObjectInUseException e) {
            throw new ObjectInUseException(e);
        }
        catch ( com.rsa.common.InvalidArgumentException e ) {
            // A lower-layer InvalidArgumentException keeps its cause, unlike the parse failure
            // above.
            throw new InvalidArgumentException( e );
        }
    }

    public void reset() {
        // Clearing guids makes isReadyToCallExecute return false until new GUIDs are set.
        this.guids = null;
    }

    /**
     * @see com.rsa.command.Command#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // An empty array passes, and performExecute then deletes nothing.
        return this.guids != null;
    }

    @Override
    protected boolean hasReturnResult() {
        // No result is produced, and no copyResult override exists in this class.
        return false;
    }

    public void setGuids(String[] emergencyAuthenticationPolicies) {
        this.guids = emergencyAuthenticationPolicies;
    }

    public String[] getGuids() {
        return this.guids;
    }
}
