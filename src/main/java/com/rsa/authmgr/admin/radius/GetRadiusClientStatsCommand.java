package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusClientStatsDTO;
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

import java.util.List;

/**
 * Encapsulates the RADIUS server statistics functionality to get the statistics
 * of a RADIUS system on a per RADIUS client basis.
 */
public class GetRadiusClientStatsCommand extends TargetableCommand {

	/**
	 * Generated UID
	 */
	private static final long serialVersionUID = 7381925364631622037L;
	
	/**
	 * Security domain guid 
	 */
	private String sdGuid;

	/**
	 * Radius server guid
	 */
	private String radiusServerGuid;
	
	/**
	 * list of dtos
	 */
	private List<RadiusClientStatsDTO> dto;

	/**
	 * Shares its command category with the other RADIUS query commands.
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
	
	/**
	 * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
	 */
	@Override
	protected void copyResult(TargetableCommand tc) {
		// Takes the statistics list reference from the executed instance.
		GetRadiusClientStatsCommand result = (GetRadiusClientStatsCommand) tc;
		dto = result.getDto();
	}
	
	/**
	 * @see com.rsa.command.TargetableCommand#hasReturnResult()
	 */
	@Override
	protected boolean hasReturnResult() {
		return true;
	}
	
	/**
	 * @see com.rsa.command.CommandBase#reset()
	 */
	@Override
	public void reset() {
		// Clears all three fields, so both GUIDs must be set again before the next run.
		dto = null;
		sdGuid = null;
		radiusServerGuid = null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.CommandBase#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Both GUIDs are required; if either is null the command is not ready.
		if (sdGuid == null || radiusServerGuid == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns the Radius client statistics dtos
	 * 
	 * @return radius client stats dto
	 */
	public List<RadiusClientStatsDTO> getDto() {
		return dto;
	}

	/**
	 * Sets the Radius client statistics dtos
	 * @param dto 
	 */
	public void setDto(List<RadiusClientStatsDTO> dto) {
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
	 * Encapsulates the RADIUS client statistics functionality.
	 */
	private static final class Executive {
		
		/**
		 * This class does not have any construction.
		 */
		protected Executive() {
		}
		
       /**
        * This method encapsulates the RADIUS client statistics functionality.
		 * 
		 * @param cmd Encapsulates the RADIUS client statistics command functionality.
		 * @throws InvalidArgumentException If the command encounters an error with the input arguments.
		 * @throws InsufficientPrivilegeException If the logged on administrator does not has privileges to perform this operation.
		 * @throws DataNotFoundException If the security domain guid or the RADIUS server guid is invalid.
		 */
		public static void execute(GetRadiusClientStatsCommand cmd)
			throws InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException {
			
			RadiusServerStatisticsAdministration admin = (RadiusServerStatisticsAdministration) ComponentUtils
					.getBean("RadiusServerStatisticsAdministration");
		
			try {
           
				// Both GUIDs are validated together before either is parsed. This array lists the
				// server first, but the call below takes the domain first.
				RadiusValidators.validateGUIDs(new String[] { cmd.radiusServerGuid, cmd.sdGuid});
				// The argument order is domain first, then server; swapping them passes each GUID
				// in the wrong role.
				cmd.dto = admin.getRadiusClientStatistics(GUID.parse2(cmd.sdGuid), 
					GUID.parse2(cmd.radiusServerGuid));
			} catch (com.rsa.common.InsufficientPrivilegeException privException) {
				throw new InsufficientPrivilegeException(privException);
			} catch (GUID.UnknownGUIDTypeException guidExp) {
				// An unknown GUID type is reported under the RADIUS_INVALID_GUIDS key with no
				// value attached.
				throw new InvalidArgumentException(guidExp.getMessage(), "RADIUS_INVALID_GUIDS", null);
			} catch (com.rsa.common.InvalidArgumentException invExp) {
				throw new InvalidArgumentException(invExp);
			} catch (com.rsa.common.DataNotFoundException dnfExp) {
				throw new DataNotFoundException(dnfExp);
			}
		}
	}
}
