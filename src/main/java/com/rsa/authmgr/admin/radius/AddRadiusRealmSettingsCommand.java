/*
 * Adds RADIUS realm settings through the command framework. A caller sets the dto, and
 * isReadyToCallExecute blocks execution until it is present. performExecute hands the command to a
 * nested Executive, which asks the RadiusPolicyAdministration bean to create the policy. On
 * success, the typed GUID and a true status are written back into the command. Because
 * hasReturnResult returns true, copyResult then moves those two fields from the executed command
 * into this one, and reset clears the input and results so the instance can be reused.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusRealmSettingsDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusPolicyAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command class to add RADIUS realm settings.
 */
public class AddRadiusRealmSettingsCommand extends TargetableCommand 
{

	private static final long serialVersionUID = -1968425287952394891L;

	private RadiusRealmSettingsDTO dto;

	/**
	 * Stays false unless creation returns a GUID with a non-null id; reset puts it back to false.
	 */
	private boolean status = false;

	/**
	 * Typed form of the created GUID, set only in the same step that sets status to true.
	 */
	private String guid = null;

	public AddRadiusRealmSettingsCommand()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.Command#execute()
	 */
	@Override
	public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException, DuplicateDataException,
			CommandException, SystemException 
	{
		super.execute();
	}


	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
	 */
	@Override
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
			InsufficientPrivilegeException, DuplicateDataException,
			CommandException, SystemException 
	{
		super.execute(cmdTarget);
	}


	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException 
	{
		Executive.execute(this);
	}


	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	protected void copyResult(TargetableCommand tc)
	{
		// tc must be an AddRadiusRealmSettingsCommand or the cast throws ClassCastException; only
		// status and guid are copied, and this instance keeps its own dto.
		AddRadiusRealmSettingsCommand result = (AddRadiusRealmSettingsCommand) tc;
		this.status = result.getStatus();
		this.guid = result.getGuid();
	}


	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	protected boolean hasReturnResult()
	{
		return true;
	}

	/**
	 * Returns the status.
	 * @return status
	 */
	public boolean getStatus()
	{
		return status;
	}

	/**
	 * @param status_p
	 */
	public void setStatus(boolean status_p) 
	{
		this.status = status_p;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#reset()
	 */
	public void reset() 
	{
		this.dto = null;
		this.status = false;
		this.guid = null;
	}

	/**
	 * Sets the dto.
	 * @param dto_p The dto to set.
	 */
	public void setDto(RadiusRealmSettingsDTO dto_p) {
		this.dto = dto_p;
	}

	/**
	 * Returns the dto.
	 * @return dto
	 */
	public RadiusRealmSettingsDTO getDto() {
		return dto;
	}

	/**
	 * Sets the guid.
	 * @param guid_p The guid to set.
	 */
	public void setGuid(String guid_p) {
		this.guid = guid_p;
	}

	/**
	 * Returns the guid.
	 * @return guid
	 */
	public String getGuid() {
		return guid;
	}


	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() 
	{
		// Only the dto is an input; guid and status are outputs and are not checked here.
		if(dto == null) {
			return false;
		}

		return true;
	}


	private static final class Executive
	{
		protected Executive() { }

		public static void execute(AddRadiusRealmSettingsCommand cmd)
		throws InvalidArgumentException, InsufficientPrivilegeException,
		DuplicateDataException
		{
			// The administration service is looked up by bean name on every execution.
			RadiusPolicyAdministration admin = (RadiusPolicyAdministration) ComponentUtils.getBean("RadiusPolicyAdministration");
			try 
			{
				GUID guid = admin.createRadiusPolicy(cmd.dto);

				// A null GUID, or one without an id, raises no exception: status stays false and
				// guid keeps its previous value, so callers must check getStatus.
				if(guid != null && guid.getId() != null) 
				{
					cmd.guid = guid.getTypedGuid();
					cmd.status = true;
				}

			} 
			catch (com.rsa.common.InsufficientPrivilegeException privException) 
			{
				// Each common-layer exception is rewrapped as the command-layer exception of the
				// same name; anything else thrown by createRadiusPolicy is not caught here.
				throw new InsufficientPrivilegeException(privException);			
			} 
			catch (com.rsa.common.DuplicateDataException dupExp) 
			{
				throw new DuplicateDataException(dupExp);
			} 
			catch (com.rsa.common.InvalidArgumentException invExp) 
			{
				throw new InvalidArgumentException(invExp);
			}
		}
	}

}
