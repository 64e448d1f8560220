/*
 * Removes the link between each listed principal and a profile, where principals and the security
 * domain are given as GUID strings. A caller sets both values, through the two-argument
 * constructor or the setters, before executing. The readiness check only confirms that both are
 * non-null. The nested Executive then parses and validates them, looks up the link administration
 * bean, and unlinks principals one at a time. It rethrows the component's com.rsa.common
 * exceptions as the matching command exceptions. Nothing is returned to the caller.
 */
package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.internal.admin.radius.RadiusProfileLinkAdministration;
import com.rsa.authmgr.internal.common.util.CmdValidatorUtil;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * The UnlinkPrincipalsFromProfileCommand class represents the command for unlinking a list of principal from profile.
 *
 */
public class UnlinkPrincipalsFromProfileCommand extends TargetableCommand {
	private static final long serialVersionUID = 8694261562129378980L;

	/**
	 * Raw GUID strings; they are not parsed until Executive runs, so a malformed entry is only
	 * detected at execution time.
	 */
	private String[] principalGuids = null;
	private String securityDomainGuid = null;

	/**
	 * Public constructor
	 */
	public UnlinkPrincipalsFromProfileCommand() {
	}

	/**
	 * Public constructor
	 *
	 * @param principalguids
	 * @param securitydomainGuid
	 */
	public UnlinkPrincipalsFromProfileCommand(String[] principalguids,
			String securitydomainGuid) {
		this.principalGuids = principalguids;
		this.securityDomainGuid = securitydomainGuid;
	}

	@Override
	protected boolean isReadyToCallExecute() {
		// Both fields must be non-null. An empty principal array still passes here, and any check
		// on its contents is left to the validation in Executive.
		if (!(null == principalGuids || null == securityDomainGuid)) {
			return true;
		}
		return false;
	}

	@Override
	protected void performExecute() throws InvalidArgumentException,
			DataNotFoundException, ObjectInUseException,
			InsufficientPrivilegeException, ConcurrentUpdateException,
			DuplicateDataException {
		Executive.execute(this);
	}

	@Override
	public void reset() {
		// Clears both inputs, so the command is not ready again until new values are set.
		this.principalGuids = null;
		this.securityDomainGuid = null;
	}

	@Override
	protected boolean hasReturnResult() {
		// The command reports no result, so there is no result to copy back after it runs.
		return false;
	}

	/**
	 * The getPrincipalGuids method returns an array of principal guids.
	 *
	 * @return String[]
	 */
	public String[] getPrincipalGuids() {
		return this.principalGuids;
	}

	/**
	 * The getSecurityDomainGuid methods returns the security domain guid.
	 *
	 * @return String
	 */
	public String getSecurityDomainGuid() {
		return this.securityDomainGuid;
	}

	/**
	 * The setPrincipalGuids method sets the principal guids to be used.
	 *
	 * @param principalGuids
	 */
	public void setPrincipalGuids(String[] principalGuids) {
		this.principalGuids = principalGuids;
	}

	/**
	 * The setSecurityDomainGuid method sets the security domain guid to be used.
	 *
	 * @param securitydomainGuid
	 */
	public void setSecurityDomainGuid(String securitydomainGuid) {
		this.securityDomainGuid = securitydomainGuid;
	}

	private static final class Executive {
		protected Executive() {
			// prevent access to default constructor generated
		}

		public static void execute(UnlinkPrincipalsFromProfileCommand cmd)
				throws InvalidArgumentException, DataNotFoundException,
				ObjectInUseException, InsufficientPrivilegeException,
				ConcurrentUpdateException, DuplicateDataException {

			// The security domain is parsed and the list validated before the bean lookup and the
			// loop, so a bad domain GUID fails before any unlink call is made.
			GUID sdGuid = CmdValidatorUtil.guidParse(cmd
					.getSecurityDomainGuid(), "Security Domain");
			CmdValidatorUtil.validateList(cmd.getPrincipalGuids(), "Principal");

			RadiusProfileLinkAdministration linkAdmin = (RadiusProfileLinkAdministration) ComponentUtils
					.getBean("RadiusProfileLinkAdministration");
			try {
				// Each string is parsed just before its own unlink. For ["g1","bad"], g1 is
				// unlinked first, then parsing "bad" throws and the loop stops. The call for g1
				// has already been made.
				for (String principalGuidStr : cmd.getPrincipalGuids()) {
					GUID principalGuid = CmdValidatorUtil.guidParse(
							principalGuidStr, "Principal");
					// The same parsed security domain GUID goes with every principal.
					linkAdmin
							.unlinkPrincipalFromProfile(principalGuid, sdGuid);

				}
			} catch (com.rsa.common.DataNotFoundException e) {
				throw new DataNotFoundException(e);
			} catch (com.rsa.common.InvalidArgumentException e) {
				throw new InvalidArgumentException(e);
			} catch (com.rsa.common.InsufficientPrivilegeException e) {
				throw new InsufficientPrivilegeException(e);
			} catch (com.rsa.common.ConcurrentUpdateException e) {
				throw new ConcurrentUpdateException(e);
			} catch (com.rsa.common.DuplicateDataException e) {
				throw new DuplicateDataException(e);
			}
		}
	}
}
