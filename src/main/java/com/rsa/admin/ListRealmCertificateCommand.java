/*
 * Retrieves the realm certificate list as an array of RealmCertDTO through a command that takes no
 * input. performExecute hands the command to the nested Executive, which looks up the
 * TrustAdministration bean by name, asks it for the list and stores the array back through
 * setRealms, where getRealms reads it. Business-layer privilege, argument and not-found exceptions
 * are rethrown as the command-layer exceptions of the same names.
 */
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

public final class ListRealmCertificateCommand extends TargetableCommand {
	/**
	 * Class version.
	 */
	private static final long serialVersionUID = -8500072034936883993L;


	// Output Parameters
	private RealmCertDTO[] realms;



	// **********************************************************
	// execute methods
	// **********************************************************

	@Override
	public void execute()
			throws InsufficientPrivilegeException, InvalidArgumentException,
				DataNotFoundException, CommandException, SystemException {
		super.execute();
	}


	@Override
	public void execute(CommandTarget target)
			throws InsufficientPrivilegeException, DataNotFoundException,
			InvalidArgumentException, CommandException, SystemException {
		super.execute(target);
	}

	@Override
	protected void performExecute() throws InsufficientPrivilegeException,
			DataNotFoundException, InvalidArgumentException {
		Executive.performExecute(this);
	}


	/**
	 * The command has no input parameters to check, so it reports itself ready in every state.
	 */
	@Override
	protected boolean isReadyToCallExecute()  {
		return true;
	}

	/**
	 * Clears the output array, which is the command's only state besides the version constant.
	 */
	@Override
	public void reset() {
		realms = null;
	}


	// **********************************************************
	// Accessor methods
	// **********************************************************

	public RealmCertDTO[] getRealms() {
		return realms;
	}


	public void setRealms(final RealmCertDTO[] realms) {
		this.realms = realms;
	}


	/**
	 * Nested class.
	 */
	private static final class Executive {

		private static void performExecute(final ListRealmCertificateCommand cmd)
				throws InsufficientPrivilegeException, DataNotFoundException,
				InvalidArgumentException {
			try {
				// The bean is fetched by name on each run rather than held in a field, so the
				// command object carries only its result.
				TrustAdministration trustAdmin = (TrustAdministration) ComponentUtils
						.getBean("TrustAdministration");
				RealmCertDTO[] realms = trustAdmin.generateRealmCertificateList();
				cmd.setRealms(realms);

			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				// Each catch wraps the business exception in the command exception of the same
				// simple name, passing the original to its constructor.
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			}
		}
	}
}
