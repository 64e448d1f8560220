/*
 * Deletes one or more risk-based authentication policies named by GUID strings. The strings come
 * from the varargs constructor or setGuids. performExecute walks them in order, parsing each one
 * and deleting it through the policy administration bean one at a time. Parse failures become
 * InvalidArgumentException with code INVALID_GUID, and library exceptions from the delete are
 * rewrapped as the command-layer exceptions of the same names. There is no output, and reset drops
 * the input.
 */
package com.rsa.rba;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.license.RequireLicense;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.rba.RBAPolicyAdministration;

@RequireLicense(featureId = "IUAuthenticator", description = "Risk Based Authentication")
public final class DeleteRBAPolicyCommand extends TargetableCommand {

    static final long serialVersionUID = -5308361161092427912L;

    // In
    private String[] guids = null;

    public DeleteRBAPolicyCommand() {
    	super();
    }
    
    /**
     * With varargs a single GUID can be passed directly, while a call with no arguments binds to
     * the no-argument constructor instead.
     */
    public DeleteRBAPolicyCommand(String ... rbaPolicies) {
    	super();
    	this.guids = rbaPolicies;
    }

    public void execute()
    	throws InvalidArgumentException,
           DataNotFoundException,
           InsufficientPrivilegeException,
           ObjectInUseException,
           CommandException,
           SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget)
    	throws InvalidArgumentException,
           DataNotFoundException,
           InsufficientPrivilegeException,
           ObjectInUseException,
           CommandException,
           SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() 
    	throws InvalidArgumentException,
           DataNotFoundException,
           InsufficientPrivilegeException,
           ObjectInUseException,
           CommandException,
           SystemException {
    	RBAPolicyAdministration rbaPolicyAdmin = (RBAPolicyAdministration) ComponentUtils.getBean("RBAPolicyAdministration");
        try {
        	// Each GUID is parsed and deleted before the next is read. For three GUIDs where the
        	// third is malformed or still in use, the first two are already deleted when the
        	// exception is thrown, and this method does not restore them.
        	for(int i=0; i < guids.length; i++)
        		rbaPolicyAdmin.delete(GUID.parse2(guids[i]));
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.ObjectInUseException e) {
        	throw new ObjectInUseException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
        	throw new InvalidArgumentException(e);
		}
    }

    public void reset() {
     	guids = null;
    }

	/**
	 * Null and empty arrays both report not ready; performExecute itself would throw
	 * NullPointerException on a null array.
	 */
	protected boolean isReadyToCallExecute() {
    	if (guids != null && guids.length > 0) {
            return true;
        } else {
            return false;
        }
    }

	protected boolean hasReturnResult() {
    	return false;
    }

    public void setGuids(String[] rbaPolicies) {
    	guids = rbaPolicies;
	}

	public String[] getGuids() {
		return guids;
	}
}
