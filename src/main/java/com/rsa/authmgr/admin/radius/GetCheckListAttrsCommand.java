package com.rsa.authmgr.admin.radius;

import com.rsa.authmgr.admin.radius.data.RadiusAttributeDTO;
import com.rsa.authmgr.internal.admin.radius.RadiusProfileAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.List;

/**
 * Encapsulates the RADIUS Profile command functionality to get
 * the attributes that a client must send in its request.
 */
public class GetCheckListAttrsCommand extends TargetableCommand {

	/**
	 * Generated UID
	 */
	private static final long serialVersionUID = 8292586801410237176L;
	
	/**
	 * Method security domain guid 
	 */
	private String sdGuid;

	/**
	 * list of dtos
	 */
	private List<RadiusAttributeDTO> dtos;

	/**
	 * Same command category as the other RADIUS commands that override it.
	 */
	@Override
	protected byte getCmdCategory() {
		return 0x42;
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
		// Takes the list reference from the executed instance; this method makes no copy.
		GetCheckListAttrsCommand result = (GetCheckListAttrsCommand) tc;
		dtos = result.getDto();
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
		// Clears both the result list and the domain input.
		dtos = null;
		sdGuid = null;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.rsa.command.CommandBase#isReadyToCallExecute()
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Only a null domain blocks execution; a malformed string fails later during parsing.
		if (sdGuid == null) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Returns a list of dtos
	 * 
	 * @return dto
	 */
	public List<RadiusAttributeDTO> getDto() {
		return dtos;
	}

	/**
	 * Sets the list of dtos
	 * @param dto 
	 */
	public void setDto(List<RadiusAttributeDTO> dto) {
		this.dtos = dto;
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
	 * Encapsulates the RADIUS attribute list functionality.
	 */
	private static final class Executive {
		
		/**
		 * This class does not have any construction.
		 */
		protected Executive() {
		}
		
       /**
		 * This method fetches the check list attributes for the security domain.
		 * 
		 * @param cmd Encapsulates the check list attributes command functionality.
		 * @throws InvalidArgumentException If the command encounters an error with the input arguments.
		 * @throws InsufficientPrivilegeException If the logged on administrator does not has privileges to perform this operation.
		 */
		public static void execute(GetCheckListAttrsCommand cmd)
			throws InvalidArgumentException, InsufficientPrivilegeException {
			
			RadiusProfileAdministration admin = (RadiusProfileAdministration) ComponentUtils
				.getBean("RadiusProfileAdministration");
		
			try {
				// There is no RadiusValidators step here, unlike the stats commands, so bad input
				// is caught only by GUID.parse2.
				cmd.dtos = admin.getCheckListAttributes(GUID.parse2(cmd.sdGuid));
			} catch (com.rsa.common.InsufficientPrivilegeException privException) {
				throw new InsufficientPrivilegeException(privException);
			} catch (GUID.UnknownGUIDTypeException exp) {
				// Unlike the sibling commands, the offending domain string is passed along with
				// the error.
				throw new InvalidArgumentException(exp.getMessage(), 
					"RADIUS_INVALID_GUIDS", cmd.sdGuid);
			}
		}
	}
}
