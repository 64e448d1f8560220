/*
 * Sets the SMS PIN of one principal, identified by its GUID string. The principal id and PIN come
 * from the constructor or the setters, and both must be non-empty before execution. The inner
 * Executive passes them to the SMS authenticator administration component. The command produces no
 * result, so nothing is copied back to the caller.
 */
package com.rsa.authmgr.admin.ondemandmgt;

import com.rsa.authmgr.internal.admin.smsmgt.SMSAuthenticatorAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public class SetOnDemandPinCommand extends TargetableCommand
{
	private static final long serialVersionUID = -4857562331514291547L;

	private String principalId;

	private String pin;

	public SetOnDemandPinCommand(final String principalId, final String pin)
	{
		this.principalId = principalId;
		this.pin = pin;
	}

	public SetOnDemandPinCommand()
	{
	}

	@Override
	protected void performExecute() throws CommandException, SystemException
	{
		Executive.execute(this);
	}

	@Override
	public void reset()
	{
		this.principalId = null;
		this.pin = null;
	}

	@Override
	protected boolean isReadyToCallExecute()
	{
		if ( StringUtils.isEmpty(principalId)
			|| StringUtils.isEmpty(pin))
		{
			return false;
		}
		return true;
	}

	@Override
	protected boolean hasReturnResult()
	{
		// No result is produced, and this class provides no copyResult override.
		return false;
	}

	public String getPin()
	{
		return pin;
	}

	public void setPin(final String pin)
	{
		this.pin = pin;
	}

	public String getPrincipalId()
	{
		return principalId;
	}

	public void setPrincipalId(final String principalId)
	{
		this.principalId = principalId;
	}

	private static final class Executive
	{
		public static void execute(final SetOnDemandPinCommand cmd) throws CommandException, SystemException
		{
			// The component lookup sits outside the try, so anything it throws is not translated
			// by the catch blocks below.
			SMSAuthenticatorAdministration smsAuthenticatorAdmin = (SMSAuthenticatorAdministration) ComponentUtils.getBean("SMSAuthenticatorAdministration");
			try
			{
				// A principal id that is not a recognizable GUID raises UnknownGUIDTypeException,
				// which is reported as an InvalidArgumentException with code INVALID_GUID before
				// any PIN is set.
				GUID principalGuid = GUID.parse(cmd.principalId);
				smsAuthenticatorAdmin.setSMSPin(principalGuid, cmd.pin);
			}
			catch (DataNotFoundException ex)
			{
				// Each checked exception from the common package is rewrapped as the command-layer
				// exception of the same name.
				throw new com.rsa.command.exception.DataNotFoundException(ex);
			}
			catch (InsufficientPrivilegeException ex)
			{
				throw new com.rsa.command.exception.InsufficientPrivilegeException(ex);
			}
			catch (InvalidArgumentException ex)
			{
				throw new com.rsa.command.exception.InvalidArgumentException(ex);
			}
			catch (ConcurrentUpdateException ex)
			{
				throw new com.rsa.command.exception.ConcurrentUpdateException(ex);
			}
			catch (GUID.UnknownGUIDTypeException e)
			{
				throw new com.rsa.command.exception.InvalidArgumentException("Invalid GUID", "INVALID_GUID", null);
			}
		}
	}
}
