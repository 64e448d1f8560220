/*
 * Command that calls finishPromotion on the PostPromotionAdministration bean for the server named
 * by the base class's server id. It has no inputs of its own and returns no result. The nested
 * Executive fetches the bean by name, then maps each checked library exception onto the
 * command-layer exception with the same simple name.
 */
package com.rsa.authmgr.radius.local.operations;

import com.rsa.authmgr.internal.radius.local.operations.PostPromotionAdministration;
import com.rsa.authmgr.radius.local.operations.common.RemoteRadiusCommandBase;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class FinishPromoteLocalReplicaCommand extends RemoteRadiusCommandBase
{
	private static final long serialVersionUID = 4845570293334076322L;

	@Override
	public void execute() throws CommandException, SystemException 
	{
		super.execute();
	}

	@Override
	public void execute(CommandTarget targetServerId) throws CommandException, SystemException 
	{
		super.execute(targetServerId);
	}
	
	@Override
	protected void performExecute() throws CommandException, SystemException 
	{
		Executive.performExecute(this);
	}

	@Override
	protected boolean hasReturnResult()
	{
		return false;
	}

	private static final class Executive
	{
		public static void performExecute(FinishPromoteLocalReplicaCommand cmd)
			throws CommandException, SystemException
		{
			PostPromotionAdministration admin = 
				(PostPromotionAdministration) ComponentUtils.getBean("PostPromotionAdministration");
			try
			{
				// GUID.parse2 is used directly here instead of CmdValidatorUtil.guidParse, so an
				// unusable id surfaces as UnknownGUIDTypeException and is handled by the last
				// catch.
				admin.finishPromotion(GUID.parse2(cmd.getServerId()));
			}
			//Input errors
			catch (InvalidArgumentException e)
			{
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			}
			catch (DataNotFoundException e)
			{
				throw new com.rsa.command.exception.DataNotFoundException(e);
			}
			catch (InsufficientPrivilegeException e)
			{
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			}
			catch (ConcurrentUpdateException e)
			{
				throw new com.rsa.command.exception.ConcurrentUpdateException(e);
			}
			catch (ObjectInUseException e)
			{
				throw new com.rsa.command.exception.ObjectInUseException(e);
			} 
			catch (DuplicateDataException e)
			{
				throw new com.rsa.command.exception.DuplicateDataException(e);
			}
			catch (GUID.UnknownGUIDTypeException exp)
			{
				// Rebuilt with the RADIUS_INVALID_GUIDS message key and the raw server id as its
				// parameter, so the localized message can show the offending id.
				throw new com.rsa.command.exception.InvalidArgumentException(
						exp.getMessage(), "RADIUS_INVALID_GUIDS", cmd.getServerId());
			}
		}
	}
}
