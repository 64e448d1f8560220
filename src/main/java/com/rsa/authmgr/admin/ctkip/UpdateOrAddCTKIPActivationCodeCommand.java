/*
 * Adds or updates the CT-KIP activation code record carried in one CTKIPActivationCodeDTO. The
 * command is ready only when a DTO is set and its token serial number is non-null and non-empty.
 * performExecute then passes the DTO to the shared CTKIPActivationCodeHelper instance. The command
 * returns no result, and reset simply clears the DTO.
 */
package com.rsa.authmgr.admin.ctkip;

import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO;
import com.rsa.authmgr.admin.tokenmgt.CTKIPActivationCodeHelper;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;

/**
 * This command is used to update the activation code,token,fingerprint association
 * which is used in CT-KIP process when client initiates CT-KIP process
 *
 */
public class UpdateOrAddCTKIPActivationCodeCommand extends TargetableCommand {

	private static final long serialVersionUID = -1;
	private CTKIPActivationCodeDTO ctkipActivationCodeDTO = null;
	/* (non-Javadoc)
	 * @see com.rsa.command.AbstractCommand#isReadyToCallExecute()
	 */
	protected boolean isReadyToCallExecute() {

		boolean retVal = false;
		if(ctkipActivationCodeDTO == null){
			retVal = false;
		} else {
			// The serial number is the only DTO field checked: for example, a DTO whose serial is
			// "" makes this method return false, however its other fields are set.
			if(ctkipActivationCodeDTO.getTokenSerialNum() == null || ctkipActivationCodeDTO
					.getTokenSerialNum().equals("")){
				retVal = false;
			} else{
				retVal = true;
			}
		}

		return retVal;
	}

	/* (non-Javadoc)
	 * @see com.rsa.command.TargetableCommand#performExecute()
	 */
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);

	}
	
    /** {@inheritDoc} */
	public void reset() {
		ctkipActivationCodeDTO = null;
	}	

	/**
	 * @return the ctkipActivationCodeDTO
	 */
	public CTKIPActivationCodeDTO getCtkipActivationCodeDTO() {
		return ctkipActivationCodeDTO;
	}
	/**
	 * @param ctkipActivationCodeDTO the ctkipActivationCodeDTO to set
	 */
	public void setCtkipActivationCodeDTO(CTKIPActivationCodeDTO ctkipActivationCodeDTO) {
		this.ctkipActivationCodeDTO = ctkipActivationCodeDTO;
	}
	
	private static final class Executive
	{
		public static void execute( UpdateOrAddCTKIPActivationCodeCommand cmd )
				  throws CommandException, SystemException
		{
 			try
			{
				CTKIPActivationCodeHelper ctkipHelper = CTKIPActivationCodeHelper.getInstance();
				// The DTO is passed exactly as the caller set it, with no further validation
				// beyond the readiness check.
				ctkipHelper.updateActivationCode(cmd.ctkipActivationCodeDTO);				
			}

			catch (com.rsa.common.DuplicateDataException e) {
				throw new com.rsa.command.exception.DuplicateDataException(e);

			}
					  		
		}
		
	}
}
