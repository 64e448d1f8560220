package com.rsa.authmgr.admin.groupmgt;

import com.rsa.authmgr.admin.groupmgt.converter.Converter;
import com.rsa.authmgr.admin.groupmgt.data.TimeRestrictedAccessDTO;
import com.rsa.authmgr.internal.admin.groupmgt.AMGroupAdministration;
import com.rsa.authmgr.internal.admin.groupmgt.dal.TimeRestrictedAccessHours;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Command for getting time-restricted access for a specific group  
 *
 */
public class GetTimeRestrictedAccessCommand extends TargetableCommand {

	/**
	 * serial version id
	 */
	private static final long serialVersionUID = 1589101936737692124L;

	private String groupId = null;

	// The time zone of the client. The access hours array in the returned DTO
	// is rotated according to it.
	private String timeZoneId = null;

	private TimeRestrictedAccessDTO timeRestrictedAccessDTO;

	public GetTimeRestrictedAccessCommand() {
	}

	public GetTimeRestrictedAccessCommand(String groupId, String timeZoneId) {
		this.groupId = groupId;
		this.timeZoneId = timeZoneId;
	}

	/**
	 * Copies the result from the specified command to this command.
	 * @param tc the command from which the result is to be copied
	 */
	protected void copyResult(TargetableCommand tc) {
		// tc must be a GetTimeRestrictedAccessCommand, otherwise this cast throws
		// ClassCastException. Only the result DTO is copied, not groupId or timeZoneId.
		GetTimeRestrictedAccessCommand result = (GetTimeRestrictedAccessCommand) tc;
		this.timeRestrictedAccessDTO = result.timeRestrictedAccessDTO;
	}

	/**
	 * Executes the command to get the time-restricted access of the group if
	 * the command is properly initialized.
	 * 
	 * @throws InvalidArgumentException
	 *             If the command is not properly initialized
	 * @throws DataNotFoundException
	 *             If the specified group is not found
	 * @throws InsufficientPrivilegeException
	 *             if the caller does not have privilege to get the access hours
	 */
	protected void performExecute() throws InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException {
		Executive.execute(this);
	}
	
    /** {@inheritDoc} */
	public void reset() {
		timeRestrictedAccessDTO = null;
		groupId = null;
		timeZoneId = null;
	}	

    /** {@inheritDoc} */
	protected boolean hasReturnResult() {
		return true;
	}

    /** {@inheritDoc} */
	protected boolean isReadyToCallExecute() {
		// Only groupId is required. timeZoneId may be left unset.
		if (this.groupId == null)
			return false;
		return true;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	private static final class Executive {
		/**
		 * Default constructor.
		 */
		protected Executive() {
		}

		public static void execute(GetTimeRestrictedAccessCommand cmd)
				throws InvalidArgumentException, DataNotFoundException,
				InsufficientPrivilegeException {

			// The bean is looked up before the null check, so a missing bean fails even when
			// groupId is null.
			AMGroupAdministration amGroupAdmin = (AMGroupAdministration) ComponentUtils
					.getBean("AMGroupAdministration");

			// This repeats the readiness check, so a null groupId is reported as INSUFFICIENT_DATA
			// if execute is reached directly.
			if (cmd.getGroupId() == null) {
				throw new InvalidArgumentException("Insufficient arguments found.",
						"INSUFFICIENT_DATA", (Object[]) null);
			}

			try {
				TimeRestrictedAccessHours timeRestrictedAccess = amGroupAdmin.getTimeRestrictedAccess(
						IMSGUID.parse(cmd.getGroupId()));
				// When the group has no restrictions, the DTO is not set. The result then stays as
				// it was before execution, which is null after reset.
				if (timeRestrictedAccess != null) {
					cmd.setTimeRestrictedAccessDTO(Converter
							.convertDalDTO2TimeRestrictedAccessDTO(timeRestrictedAccess));

					// rotate access hours to the client's time zone
					cmd.timeRestrictedAccessDTO.rotateAccessHours(cmd
							.getTimeZoneId());
				}
			} catch (com.rsa.common.InsufficientPrivilegeException priv) {
				throw new InsufficientPrivilegeException(priv);
			} catch (com.rsa.common.DataNotFoundException dnf) {
				throw new DataNotFoundException(dnf);
			} catch (com.rsa.common.InvalidArgumentException invalidArgs) {
				throw new InvalidArgumentException(invalidArgs);
			} catch (GUID.UnknownGUIDTypeException ug) {
				throw new InvalidArgumentException("Invalid GUID", "INVALID_GUID",
						(Object[]) null);
			}
		}
	}

	/**
	 * @return the timeRestrictedAccessDTO
	 */
	public TimeRestrictedAccessDTO getTimeRestrictedAccessDTO() {
		return timeRestrictedAccessDTO;
	}

	/**
	 * @param timeRestrictedAccessDTO
	 *            the timeRestrictedAccessDTO to set
	 */
	public void setTimeRestrictedAccessDTO(TimeRestrictedAccessDTO timeRestrictedAccessDTO) {
		this.timeRestrictedAccessDTO = timeRestrictedAccessDTO;
	}

	/**
	 * @return the timeZoneId
	 */
	public String getTimeZoneId() {
		return timeZoneId;
	}

	/**
	 * @param timeZoneId
	 *            the timeZoneId to set
	 */
	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}
}
