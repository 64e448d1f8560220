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
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command that deletes one or more groups from a single identity source. Holds only string
 * arguments; parsing to GUIDs happens in performExecute.
 */
public final class DeleteGroupCommand extends TargetableCommand  {
	private static final long serialVersionUID = 7347235510582120542L;
	
	private String[] guids = null;	
	private String identitySourceGuid = null;
		
	/**
	 * Command constructor
	 */
	public DeleteGroupCommand() {
		super();
	}
	
	/**
	 * Override execute to provide finer granularity of exception handling.
	 * Perform exec on base class.
	 */
	public void execute() throws InsufficientPrivilegeException,
								 DataNotFoundException,
								 ObjectInUseException,
								 InvalidArgumentException,		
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
														ObjectInUseException,
													    InvalidArgumentException, 	
														CommandException, 
														SystemException {
		super.execute(cmdTarget);
	}

	/**
	 * delete the given groups by converting arguments and calling 
	 * the GroupAdministration business object.
	 * 
	 * @throws InsufficientPrivilegeException if the caller does not have authorization for the action
	 * @throws DataNotFoundException group lookup fails.
	 * @throws ObjectInUseException if the group has dependant relationship to other entities.
	 * @throws InvalidArgumentException a specified argument is invalid.
	 */
	protected void performExecute() throws InsufficientPrivilegeException, 
											DataNotFoundException, 
											ObjectInUseException,
											InvalidArgumentException {
		
		try {
			GroupAdministration groupAdmin = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");			
			// The batch size limit is taken from the principal administration.
			PrincipalAdministration principalAdmin =
				(PrincipalAdministration)ComponentUtils.getBean("PrincipalAdministration");
			// The group limit comes from the principal administration's batch size; there is no
			// separate group limit here.
			int maxBatch = principalAdmin.getMaxBatchSize();
			// The whole request is rejected before any delete runs, so an oversized batch deletes
			// nothing.
			if (this.guids.length > maxBatch)
				throw new InvalidArgumentException("Number of groups is larger than maximum batch size:" + maxBatch,
					"COREMGT_MAX_BATCH_SIZE_EXCEEDED",
					Integer.toString(maxBatch));
			
			
			// A null result here is reported as missing data, while an unparseable string surfaces
			// as UnknownGUIDTypeException and becomes INVALID_GUID below.
			GUID identKey = GUID.parse(this.identitySourceGuid);
			if (identKey == null)
				throw new InvalidArgumentException("IdentitySrc GUID required.",
						"INSUFFICIENT_DATA");

			// Groups are deleted one at a time in array order. A bad GUID or failed delete stops
			// the loop, and groups already deleted before it stay deleted.
			for (int i = 0; i < this.guids.length; i++)
			{
				GUID delKey = GUID.parse(this.guids[i]);
				if (delKey == null)
					throw new InvalidArgumentException("Group GUID required.",
							"INSUFFICIENT_DATA");
				
				groupAdmin.delete(identKey, delKey);
			}

		} catch(com.rsa.common.InsufficientPrivilegeException ipe) {
			throw new InsufficientPrivilegeException(ipe);
		}	catch (com.rsa.common.DataNotFoundException exc) {
			throw new DataNotFoundException(exc);
		} catch (com.rsa.common.ObjectInUseException iex) {
			throw new ObjectInUseException(iex);
		} catch (GUID.UnknownGUIDTypeException ugex) {
			throw new InvalidArgumentException(ugex.getMessage(), "INVALID_GUID");
		} catch (com.rsa.common.InvalidArgumentException e) {
			throw new InvalidArgumentException(e);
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
		// An empty array counts as not ready, so performExecute always has at least one group to
		// delete.
		if (this.guids == null || this.guids.length == 0 || this.identitySourceGuid == null)
			return false;
		else 
			return true;
	}
	
	/**
	 * reset state so the command can be reused. abstact method of the command base.
	 */
	public void reset() {
		this.guids = null;
		this.identitySourceGuid = null;		
	}
	

	@GUIDValidator
	public String getIdentitySourceGuid() {
		return identitySourceGuid;
	}
	
	public void setIdentitySourceGuid(String identitySource) {
		this.identitySourceGuid = identitySource;
	}	
	
	/**
	 * The validators apply to the getters, so every group entry and the identity source string are
	 * checked as GUIDs by the command framework.
	 */
	@GUIDValidator
	@NullValidator
	public String[] getGuids() {
		return guids;
	}

	public void setGuids(String[] groups) {
		this.guids = groups;
	}
}
