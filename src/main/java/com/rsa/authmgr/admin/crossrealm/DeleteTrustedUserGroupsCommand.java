package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command for deleting trusted user group definitions.
 */
public final class DeleteTrustedUserGroupsCommand extends TargetableCommand
{
    /** Serial version UID. */
	private static final long serialVersionUID = -2141303950792761777L;
	protected String[] guids;       // The guids of the TrustedUserGroup.

    /**
     * Creates a command for deleting the specified Trusted user groups.
     */
    public DeleteTrustedUserGroupsCommand(
    )
    {
    }

    /**
     * Creates a command for deleting the specified Trusted user groups.
     *
     * @param someGuids An array of trusted user Group guids.
     */
    public DeleteTrustedUserGroupsCommand(
        final String[] someGuids) 
    {
        setGuids(someGuids);
    }

    /**
     * Executes the command.  This method is invoked by the <code>Command</code>
     * interface <code>execute()</code> method and, depending on the type of
     * command, may be invoked using the command target object.  After this
     * method executes successfully, the result of the method can be obtained by
     * calling <code>getResult()</code>.
     *
     * @throws  InvalidArgumentException
     *          If the command object has invalid settings.
     * @throws  InsufficientPrivilegeException
     *          If the client lacks sufficient privileges to execute the command.
     * @throws  DataNotFoundException
     *          If the trusted user group definition is not found.
     * @throws  ObjectInUseException
     *          If the trusted user group definition is in use.
     */
    protected void performExecute()
        throws InvalidArgumentException, InsufficientPrivilegeException,
               DataNotFoundException, ObjectInUseException
    {
        Executive.execute(this);
    }

    /**
     * Indicates if this command has a result.
     *
     * @return  True if this command has a result.
     */
    protected boolean hasReturnResult()
    {
        return false;
    }

    
    /**
     * Indicates if the command is complete and ready to call the execute method.
     *
     * @return  True if ready to call execute method or false if some field is
     *          not set.
     */
    protected boolean isReadyToCallExecute()
    {
        return guids != null;
    }

    /**
     * Resets the command by removing all settings from the command.
     */
    public void reset()
    {
        guids = null;
    }

    /**
     * Returns the trusted user group guids for this command.
     *
     * @return  An array of guids, or null if no guids have been set for this
     *          command.
     */
    public String[] getGuids()
    {
        return guids;
    }

    /**
     * Sets the trusted user group guids for this command.
     *
     * @param someGuids An array of guids, or null if no guids should be removed
     *                 as part of this command.
     */
    public void setGuids(String[] someGuids)
    {
        guids = someGuids;
    }

    /**
     * Encapsulates all of the business logic for this command.
     */
    private static final class Executive
    {
        /**
         * Executes the command.
         *
         * @param   cmd The incoming command object request.
         * @throws InvalidArgumentException
         *          If no guids are given or a guid is not valid.
         * @throws  InsufficientPrivilegeException
         *          If the caller lacks sufficient privileges.
         * @throws  DataNotFoundException
         *          If the trusted user group definition is not found.
         * @throws  ObjectInUseException
         *          If the trusted user group definition is in use.
         */
        public static void execute(
            final DeleteTrustedUserGroupsCommand cmd)
            throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ObjectInUseException
        {
        	// Unlike isReadyToCallExecute, which accepts an empty array, this rejects both null
        	// and an empty guid array.
        	if (null == cmd.guids || cmd.guids.length == 0) {
        		throw new InvalidArgumentException(
        				"No trusted user group GUIDs found to delete.", 
        				"TRUSTED_USER_GROUP_GUIDS_NOT_FOUND", new Object[0]);
        	}
        	
            TrustedUserGroupAdministration trustedUserGroupAdmin =
            	(TrustedUserGroupAdministration) ComponentUtils.getBean("TrustedUserGroupAdministration");
            GUID delKey = null;

            // Delete this guy.
            try {
            	// Groups are deleted one by one with no rollback, so a failure part way through
            	// leaves the earlier groups already deleted.
            	for (int index = 0; index < cmd.guids.length; index++) {
            		delKey = GUID.parse(cmd.guids[index]);
            		// A null result from parse is reported as a bad GUID rather than being passed
            		// to delete.
            		if (null == delKey) {
            			throw new InvalidArgumentException(
            					"Trusted user Group GUID not valid.", 
            					"TRUSTED_USER_GROUP_BAD_GUID", new Object[0]);
            		}
            		trustedUserGroupAdmin.delete(delKey);
            	}
            } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
                throw new InsufficientPrivilegeException(ipe);
            } catch (com.rsa.common.DataNotFoundException exc) {
                throw new DataNotFoundException(exc);
            } catch (GUID.UnknownGUIDTypeException ugex) {
                // An unparsable guid string becomes an invalid argument under the bad GUID key,
                // with no message arguments.
                throw new InvalidArgumentException(ugex.getMessage(), "TRUSTED_USER_GROUP_BAD_GUID", (Object[])null);
            } catch (com.rsa.common.ObjectInUseException iex) {
                throw new ObjectInUseException(iex);
            } catch (com.rsa.common.InvalidArgumentException invalidArg) {
                // The message and message key from the lower layer are kept; its arguments are
                // dropped.
                throw new InvalidArgumentException(invalidArg.getMessage(), 
                       invalidArg.getMessageKey(), (Object[]) null);
            }
        }
    }
}
