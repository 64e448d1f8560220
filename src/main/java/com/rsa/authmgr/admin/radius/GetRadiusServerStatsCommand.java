package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusServerStatsDTO;
import com.rsa.authmgr.admin.radius.data.validator.RadiusValidators;
import com.rsa.authmgr.internal.admin.radius.RadiusServerStatisticsAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Encapsulates the RADIUS server statistics command functionality to get
 * the statistics of a RADIUS system.
 */
public class GetRadiusServerStatsCommand extends TargetableCommand {

	/**
	 * Generated UID
	 */
	private static final long serialVersionUID = 7381925364631622037L;
	
	/**
	 * Method security domain guid 
	 */
	private String sdGuid;

	/**
	 * Radius server guid
	 */
	private String radiusServerGuid;
	
	/**
	 * radius server statistics dto
	 */
	private RadiusServerStatsDTO dto;

	/**
	 * Same category value as the client statistics command.
	 */
	@Override
	protected byte getCmdCategory() {
		return 0x42;
	}
	
    /* (non-Javadoc)
     * @see com.rsa.command.CommandBase#execute()
     */
	@Override
    public void execute() throws InvalidArgumentException,
    		InsufficientPrivilegeException, DataNotFoundException,
    		CommandException, SystemException {
    	
    	super.execute();
    }

    /* (non-Javadoc)
     * @see com.rsa.command.CommandBase#execute(com.rsa.command.CommandTarget)
     */
	@Override
    public void execute(CommandTarget cmdTarget) throws InvalidArgumentException,
    		InsufficientPrivilegeException, DataNotFoundException,
    		CommandException, SystemException {
    	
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
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// Only the statistics object is copied back from the executed instance.
		GetRadiusServerStatsCommand result = (GetRadiusServerStatsCommand) tc;
		dto = result.getDto();
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.rsa.command.CommandBase#reset()
	 */
	@Override
	public void reset() {
		// Only the result is cleared; sdGuid and radiusServerGuid survive a reset, unlike in the
		// client statistics command.
		dto = null;
	}
	
	/**
	 * Returns the radius server statistics dto
	 * 
	 * @return dto
	 */
	public RadiusServerStatsDTO getDto() {
		return dto;
	}

	/**
	 * Sets the radius server statistics dto
	 * @param dto 
	 */
	public void setDto(RadiusServerStatsDTO dto) {
		this.dto = dto;
	}
	
	/**
	 * Gets the security domain guid
	 * @return security domain guid
	 */
	public String getSdGuid() {
		return sdGuid;
	}

	/**
	 * Sets the security domain guid
	 * @param sdGuid
	 */
	public void setSdGuid(String sdGuid) {
		this.sdGuid = sdGuid;
	}
	
	/**
	 * @return the radiusServerGuid
	 */
	public String getRadiusServerGuid() {
		return radiusServerGuid;
	}

	/**
	 * @param radiusServerGuid the radiusServerGuid to set
	 */
	public void setRadiusServerGuid(String radiusServerGuid) {
		this.radiusServerGuid = radiusServerGuid;
	}
	
	/**
	 * Encapsulates the RADIUS System statistics functionality.
	 */
	private static final class Executive {
		
		/**
		 * This class does not have any construction.
		 */
		protected Executive() {
		}
		
       /**
		 * This method encapsulates the RADIUS System statistics functionality.
		 * 
		 * @param cmd Encapsulates the RADIUS System statistics command functionality.
		 * @throws InvalidArgumentException If the command encounters an error with the input arguments.
		 * @throws InsufficientPrivilegeException If the logged on administrator does not has privileges to perform this operation.
		 * @throws DataNotFoundException If the security domain guid or the RADIUS server guid is invalid.
		 */
		public static void execute(GetRadiusServerStatsCommand cmd)
			throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {
			
			RadiusServerStatisticsAdministration admin = (RadiusServerStatisticsAdministration) ComponentUtils
					.getBean("RadiusServerStatisticsAdministration");
		
			try {
           
				// Validation lists the domain first and then the server, in the same order as the
				// call that follows.
				RadiusValidators.validateGUIDs(new String[] { cmd.sdGuid, cmd.radiusServerGuid});
				// Both GUIDs are parsed again here, after validation. A string that fails to parse
				// raises UnknownGUIDTypeException.
				cmd.dto = admin.getSystemStatistics(GUID.parse2(cmd.sdGuid), 
					GUID.parse2(cmd.radiusServerGuid));
			} catch (com.rsa.common.InsufficientPrivilegeException privException) {
				throw new InsufficientPrivilegeException(privException);
			} catch (GUID.UnknownGUIDTypeException guidExp) {
				throw new InvalidArgumentException(guidExp.getMessage(), "RADIUS_INVALID_GUIDS", null);
			} catch (com.rsa.common.InvalidArgumentException invExp) {
				throw new InvalidArgumentException(invExp);
			} catch (com.rsa.common.DataNotFoundException dnfExp) {
				throw new DataNotFoundException(dnfExp);
			}
		}
	}
}
