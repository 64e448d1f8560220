/*
 * Deletes RBA notification policies given as GUID strings and returns no result. performExecute
 * hands the command to the nested Executive, which fetches the RBANotificationPolicyAdministration
 * bean. It then turns each string into a typed GUID through UCMGuidUtil and GUID.parse2 and
 * deletes the entries one by one in array order. The loop stops at the first failure, so later
 * entries are not processed. Lower-layer exceptions are rewrapped as their command-layer
 * equivalents.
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
import com.rsa.ucm.internal.admin.RBANotificationPolicyAdministration;
import com.rsa.ucm.internal.common.UCMGuidUtil;

public class DeleteRBANotificationPolicyCommand extends TargetableCommand {
    
    private static final long serialVersionUID = -696099955733284787L;

    /**
     * Protected so that Executive, a nested class, reads the array directly instead of through
     * getGuids.
     */
    protected String[] guids;
    
    public DeleteRBANotificationPolicyCommand() {
    }
    
    public DeleteRBANotificationPolicyCommand(String[] someGuids) {
        this.setGuids(someGuids);
    }
    
    @Override
    protected boolean hasReturnResult() {
        // The command carries no output fields, which is why no copyResult is defined.
        return false;
    }
    
    @Override
    protected boolean isReadyToCallExecute() {
        // Only a null array is refused here; an empty array passes and is refused later in
        // Executive.
        if (this.guids != null) {
            return true;
        }
        return false;
    }
    
    @Override
    public void reset() {
        this.guids = null;
    }

    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.execute(this);
    }

    public String[] getGuids() {
        return guids;
    }

    public void setGuids(String[] guids) {
        this.guids = guids;
    }
    
    
    private static final class Executive {
        public static void execute(DeleteRBANotificationPolicyCommand cmd) throws InsufficientPrivilegeException,
                DataNotFoundException, InvalidArgumentException, ObjectInUseException {
            final RBANotificationPolicyAdministration policyAdmin = (RBANotificationPolicyAdministration)ComponentUtils.getBean("RBANotificationPolicyAdministration");

            
            // For example, new String[0] passes isReadyToCallExecute but reaches the else branch
            // and fails with the GUIDS_NOT_FOUND key.
            if (cmd.guids != null && cmd.guids.length != 0) {
                try {
                    for (int index = 0; index < cmd.guids.length; index++) {
                        // Each raw string is first put into typed form and then parsed; a null
                        // result from parse2 is treated as bad input.
                        GUID delKey = GUID.parse2(UCMGuidUtil.guidToTypedGuid(cmd.guids[index]));
                        if (delKey != null) {
                            policyAdmin.delete(delKey);
                        } else {
                            // Deletions made for earlier array entries have already run before
                            // this throw stops the loop.
                            throw new InvalidArgumentException("Valid GUID not found", "UCM_WORKFLOW_POLICY_NULL_GUID");
                        }
                    }
                } catch (com.rsa.common.InsufficientPrivilegeException privException) {
                    throw new InsufficientPrivilegeException(privException);
                } catch (com.rsa.common.DataNotFoundException dataNFException) {
                    throw new DataNotFoundException(dataNFException);
                } catch (com.rsa.common.ObjectInUseException iex) {
                    throw new ObjectInUseException(iex);
                } catch (com.rsa.common.InvalidArgumentException argException) {
                    throw new InvalidArgumentException(argException);
                } catch (GUID.UnknownGUIDTypeException unknownGUID) {
                    // The message argument is passed as null, unlike the null-GUID case above.
                    throw new InvalidArgumentException(unknownGUID.getMessage(), "UCM_WORKFLOW_POLICYMGT_BAD_GUID", null);
                }

            } else {
                throw new InvalidArgumentException("No RBA policy GUIDs found to delete.",
                        "UCM_WORKFLOW_POLICYMGT_GUIDS_NOT_FOUND");
            }

        }
    }   
}
