/*
 * Deletes authentication policies by GUID string. performExecute fetches the
 * AuthenticationPolicyAdministration bean by name, then parses and deletes each entry of guids in
 * array order. The first failure ends the loop, so entries after it are not attempted, and that
 * failure is rewrapped as the command-layer exception of the same kind. The command is ready
 * whenever guids is non-null, even when the array is empty. It reports no return result.
 */
package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.AuthenticationPolicyAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * delete authentication policy command
 */
public final class DeleteAuthenticationPolicyCommand extends TargetableCommand {

    static final long serialVersionUID = 7157958810407481476L;

    /**
     * The array is held by reference, not copied, so later changes the caller makes to the same
     * array are seen at execution.
     */
    private String[] guids = null;

    public DeleteAuthenticationPolicyCommand() {
        super();
    }

    public DeleteAuthenticationPolicyCommand(String[] authnPolicies) {
        super();
        this.guids = authnPolicies;
    }

    // Override to add declared exceptions.
    @Override
    public void execute() throws InvalidArgumentException, DataNotFoundException, 
            InsufficientPrivilegeException, ObjectInUseException, ConcurrentUpdateException, CommandException, SystemException {
        super.execute();
    }

    // Override to add declared exceptions.
    @Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException, ObjectInUseException, ConcurrentUpdateException,
            CommandException, SystemException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws InvalidArgumentException,
            DataNotFoundException, InsufficientPrivilegeException, ConcurrentUpdateException, ObjectInUseException, CommandException, SystemException {

        AuthenticationPolicyAdministration authPolicyAdmin = (AuthenticationPolicyAdministration) ComponentUtils.getBean("AuthenticationPolicyAdministration");

        try {
            // Example: for {a, b, c} where b does not exist, delete is called for a, the call for
            // b throws DataNotFoundException, and c is never reached. An empty array deletes
            // nothing.
            for (String guid : this.guids) {
                authPolicyAdmin.delete(com.rsa.common.GUID.parse(guid));
            }
        }
        catch (GUID.UnknownGUIDTypeException e) {
            // A parse failure gets a fixed message and code instead of the exception's own
            // message.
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
            // Unlike the parse failure above, a lower-layer InvalidArgumentException is wrapped
            // with its cause.
            throw new InvalidArgumentException( e );
        }
        catch ( com.rsa.common.ConcurrentUpdateException e ) {
            // A concurrent change to a policy surfaces as ConcurrentUpdateException, with the
            // original exception as its cause.
            throw new ConcurrentUpdateException( e );
        }
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Only null is rejected, so an empty array or one with null elements passes this check.
        if (this.guids == null) {
            return false;
        }
        return true;
    }

    @Override
    protected boolean hasReturnResult() {
        // The command produces no result, and it has no copyResult override.
        return false;
    }

    public void reset() {
        this.guids = null;
    }

    public void setGuids(String[] authnPolicies) {
        this.guids = authnPolicies;
    }

    /**
     * Returns the held array itself, not a copy.
     */
    public String[] getGuids() {
        return guids;
    }

}
