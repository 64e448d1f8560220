/*
 * Command that installs a license document on an instance through the license service and returns
 * the new license's GUID. The caller supplies the instance GUID and license text, by constructor
 * or setters. The readiness check screens the text, performExecute hands the work to the nested
 * Executive, and copyResult carries the stored GUID to other command objects. Service-layer
 * exceptions are rewrapped as this package's or the command layer's exception types.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseService;

public final class InstallLicenseCommand extends TargetableCommand
{
	private static final long serialVersionUID = -8864301315790903277L;

	/**
	 * Result field: empty until the install succeeds, then set to the typed GUID of the installed
	 * license.
	 */
	private String guid = null;
	private String instanceGuid = null;
	private String license = null;

	public InstallLicenseCommand()
	{
	}

	/**
	 * Fills only the inputs, and guid stays null until the command runs.
	 */
	public InstallLicenseCommand(String instanceGuid, String license)
	{
		this.instanceGuid = instanceGuid;
		this.license = license;
	}

	public void setGuid(String strValue)
	{
		this.guid = strValue;
	}

	public String getGuid()
	{
		return guid;
	}

	public void setInstanceGuid(String instanceGuid)
	{
		this.instanceGuid = instanceGuid;
	}

	public String getInstanceGuid()
	{
		return instanceGuid;
	}

	public void setLicense(String license)
	{
		this.license = license;
	}

	public String getLicense()
	{
		return license;
	}

	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException,
			DuplicateDataException, InvalidLicenseException, MixedLicenseTypesException,
			CommandException, SystemException
	{
		super.execute();
	}

	public void execute(CommandTarget oTarget) throws InvalidArgumentException,
			InsufficientPrivilegeException, DuplicateDataException, InvalidLicenseException,
			MixedLicenseTypesException, CommandException, SystemException
	{
		super.execute(oTarget);
	}

	public void reset()
	{
		license = null;
		instanceGuid = null;
		guid = null;
	}

	/**
	 * Requires non-null license text of at most 50000 characters that starts with "<?xml "
	 * including the space. "<?xml version=..." passes, while "<?xml?>" or a 50001-character text
	 * fails. The instance GUID is not checked here.
	 */
	protected boolean isReadyToCallExecute()
	{
		boolean readyToExecute = true;
		if ((license == null) || (license.length() > 50000) || !license.startsWith("<?xml "))
		{
			readyToExecute = false;
		}
		return readyToExecute;
	}

	/**
	 * Copies only the resulting GUID; the inputs stay as the caller set them.
	 */
	protected void copyResult(TargetableCommand oResult) throws SystemException
	{
		guid = ((InstallLicenseCommand) oResult).guid;
	}

	protected void performExecute() throws CommandException, SystemException
	{
		Executive.execute(this);
	}

	private static final class Executive
	{
		public static void execute(InstallLicenseCommand cmd) throws CommandException,
				SystemException
		{
			LicenseService service = (LicenseService) ComponentUtils
					.getBean("LicenseService");
			// A missing bean is reported as a SystemException instead of failing later on the
			// call.
			if (service == null)
			{
				throw new SystemException("CANNOT OBTAIN LICENSE SERVICE BEAN");
			}
			try
			{
				// The instance GUID is parsed before installLicense is called, so a parse
				// exception means nothing was installed.
				cmd.setGuid(service.installLicense(GUID.parse(cmd.getInstanceGuid()), cmd.getLicense()).getTypedGuid());
			}
			catch (com.rsa.common.InsufficientPrivilegeException sx)
			{
				// Each service-layer exception is wrapped in the exception of the same name in the
				// command layer or this package, keeping the original as the cause.
				throw new InsufficientPrivilegeException(sx);
			}
			catch (com.rsa.common.DuplicateDataException cx)
			{
				throw new DuplicateDataException(cx);
			}
			catch (com.rsa.ims.license.MixedLicenseTypesException cx)
			{
				throw new MixedLicenseTypesException(cx);
			}
			catch (com.rsa.ims.license.CustomerLicenseMismatchException cx)
			{
				throw new CustomerLicenseMismatchException(cx);
			}
			catch (com.rsa.common.InvalidArgumentException iae)
			{
				throw new InvalidArgumentException(iae);
			}
			catch (com.rsa.ims.license.InvalidLicenseException ilx)
			{
				throw new InvalidLicenseException(ilx);
			}
			catch (com.rsa.common.GUID.UnknownGUIDTypeException iae)
			{
				// A GUID of unknown type gets its own message and the key INVALID_GUID, and the
				// original exception is not wrapped.
				throw new InvalidArgumentException("Invalid Instance ID.",
						"INVALID_GUID");
			}
		}
	}
}
