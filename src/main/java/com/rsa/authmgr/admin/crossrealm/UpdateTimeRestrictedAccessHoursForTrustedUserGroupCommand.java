/*
 * Updates the time-restricted access hours of a trusted user group from a TimeRestrictedAccessDTO.
 * A caller builds the command with the DTO, and the inherited execute methods lead to
 * performExecute, which hands the command to the nested Executive. Executive looks up the
 * administration bean by name, validates the group id unless TokenPolicy.validationDisabled is
 * set, and converts the DTO to a DAL object. It then attaches the parsed group GUID to that object
 * and passes it to the administration component. Lower-layer com.rsa.common exceptions are
 * rethrown as the matching com.rsa.command.exception types.
 */
package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.admin.groupmgt.converter.Converter;
import com.rsa.authmgr.admin.groupmgt.data.TimeRestrictedAccessDTO;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.authmgr.internal.admin.groupmgt.dal.TimeRestrictedAccessHours;
import com.rsa.authmgr.internal.admin.policymgt.dal.TokenPolicy;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class UpdateTimeRestrictedAccessHoursForTrustedUserGroupCommand extends TargetableCommand{

	private static final long serialVersionUID = -4405057535697532131L;
	
	/**
	 * Sole input of the command; the trusted user group id is read from this DTO rather than kept
	 * in its own field, and reset sets it back to null.
	 */
	private TimeRestrictedAccessDTO timeRestrictedAccessDTO = null; 
	public UpdateTimeRestrictedAccessHoursForTrustedUserGroupCommand(){
    }
	/**
	 * @deprecated
	 * @param timeRestrictedAccessDTO
	 * @param trustedUserGroupGuid
	 */
	@Deprecated
	public UpdateTimeRestrictedAccessHoursForTrustedUserGroupCommand(TimeRestrictedAccessDTO timeRestrictedAccessDTO, String trustedUserGroupGuid){
	    // The group GUID argument is ignored; the group id must already be set inside the DTO.
	    this(timeRestrictedAccessDTO);
	}
	public UpdateTimeRestrictedAccessHoursForTrustedUserGroupCommand(TimeRestrictedAccessDTO timeRestrictedAccessDTO){
		this.timeRestrictedAccessDTO = timeRestrictedAccessDTO;
	}
	
	/**
	 * @return the timeRestrictedAccessDTO
	 */
	public TimeRestrictedAccessDTO getTimeRestrictedAccessDTO() {
		return timeRestrictedAccessDTO;
	}
	/**
	 * @param timeRestrictedAccessDTO the timeRestrictedAccessDTO to set
	 */
	public void setTimeRestrictedAccessDTO(TimeRestrictedAccessDTO timeRestrictedAccessDTO) {
		this.timeRestrictedAccessDTO = timeRestrictedAccessDTO;
	}
		
		  
	@Override
	public void reset() {
		this.timeRestrictedAccessDTO = null;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected boolean hasReturnResult() {
		// The update produces no result object, so callers have nothing to read back after
		// execution.
		return false;
	}

	/**
	 * @inheritDoc
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Readiness checks only that the DTO is present; a missing group id is caught later inside
		// Executive, and only when validation is enabled.
		if (this.timeRestrictedAccessDTO != null){
			return true;
		}else{
			return false;
		}
	}
	
	public void execute() throws InvalidArgumentException, ConcurrentUpdateException,
			DataNotFoundException, DuplicateDataException,
			InsufficientPrivilegeException, CommandException, SystemException {
		super.execute();
	}

	public void execute(CommandTarget target) throws InvalidArgumentException,
			ConcurrentUpdateException, DataNotFoundException,
			DuplicateDataException, InsufficientPrivilegeException,
			CommandException, SystemException {
		super.execute(target);
	}
	/**
	 * @inheritDoc
	 */
	@Override
	protected void performExecute() throws InvalidArgumentException,
			ConcurrentUpdateException, DataNotFoundException,
			DuplicateDataException, InsufficientPrivilegeException,
			ObjectInUseException, CommandException, SystemException {
		// All work is done by the static nested Executive, which reads the DTO straight from this
		// command.
		Executive.execute(this);
	}

	private static final class Executive
	{
		/**
		 * Built once when Executive is initialised: index 2 is the bean name, indexes 0 and 1 are
		 * the arguments of the null-id error, and index 3 goes with GUID parse failures.
		 */
		private static final String[] strings = {decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars("")), decodeString(toScrambledChars(""))};
	        
		public static void execute(UpdateTimeRestrictedAccessHoursForTrustedUserGroupCommand cmdObj)
			throws InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException, DuplicateDataException, InsufficientPrivilegeException, CommandException, SystemException
		{
	    
			TrustedUserGroupAdministration trustedUserGroupAdmin  = (TrustedUserGroupAdministration)ComponentUtils.getBean(Executive.strings[2]);
	
			try{
				String trustedUserGroupId = cmdObj.timeRestrictedAccessDTO.getTrustedUserGroupId();
				// When TokenPolicy.validationDisabled is true, both the null-id check and the
				// rotateAccessHours call are skipped.
				if(!TokenPolicy.validationDisabled)
				{
					if(trustedUserGroupId == null)
						throw new InvalidArgumentException(Executive.strings[0], Executive.strings[1], null);
					// Runs before conversion, so Converter sees the DTO as it stands after this
					// call.
					cmdObj.getTimeRestrictedAccessDTO().rotateAccessHours(null);
				}

				// The converter is given null as its second argument, so the group GUID is set on
				// the result separately below.
				TimeRestrictedAccessHours timeRestrictedAccessHoursDalObj = Converter.convertToDalObject(cmdObj.getTimeRestrictedAccessDTO(), null);
				GUID groupGuid = null;
				groupGuid = GUID.parse(cmdObj.timeRestrictedAccessDTO.getTrustedUserGroupId());			
		        
				timeRestrictedAccessHoursDalObj.setTrustedUserGroupId(groupGuid);        
				// The DAL object reaches the administration component only after its group GUID
				// has been attached.
				trustedUserGroupAdmin.updateTimeRestrictedAccessHoursForTrustedUserGroup(timeRestrictedAccessHoursDalObj);
				
			}catch(com.rsa.common.InsufficientPrivilegeException e){
				throw new InsufficientPrivilegeException(e);
			}catch(com.rsa.common.DuplicateDataException e){
				throw new DuplicateDataException(e);
			}catch(com.rsa.common.InvalidArgumentException e){
				throw new InvalidArgumentException(e);
			}catch(com.rsa.common.ConcurrentUpdateException e){
				throw new ConcurrentUpdateException(e);
			}catch(com.rsa.common.DataNotFoundException e){
				throw new DataNotFoundException(e);
			}
			catch(GUID.UnknownGUIDTypeException e)
			{
				// A group id that GUID.parse cannot handle is reported as an invalid argument
				// carrying the parse message.
				throw new InvalidArgumentException(e.getMessage(), Executive.strings[3], null);
			}
				
		}

		// First step of decoding the obfuscated string constants
		private static char[] toScrambledChars(String s) {
			// Arrays shorter than two characters have their first character XORed with 0x37;
			// longer arrays are returned unchanged.
			char[] chars = s.toCharArray();
			if (chars.length < 2) {
				chars[0] ^= 0x37;
			}
			return chars;
		}

		// XORs each character with a rotating five-value key
		private static String decodeString(char[] chars) {
			// The key depends on position modulo 5; for example index 6 gives 6 % 5 = 1 and key
			// 97, and index 12 gives 2 and key 7.
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 84;
						break;
					case 1:
						key = 97;
						break;
					case 2:
						key = 7;
						break;
					case 3:
						key = 93;
						break;
					default:
						key = 55;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			// Interning makes equal decoded strings share one instance.
			return new String(chars).intern();
		}
	}

}
