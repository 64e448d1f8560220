package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusClientAgentGUIDsDTO;
import com.rsa.authmgr.admin.radius.data.RadiusClientDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusClientAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command provides the ability to modify an radius client. Accepetd
 * parameters are specified in a RadiusClientDTO object and returns a flag
 * indicating success or failure.
 *
 */
public class UpdateRadiusClientCommand extends TargetableCommand {

	private static final long serialVersionUID = 9076301401094569261L;
	/**
	 * Input for the update, and the only field isReadyToCallExecute requires.
	 */
	private RadiusClientDTO dto;
	/**
	 * Starts false and is set true only by the executive, so a failed or unrun update reads as
	 * false.
	 */
	private boolean status = false;
	/**
	 * Holds the value returned by updateRadiusClient and is copied back in copyResult.
	 */
	private RadiusClientAgentGUIDsDTO guidDto;

	/**
	 * Execute the UpdateRadiusClientCommand with default target.
	 *
	 * @exception InvalidArgumentException
	 * @exception InsufficientPrivilegeException
	 * @exception ConcurrentUpdateException
	 * @exception DuplicateDataException
	 * @exception DataNotFoundException
	 * @exception CommandException
	 * @exception SystemException
	 */
	@Override
	public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException, ConcurrentUpdateException,
			DuplicateDataException, DataNotFoundException, CommandException,
			SystemException {
		// Overridden only to list the checked exceptions callers must handle; the behaviour is the
		// superclass's.
		super.execute();
	}

	/**
	 * Execute the UpdateRadiusClientCommand against a particular target.
	 *
	 * @param cmdTarget
	 *
	 * @exception InvalidArgumentException
	 * @exception InsufficientPrivilegeException
	 * @exception ConcurrentUpdateException
	 * @exception DuplicateDataException
	 * @exception DataNotFoundException
	 * @exception CommandException
	 * @exception SystemException
	 */
	@Override
	public void execute(CommandTarget cmdTarget)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			ConcurrentUpdateException, DuplicateDataException,
			DataNotFoundException, CommandException, SystemException {
		// Same as execute(), but run against the given target.
		super.execute(cmdTarget);
	}
	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException {

		Executive.execute(this);
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// After remote execution the result arrives as a separate command instance, so status and
		// guidDto are copied from it onto this one.
		UpdateRadiusClientCommand result = (UpdateRadiusClientCommand) tc;
		// The cast assumes an instance of this class is passed in; any other type fails with
		// ClassCastException.
		this.status = result.getStatus();
		this.guidDto=result.getGuidDto();
	}


	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		// Returns true because this command has results, status and guidDto, that copyResult
		// carries back.
		return true;
	}

	/**
	 * This method returns a boolean status of the update operation. True in
	 * success and false in failure.
	 * @return boolean
	 */
	public boolean getStatus() {
		return status;
	}

	public RadiusClientAgentGUIDsDTO getGuidDto() {
		return guidDto;
	}

	public void setGuidDto(RadiusClientAgentGUIDsDTO guidDto) {
		this.guidDto = guidDto;
	}

	/**
	 * @param status
	 *            the status to set
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.rsa.command.Command#reset()
	 */
	@Override
	public void reset() {
		// guidDto is not cleared here, so a value from an earlier run stays readable after reset.
		dto = null;
		status = false;
	}


	/**
	 * @return the dto
	 */
	public RadiusClientDTO getDto() {
		return dto;
	}



	/**
	 * @param dto
	 *            the dto to set
	 */
	public void setDto(RadiusClientDTO dto) {
		this.dto = dto;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Only the dto is required; its contents are checked by the administration bean.
		if (null == dto) {
			return false;
		}
		return true;
	}

	/**
	 * Static so the update logic keeps no state between runs; all input and output live on the
	 * command.
	 */
	private static final class Executive {

		protected Executive() {
			// prevent access to default constructor generated
		}

		/**
		 *
		 * @param cmd
		 * @throws InvalidArgumentException
		 * @throws InsufficientPrivilegeException
		 * @throws ConcurrentUpdateException
		 * @throws DuplicateDataException
		 * @throws DataNotFoundException
		 */
		public static void execute(UpdateRadiusClientCommand cmd)
				throws InvalidArgumentException,
				InsufficientPrivilegeException, ConcurrentUpdateException,
				DuplicateDataException, DataNotFoundException {

			// The bean is looked up by name on every run and cast, so the name must match the
			// registered component.
			RadiusClientAdministration admin = (RadiusClientAdministration) ComponentUtils
					.getBean("RadiusClientAdministration");

			try {
				// The returned guids are stored even when they are incomplete, so a caller may
				// read a guidDto while status is still false.
				cmd.guidDto = admin.updateRadiusClient(cmd.dto);
				// Status becomes true only when a guid object comes back with a client guid in it;
				// a null result or a missing client guid leaves status false without throwing.
				if(null!=cmd.guidDto && null!=cmd.guidDto.getRadiusClientGuid())
				{
				cmd.status = true;
				}
			} catch (com.rsa.common.InsufficientPrivilegeException privException) {
				// Each library exception from the bean is rethrown as the command exception of the
				// same name, built from the original.
				throw new InsufficientPrivilegeException(privException);
			}  catch (com.rsa.common.ConcurrentUpdateException conExp) {
				throw new ConcurrentUpdateException(conExp);
			} catch (com.rsa.common.DuplicateDataException dupExp) {
				throw new DuplicateDataException(dupExp);
			} catch (com.rsa.common.InvalidArgumentException invExp) {
				throw new InvalidArgumentException(invExp);
			} catch (com.rsa.common.DataNotFoundException dnfExp) {
				throw new DataNotFoundException(dnfExp);
			}
		}
	}
}
