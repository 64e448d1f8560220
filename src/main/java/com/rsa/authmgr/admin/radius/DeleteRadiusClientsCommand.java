package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusClientAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command deletes one or more RADIUS Clients from System
 */
public class DeleteRadiusClientsCommand extends TargetableCommand {

	/**
	 * The default version
	 */
	private static final long serialVersionUID = 2869317241606829126L;
	
	/**
	 *  Array of guids of the RADIUS Client to be deleted
	 */
	private String[] guids;
	
	/**
	 * 	GUID of the security domain
	 */
	private String securityDomain;
	
	/**
	 *  Status of the operation
	 */
	private boolean status;

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// Only the status is carried back; guids and securityDomain stay as the caller set them.
		DeleteRadiusClientsCommand result = (DeleteRadiusClientsCommand)tc;
		status = result.getStatus();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		return true;
	}
	
	/**
	 * @return true if RADIUS Client is deleted else false
	 */
	public boolean getStatus() {
		return status;
	}

	/**
	 * @param status Status of RADIUS Client deleted or not
	 */
	public void setStatus(boolean status) {
		this.status = status;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.CommandBase#reset()
	 */
	@Override
	public void reset() {
		// Resets inputs and result together, so a reused instance is not ready until both inputs
		// are set again.
		status = false;
		guids = null;
		securityDomain = null;
	}

	/**
	 * @return Array of the GUID of RADIUS Client
	 */
	public String[] getGuid() {
		return guids;
	}

	/**
	 * @param guid Array of the GUID of RADIUS Client
	 */
	public void setGuid(String[] guid) {
		this.guids = guid;
	}

	/**
	 * @return the securityDomain
	 */
	public String getSecurityDomain() {
		return securityDomain;
	}

	/**
	 * @param securityDomain the securityDomain to set
	 */
	public void setSecurityDomain(String securityDomain) {
		this.securityDomain = securityDomain;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.CommandBase#execute()
	 */
	@Override
	public void execute() throws InvalidArgumentException,
			InsufficientPrivilegeException, ConcurrentUpdateException,
			DataNotFoundException, CommandException, SystemException {
		super.execute();
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.CommandBase#execute(com.rsa.command.CommandTarget)
	 */
	@Override
	public void execute(CommandTarget cmdTarget)
			throws InvalidArgumentException, InsufficientPrivilegeException,
			ConcurrentUpdateException, DataNotFoundException, CommandException,
			SystemException {
		super.execute(cmdTarget);
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.CommandBase#performExecute()
	 */
	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.CommandBase#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// An array length and a trimmed length are never negative, so only the two null checks can
		// return false. An empty array passes and deletes nothing, leaving status false.
		if (guids == null
				|| (guids != null && guids.length < 0)
				|| securityDomain == null
				|| (securityDomain != null && securityDomain.trim().length() < 0)) {
				return false;
		}
		return true;
	}

	/**
	 * Encapsulates the functionality of the DeleteRadiusClientsCommand
	 */
	private static final class Executive {

		/**
		 * An instance of this class should not be created.
		 */
		protected Executive() {
			// Do nothing.
		}

		/**
		 * This method deletes a RADIUS Client from System.
		 * 
		 * @param cmd An instance of the DeleteRadiusClientsCommand.
		 * @throws InvalidArgumentException If the arguments are not truthful.
		 * @throws InsufficientPrivilegeException if the logged on administrator does not
		 * has privileges to perform this operation.
		 * @throws ConcurrentUpdateException if an input is already being deleted
		 * @throws DataNotFoundException to indicate that the security domain is not present.
		 */
		public static void execute(DeleteRadiusClientsCommand cmd)
				throws InvalidArgumentException, InsufficientPrivilegeException,
						ConcurrentUpdateException, DataNotFoundException {
			// The bean is looked up by name, so it must be registered under exactly this string.
			RadiusClientAdministration admin = (RadiusClientAdministration) 
				ComponentUtils.getBean("RadiusClientAdministration");
			
			try {
				
				// All client GUIDs and the domain are validated before any delete, so a bad entry
				// anywhere aborts the command before anything is removed.
				RadiusValidators.validateGUIDs(cmd.guids);
				RadiusValidators.validateGUIDs(new String[] { cmd.securityDomain});
				
				// Deletes run in array order, one call per client. The domain string is parsed
				// again on every pass.
				for (String guid : cmd.guids) {
					cmd.status = admin.deleteRadiusClient(GUID.parse(guid), 
						GUID.parse(cmd.securityDomain));
					
					// Stops at the first delete that reports false. With three GUIDs where the
					// second fails, the first stays deleted, the third is never tried, and status
					// is false.
					if (!cmd.status) {
						break;
					}
				}
			} catch (com.rsa.common.InsufficientPrivilegeException privException) {
				throw new InsufficientPrivilegeException(privException);
			} catch (com.rsa.common.ConcurrentUpdateException conExp) {
				throw new ConcurrentUpdateException(conExp);
			} catch (com.rsa.common.InvalidArgumentException invExp) {
				throw new InvalidArgumentException(invExp);
			} catch (GUID.UnknownGUIDTypeException exp) {
				// An unrecognised GUID type is reported under the RADIUS_INVALID_GUIDS key.
				throw new InvalidArgumentException(exp.getMessage(), 
					"RADIUS_INVALID_GUIDS", null);
			} catch (com.rsa.common.DataNotFoundException dnfExp) {
				throw new DataNotFoundException(dnfExp);
			}
		}
	}
}
