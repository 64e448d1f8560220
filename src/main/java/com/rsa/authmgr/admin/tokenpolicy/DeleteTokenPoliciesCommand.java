/*
 * Command that deletes token policies identified by an array of GUID strings and returns no
 * result. performExecute hands the command to the nested Executive, which rejects a missing or
 * empty array, then parses and deletes each GUID in order through the TokenPolicyAdministration
 * bean. Exceptions of the common layer are rewrapped as the command-layer exceptions this command
 * declares. reset clears the array, after which isReadyToCallExecute reports false until setGuids
 * is called again.
 */
package com.rsa.authmgr.admin.tokenpolicy;

import com.rsa.authmgr.internal.admin.policymgt.TokenPolicyAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * This class implements the command to delete Token policies.
 * 
 */
public final class DeleteTokenPoliciesCommand extends TargetableCommand {

	static final long serialVersionUID = -3767317573207476283L;

    /**
     * Null until set; null means the command is not ready to execute.
     */
    private String[] guids = null;

    /**
     * Default constructor.
     */
    public DeleteTokenPoliciesCommand() {
    }

    /**
     * Creates a delete token policy command for deleting multiple policies.
     */
    public DeleteTokenPoliciesCommand(String[] guids) {
        setGuids(guids);
    }

    protected void performExecute() throws InvalidArgumentException,
            InsufficientPrivilegeException, DataNotFoundException,
            ObjectInUseException {
        // All work happens in Executive so the command object itself only carries data.
        Executive.execute(this);
    }

    protected boolean hasReturnResult() {
        // No result is returned; success is signalled only by the absence of an exception.
        return false;
    }

    protected boolean isReadyToCallExecute() {
        // Only null is checked here; an empty array passes this test but is rejected in Executive
        // with TOKEN_POLICYMGT_GUIDS_NOT_FOUND.
        return (guids != null);
    }

    public void reset() {
        guids = null;
    }

    /**
     * Returns the policy GUIDs to delete.
     * 
     * @return the policy GUIDs to delete
     */
    public String[] getGuids() {
        return guids;
    }

    /**
     * Sets a list of policy GUIDs to delete.
     * 
     * @param guids
     *            a list of policy GUIDs to delete
     */
    public void setGuids(String[] guids) {
        this.guids = guids;
    }

    private static final class Executive {
        public static void execute(DeleteTokenPoliciesCommand cmd)
                throws InvalidArgumentException, InsufficientPrivilegeException,
                DataNotFoundException, ObjectInUseException {
            if (cmd.guids == null || cmd.guids.length == 0) {
                throw new InvalidArgumentException(
                        "No token policy GUIDs found to delete.",
                        "TOKEN_POLICYMGT_GUIDS_NOT_FOUND", new Object[0]);
            }

        	// The administration bean is looked up on every execution, not cached.
        	TokenPolicyAdministration tokenPolicyAdmin = (TokenPolicyAdministration)ComponentUtils.getBean("TokenPolicyAdministration");
            GUID delKey;

            try {
                // Deletes in array order and stops at the first failure: with three GUIDs and a
                // bad second one, the first has already been passed to delete and the third is
                // never attempted.
                for (int index = 0; index < cmd.guids.length; index++) {
                    delKey = GUID.parse(cmd.guids[index]);
                    // A null parse result is treated the same as an unparsable string, with the
                    // bad GUID key.
                    if (delKey == null) {
                        throw new InvalidArgumentException(
                                "Valid GUID not found",
                                "TOKEN_POLICYMGT_BAD_GUID", new Object[0]);
                    }
                    tokenPolicyAdmin.delete(delKey);
                }
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                // Each common-layer exception is wrapped in the command-layer exception of the
                // same name so callers see only the declared types.
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException exc) {
                throw new DataNotFoundException(exc);
            } catch (GUID.UnknownGUIDTypeException ugex) {
                // Keeps the parser's message but replaces the key with TOKEN_POLICYMGT_BAD_GUID.
                throw new InvalidArgumentException(ugex.getMessage(),
                        "TOKEN_POLICYMGT_BAD_GUID", (Object[]) null);
            } catch (com.rsa.common.ObjectInUseException iex) {
                throw new ObjectInUseException(iex);
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                // Copies both message and message key from the underlying exception, dropping its
                // arguments.
                throw new InvalidArgumentException(
                        invalidArg.getMessage(),
                        invalidArg.getMessageKey(), (Object[]) null);
            }
        }
    }
}
