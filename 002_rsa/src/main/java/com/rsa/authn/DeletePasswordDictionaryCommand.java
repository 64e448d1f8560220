/*
 * Removes the password dictionary the system currently holds. The command takes no input.
 * performExecute asks the PasswordDictionaryAdministration bean for the current dictionary,
 * deletes it by its GUID, and turns each failure from the administration layer into the command
 * exception of the same name. Nothing is returned, so reset has nothing to clear.
 */
package com.rsa.authn;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.authn.PasswordDictionaryAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * Delete the password dictionary uploaded to the system before.
 */
public final class DeletePasswordDictionaryCommand extends TargetableCommand {
	/**
	 * Generated serialization ID.
	 */
	static final long serialVersionUID = 4456492902491450291L;


    public void execute()
        throws InvalidArgumentException, DataNotFoundException,
        InsufficientPrivilegeException, ObjectInUseException,
        CommandException, SystemException
    {
        super.execute();
    }


    public void execute(CommandTarget target)
        throws InvalidArgumentException, DataNotFoundException,
        InsufficientPrivilegeException, ObjectInUseException,
        CommandException, SystemException
    {
        super.execute(target);
    }


    protected void performExecute()
        throws InsufficientPrivilegeException, ObjectInUseException,
        CommandException, SystemException
    {
    	final PasswordDictionaryAdministration pda = (PasswordDictionaryAdministration) ComponentUtils.getBean("PasswordDictionaryAdministration"); 
        try {
        	// The GUID comes from lookup, not from a value the caller sets. The command therefore
        	// deletes whichever dictionary lookup reports at run time.
        	pda.delete(pda.lookup().getGuid());
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
        	// Each catch wraps the common-layer exception in its command-layer namesake and keeps
        	// the original as the cause.
        	throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.ObjectInUseException e) {
        	throw new ObjectInUseException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
        	throw new DataNotFoundException(e);
        }
    }


    public void reset()
    {
        // No properties to reset.
    }


    protected boolean isReadyToCallExecute()
    {
        // No property has to be set first, so the command is always ready to run.
        return true;
    }


    protected boolean hasReturnResult()
    {
        return false;
    }

}
