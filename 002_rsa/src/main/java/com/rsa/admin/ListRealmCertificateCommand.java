package com.rsa.admin;

import com.rsa.admin.data.RealmCertDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * <p>
 * Generate the certificates associated with each initialized realm.
 * </p>
 * 
 * @see RealmCertDTO
 */
public final class ListRealmCertificateCommand extends TargetableCommand
{
	private static final long serialVersionUID = -8500072034936883993L;

	private RealmCertDTO[] realms;

	/**
	 * {@inheritDoc}
	 */
	public void execute() throws InsufficientPrivilegeException,
			InvalidArgumentException, DataNotFoundException, CommandException,
			SystemException
	{
		super.execute();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void execute(CommandTarget target)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, CommandException, SystemException
	{
		super.execute(target);
	}

	/**
	 * @see TargetableCommand#performExecute()
	 */
	@Override
	protected void performExecute()
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException
	{
		// The work is done in a private static helper, which keeps the service call and exception
		// mapping out of the public command API.
		Executive.performExecute(this);
	}

	/**
	 * 
	 * @see ListRealmCertificateCommand#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute()
	{
		/* Nothing needed to be set in order to proceed with execution. */
		return true;
	}

	/**
	 * 
	 * @see ListRealmCertificateCommand#reset()
	 */
	public void reset()
	{
		realms = null;
	}

	/**
	 * Retrieves the realms populated by {@link #execute()}.
	 */
	public RealmCertDTO[] getRealms()
	{
		return realms;
	}

	/**
	 * Public so the helper can store the result through the command.
	 */
	public void setRealms(RealmCertDTO[] realms)
	{
		this.realms = realms;
	}

	/**
	 * Private class to handle internal execution of the command to provide
	 * separation from the public API of the command.
	 */
	private static final class Executive
	{
		/**
		 * Performs the execution of the command on the target
		 * 
		 * @param command
		 * @throws InsufficientPrivilegeException
		 * @throws DataNotFoundException
		 * @throws InvalidArgumentException
		 */
		private static void performExecute(ListRealmCertificateCommand command)
				throws InsufficientPrivilegeException, DataNotFoundException,
				InvalidArgumentException
		{
			try
			{
				// The certificate list is stored as returned by the trust service, with no
				// filtering or copying.
				command.setRealms(ComponentUtils.getBean(TrustAdministration.class).generateRealmCertificateList());
			} catch (com.rsa.common.InsufficientPrivilegeException e)
			{
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.InvalidArgumentException e)
			{
				throw new InvalidArgumentException(e);
			} catch (com.rsa.common.DataNotFoundException e)
			{
				throw new DataNotFoundException(e);
			}
		}
	}
}
