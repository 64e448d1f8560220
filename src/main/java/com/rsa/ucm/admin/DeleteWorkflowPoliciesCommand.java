/*
 * Deletes workflow policies given as GUID strings and returns no result. performExecute passes the
 * command to the nested Executive, which fetches the WorkflowPolicyAdministration bean. Executive
 * converts each string to a typed GUID with UCMGuidUtil and GUID.parse2 and deletes the entries in
 * array order, stopping at the first failure. Lower-layer exceptions are rewrapped as
 * command-layer exceptions, and an empty or unparsable input becomes an InvalidArgumentException.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ucm.internal.admin.WorkflowPolicyAdministration;
import com.rsa.ucm.internal.common.UCMGuidUtil;

/**
 * Command to delete a Workflow policy.
 */
public final class DeleteWorkflowPoliciesCommand extends TargetableCommand {
    
    private static final long serialVersionUID = 7554983640301184017L;

    /**
     * Protected so that the nested Executive can read the array directly.
     */
    protected String[] guids;
    
    public DeleteWorkflowPoliciesCommand() {
    }
    
    public DeleteWorkflowPoliciesCommand(String[] someGuids) {
        this.setGuids(someGuids);
    }
    
    @Override
    protected boolean hasReturnResult() {
        // No output fields exist, so there is no copyResult to carry results back.
        return false;
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        // Null is the only input refused here; an empty array is let through and rejected in
        // Executive.
        if (guids != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Resets this command context.
     */
    public void reset() {
        this.guids = null;
    }
    
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }
    
    public void setGuids(String[] policyGuids) {
        // The array reference is stored as given; changes the caller makes to it afterwards are
        // visible to the command.
        this.guids = policyGuids;
    }
    
    public String[] getGuids() {
        return guids;
    }
    
    private static final class Executive {
        public static void execute(DeleteWorkflowPoliciesCommand cmd) throws InsufficientPrivilegeException,
                DataNotFoundException, InvalidArgumentException, ObjectInUseException {
            final WorkflowPolicyAdministration workflowPolicyAdmin = (WorkflowPolicyAdministration)ComponentUtils.getBean("WorkflowPolicyAdministration");
            
            // With an empty array, for example new String[0], no delete runs and the else branch
            // reports GUIDS_NOT_FOUND.
            if (cmd.guids != null && cmd.guids.length != 0) {
                try {
                    for (int index = 0; index < cmd.guids.length; index++) {
                        // guidToTypedGuid puts the raw string into typed form before parse2 reads
                        // it; a null from parse2 means no valid GUID.
                        GUID delKey = GUID.parse2(UCMGuidUtil.guidToTypedGuid(cmd.guids[index]));
                        if (delKey != null) {
                            workflowPolicyAdmin.delete(delKey);
                        } else {
                            // Entries earlier in the array have already been deleted by the time
                            // this throw ends the loop.
                            throw new InvalidArgumentException("Valid GUID not found", "UCM_WORKFLOW_POLICY_NULL_GUID");
                        }
                    }
                } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                    // Each lower-layer exception is wrapped in the command-layer class of the same
                    // name, which keeps the throws clause limited to command types.
                    throw new InsufficientPrivilegeException(privException);
                } catch (com.rsa.common.DataNotFoundException dataNFException) {
                    throw new DataNotFoundException(dataNFException);
                } catch (com.rsa.common.ObjectInUseException iex) {
                    throw new ObjectInUseException(iex);
                } catch (com.rsa.common.InvalidArgumentException argException) {
                    throw new InvalidArgumentException(argException);
                } catch (GUID.UnknownGUIDTypeException unknownGUID) {
                    // Unknown GUID types are reported as invalid arguments with a null argument
                    // value.
                    throw new InvalidArgumentException(unknownGUID.getMessage(), "UCM_WORKFLOW_POLICYMGT_BAD_GUID", null);
                }
            } else {
                throw new InvalidArgumentException("No workflow policy GUIDs found to delete.",
                        "UCM_WORKFLOW_POLICYMGT_GUIDS_NOT_FOUND");
            }
        }
    }
}
