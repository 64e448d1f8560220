package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * Command for deleting a list of principals.
 * 
 */

public final class DeletePrincipalsCommand extends TargetableCommand {

    private static final long serialVersionUID = 8025743177394106712L;

	private String[]	      principals = null;
	
	private String       identitySource = null;

	/**
	 * Command's constructor
	 */
	public DeletePrincipalsCommand() {
		super();
	}

	/**
	 * Override execute to provide finer granularity of exception handling.
	 * Perform exec on base class.
	 */
	public void execute() throws InsufficientPrivilegeException,
								 DataNotFoundException,
								 InvalidArgumentException,
								 ObjectInUseException,
								 CommandException,
								 SystemException {
		super.execute();
	}
	
	/**
	 * Override execute to provide finer granularity of exception handling.
	 * Perform exec on base class.
	 */
	public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException, 
														DataNotFoundException, 
														InvalidArgumentException, 
														ObjectInUseException, 
														CommandException, 
														SystemException {
		super.execute(cmdTarget);
	}
	
	
	/**
	 * delete the given principals by converting arguments and calling the PrincipalAdministration business object.
	 * 
	 * @throws InsufficientPrivilegeException if the caller does not have authorization for the action
	 * @throws DataNotFoundException principal or identity source does not exist
	 * @throws InvalidArgumentException invalid argument
	 */
	protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
			ObjectInUseException {
		
			PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
			// The batch limit check runs outside the try block, so an oversized request is
			// rejected before any GUID is parsed or principal deleted.
			if (this.principals.length > principalAdmin.getMaxBatchSize()) {
				throw new InvalidArgumentException("Too many principals to delete. Limit:" + principalAdmin.getMaxBatchSize(),
						"COREMGT_MAX_BATCH_SIZE_EXCEEDED", Integer.toString(principalAdmin.getMaxBatchSize()));
			} 

			try {
				// The identity source GUID is parsed once and reused for every principal in the
				// batch.
				GUID identitySrc = GUID.parse(identitySource);
				
				for (int i = 0; i < principals.length; ++i) {
					// Null entries are caught here with their index; principals earlier in the
					// array have already been deleted by then.
					if (principals[i] == null) {
						throw new InvalidArgumentException("Null principal GUID specified in index: " + i,
								"INSUFFICIENT_DATA");
					}
					principalAdmin.delete(identitySrc, GUID.parse(principals[i]));
				}

			} catch (com.rsa.common.InsufficientPrivilegeException ipe) {
				throw new InsufficientPrivilegeException(ipe);
			} catch (com.rsa.common.DataNotFoundException onfe) {
				throw new DataNotFoundException(onfe);
			} catch (GUID.UnknownGUIDTypeException ugex) {
				throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (com.rsa.common.ObjectInUseException e) {
				throw new ObjectInUseException(e);
			}
    }
	
	/**
	 * Command has no return result. abstract method of the command base.
	 */
	protected boolean hasReturnResult() {
		return false;
	}
	
	/**
	 * No exceptions/Bean State errors related to argument list. abstact method of the command base.
	 */
	protected boolean isReadyToCallExecute() {
		// An empty principals array passes this check and performExecute then deletes nothing.
		if (this.principals == null || this.identitySource == null) {
			return false;
		}
		return true;
	}
	
	/**
	 * reset state so the command can be reused. abstact method of the command base.
	 */
	public void reset() {
		this.principals = null;
		this.identitySource = null;
	}
	
	/**
	 * Change the identity source of the principals to be deleted.
	 */
	public void setIdentitySourceGuid(String identitySource) {
		this.identitySource = identitySource;
	}
	
	public String getIdentitySourceGuid() {
		return this.identitySource;
	}
	
	/**
	 * Change the current set of principals to be deleted.
	 */
	public void setGuids(String[] principals) {
		this.principals = principals;
	}
	
	public String[] getGuids() {
		return this.principals;
	}
}
