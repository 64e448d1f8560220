/*
 * Generates a webtier deployment package as a command. The webtier id, package file name and
 * package password are held in fields set by the constructor or the setters. performExecute first
 * checks the password with SystemPasswordPolicy, then parses the id as a GUID and passes all three
 * values to the WebtierDeploymentAdministration bean. Any failure from that bean is rethrown as
 * the matching command-layer exception. isReadyToCallExecute reports whether all three fields are
 * set, and reset clears them so the instance can be reused.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.WebtierDeploymentAdministration;
import com.rsa.ims.common.policy.SystemPasswordPolicy;
import com.rsa.ims.components.ComponentUtils;

public final class GenerateWebtierDeploymentPackageCommand extends TargetableCommand {

	/**
	 * @see java.io.Serializable
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All three inputs start as null and stay null until the three-argument constructor or a
	 * setter assigns them.
	 */
	private String webtierId = null;
	private String packageFilename = null;
	private String packagePassword = null;

	public GenerateWebtierDeploymentPackageCommand() {

	}

	public GenerateWebtierDeploymentPackageCommand(String webtierId, String packageFilename, String packagePassword) {
		this.webtierId = webtierId;
		this.packageFilename = packageFilename;
		this.packagePassword = packagePassword;
	}

	/**
	 * Only re-declares the thrown exception types and hands the call unchanged to the base class.
	 */
	public void execute() throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException,
			DataNotFoundException, CommandException, SystemException {
		super.execute();
	}
	
	public void execute(CommandTarget cmdTarget) throws InvalidArgumentException, InsufficientPrivilegeException, DuplicateDataException,
    DataNotFoundException, CommandException, SystemException {
super.execute(cmdTarget);
}

	/**
	 * Afterwards isReadyToCallExecute returns false until all three values are supplied again.
	 */
	public void reset() {
		webtierId = null;
		packageFilename = null;
		packagePassword = null;
	}

	/**
	 * Only null is rejected, so empty strings still count as ready here and are left to the later
	 * checks.
	 */
	protected boolean isReadyToCallExecute() {
		if (webtierId == null || packageFilename == null || packagePassword == null) {
			return false;
		} else {
			return true;
		}
	}

	protected void performExecute() throws CommandException, SystemException {
		// The bean is looked up before the password check, so the lookup also happens when the
		// password is then rejected.
		WebtierDeploymentAdministration bizTier = (WebtierDeploymentAdministration) ComponentUtils
				.getBean("WebtierDeploymentAdministration");
		// The password is checked before the id is parsed, so a bad password with a malformed id
		// is reported as INVALID_PASSWORD_PROVIDED, not INVALID_GUID.
		if (!SystemPasswordPolicy.isValid(packagePassword)) {
			throw new InvalidArgumentException("Invalid password provided.", "INVALID_PASSWORD_PROVIDED");
		} else {
			try {
				bizTier.generateDeploymentPackage(GUID.parse(webtierId), packageFilename, packagePassword);
			} catch (GUID.UnknownGUIDTypeException e) {
				// A webtier id that GUID.parse cannot recognise becomes INVALID_GUID with a fixed
				// message.
				throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.DuplicateDataException e) {
				throw new DuplicateDataException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (LocalizableException e) {
				throw new InvalidArgumentException(e);
			}
		}
	}

	public String getWebtierId() {
		return webtierId;
	}

	public void setWebtierId(String webtierId) {
		this.webtierId = webtierId;
	}

	public String getPackageFilename() {
		return packageFilename;
	}

	public void setPackageFilename(String packageFilename) {
		this.packageFilename = packageFilename;
	}

	public String getPackagePassword() {
		return packagePassword;
	}

	public void setPackagePassword(String packagePassword) {
		this.packagePassword = packagePassword;
	}
}
