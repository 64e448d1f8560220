/*
 * Updates an existing trusted user group from a TrustedUserGroupDTO that carries the group's GUID.
 * performExecute hands the command to the nested Executive. Executive gets the administration bean
 * by name, looks up the stored group by the parsed GUID, and has the Converter combine the DTO
 * with that stored object. It then passes the result to update. GUID parse failures and
 * lower-layer com.rsa.common exceptions are rethrown as command-layer exceptions.
 */
package com.rsa.authmgr.admin.crossrealm;

import com.rsa.authmgr.admin.crossrealm.converter.Converter;
import com.rsa.authmgr.admin.crossrealm.data.TrustedUserGroupDTO;
import com.rsa.authmgr.internal.admin.crossrealm.TrustedUserGroupAdministration;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

public final class UpdateTrustedUserGroupCommand extends TargetableCommand{

	private static final long serialVersionUID = 493042776147718585L;
	
	/**
	 * Carries both the GUID used for the lookup and the values to apply; reset sets it back to
	 * null.
	 */
	private TrustedUserGroupDTO trustedUserGroupDTO;
	/**
	 * Empty Constructor
	 */
	public UpdateTrustedUserGroupCommand(){
	}
	/**
	 * @param trustedUserGroupDTO the trustedUserGroupDTO information
	 */
	public UpdateTrustedUserGroupCommand(TrustedUserGroupDTO trustedUserGroupDTO){
		this.setTrustedUserGroupDTO(trustedUserGroupDTO);
	}
	/**
	 * @inheritDoc
	 */
	@Override
	protected boolean isReadyToCallExecute() {
		// Both the DTO and its GUID must be non-null, since Executive parses that GUID before any
		// other work.
		if (this.trustedUserGroupDTO != null && this.trustedUserGroupDTO.getGuid() != null){
			return true;
		}else{
			return false;
		}
		
	}
	
	 private static final class Executive
	    {
	        /**
	         * Index 0 is the bean name for the administration component; index 1 goes with GUID
	         * parse failures.
	         */
	        private static final String[] strings = {
	        	decodeString(toScrambledChars("")), decodeString(toScrambledChars(""))
	          
	        };

			public static void execute(UpdateTrustedUserGroupCommand cmdObj)
				throws InsufficientPrivilegeException, ConcurrentUpdateException, 
					   DataNotFoundException, InvalidArgumentException, 
					   DuplicateDataException 
			{  

                                    TrustedUserGroupAdministration trustedUserGroupAdmin = (TrustedUserGroupAdministration)ComponentUtils.getBean(Executive.strings[0]);
                                    TrustedUserGroup _trustedUserGroupDalObj    = null;
                                                    
					    try{
					    	// The stored group is fetched first and passed to the converter along
					    	// with the DTO; whatever the converter returns is what update
					    	// receives.
					    	_trustedUserGroupDalObj =  trustedUserGroupAdmin.lookup(GUID.parse(cmdObj.getTrustedUserGroupDTO().getGuid()));
					    	trustedUserGroupAdmin.update(Converter.convertCmdToBizObject(cmdObj.getTrustedUserGroupDTO(),_trustedUserGroupDalObj));
					    	
						}catch(GUID.UnknownGUIDTypeException e){
							throw new InvalidArgumentException(e.getMessage(), Executive.strings[1], null);
						}catch(com.rsa.common.InsufficientPrivilegeException e){
							throw new InsufficientPrivilegeException(e);
						}catch(com.rsa.common.DataNotFoundException e){
							throw new DataNotFoundException(e);
						}catch(com.rsa.common.ConcurrentUpdateException e){
							throw new ConcurrentUpdateException(e);
						}catch(com.rsa.common.DuplicateDataException e){
							throw new DuplicateDataException(e);
						}catch(com.rsa.common.InvalidArgumentException e){
							throw new InvalidArgumentException(e);
						}
						
				
			}

			// First step of decoding the obfuscated string constants
			private static char[] toScrambledChars(String s) {
				// Arrays shorter than two characters have their first character XORed with 0x50;
				// longer arrays pass through unchanged.
				char[] chars = s.toCharArray();
				if (chars.length < 2) {
					chars[0] ^= 0x50;
				}
				return chars;
			}

			// XORs each character with a rotating five-value key
			private static String decodeString(char[] chars) {
				// Each character is XORed with a key chosen by its index modulo 5; for example
				// index 3 gives key 127, and index 8 gives 8 % 5 = 3 and key 127 again.
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
						case 0:
							key = 69;
							break;
						case 1:
							key = 60;
							break;
						case 2:
							key = 58;
							break;
						case 3:
							key = 127;
							break;
						default:
							key = 80;
							break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				// Interned so that equal decoded strings share one instance.
				return new String(chars).intern();
			}
			
	    }
	

	public TrustedUserGroupDTO getTrustedUserGroupDTO() {
		return trustedUserGroupDTO;
	}
	public void setTrustedUserGroupDTO(TrustedUserGroupDTO trustedUserGroupDTO) {
		this.trustedUserGroupDTO = trustedUserGroupDTO;
	}
	
	/**
	 * @inheritDoc
	 */
	@Override
	protected void performExecute() throws InsufficientPrivilegeException,
			ConcurrentUpdateException, DataNotFoundException,
			InvalidArgumentException, DuplicateDataException {
		// Delegates to Executive, which reads the DTO through getTrustedUserGroupDTO.
		Executive.execute(this);
		
	}
	/**
	 * @inheritDoc
	 */
	@Override
	protected boolean hasReturnResult() {
		return false;
	}
	@Override
	public void reset() {
		trustedUserGroupDTO = null;
		
	}


}
