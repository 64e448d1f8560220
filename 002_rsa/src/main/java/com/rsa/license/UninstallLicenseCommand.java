/*
 * Uninstalls the license named by a GUID string through LicenseService and returns no result.
 * Unlike the other license commands, it checks that the service bean was found and throws
 * SystemException if not. Service exceptions and GUID parse failures are rethrown as command-layer
 * exceptions.
 */
package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.LicenseService;

public final class UninstallLicenseCommand extends TargetableCommand {
	private static final long serialVersionUID = 354064756225334515L;

	private String guid = null;

	public UninstallLicenseCommand() {
	}

	public UninstallLicenseCommand(String guid) {
		this.guid = guid;
	}

	/**
	 * Only a null GUID blocks execution. A non-null but malformed value fails later, during
	 * parsing, as INVALID_GUID.
	 */
	protected boolean isReadyToCallExecute() {
		return this.guid != null;
	}

	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget target) throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, CommandException, SystemException {
		super.execute(target);
	}

	protected void performExecute() throws SystemException, InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {
		LicenseService licenseService = (LicenseService) ComponentUtils.getBean("LicenseService");

		// A missing bean becomes a SystemException with a fixed message instead of a
		// NullPointerException on the service call.
		if (licenseService != null) {
			try {
				licenseService.uninstallLicense(GUID.parse(this.guid));
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (GUID.UnknownGUIDTypeException e) {
				// The message text differs from the other commands' "Bad InstanceID", but the
				// error code INVALID_GUID is the same.
				throw new com.rsa.command.exception.InvalidArgumentException("Invalid Instance ID.", "INVALID_GUID");
			}
		} else {
			throw new SystemException("CANNOT OBTAIN LICENSE SERVICE BEAN");
		}
	}

	/**
	 * No result is returned, and this class has no copyResult override.
	 */
	protected boolean hasReturnResult() {
		return false;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getGuid() {
		return this.guid;
	}

	public void reset() {
		this.guid = null;
	}

}
