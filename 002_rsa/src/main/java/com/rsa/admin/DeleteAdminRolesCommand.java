package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.AdminRoleAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Target command to delete the specified admin roles.
 * <P>
 * Caller must make sure that the admin role GUIDS are valid before attempting to delete.
 */
public final class DeleteAdminRolesCommand extends TargetableCommand {
	/**
	 * Setter for <code>guids</code>.
	 * <P>
	 * Caller must make sure that the admin role GUIDS are valid.
	 * 
	 * @param guids The guids to set.
	 */
	public void setGuids(final String[] guids) {
		this.guids = guids;
	}

	/**
	 * Buffer for guids array.
	 */
	private String[] guids = null;

	/**
     * UID required by Java Serialization spec dictating the 
     * versioning of instances of this class.
     * */
    private static final long serialVersionUID = -2436944406441166913L;
    

    /**
     * Default constructor.
     */
    public DeleteAdminRolesCommand() {
        super();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() throws InsufficientPrivilegeException,
                                 DataNotFoundException,
                                 InvalidArgumentException,
                                 ConcurrentUpdateException,
                                 CommandException,
                                 SystemException {
        super.execute();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(final CommandTarget target) throws InsufficientPrivilegeException,
                                                           DataNotFoundException,
                                                           InvalidArgumentException,
                                                           ConcurrentUpdateException,
                                                           CommandException, 
                                                           SystemException {
        super.execute(target);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws InsufficientPrivilegeException,
                                         DataNotFoundException,
                                         InvalidArgumentException,
                                         ConcurrentUpdateException {
        
        final AdminRoleAdministration adminRoleAdministration = (AdminRoleAdministration) ComponentUtils
                .getBean("AdminRoleAdministration");
        
        try {
        	// The null check is kept even though readiness already requires a non-empty array.
        	if (null != this.guids) {
        		for (int i = 0; i < this.guids.length; i++) {
        			// Roles are deleted one by one in array order; the first failure stops the
        			// loop and leaves earlier deletions in place.
        			adminRoleAdministration.delete(GUID.parse(this.guids[i]));
        		}
        	}
        } catch (final GUID.UnknownGUIDTypeException e) {
            // An unparseable GUID becomes INVALID_GUID with the parser's message; common-layer
            // failures are rethrown as command exceptions of the same kind.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.ConcurrentUpdateException e) {
            throw new ConcurrentUpdateException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        }
        
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    @Override
    protected boolean hasReturnResult() {
        return false;
    }
    
    /**
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    @Override
    protected boolean isReadyToCallExecute() {
    	// Ready only when at least one GUID has been set.
    	return null != this.guids && this.guids.length >= 1;
    }

    /**
     * Clears the guids.
     */
    public void reset() {
        this.guids = null;
    }

	/**
	 * Getter for <code>guids</code>.
	 * 
	 * @return Returns the guids.
	 */
    @GUIDValidator
	public String[] getGuids() {
		return this.guids;
	}
}
