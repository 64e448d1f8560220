/*
 * Lists every soft token profile and returns them in one ListSoftTokenProfilesDTO. performExecute
 * hands the command to the nested Executive. Executive fetches a TokenTypesAdministration
 * component by a name computed once at class load, converts each profile to a SoftTokenProfileDTO
 * and stores the wrapper on the command's field. copyResult takes that field from another instance
 * of this command, and reset clears it, so the getter returns null until a result is set.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.SoftTokenProfilesConverter;
import com.rsa.authmgr.admin.tokenmgt.data.ListSoftTokenProfilesDTO;
import com.rsa.authmgr.admin.tokenmgt.data.SoftTokenProfileDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;

public final class ListSoftTokenProfilesCommand extends TargetableCommand
{
	private static final long serialVersionUID = -4947222753775375132L;
	
	/**
	 * Result holder. It is null before execution, after reset, or when copied from a target that
	 * had none.
	 */
	private ListSoftTokenProfilesDTO tokenProfilesDTO;
	
	protected byte getCmdCategory()
	{
		return 66;
	}

	protected byte getTxOption()
	{
		return (byte)0;
	}

	protected boolean isReadyToCallExecute()
	{
		// The command needs no input, so it is always ready.
		return true;
	}

	protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
	{
		Executive.execute(this);
	}

	protected void copyResult(TargetableCommand target)
	{
		// Only the reference is copied, so both commands share one DTO. A target of any other
		// class fails the cast.
		this.tokenProfilesDTO = ((ListSoftTokenProfilesCommand)target).getSoftTokenProfilesDTO();
	}

	public void reset()
	{
		tokenProfilesDTO = null;
	}

	public ListSoftTokenProfilesDTO getSoftTokenProfilesDTO()
	{
		return tokenProfilesDTO;
	}

	public void setSoftTokenProfilesDTO(ListSoftTokenProfilesDTO softTokenProfileDTOs)
	{
		this.tokenProfilesDTO = softTokenProfileDTOs;
	}

	private static final class Executive {
		private static final String beanName;


		
		static public void execute(ListSoftTokenProfilesCommand tokenProfiles) 
						throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {		
			try {
				//obtain an instance of the component
				TokenTypesAdministration bean = (TokenTypesAdministration)ComponentUtils.getBean(beanName);
				
				// The DTO array is sized from this result, so an empty result gives a wrapper
				// holding an empty array.
				SoftTokenProfile[] disData = bean.getAllSoftTokenProfiles();
					
				//create an array of SoftTokenProfileDTO
				SoftTokenProfileDTO[] disDtos = new SoftTokenProfileDTO[disData.length];
				
				//convert from BizObject to DTO SoftTokenProfile
				for (int i = 0; i< disDtos.length; i++) {
					// Index i is kept, so the DTOs stay in the order the component returned the
					// profiles.
					disDtos[i] = SoftTokenProfilesConverter.convertBizToCmdObject(disData[i]);
				}
				
				//create the DTO and have it contain the soft token profiles
				tokenProfiles.tokenProfilesDTO = new ListSoftTokenProfilesDTO();
				tokenProfiles.tokenProfilesDTO.setSoftTokenProfiles(disDtos);
				
			}
			catch(com.rsa.common.InsufficientPrivilegeException e){
				// Business-layer exceptions are rewrapped as the command exceptions of the same
				// name, with the original kept as the cause.
				throw new InsufficientPrivilegeException(e);
			}
			catch(com.rsa.common.DataNotFoundException e){
				throw new DataNotFoundException(e);
			}
		}
		
		static {
	    	// Runs once when Executive is first loaded, so every execute reuses the same interned
	    	// name.
	    	beanName = decode(toKeyChars(""));
		}

		private static char[] toKeyChars(String s) {
	        char[] chars = s.toCharArray();
			if (chars.length < 2) {
	        	chars[0] ^= 88;
	        }
			return chars;
		}

		// unmasks the characters with a key cycling over five values
		private static String decode(char[] chars) {
			int var_0_in = chars.length;
			// The key depends only on the index modulo 5. For example, index 7 gives 7 % 5 = 2, so
			// the key is 54. The passed array is overwritten in place.
			for (int keySeed = 0; var_0_in > keySeed; keySeed++) {
				int keyBase;
				switch(keySeed % 5) {
				case 0:
					keyBase = 50;
					break;
				case 1:
					keyBase = 18;
					break;
				case 2:
					keyBase = 54;
					break;
				case 3:
					keyBase = 9;
					break;
				default:
					keyBase = 88;
					break;
				}
				chars[keySeed] = (char) (chars[keySeed] ^ keyBase);
			}
			return new String(chars).intern();
		}
	}
}
