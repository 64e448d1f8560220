/*
 * Lists all token types and all soft token device types, returned together in one
 * ListTokenTypesDTO. performExecute passes the command to the nested Executive, which looks up a
 * TokenTypesAdministration component by a name built once in a static initializer. Executive reads
 * both lists, converts each element through the overloaded
 * TokenTypesConverter.convertBizToCmdObject and stores the filled wrapper on the command.
 * copyResult adopts the wrapper of another instance of this command, and reset sets the field back
 * to null.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.TokenTypesConverter;
import com.rsa.authmgr.admin.tokenmgt.data.ListTokenTypesDTO;
import com.rsa.authmgr.admin.tokenmgt.data.SoftTokenDeviceTypeDTO;
import com.rsa.authmgr.admin.tokenmgt.data.TokenTypeDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.ims.components.ComponentUtils;

public final class ListTokenTypesCommand extends TargetableCommand
{
	static final long serialVersionUID = 1848165826596891976L;
	
	/**
	 * Carries both lists. It is null until execution, copyResult or the setter supplies one.
	 */
	private ListTokenTypesDTO tokenTypesDTO;
	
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
		// No input is required, so execution is never blocked.
		return true;
	}

	protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
	{
		Executive.execute(this);
	}

	protected void copyResult(TargetableCommand target)
	{
		this.tokenTypesDTO = ((ListTokenTypesCommand)target).getTokenTypesDTO();
	}

	public void reset()
	{
		tokenTypesDTO = null;
	}

	public ListTokenTypesDTO getTokenTypesDTO()
	{
		return tokenTypesDTO;
	}

	public void setTokenTypesDTO(ListTokenTypesDTO tokenTypesDTO)
	{
		this.tokenTypesDTO = tokenTypesDTO;
	}

	private static final class Executive {
		private static final String beanName;


		static public void execute(ListTokenTypesCommand tokenTypes) 
						throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {		
			try {
				//obtain an instance of the component
				TokenTypesAdministration bean = (TokenTypesAdministration)ComponentUtils.getBean(beanName);
				
				TokenType[] tokenData = bean.getAllTokenTypes();
				// Both lists are read and converted before the field is assigned. An exception
				// from either read or any conversion therefore leaves the previous value of
				// tokenTypesDTO in place.
				SoftTokenDeviceType[] deviceData = bean.getAllSoftTokenDeviceTypes();
					
				
				//create the arrays of token type and device type DTOs
				TokenTypeDTO[] tokenDtos = new TokenTypeDTO[tokenData.length];
				SoftTokenDeviceTypeDTO[] deviceDtos = new SoftTokenDeviceTypeDTO[deviceData.length];
				
				
				//convert from BizObject to DTO TokenType
				for (int i = 0; i< tokenDtos.length; i++) {
					// The static argument type picks the converter overload; here it is the
					// TokenType one.
					tokenDtos[i] = TokenTypesConverter.convertBizToCmdObject(tokenData[i]);
				}
				
				//convert from BizObject to DTO DeviceType
				for (int i = 0; i< deviceDtos.length; i++) {
					// The same converter name resolves to the SoftTokenDeviceType overload.
					deviceDtos[i] = TokenTypesConverter.convertBizToCmdObject(deviceData[i]);
				}
				
				
				//create the DTO and have it contain the TokenTypes and DeviceTypes
				tokenTypes.tokenTypesDTO = new ListTokenTypesDTO();
				// Each array keeps the order in which the component returned its elements.
				tokenTypes.tokenTypesDTO.setSoftTokenDeviceTypes(deviceDtos);
				tokenTypes.tokenTypesDTO.setTokenTypes(tokenDtos);
				
			}
			catch(com.rsa.common.InsufficientPrivilegeException e){
				throw new InsufficientPrivilegeException(e);
			}
			catch(com.rsa.common.DataNotFoundException e){
				throw new DataNotFoundException(e);
			}
		}
	
		static {
	    	// Computed once when Executive loads, and shared by every execute call.
	    	beanName = decode(toKeyChars(""));
		}

		private static char[] toKeyChars(String s) {
	        char[] chars = s.toCharArray();
			if (chars.length < 2) {
	        	// For input shorter than two characters, the first character is XORed with 77
	        	// before decode runs.
	        	chars[0] ^= 77;
	        }
			return chars;
		}

		// unmasks the characters with a key cycling over five values
		private static String decode(char[] chars) {
			int var_0_in = chars.length;
			// The key is chosen by index modulo 5. Index 0 uses 92, and index 6 gives 6 % 5 = 1,
			// so it uses 44. XOR with the same key restores a character.
			for (int keySeed = 0; var_0_in > keySeed; keySeed++) {
				int keyBase;
				switch(keySeed % 5) {
				case 0:
					keyBase = 92;
					break;
				case 1:
					keyBase = 44;
					break;
				case 2:
					keyBase = 45;
					break;
				case 3:
					keyBase = 60;
					break;
				default:
					keyBase = 77;
					break;
				}
				chars[keySeed] = (char) (chars[keySeed] ^ keyBase);
			}
			return new String(chars).intern();
		}
	}
}
